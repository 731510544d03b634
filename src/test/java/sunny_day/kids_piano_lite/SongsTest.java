/*
 * Drives the song screens through touches, menus and the song list, and checks results by drawn
 * pixels, sound playback counts, dialogs and started intents. songScreen and song open a KidsPiano
 * screen in song mode for one song id. press turns a song key into a tap, with 105 tapped on the
 * extra key. finishWithWrongKeys plays the first song and reads its star row from one drawn frame.
 * The stars test reuses a single screen, so the restart tap between runs must bring the song back
 * to its first note.
 */
package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunny_day.kids_piano_lite.PianoScreenTest.KEY_X;
import static sunny_day.kids_piano_lite.PianoScreenTest.KEY_Y;
import static sunny_day.kids_piano_lite.TestSupport.draw;
import static sunny_day.kids_piano_lite.TestSupport.played;
import static sunny_day.kids_piano_lite.TestSupport.tap;
import static sunny_day.kids_piano_lite.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Landscape and native graphics make draw() return real pixels at fixed coordinates for every
 * color check below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongsTest {
	// Happy New Year, the first song of the list; 105 is its low key, played on the extra key.
	static final int[] FIRST_SONG = {1, 1, 1, 105, 3, 3, 3, 1, 1, 3, 5, 5, 4, 3, 2};
	/**
	 * The ARGB colors are matched exactly against single drawn pixels, so any change to the
	 * painted colors must be made here too.
	 */
	static final int STAR = 0xFFFFD600;
	static final int HINT = 0xFFD50000;
	static final int AUTO = 0xFFEF6C00;
	static final int STOP = 0xFF212121;

	/**
	 * setup() runs the screen's lifecycle up to resumed, so it can take touches and draw at once.
	 */
	private static ActivityController<KidsPiano> songScreen(int songId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidsPiano.class)
				.putExtra("mode", KidsPiano.PLAY_SONG_MODE).putExtra("song_id", songId);
		return Robolectric.buildActivity(KidsPiano.class, intent).setup();
	}

	private static KidsPiano song(int songId) {
		return songScreen(songId).get();
	}

	private static void press(KidsPiano activity, int key) {
		// Key 105 has no slot in KEY_X and is tapped at the extra key's fixed position; every
		// other key is used as an index into KEY_X.
		if (key == 105) {
			tap(activity, 90, 245);
		} else {
			tap(activity, KEY_X[key], KEY_Y);
		}
	}

	/** Plays the first song with some wrong keys on its first note; gives the lit stars. */
	private static int finishWithWrongKeys(KidsPiano activity, int wrong) {
		for (int i = 0; i < wrong; i++) {
			// Key 8 counts as a wrong key here because the first note is 1, so each press adds one
			// wrong key before the song starts.
			press(activity, 8);
		}
		for (int key : FIRST_SONG) {
			press(activity, key);
		}
		Bitmap frame = draw(activity);
		int stars = 0;
		for (int i = 1; i <= 5; i++) {
			// Star i is sampled at x = 60 + 58·i + 24, so i = 1 gives 142, i = 3 gives 258 and i =
			// 4 gives 316, the pixels the list test checks.
			stars += frame.getPixel(60 + 58 * i + 24, 69) == STAR ? 1 : 0;
		}
		return stars;
	}

	@Test
	public void songListStartsASongAndThePlayedSongEndsWithStars() throws Exception {
		SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
		ListView songs = (ListView) list.findViewById(R.id.song_list);
		// Eight rows: the songs plus a last row that closes the list.
		assertEquals(8, songs.getAdapter().getCount());
		shadowOf(songs).performItemClick(0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(KidsPiano.class.getName(), started.getComponent().getClassName());
		// Mode 2 is the value the list puts in the intent for song play.
		assertEquals(2, started.getIntExtra("mode", 0));
		assertEquals(0, started.getIntExtra("song_id", -1));

		KidsPiano activity = Robolectric.buildActivity(KidsPiano.class, started).setup().get();
		assertEquals(HINT, draw(activity).getPixel(170, 75));
		press(activity, 2);
		press(activity, 3);
		assertEquals(0, played(R.raw.try_again));
		press(activity, 4);
		// The third wrong key in a row plays try_again; the first two stay silent.
		assertEquals(1, played(R.raw.try_again));
		press(activity, 1);
		assertEquals(1, played(R.raw.key1));
		press(activity, 2);
		// A right key resets that count, so one more wrong key plays nothing.
		assertEquals(1, played(R.raw.try_again));
		for (int i = 1; i < 3; i++) {
			press(activity, FIRST_SONG[i]);
		}
		// The low key's hint is over the extra key.
		assertEquals(HINT, draw(activity).getPixel(80, 180));
		press(activity, 105);
		assertEquals(1, played(R.raw.key_low_5));
		for (int i = 4; i < FIRST_SONG.length; i++) {
			press(activity, FIRST_SONG[i]);
		}
		// 4 wrong keys: 3 stars.
		Bitmap frame = draw(activity);
		assertEquals(STAR, frame.getPixel(142, 69));
		assertEquals(STAR, frame.getPixel(258, 69));
		// The four wrong keys were 2, 3, 4 and the later 2, which light stars one to three and
		// leave star four dark.
		assertNotEquals(STAR, frame.getPixel(316, 69));

		// Tapping this point restarts the song, which brings the first note's hint back.
		tap(activity, 300, 50);
		assertEquals(HINT, draw(activity).getPixel(170, 75));
		// Its loading dialog closes 3 s after the click.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void songListKeepsTheSeventhSongLockedAndTheLastRowReturns() {
		SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
		ListView songs = (ListView) list.findViewById(R.id.song_list);
		// Row 6 is the locked song: it only shows the purchase toast and starts nothing.
		shadowOf(songs).performItemClick(6);
		assertEquals(list.getString(R.string.purchaseMessage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		shadowOf(songs).performItemClick(7);
		// Row 7 is the return row and finishes the list.
		assertTrue(list.isFinishing());
	}

	@Test
	public void starsFollowTheWrongCountLimits() {
		// Each pair is a wrong count and its expected stars, taken at both ends of every band: 0 →
		// 5, 1–3 → 4, 4–6 → 3, 7–11 → 2, 12–19 → 1, 20 → 0.
		int[][] wrongToStars = {{0, 5}, {1, 4}, {3, 4}, {4, 3}, {6, 3}, {7, 2}, {11, 2}, {12, 1},
				{19, 1}, {20, 0}};
		KidsPiano activity = song(0);
		for (int[] limit : wrongToStars) {
			assertEquals("wrong " + limit[0], limit[1], finishWithWrongKeys(activity, limit[0]));
			tap(activity, 300, 50);
		}
	}

	@Test
	public void autoPlayPlaysTheWholeSongAndShowsNoScore() throws Exception {
		// Jingle Bells, fast: 3 3 3 3 3 3 3 5 1 2 3.
		ActivityController<KidsPiano> screen = songScreen(5);
		KidsPiano activity = screen.get();
		// This tap starts auto play, and while it runs the button pixel shows STOP.
		tap(activity, 450, 10);
		assertEquals(STOP, draw(activity).getPixel(423, 2));
		waitUntil(() -> draw(activity).getPixel(423, 2) == AUTO);
		// Eight key3 plays match the eight 3s of the song.
		assertEquals(8, played(R.raw.key3));
		assertEquals(1, played(R.raw.key5));
		assertEquals(1, played(R.raw.key1));
		assertEquals(1, played(R.raw.key2));
		// Auto play leaves the first star dark, so it is not scored.
		assertNotEquals(STAR, draw(activity).getPixel(142, 69));

		// Each tap on the same point toggles between stopping and starting auto play.
		tap(activity, 450, 10);
		assertEquals(STOP, draw(activity).getPixel(423, 2));
		tap(activity, 450, 10);
		assertEquals(AUTO, draw(activity).getPixel(423, 2));
		// Closing the screen ends the auto play timer.
		screen.pause().stop().destroy();
	}

	@Test
	public void lyricsAndReplay() {
		KidsPiano activity = song(2);
		// This point opens the lyrics; song id 2 shows word_3 and song_3, its id plus one.
		tap(activity, 150, 305);
		AlertDialog lyrics = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.word_3), shadowOf(lyrics).getMessage().toString());
		assertEquals(activity.getString(R.string.song_3), shadowOf(lyrics).getTitle().toString());

		press(activity, 1);
		assertNotEquals(HINT, draw(activity).getPixel(170, 75));
		// After a key clears the hint, this tap replays the song from its first note.
		tap(activity, 80, 305);
		assertEquals(HINT, draw(activity).getPixel(170, 75));

		// Clearing the recorded dialogs lets the next null check prove that the locked song opened
		// none.
		ShadowAlertDialog.reset();
		activity = song(6);
		// On the locked song the lyrics button is drawn in a different color, and tapping it opens
		// nothing.
		assertEquals(0xFFF8BBD0, draw(activity).getPixel(150, 305));
		tap(activity, 150, 305);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void repeatIsStoredAndBabyModeTurnsItOffAndBack() {
		KidsPiano activity = song(0);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Item 56 is the repeat toggle; its title names the state a tap switches to, so repeat_on
		// is shown while repeat is off.
		MenuItem repeat = menu.findItem(56);
		assertEquals(activity.getString(R.string.repeat_on), repeat.getTitle().toString());
		activity.onOptionsItemSelected(repeat);
		assertEquals(1, Piano.getStorageValue(activity, "playsong_repeat", 0));
		assertEquals(activity.getString(R.string.repeat_off), repeat.getTitle().toString());

		RoboMenuItem lock = new RoboMenuItem(KidsPiano.MENU_BABY_MODE);
		activity.onOptionsItemSelected(lock);
		activity.onPrepareOptionsMenu(menu);
		// In baby mode the title reads repeat_on whatever is stored, and selecting it only shows
		// the off_baby_mode toast.
		assertEquals(activity.getString(R.string.repeat_on), repeat.getTitle().toString());
		activity.onOptionsItemSelected(repeat);
		assertEquals(activity.getString(R.string.off_baby_mode), ShadowToast.getTextOfLatestToast());
		activity.onOptionsItemSelected(lock);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.repeat_off), repeat.getTitle().toString());
		// The stored value stays 1 through baby mode, and leaving baby mode shows repeat_off
		// again.
		assertEquals(1, Piano.getStorageValue(activity, "playsong_repeat", 0));

		activity.onOptionsItemSelected(repeat);
		// A default of 1 means the 0 read here can only come from a real write.
		assertEquals(0, Piano.getStorageValue(activity, "playsong_repeat", 1));
	}
}
