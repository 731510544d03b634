package sunny_day.kids_piano_lite;

	/**
	 * A positioned object with either a picture index or a picture offset. mbRemoved starts false.
	 */
	class MoveObject {
	    	
	    	public int mPicIdx;
	    	public int mPicXX, mPicYY;
	    	public int xx, yy;
	    	public boolean mbRemoved;
	    	
	    	public MoveObject(int x, int y, int picIdx)
	    	{   
	    		// The first assignments are overwritten right away. The last one sets the final
	    		// value.
	    		mPicIdx = 0; mPicXX = 0; mPicYY = 0;
	    		xx = 0; yy = 0; mbRemoved = false;    		
	    		xx = x; yy = y; mPicIdx = picIdx;
	    	}
	    	
	    	public MoveObject(int x, int y, int picX, int picY)
	    	{
	    		mPicIdx = 0; mPicXX = 0; mPicYY = 0;
	    		xx = 0; yy = 0; mbRemoved = false;
	    		xx = x; yy = y; 
	    		mPicXX = picX; mPicYY = picY;
	    	}
	    	
	    	public MoveObject(int x, int y, int picX, int picY, int picIdx)
	    	{
	    		mPicIdx = 0; mPicXX = 0; mPicYY = 0;
	    		xx = 0; yy = 0; mbRemoved = false;
	    		xx = x; yy = y; 
	    		mPicXX = picX; mPicYY = picY;
	    		mPicIdx = picIdx;
	    	}
	 };
