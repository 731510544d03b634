/*
 * Hosts the piano and its modes. onCreate reads the "mode" intent extra and picks the layout, with
 * an ad banner for two of the games. It chooses the piano template, then installs a BaseMode
 * subclass through goMode. Touches are scaled and passed to that mode, and menu callbacks go to it
 * first. Hardware volume keys set and save the music volume and show an overlay that a timer
 * hides. Baby mode blocks keys and holds a screen wake lock between onResume and onPause. If the
 * screen does not fit the mode, only a bare BaseMode is installed and landscape is requested.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;

public class KidsPiano extends Activity {
	
	private SoundManager mSoundManager = null;
	
	private PianoView mPianoView;
	/**
	 * Mode IDs 1..6 are real modes and 7 is the bare fallback. Code compares against
	 * MOUSE_GAME_MODE, so IDs of 4 and above count as games.
	 */
	public static final int UNKNOWN_MODE = 0;
	public static final int SELF_PLAY_MODE = 1;
	public static final int PLAY_SONG_MODE = 2;
	public static final int PLAY_EXERCISE_MODE = 3;
	public static final int MOUSE_GAME_MODE = 4;
	public static final int FANFANLE_GAME_MODE = 5;
	public static final int SHOOT_GAME_MODE = 6;
	
	public static final int BASE_MODE = 7;
	private BaseMode mMode;
	private int mModeID = UNKNOWN_MODE;
	
	private int mAudioMax = 0;
	private int mCurrentAudio = 0;
	
	private boolean mBabyMode = false;
	private AudioManager mAudioManager;
	private Timer mExecuteSchedule = null;
	/**
	 * Records whether the wake lock is held, so that repeated lock or unlock calls do not acquire
	 * or release it twice; both methods check it under synchronized(this).
	 */
	private boolean mLocked = false;
	private WakeLock mWakeLock = null;
	/**
	 * SharedPreferences key for the saved music volume, written by onKeyDown and read by onResume.
	 */
	static final String AUDIO_VOL = "piano_audio";
	
	public static final int MENU_MODE_BEGIN_ID = 51;
	
	/**
	 * Menu item IDs follow each other upward from Menu.FIRST.
	 */
	protected static final int MENU_SKIN = Menu.FIRST;
	protected static final int MENU_BABY_MODE = MENU_SKIN + 1; 
	protected static final int MENU_PIANO_SOUND = MENU_BABY_MODE + 1;
	protected static final int MENU_KIDS_SOUND = MENU_PIANO_SOUND + 1;
	protected static final int MENU_MORE_SOUND = MENU_KIDS_SOUND + 1;	
	
	public void lock() {
		synchronized (this) {
			if(mLocked == false) {					
				if(mWakeLock == null) {
					// The wake lock is created on the first lock() call and reused afterwards.
					mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					    	PowerManager.SCREEN_BRIGHT_WAKE_LOCK  
					    	| PowerManager.ON_AFTER_RELEASE, "MyActivity");
				}				
				mWakeLock.acquire();
				mLocked = true;							
			}
		}
	}

	public void unlock() {
		synchronized (this) {
			if(mLocked) {
				if(mWakeLock != null) {
					mWakeLock.release();
				}
				mLocked = false;
			}
		}
	}
	
	public boolean isBabyMode() {
    	return this.mBabyMode;
    }        
	
	private boolean isValidMode(int mode) {
		return mode > UNKNOWN_MODE && mode < BASE_MODE;
	}
	
	public boolean isPortraitScreen() {
		return mModeID == SHOOT_GAME_MODE;
	}
	
	public boolean isPortraitScreen(int mode) {
		return mode == SHOOT_GAME_MODE;
	}
	
	private AdView adView = null;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Intent intent = getIntent();
        int mode = intent.getIntExtra("mode", SELF_PLAY_MODE);
        
        // Any value of 4 or more, including out-of-range ones, selects the game layout.
        if(mode >= MOUSE_GAME_MODE) {
        	setContentView(R.layout.gamemain);        	
        	
        	// Create the adView
        	if(mode == FANFANLE_GAME_MODE || mode == SHOOT_GAME_MODE) {
	            this.adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));
	            LinearLayout layout = (LinearLayout)findViewById(R.id.admob_layout_1);
	            layout.setGravity(Gravity.CENTER_HORIZONTAL);
	            // Add the adView to it
	            layout.addView(this.adView);
	            // Initiate a generic request to load it with an ad
	            AdRequest adReq = new AdRequest();
	            adReq.addKeyword("kids");
	            adReq.addKeyword("child");
	            this.adView.loadAd(adReq);
        	}
        } else {
        	setContentView(R.layout.main);
        }
        mPianoView = (PianoView)findViewById(R.id.piano_view);
                      
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        // The template is chosen before the view is initialised with the screen size.
        chooseTemplate(mode);
        mPianoView.init(screenWidth, screenHeight);
        
        // Sound, mode and volume range are set up only when the mode is portrait or the view
        // reports landscape. Otherwise mAudioManager stays null and mAudioMax stays 0.
        if(isPortraitScreen(mode) || mPianoView.isLandscapeOrient()) {       
	        mSoundManager = SoundManager.getInstance();
	        mSoundManager.init(this, 0);
	                
	        // Invalid IDs fall back to self-play here, after chooseTemplate has already used the
	        // unchecked value.
	        if(isValidMode(mode) == false)
	        	mode = SELF_PLAY_MODE;
	        
	        if(mode == PLAY_SONG_MODE){
	        	// The song ID is stored through a static setter before goMode creates the
	        	// PlaySongMode.
	        	PlaySongMode.setSongID(intent.getIntExtra("song_id", 0));        	
	        }
	        goMode(mode);
	        
	        if(mAudioManager == null) {
	        	mAudioManager = ((AudioManager)getSystemService(AUDIO_SERVICE));
	        }
	        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        mPianoView.setMaxVolume(mAudioMax);
        }
        else {
        	goMode(BASE_MODE);
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);        	
        }
    }	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// In baby mode every key except MENU is consumed (true is returned) and a toast explains
		// how to turn it off.
		if(mBabyMode == false || keyCode == KeyEvent.KEYCODE_MENU) {			
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				
				// Holding or repeating a volume key cancels the pending hide, so the overlay stays
				// up until 1.5 s after the last press.
				if(mExecuteSchedule != null) {
					mExecuteSchedule.cancel();
				}
				mExecuteSchedule = null;
				System.gc();
				
				mPianoView.setShowVolumeControl(true);
				int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					current--;
				}
				else {
					current++;
				}
												
				// Clamps to the stream range. Example: with a maximum of 15 at level 15, volume up
				// gives 16, which is cut back to 15.
				if(current < 0) {
					current = 0;
				}
				else if(current > mAudioMax) {
					current = mAudioMax;
				}								
				setVolume(current);
				
				SharedPreferences sp = getSharedPreferences(Piano.KIDS_PIANO, 
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();		
				editor.putInt(AUDIO_VOL, current);
				editor.commit();
				
				// The Timer is a daemon, and its task runs on the timer thread, which is why
				// HideVolumeTask calls postInvalidate.
				mExecuteSchedule = new Timer(true);
				mExecuteSchedule.schedule(new HideVolumeTask(mPianoView), 1500);
				
	        } else {
	        	bRet = super.onKeyDown(keyCode, event);
	        }      
		} else {
			Toast.makeText(this, R.string.off_baby_mode, 
					Toast.LENGTH_SHORT).show();
		}
		return bRet;		 		
	}
	
	private class HideVolumeTask extends java.util.TimerTask {
		PianoView mPianoView;
	
		public HideVolumeTask(PianoView pianoView) {
			mPianoView = pianoView;
		}
		
		public void run() {			
			mPianoView.setShowVolumeControl(false);
			mPianoView.postInvalidate();
		}
	}
	
	/**
	 * Flag 0 changes the music stream without showing the system volume UI; the view's own overlay
	 * shows the level instead.
	 */
	private void setVolume(int current) {
		mCurrentAudio = current;
		mPianoView.setCurrentVolume(mCurrentAudio);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
				mCurrentAudio, 0);
	}
	
	private boolean isGameMode(int iModeID) {
		// True for the three game IDs 4..6 and also for any ID above 7.
		return iModeID >= MOUSE_GAME_MODE  && iModeID != BASE_MODE; 
	}
	
	private boolean isSelfPlayMode(int iModeID) {
		return iModeID == SELF_PLAY_MODE;
	}
	
	private void chooseTemplate(int iModeID) {
		if(isGameMode(iModeID)) {											
			// Game IDs map in order onto templates from TEMPLATE_MOUSE_GAME: 4 gives that
			// template, 5 the next, 6 the one after.
			Piano.getInstance().chooseTemplate(
					iModeID + Piano.TEMPLATE_MOUSE_GAME - MOUSE_GAME_MODE);
		} else {
			SharedPreferences sp = getSharedPreferences(Piano.KIDS_PIANO, 
	        		MODE_PRIVATE);
			// Other modes use the skin saved by the skin screen, defaulting to the pink duck
			// template.
			int iTemplateSkinID = sp.getInt(Piano.TEMPLATE_SKIN, Piano.TEMPLATE_PINK_DUCK);						
			Piano.getInstance().chooseTemplate(iTemplateSkinID);
		}		 
	}
	
	public void goMode(int iModeID) {
		// Switching to the current mode does nothing, and an unknown ID returns before any state
		// changes.
		if(iModeID == mModeID)
			return;
		
		BaseMode modeNew;				
		switch(iModeID) {
		case KidsPiano.SELF_PLAY_MODE:
			modeNew = new SelfPlayMode();
			break;
		case KidsPiano.PLAY_SONG_MODE:
			modeNew = new PlaySongMode();
			break;
		case KidsPiano.PLAY_EXERCISE_MODE:
			modeNew = new PlayExercise();
			break;
		case KidsPiano.MOUSE_GAME_MODE:
			modeNew = new HitMouseGameMode();					
			break;
		case KidsPiano.FANFANLE_GAME_MODE:
			modeNew = new FanFanGameMode();
			break;
		case KidsPiano.SHOOT_GAME_MODE:
			modeNew = new ShootGameMode();
			break;
		case KidsPiano.BASE_MODE:
			modeNew = new BaseMode();
			break;		
		default:
			return;
		}
		
		// The new mode is initialised and given to the view before the old one is destroyed, so
		// mMode is never set to a mode that has not been initialised.
		modeNew.init(this, mPianoView);			
		BaseMode oldMode = mMode;
		mMode = modeNew;
		mModeID = iModeID;
		mPianoView.setMode(mMode);		
		if(oldMode != null) {
			oldMode.destroy();
		}				
	}
	
	protected void onDestroy() {
		// Cancels the hide timer first, then releases the mode, view, sound manager and ad view.
		if(mExecuteSchedule != null) mExecuteSchedule.cancel();
		if(mMode != null) mMode.destroy();
		mPianoView.destroy();
		if(mSoundManager != null) mSoundManager.destroy();		
		if(adView != null){
			adView.destroy();
			adView = null;
		}
		
		super.onDestroy();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(mMode != null) {
			int iAction = event.getAction();
			int x = (int)event.getX();
	    	int y = (int)event.getY();
	    	
	    	// When the view is scaled, touch points are multiplied by the view's factor before
	    	// reaching the mode. Example: a factor of 1.5 turns x 200 into 300.
	    	if(PianoView.isScale()) {
	    		x = (int)(x*PianoView.getMouseScaleSize());
		    	y = (int)(y*PianoView.getMouseScaleSize());
	    	}
	    	
			if(mMode.onTouchEvent(iAction, x, y)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	protected void onResume() {		
		super.onResume();		
		
		// The Si option is reapplied on each resume, so a change made in another screen takes
		// effect; drawKey in the mouse game reads it.
		int iUseSi = Piano.getStorageValue(this, Piano.OPTIONS_SI, 0);
		Piano.getInstance().setSi(iUseSi == 1);						
		
		chooseTemplate(mModeID);
		
		mPianoView.resetSkin();		
		if(isGameMode(mModeID)) {
			// Game modes always use the gamemain layout's GamePianoView.
			((GamePianoView)mPianoView).start();
		}
				
		if(mAudioManager == null) {
        	mAudioManager = ((AudioManager)getSystemService(AUDIO_SERVICE));        	
		}
		SharedPreferences sp = getSharedPreferences(Piano.KIDS_PIANO, 
				MODE_PRIVATE);
		// The default is 60% of the maximum, for example 9 when the maximum is 15.
		int iAudio = sp.getInt(AUDIO_VOL, (int)(mAudioMax * 0.6));
		setVolume(iAudio);
		
		if(mMode != null) {
			mMode.onResume();
		}
		
		// onPause always unlocks, so baby mode takes the wake lock again here.
		if(isBabyMode()) {
	    	lock();
	    }			
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// The lock item is always shown, the skin item only outside games, the sound submenu only
    	// in self-play, and the mode may add its own items.
    	menu.add(0, MENU_BABY_MODE, Menu.NONE, R.string.screen_lock);
    		
    	if(isGameMode(mModeID) == false) {
    		menu.add(0, MENU_SKIN, Menu.FIRST, R.string.change_skin);
    		if(isSelfPlayMode(mModeID)) {        		
    			SubMenu soundMenu = menu.addSubMenu(0, 0, 
    					Menu.FIRST + 1, 
    					R.string.change_sound);        		
    			
    			soundMenu.add(0, MENU_PIANO_SOUND, Menu.NONE, R.string.piano_sound);
    			soundMenu.add(0, MENU_KIDS_SOUND, Menu.NONE, R.string.kids_sound);
    			soundMenu.add(0, MENU_MORE_SOUND, Menu.NONE, R.string.more_sound);
    		}
    	}
    	
    	if(mMode != null) mMode.onCreateOptionsMenu(menu);
        return true;
    }
	
	/**
	 * Entering baby mode stops any recording first; both branches call into mMode without a null
	 * check.
	 */
	private void changeBabyMode(MenuItem itemLockScreen) {		
		mBabyMode = !mBabyMode;		
		if(mBabyMode) {					
			Toast.makeText(this, R.string.screen_lock, 
					Toast.LENGTH_SHORT).show();
			itemLockScreen.setTitle(R.string.screen_unlock);    			
			if(mMode.isRecording()) {
				mMode.stopRecording(true);    				
			}							
			mMode.babyModeOn();
			lock();
		} else {
			Toast.makeText(this, R.string.screen_unlock, 
					Toast.LENGTH_SHORT).show();
			itemLockScreen.setTitle(R.string.screen_lock);	    			
			mMode.babyModeOff();
			unlock();
		}
		mPianoView.invalidate();
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bRet;
    	// The mode gets the first chance at every item, and only items it declines reach the
    	// activity's switch.
    	if(mMode != null && mMode.onOptionsItemSelected(item)){
    		bRet = true;
    	}
    	else {
    		bRet = true;
    		switch (item.getItemId()) {
			case MENU_SKIN:
				Intent changeSkin = new Intent();
				changeSkin.setClass(this, SkinsActivity.class);
				startActivity(changeSkin);
				break;
			case MENU_BABY_MODE:
				changeBabyMode(item);
				break;
			case MENU_PIANO_SOUND:
				if(mMode != null) {
					mMode.ChangeSoundType(0);
					mPianoView.invalidate();
				}								
				break;
			case MENU_KIDS_SOUND:
				if(mMode != null) {
					mMode.ChangeSoundType(1);
					mPianoView.invalidate();
				}								
				break;
			case MENU_MORE_SOUND:
				Toast.makeText(this, R.string.purchaseMessage, 
						Toast.LENGTH_LONG).show();
				break;
			default:				
				bRet = super.onOptionsItemSelected(item);
				break;
			}
    	}		    	
        return bRet;
    }
    
    protected void onPause() {
    	super.onPause();
    	if(mMode != null) mMode.onPause();    	
    	unlock();
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean bRet = super.onPrepareOptionsMenu(menu);
		// When a mode exists, its result replaces the one from the default handler.
		if(mMode != null) bRet = mMode.onPrepareOptionsMenu(menu);    		
        return bRet;
    }
}
