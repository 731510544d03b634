/*
 * Draws the bottom piano strip of the shoot game and turns touches on its seven keys into weapon
 * switches and key sounds. init loads the bitmaps and works out per-key source and screen widths,
 * then refreshScreenHeight anchors the strip, key and note rows to the bottom of the screen; both
 * must run before onRealDraw or onTouchEvent. onTouchEvent maps a touch to key 1..7, or 0 above
 * the keys, and hitKey records it. onRealDraw then draws that key highlighted for one frame and
 * clears it. drawLife reads the life count from the shared ShootGameMode.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

public class ShootGamePianoPanel {
	
	private Bitmap mBmpPiano = null;
	private Bitmap mBmpNote = null;
	private Bitmap mBmpShinningPianoKeys = null;
	
	private static final int NOTES = 7;
	/**
	 * The layout positions are static, so every panel instance shares them; refreshScreenHeight
	 * replaces these starting values with offsets from the current screen height.
	 */
	private static int piano_top = 360 - 96 + 105;
	private static int piano_key_top = 360 - 96 + 144;
	private static int note_top = 360 - 96 + 171;
	
	private Bitmap mBmpGreyStar = null;
	private Bitmap mBmpYellowStar = null;
	
	private ShootGameMode mShootMode = null;
		
	/**
	 * Selects which row of the note strip is drawn; onRealDraw turns 1 into 2 while the Si option
	 * is on.
	 */
	private int mType = 1;
	private int mNoteOriginWidth = 0;
	private int mNoteDestWidth = 0;
	
	/**
	 * Key number 1..7 to highlight on the next draw, or 0 for none; set by hitKey and reset after
	 * one draw.
	 */
	private int mShinningKey = 0;
	
	/**
	 * Last key passed to hitKey; ACTION_MOVE uses it to tell whether a slide has entered a new
	 * key.
	 */
	private int mLastKey = 0;
	
	public void init(KidsPiano context, int type, ShootGameMode shootMode) {
		mBmpPiano = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shootpiano)).getBitmap();
		mBmpNote = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shootgamepianonotes)).getBitmap();
		mBmpShinningPianoKeys  = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shootshinningkeys)).getBitmap();
		mBmpGreyStar = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.greystar)).getBitmap();
		mBmpYellowStar = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.yellowstar)).getBitmap();
		
		mType = type;
		mShootMode = shootMode;
		
		// The highlight bitmap holds seven key images side by side, and each key's slice is scaled
		// to one seventh of the screen width: a 700-pixel bitmap on a 480-pixel screen gives
		// 100-pixel slices drawn 68 pixels wide.
		mNoteOriginWidth = mBmpShinningPianoKeys.getWidth()/NOTES;
		mNoteDestWidth = PianoView.getScreenWidth()/NOTES;
		
		refreshScreenHeight();
	}
	
	public void refreshScreenHeight() {
		// Needs mBmpPiano loaded, since getHeight reads its height.
		piano_top = PianoView.getScreenHeight() - getHeight();
		piano_key_top = PianoView.getScreenHeight() - 72;
		note_top = PianoView.getScreenHeight() - 45;
	}
	
	public int getHeight() {
		return mBmpPiano.getHeight();
	}
	
	public int getWidth() {
		return PianoView.getScreenWidth();
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
	public void onRealDraw(Canvas canvas) {
		
		
	    
	    PianoView.drawPic(canvas, mBmpPiano, 0, 0, mBmpPiano.getWidth(), mBmpPiano.getHeight(),
	    		0, piano_top, PianoView.getScreenWidth(), mBmpPiano.getHeight());
	    
	    if(mShinningKey != 0) {
	    	
	    	// Key k uses the slice starting (k-1) widths in, both in the bitmap and on screen; key
	    	// 3 with 68-pixel screen slices starts at x=136.
	    	int xx = (mShinningKey-1)*mNoteOriginWidth;
	    	int destXX = (mShinningKey-1)*mNoteDestWidth;
	    	PianoView.drawPic(canvas, mBmpShinningPianoKeys, xx, 0,
	        		mNoteOriginWidth, mBmpShinningPianoKeys.getHeight(), 
	        		destXX, piano_key_top, 
	        		mNoteDestWidth, mBmpShinningPianoKeys.getHeight());
	    	mShinningKey = 0;
	    }
		
		
		int iNoteRow = mType;
		if(iNoteRow == 1 && Piano.getInstance().isSi()) iNoteRow = 2;
		
		// Copies one third of the note bitmap's height, starting at a row offset chosen by
		// iNoteRow, and stretches it to the full screen width.
		PianoView.drawPic(canvas, mBmpNote, 0, 15*iNoteRow, mBmpNote.getWidth(), mBmpNote.getHeight()/3, 
				0, note_top, 
				PianoView.getScreenWidth(), mBmpNote.getHeight()/3);
		
		
    	drawLife(canvas);
	}
	
	private void drawLife(Canvas canvas) {
		int nLife = mShootMode.getLife();
	    // Stars sit a quarter of the width apart; the first is centred a quarter width in from the
	    // right edge.
	    int nStep = getWidth()/4;
	    int starWidth = mBmpYellowStar.getWidth();
	    int xx = getWidth() - nStep;
	    int yy = piano_top + 6;
	    
	    for(int i=0; i<2;i++) {
	    	
	    	// draw life.
	    	if(i < nLife) {
		    	// Star i is yellow while i is below the remaining life count and grey otherwise,
		    	// so with one life the first star is yellow and the second grey.
		    	PianoView.drawPic(canvas, mBmpYellowStar, 0, 0,
		    			mBmpYellowStar.getWidth(), mBmpYellowStar.getHeight(), 
		    			xx-starWidth/2, yy, 
		    			mBmpYellowStar.getWidth(), mBmpYellowStar.getHeight());
	    	}
	    	else {
	    		PianoView.drawPic(canvas, mBmpGreyStar, 0, 0,
	    				mBmpGreyStar.getWidth(), mBmpGreyStar.getHeight(), 
	    				xx-starWidth/2, yy, 
	    				mBmpGreyStar.getWidth(), mBmpGreyStar.getHeight());
	    	}
	    	xx = nStep;
	    }
	}
	
	
	public boolean onTouchEvent(int iAction, int x, int y) {
		
		int iHitKey = 0;
		
		switch(iAction) {

		case MotionEvent.ACTION_DOWN:
			
			iHitKey = get7PianoKeyID(x, y);
			hitKey(iHitKey);
			break;
			
		case MotionEvent.ACTION_MOVE:
			iHitKey = get7PianoKeyID(x, y);
			// A move plays a note only when the finger enters a different key and the last hit was
			// on a key. Once a move above the keys records 0, later moves play nothing until the
			// next ACTION_DOWN.
			if(iHitKey != mLastKey && mLastKey != 0) {
				hitKey(iHitKey);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			break;
		}
		
		return false;
	}
	
	private int get7PianoKeyID(int x,int y) {
		
		int pianoKeyID = 0;
		
		if(y < piano_key_top){
			pianoKeyID = 0;
		}
		else {
			// Touches at or below piano_key_top are mapped by column and clamped to 1..7: x=200
			// with 68-pixel keys gives 200/68+1 = 3, and touches past the right edge still land on
			// key 7.
			pianoKeyID = x / mNoteDestWidth + 1;
			
			if(pianoKeyID < 1)
				pianoKeyID = 1;
			else if(pianoKeyID > NOTES)
				pianoKeyID = NOTES;
		}
		
		return pianoKeyID;
	}
	
	
	private void hitKey(int key) {
		mShinningKey = key ;
		
		mLastKey = key;
		
		// The weapon switch runs for key 0 too; only the sound is skipped for it.
		mShootMode.switchWeapon(key);
		
		if(key != 0){
			SoundManager.getInstance().play8PianoKey(key);
		}
	}
}
