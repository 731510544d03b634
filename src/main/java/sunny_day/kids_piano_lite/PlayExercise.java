/*
 * Exercise mode that asks for a random key from 1 to 8 by showing its note bubble. On each
 * touch-down it checks the pressed key, plays the note or a try-again sound, and pushes a right or
 * wrong brick onto the left panel. It uses the BaseMode fields mPiano, mPianoView, mSoundManager
 * and mSoundType.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.Random;

//练习音符提示的模式
public class PlayExercise extends BaseMode {
	private int mShinningKey = 0;
	private Random mRand = new Random();
	/**
	 * Starts at -1, so the first draw in init never counts as a repeat.
	 */
	private int mCurrentExerHit = -1;	//用于出题
	
	//初始化状态变量
	@Override
	public void init(KidsPiano piano, PianoView pianoView){
		super.init(piano, pianoView);
		
		// The panel is cleared and reset each time the mode starts.
		mPianoView.mLeftKeysPanel.clearKeys();
		mPianoView.mLeftKeysPanel.setUpBrickLeft();
		mCurrentExerHit = generateRandomHit();
	}
	
	//获取键编号，判断是否重新绘制
	@Override
	public boolean onTouchEvent(int iAction, int x, int y){
		int iHitKey;
		
		switch (iAction){
		case MotionEvent.ACTION_DOWN:
			// The sound button is tested before the keys, and pressing it advances the sound type
			// by one.
			if (this.isInSoundBtn(x, y)){
				ChangeSoundType(mSoundType +1);
				break;
			}
			iHitKey = mPiano.get8PianoKeyID(x, y);
			hitKey(iHitKey);
			break;
		default:
			// Any action other than down clears the lit key (0) and redraws.
			mShinningKey = 0;
			mPianoView.invalidate();
		}
		// Always returns false, whatever the action.
		return false;
	}
	
	@Override
	public void onRealDraw(Canvas canvas){
		//绘制背景色
		canvas.drawColor(Color.WHITE);
		
		mPianoView.drawDuck(canvas);//画图,主界面的鸭子
		
		if (Piano.is8PianoKey(mShinningKey)){
			mPianoView.drawShinningKey(canvas, mShinningKey);	//画出按中的键
		}
		
		if (Piano.is8PianoKey(mCurrentExerHit)){
			// The question bubble is drawn 37 units right of the piano's bubble position.
			mPianoView.drawBubbleNote(canvas, mCurrentExerHit, mPiano.getBubbleX() + 37, mPiano.getBubbleY());	//画题目音符
		}
		
		mPianoView.mLeftKeysPanel.onDraw(mPianoView, canvas);		
		this.mPianoView.drawSoundBtn(canvas, mPiano.getSoundX(), mPiano.getSoundY(), mSoundType);
	}
	
	//某键是否被按中
	private void hitKey(int iHitKey){
		// Touches outside the eight keys change nothing and do not redraw.
		if (Piano.is8PianoKey(iHitKey)){
			mShinningKey = iHitKey;
			
			if (iHitKey == mCurrentExerHit){
				mSoundManager.play8PianoKey(iHitKey);
				// The right brick marks a right answer and the wrong brick a wrong one; a new note
				// is chosen only after a right answer.
				mPianoView.mLeftKeysPanel.pushBrick(CLeftKeysPanel.RIGHT_BRICK_INDEX);
				mCurrentExerHit = generateRandomHit();
			}else{
				mSoundManager.playTryAgain();
				mPianoView.mLeftKeysPanel.pushBrick(CLeftKeysPanel.WRONG_BRICK_INDEX);
			}
			
			mPianoView.invalidate();
		}
	}
	
	//随机生成键
	private int generateRandomHit(){
		// A repeat of the previous note is redrawn only once, so the same note still comes back
		// with a chance of 1 in 64.
		int iNext = mRand.nextInt(8) + 1;
		if (iNext == mCurrentExerHit){
			iNext = mRand.nextInt(8) + 1;
		}
		return iNext;
	}
}
