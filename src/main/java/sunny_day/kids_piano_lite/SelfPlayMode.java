/*
 * Runs free play, where each touch on one of the eight piano keys plays its note, lights that key,
 * shows a bubble for it and pushes it onto the left keys panel. onTouchEvent turns down and move
 * events into key hits and release events into a reset, and onRealDraw paints the result from the
 * three key fields. The sound and record buttons are handled from the same touch path.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

// Free play mode: let kids have fun pressing piano keys
public class SelfPlayMode extends BaseMode{
	
	/**
	 * Last key hit in this touch. After release it is 0, and move events compare against it so
	 * that a held finger does not retrigger the note.
	 */
	private int mLastKey = 0;
	private int mShinningKey = 0;
	/**
	 * Unlike the shining key, this is not cleared on release, so the last bubble stays drawn.
	 */
	private int mBubbleKey = 0;
	
	public void init(KidsPiano context, PianoView view)
	{
		super.init(context, view);
		
		// Clears the left panel before setting it up, so keys from an earlier mode are not kept.
		mPianoView.mLeftKeysPanel.clearKeys();
		mPianoView.mLeftKeysPanel.setUpBrickLeft();
	}
		
	public boolean onTouchEvent(int iAction, int x, int y) {
		switch(iAction)
		{
			case MotionEvent.ACTION_DOWN:
				if(isInSoundBtn(x, y))
				{
					// Each press on the sound button asks for the next sound type.
					ChangeSoundType(mSoundType + 1);
				}
				else if(!checkInRecordButton(x, y))
				{
					int iHitKey = mPiano.get8PianoKeyID(x, y);
					
					hitKey(iHitKey);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				{
					int iHitKey = mPiano.get8PianoKeyID(x, y);
					
					//Only respond to a new key.
					if(iHitKey != mLastKey)
					{
						//If hit a new key, play music.
						hitKey(iHitKey);
					}
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			default:
				// Releasing the finger clears the highlight, but not the bubble.
				mLastKey = 0;
				mShinningKey = 0;
				mPianoView.invalidate();
				break;
		}
		
		// Always returns false, whatever the action.
		return false;
	}

	public void onRealDraw(Canvas canvas) {
		// Drawn back to front: background, duck, highlight, bubble, panel, record button and then
		// the sound button on top.
		canvas.drawColor(Color.WHITE);
		
		mPianoView.drawDuck(canvas);
		
		if(Piano.is8PianoKey(mShinningKey))
			mPianoView.drawShinningKey(canvas, mShinningKey);
		
		if(Piano.is8PianoKey(mBubbleKey))
		{
			mPianoView.drawBubbleNote(canvas, mBubbleKey, mPiano.getBubbleX(), mPiano.getBubbleY());
			mPianoView.drawBubblePic(canvas, mBubbleKey, mPiano.getBubbleX() + Piano.BUBBLE_X_OFFSET, mPiano.getBubbleY() + Piano.BUBBLE_Y_OFFSET);
		}
		
		mPianoView.mLeftKeysPanel.onDraw(mPianoView, canvas);
		
		// The record button is drawn only when the record option is 1 and baby mode is off.
		if(iOptionRecord == 1 && !mContext.isBabyMode()){
			if(mbRecording)
				mPianoView.drawStopRecordBtn(canvas);
			else
				mPianoView.drawRecordBtn(canvas);
		}
		
		mPianoView.drawSoundBtn(canvas, mPiano.getSoundX(), mPiano.getSoundY(), mSoundType);
	}
	
	
	// Respond to key hit
	private void hitKey(int iHitKey){
		//Only the hit of piano key will have response;
		if(Piano.is8PianoKey(iHitKey))
		{
			mLastKey = iHitKey;
			// State is updated and a redraw is queued before the note plays.
			mPianoView.mLeftKeysPanel.pushKey(iHitKey);
			
			mShinningKey = iHitKey;
			mBubbleKey = iHitKey;
			mPianoView.invalidate();
			
			//Play sound.
			mSoundManager.play8PianoKey(iHitKey);
		}
	}

}
