/*
 * Exercises the landscape piano screen: free play, the note exercise, sound and skin menus,
 * recording, screen lock and the volume keys. Like the game tests it renders frames and compares
 * exact pixels of the pink duck skin, using the key centres in KEY_X and the brick colours in
 * COLUMN, which GamesTest also imports. Recording is observed through MediaProvider, a test
 * content provider registered under the media store authority that keeps the last inserted values.
 * Settings are seeded with Piano.setStorageValue or Util.setIntValue before the screen is built,
 * and stored values are read back the same way.
 */
package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sunny_day.kids_piano_lite.TestSupport.clearPlayed;
import static sunny_day.kids_piano_lite.TestSupport.draw;
import static sunny_day.kids_piano_lite.TestSupport.onCurrentTarget;
import static sunny_day.kids_piano_lite.TestSupport.piano;
import static sunny_day.kids_piano_lite.TestSupport.played;
import static sunny_day.kids_piano_lite.TestSupport.tap;
import static sunny_day.kids_piano_lite.TestSupport.touch;
import static sunny_day.kids_piano_lite.TestSupport.view;
import static sunny_day.kids_piano_lite.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PianoScreenTest {
	// Pink duck skin: the middle of each of the 8 keys, the lit key's colour, the bricks.
	static final int[] KEY_X = {0, 180, 218, 255, 294, 333, 371, 410, 448};
	static final int KEY_Y = 200;
	static final int LIT = 0xFFFF6F00;
	/**
	 * COLUMN[k] is key k's colour, used for bricks and the note bubble; lookups here start at
	 * index 1.
	 */
	static final int[] COLUMN = {0xFF9E9E9E, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
			0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA, 0xFFD81B60};
	/**
	 * The newest brick is checked at x 20, y 260; each older brick sits 28 px higher.
	 */
	static final int NEWEST_BRICK_Y = 260;
	static final int RIGHT_BRICK = 0xFF00C853;
	static final int WRONG_BRICK = 0xFFB71C1C;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static KeyEvent down(int keyCode) {
		return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
	}

	@Test
	public void freePlayKeysPlayLightShowBubbleAndPushBricks() throws Exception {
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		// Down on key 1 then sliding onto key 2 plays both; the further move inside key 2 must not
		// replay it, so each count is exactly 1.
		touch(activity, MotionEvent.ACTION_DOWN, KEY_X[1], KEY_Y);
		touch(activity, MotionEvent.ACTION_MOVE, KEY_X[2], KEY_Y);
		touch(activity, MotionEvent.ACTION_MOVE, KEY_X[2] + 5, KEY_Y);
		assertEquals(1, played(R.raw.key1));
		assertEquals(1, played(R.raw.key2));

		// While held, key 2 is lit and key 1 is back to its plain colour.
		Bitmap frame = draw(activity);
		assertEquals(LIT, frame.getPixel(KEY_X[2], KEY_Y));
		assertEquals(0xFFF8BBD0, frame.getPixel(KEY_X[1], KEY_Y));
		// The note bubble of the last key, at the skin's bubble place.
		assertEquals(COLUMN[2], frame.getPixel(255 + 35, 36));
		// Newest brick lowest: key 2's at 260, key 1's 28 px above.
		assertEquals(COLUMN[2], frame.getPixel(20, NEWEST_BRICK_Y));
		assertEquals(COLUMN[1], frame.getPixel(20, NEWEST_BRICK_Y - 28));

		touch(activity, MotionEvent.ACTION_UP, KEY_X[2], KEY_Y);
		assertEquals(0xFFF8BBD0, draw(activity).getPixel(KEY_X[2], KEY_Y));
		// Taps on keys 3 to 8 each play their note; key 8 ends as the newest brick.
		for (int key = 3; key <= 8; key++) {
			tap(activity, KEY_X[key], KEY_Y);
		}
		assertEquals(1, played(R.raw.key8));
		assertEquals(COLUMN[8], draw(activity).getPixel(20, NEWEST_BRICK_Y));
	}

	@Test
	public void soundButtonReloadsKidsSoundsOverTwoDraws() throws Exception {
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		// (90, 260) is the sound button: it shows a loading dialog and the new sounds take effect
		// over two draws. After one draw key 1 still plays key1, after the second it plays
		// kids_do.
		tap(activity, 90, 260);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		draw(activity);
		tap(activity, KEY_X[1], KEY_Y);
		assertEquals(1, played(R.raw.key1));
		draw(activity);
		tap(activity, KEY_X[1], KEY_Y);
		assertEquals(1, played(R.raw.kids_do));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The piano sound menu switches back, again after two draws.
		activity.onOptionsItemSelected(new RoboMenuItem(KidsPiano.MENU_PIANO_SOUND));
		draw(activity);
		draw(activity);
		tap(activity, KEY_X[1], KEY_Y);
		assertEquals(1, played(R.raw.key1));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The old media provider of this app's target, which takes the file path. */
	static class MediaProvider extends ContentProvider {
		/**
		 * Keeps the values of the last insert so the test can read the saved file's path; insert
		 * answers with id 1 and the other calls return null or 0.
		 */
		ContentValues inserted;

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			inserted = values;
			return ContentUris.withAppendedId(uri, 1);
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void recordButtonAsksRecordsAndSavesIntoMediaStore() throws Exception {
		MediaProvider media = new MediaProvider();
		// Registered under MediaStore.AUTHORITY so the app's media insert reaches this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		// With the record option set, a record button is drawn at (52, 3); without it that spot
		// shows the plain colour, as in the next test.
		Piano.setStorageValue(app(), Piano.OPTIONS_RECORD, 1);
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		assertEquals(0xFFC62828, draw(activity).getPixel(52, 3));

		// The first tap asks to start; confirming and idling starts recording and the button
		// changes colour.
		tap(activity, 80, 10);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.record_start), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF212121, draw(activity).getPixel(52, 3));

		// The second tap stops and saves the file under external storage's "kidsPiano" folder,
		// inserts its path as DATA and shows the finish message ending in that path.
		tap(activity, 80, 10);
		String path = media.inserted.getAsString(MediaStore.Audio.Media.DATA);
		File file = new File(path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "kidsPiano"), file.getParentFile());
		assertTrue(file.exists());
		assertEquals(app().getString(R.string.record_finish) + path,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0xFFC62828, draw(activity).getPixel(52, 3));
	}

	@Test
	public void noRecordButtonWithoutTheOption() throws Exception {
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		assertEquals(0xFFF8BBD0, draw(activity).getPixel(52, 3));
		tap(activity, 80, 10);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenLockKeepsKeysFromLeavingHoldsTheScreenAndStopsRecording() throws Exception {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
		Piano.setStorageValue(app(), Piano.OPTIONS_RECORD, 1);
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		// A recording is started first so the lock can be seen ending it through the finish
		// message.
		tap(activity, 80, 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		RoboMenuItem lock = new RoboMenuItem(KidsPiano.MENU_BABY_MODE);
		// Locking switches the menu title to unlock and holds a wake lock.
		activity.onOptionsItemSelected(lock);
		assertTrue(activity.isBabyMode());
		assertEquals(app().getString(R.string.screen_unlock), lock.getTitle().toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(app().getString(R.string.record_finish)));
		// No record button in baby mode, and keys other than Menu only show the toast.
		assertEquals(0xFFF8BBD0, draw(activity).getPixel(52, 3));
		// Back is consumed (true) without finishing, only showing the toast, while piano keys
		// still play.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		assertEquals(app().getString(R.string.off_baby_mode), ShadowToast.getTextOfLatestToast());
		tap(activity, KEY_X[3], KEY_Y);
		assertEquals(1, played(R.raw.key3));

		// Selecting the item again reverses each change.
		activity.onOptionsItemSelected(lock);
		assertFalse(activity.isBabyMode());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(app().getString(R.string.screen_lock), lock.getTitle().toString());
	}

	@Test
	public void menuChangesSkinAndKeepsMoreSoundsLocked() {
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		activity.onOptionsItemSelected(new RoboMenuItem(KidsPiano.MENU_SKIN));
		assertEquals(SkinsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(KidsPiano.MENU_MORE_SOUND));
		assertEquals(app().getString(R.string.purchaseMessage), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void volumeKeysSetStoreAndClampTheVolumeAndTheBarHides() throws Exception {
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// The start volume is 60 % of the music stream's maximum, truncated: a maximum of 15 gives
		// 9.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals((int) (max * 0.6), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Each up press adds one and stores the new level under AUDIO_VOL; the volume bar shows,
		// then hides after a delay.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down(KeyEvent.KEYCODE_VOLUME_UP));
		int up = (int) (max * 0.6) + 1;
		assertEquals(up, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(up, Util.getIntValue(app(), KidsPiano.AUDIO_VOL, -1));
		assertTrue(view(activity).getShowVolumeControl());
		waitUntil(() -> !view(activity).getShowVolumeControl());

		// max + 1 presses reach the ends from any level: the volume stops at max going up and at 0
		// going down.
		for (int i = 0; i <= max; i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down(KeyEvent.KEYCODE_VOLUME_UP));
		}
		assertEquals(max, Util.getIntValue(app(), KidsPiano.AUDIO_VOL, -1));
		for (int i = 0; i <= max; i++) {
			activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down(KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, Util.getIntValue(app(), KidsPiano.AUDIO_VOL, -1));
		waitUntil(() -> !view(activity).getShowVolumeControl());
	}

	@Test
	public void pianoScreenReadsAndStoresItsSettingsOnACurrentTarget() throws Exception {
		// After onCurrentTarget a volume press still stores the stream's level.
		onCurrentTarget();
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down(KeyEvent.KEYCODE_VOLUME_DOWN));
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), Util.getIntValue(app(), KidsPiano.AUDIO_VOL, -1));
		waitUntil(() -> !view(activity).getShowVolumeControl());
	}

	@Test
	public void resumeAppliesTheStoredSkinAndSi() throws Exception {
		// Seeding before the screen is built lets resume apply the piano skin and Si; (240, 100)
		// then shows this skin's background.
		Util.setIntValue(app(), "template_skin", Piano.TEMPLATE_PIANO);
		Piano.setStorageValue(app(), Piano.OPTIONS_SI, 1);
		KidsPiano activity = piano(KidsPiano.SELF_PLAY_MODE).get();
		Bitmap frame = draw(activity);
		assertEquals(0xFFECEFF1, frame.getPixel(240, 100));
		// The Si overlay of the piano skin.
		assertEquals(0xFF37474F, frame.getPixel(380, 180));
		// In the piano skin key 1 lies at x 94 rather than the duck skin's 180.
		tap(activity, 94, 200);
		assertEquals(1, played(R.raw.key1));
	}

	@Test
	public void exerciseAsksANoteAndMarksRightAndWrongKeys() throws Exception {
		KidsPiano activity = piano(KidsPiano.PLAY_EXERCISE_MODE).get();
		// wrong = asked % 8 + 1 is the next key, wrapping 8 to 1, so it never equals the asked
		// note.
		int asked = askedNote(draw(activity));
		int wrong = asked % 8 + 1;

		// A wrong key plays try_again instead of its note and pushes a wrong brick.
		tap(activity, KEY_X[wrong], KEY_Y);
		assertEquals(1, played(R.raw.try_again));
		assertEquals(0, played(R.raw.key1 + wrong - 1));
		assertEquals(WRONG_BRICK, draw(activity).getPixel(20, NEWEST_BRICK_Y));

		clearPlayed();
		// The right key plays its note and pushes a right brick, lifting the wrong one 28 px;
		// askedNote then checks a note is still asked.
		tap(activity, KEY_X[asked], KEY_Y);
		assertEquals(1, played(R.raw.key1 + asked - 1));
		assertEquals(0, played(R.raw.try_again));
		Bitmap frame = draw(activity);
		assertEquals(RIGHT_BRICK, frame.getPixel(20, NEWEST_BRICK_Y));
		assertEquals(WRONG_BRICK, frame.getPixel(20, NEWEST_BRICK_Y - 28));
		askedNote(frame);
	}

	/** The note the exercise shows in its bubble, from the bubble's colour. */
	private static int askedNote(Bitmap frame) {
		// The exercise bubble sits 37 px right of free play's bubble at 255 + 35.
		int colour = frame.getPixel(255 + 37 + 35, 36);
		for (int key = 1; key <= 8; key++) {
			if (COLUMN[key] == colour) {
				return key;
			}
		}
		throw new AssertionError("no note is asked");
	}
}
