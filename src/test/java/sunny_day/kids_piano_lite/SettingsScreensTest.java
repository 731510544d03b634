/*
 * Checks the skins, options and our-games screens through Robolectric. Each choice is verified by
 * reading the stored value back with Util.getIntValue or Piano.getStorageValue and, where it
 * changes drawing, by rendering a piano screen and checking pixels. Lists are measured and laid
 * out by hand so their rows exist as child views and can be clicked. Stored values carry over from
 * one screen to the next within a test, which is how the tests show options reaching the piano
 * screen.
 */
package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunny_day.kids_piano_lite.TestSupport.draw;
import static sunny_day.kids_piano_lite.TestSupport.onCurrentTarget;
import static sunny_day.kids_piano_lite.TestSupport.piano;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

	private static SkinsActivity skins() {
		return Robolectric.buildActivity(SkinsActivity.class).setup().get();
	}

	private static ListView skinList(SkinsActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.skins_list);
		// Measuring and laying out at 320x400 by hand creates the row views; without it getChildAt
		// finds no rows.
		list.measure(0, 0);
		list.layout(0, 0, 320, 400);
		return list;
	}

	@Test
	@Config(qualifiers = "land")
	public void skinsRowStoresItsTemplateAndThePianoOpensInIt() {
		SkinsActivity activity = skins();
		ListView list = skinList(activity);
		// Four rows; row 1 is the colour button skin, storing template 4 and closing the screen.
		assertEquals(4, list.getAdapter().getCount());
		TextView title = (TextView) list.getChildAt(1).findViewById(R.id.ItemTitle);
		assertEquals(activity.getString(R.string.skin_color_button), title.getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(4, Util.getIntValue(activity, "template_skin", 0));
		assertTrue(activity.isFinishing());
		// The colour button skin's background.
		assertEquals(0xFFBBDEFB, draw(piano(KidsPiano.SELF_PLAY_MODE).get()).getPixel(240, 100));
	}

	@Test
	public void skinRowsGiveTemplates1And6AndTheLastStaysLocked() {
		// Rows 0 to 2 give templates 1, 4 and 6; resetting to 0 before each makes every row show
		// its own value.
		int[] templates = {1, 4, 6};
		for (int row = 0; row < 3; row++) {
			Util.setIntValue(RuntimeEnvironment.getApplication(), "template_skin", 0);
			SkinsActivity activity = skins();
			shadowOf(skinList(activity)).performItemClick(row);
			assertEquals(templates[row], Util.getIntValue(activity, "template_skin", 0));
		}
		SkinsActivity activity = skins();
		// Row 3 is locked: a purchase toast, the screen stays open and template 6 from the last
		// row remains.
		shadowOf(skinList(activity)).performItemClick(3);
		assertEquals(activity.getString(R.string.purchaseMessage), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(6, Util.getIntValue(activity, "template_skin", 0));
	}

	@Test
	public void skinsSiBoxIsStoredAndReadBack() {
		SkinsActivity activity = skins();
		CheckBox si = (CheckBox) activity.findViewById(R.id.UseSi);
		assertFalse(si.isChecked());
		// The click stores Si as 1, and a new skins screen reads it back checked.
		si.performClick();
		assertEquals(1, Piano.getStorageValue(activity, Piano.OPTIONS_SI, 0));
		assertTrue(((CheckBox) skins().findViewById(R.id.UseSi)).isChecked());
	}

	@Test
	@Config(qualifiers = "land")
	public void optionsAreStoredOnEachClickAndReachThePianoScreen() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		CheckBox record = (CheckBox) options.findViewById(R.id.EnableRecord);
		CheckBox hint = (CheckBox) options.findViewById(R.id.EnableNotification);
		CheckBox si = (CheckBox) options.findViewById(R.id.UseSi);
		assertFalse(record.isChecked());
		assertTrue(hint.isChecked());
		assertFalse(si.isChecked());

		// One click stores every option, the unchanged ones with their current values: notify 1
		// and Si 0. Their defaults are the opposite values, so an option left unstored fails.
		record.performClick();
		assertEquals(1, Piano.getStorageValue(options, Piano.OPTIONS_RECORD, 0));
		assertEquals(1, Piano.getStorageValue(options, Piano.OPTIONS_NOTIFY, 0));
		assertEquals(0, Piano.getStorageValue(options, Piano.OPTIONS_SI, 1));
		hint.performClick();
		si.performClick();
		assertEquals(0, Piano.getStorageValue(options, Piano.OPTIONS_NOTIFY, 1));
		assertEquals(1, Piano.getStorageValue(options, Piano.OPTIONS_SI, 0));
		options.findViewById(R.id.ret).performClick();
		assertTrue(options.isFinishing());

		KidsPiano free = piano(KidsPiano.SELF_PLAY_MODE).get();
		// The piano screen reads Si and shows the record button; on the song screen, with the hint
		// option off, (170, 75) shows the plain colour.
		assertTrue(Piano.getInstance().isSi());
		assertEquals(0xFFC62828, draw(free).getPixel(52, 3));
		Intent song = new Intent(RuntimeEnvironment.getApplication(), KidsPiano.class)
				.putExtra("mode", KidsPiano.PLAY_SONG_MODE).putExtra("song_id", 0);
		KidsPiano songScreen = Robolectric.buildActivity(KidsPiano.class, song).setup().get();
		assertEquals(0xFFF8BBD0, draw(songScreen).getPixel(170, 75));

		// A new options screen shows the stored choices.
		options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertTrue(((CheckBox) options.findViewById(R.id.EnableRecord)).isChecked());
		assertFalse(((CheckBox) options.findViewById(R.id.EnableNotification)).isChecked());
	}

	@Test
	public void skinsOptionsAndOurGamesStoreTheirSettingsOnACurrentTarget() {
		// After onCurrentTarget the skins row, the record option and the dont-show button each
		// still store their values.
		onCurrentTarget();
		shadowOf(skinList(skins())).performItemClick(1);
		assertEquals(4, Util.getIntValue(RuntimeEnvironment.getApplication(), "template_skin", 0));
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.EnableRecord).performClick();
		assertEquals(1, Piano.getStorageValue(options, Piano.OPTIONS_RECORD, 0));
		ourGames(false).findViewById(R.id.dont_show).performClick();
		assertEquals(1, Util.getIntValue(options, StartupActivity.DISABLE_RECOMMEND, 0));
	}

	// ---- Our games

	static final int[][] ROW_LINKS = {
			{R.string.catvsdog_ver_market, R.string.catvsdog_ver_url},
			{R.string.kidspuzzle_ver_market, R.string.kidspuzzle_ver_url},
			{R.string.cloudjump_ver_market, R.string.cloudjump_ver_url},
			{R.string.sunnymath_ver_market, R.string.sunnymath_ver_url},
			{R.string.kalido_ver_market, R.string.kalido_ver_url},
			{R.string.kaleidowallpaper_ver_market, R.string.kaleidowallpaper_ver_url}};

	private static RecommendActivity ourGames(boolean hideDontShow) {
		// The hide_dontshow extra decides whether the dont-show button is visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class)
				.putExtra("hide_dontshow", hideDontShow);
		return Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
	}

	@Test
	public void ourGamesRowsOpenTheirOwnLinksAndExitCloses() {
		RecommendActivity activity = ourGames(false);
		ListView list = (ListView) activity.findViewById(R.id.recommend_list);
		assertEquals(6, list.getAdapter().getCount());
		// Each row opens its own market link, in ROW_LINKS order.
		for (int row = 0; row < 6; row++) {
			shadowOf(list).performItemClick(row);
			assertEquals(activity.getString(ROW_LINKS[row][0]),
					shadowOf(activity).getNextStartedActivity().getDataString());
		}
		activity.findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ourGamesRowFallsBackToItsWebLink() {
		RecommendActivity activity = ourGames(false);
		// With only row 3's web link able to open, its click falls back to that link.
		StartupActivityTest.onlyWebLinksOpen(activity.getString(ROW_LINKS[3][1]));
		shadowOf((ListView) activity.findViewById(R.id.recommend_list)).performItemClick(3);
		assertEquals(activity.getString(ROW_LINKS[3][1]),
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void dontShowIsHiddenFromTheButtonAndOtherwiseStopsBackFromOpeningIt() {
		assertEquals(View.INVISIBLE, ourGames(true).findViewById(R.id.dont_show).getVisibility());

		RecommendActivity activity = ourGames(false);
		View dontShow = activity.findViewById(R.id.dont_show);
		assertEquals(View.VISIBLE, dontShow.getVisibility());
		dontShow.performClick();
		// Dont-show stores DISABLE_RECOMMEND as 1 and closes; afterwards Back on the home screen
		// starts nothing.
		assertEquals(1, Util.getIntValue(activity, StartupActivity.DISABLE_RECOMMEND, 0));
		assertTrue(activity.isFinishing());

		StartupActivity home = Robolectric.buildActivity(StartupActivity.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
