/*
 * Defines the integer key codes and their range tests, plus a single shared instance that holds
 * the layout data of the current theme. chooseTemplate fills that instance with background
 * drawables, key hit rectangles, button rectangles and drawables, and pointer, bubble, sound and
 * si positions; the getters and hit tests then read these fields. The key rectangle map is null
 * until a template that builds it has been chosen, so key lookups depend on that call order.
 * Static helpers read and write integer options in SharedPreferences.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.HashMap;

public class Piano
{
	//////////// Key
	public static final int UNKNOWN_KEY = 0;
	
	/**
	 * Medium keys are the contiguous codes 1..7 and HIGH_KEY_1 follows at 8, so the range 1..8 is
	 * the eight-key set used by get8PianoKeyRect and get8PianoKeyID.
	 */
	public static final int MEDIUM_KEY_1 = 1;
	public static final int MEDIUM_KEY_2 = 2;
	public static final int MEDIUM_KEY_3 = 3;
	public static final int MEDIUM_KEY_4 = 4;
	public static final int MEDIUM_KEY_5 = 5;
	public static final int MEDIUM_KEY_6 = 6;
	public static final int MEDIUM_KEY_7 = 7;
	
	public static final int HIGH_KEY_1 = 8;
	public static final int HIGH_KEY_2 = 9;
	public static final int HIGH_KEY_3 = 10;
	
	/**
	 * Low keys sit at 105..107, well clear of 1..10 and 22..26, so no range test here can match
	 * them by accident.
	 */
	public static final int LOW_KEY_5 = 105;
	public static final int LOW_KEY_6 = 106;
	public static final int LOW_KEY_7 = 107;

	/**
	 * The three sheng codes are not contiguous, so isShengKey compares each one instead of testing
	 * a range.
	 */
	public static final int KEY_2_SHENG = 22;
	public static final int KEY_4_SHENG = 24;
	public static final int KEY_6_SHENG = 26;

	/**
	 * Both codes lie outside every range above, so isValidKey returns false for them.
	 */
	public static final int END_KEY = 200;
	public static final int KEY_NOSOUND = 199;
	
	////////////// Theme: movement effect
	public static final int BUBBLE_Y_OFFSET = 2;
	public static final int BUBBLE_X_OFFSET = 75;
	
	//////////// Key helpers
	// Number of valid keys
	public static int getValidKeyCnt()
	{
		// Matches the codes accepted by isValidKey: 7 medium + 3 high + 3 low + 3 sheng = 16.
		return 16;
	}
	
	public static boolean isMediumKey(int iKey)
	{
		if( (iKey >= MEDIUM_KEY_1) && (iKey <= MEDIUM_KEY_7) )
			return true;
		return false;
	}
	
	public static boolean isHighKey(int iKey)
	{
		if( (iKey >= HIGH_KEY_1) && (iKey <= HIGH_KEY_3) )
			return true;
		return false;
	}
	
	public static boolean isLowKey(int iKey)
	{
		if( (iKey >= LOW_KEY_5) && (iKey <= LOW_KEY_7) )
			return true;
		
		return false;
	}
	
	public static boolean isShengKey(int iKey)
	{
		if(iKey == KEY_2_SHENG ||
			iKey == KEY_4_SHENG ||
			iKey == KEY_6_SHENG)
			return true;
		return false;
	}
	
	// Is valid key
	public static boolean isValidKey(int iKey)
	{
		// Example: 9 is valid through isHighKey, while 104, 199 and 200 fall in no range and
		// return false.
		return (isMediumKey(iKey) || isHighKey(iKey) || isLowKey(iKey) || isShengKey(iKey));
	}
	
	// For black piano design
	public static boolean is8PianoKey(int iKey)
	{
		// True for codes 1..8, which are exactly the keys that every key map built here contains.
		if(isMediumKey(iKey) || (iKey == HIGH_KEY_1) )
			return true;
		return false;
	}
	

	// For exception of calculating black brick key
	public static boolean isExtraKey(int iKey)
	{
		// Covers 105..107, 9, 10, 22, 24 and 26, which is every valid key outside the eight-key
		// range 1..8.
		return (isLowKey(iKey) || (iKey >= HIGH_KEY_2 && iKey <= HIGH_KEY_3) || isShengKey(iKey));
	}
	
	
	/**
	 * Created when the class loads and returned by getInstance. The constructor is public, so
	 * other instances can still be made, and they do not share this one's theme state.
	 */
	public static Piano _INSTANCE = new Piano();

	public static Piano getInstance()
	{
		return _INSTANCE;
	}

	// synchronize with theme design
	private HashMap<Integer, Rect> mKeyRectMap;
	private int mBubbleX, mBubbleY;
	private int mSoundX, mSoundY;
	private int mExtraKeyX, mExtraKeyY;
	private int mPointer;
	
	// We use a var to check if have si
	private boolean mSi;
	/**
	 * Only set here and never by chooseTemplate; getBubbleRect reads it to remap the seventh
	 * bubble column.
	 */
	public void setSi(boolean bSi)
	{
		mSi = bSi;
	}

	//////////////////////////////////////////////
	////////////////// theme ///////////////////
	/////////////////////////////////////////////
	//////////// 0: unknown theme
	public static final int TEMPLATE_UNKNOWN = 0;

	//////////// 1: pink duck
	public static final int TEMPLATE_PINK_DUCK = 1;

	//////////// 2: adult
	public static final int TEMPLATE_ADULT = 2;

	//////////// 3: musical staff
	public static final int TEMPLATE_MUSICAL_STAFF = 3;

	//////////// 4: colorful button
	public static final int TEMPLATE_COLOR_BUTTONS = 4;

	//////////// 5: yellow bus
	public static final int TEMPLATE_YELLOW_BUS = 5;
	
	//////////// 6: piano
	public static final int TEMPLATE_PIANO = 6;

	//////////// 7: note piano
	public static final int TEMPLATE_NOTE_PIANO = 7;

	//////////// 8: pink piano
	public static final int TEMPLATE_PINK_PIANO = 8;

	//////////// 9: no note musical staff
	public static final int TEMPLATE_NONOTE_MUSICAL = 9;

	//////////// 100: Mouse game
	public static final int TEMPLATE_MOUSE_GAME = 100;

	//////////// 10: Mouse skin
	public static final int TEMPLATE_MOUSE_SKIN = 10;


	/////////////// record button
	private int mAutoPlayBtnRCID, mRecordBtnRCID, mReplayBtnRCID, mStopBtnRCID;

	private int mStopRecBtnRCID;

	private int mLyricsBtnRCID;





	///////////////////// More theme-related data
	private int mCurrentTemplate;
	/**
	 * Black by default; only themes that set it change it.
	 */
	private int mLeftPanelColor;
	


	private Rect mReplayBtnRect, mLyricsBtnRect, mAutoPlayBtnRect;
	private Rect mRecordBtnRect;
	
	/**
	 * The constructor and chooseTemplate set this to 1, and no code here gives it another value.
	 */
	private int mNoteID;
	
	///////////////////  Si related
	private int mSiDarkRCID, mSiShineRCID;

	/**
	 * Si position; chooseTemplate resets the si drawables but not these offsets, so a theme
	 * without si art keeps the previous offsets.
	 */
	private int mSiOffsetX, mSiOffsetY;
	public int getSiDarkRCID()
	{
		return mSiDarkRCID;
	}

	public int getSiShineRCID()
	{
		return mSiShineRCID;
	}

	public int getSiOffsetX()
	{
		return mSiOffsetX;
	}

	public int getSiOffsetY()
	{
		return mSiOffsetY;
	}

	public boolean isSi()
	{
		return mSi;
	}

	



	//////////////////////////////////
	////// Brick piano UI parameters //////
	// Bubble ID
	private static final int BUBBLE_IMAGE_ID = R.drawable.bubble;
	
	/**
	 * Bubble cell size in pixels; getBubbleRect steps through a grid of these cells.
	 */
	private static final int BUBBLE_WIDTH = 70;
	private static final int BUBBLE_HEIGHT = 72;
	/////////////////////////////////////////////////
	///// Brick background image
	private static final int BRICK_KEYS_IMAGE_ID = R.drawable.brick;
	
	////////////////////////////////////	
	//// Background image: padding to 0,0
	private int mBKNormal = R.drawable.bk1;
	/**
	 * Same defaults as the constructor sets, used until a template replaces them.
	 */
	private int mBKLight = R.drawable.bk2;
	///////////////////////////

	static final String KIDS_PIANO = "kids_piano";
	/**
	 * The OPTIONS_* strings are the storage keys OptionsActivity reads and writes through
	 * getStorageValue and setStorageValue.
	 */
	static final String OPEN_COUNT = "open count";
	/**
	 * Also accepted as a template id by chooseTemplate, next to TEMPLATE_MOUSE_GAME = 100.
	 */
	public static final int GAME_FANFANLE = 101;
	static final String SHOOT_TYPE = "Shoot Type";
	static final String ROCK_TYPE = "Rock Type";
	static final String TEMPLATE_SKIN = "template_skin"; 
	static final String FAFALE_LEVEL = "FaFaLe Level";
	static final String OPTIONS_RECORD = "Options Record";
	static final String OPTIONS_NOTIFY = "Options Notify";
	static final String OPTIONS_SI = "Options Si";



	/**
	 * Sets only defaults: the template is TEMPLATE_UNKNOWN, so the first real id passed to
	 * chooseTemplate runs the switch. No key map is built here, so hit tests before that call
	 * would dereference null.
	 */
	public Piano()
	{
		mCurrentTemplate = TEMPLATE_UNKNOWN;
		mBKNormal = R.drawable.bk1;
		mBKLight = R.drawable.bk2;
		
		// Initial left-panel colour is black.
		mLeftPanelColor = Color.rgb(0x00, 0x00, 0x00);
		mReplayBtnRect = new Rect();
		mLyricsBtnRect = new Rect();
		mAutoPlayBtnRect = new Rect();
		mRecordBtnRect = new Rect();


		// Note updownside id
		mNoteID = 1;
		// Init si
		mSiDarkRCID = 0;
		mSiShineRCID = 0;
		mSi = false;
		mSiOffsetX = 0;
		mSiOffsetY = 0;
	}	

	public int getCurrentTemplate()
	{
		return mCurrentTemplate;
	}
	// Choose a sample theme
	public void chooseTemplate(int iTemplateID)
	{
		// Don't choose the same template.
		if(mCurrentTemplate == iTemplateID)
			return ;

		// Reached only when the id differs from the current one; choosing the same id again
		// returns early and changes nothing. The id is stored before the switch, so an id with no
		// case, such as TEMPLATE_ADULT, still becomes current while the previous theme's fields
		// stay in place.
		mCurrentTemplate = iTemplateID;
		// Init to normal
		mNoteID = 1;
		// Reset si images
		mSiDarkRCID = 0;
		// Si drawables are cleared on every switch, so themes that assign none, such as the mouse
		// game or fanfanle, end with 0 ids.
		mSiShineRCID = 0;

		// Each case overwrites only the fields it names; anything a case skips keeps the value
		// from the previously chosen theme.
		switch(iTemplateID)
		{
		////////////// pink duck
		case TEMPLATE_PINK_DUCK:
		{
			mBKNormal = R.drawable.bk1;
			mBKLight = R.drawable.bk2;
			PinkDuck_InitKeyRectMap();
			mLeftPanelColor = Color.rgb(0xFB, 0xBC, 0xDA);

			
			// Rect.set takes left, top, right and bottom in screen pixels. These rectangles drive
			// both drawing through the getters and the isIn*Button hit tests.
			mReplayBtnRect.set(48, 297, 117, 320);
			mLyricsBtnRect.set(124, 297, 184, 320);
			mAutoPlayBtnRect.set(421, 0, 480, 23);
			mRecordBtnRect.set(48, 0, 117, 23);
			// Prepare record btn
			mReplayBtnRCID = R.drawable.replay;
			mLyricsBtnRCID = R.drawable.lyrics;
			mAutoPlayBtnRCID = R.drawable.autoplay;
			mStopBtnRCID = R.drawable.stop;
			mRecordBtnRCID = R.drawable.rec;
			mStopRecBtnRCID = R.drawable.rec_stop;

			// Extra-key, bubble and sound positions are plain pixel offsets returned unchanged by
			// their getters.
			mExtraKeyX = 55;
			mExtraKeyY = 210;
			
			// Recalculate bubble
			mBubbleX = 255;
			// The bubble sits at the top edge here (y 0), while the other themes set small y
			// offsets.
			mBubbleY = 0;
			mPointer = R.drawable.notation;

			// Pink duck is one of three themes that supply si drawables and offsets; colour
			// buttons and piano are the others.
			mSiDarkRCID = R.drawable.duck_si_1;
			mSiShineRCID = R.drawable.duck_si_2;
			mSiOffsetX = 400;
			mSiOffsetY = 185;

			//////////////////////////////////
			mSoundX = 60;
			// Sound position for this theme; the getters return it as is.
			mSoundY = 230;
		}
		break;

		///////////// Musical staff
		case TEMPLATE_MUSICAL_STAFF:
		{
		}
		// Musical staff changes nothing beyond the resets above, so it keeps the previous theme's
		// backgrounds, map and buttons.
		break;

		/////////////// colorful button
		case TEMPLATE_COLOR_BUTTONS:
		{
			mBKNormal = R.drawable.bk_color_btn_1;
			mBKLight = R.drawable.bk_color_btn_2;
			ColorBtn_InitKeyRectMap();
			mLeftPanelColor = Color.rgb(0xFB, 0xBC, 0xDA);
			
			mReplayBtnRect.set(341, 0, 410, 23);
			mLyricsBtnRect.set(421, 35, 480, 58);
			mAutoPlayBtnRect.set(421, 0, 480, 23);
			mRecordBtnRect.set(48, 0, 117, 23);
			// Prepare record btn
			mReplayBtnRCID = R.drawable.replay;
			mLyricsBtnRCID = R.drawable.lyrics;
			mAutoPlayBtnRCID = R.drawable.autoplay;
			mStopBtnRCID = R.drawable.stop;
			mRecordBtnRCID = R.drawable.rec;
			mStopRecBtnRCID = R.drawable.rec_stop;
			// Recalculate bubble
			mExtraKeyX = 275;
			mExtraKeyY = 30;
			mBubbleX = 95;
			mBubbleY = 15;
			mPointer = R.drawable.flower;

			mSiDarkRCID = R.drawable.btn_si_1;
			mSiShineRCID = R.drawable.btn_si_2;
			mSiOffsetX = 280;
			mSiOffsetY = 225;

			//////////////////////////////////
			mSoundX = 300;
			mSoundY = 25;
		}
		break;
		// fanfanle game
		case GAME_FANFANLE:
		{
			// Only the background and pointer are set, with 0 for the light background and the
			// pointer. The key map, buttons and offsets stay as the previous theme left them.
			mBKNormal = R.drawable.fanfanskin1;
			mBKLight = 0;
			mPointer = 0;
		}
		break;

		// mouse game
		case TEMPLATE_MOUSE_GAME:
		{
			// Normal and light backgrounds are the same drawable here.
			mBKNormal = R.drawable.hitmouse_1;
			mBKLight = R.drawable.hitmouse_1;
			MOUSE_InitKeyRectMap();
			mLeftPanelColor = Color.rgb(0xFD, 0xC1, 0x01);
			
			mReplayBtnRect.set(341, 0, 410, 23);
			mLyricsBtnRect.set(421, 35, 480, 58);
			mAutoPlayBtnRect.set(421, 0, 480, 23);
			mRecordBtnRect.set(48, 0, 117, 23);
			// Prepare record btn
			mReplayBtnRCID = R.drawable.replay_blue;
			mLyricsBtnRCID = R.drawable.lyrics_blue;
			mAutoPlayBtnRCID = R.drawable.autoplay_blue;
			mStopBtnRCID = R.drawable.stop_blue;
			mRecordBtnRCID = R.drawable.rec_blue;
			mStopRecBtnRCID = R.drawable.rec_stop_blue;
			// Recalculate bubble
			mExtraKeyX = 329;
			// No si drawables are assigned in this case, so they stay 0 from the reset.
			mExtraKeyY = 80;
			mBubbleX = 54;
			mBubbleY = 7;
			mPointer = R.drawable.bug;
			//////////////////////////////////
			mSoundX = 395;
			mSoundY = 20;
		}
		break;

		// Piano theme: keys are adjacent columns sharing the same vertical band, built by
		// Piano_InitKeyRectMap.
		case TEMPLATE_PIANO:
		{
			mBKNormal = R.drawable.bk_piano_1;
			mBKLight = R.drawable.bk_piano_2;
			Piano_InitKeyRectMap();
			mLeftPanelColor = Color.rgb(0x23, 0x8B, 0xF7);
			
			mReplayBtnRect.set(341, 0, 410, 23);
			mLyricsBtnRect.set(421, 35, 480, 58);
			mAutoPlayBtnRect.set(421, 0, 480, 23);
			mRecordBtnRect.set(48, 0, 117, 23);
			// Prepare record btn
			mReplayBtnRCID = R.drawable.replay_blue;
			mLyricsBtnRCID = R.drawable.lyrics_blue;
			mAutoPlayBtnRCID = R.drawable.autoplay_blue;
			mStopBtnRCID = R.drawable.stop_blue;
			mRecordBtnRCID = R.drawable.rec_blue;
			mStopRecBtnRCID = R.drawable.rec_stop_blue;
			// Recalculate bubble
			mExtraKeyX = 329;
			mExtraKeyY = 80;
			mBubbleX = 120;
			mBubbleY = 5;
			mPointer = R.drawable.bug;
			///////////// si
			mSiDarkRCID = R.drawable.piano_si_1;
			// Si art for the piano theme, drawn at the offsets that follow.
			mSiShineRCID = R.drawable.piano_si_2;
			mSiOffsetX = 365;
			mSiOffsetY = 170;
			//////////////
			mSoundX = 350;
			mSoundY = 15;
		}
		break;
		}
	}

	////////////////////
	public int getPointer()
	{
		return mPointer;
	}

	// For tranparent bubble
	public int getBubbleX()
	{
		return mBubbleX;
	}

	public int getBubbleY()
	{
		return mBubbleY;
	}

	//
	public int getExtraKeyY()
	{
		return mExtraKeyY;
	}

	public int getExtraKeyX()
	{
		return mExtraKeyX;
	}

	////////sound
	public int getSoundX()
	{
		return mSoundX;
	}

	public int getSoundY()
	{
		return mSoundY;
	}

	/////////////////////////
	/////////////////////////

	public int getReplayBtnRCID()
	{
		return mReplayBtnRCID;
	}

	public int getLyricsBtnRCID()
	{
		return mLyricsBtnRCID;
	}

	public int getAutoPlayBtnRCID()
	{
		return mAutoPlayBtnRCID;
	}

	public int getStopBtnRCID()
	{
		return mStopBtnRCID;
	}

	public int getRecordBtnRCID()
	{
		return mRecordBtnRCID;
	}
	///////////////////////
	public int getLeftPanelColor()
	{
		return mLeftPanelColor;
	}
	//////////////////////////
	public int getBK_Normal()
	{
		return mBKNormal;
	}
	//////////////////////////
	////////////// get light bk
	public int getBK_Light()
	{
		return mBKLight;
	}
	///////////////

	// For bubble screen effect
	static public int getBubble()
	{
		return BUBBLE_IMAGE_ID;
	}
	//////////////
	////////////// brick keys
	static public int getBrickKeys()
	{
		return BRICK_KEYS_IMAGE_ID;
	}

	

	// For theme-dependency
	public int getNoteID()
	{
		return mNoteID;
	}
	//////////////////////////////////
	//////////////////////////////////
	/////////////////// UI
	//////// bubble
	public int getBubbleWidth()
	{
		return BUBBLE_WIDTH;
	}
	public int getBubbleHeight()
	{
		return BUBBLE_HEIGHT;
	}
	
	/**
	 * The cell is taken from a sheet laid out in rows and columns. Example: row 1, iKey 2 gives
	 * (140, 72, 210, 144). With si on, iKey 7 in row 0 becomes column 10, giving (700, 0, 770,
	 * 72).
	 */
	public Rect getBubbleRect(int row, int iKey) //iKey starts at 0
	{
		if( (mSi) && (iKey == 7) ) //special case for si
			iKey = 10;

		Rect rect = new Rect();
		rect.set(BUBBLE_WIDTH * iKey, BUBBLE_HEIGHT * row, (iKey + 1) * BUBBLE_WIDTH, (row + 1) * BUBBLE_HEIGHT);
		return rect;
	}
	
	//////////// volume 32 * 19
	public Rect getVolumeRect()
	{
		// Returns a new 32x19 rectangle at the origin on each call, so callers may change it
		// freely.
		Rect rect = new Rect();
		rect.set(0, 0, 32, 19);
		return rect;
	}

	//To return key rect
	public Rect getPianoKeyRect(int iKey)
	{
		// Returns null for codes outside 1..8, since no map holds other keys, and throws
		// NullPointerException if no template has built the map yet.
		return mKeyRectMap.get(iKey);
	}
	//////////////////////////////////////////////
	///////////////// pink duck
	private void PinkDuck_InitKeyRectMap()
	{
		// Each theme's init replaces the map with a new one. The pink duck rectangles differ in
		// height and top, following its drawn keys.
		mKeyRectMap = new HashMap<Integer, Rect> ();
		////////////////// Pink duck key rect
		Rect keyRect1 = new Rect();
		keyRect1.set(162, 112, 199, 285);
		mKeyRectMap.put(MEDIUM_KEY_1, keyRect1);

		Rect keyRect2 = new Rect();
		keyRect2.set(200, 115, 236, 281);
		mKeyRectMap.put(MEDIUM_KEY_2, keyRect2);

		Rect keyRect3 = new Rect();
		keyRect3.set(237, 120, 274, 278);
		mKeyRectMap.put(MEDIUM_KEY_3, keyRect3);

		Rect keyRect4 = new Rect();
		keyRect4.set(275, 123, 314, 274);
		mKeyRectMap.put(MEDIUM_KEY_4, keyRect4);

		Rect keyRect5 = new Rect();
		keyRect5.set(315, 130, 352, 280);
		mKeyRectMap.put(MEDIUM_KEY_5, keyRect5);

		Rect keyRect6 = new Rect();
		keyRect6.set(353, 130, 390, 264);
		mKeyRectMap.put(MEDIUM_KEY_6, keyRect6);

		Rect keyRect7 = new Rect();
		keyRect7.set(391, 134, 429, 259);
		mKeyRectMap.put(MEDIUM_KEY_7, keyRect7);

		Rect keyRect8 = new Rect();
		keyRect8.set(430, 140, 467, 252);
		mKeyRectMap.put(HIGH_KEY_1, keyRect8);
	}
	
	/////////////////// to get keyID based on (2,159,480,300)
	private void Piano_InitKeyRectMap()
	{
		// All eight columns share y 159..300 and sit one pixel apart.
		mKeyRectMap = new HashMap<Integer, Rect> ();
		////////////////// Piano key rect
		Rect keyRect1 = new Rect();
		// Rect.contains excludes the right edge, so with key 1 ending at 117 and key 2 starting at
		// 118, x = 117 matches neither key.
		keyRect1.set(71, 159, 117, 300);
		mKeyRectMap.put(MEDIUM_KEY_1, keyRect1);

		Rect keyRect2 = new Rect();
		keyRect2.set(118, 159, 166, 300);
		mKeyRectMap.put(MEDIUM_KEY_2, keyRect2);

		Rect keyRect3 = new Rect();
		keyRect3.set(167, 159, 213, 300);
		mKeyRectMap.put(MEDIUM_KEY_3, keyRect3);

		Rect keyRect4 = new Rect();
		keyRect4.set(214, 159, 260, 300);
		mKeyRectMap.put(MEDIUM_KEY_4, keyRect4);

		Rect keyRect5 = new Rect();
		keyRect5.set(261, 159, 308, 300);
		mKeyRectMap.put(MEDIUM_KEY_5, keyRect5);

		Rect keyRect6 = new Rect();
		keyRect6.set(309, 159, 356, 300);
		mKeyRectMap.put(MEDIUM_KEY_6, keyRect6);

		Rect keyRect7 = new Rect();
		keyRect7.set(357, 159, 403, 300);
		mKeyRectMap.put(MEDIUM_KEY_7, keyRect7);

		Rect keyRect8 = new Rect();
		keyRect8.set(404, 159, 452, 300);
		mKeyRectMap.put(HIGH_KEY_1, keyRect8);
	}
	
	/////////////////// to get keyID based on (2,113,480,307)
	private void ColorBtn_InitKeyRectMap()
	{
		// Two rows of four buttons: keys 1..4 on top and keys 5..7 plus HIGH_KEY_1 below.
		mKeyRectMap = new HashMap<Integer, Rect> ();
		////////////////// COLOR_BTNS key rect
		Rect keyRect1 = new Rect();
		keyRect1.set(80, 115, 160, 195);
		mKeyRectMap.put(MEDIUM_KEY_1, keyRect1);

		Rect keyRect2 = new Rect();
		keyRect2.set(175, 115, 255, 195);
		mKeyRectMap.put(MEDIUM_KEY_2, keyRect2);

		Rect keyRect3 = new Rect();
		keyRect3.set(270, 115, 360, 195);
		mKeyRectMap.put(MEDIUM_KEY_3, keyRect3);

		Rect keyRect4 = new Rect();
		keyRect4.set(370, 120, 455, 195);
		mKeyRectMap.put(MEDIUM_KEY_4, keyRect4);

		/////////////////////////////// 2nd row
		Rect keyRect5 = new Rect();
		keyRect5.set(80, 228, 160, 305);
		mKeyRectMap.put(MEDIUM_KEY_5, keyRect5);

		Rect keyRect6 = new Rect();
		keyRect6.set(175, 225, 255, 305);
		mKeyRectMap.put(MEDIUM_KEY_6, keyRect6);

		Rect keyRect7 = new Rect();
		keyRect7.set(270, 225, 360, 305);
		mKeyRectMap.put(MEDIUM_KEY_7, keyRect7);

		Rect keyRect8 = new Rect();
		keyRect8.set(370, 225, 455, 305);
		mKeyRectMap.put(HIGH_KEY_1, keyRect8);
	}
	//////////////////////////////////////////////
	////////////////// Mouse game
	private void MOUSE_InitKeyRectMap()
	{
		// The mouse-game targets are scattered 87x27 areas rather than a row, so the key order has
		// no left-to-right meaning.
		mKeyRectMap = new HashMap<Integer, Rect> ();
		////////////////// MOUSE_BTNS key rect
		Rect keyRect1 = new Rect();
		keyRect1.set(116, 230, 203, 257);
		mKeyRectMap.put(MEDIUM_KEY_1, keyRect1);

		Rect keyRect2 = new Rect();
		keyRect2.set(228, 243, 315, 270);
		mKeyRectMap.put(MEDIUM_KEY_2, keyRect2);

		Rect keyRect3 = new Rect();
		keyRect3.set(338, 230, 425, 257);
		mKeyRectMap.put(MEDIUM_KEY_3, keyRect3);

		Rect keyRect4 = new Rect();
		keyRect4.set(165, 186, 252, 213);
		mKeyRectMap.put(MEDIUM_KEY_4, keyRect4);

		Rect keyRect5 = new Rect();
		keyRect5.set(289, 185, 376, 212);
		mKeyRectMap.put(MEDIUM_KEY_5, keyRect5);

		Rect keyRect6 = new Rect();
		keyRect6.set(223, 143, 310, 170);
		mKeyRectMap.put(MEDIUM_KEY_6, keyRect6);

		Rect keyRect7 = new Rect();
		keyRect7.set(116, 119, 203, 146);
		mKeyRectMap.put(MEDIUM_KEY_7, keyRect7);

		Rect keyRect8 = new Rect();
		keyRect8.set(333, 119, 420, 146);
		mKeyRectMap.put(HIGH_KEY_1, keyRect8);
	}

	//////////////////////////////// 
	// check the position of Replay button
	public boolean isInReplayButton(int x, int y)
	{
		// Inclusive hit test with a 5-pixel margin on every side. Example: pink duck replay (48,
		// 297, 117, 320) accepts x 43..122 and y 292..325.
		if(x < mReplayBtnRect.left - 5)
			return false;
		if(x > mReplayBtnRect.right + 5)
			return false;
		if(y < mReplayBtnRect.top - 5)
			return false;
		if(y > mReplayBtnRect.bottom + 5)
			return false;
		return true;
	}
	// Replay button rect
	public Rect getReplayButtonRect()
	{
		return mReplayBtnRect;
	}

	
	//////
	// check the position of lyrics button
	public boolean isInLyricsButton(int x, int y)
	{
		// Same 5-pixel margin test as the replay button, applied to the lyrics rectangle.
		if(x < mLyricsBtnRect.left - 5)
			return false;
		if(x > mLyricsBtnRect.right + 5)
			return false;
		if(y < mLyricsBtnRect.top - 5)
			return false;
		if(y > mLyricsBtnRect.bottom + 5)
			return false;
		return true;
	}
	// Lyrics button rect
	public Rect getLyricsButtonRect()
	{
		return mLyricsBtnRect;
	}

	// AutoPlay button rect
	public Rect getAutoPlayButtonRect()
	{
		return mAutoPlayBtnRect;
	}

	// Only provide 8-piano keys's rect
	public Rect get8PianoKeyRect(int iKeyID)
	{
		// Rejects every code outside 1..8 without touching the map, so it cannot return another
		// key's rectangle.
		if( (iKeyID < MEDIUM_KEY_1) || (iKeyID > HIGH_KEY_1) )
		{
			return null;
		}
		return mKeyRectMap.get(iKeyID);
	}
	//////////////////// Record button
	// RecordButton rect
	public Rect getRecordBtnRect()
	{
		return mRecordBtnRect;
	}
	
	// StopRec RCID
	public int getStopRecBtnRCID()
	{
		return mStopRecBtnRCID;
	}
	// StopRec Btn rect
	public Rect getStopRecBtnRect()
	{
		// The stop-record button shares the record button's rectangle, so it is drawn in the same
		// place and found by the same hit test.
		return mRecordBtnRect;
	}
	
	// check the position of autoplay button
	public boolean isInAutoPlayButton(int x, int y)
	{
		if(x < mAutoPlayBtnRect.left - 5)
			return false;
		if(x > mAutoPlayBtnRect.right + 5)
			return false;
		if(y < mAutoPlayBtnRect.top - 5)
			return false;
		if(y > mAutoPlayBtnRect.bottom + 5)
			return false;
		return true;
	}
	/////
	// check the position of record button
	public boolean isInRecordButton(int x, int y)
	{
		// The margin here is uneven: 13 pixels left, 5 right, none above and 25 below. With the
		// rect (48, 0, 117, 23), x 35..122 and y 0..48 count as hits.
		if(x < mRecordBtnRect.left - 13)
			return false;
		if(x > mRecordBtnRect.right + 5)
			return false;
		if(y < mRecordBtnRect.top)
			return false;
		if(y > mRecordBtnRect.bottom + 25)
			return false;
		return true;
	}
	
	///////////// return keyID from given position
	public int get8PianoKeyID(int x, int y)
	{
		Rect tmpRect;
		// Scans codes 1..8 in order and returns the first rectangle that holds the point, so where
		// rectangles overlap the lower code wins. Every code must be in the map, or a null tmpRect
		// throws.
		for(int i = MEDIUM_KEY_1; i <= HIGH_KEY_1; i++) 
		{
			tmpRect = mKeyRectMap.get(i);
			// Rect.contains is half-open (left <= x < right, top <= y < bottom) and is false for
			// empty rectangles.
			if( tmpRect.contains(x, y) )
				return i;
		}

		// no found
		return UNKNOWN_KEY;
	}






	// check options
	public static int getStorageValue(Context context, String val, int defValue){
		// using this method to read the value
		// Each option lives in its own preferences file named after the option, and the same
		// string is also used as the key inside that file.
		SharedPreferences sp = context.getSharedPreferences(val, Context.MODE_PRIVATE);
		// Returns defValue when this key has never been written, which is how OptionsActivity's
		// defaults take effect.
		return sp.getInt(val, defValue);
	}

	public static void setStorageValue(Context context, String val, int value){
		// using this method to write in the value
		SharedPreferences sp;
		SharedPreferences.Editor editor;

		sp = context.getSharedPreferences(val, Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.putInt(val, value);
		// commit writes synchronously and returns whether the write succeeded; that result is not
		// checked here.
		editor.commit();
	}
}
