/*
 * One memory-game card at a fixed position. It draws either its face, cut from the CardManager's
 * sheet at (column, row), or the tile at the sheet's origin as its back. A touch inside its bounds
 * opens it. openCard(false) closes it but starts a five-frame countdown during which the face is
 * still drawn, so a mismatched pair stays visible briefly. The column index doubles as the musical
 * key the manager plays and compares.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Canvas;

public class Card {
	private int mX = 0;
	private int mY = 0;
	private int mStepY = 0;
	private int mPicRowIdx = -1;
	private int mPicColumnIdx = -1;
	private boolean isOpen = false;
	private int mWaitTime = 0;// frames a closed card stays visible
	
	private CardManager mpCardMgr = null;
	private static final int WAIT_FRAMES = 5;
	
	public Card(int xx, int yy, int picRow, int picColumn, CardManager cardMgr) {
		mX = xx;
		mY = yy;
		setPicIdxs(picRow, picColumn);
		mpCardMgr = cardMgr;
		isOpen = false;
		mStepY = 0;
	}
	public Card(int xx, int yy, CardManager cardMgr) {
		mX = xx;
		mY = yy;
		mpCardMgr = cardMgr;
		isOpen = false;
		mStepY = 0;
		setPicIdxs(-1, -1);
	}
	
	public void stepCardY(int stepY) {
		mStepY = stepY;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	public boolean isEqualMusicNote(Card other) {
		return this.mPicColumnIdx == other.mPicColumnIdx;
	}
	public int getKeyNote() {
		return this.mPicColumnIdx;
	}
	public void setPicIdxs(int picRow, int picColumn) {
		mPicRowIdx = picRow;
		mPicColumnIdx = picColumn;
	}
	public void openCard(boolean bOpen) {
		isOpen = bOpen;
		if (!isOpen) {
			mWaitTime = WAIT_FRAMES;
		}
	}

	public void onRealDraw(Canvas canvas) {
		if (mpCardMgr.getBmpCards() == null)
			return;
		
		// The countdown drops on every frame the face is drawn, even while the card is open. A
		// closed card shows its back once the countdown is zero or below.
		if (isOpen || mWaitTime > 0) {//opened card, drawn with its vertical step
			int iColumnID = mPicColumnIdx;
			// in Si notation key 7 uses the picture of column 10
			if (iColumnID == 7 && Piano.getInstance().isSi()) {
				iColumnID = 10;
			}

			PianoView.drawPic(canvas, mpCardMgr.getBmpCards(), 
					iColumnID * mpCardMgr.getCardWidth(),
					mPicRowIdx * mpCardMgr.getCardHeight(),
					mpCardMgr.getCardWidth(), mpCardMgr.getCardHeight(),
					mX, mY + mStepY, 
					mpCardMgr.getCardWidth(), mpCardMgr.getCardHeight());
			mWaitTime--;
		} else {//cross-hatched card, close mode
			PianoView.drawPic(canvas, mpCardMgr.getBmpCards(), 
					0, 0,
					mpCardMgr.getCardWidth(), mpCardMgr.getCardHeight(),
					mX, mY, 
					mpCardMgr.getCardWidth(), mpCardMgr.getCardHeight());
		}
	}
	
	public boolean onTouchEvent(int x, int y) {
		boolean bHandle = false;
		
		if (isOpen)
			return bHandle;
		
		// Edges are exclusive: a card at x 100 that is 60 wide accepts x 101..159.
		if (x > mX && x < mX + mpCardMgr.getCardWidth()
				&& y > mY && y < mY + mpCardMgr.getCardHeight()) {
				isOpen = true;
				bHandle = true;
		} 
		return bHandle;
	}
}
