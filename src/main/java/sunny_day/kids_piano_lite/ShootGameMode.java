/*
 * Runs a falling-bubble game drawn above an on-screen piano panel. Each frame onRealDraw sizes the
 * sky to the space left above the panel, lets the weapon shoot the first bubble whose key matches
 * the last key set through switchWeapon, moves and culls bubbles, then spawns new ones on a
 * level-driven timer. Hits raise the score and step through a level table that speeds bubbles up
 * and shortens the spawn interval. Misses cost a life, and at zero lives a game-over image with
 * replay and return regions replaces play. The note type and rock style persist in
 * SharedPreferences.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class ShootGameMode extends BaseMode
{
	/**
	 * Sky size is static so the inner Weapon class can read it; init overwrites these defaults
	 * with the screen size minus the panel height.
	 */
	public static int sky_width = 320;	// default
	public static int sky_height = 369; 
	
	// do re mi note names
	public static final int DOREMI_NOTE = 1;
	// C D E note names
	public static final int ABC_NOTE = 0;
	public static final int WUXIANPU_NOTE = 2;
	
	/**
	 * The bubble bitmap is a grid of ROWS by COLUMNS cells; one cell is one bubble.
	 */
	public static final int ROWS = 3;
	public static final int COLUMNS = 11;
	
	/**
	 * Right margins for the top-right buttons: the type button sits FRAME_BORDER from the edge and
	 * the rock button ROCK_BORDER from it.
	 */
	private static final int FRAME_BORDER = 10;
	private static final int ROCK_BORDER = 86;
	
	private static final int DOREMI_ROCK = 0;
	private static final int ABC_ROCK = 1;
	private static final int NOTE_ROCK = 2;
	private static final int MIX_ROCK = 3;
	/**
	 * changeRock wraps back to 0 once the value passes MAX_ROCK, so the rock styles cycle 0, 1, 2,
	 * 3, 0.
	 */
	private static final int MAX_ROCK = 3;
	
	private int mRockType = DOREMI_ROCK;
	
	private ShootGamePianoPanel mPianoPanel = new ShootGamePianoPanel();  
	private ShootGameSky sky = new ShootGameSky();
	private Weapon weapon = new Weapon();  // emulate user's shooting behavior
	private Vector<MoveObject> notes = new Vector<MoveObject>();
	/**
	 * Filled by initLevelStructs; getInfoFromLevel reads it by level number.
	 */
	private HashMap<Integer, LevelStruct> mLevelsMap = null;
	public static final Random mRand = new Random();
	
	private int mBubbleWidth = 0;
	private int mBubbleHeight = 0;
	
	private PianoView mPView = null;
	
	private int mIntervalMilliSecond = 0;
	/**
	 * Row of the bubble sheet for new bubbles; any value above ROWS - 1 makes generateNote pick a
	 * random row per bubble.
	 */
	private int mBubbleHeightIdx = 0;
	/**
	 * Upper bound for nextInt in generateNote, giving key notes 1 to 7.
	 */
	private int mBubbleWidthSeed = 7;
	
	/**
	 * Time of the last spawn; 0 after reset.
	 */
	private long mCurrentTime = 0;
	/**
	 * Pixels a falling bubble moves down per frame.
	 */
	private int mStep = 2;
	private int mLife = 2;
	private int mScore = 0;
	private int mLevel = 0;
	/**
	 * Running score threshold: the level goes up once mScore exceeds it, and getInfoFromLevel adds
	 * each new level's quota on top.
	 */
	private int mThisLevelScore = 0;
	
	private Bitmap mGameOverBmp = null;
	private Bitmap mTypeDoReMiBmp = null;
	private Bitmap mTypeABCBmp = null;
	private Bitmap mRockDoReMiBmp = null;
	private Bitmap mRockABCBmp = null;
	private Bitmap mRockMixBmp = null;
	private Bitmap mRockNoteBmp = null;
	
	private View mAdView = null;
	
	@Override
	public void init( KidsPiano context, PianoView view)
	{
		super.init(context, view);
		// The panel starts with the persisted note type.
		mPianoPanel.init( context, getType(), this);  // init keyboard
		
		mRockType = getRock();  // get default setting
		
		sky_width = PianoView.getScreenWidth();
		// Needs the panel height, so mPianoPanel.init must come first.
		sky_height = PianoView.getScreenHeight() - mPianoPanel.getHeight();		
		
		// Weapon is built during field setup, before sky_height is set here, so its init calls
		// refreshSkyHeight to move the weapon to the real sky bottom.
		weapon.init( context);
		sky.init(context, view);
		mPView = view;

		// Without the bubble bitmap the cell size stays 0 and bubbles draw with no size.
		if( mPView.getBubbleBmp()!= null)
		{
			mBubbleWidth = mPView.getBubbleBmp().getWidth() / COLUMNS;
			mBubbleHeight = mPView.getBubbleBmp().getHeight() / ROWS;
		}
		
		initLevelStructs();
		
		mGameOverBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.shoot_gameover)).getBitmap();
		mTypeDoReMiBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.shoottypedoremi)).getBitmap();
		mTypeABCBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.shoottypecde)).getBitmap();
		mRockDoReMiBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.rock_doremi)).getBitmap();
		mRockABCBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.rock_cde)).getBitmap();
		mRockMixBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.rock_mix)).getBitmap();
		mRockNoteBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.rock_note)).getBitmap();
		
		mAdView = mContext.findViewById( R.id.admob_layout_1);
		showAds( false);
		
		// reset needs mLevelsMap, so initLevelStructs must run first.
		reset();
		
	}
	
	
	@Override
	public void onRealDraw( Canvas canvas)
	{

		// If the panel has grown since init, the sky shrinks to fit, and the panel and weapon are
		// told the new height. The sky is never grown back here.
		if( sky_width == PianoView.getScreenWidth() && sky_height > (PianoView.getScreenHeight() - mPianoPanel.getHeight()))
		{
			sky_height = (PianoView.getScreenHeight() - mPianoPanel.getHeight());
			
			mPianoPanel.refreshScreenHeight();
			weapon.refreshSkyHeight();
		}
		
		canvas.drawColor( Color.BLACK);
		
	   	sky.onRealDraw( canvas);

		
		String score = String.format( "Score  %d",  mScore);
		
		if( !isDead())
		{
			showAds( false);
			
			// The weapon draws before drawNotes, so a shot bubble is marked removed before this
			// frame moves it.
			weapon.onRealDraw( canvas);
	    	drawNotes( canvas);
		}
		else
		{
			showAds( true);
			
			// Centers the game-over image in the sky. The score is then centered horizontally and
			// placed in the middle of the image, offset by the text size of 22.
			int yy = (sky_height - mGameOverBmp.getHeight()) / 2;
	    	int xx = (sky_width - mGameOverBmp.getWidth()) / 2;
	    	
	    	PianoView.drawPic( canvas, mGameOverBmp, 0, 0, mGameOverBmp.getWidth(), mGameOverBmp.getHeight(), xx, yy, mGameOverBmp.getWidth(), mGameOverBmp.getHeight());
			
	    	xx = (int)(sky_width - mPianoView.getTextWidth( 22, score)) / 2;
			yy = yy + (mGameOverBmp.getHeight() - 22) / 2;
	    	mPianoView.drawText(canvas, xx, yy, Color.rgb( 255, 254, 183), 22, score);
		}
    	
    	mPianoPanel.onRealDraw( canvas);
    	
    	// Runs while the game is over too, so bubbles keep queuing in notes until reset clears
    	// them.
    	generateNote();
    	if( !isDead())
		{
    		showTypeChangeButton( canvas);
    		showRockChangeButton( canvas);
    		mPianoView.drawText(canvas, 10, 25, Color.rgb( 255, 254, 183), 20, score);
		}
	}

	public int getBubbleWidth()
	{
		return mBubbleWidth;
	}
	
	public int getBubbleHeight()
	{
		return mBubbleHeight;
	}
	
	private void decreaseLife()
	{
		mLife--;
	}
	
	/**
	 * Example after reset: the threshold is 2, so the third hit makes the score 3, which is more
	 * than 2. Level 1 then adds its quota of 2, giving a new threshold of 4.
	 */
	private void increaseScore()
	{
		mScore++;
		if( mScore > mThisLevelScore)
		{
			mLevel++;
			getInfoFromLevel( mLevel);
		}
	}
	
	/**
	 * Only exactly zero counts as dead. Misses while the game is over are not counted because
	 * drawNotes does not run then.
	 */
	private boolean isDead()
	{
		return (mLife == 0);
	}
	
	private void reset()
	{
		mLife = 2;
		mCurrentTime = 0;
		mScore = 0;
		mLevel = 0;
		mThisLevelScore = 0;
		
		notes.clear();
		
		getInfoFromLevel( mLevel);
	}
	
	/**
	 * For table levels 0 to 6, the step, interval and row come from the table and the quota adds
	 * to the threshold. The thresholds are 2, 4, 7, 12, 17, 23 and 28. After that each level adds
	 * 10 to the threshold and 1 to the step, capped at 4. It also takes 40 ms off the interval,
	 * with a floor of 320, so level 7 goes from 1400 to 1360.
	 */
	private void getInfoFromLevel( int level)
	{
		if( level < mLevelsMap.size())
		{
			LevelStruct ls = mLevelsMap.get( level);
			if( ls != null)
			{
				mStep = ls.Step;
				mIntervalMilliSecond = ls.Interval;
				mBubbleHeightIdx = ls.HeightIdx;
				mThisLevelScore += ls.ThisLevelScore;
			}
		}
		else
		{
			mThisLevelScore += 10;
			mStep += 1;
			if( mStep > 4)
				mStep = 4;
				
			mIntervalMilliSecond -= 40;
			if( mIntervalMilliSecond < 320)
				mIntervalMilliSecond = 320;
		}
	}
	
	/**
	 * Ads show only on the game-over screen and never in baby mode.
	 */
	private void showAds( boolean bVisible)
	{
		if( mAdView != null)
		{
			if( bVisible && !mContext.isBabyMode())
				mAdView.setVisibility( View.VISIBLE);
			else
				mAdView.setVisibility( View.INVISIBLE);
		}
	}
	
	private int getType()
	{
		// Defaults to DOREMI_NOTE when nothing is stored.
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO, Context.MODE_PRIVATE);
		return sp.getInt( Piano.SHOOT_TYPE,  DOREMI_NOTE);
	}
	
	private int getRock()
	{
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO, Context.MODE_PRIVATE);
		return sp.getInt( Piano.ROCK_TYPE,  DOREMI_ROCK);
	}
	
	private void setType( int type)
	{
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt( Piano.SHOOT_TYPE, type);
		// commit writes the value before returning.
		editor.commit();
	}
	
	private void setRock( int type)
	{
		SharedPreferences sp = mContext.getSharedPreferences(Piano.KIDS_PIANO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt( Piano.ROCK_TYPE, type);
		editor.commit();
	}
	
	private void showTypeChangeButton( Canvas canvas)
	{
		// The icon shows the panel's current type; any value other than DOREMI_NOTE uses the ABC
		// icon.
		if( mPianoPanel.getType() == DOREMI_NOTE)
			PianoView.drawPic( canvas, mTypeDoReMiBmp, 0, 0, mTypeDoReMiBmp.getWidth(), mTypeDoReMiBmp.getHeight(), 
							   sky_width - mTypeDoReMiBmp.getWidth() - FRAME_BORDER, 0, mTypeDoReMiBmp.getWidth(), mTypeDoReMiBmp.getHeight());
		else		
			PianoView.drawPic( canvas, mTypeABCBmp, 0, 0, mTypeABCBmp.getWidth(), mTypeABCBmp.getHeight(), 
							   sky_width - mTypeABCBmp.getWidth() - FRAME_BORDER, 0, mTypeABCBmp.getWidth(), mTypeABCBmp.getHeight());
	}
	
	private void showRockChangeButton( Canvas canvas)
	{
		switch( mRockType){
		case DOREMI_ROCK:
			PianoView.drawPic( canvas, mRockDoReMiBmp, 0, 0, mRockDoReMiBmp.getWidth(), mRockDoReMiBmp.getHeight(), 
					   		   sky_width - mRockDoReMiBmp.getWidth() - ROCK_BORDER, 0, mRockDoReMiBmp.getWidth(), mRockDoReMiBmp.getHeight());
			break;
		case ABC_ROCK:
			PianoView.drawPic( canvas, mRockABCBmp, 0, 0, mRockABCBmp.getWidth(), mRockABCBmp.getHeight(), 
					   		   sky_width - mRockABCBmp.getWidth() - ROCK_BORDER, 0, mRockABCBmp.getWidth(), mRockABCBmp.getHeight());
			break;
		case NOTE_ROCK:
			PianoView.drawPic( canvas, mRockNoteBmp, 0, 0, mRockNoteBmp.getWidth(), mRockNoteBmp.getHeight(), 
					   		   sky_width - mRockNoteBmp.getWidth() - ROCK_BORDER, 0, mRockNoteBmp.getWidth(), mRockNoteBmp.getHeight());
			break;
		case MIX_ROCK:
			PianoView.drawPic( canvas, mRockMixBmp, 0, 0, mRockMixBmp.getWidth(), mRockMixBmp.getHeight(), 
					   		   sky_width - mRockMixBmp.getWidth() - ROCK_BORDER, 0, mRockMixBmp.getWidth(), mRockMixBmp.getHeight());
		break;
		default:
			PianoView.drawPic( canvas, mRockDoReMiBmp, 0, 0, mRockDoReMiBmp.getWidth(), mRockDoReMiBmp.getHeight(), 
							   sky_width - mRockDoReMiBmp.getWidth() - ROCK_BORDER, 0, mRockDoReMiBmp.getWidth(), mRockDoReMiBmp.getHeight());
			break;
		}
	}
	
	/**
	 * The panel sees every event first, so key presses reach it even when a button region is hit.
	 */
	@Override
	public boolean onTouchEvent( int iAction, int x, int y)
	{
		mPianoPanel.onTouchEvent( iAction, x, y);
		
		// Regions are tested in this order and only the first hit acts. The return and replay
		// regions apply only while dead, and the type and rock regions only while alive.
		if( iAction == MotionEvent.ACTION_DOWN)
		{
			if( isHitInReturnBtn( x, y))
			{
				mContext.finish();
			}
			else if( isHitInReplayBtn( x, y))
			{
				reset();
			}
			else if( isHitInTypeChangeRegion( x, y))
			{
				changeType();
			}
			else if( isHitInRockChangeRegion( x, y))
			{
				changeRock();
			}
		}
		// Always reports the event as not consumed.
		return false;
	}
	
	/**
	 * The key is used unchecked as an index into the Weapon's eight-entry arrays, so it must be 0
	 * to 7.
	 */
	public void switchWeapon(int key) {
		weapon.setWeapon(key);
	}
	
	private boolean isHitInTypeChangeRegion( int x, int y)
	{
		boolean bHit = false;
		if( !isDead())
		{
			// The region uses the ABC icon's size whichever icon is showing. In baby mode a touch
			// here shows a toast instead of a hit.
			if( x > (sky_width - mTypeABCBmp.getWidth() - FRAME_BORDER) && x < sky_width && y > 0 && y < mTypeABCBmp.getHeight())
			{
				if( mContext.isBabyMode())
					Toast.makeText( mContext, R.string.off_baby_mode, Toast.LENGTH_SHORT).show();
				else
					bHit = true;
			}
		}
		return bHit;
	}
	
	private boolean isHitInRockChangeRegion( int x, int y)
	{
		boolean bHit = false;
		if( !isDead())
		{
			// This strip starts further left and reaches the screen edge, so it overlaps the type
			// region. The overlap goes to the type button because onTouchEvent tests that first.
			if( x > (sky_width - mRockABCBmp.getWidth() - ROCK_BORDER) && x < sky_width && y > 0 && y < mRockABCBmp.getHeight())
			{
				if( mContext.isBabyMode())
					Toast.makeText( mContext, R.string.off_baby_mode, Toast.LENGTH_SHORT).show();
				else
					bHit = true;
			}
		}
		return bHit;
	}
	
	private void changeType()
	{
		if( mPianoPanel.getType() == ABC_NOTE)
			mPianoPanel.setType( DOREMI_NOTE);
		else
			mPianoPanel.setType( ABC_NOTE);
		setType( mPianoPanel.getType());
	}
	
	private void changeRock()
	{
		mRockType++;
		if( mRockType > MAX_ROCK)
			mRockType = 0;
		setRock( mRockType);
	}
	
	/**
	 * In baby mode any touch on the game-over screen replays. Otherwise the hit area is the
	 * lower-right quarter of the image. Example: sky 320 by 369 and image 200 by 100 give a top of
	 * 184, a bottom of 234 and x from 160 to 260.
	 */
	private boolean isHitInReplayBtn( int x, int y)
	{
		boolean bHit = false;
		if( isDead())
		{
			if( mContext.isBabyMode())
				bHit = true;
			else
			{
				int gameovertop = (sky_height - mGameOverBmp.getHeight()) / 2;
				int top = gameovertop + mGameOverBmp.getHeight() / 2;       // 按鈕上邊
				int left = sky_width / 2;                                   // 按鈕左邊
				int right = left + mGameOverBmp.getWidth() / 2; 
				int bottom = gameovertop + mGameOverBmp.getHeight();
				
				if( x > left && x < right && y > top && y < bottom)
					bHit = true;
			}
		}
		return bHit;
	}
	
	/**
	 * Baby mode never returns. Otherwise the hit area is the lower-left quarter of the image; with
	 * the same numbers as the replay example, x runs from 60 to 160.
	 */
	private boolean isHitInReturnBtn( int x, int y)
	{
		boolean bHit = false;
		if( isDead())
		{
			if( mContext.isBabyMode())
				;
			else
			{
				int gameovertop = (sky_height - mGameOverBmp.getHeight()) / 2;
				int top = gameovertop + mGameOverBmp.getHeight() / 2;
				int right = sky_width / 2;
				int left = right - mGameOverBmp.getWidth() / 2;
				int bottom = gameovertop + mGameOverBmp.getHeight();
				
				if( x > left && x < right && y > top && y < bottom)
					bHit = true;
			}
		}
		return bHit;
	}
	
	private void drawNotes( Canvas canvas)
	{
		// move and paint the bubbles
		for( int ii = 0; ii < notes.size(); ii++)
		{
			MoveObject note = notes.get( ii);
			if( note != null)
			{
				int iPicYY = note.mPicYY;
				// The rock style picks the sheet row for every bubble. MIX_ROCK keeps each
				// bubble's own row from generateNote.
				switch( mRockType){
					case DOREMI_ROCK:
						iPicYY = getBubbleHeight();
						break;
					case ABC_ROCK:
						iPicYY = 0;
						break;
					case NOTE_ROCK:
						iPicYY = getBubbleHeight() * 2;
						break;
				}
				
				PianoView.drawPic( canvas, mPView.getBubbleBmp(), note.mPicXX, iPicYY, getBubbleWidth(),	// ex. xx, doremi, bubble width
						 						 								      getBubbleHeight(),	// bubble height
						 						 								      note.xx, 			// x 座標 
						 						 								      note.yy, 			// y 座標
						 						 								      getBubbleWidth(),	// bubble width
						 						 								      getBubbleHeight()); // bubble  height
				
				// move it
				if( note.mbRemoved)
				{	
					// Shot bubbles slide 20 px per frame toward the nearer side edge until
					// isOutOfSky drops them. Unshot bubbles fall by mStep.
					if( note.xx > sky_width / 2)
						note.xx += 20;
					else
						note.xx -= 20;
				}
				else
					note.yy +=  mStep;
				
				if( isOutOfSky( note))  // remove out of screen notes
				{
					notes.remove( ii);
					// Steps back after a removal so the element that shifted into index ii is not
					// skipped.
					ii--;
				}
			}
		}
	}
	
	private boolean isOutOfSky( MoveObject note)
	{
		// Starts true, so a null entry is removed too.
		boolean bRemove = true;
		if( note != null)
		{
			// A bubble whose bottom passes the sky costs one life, plays a sound and is removed,
			// whether or not it was shot.
			if( (note.yy + getBubbleHeight()) > sky_height)  // handle, missed
			{
				decreaseLife();
				mSoundManager.pianoHit();
			}
			else if( note.xx > sky_width || note.xx < -getBubbleWidth())
				bRemove = true;

			else
				bRemove = false;
		}
		return bRemove;
	}
	
    // generate the bubbles
   	private void generateNote()
   	{
   		// Spawns at once when the list is empty, otherwise once per interval. A new bubble is
   		// placed at a random x from 0 to sky_width - mBubbleWidth - 1 and starts one bubble height
   		// above the sky.
   		if( notes.size() == 0 || (System.currentTimeMillis() - mCurrentTime) > mIntervalMilliSecond)
       	{
   			mCurrentTime = System.currentTimeMillis();
        	int nSeed = sky_width - mBubbleWidth;
       		int keyNote = mRand.nextInt( mBubbleWidthSeed) + 1;  // for shoot, not consider 'si'
       		int iKeyColumn = keyNote;
       		// with 'si' enabled, the seventh note is drawn from column 10 of the bubble sheet
       		if( iKeyColumn == 7 && Piano.getInstance().isSi())
       			iKeyColumn = 10;																								  
       		// Source x in the sheet is the column times the cell width; for example key 3 with 29
       		// px cells gives 87.
       		int xx = iKeyColumn * getBubbleWidth();  
          	int heightIdx = mBubbleHeightIdx;
           	if( heightIdx > ROWS - 1)
           		heightIdx = mRand.nextInt( ROWS);
           	int yy = heightIdx * getBubbleHeight();   
		   	// Passes the start x, the start y, the sheet x and y, and the key note, in that order.
		   	MoveObject note = new MoveObject( mRand.nextInt( nSeed),  -mBubbleHeight, xx, yy, keyNote);
		   	notes.add( note);
       	}
   	}
	
   	private void initLevelStructs()
   	{
   		mLevelsMap = new HashMap<Integer, LevelStruct>();	
   		// The arguments are the step, the interval in ms, the sheet row (3 means a random row) and
   		// the score quota for the level.
   		mLevelsMap.put( 0, new LevelStruct( 2, 5000, 0, 2));
   		mLevelsMap.put( 1, new LevelStruct( 2, 3600, 1, 2));
   		mLevelsMap.put( 2, new LevelStruct( 2, 3000, 2, 3));
   		mLevelsMap.put( 3, new LevelStruct( 3, 2800, 0, 5));
   		mLevelsMap.put( 4, new LevelStruct( 3, 2200, 1, 5));
   		mLevelsMap.put( 5, new LevelStruct( 3, 1600, 2, 6));
   		mLevelsMap.put( 6, new LevelStruct( 4, 1400, 3, 5));
   	}
   	
  	class LevelStruct
   	{
   		public int Step;
   		public int Interval;
   		public int HeightIdx;
   		public int ThisLevelScore;
   		
   		public LevelStruct( int step, int interval, int heightidx, int levelScore)
   		{
   			this.Step = step;
   			this.Interval = interval;
   			this.HeightIdx = heightidx;
   			this.ThisLevelScore = levelScore;
   		}
   	}
  
    class Weapon
    {
    	private int mWeaponKey = 0;
    	/**
    	 * Indexed by mWeaponKey, so both arrays need an entry for every key from 0 to 7.
    	 */
    	private Bitmap weaponBmps[] = new Bitmap[ 8];	// depend on the number of shoot key
       	private int colors[] = new int[8];
       	private int weaponXX = 0;	// left X that centers the weaponBmp
   		private int weaponYY = sky_height - 19;
   		private Paint mPaint = null;
    	
    	private void init( KidsPiano context)
    	{
    		weaponBmps[0] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon0)).getBitmap();
        	weaponBmps[1] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon1)).getBitmap();
        	weaponBmps[2] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon2)).getBitmap();
        	weaponBmps[3] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon3)).getBitmap();
        	weaponBmps[4] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon4)).getBitmap();
        	weaponBmps[5] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon5)).getBitmap();
        	weaponBmps[6] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon6)).getBitmap();
        	weaponBmps[7] = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.weapon7)).getBitmap();
               
	       	// Entry 0 is never used, because checkShoot rejects key 0.
	       	colors[0] = 0;
	       	colors[1] = Color.rgb(246, 39, 34);
	       	colors[2] = Color.rgb(255, 142, 41);
	       	colors[3] = Color.rgb(244, 226, 49);
	       	colors[4] = Color.rgb(18, 208, 64);
	       	colors[5] = Color.rgb(62, 40, 255);
	       	colors[6] = Color.rgb(37, 204, 255);
	       	colors[7] = Color.rgb(161, 24, 227);

	       	// The weapon is centered horizontally using the size of image 0.
	       	weaponXX = (sky_width - weaponBmps[0].getWidth()) / 2;
    		refreshSkyHeight();
    		mPaint = new Paint( Paint.ANTI_ALIAS_FLAG);
    	}
    	
    	private void refreshSkyHeight()
    	{
    		weaponYY =  sky_height - 19;
    	}
    	
    	private void setWeapon(int key) {
    		mWeaponKey = key;
    	}
    	
    	private boolean checkShoot( MoveObject note)
    	{
    		boolean bSuccess = true;
    		// A hit needs a live, not yet shot bubble and a nonzero key equal to the bubble's key.
    		// It marks the bubble removed and scores one point.
    		if( note != null && !note.mbRemoved && mWeaponKey != 0)
    			{	
    				if( note.mPicIdx == mWeaponKey)
    				{
    					mSoundManager.shootHit();
    					note.mbRemoved = true;
    					increaseScore();
    				}
    				else
    					bSuccess = false;
    			}
    		else
 				bSuccess = false;
    		return bSuccess;
    	}
    	
    	private void onRealDraw( Canvas canvas)
    	{
    		for( int ii = 0; ii < notes.size(); ++ii)
        	{
        		MoveObject note = notes.get( ii);
    			if( checkShoot( note) )
            	{  // draw a line from the weapon to bubble's center
    				int middleXX = note.xx + mBubbleWidth / 2;
    				int middleYY = note.yy + mBubbleHeight / 2;
    				
            		mPaint.setColor(colors[mWeaponKey]);
            		mPaint.setStrokeWidth(2);
            		PianoView.drawLine( canvas, middleXX, middleYY, sky_width / 2, sky_height, mPaint);
            		// Stops at the first hit, so one key press shoots at most one bubble even when
            		// several bubbles match.
            		break;  // only hit one time
            	}
        	}
        	
        	 PianoView.drawPic( canvas, weaponBmps[ mWeaponKey], 0, 0, weaponBmps[ mWeaponKey].getWidth(), weaponBmps[ mWeaponKey].getHeight(),
        			 							   weaponXX, weaponYY, weaponBmps[ mWeaponKey].getWidth(), weaponBmps[ mWeaponKey].getHeight());
        	 // The key resets after each frame, so a press fires for a single frame and then image
        	 // 0 is shown again.
        	 setWeapon( 0);	
    	}
    }

	public int getLife() {
		return mLife;
	}
	

}
