/*
 * Runs a play-along piano mode. It loads a song's notes from a raw resource, shows the next
 * expected note as a bubble and lists upcoming notes in the left key panel. It checks each touched
 * key against the expected note, counts wrong hits and, when the song ends, draws a five-star
 * score. Auto play uses a Timer that posts messages to mHandler, which plays notes at times given
 * by SongWithRhythm. Touch handling and the handler share the same note indexes and the mRight and
 * mSongFinish flags. Repeat mode is saved in storage; baby mode turns it off and restores it
 * afterwards.
 */
package sunny_day.kids_piano_lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class PlaySongMode extends BaseMode {
	
    /**
     * Touches inside the extra key's box are reported as this id, and hitKey accepts it as a match
     * for any expected notation that Piano.isExtraKey reports as true.
     */
    public static final int EXTRA_KEY     = 100;											// extra key id, 100 by default

    private static final int SCORE_TITLE_Y = 32;
    private static final int SCORE_TITLE_X = 200;
    
    private static final int SCORE_X = 60;											// draw score x coordinate
    private static final int SCORE_Y = 45;											// draw score y coordinate
    private static final int SCORE_WIDTH_HEIGHT = 48;								// draw score width and height
    

    /**
     * Value of Message.what that mTask posts and mHandler handles.
     */
    private static final int AUTOPLAY_TIMER     = 1;								// timer to deal with auto playing
    
    private static final int MENU_REPEAT = 56;										// menu ids
    private static final String PLAYSONG_REPEAT = "playsong_repeat";				// storage key of repeat mode
	private boolean mRepeat = false;												// repeat mode, false by default
	
	private boolean mRepeatBeforeBabyMode = false;
	/**
	 * After the last auto-played note with repeat on, the next note time is pushed this far ahead;
	 * the tick after that sees the finished song and resets it.
	 */
	private int mRepeatPauseMSecond = 2000;         // in repeat mode, wait how many millisecond to play the song again
    
	/***** following variable are set in function setSongID ****/
	
    private static int mSongID = R.raw.default_song;									// default song resource id
    private static int mLyricsID = R.string.word_0;									// default lyrics id
    private static int mSongNameID = R.string.song_0;									// default song name id
    
    /***** end ****/
    
    // score to draw
    private int mScoreTextColor = Color.rgb(255, 3, 3);
    
    /**
     * Filled in init. Star i is lit while mWrongSum < SCORE_ARRAY[i]; for example, 5 wrong hits
     * light stars 0 to 2 (5<20, 5<12, 5<7) and grey stars 3 and 4, while 0 wrong hits light all
     * five.
     */
    private int[] SCORE_ARRAY = new int[5];											// wrong count limits for each score star
    
    private int mLastKey = 0;       // Last key hit
    private int mShinningKey = 0;   // Current hitted key
    private int mBubbleKey = 0;		// current key to draw in bubble

    /**
     * After resetSong, mSongNoteIndexToShow runs ahead of this index by the left panel's capacity,
     * and each completed note advances both by one.
     */
    private int mSongNoteIndexToPlay = 0; // Song notation index to play now
    private int mSongNoteIndexToShow = 0; // Index of notation draw in the left keys panel
    
    private boolean mbShowExtraKey = false;
    
    /**
     * Set by a correct hit and consumed by hitEnd, which advances to the next note; while it is
     * set, drawNotation already points at the following note.
     */
    private boolean mRight = false;  						// Hitted the key right
    /**
     * Once true it never goes back to false; until then every key-down retries loadSong.
     */
    private boolean mLoadSongSuccess = false;
    
    /**
     * Reset for each new note; from the third wrong hit on the same note, every further wrong hit
     * plays the try-again sound.
     */
    private int mWrongTimes = 0;   										// try time, help child find the right key
    private boolean mSongFinish = false;    								// Song is finished
    private CSongNotation song = new CSongNotation();   					// Song in playing
    private boolean mAutoPlay = false;										// auto play song or not					
    private Timer mTimer = null;											// timer to deal with auto playing timer
    /**
     * Wall-clock time in milliseconds at which the handler plays the next note; 0 makes the next
     * tick play at once.
     */
    private long mNextAutoPlayTime = 0;										// used to play next piano key
    private SongWithRhythm songWithRhythm = null;   						// Song with rhythm information
    CLeftKeysPanel mLeftKeysPiano = null;
    
    private int mWrongSum = 0;           									// sum of wrong score, used to get score
    /**
     * Cleared whenever auto play is used, so no score is drawn for that run of the song.
     */
    private boolean mMakeScore = true;
    /**
     * Set by the first key press; release and move events do nothing until then.
     */
    private boolean mBeginPlayNewSong = false;
    
    private long getCurrentTimeInMS()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Locks the context while auto play runs; stopAutoPlay unlocks it only when baby mode is off.
	 */
	private void startAutoPlay()
	{
		mAutoPlay = true;
		if(mContext != null)
		{
			mContext.lock();
		}
		
	}
	
	private void stopAutoPlay()
	{
		mAutoPlay = false;
		if(mContext != null && mContext.isBabyMode() == false)
		{
			mContext.unlock();
		}
		mPianoView.invalidate();
	}
	
    @Override
    public void onPause()
    {
    	stopAutoPlay();
    	super.onPause();
    	
    }
    
    /**
     * Maps song indexes 0 to 5 to their raw resources; any other index falls back to the default
     * song, and the two lookups below fall back the same way.
     */
    private static int getSongResourceID(int iSongID)
    {
    	int iResID = R.raw.default_song;
    	switch(iSongID)
    	{
    	case 0:   	// new year
    		iResID = R.raw.happy_new_year;
    		break;
    	case 1: 	// jesus loves me
    		iResID = R.raw.jesusloveme;
    		break;
    	case 2:		// Edelweiss
    		iResID = R.raw.edelweiss;
    		break;
    	case 3: 	// cradle song
    		iResID = R.raw.cradle_song;
    		break;
		case 4:		// joy_to_world
			iResID  = R.raw.joy_to_the_world;
			break;
		case 5:		// jingle bells
			iResID = R.raw.jingle_bells;
			break;
    	}
    	
    	return iResID;
    }
    
    private static int getLyricsID(int iSongID)
    {
    	int iResID = R.string.word_0;
    	switch(iSongID)
    	{
    	case 0:
    		iResID = R.string.word_1;
    		break;
    	case 1:
    		iResID = R.string.word_2;
    		break;
    	case 2:
    		iResID = R.string.word_3;
    		break;
    	case 3: 	// cradle song
    		iResID = R.string.word_4;
    		break;
		case 4:		// joy_to_world
			iResID  = R.string.word_5;
			break;
		case 5:		// jingle bells
			iResID = R.string.word_6;
			break;
    	}
    	
    	return iResID;
    }
    
    private static int getSongNameID(int iSongID)
    {
    	int iResID = R.string.song_0;
    	switch(iSongID)
    	{
    	case 0: // new year
    		iResID = R.string.song_1;
    		break;
    	case 1: // jesus loves me
    		iResID = R.string.song_2;
    		break;
    	case 2: // Edelweiss
    		iResID = R.string.song_3;
    		break;
    	case 3: // cradle song
    		iResID = R.string.song_4;
    		break;
		case 4:		// joy_to_world
			iResID  = R.string.song_5;
			break;
		case 5:		// jingle bells
			iResID = R.string.song_6;
			break;
    	}
    	
    	return iResID;
    }
    
    /**
     * Set current song
     * @param iSongID  	song index
     */
    public static void setSongID(int iSongID)
    {
	    mSongID = getSongResourceID(iSongID);
	    mLyricsID = getLyricsID(iSongID);
	    mSongNameID = getSongNameID(iSongID);
    }
    
    /**
	 * whether current song has lyrics
	 * @return  true for has lyrics, false for no lyrics
	 */
	private boolean hasLyrics()
	{
		// determine whether has lyrics by length
		// no lyrics if length <= 5
		
		if(mContext.getResources().getText(mLyricsID).length() >= 6)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
    /**
     * Repeat is read from storage as 0 or 1. The left panel is cleared before loadSong refills it
     * through resetSong.
     */
    @Override
    public void init(KidsPiano context, PianoView view)
    {
    	super.init(context, view);

        mRepeat = Piano.getStorageValue(context, PLAYSONG_REPEAT, 0) != 0;  // Get repeat mode
        
        mRepeatBeforeBabyMode = mRepeat;
        
        // init left piano panel
        mLeftKeysPiano = mPianoView.mLeftKeysPanel;
        mLeftKeysPiano.clearKeys();
        mLeftKeysPiano.setUpBrickRight();

        loadSong();
        
		SCORE_ARRAY[0] = 20;
		SCORE_ARRAY[1] = 12;
		SCORE_ARRAY[2] = 7;
		SCORE_ARRAY[3] = 4;
		SCORE_ARRAY[4] = 1;
    }
 
    /**
     * Setting a new index clears the per-note wrong count and shows the extra key only if the new
     * note needs it. The end of the song is detected only after the bubble has been read for that
     * index, once the index reaches getNotationCnt.
     */
    private void setNextPlayKeyIndex(int nextPlayKey)
    {
    	mWrongTimes = 0;
    	mSongNoteIndexToPlay = nextPlayKey;
    	mBubbleKey = song.getNotation(mSongNoteIndexToPlay);
    	
    	mbShowExtraKey = false;
    	if(Piano.isExtraKey(mBubbleKey))
		{
			mbShowExtraKey = true;
		}
    	
    	if(mSongNoteIndexToPlay >= song.getNotationCnt())
    	{
    		songFinish();
    	}
    }
    
    /**
     * The raw resource is opened again on each call; the song state is reset only when parsing
     * succeeds, so a failed load leaves the previous state as it was.
     */
    private boolean loadSong()
    {
        boolean bSuccess = song.init(mContext.getResources().openRawResource(mSongID));
        
        
        if(!mLoadSongSuccess && bSuccess)
        {
            mLoadSongSuccess = true;
        }
        
        if(bSuccess)
        {
            resetSong();
        }
        return bSuccess;
    }
    
    /**
     * Refills the left panel with the first getKeyMaxCnt notes, which leaves mSongNoteIndexToShow
     * at that count. For example, with a 5-key panel the show index is 5 and the play index is 0,
     * and the first completed note pushes note 5 and moves play to 1.
     */
    private void resetSong()
    {
    	mSongFinish = false;
    	
    	// reset score
    	mWrongSum = 0;
    	
    	mMakeScore = true;
    	mBeginPlayNewSong = false;
    	
    	// reset left piano panel
    	mLeftKeysPiano.setUpBrickRight();
    	
    	// reset key index
    	setNextPlayKeyIndex(0);
    	
    	int iLeftKeysPanelCnt = mLeftKeysPiano.getKeyMaxCnt();
    	for(mSongNoteIndexToShow = 0; mSongNoteIndexToShow < iLeftKeysPanelCnt; ++mSongNoteIndexToShow)
    	{
    		mLeftKeysPiano.pushKey(song.getNotation(mSongNoteIndexToShow));
    	}
    	
    	if(songWithRhythm != null)
    	{
    		songWithRhythm.resetPos();
    	}
    }
    
    /**
     * Hit box is the 70x70 extra key widened by 5 px on every side, so x may run from
     * getExtraKeyX()-5 to getExtraKeyX()+75 inclusive.
     */
    private boolean isInExtraKey(int x, int y)
    {
    	int iDelta = 5;
    	if(x >= mPiano.getExtraKeyX()-iDelta && x <= mPiano.getExtraKeyX()+EXTRA_KEY_WIDTH+iDelta 
    	&& y >= mPiano.getExtraKeyY()-iDelta && y <= mPiano.getExtraKeyY()+EXTRA_KEY_HEIGHT+iDelta)
    	{
    		return true;
    	}
    	
    	return false;
    }
	
	private static final int EXTRA_KEY_HEIGHT = 70;
    private static final int EXTRA_KEY_WIDTH = 70;
    
    
    /**
     * The close button's listener is empty because an AlertDialog button already dismisses the
     * dialog when clicked.
     */
    private void showLyrics()
    {
		new AlertDialog.Builder(mContext)
		.setTitle(mSongNameID)
		.setMessage(mLyricsID)
		.setPositiveButton(R.string.close_lyrics, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}
		).show();
    }
    
    /**
     * On each timer tick, plays the current note once its time has come, marks it right and calls
     * hitEnd to advance at once. It then schedules the next note, stops at the end of the song,
     * or, with repeat on, resets a finished song so that the following tick starts again from note
     * 0.
     */
    Handler mHandler = new Handler() {  // used to deal with auto playing

        @Override

        public void handleMessage(Message msg) {

        	switch (msg.what) 
        	{
        	case AUTOPLAY_TIMER:
				long current = getCurrentTimeInMS();
				if(mAutoPlay && mNextAutoPlayTime <= current)
				{
					if(mSongFinish == false)
					{
						mMakeScore = false;
						int iNotationToPlay = song.getNotation(mSongNoteIndexToPlay);
						mSoundManager.playPianoKey(iNotationToPlay);
						
						mRight = true;
                        hitEnd();
						
						int iHitKey = iNotationToPlay;
	                    
	                    if(!Piano.is8PianoKey(iHitKey))
	                    {
	                    	iHitKey = EXTRA_KEY;  // is extra key            
	                    }
	                    
	                    if(mSongFinish)
	                    {
	                    	if(mRepeat)
	                    	{
	                    		// wait a little to play the second song
	                    		mNextAutoPlayTime = current + mRepeatPauseMSecond;
	                    	}
	                    	else
	                    	{
	                    		// stop auto play
	                    		stopAutoPlay();
	                    		// Besides clearing mAutoPlay, pushes the next play time about 2.8
	                    		// hours ahead.
	                    		mNextAutoPlayTime = current + 10000000;
	                    	}
	                    	mShinningKey = 0;
	                    }
	                    else
	                    {
	                    	mShinningKey = iHitKey;
	    					// The value returned by moveToNextNotation is added as milliseconds; a
	    					// return of 500 schedules the next note at current+490.
	    					mNextAutoPlayTime = current + songWithRhythm.moveToNextNotation() - 10;	// play the next note 10ms early
	                    }
	                    
	                    mPianoView.invalidate();
					}
					else
					{
						if(mRepeat)
						{
							resetSong();
							mPianoView.invalidate();
						}
					}
					
				}
				break;
        	}
        	super.handleMessage(msg);
        }
    };
    
    
    /**
     * A single task shared by every run; it is scheduled only when a new Timer is created, so
     * repeated toggling reuses the running timer.
     */
    TimerTask mTask = new TimerTask()
	{  	
		public void run() 
		{   
			Message message = new Message();      
			message.what = AUTOPLAY_TIMER;      
			mHandler.sendMessage(message);    
		}   
    };

    
    /**
     * Toggles auto play. To start, it builds the rhythm data on first use, restarts a finished
     * song, or else rewinds the rhythm and steps it forward to the current note so playback
     * continues where the player stopped. The first tick comes after 100 ms and later ticks every
     * getTimerUnit. Any exception is printed and the touch goes on.
     */
    private void onClickAutoPlay()
    {
		mMakeScore = false;
		try
		{
			if(!mAutoPlay)
			{
				if(songWithRhythm == null)
				{
					songWithRhythm = new SongWithRhythm();
					songWithRhythm.init(mContext.getResources().openRawResource(mSongID));
				}
				
				if(mSongFinish)
				{
					resetSong();
				}
				else
				{
					songWithRhythm.resetPos();
				
					for(int i = 0; i < mSongNoteIndexToPlay; ++i) 
					{   
						songWithRhythm.moveToNextNotation();    
					}
				}
				
				if(mTimer == null)
				{
					mTimer = new Timer();  
					mTimer.schedule(mTask, 100, songWithRhythm.getTimerUnit());
					
				}
				mNextAutoPlayTime = 0;
				startAutoPlay();
			}
			else
			{
				stopAutoPlay(); 
				mShinningKey = 0;
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	/**
	 * Cancelling and clearing mTimer means the next onClickAutoPlay creates a new timer.
	 */
	@Override
	public void destroy() 
	{
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }		
	}

    /**
     * Key-down first checks the record button, then a finished song, then the buttons in a fixed
     * order, and only then a piano key. Release and other actions end the current hit, which
     * advances the song after a correct key. Moving onto a different key ends the old hit and
     * presses the new one. Always returns false.
     */
    @Override
    public boolean onTouchEvent(int iAction, int x, int y)
    {
    	switch(iAction)
    	{
    	case MotionEvent.ACTION_DOWN:
    		if(checkInRecordButton(x, y))
    		{
    			return false;
    		}
    		if(mSongFinish)
    		{
    			// When the score screen, baby mode or repeat applies, a touch on a finished song
    			// only restarts it. Otherwise the finished song falls through, and key hits play
    			// freely.
    			if(mMakeScore || mContext.isBabyMode() || mRepeat)
    			{
    				mPianoView.invalidate();
    				resetSong();
    				break;
    			}
    		}
    		
    		// load song, if loading was failed
    		if(!mLoadSongSuccess)
    		{
    			loadSong();
    		}
    		
    		if(mPiano.isInAutoPlayButton(x, y))
            {
                onClickAutoPlay();
                mPianoView.invalidate();
            }
            else if(hasLyrics() && !mContext.isBabyMode() && mPiano.isInLyricsButton(x, y))
            {
            	// show lyrics
                showLyrics();

            }
            else if(mPiano.isInReplayButton(x, y))
            {
                mPianoView.invalidate();
                resetSong();
            }
            else if(mAutoPlay)
            {
            	// nothing to do here
            }
            else
            {
            	mBeginPlayNewSong = true;
            	mRight = false;
                // Ids that are neither one of the 8 keys nor inside the extra-key box are ignored
                // by hitKey.
                int iHitKey = mPiano.get8PianoKeyID(x, y);
                
                if(!Piano.is8PianoKey(iHitKey))
                {
                    if(isInExtraKey(x, y))	// extra key
                    {
                    	iHitKey = EXTRA_KEY;  // is extra key		
                    }
                }
                
                hitKey(iHitKey);
            }
    		break;
    	default:
            if(mAutoPlay)
            {
            	break;
            }
            	
        	if(mBeginPlayNewSong)
        	{
        		mLastKey = 0;
            	mShinningKey = 0;
                
                hitEnd();
                mPianoView.invalidate();
        	}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if(mAutoPlay)
    		{
    			break;
    		}
    		
    		if(mBeginPlayNewSong)
        	{
    			int iHitKey = mPiano.get8PianoKeyID(x, y);
	            if(!Piano.is8PianoKey(iHitKey))
	            {
	                if(isInExtraKey(x, y))
	                {
	                	iHitKey = EXTRA_KEY;  // is extra key		
	                }
	            }
	            
	            if(iHitKey != mLastKey)
	            {
	            	hitEnd();
		            hitKey(iHitKey);
	            }
        	}
    		
	        break;
    	}
	    
        return false;
    }


	@Override
	public void onRealDraw(Canvas canvas) 
	{
		canvas.drawColor(Color.WHITE);	
        mPianoView.drawDuck(canvas);
		
        mPianoView.mLeftKeysPanel.onDraw(mPianoView, canvas);

        // The score screen replaces the keys, bubble and buttons until the song is reset.
        if(mSongFinish && mMakeScore)
        {
        	// draw score
	        mPianoView.drawText(canvas, SCORE_TITLE_X, SCORE_TITLE_Y, mScoreTextColor, 24, mContext.getText(R.string.score));
	        
	        Rect rctScore = new Rect();
	        rctScore.left = SCORE_X;
	        rctScore.top = SCORE_Y;
	        rctScore.right = rctScore.left + SCORE_WIDTH_HEIGHT;
	        rctScore.bottom = rctScore.top + SCORE_WIDTH_HEIGHT;
	        
	        int scoreMargin = 10;
	        for(int i = 0; i < 5; ++i)
	        {
	        	// The left edge moves before each star is drawn, so star 0 spans x 118 to 166
	        	// (60+48+10) and star 1 starts at 176.
	        	rctScore.left += SCORE_WIDTH_HEIGHT+scoreMargin;
	        	rctScore.right = rctScore.left + SCORE_WIDTH_HEIGHT;
	        	
	        	if(mWrongSum < SCORE_ARRAY[i])
	        	{
	        		mPianoView.drawPic(canvas, R.drawable.score, rctScore);
	        	}
	        	else
	        	{
	        		mPianoView.drawPic(canvas, R.drawable.score_grey, rctScore);
	        	}
	        }
        }
        else
        {
        	if(Piano.is8PianoKey(mShinningKey))
            {
        		mPianoView.drawShinningKey(canvas, mShinningKey);
            }
        	
        	if(Piano.is8PianoKey(mBubbleKey))
            {
        		mPianoView.drawBubbleNote(canvas, mBubbleKey, mPiano.getBubbleX(), mPiano.getBubbleY());
        		
        		mPianoView.drawBubblePic(canvas, mBubbleKey, mPiano.getBubbleX()+Piano.BUBBLE_X_OFFSET, mPiano.getBubbleY()+Piano.BUBBLE_Y_OFFSET);

            }
            else if(Piano.isExtraKey(mBubbleKey))
            {
            	mPianoView.drawBubblePic(canvas, 9, mPiano.getBubbleX()+37, mPiano.getBubbleY()+10);
            }
        	
        	if(mbShowExtraKey)
        	{
        		if(mShinningKey == EXTRA_KEY)
        		{
        			mPianoView.drawHighLightExtraKey(canvas, mPiano.getExtraKeyX(), mPiano.getExtraKeyY());
        		}
        		else
        		{
             		mPianoView.drawNormalExtraKey(canvas, mPiano.getExtraKeyX(), mPiano.getExtraKeyY());
        		}
        	}
        	
        	drawNotation(canvas);
        	
        	if(hasLyrics() && !mContext.isBabyMode())
            {
            	mPianoView.drawLyricsButton(canvas);
            }
        	
        	mPianoView.drawReplayButton(canvas);
        	
        	mPianoView.drawAutoPlayButton(canvas, !mAutoPlay);
        	
        	// The record buttons appear only when iOptionRecord is 1 and baby mode is off.
        	if(iOptionRecord == 1 && !mContext.isBabyMode())
        	{
        		if(mbRecording)
        		{
        			mPianoView.drawStopRecordBtn(canvas);
        		}
        		else
        		{
        			mPianoView.drawRecordBtn(canvas);
        		}
        	}
        }
	}
	
    /**
     * Places the hint marker over the note to press next: the following note once a correct hit is
     * waiting for release, otherwise the current one. The marker sits 14 px left of the key's
     * centre and 42 px above its top, and nothing is drawn for other ids.
     */
    private void drawNotation(Canvas canvas)//添加音符注释
    {
  	  int nextKey = 0;
  	  if(mRight)
  	  {
  		  nextKey = song.getNotation(mSongNoteIndexToPlay + 1);
  	  }
  	  else
  	  {
  		  nextKey = song.getNotation(mSongNoteIndexToPlay);
  	  }
  	  
	  int x = 0;
	  int y = 0;
	  
  	  if(Piano.is8PianoKey(nextKey))
  	  {
  		  Rect rctKey = mPiano.getPianoKeyRect(nextKey);
  		  
  		  int iDelta = 14;
  		  
  		  x = rctKey.left + rctKey.width()/2 - iDelta;
  		  y = rctKey.top - 42;
  	  }
  	  else if(Piano.isExtraKey(nextKey))
  	  {
  		  x = mPiano.getExtraKeyX() + 20;
  		  y = mPiano.getExtraKeyY() - 35;
  	  }
  	  else
  	  {
  		  return;
  	  }
  	  
  	  mPianoView.drawNotation(canvas, x, y);
    }
	
    /**
     * The song advances only here: on release or move-away after a correct hit, or at once during
     * auto play. It pushes the next hidden note into the panel and moves the play index by one.
     */
    private void hitEnd()
    {
        if(mRight) 
        {
        	mRight = false;
        	
            mLeftKeysPiano.pushKey(song.getNotation(mSongNoteIndexToShow));  // Set brick up
            ++mSongNoteIndexToShow;			// Notation index to show
        	setNextPlayKeyIndex(mSongNoteIndexToPlay+1);
        }
    }
    
    private void songFinish()
    {
        mSongFinish = true;
    }
    
    /**
     * EXTRA_KEY is accepted only while the current note needs the extra key. A wrong hit raises
     * both the song-wide score count and the per-note count. After the song ends, every key simply
     * plays and becomes the bubble.
     */
    private void hitKey(int iHitKey)
    {
        if(Piano.is8PianoKey(iHitKey) || (iHitKey == EXTRA_KEY && mbShowExtraKey))
        { 
        	if(mSongFinish == false)
            {
            	int iNotationToPlay = song.getNotation(mSongNoteIndexToPlay);

                if(iNotationToPlay == iHitKey || (Piano.isExtraKey(iNotationToPlay) && iHitKey == EXTRA_KEY))
                {
                    mLeftKeysPiano.setUpBrickRight();
                    mRight = true;
                    mSoundManager.playPianoKey(iNotationToPlay);
                }
                else
                {
                    mLeftKeysPiano.setUpWrongClick();
                	++mWrongSum;
                	++mWrongTimes;
                	if(mWrongTimes >= 3)
                	{
                		mSoundManager.playTryAgain();
                	}
                }
            }
            else
            {
                mLeftKeysPiano.setUpBrickRight();
                mSoundManager.playPianoKey(iHitKey);			// Play key now
                mBubbleKey = iHitKey;
            }
            	
            mLastKey = iHitKey;				// last hitted key
            mShinningKey = iHitKey;		// current hitted key, will shinning
            
            mPianoView.invalidate();
        }
    }
    
    /**
     * The item title names the action it will take, so it reads repeat_off while repeat is on.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu)
    {
    	menu.add(0, MENU_REPEAT, 2, mRepeat?R.string.repeat_off:R.string.repeat_on);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = true;
    	
    	switch (item.getItemId()) 
		{
	        case MENU_REPEAT:
	        	changeRepeatMode(item);
	            break;
	        default:
	        	handled = false;
	        	break;
		}
    	
    	return handled;
    }
    
    /**
     * In baby mode repeat can only be turned off, not on. Turning it off while auto play sits on a
     * finished song stops the playback. The new value is saved as 0 or 1.
     */
    private void changeRepeatMode(MenuItem item)
    {
    	if(mContext.isBabyMode() && mRepeat == false)
    	{
    		Toast.makeText(mContext, R.string.off_baby_mode, Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
	    	mRepeat = !mRepeat;
	    	if(mRepeat)
	    	{
				Toast.makeText(mContext, R.string.repeat_on, Toast.LENGTH_SHORT).show();
				item.setTitle(R.string.repeat_off);
	    	}
	    	else
	    	{
				Toast.makeText(mContext, R.string.repeat_off, Toast.LENGTH_SHORT).show();
				item.setTitle(R.string.repeat_on);
				
				if(mAutoPlay && mSongFinish)
				{
					stopAutoPlay();
					mNextAutoPlayTime = getCurrentTimeInMS() + 10000000;
				}
	    	}
			Piano.setStorageValue(mContext, PLAYSONG_REPEAT, (mRepeat == false)?0:1);
    	}
    }    
    
    /**
     * Remembers the repeat setting for babyModeOff and turns repeat off without saving it to
     * storage, so the stored value keeps the setting from before baby mode.
     */
    @Override
    public void babyModeOn()
    {
    	mRepeatBeforeBabyMode = mRepeat;
    	if(mRepeat)
    	{
    		mRepeat = false;
    		
    		if(mAutoPlay && mSongFinish)
    		{
    			stopAutoPlay();
				mNextAutoPlayTime = getCurrentTimeInMS() + 10000000;
    		}
			Toast.makeText(mContext, R.string.repeat_off, Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public void babyModeOff()
    {
    	// Restores repeat only if it was on before baby mode; otherwise the current value is kept.
    	if(mRepeatBeforeBabyMode)
    	{
    		mRepeat = true;
			Toast.makeText(mContext, R.string.repeat_on, Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	super.onPrepareOptionsMenu(menu);
    	
    	// Sets the title on every menu preparation so it follows changes made by babyModeOn and
    	// babyModeOff.
    	MenuItem m = menu.findItem(MENU_REPEAT);
    	if(mRepeat)
    	{
    		m.setTitle(R.string.repeat_off);
    	}
    	else
    	{
    		m.setTitle(R.string.repeat_on);
    	}
    	
    	return true;
    }
}
