/*
 * Runs a whack-a-mouse game in which a mouse pops up over one of eight piano keys, bobs a few
 * pixels, then jumps to another key. A tap inside the mouse's hit box plays that key's note and
 * pushes it to the left keys panel; any other tap plays a miss sound. onTouchEvent and onRealDraw
 * share the mouse's key, position, hide countdown and the one-frame miss marker. Consecutive hits
 * shorten how long the mouse stays, and consecutive misses lengthen it. init must run first,
 * because it loads the bitmaps that touch handling and drawing read.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import java.util.Random;

public class HitMouseGameMode extends BaseMode {		
		private Mouse mouse = new Mouse();		
		private boolean mbShowMissPng = false;
		/**
		 * Top-left corner of the miss marker, chosen so the marker is centred on the touch point.
		 */
		private int xMiss = 0, yMiss = 0; 
		private Bitmap mBmpMissingHit = null;
		private Bitmap mBmpKeys = null;
		/**
		 * Each key label is one 40x26 cell in the keys strip, and cell n starts at x = 40*(n-1).
		 */
		private final int KEY_WIDTH = 40;
		private final int KEY_HEIGHT = 26;
				
		/**
		 * Counts of hits and misses in a row; each outcome resets the other counter, and the
		 * counts drive the difficulty changes in onTouchEvent.
		 */
		private int mSequenceHittedCount = 0;
		private int mSequenceMissedCount = 0;
		public HitMouseGameMode() {
		}

		public void init(KidsPiano context, PianoView view) {
			super.init(context, view);
			mPianoView.mLeftKeysPanel.clearKeys();
			mPianoView.mLeftKeysPanel.setUpBrickLeft();
			mBmpMissingHit = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.hitmissed)).getBitmap();
			mBmpKeys = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.keys)).getBitmap();
			
			mouse.mBmpMouseNormal = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.mouse)).getBitmap();
			mouse.mBmpMouseHitted = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.hittedmouse)).getBitmap();
			mouse.mBmpHalfMouse = ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.halfmouse)).getBitmap();
			// Must come after the bitmaps are loaded, because generateMousePos reads the normal
			// mouse bitmap's width and height to place the mouse.
			mouse.generateMousePos();
		}		
		
		public boolean onTouchEvent(int iAction, int x, int y) {
			switch (iAction)
	    	{
	    	case MotionEvent.ACTION_UP:
	    		break;    			
	    	case MotionEvent.ACTION_DOWN:
	    		// The marker is set on every tap, hit or miss, and onRealDraw clears it after
	    		// drawing it once.
	    		mbShowMissPng = true;
	    		xMiss = x - mBmpMissingHit.getWidth()/2;
	    		yMiss = y - mBmpMissingHit.getHeight()/2;
	    		// While miHideTime is above 0 the mouse is not drawn, so a tap on its key during
	    		// that time counts as a miss.
	    		if(mouse.miHideTime == 0 && mouse.isHitted(x, y)) {
	    			mouse.setHitted(true);
	    			hitKey(mouse.iKey);
	    			
	    			mSequenceMissedCount = 0;
	    			mSequenceHittedCount++;
	    			// Example: the third hit in a row lowers nMaxShakeCount from 10 to 9, and each
	    			// further hit lowers it again, down to a floor of 1.
	    			if(mSequenceHittedCount > 2 && mouse.nMaxShakeCount > 1) {
		    			mouse.nMaxShakeCount--;
	    			}	    					      						      			
	    		} else {
	    			mSoundManager.playMissMouse(); 
	    			mSequenceHittedCount = 0;
	    			mSequenceMissedCount++;
	    			// Likewise, from the third miss in a row each miss raises the bob limit by
	    			// one, up to MAX_COUNT.
	    			if(mSequenceMissedCount > 2 && 
	    					mouse.nMaxShakeCount < mouse.MAX_COUNT) {	    					
	    				mouse.nMaxShakeCount++;	
	    			}
	    		}
	    		break;     			  		
	    	}
			
			// Returns false, so KidsPiano also passes the event to the Activity's default handler.
			return false;
		}
		
		public void onRealDraw(Canvas canvas) {			
			canvas.drawColor(Color.WHITE);
			mPianoView.drawDuck(canvas);
			
			mPianoView.mLeftKeysPanel.onDraw(mPianoView, canvas);
			
			if(mbShowMissPng) {
				mPianoView.drawPic(canvas, mBmpMissingHit,
						0, 0, 
						mBmpMissingHit.getWidth(), mBmpMissingHit.getHeight(),	
						xMiss, yMiss, 
						mBmpMissingHit.getWidth(), mBmpMissingHit.getHeight()); 					
				mbShowMissPng = false;
			}
			
			// The key is saved before mouse.onRealDraw, which can call generateMousePos and change
			// iKey. The label under the mouse at the start of the frame is skipped in the loop and
			// drawn last, over the mouse.
			int key = mouse.iKey;
			for(int ii = 1; ii <= 8; ii++) {
				if(mouse.iKey != ii) {
					drawKey(canvas, ii);
				}				
			}
			
			// generateMousePos sets this to 0..9 frames, so the mouse appears after up to nine
			// redraws.
			if(mouse.miHideTime > 0) {
				mouse.miHideTime--;
			}
			
			if(mouse.miHideTime == 0) {
				if(Piano.is8PianoKey(mouse.iKey)) { 
					mPianoView.drawBubbleNote(canvas, mouse.iKey, 
							mPiano.getBubbleX(), mPiano.getBubbleY());
					mPianoView.drawBubblePic(canvas, mouse.iKey, 
							mPiano.getBubbleX() + Piano.BUBBLE_X_OFFSET, mPiano.getBubbleY() + Piano.BUBBLE_Y_OFFSET);
				}				
				mouse.onRealDraw(canvas);
			}
			drawKey(canvas, key);
			
		}
		
		private void drawKey(Canvas canvas, int iKey) {
			Rect rt = Piano.getInstance().get8PianoKeyRect(iKey);								
			// with Si enabled, key 7 uses the ninth image of the key strip
			int left = KEY_WIDTH * ((iKey == 7 && Piano.getInstance().isSi() ? 9 : iKey) - 1);
			// Centres the label on the key, and its top is 13 px above the key's bottom. Example:
			// a key from x 100 to 160 gives xx = 100 + (60 - 40)/2 = 110.
			int xx = rt.left + (rt.width() - KEY_WIDTH) / 2;
			mPianoView.drawPic(canvas, mBmpKeys, 
					left, 0, 
					KEY_WIDTH, KEY_HEIGHT,	
					xx, rt.bottom - 13, 
					KEY_WIDTH, KEY_HEIGHT);
			
		}

		
		private void hitKey(int iHitKey)
		{						
			if(Piano.is8PianoKey(iHitKey))
			{
				mPianoView.mLeftKeysPanel.pushKey(iHitKey);
				mSoundManager.play8PianoKey(iHitKey);
			}
		}
		
		
		private class Mouse {
			/**
			 * Both the starting value and the upper bound for nMaxShakeCount.
			 */
			final int MAX_COUNT = 10;
			
			final Random mRand = new Random();
			/**
			 * Vertical step per move; its sign flips at each end of the bob.
			 */
			private int yStep = 1;
			/**
			 * yOriginPos is the resting y, with the mouse bottom-aligned on the key, and yDestPos
			 * is 2 px above it; the mouse moves between the two.
			 */
			private int xPos = 0, yPos = 0, yDestPos = 0, yOriginPos = 0;
			private int nMaxShakeCount = MAX_COUNT;
			/**
			 * nShake counts returns to the resting y; once it passes nMaxShakeCount, the mouse
			 * shows its half image for one frame and moves to a new key.
			 */
			private int nShake = 0;
			private int iKey = 0;
			
			private boolean mbVisible = false;
			private Bitmap mBmpMouseNormal = null; 
			private Bitmap mBmpMouseHitted = null;
			private Bitmap mBmpHalfMouse = null;
			private boolean mbHitted = false;
			private boolean mbShowHalfMouse = false;
			private int miHideTime = 0;
			
			private Mouse() {
				
			}
			
			public void setOrigin(int x, int y) {
				xPos = x; yPos = y;
				yDestPos = y;
				yOriginPos = y;				
			}
			
			/**
			 * generateMousePos always passes a destination above the origin, so each new position
			 * starts with an upward step of -1.
			 */
			public void setyDest(int yDest) {
				yDestPos = yDest;
				if(yDestPos < yOriginPos) {
					yStep = -1;
				}
			}
			public void setShowHalfMouse(boolean bHalf) {
				mbShowHalfMouse = bHalf;				
			}		
			
			public void setVisible(boolean bVisible) {
				mbVisible = bVisible;
			}
			
			public void setHitted(boolean bHitted) {						
				
				mbHitted = bHitted;
			}
												
			/**
			 * The hit box is the key rect inset 12 px on each side, spanning from 43 px to 5 px
			 * above the key's bottom. Example: left 100, right 160, bottom 300 gives x 112..148
			 * and y 257..295.
			 */
			public boolean isHitted(int x, int y) {
				Rect rt = Piano.getInstance().get8PianoKeyRect(iKey);
				int xleft = rt.left + 12;
				int yTop = rt.bottom - 43; 
				int xRight = rt.right - 12;
				int yBottom = rt.bottom - 5;
				return x >= xleft && x <= xRight &&
						y >= yTop && y <= yBottom ;				
			}			
			
			/**
			 * Called once per frame by the game's onRealDraw, and only after the hide countdown
			 * has reached 0.
			 */
			public void onRealDraw(Canvas canvas) {
				if(mbVisible) {				
					if(mBmpMouseNormal != null && mbHitted == false) {									
						if(mbShowHalfMouse) {
							mPianoView.drawPic(canvas, mBmpHalfMouse, 
									0, 0, 
									mBmpHalfMouse.getWidth(), mBmpHalfMouse.getHeight(),	
									xPos, yPos, 
									mBmpHalfMouse.getWidth(), mBmpHalfMouse.getHeight()); 					
							
							// The half image is shown for one frame at the start of a stay and one
							// at the end; at the end, the mouse moves here instead of moving up or
							// down.
							if(nShake > nMaxShakeCount) {								
								nShake = 0;
								generateMousePos();
								return;
							}
						}
						else {
							mPianoView.drawPic(canvas, mBmpMouseNormal, 
									0, 0, 
									mBmpMouseNormal.getWidth(), mBmpMouseNormal.getHeight(),	
									xPos, yPos, 
									mBmpMouseNormal.getWidth(), mBmpMouseNormal.getHeight());
						}
						
						mbShowHalfMouse = false;
						// Two step checks run per frame. Starting at y0 with step -1, the frames
						// end at y0-2, y0-1 and y0, and the return to y0 adds one to nShake. With
						// a limit of 10, the eleventh bob (about frame 33) turns on the half
						// image.
						if(yPos + yStep > yDestPos){
							yPos += yStep;							
						} else {
							yStep = -yStep;
						}
						
						if(yPos + yStep < yOriginPos) {
							yPos += yStep;
						} else {
							yStep = -yStep;
							nShake++;					
							if(nShake > nMaxShakeCount) {
								mbShowHalfMouse = true;
							}								
						}					
					}
					else {					
						// A hit mouse is drawn once, bottom-aligned and centred on its key, and
						// then immediately moves to a new key.
						if(mbHitted) {							
							Rect rt = Piano.getInstance().get8PianoKeyRect(iKey);
							int hitMouseX = rt.left + (rt.width() - mouse.mBmpMouseHitted.getWidth())/2;
							int hitMouseY = rt.bottom - mouse.mBmpMouseHitted.getHeight(); 
							mPianoView.drawPic(canvas, mBmpMouseHitted,
									0, 0,
									mBmpMouseHitted.getWidth(), mBmpMouseHitted.getHeight(),
									hitMouseX, hitMouseY,
									mBmpMouseHitted.getWidth(), mBmpMouseHitted.getHeight());
							
							
							generateMousePos();
						}
					}
				}
			}
			
			/**
			 * Picks a key from 1 to 8 other than the current one: a roll equal to the current key
			 * moves to the next key, wrapping 8 to 1. The key after the current one is therefore
			 * twice as likely as the others.
			 */
			public void generateMousePos() {
				setVisible(true);
				setHitted(false);
				setShowHalfMouse(true);
				miHideTime = mRand.nextInt(10);
				int nTempkey = mRand.nextInt(8) + 1;				
				if(nTempkey == this.iKey) {
					nTempkey++;
					if(nTempkey > 8) {
						nTempkey = 1;
					}
				}
				
				Rect rt = Piano.getInstance().get8PianoKeyRect(nTempkey);
				// Centres the mouse on the key horizontally and rests its bottom on the key's
				// bottom edge.
				int mouseX = rt.left + (rt.width() - mouse.mBmpMouseNormal.getWidth())/2;
				int mouseY = rt.bottom - mouse.mBmpMouseNormal.getHeight(); 
				setOrigin(mouseX, mouseY);				
				setyDest(mouseY - 2);
				
				this.iKey = nTempkey;
				this.nShake = 0;
			}
		}
	}
