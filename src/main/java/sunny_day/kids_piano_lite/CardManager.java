/*
 * Runs a memory game over a list of Cards and can replay them as music. Card size comes from the
 * PianoView bubble sheet split into 11 columns and 3 rows. Each touch opens at most one card. The
 * first card of a pair is remembered, and the second either plays a match sound or closes both
 * after their display delay. playCards walks the cards in order, lifting each and playing its
 * note, then plays the pass sound. The pass picture appears once every card is open and that walk
 * has passed the last card.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.Vector;

public class CardManager {
	public static final int CARD_ROWS = 3;
	public static final int CARD_COLUMNS = 11;
	
	private Bitmap mBmpPass = null;
	private int mCardWidth = 0;
	private int mCardHeight = 0;
	private Vector<Card> mCards = null;
	private Context mContext = null;
	private PianoView mPView = null;
	
	private int mPrevOpenNotMatch = -1;
	private boolean mbPlayCard = false;
	private int mCurrentIdx = -1;
	private int mWaitTime = 0;
	private static final int WAIT_FRAMES = 3;
	
	
	public CardManager(KidsPiano ctx, PianoView view) {
		mContext = ctx;
		mPView = view;
		mBmpPass = ((BitmapDrawable)mContext.getResources().
				getDrawable(R.drawable.pass)).getBitmap();
		// Without a bubble bitmap the card size stays 0.
		if (mPView.getBubbleBmp() != null) {
			mCardWidth = mPView.getBubbleBmp().getWidth() / CARD_COLUMNS;
			mCardHeight = mPView.getBubbleBmp().getHeight() / CARD_ROWS;
		}
		mCards = new Vector<Card>();
	}
	public void destroy() {
		if (mBmpPass != null) {
			mBmpPass = null;
			System.gc();
		}
	}
	
	public void playCards() {
		mbPlayCard = true;
		mCurrentIdx = 0;
		// Each card then takes four frames: it is lifted 3 pixels for three frames with its note
		// played on the first, and on the fourth it is lowered and the walk advances.
		mWaitTime = WAIT_FRAMES;
	}
	public boolean isPlayingCards() {
		// Stays true after the walk ends, because the index is left at the card count; only
		// clearCards sets it back to -1.
		return mCurrentIdx > -1;
	}
	public Bitmap getBmpCards() {
		return mPView.getBubbleBmp();
	}
	public int getCardWidth()  {return mCardWidth; }
	public int getCardHeight()  {return mCardHeight; }
	
	public int numberCards() {
		return mCards == null? 0:mCards.size();
	}

	public void clearCards() {
		mPrevOpenNotMatch = -1;
		mbPlayCard = false;
		mCurrentIdx = -1;
		mWaitTime = 0;
		if (mCards != null) {
			mCards.clear();
		}
	}
	
	public void addCard(Card pCard) {
		if (pCard != null && mCards != null)
		{
			mCards.addElement(pCard);
		}
	}
	
	public Card getCard(int idx) {
		return (mCards != null && idx >= 0 && idx < numberCards()) ? mCards.get(idx) : null;
	}
	
	public boolean isDrawPass() {
		return isFinish() && mCurrentIdx >= numberCards();
	}
	
	public void onRealDraw(Canvas canvas) {
		for (int ii = 0; ii < numberCards(); ii++)
		{
			Card pCard = mCards.get(ii);
			if (pCard == null)
				continue;
			
			if (mbPlayCard && mCurrentIdx == ii) {
				if (mWaitTime > 0) {//lift the card and play its note on the first frame
					pCard.stepCardY(-3);
					if (mWaitTime == WAIT_FRAMES) {
						playCardMusic(pCard);
					}
					mWaitTime--;
				} else {//goto next card with wait time
					pCard.stepCardY(0);
					// The loop continues to ii + 1 with a full wait, so the next card is lifted
					// and its note played in this same frame.
					mCurrentIdx = ii + 1;
					mWaitTime = WAIT_FRAMES;
					// After the last card the pass sound plays and stepping stops, while the index
					// stays at the count for isDrawPass.
					if (mCurrentIdx == numberCards()) {
						SoundManager.getInstance().playPass();
						mbPlayCard = false;
					}
				}
			}
			
			pCard.onRealDraw(canvas);
		}
		
		//compliment for finish
		if (isDrawPass()) {
			PianoView.drawPic(canvas, mBmpPass, 
					0, 0, mBmpPass.getWidth(), mBmpPass.getHeight(),
					200, 52, 
					mBmpPass.getWidth(), mBmpPass.getHeight()); 
		}
	}

	public void playCardMusic(Card pCard) {
		if (pCard != null) {
			SoundManager.getInstance().play8PianoKey(pCard.getKeyNote());
		}
	}
	
	public void onTouchEvent(int x, int y) {
		for (int ii = 0; ii < numberCards(); ii++)
		{
			Card pCard = mCards.get(ii);
			if (pCard == null)
				continue;
			
			// Breaking here means one touch opens at most one card.
			if (pCard.onTouchEvent(x, y)) //the touched card has just been opened
			{
				if (mPrevOpenNotMatch == -1) {//first card opened
					mPrevOpenNotMatch = ii;
					playCardMusic(pCard);
				} else if (mPrevOpenNotMatch != ii) { 
					playCardMusic(pCard);
					Card pPreCard = mCards.get(mPrevOpenNotMatch);
					if (pPreCard != null && !pPreCard.isEqualMusicNote(pCard)) {
						pPreCard.openCard(false);
						pCard.openCard(false);
					} else {
						SoundManager.getInstance().playMatch();
					}
					// The pending card is cleared whether or not the pair matched, so the next
					// touch starts a new pair.
					mPrevOpenNotMatch = -1;
				}
				break;
			}
		}
	}
	
	/**
	 * An empty card list counts as finished.
	 */
	public boolean isFinish() {
		boolean bFinished = true;
		for (int ii = 0; ii < numberCards(); ii++)
		{
			Card pCard = mCards.get(ii);
			if (pCard != null && !pCard.isOpen())
			{
				bFinished = false;
				break;	
			}
		}
		return bFinished;
	}
}
