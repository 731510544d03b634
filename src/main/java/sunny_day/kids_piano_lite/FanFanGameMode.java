/*
 * Runs a card-matching game on a fixed blackboard area. init restores the saved level from shared
 * preferences, builds the level table and deals the first grid of cards through the CardManager,
 * which also draws the cards and handles their flips. A touch on the previous or next region
 * changes the level, saves it and deals again. Each touch is also passed to the card manager; once
 * it reports the grid finished, the ad is shown and the cards are played. onRealDraw shows the
 * level number and the elapsed seconds, which stop counting when the grid is finished.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;
import java.util.Vector;

public class FanFanGameMode extends BaseMode {
	////////////////////////////////////////////////////////////////////////////////
	// Blackboard spec
	private final static int BLACKBOARD_WIDTH = 305;
	private final static int BLACKBOARD_HEIGHT = 294;
	private final static int BLACKBOARD_X = 154;
	private final static int BLACKBOARD_Y = 13;

	private CardManager cardMgr = null;
	private View mAdView = null;
	private boolean mShowAd = false;
	private int mLevel = 0;
	private long mStartTime = 0;
	/**
	 * Last elapsed time drawn; it stops updating once the grid is finished, so the final time
	 * stays on screen.
	 */
	private long mResultTime = 0; // in milliseconds

	private Vector<LevelStruct> levelArray;

	final Random mRand = new Random();

	/**
	 * Touch regions of the previous-level and next-level keys.
	 */
	private Rect mPreviousRect = new Rect(18, 38, 123, 66);
	private Rect mNextRect = new Rect(18, 158, 123, 186);

	@Override
	public void init(KidsPiano context, PianoView ownerView) {
		super.init(context, ownerView);

		cardMgr = new CardManager(context, ownerView);

		// A saved level below zero is clamped to 0.
		mLevel = getLevel();
		if (mLevel < 0) {
			mLevel = 0;
		}

		mAdView = mContext.findViewById(R.id.admob_layout_1);

		// The level table must exist before cards are dealt, because generateCardsForLevel reads
		// it.
		initLevelStruct();
		generateCardsForLevel();
	}

	/**
	 * Each entry is (note row, card count): three rounds over rows 0 to 2 with 12 cards, then two
	 * rounds with 16, then row 3, which generateCardsForLevel turns into a random row per card.
	 */
	private void initLevelStruct() {
		levelArray = new Vector<LevelStruct>();
		levelArray.addElement(new LevelStruct(0, 12));
		levelArray.addElement(new LevelStruct(1, 12));
		levelArray.addElement(new LevelStruct(2, 12));
		levelArray.addElement(new LevelStruct(0, 12));
		levelArray.addElement(new LevelStruct(1, 12));
		levelArray.addElement(new LevelStruct(2, 12));
		levelArray.addElement(new LevelStruct(0, 16));
		levelArray.addElement(new LevelStruct(1, 16));
		levelArray.addElement(new LevelStruct(2, 16));
		levelArray.addElement(new LevelStruct(0, 16));
		levelArray.addElement(new LevelStruct(1, 16));
		levelArray.addElement(new LevelStruct(2, 16));
		levelArray.addElement(new LevelStruct(3, 16));
	}

	private int getLevel() {
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO,
				Context.MODE_PRIVATE);

		return sp.getInt(Piano.FAFALE_LEVEL, 0); // read the saved level, 0 if none
	}

	private void saveLevel(int level) {
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Piano.FAFALE_LEVEL, level);
		// commit writes synchronously, so the level is on disk before the next grid is dealt.
		editor.commit();
	}

	private void generateCardsForLevel() {
		int rows;
		int cols;
		int startX;
		int startY;
		int cardX;
		int cardY;

		cardMgr.clearCards();
		// Hides the ad for the new grid; it is shown again only when the grid is finished.
		showAds(false);

		// find the level group for current level
		int cardCnt = 0;
		int noteRowIndex = 1;
		// Levels past the end of the table reuse the last entry, so level 20 deals like the
		// thirteenth entry.
		if (mLevel >= levelArray.size()) {
			cardCnt = levelArray.get(levelArray.size() - 1).cardCount;
			noteRowIndex = levelArray.get(levelArray.size() - 1).noteRowIndex;
		} else {
			cardCnt = levelArray.get(mLevel).cardCount;
			noteRowIndex = levelArray.get(mLevel).noteRowIndex;
		}

		cols = 4;
		// Four columns always divide the table's counts: 12 cards give 3 rows and 16 give 4.
		rows = cardCnt / cols;
		// Centres the grid: with 4 columns the free width, 305 minus 4 card widths, is split
		// evenly on both sides; the same is done vertically with the row count.
		startX = BLACKBOARD_X
				+ (BLACKBOARD_WIDTH - cardMgr.getCardWidth() * cols) / 2;
		startY = BLACKBOARD_Y
				+ (BLACKBOARD_HEIGHT - cardMgr.getCardHeight() * rows) / 2;

		////////////////////////////////////////////////////////////////////////////////
		// Set card positions

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				cardX = startX + cardMgr.getCardWidth() * j;
				cardY = startY + cardMgr.getCardHeight() * i;

				Card card = new Card(cardX, cardY, cardMgr);
				cardMgr.addCard(card);
			}
		}

		////////////////////////////////////////////////////////////////////////////////
		// Assign note pic ids to card pairs
		////////////////////////////////////////////////////////////////////////////////

		Vector<Integer> notes = new Vector<Integer>();
		// Eight distinct note pictures, 1 to 8; 16 cards need 8 pairs, so that level uses every
		// note.
		for (int i = 1; i < 9; i++) {
			notes.add(i);
		}

		Vector<Integer> cardsList = new Vector<Integer>();
		for (int i = 0; i < cardMgr.numberCards(); i++) {
			cardsList.add(i);
		}

		// Each pass takes one unused note and puts it on two randomly chosen unused card slots;
		// removing picks from both lists keeps notes and slots from repeating.
		for (int i = 0; i < cardCnt / 2; i++) {

			int idx = mRand.nextInt(notes.size());
			int selectedNote = notes.get(idx);
			notes.remove(idx);

			for (int j = 0; j < 2; j++) {
				idx = mRand.nextInt(cardsList.size());
				int selectedCardIdx = cardsList.get(idx);
				cardsList.remove(idx);

				Card pcard = cardMgr.getCard(selectedCardIdx);
				if (pcard != null) {
					int rowIdx = noteRowIndex;
					// For a row index above 2, each card of the pair draws its own row from 0 to
					// 2, so the two cards may show different rows.
					if (rowIdx > 2) {
						rowIdx = mRand.nextInt(3);
					}

					pcard.setPicIdxs(rowIdx, selectedNote);
				}
			}
		}

		resetStartTime();
	}

	private void nextLevel() {
		mLevel++;
		saveLevel(mLevel);

		generateCardsForLevel();
	}

	private void previousLevel() {
		// Stops at level 0, so the level never goes below zero.
		if (mLevel >= 1) {
			mLevel--;
			saveLevel(mLevel);

			generateCardsForLevel();
		}
	}

	@Override
	public boolean onTouchEvent(int iAction, int x, int y) {
		boolean retVal = false;

		// handle user events
		switch (iAction) {
		case MotionEvent.ACTION_DOWN:
			// previous key
			if (Util.isInRect(x, y, mPreviousRect)) {
				previousLevel();
			} else if (Util.isInRect(x, y, mNextRect)) {
				// next key
				nextLevel();
			}

			// The touch is passed to the cards even after a level key was hit.
			cardMgr.onTouchEvent(x, y);

			// check if need to show ads
			if (cardMgr.isFinish()) {
				showAds(true);
				// Plays the cards only if they are not already playing, so repeated touches do not
				// restart them.
				if( !cardMgr.isPlayingCards() ) {
					cardMgr.playCards();
				}
				if( cardMgr.isDrawPass() ) {
					nextLevel();
				}
			}

			break;
		}

		// Always returns false.
		return retVal;
	}

	private void showAds(boolean bVisible) {
		if (mAdView != null) {
			if( bVisible && !mContext.isBabyMode()) {
				mAdView.setVisibility(View.VISIBLE);
			} else {
				mAdView.setVisibility(View.INVISIBLE);
			}
			
			// The requested state is kept even when baby mode hides the ad, so babyModeOff can
			// restore it.
			mShowAd = bVisible;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Get survive time

	private void resetStartTime() {
		mStartTime = System.currentTimeMillis();
	}

	public long getSurviveTime() {
		return System.currentTimeMillis() - mStartTime;
	}

	private void drawTime(Canvas canvas) {
		if (!cardMgr.isFinish()) {
			mResultTime = getSurviveTime();
		}

		// Whole seconds with at least two digits, for example 65400 ms gives "65 " followed by the
		// localized word for seconds.
		String strSurviveTime = String.format("%02d ", mResultTime / 1000);
		strSurviveTime += mContext.getText(R.string.second);
		mPianoView.drawText(canvas, 53, 225, Color.rgb(255, 241, 0), 20,
				strSurviveTime);
	}

	//////////////////////////////////////////////////////////////////

	@Override
	public void onRealDraw(Canvas canvas) {
		// fill background color
		canvas.drawColor(Color.BLACK);
		// draw the duck

		mPianoView.drawDuck(canvas);

		cardMgr.onRealDraw(canvas);

		// draw level
		String levelText = String.valueOf(mLevel + 1);
		int offsetX = 70;
		// Two-digit levels move 7 pixels left to stay centred.
		if (mLevel + 1 > 9) {
			offsetX = 63;
		}
		mPianoView.drawText(canvas, offsetX, 130, Color.rgb(255, 241, 0), 20,
				levelText);

		drawTime(canvas);
	}

	@Override
	public void destroy() {
		if (cardMgr != null) {
			cardMgr.destroy();
		}
	}

	@Override
	public void babyModeOn() {
		if (mAdView != null) {
			mAdView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void babyModeOff() {
		// Shows the ad again only if it was requested before baby mode hid it.
		if (mShowAd && mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One row of the level table: which picture row the notes use and how many cards are dealt.
	 */
	class LevelStruct {
		public int noteRowIndex = 1;
		public int cardCount = 12;

		public LevelStruct(int row, int cards) {
			noteRowIndex = row;
			cardCount = cards;
		}
	}
}
