/*
 * Keeps a fixed-length column of brick indexes and draws it as a vertical strip of tiles cut from
 * one sprite sheet that is 14 tiles wide and three rows high. The Piano's note ID picks the sheet
 * row. init sizes the column from the screen height. pushKey maps a piano key to a brick and
 * shifts it in at index 0, dropping the oldest. onDraw paints from the last index at the top down
 * to index 0, with an up brick drawn above the column for the right and wrong types or below it
 * for the left type.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class CLeftKeysPanel {  

    public static  final int UNKNOWN_BRICK_INDEX = -1;
    public static  final int UP_BRICK_INDEX = 0;
    public static  final int MEDIUM_KEY_1_BRICK_INDEX = 1;
    public static  final int HIGH_KEY_1_BRICK_INDEX = 8;
    public static  final int EXTRA_KEY_1_BRICK_INDEX = 9;
    public static  final int END_BRICK_INDEX = 10;
    public static  final int WRONG_BRICK_INDEX = 11;
    public static  final int RIGHT_BRICK_INDEX = 12;
    public static final int UP_BRICK_TYPE_LEFT = -1;
    public static final int UP_BRICK_TYPE_RIGHT = 1;
    public static final int UP_BRICK_TYPE_WRONG_CLICK = 2;
    private final int mBmpKeysCnt = 14;
    private Bitmap mBmpKeys = null;
    private int mKeyWidth = 0;
    private int mKeyHeight = 0;
    private int mKeyMaxCnt = 0;
    

    
    private  int[] mKeysIndexArray = null;

    /**
     * value: UP_BRICK_TYPE_LEFT <br>
     * UP_BRICK_TYPE_RIGHT <br>
     * UP_BRICK_TYPE_WRONG_CLICK <br>
     */
    private int mUpBrickType = -1;// left

    /**
     * all up brick have a unique height
     */
    private int mUpBrickHeight = 0;
    public int getKeyMaxCnt(){return mKeyMaxCnt;}
    CLeftKeysPanel() {

    }


    /**
     * Tile width is the sheet width / 14 and tile height is the sheet height / 3, and the slot
     * count leaves one tile's worth of space spare. For example, a 480-pixel screen with 50-pixel
     * tiles gives 480/50 - 1 = 8 slots and an up-brick area of 480 - 400 = 80. The array is
     * rebuilt and cleared only on a real init, on the first call or when the slot count grows, so
     * bricks survive a re-init that keeps or shrinks it.
     */
    public void init(int iScreenHeight,Bitmap bitmap8Keys,boolean bRealInit) {
        mBmpKeys = bitmap8Keys;
        mKeyWidth = mBmpKeys.getWidth() / mBmpKeysCnt;
        mKeyHeight = mBmpKeys.getHeight() / 3;
        // Previous slot count, used to decide whether the array is still large enough.
        int iSize = mKeyMaxCnt;
        mKeyMaxCnt = iScreenHeight / mKeyHeight -1;
        if (bRealInit || mKeysIndexArray==null || iSize < mKeyMaxCnt) {
            mKeysIndexArray = new int[mKeyMaxCnt];
            clearKeys();
        }
        mUpBrickHeight = iScreenHeight - mKeyMaxCnt * mKeyHeight;
       
    }

   
    public void clearKeys() {

        for (int ii = 0; ii < mKeyMaxCnt; ii++) {
            mKeysIndexArray[ii] = -1;
        }
    }

  
    public void setUpBrickLeft() {
        mUpBrickType = UP_BRICK_TYPE_LEFT;
    }

    public void setUpBrickRight() {
        mUpBrickType = UP_BRICK_TYPE_RIGHT;
    }

  
    public void setUpWrongClick() {

        mUpBrickType = UP_BRICK_TYPE_WRONG_CLICK;
    }

   
    /**
     * A key that is none of the three recognised kinds maps to -1, which onDraw skips, leaving an
     * empty slot.
     */
    public void pushKey(int iIndex) {
        pushBrick(getKeyPicIndex(iIndex));
    }


    public void pushBrick(int iIndex) {

        // Copies from the end so each slot takes its older neighbour before that neighbour is
        // overwritten; the value in the last slot is dropped.
        for (int i = mKeyMaxCnt - 1; i > 0; i--) {
            mKeysIndexArray[i] = mKeysIndexArray[i - 1];
        }
        mKeysIndexArray[0] = iIndex;
    }

    /**
     * set the brick(play card ) manually for example if u wanna to set first
     * card : setBrick(0,HIGH_KEY_1_BRICK_INDEX);
     */
    public void setBrick(int iArrayIndex, int iBrickIndex) {

        // Accepts -1 (empty) through 13; anything else is ignored.
        if (iArrayIndex >= 0 && iArrayIndex < mKeyMaxCnt && iBrickIndex >= UNKNOWN_BRICK_INDEX
                && iBrickIndex < mBmpKeysCnt) {
            mKeysIndexArray[iArrayIndex] = iBrickIndex;
        }
    }  
   
    // convert the normal key index to play card index 
    private int getKeyPicIndex(int iKey) {
    	int iKeyReturn = -1;
        if (Piano.is8PianoKey(iKey)) {
            iKeyReturn = iKey;
        } else if (Piano.isExtraKey(iKey)) {
            iKeyReturn = EXTRA_KEY_1_BRICK_INDEX;
        } else if (Piano.END_KEY == iKey) {
        	iKeyReturn = END_BRICK_INDEX;
        } 
        return  iKeyReturn;
    }

  
    public void onDraw(PianoView pianoView, Canvas canvas) { 
    	
        pianoView.drawLeftBoard(canvas);
        int x1 = 2;
        int y1 = 2;
        if (Piano.getInstance().getNoteID() > 0) {
            y1 += Piano.getInstance().getNoteID() * mKeyHeight;
        }
        // Trims 2 pixels from each edge of the source tile and draws the tile at that reduced
        // size.
        int width= mKeyWidth - 2 - 2;
    	int height= mKeyHeight - 2 - 2;
    	int x2 =0;
    	int y2 = 2;
    	
 
        // The right brick uses sheet column 0 and the wrong-click brick uses column 11. Each is
        // centred in the up-brick area, for example (80 - 50) / 2 = 15 pixels down, and the column
        // then starts just below that area.
        if (mUpBrickType == UP_BRICK_TYPE_RIGHT) {
            y2 += ((mUpBrickHeight - mKeyHeight) / 2);
            PianoView.drawPic(canvas, mBmpKeys, x1, y1, width,height, x2, y2, width, height);
            y2 = mUpBrickHeight + 2;
        } else if (mUpBrickType == UP_BRICK_TYPE_WRONG_CLICK) {
            x1 = mKeyWidth * WRONG_BRICK_INDEX + 2;
            y2 += ((mUpBrickHeight - mKeyHeight) / 2);
            PianoView.drawPic(canvas, mBmpKeys, x1, y1, width,height, x2, y2, width, height);
            y2 = mUpBrickHeight + 2;
        }

        int iKey=0;

        for (int i = mKeyMaxCnt - 1; i >= 0; i--) {
            iKey = mKeysIndexArray[i];
            // In Si notation brick 7 is drawn from sheet column 13 instead.
            if (Piano.getInstance().isSi() && iKey == 7) {
                iKey = 13;
            }
            // Empty slots (-1) and the up brick index 0 are not drawn but still advance y, leaving
            // a gap.
            if (iKey >= MEDIUM_KEY_1_BRICK_INDEX
                    && iKey < mBmpKeysCnt) {
                x1 = mKeyWidth * iKey + 2;

                PianoView.drawPic(canvas, mBmpKeys, x1, y1, width,height, x2, y2, width, height);
            }
            y2 += mKeyHeight;
        }
        // For the left type the up brick goes after the column, at the bottom, centred in the same
        // way.
        if (mUpBrickType == UP_BRICK_TYPE_LEFT) {

            x1 = 2;
            y2 += ((mUpBrickHeight - mKeyHeight) / 2);
            PianoView.drawPic(canvas, mBmpKeys, x1, y1, width,height, x2, y2, width, height);

        }
      
    }
    
}
