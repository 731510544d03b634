/*
 * Loads short audio clips into one SoundPool and plays them by integer id through a shared
 * singleton. init releases any earlier pool, builds a new one, and maps each piano key id and each
 * effect id to the sample id returned by SoundPool.load. The sound type only changes which clips
 * back the eight middle keys; the extra low and high keys and the effects are the same for both
 * types. Every public play method ends in playSound, which looks up the map and plays at fixed
 * volume.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager {
	
	/**
	 * Shared instance handed out by getInstance; callers must call init on it before any play
	 * method has an effect.
	 */
	public static SoundManager	_INSTANCE = new SoundManager();
	
	public final static int PIANO_SOUND_TYPE = 0;
	public final static int KIDS_SOUND_TYPE = 1;
	
	/**
	 * Effect ids 1000 to 1006 live in the same map as the key ids and are played through the same
	 * playSound path.
	 */
	public final static int TRY_AGAIN = 1000;
	public final static int GOOD_WORK = 1001;
	public final static int HIT_MISSED = 1002;
	public final static int HIT_MATCH = 1003;
	public final static int FAFA_PASS = 1004;
	public final static int SHOOT_HIT = 1005;
	public final static int PIANO_HIT = 1006;
	
	private SoundPool			mSoundPool ;
    /**
     * Maps a key or effect id to the sample id that SoundPool.load returned for it; replaced on
     * each init and set to null by destroy.
     */
    private HashMap<Integer,	Integer> mSoundPoolMap;
	
	/**
	*
	* Returns the single instance of the Sound Manager.
	*
	* @return Returns the single instance of the SoundManager
	*/
	static public SoundManager getInstance(){
		return _INSTANCE;
	}

	/**
	 * Calling destroy first releases the previous pool, so calling init again, for example to
	 * switch sound type, does not keep the old samples loaded.
	 */
	public void init(Context context, int iSoundType) {
		destroy();
		
		// SoundPool(int maxStreams, int streamType, int srcQuality) 
		mSoundPool = new SoundPool(Piano.getValidKeyCnt(), AudioManager.STREAM_MUSIC, 0); 
		mSoundPoolMap = new HashMap<Integer, Integer>();
		// Any value other than KIDS_SOUND_TYPE falls through to the default branch and loads the
		// piano clips.
		switch (iSoundType) {
		case KIDS_SOUND_TYPE:{
			//作为常规音符,kids sound用数字1,2,3...表示.最好和piano sound保持一致(范围1~8)	
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_1, mSoundPool.load(context, R.raw.kids_do,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_2, mSoundPool.load(context, R.raw.kids_re,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_3, mSoundPool.load(context, R.raw.kids_mi,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_4, mSoundPool.load(context, R.raw.kids_fa,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_5, mSoundPool.load(context, R.raw.kids_sol, 1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_6, mSoundPool.load(context, R.raw.kids_la,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_7, mSoundPool.load(context, R.raw.kids_ti,  1) );
			mSoundPoolMap.put(  Piano.HIGH_KEY_1, mSoundPool.load(context, R.raw.kids_sheng_do, 1) );
			
			break;}
		case PIANO_SOUND_TYPE:
		default:{
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_1, mSoundPool.load(context, R.raw.key1,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_2, mSoundPool.load(context, R.raw.key2,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_3, mSoundPool.load(context, R.raw.key3,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_4, mSoundPool.load(context, R.raw.key4,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_5, mSoundPool.load(context, R.raw.key5,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_6, mSoundPool.load(context, R.raw.key6,  1) );
			mSoundPoolMap.put(  Piano.MEDIUM_KEY_7, mSoundPool.load(context, R.raw.key7,  1) );
			mSoundPoolMap.put(  Piano.HIGH_KEY_1, mSoundPool.load(context, R.raw.key8,  1) );
			
			break;}
		}	
			
		//extra high and low keys use piano sounds for both sound types
		mSoundPoolMap.put(  Piano.HIGH_KEY_2, mSoundPool.load(context, R.raw.key_high_2,  1) );
	    mSoundPoolMap.put(  Piano.HIGH_KEY_3, mSoundPool.load(context, R.raw.key_high_3,  1) );
	    
	    mSoundPoolMap.put(  Piano.LOW_KEY_5, mSoundPool.load(context, R.raw.key_low_5,  1) );
	    mSoundPoolMap.put(  Piano.LOW_KEY_6, mSoundPool.load(context, R.raw.key_low_6,  1) );
	    mSoundPoolMap.put(  Piano.LOW_KEY_7, mSoundPool.load(context, R.raw.key_low_7,  1) );
			
	    mSoundPoolMap.put(  TRY_AGAIN, mSoundPool.load(context, R.raw.try_again,  1) );
	    mSoundPoolMap.put(  GOOD_WORK, mSoundPool.load(context, R.raw.good_work,  1) );
	    mSoundPoolMap.put(  HIT_MISSED,mSoundPool.load(context, R.raw.miss_mouse,  1) );
	    mSoundPoolMap.put(  HIT_MATCH, mSoundPool.load(context, R.raw.match,  1) );
	    mSoundPoolMap.put(  FAFA_PASS, mSoundPool.load(context, R.raw.pass,  1) );
	    mSoundPoolMap.put(  SHOOT_HIT, mSoundPool.load(context, R.raw.hit_note,  1) );
	    mSoundPoolMap.put(  PIANO_HIT, mSoundPool.load(context, R.raw.hit_piano,  1) );
		}
	
	/**
	 * Releases the pool's native resources; afterwards playSound fails on the null fields and only
	 * logs until init runs again.
	 */
	public void destroy() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}		
		
		mSoundPoolMap = null;
	}
	
	public void playTryAgain() {
		playSound(TRY_AGAIN);
	}
	public void playGoodWork() {
		playSound(GOOD_WORK);
	}
	public void playMissMouse() {
		playSound(HIT_MISSED);
	}
	public void playMatch() {
		playSound(HIT_MATCH);
	}
	public void playPass() {
		playSound(FAFA_PASS);
	}
	
	public void shootHit() {
		playSound(SHOOT_HIT);
	}
	
	public void pianoHit() {
		playSound(PIANO_HIT);
	}
	
	
	private void playSound(int iSoundID) {
		try{	
			// Unboxing the map result throws for an id that was never loaded, and also when init
			// has not run; the catch below turns both into a log line.
			int soundId = mSoundPoolMap.get(iSoundID);
		    // Both channels at half volume, priority 1, loop count 0 so the clip plays once, and
		    // rate 1.0 for normal speed.
		    float volume= 0.5f;
		    int priority = 1;
		    int no_loop = 0;
		    float normal_playback_rate = 1f;
		    mSoundPool.play(soundId, volume, volume, priority, no_loop, normal_playback_rate);       
		} 
		catch(Exception e){
			Log.e(this.toString(), "error: " + e.toString());
		}
	}
	
	/**
	 * Ids that fail Piano.is8PianoKey are ignored silently, so the same id space can be passed
	 * from different play modes.
	 */
	public void play8PianoKey(int iKeyID) {
		if (Piano.is8PianoKey(iKeyID))
			playSound(iKeyID);
	}
	
	/**
	 * Plays only ids Piano classes as low or high extra keys; the eight main keys are rejected
	 * here.
	 */
	public void playExtraKey(int iKeyID) {
		if (Piano.isLowKey(iKeyID) || Piano.isHighKey(iKeyID))
			playSound(iKeyID);	
	}
	
	/**
	 * Accepts any id that Piano.isValidKey allows, covering both the main and the extra keys.
	 */
	public void playPianoKey(int iKeyID) {	
		if (Piano.isValidKey(iKeyID))
			playSound(iKeyID);
	}
	

}
