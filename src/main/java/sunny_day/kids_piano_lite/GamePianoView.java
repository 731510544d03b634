package sunny_day.kids_piano_lite;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Piano view of the game layout. The games move one step per draw, so once started it redraws
 * itself steadily; a view that has left its window runs no more frames.
 */
public class GamePianoView extends PianoView {
	private static final int FRAME_MILLISECONDS = 30;

	private final Runnable mRedraw = new Runnable() {
		public void run() {
			invalidate();
			// Each frame posts the next, so the loop runs until removed; 30 ms gives about 33
			// frames a second.
			postDelayed(this, FRAME_MILLISECONDS);
		}
	};

	public GamePianoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Each resume calls this again; the old loop is removed first, so only one runs.
	public void start() {
		removeCallbacks(mRedraw);
		post(mRedraw);
	}
}
