package sunny_day.kids_piano_lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Starts the piano screen as the app does and drives it as a user does. */
class TestSupport {

	static ActivityController<KidsPiano> piano(int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidsPiano.class)
				.putExtra("mode", mode);
		return Robolectric.buildActivity(KidsPiano.class, intent).setup();
	}

	/** Runs the app as a current platform runs an app that targets it. */
	static void onCurrentTarget() {
		// Behaviour that depends on the target version then follows the running platform.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION.SDK_INT;
	}

	static void touch(KidsPiano activity, int action, int x, int y) {
		// The event goes straight to the activity's onTouchEvent with zero down and event times
		// and no meta state.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * A tap is a down followed by an up at the same point.
	 */
	static void tap(KidsPiano activity, int x, int y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	static PianoView view(KidsPiano activity) {
		return (PianoView) activity.findViewById(R.id.piano_view);
	}

	/** Draws one frame of the piano view, as the screen does on each redraw. */
	static Bitmap draw(KidsPiano activity) {
		View view = view(activity);
		// The view must already be laid out; createBitmap throws for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How often the app asked for this sound since the pool was loaded or cleared. */
	static int played(int rawId) throws Exception {
		return shadowOf(soundPool()).getResourcePlaybacks(rawId).size();
	}

	static void clearPlayed() throws Exception {
		shadowOf(soundPool()).clearPlayed();
	}

	private static SoundPool soundPool() throws Exception {
		// Read by reflection, so renaming the field in SoundManager breaks every played() check.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(SoundManager.getInstance());
	}

	/** Runs the main looper until the condition holds; the bound is generous, not a timing. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// At most 300 polls of 50 ms, about 15 s; idle() runs messages that other threads posted
		// to the main looper.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the condition still does not hold once the bound runs out.
		assertTrue(condition.call());
	}
}
