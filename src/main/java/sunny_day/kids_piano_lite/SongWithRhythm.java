package sunny_day.kids_piano_lite;

import java.io.InputStream;
import java.util.Vector;

/**
 * Holds a parsed melody: each unit pairs a note code with a rhythm code, and rhythm codes map to
 * note lengths in milliseconds.
 */
public class SongWithRhythm {
	// Song type
	public static final byte TYPE_NOTATION = 0;
	public static final byte TYPE_RHYTHM = 1;

	// Rhythm
	public static final int RHYTHM_NONE = 0;
	public static final int RHYTHM_2 = 1;
	public static final int RHYTHM_1 = 2;
	public static final int RHYTHM_DEFAULT = 3;
	/**
	 * Shares the value 3 with RHYTHM_DEFAULT, so a note with no rhythm letter lasts a half beat.
	 */
	public static final int RHYTHM_1_2 = 3;
	public static final int RHYTHM_1_4 = 4;
	public static final int RHYTHM_1_8 = 5;
	public static final int RHYTHM_1_1_2 = 6;
	public static final int RHYTHM_1_2_1_4 = 7;
	public static final int RHYTHM_1_4_1_8 = 8;

	public static final int FAST_RHYTHM = 1;
	public static final int SLOW_RHYTHM = 0;
	
	private int mRhythmSpeed = SLOW_RHYTHM;
	
	private int mNextPos = 0;
	
	
	/**
	 * @brief The notation and rhythm pair.
	 * 
	 */
	public class NotationUnit
	{
		public byte mNotation;
		public byte mRhythm;
		
		public NotationUnit(byte notation, byte duration){
			this.mNotation = notation;
			this.mRhythm = duration;
		}
		
		public NotationUnit(int notation, int duration){
			this.mNotation = (byte)notation;
			this.mRhythm = (byte)duration;
		}	
	}
	
	private Vector<NotationUnit> mNotationUnits = new Vector<NotationUnit>();
	
	// Unknown notation.
	public final NotationUnit UNKNOWN_NOTATION_UNIT = new NotationUnit(0, 0);
	
	// End notation unit.
	public final NotationUnit END_NOTATION_UNIT = new NotationUnit(Piano.END_KEY, 0);
	
	public SongWithRhythm () {

	}
	
	/**
	 * The base tick is 124 ms when fast and 93 ms when slow; any other speed counts as slow.
	 */
	public long getTimerUnit() {
		long iUnit = 0l;
		
		switch(mRhythmSpeed) {
		case FAST_RHYTHM:
			iUnit = 124;
			break;
		case SLOW_RHYTHM:
		default:		
			iUnit = 93;
			break;
		}
		
		return iUnit;
	}
	
	public long getRhythmMilliSecond(int rhythm) {
		long iMilliSecond = 0l;
		
		switch(mRhythmSpeed) {
		case FAST_RHYTHM:
			iMilliSecond = getFastRhythmMilliSecond(rhythm);
			break;
		case SLOW_RHYTHM:
		default:
			iMilliSecond = getSlowRhythmMilliSecond(rhythm);
			break;
		}
		
		return iMilliSecond;
	}
	
	/**
	 * The fast table is shorter overall: a whole note lasts 500 ms against 750 ms in the slow
	 * table. Its 1/4 and 1/8 both give 125 ms. Unknown codes give 0.
	 */
	public long getFastRhythmMilliSecond(int rhythm) {
		long iMilliSecond = 0;
		
		switch(rhythm) {
		case RHYTHM_NONE:
			iMilliSecond = 0;
			break;
		case RHYTHM_1:
			iMilliSecond = 500;
			break;
		case RHYTHM_2:
			iMilliSecond = 1000;
			break;
		case RHYTHM_1_2:
			iMilliSecond = 250;
			break;
		case RHYTHM_1_4:
			iMilliSecond = 250/2;
			break;
		case RHYTHM_1_8:
			iMilliSecond = 250/2;
			break;
		case RHYTHM_1_1_2:
			iMilliSecond = 1000*3/4;
			break;
		case RHYTHM_1_2_1_4:
			iMilliSecond = 250*3/2;
			break;
		case RHYTHM_1_4_1_8:
			iMilliSecond = 250;
			break;
		}
		
		return iMilliSecond;
	}
	
	/**
	 * Halves from a 1500 ms base: 1/2 gives 375, 1/4 gives 187, 1/8 gives 93; dotted 1/2 gives
	 * 562.
	 */
	public long getSlowRhythmMilliSecond(int rhythm) {
		long iMilliSecond = 0;
		
		switch(rhythm) {
		case RHYTHM_NONE:
			iMilliSecond = 0;
			break;
		case RHYTHM_1:
			iMilliSecond = 1500/2;
			break;
		case RHYTHM_2:
			iMilliSecond = 1500;
			break;
		case RHYTHM_1_2:
			iMilliSecond = 1500/2/2;
			break;
		case RHYTHM_1_4:
			iMilliSecond = 1500/2/2/2;
			break;
		case RHYTHM_1_8:
			iMilliSecond = 1500/2/2/2/2;
			break;
		case RHYTHM_1_1_2:
			iMilliSecond = 1500*3/4;
			break;
		case RHYTHM_1_2_1_4:
			iMilliSecond = 1500/2/2*3/2;
			break;
		case RHYTHM_1_4_1_8:
			iMilliSecond = 1500/2/2*3/4;
			break;
		}
		
		return iMilliSecond;
	}
	
	/**
	 * @brief Read a song file and initializes the song.
	 * 
	 * This function reads a file and then parse the format to initialize the song data.
	 * 
	 * @param fIn
	 */
	public boolean init(InputStream fIn) {
		boolean bResult = true;	
		try
		{
			mNotationUnits.clear();
			resetPos();
			mRhythmSpeed = SLOW_RHYTHM;
			
			byte curNotation = 0;
			// A rhythm letter sets the length of the note held before it, and the length falls
			// back to the default for each new note.
			byte curRhythm = RHYTHM_DEFAULT; // Default rhythm is 1/2.
			
			// Read notation and rhythm from the file.
			int c = 0;
			while((c = fIn.read()) >= 0)
			{
				// Read a notation charactor or a rhythm charactor from the file.
				int val = 0;
				int type = TYPE_NOTATION;
				
				if(c >= '1' && c <= '7') {
					val = c - '1' + Piano.MEDIUM_KEY_1;
					type = TYPE_NOTATION;
				}
				else if(c >= 'A' && c <= 'C') { // For high notations.
					val = c - 'A' + Piano.HIGH_KEY_1;
					type = TYPE_NOTATION;
				}
				else if(c >= 'e' && c <= 'g') {
					val = c - 'e' + Piano.LOW_KEY_5;
					type = TYPE_NOTATION;
				}
				else if(c == '^') {
					val = Piano.KEY_6_SHENG;
					type = TYPE_NOTATION;
				}
				else if(c == '$') {
					val = Piano.KEY_4_SHENG;
					type = TYPE_NOTATION;
				}
				else if(c >= 'p' && c <= 'w') { // p, q, r, s, t, u, v, w
					// The letters p to w give rhythm codes 1 to 8.
					val = c - 'p' + 1;
					type = TYPE_RHYTHM;
				}
				else if(c == '0') {				// For rests.
					val = Piano.KEY_NOSOUND;
					type = TYPE_NOTATION;
				}
				else if(c == 'F')	{	// Change the melody speed based on the result of c = 'F'. Fast or Slow
					mRhythmSpeed = FAST_RHYTHM;
					continue;
				}
				else {
					// Skip any other character.
					continue;
				}
				
				// Save the data from the file.
				if(type == TYPE_NOTATION) {
					
					// Put previous notation data to the melody list and then shift to next notation.
					if(curNotation != 0) {
						mNotationUnits.add(new NotationUnit(curNotation, curRhythm));
						curRhythm = RHYTHM_DEFAULT;
					}
					
					curNotation = (byte)val;
				}
				else if(type == TYPE_RHYTHM) {
					curRhythm = (byte)val;
				}
			}
	
			
			// Put previous notation data to the melody list.
			if(curNotation != 0) {
				mNotationUnits.add(new NotationUnit(curNotation, curRhythm));	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any read failure returns false, but the notes already parsed stay in the list.
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * @brief Get notation and rhythm based on index.
	 * @param iIndex
	 */
	public final NotationUnit getNotation(int iIndex){
		int iNotationCnt = mNotationUnits.size();
		
		NotationUnit unit = null;
		// An index equal to the count returns END_NOTATION_UNIT (code 200) instead of failing, and
		// indexes out of range return the unknown unit.
		if(iIndex < 0 || iIndex > iNotationCnt)
			return UNKNOWN_NOTATION_UNIT;
		else if(iIndex == iNotationCnt)
			return END_NOTATION_UNIT;
		else {
			unit = mNotationUnits.get(iIndex);
		}
		
		return unit;
	}
	
	public void resetPos () {
		mNextPos = 0;
	}
	
	/**
	 * Returns the wait until the next playable note: the current note's length plus the lengths of
	 * any rests or invalid codes after it.
	 */
	public long moveToNextNotation () {
		long timer = 0l;
		
		if(mNextPos < mNotationUnits.size()) {
			NotationUnit unit = mNotationUnits.get(mNextPos);
			if(Piano.isValidKey(unit.mNotation)) {
				timer += getRhythmMilliSecond(unit.mRhythm);
			}
			
			mNextPos ++;
			
			while (mNextPos < mNotationUnits.size()) {
				unit = mNotationUnits.get(mNextPos);
				
				if(Piano.isValidKey(unit.mNotation)) {
					return timer;
				}
				else {
					timer += getRhythmMilliSecond(unit.mRhythm);
				}
				
				mNextPos ++;
			}
		}
		else {
			// Once the song is over, a very large wait (10,000,000 ms) means nothing plays again.
			timer = 10000000l;
		}	
		
		return timer;
	}
}
