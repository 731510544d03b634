/*
 * Checks the home screen: which activity each button or menu item starts, the start counter in
 * storage, the rating prompt and the back key. start builds the home screen through its full
 * lifecycle, and clickAndGetStarted clicks one view and returns the intent it started.
 * onlyWebLinksOpen makes the package manager resolve only one view link, so other intents fail and
 * the fallback paths run.
 */
package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunny_day.kids_piano_lite.TestSupport.onCurrentTarget;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private StartupActivity start() {
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	private Intent clickAndGetStarted(StartupActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Lets no app but one that shows the given link take a link. */
	static void onlyWebLinksOpen(String url) {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checks on, starting an intent that no activity resolves fails instead of
		// being recorded, so only the registered web link can open.
		shadowOf(app).checkActivities(true);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "browser.example";
		info.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
	}

	@Test
	public void homeScreenStartsEachScreen() throws Exception {
		StartupActivity activity = start();
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.admob_layout_4);
		// The banner's first child is the ad view the screen adds at startup.
		assertTrue(banner.getChildAt(0) instanceof AdView);

		Intent play = clickAndGetStarted(activity, R.id.playMode);
		assertEquals(KidsPiano.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("mode", 0));
		// Play also shows a loading dialog, checked again at the end of the test.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(SongListActivity.class.getName(),
				clickAndGetStarted(activity, R.id.songMode).getComponent().getClassName());
		assertEquals(GameModeStartupActivity.class.getName(),
				clickAndGetStarted(activity, R.id.GameMode).getComponent().getClassName());
		assertEquals(SkinsActivity.class.getName(),
				clickAndGetStarted(activity, R.id.skins).getComponent().getClassName());
		assertEquals(OptionsActivity.class.getName(),
				clickAndGetStarted(activity, R.id.Option).getComponent().getClassName());
		Intent ourGames = clickAndGetStarted(activity, R.id.our_games);
		assertEquals(RecommendActivity.class.getName(), ourGames.getComponent().getClassName());
		assertTrue(ourGames.getBooleanExtra("hide_dontshow", false));
		Intent buy = clickAndGetStarted(activity, R.id.buy_full_version);
		// Buy opens the market link first.
		assertEquals(activity.getString(R.string.full_ver_market), buy.getDataString());

		shadowOf(activity).clickMenuItem(StartupActivity.MENU_SUGGESTION);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(activity.getString(R.string.email_suggestion),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// The loading dialog is closed by a thread 3 s after Play.
		Thread.sleep(3500);
		// Idling runs the main thread work the timer has queued, so the dialog's state is current
		// when it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void buyFallsBackToTheWebLinkAndMailFailureShowsADialog() {
		StartupActivity activity = start();
		onlyWebLinksOpen(activity.getString(R.string.full_ver_url));

		Intent buy = clickAndGetStarted(activity, R.id.buy_full_version);
		// The market link does not resolve, so Buy falls back to the web link.
		assertEquals(activity.getString(R.string.full_ver_url), buy.getDataString());

		shadowOf(activity).clickMenuItem(StartupActivity.MENU_COMPLAINT);
		// No mail app resolves, so nothing starts and a dialog shows fail_send_email instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.fail_send_email),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void ratingPromptShowsOnTheTenthStartOnly() {
		// The start adds one to the count, giving 10, the start that shows the rating prompt.
		Util.setIntValue(RuntimeEnvironment.getApplication(), "open count", 9);
		StartupActivity activity = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gotorate),
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting moves the count to 30 and opens the market page.
		assertEquals(30, Util.getIntValue(activity, "open count", 0));
		assertEquals(activity.getString(R.string.marketKidsPianolink),
				shadowOf(activity).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		Util.setIntValue(activity, "open count", 10);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// From 10 the count goes to 11 and no prompt shows, so only the tenth start prompts.
		assertEquals(11, Util.getIntValue(activity, "open count", 0));
	}

	@Test
	public void homeCountsItsStartsAndBackOpensOurGamesOnACurrentTarget() {
		// The app runs as if it targeted the running platform, and the count and back behavior
		// still hold.
		onCurrentTarget();
		StartupActivity activity = start();
		assertEquals(1, Util.getIntValue(activity, "open count", 0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RecommendActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOpensOurGamesUnlessDisabledAndCloses() {
		StartupActivity activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent ourGames = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), ourGames.getComponent().getClassName());
		// A default of true proves the extra is set to false here, while the home button's intent
		// sets it to true.
		assertFalse(ourGames.getBooleanExtra("hide_dontshow", true));
		assertTrue(activity.isFinishing());

		// With this flag set, back starts nothing but still finishes the screen.
		Util.setIntValue(activity, StartupActivity.DISABLE_RECOMMEND, 1);
		activity = start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
