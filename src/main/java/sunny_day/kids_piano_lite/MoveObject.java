/*
 * Holds a position (xx, yy), picture coordinates (mPicXX, mPicYY), a picture index and a removal
 * flag in public fields. Each constructor sets some of them and leaves the rest at 0 or false.
 */
package sunny_day.kids_piano_lite;

	class MoveObject {
	    	
	    	public int mPicIdx;
	    	public int mPicXX, mPicYY;
	    	public int xx, yy;
	    	public boolean mbRemoved;
	    	
	    	public MoveObject(int x, int y, int picIdx)
	    	{   
	    		xx = x; yy = y; mPicIdx = picIdx;
	    	}
	    	
	    	public MoveObject(int x, int y, int picX, int picY)
	    	{
	    		xx = x; yy = y; 
	    		mPicXX = picX; mPicYY = picY;
	    	}
	    	
	    	public MoveObject(int x, int y, int picX, int picY, int picIdx)
	    	{
	    		xx = x; yy = y; 
	    		mPicXX = picX; mPicYY = picY;
	    		mPicIdx = picIdx;
	    	}
	 };
