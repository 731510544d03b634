/*
 * Custom view that draws the kids piano screen in logical coordinates and scales every drawing
 * call to the real screen by one shared factor. init creates the paint, loads the skin bitmaps
 * named by the Piano singleton and derives the scale from the screen size, dividing by a 320 or
 * 480 reference side. The scale and logical size are static, so the static drawPic and drawLine
 * helpers and other classes read the same values. onDraw hands the scene to the current mode, then
 * lays a volume bar over the left board. init and setMode must both run before the first onDraw,
 * and setMaxVolume before the bar can show.
 */
package sunny_day.kids_piano_lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

//视图
public class PianoView extends View {
	public final static int LEFT_BOARD_WIDTH = 48;
	/**
	 * Raw sizes are the pixel sizes passed in; mScreenWidth and mScreenHeight are those sizes
	 * converted to logical units.
	 */
	private static int mRawScreenWidth = 0;
	private static int mRawScreenHeight = 0;
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static boolean mScale = false;
	private static float mScaleSize = 1.0f;
	/**
	 * Reciprocal of mScaleSize, used to turn pixel measurements back into logical units.
	 */
	private static float mMouseScaleSize = 1.0f;
	
	private int mVolumeGreenColor = Color.rgb(0, 255, 0);
	private int mVolumeWhiteColor = Color.rgb(255, 255, 255);         
	private int mVolumeGreenWidth = 20;	//绿色部分宽度
	private int mVolumeGreenHeight = 200; //绿色部分高度
	/**
	 * -1 means unset; onDraw skips the volume bar until both the maximum and the current volume
	 * have been set.
	 */
	private int mVolumeMax = -1;
	private int mVolumeCurrent = -1;
	private int mVolumeEachHeight = -1;
	
	private Piano mPiano;
	private BaseMode mMode;
	public CLeftKeysPanel mLeftKeysPanel;
	//图片资源
	private Bitmap mBmpBK_Normal = null;	//琴键（正常）
	private Bitmap mBmpBK_Light = null;		//琴键（亮）
	private Bitmap mBmpBubble = null;		//气泡
	private Bitmap mBmpNotation = null;		//乐谱
	private Bitmap mBmpVolume = null;		//音量
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	
	private boolean mbShowVolumeControl = false;
	private Paint mPaint = null;

	/**
	 * 1 enables drawNotation. Each constructor reads it from storage, defaulting to 1.
	 */
	private int mNotification = 1;
	
	public PianoView(Context context) {
		super(context);
		mNotification = Piano.getStorageValue(context, Piano.OPTIONS_NOTIFY, 1);
	}

	public PianoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNotification = Piano.getStorageValue(context, Piano.OPTIONS_NOTIFY, 1);
	}
	
	public PianoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mNotification = Piano.getStorageValue(context, Piano.OPTIONS_NOTIFY, 1);
	}
	
	public boolean isLandscapeOrient(){
		return (mScreenWidth > mScreenHeight);
	}
	
	/**
	 * Measures at the scaled text size, then multiplies by mMouseScaleSize so the width comes back
	 * in logical units either way. Needs init first, because mPaint is created there.
	 */
	public float getTextWidth(int textsize, String s){
		float iRet;
		if (mScale){
			mPaint.setTextSize(textsize * mScaleSize);
			iRet = mPaint.measureText(s) * mMouseScaleSize;
		}else{
			mPaint.setTextSize(textsize);
			iRet = mPaint.measureText(s);
		}
		return iRet;
	}
	
	public Bitmap getBubbleBmp(){
		return mBmpBubble;
	}
	/////////////////Volume Control
	public void setShowVolumeControl(boolean bShow){
		mbShowVolumeControl = bShow;
	}
	public boolean getShowVolumeControl(){
		return mbShowVolumeControl;
	}
	public int getMaxVolume(){
		return mVolumeMax;
	}
	public void setMaxVolume(int nMax){
		// Integer division, so with a 200-unit bar and nMax 15 each step is 13 and the full scale
		// covers 195. nMax 0 throws ArithmeticException.
		mVolumeEachHeight = mVolumeGreenHeight / nMax;
		mVolumeMax = nMax;
	}
	public int getCurrentVolume(){
		return this.mVolumeCurrent;
	}
	public void setCurrentVolume(int nCurrent){
		mVolumeCurrent = nCurrent;
		invalidate();
	}
	/////////////////end Volume Control
	
	//设置运行模式
	public void setMode(BaseMode mode){
		mMode = mode;
	}
	
	public void destroy(){
		//释放资源
		if (mBmpBubble != null){
			mBmpBubble = null;
		}
		// The bubble reference is cleared only here; recycleBmp leaves it for loadBmp to
		// overwrite.
		this.recycleBmp();
	}
	//释放背景图片、音符图片资源
	private void recycleBmp(){
		// Only drops the references and then asks for a garbage collection.
		if (mBmpBK_Normal != null){
			mBmpBK_Normal = null;
		}
		if (mBmpBK_Light != null){
			mBmpBK_Light = null;
		}
		if (mBmpNotation != null){
			mBmpNotation = null;
		}
		if (mBmpVolume != null){
			mBmpVolume = null;
		}
		System.gc();
	}
	
	//载入图片资源
	private void loadBmp(int iBKNormalBmpID, int iBKLightBmpID, int iBubbleID, int iNotationID){
		// Slots whose ID is not positive stay null, and the draw methods skip null bitmaps.
		// mBitmapWidth and mBitmapHeight change only when a normal background is loaded.
		this.recycleBmp();
		
		if (iBKNormalBmpID > 0){
			mBmpBK_Normal = ((BitmapDrawable)getResources().getDrawable(iBKNormalBmpID)).getBitmap();
			mBitmapWidth = mBmpBK_Normal.getWidth();
			mBitmapHeight = mBmpBK_Normal.getHeight();
		}
		if (iBKLightBmpID > 0){
			mBmpBK_Light = ((BitmapDrawable)getResources().getDrawable(iBKLightBmpID)).getBitmap();
		}
		if (iBubbleID > 0){
			mBmpBubble = ((BitmapDrawable)getResources().getDrawable(iBubbleID)).getBitmap();
		}
		if (iNotationID > 0){
			mBmpNotation = ((BitmapDrawable)getResources().getDrawable(iNotationID)).getBitmap();
		}
		
		// The volume bitmap is loaded whatever the skin IDs are.
		mBmpVolume = ((BitmapDrawable)getResources().getDrawable(R.drawable.volume)).getBitmap();
	}
	//是否缩放了
	public static boolean isScale(){
		return mScale;
	}
	public static float getMouseScaleSize(){
		return mMouseScaleSize;
	}
	public static int getScreenWidth(){
		return mScreenWidth;
	}
	public static int getScreenHeight(){
		return mScreenHeight;
	}
	//比例缩放初始化
	private static void initScale(float scaleSize){
		// A factor within 1% of 1 counts as unscaled, so near-exact screens draw without
		// resampling.
		if (scaleSize > 0.99f && scaleSize < 1.01f){
			mScale = false;
			mScaleSize = 1.0f;
			mMouseScaleSize = 1.0f;
		}else{
			mScale = true;
			mScaleSize = scaleSize;
			mMouseScaleSize = 1f / mScaleSize;
		}
	}
	//初始化屏幕的宽和高(会根据宽和高设定缩放尺寸)
	private void initWidthHeight(int iWidth, int iHeight, boolean bClear){
		int iMaxWidth = iWidth;
		int iMaxHeight = iHeight;
		mRawScreenWidth = iWidth;
		mRawScreenHeight = iHeight;
		
		// Landscape screens with a width from 470 up to 719 stay unscaled. Others scale by
		// height/320 when wider than 3:2, otherwise by width/480. For example, 960x640 has a ratio
		// of exactly 1.5, so it scales by 960/480 = 2 and becomes 480x320 logical. Square screens
		// fall to the unscaled branch.
		if (iMaxWidth > iMaxHeight && !(iMaxWidth < 720 && iMaxWidth >= 470)){ //按320x480的尺寸进行缩放
			if (iMaxWidth / (float)iMaxHeight > 1.5){
				initScale(iMaxHeight / 320f);
			}else{
				initScale(iMaxWidth / 480f);
			}
		}else if (iMaxWidth < iMaxHeight && !(iMaxHeight < 720 && iMaxHeight >= 470)){
			if (iMaxHeight / (float)iMaxWidth > 1.5){
				initScale(iMaxWidth / 320f);
			}else{
				initScale(iMaxHeight / 480f);
			}
		}else{
			initScale(1.0f);
		}
		
		if (mScale){
			// Truncates, so a logical size can be one unit short of the exact quotient.
			mScreenWidth = (int)(iMaxWidth * mMouseScaleSize);
			mScreenHeight = (int)(iMaxHeight * mMouseScaleSize);
		}else{
			mScreenWidth = iMaxWidth;
			mScreenHeight = iMaxHeight;
		}
		//初始化左侧面板
		if (mLeftKeysPanel == null){
			mLeftKeysPanel = new CLeftKeysPanel();
		}
		mLeftKeysPanel.init(mScreenHeight, ((BitmapDrawable)getResources().getDrawable(Piano.getBrickKeys())).getBitmap(), bClear);
	}
	
	//初始化,载入图片资源,初始化宽和高
	public void init(int iWidth, int iHeight){
		// A fresh anti-aliased paint, shared by drawText, drawRect and getTextWidth.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		mPiano = Piano.getInstance();
		
		loadBmp(Piano.getInstance().getBK_Normal(), Piano.getInstance().getBK_Light(),
				Piano.getBubble(), Piano.getInstance().getPointer());
		
		initWidthHeight(iWidth, iHeight, true);
	}
	
	//重新更换皮肤
    public void resetSkin(){
    	// Reloads the bitmaps only; the scale and the left panel are left as they are.
    	loadBmp(Piano.getInstance().getBK_Normal(), Piano.getInstance().getBK_Light(),
				Piano.getBubble(), Piano.getInstance().getPointer());
    }
	
	//绘制字符串的效果
	public void drawText(Canvas canvas, int x, int y, int color, int textsize, CharSequence sText){
		mPaint.setColor(color);
		// The color, typeface and size stay set on the shared paint after the call.
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);//bold
		if (mScale){
			mPaint.setTextSize(textsize * mScaleSize);
			canvas.drawText(sText.toString(), x * mScaleSize, y * mScaleSize, mPaint);
		}else{
			mPaint.setTextSize(textsize);
			canvas.drawText(sText.toString(), x, y, mPaint);
		}
	}
	
	//绘制画面
	public static void drawPic(Canvas canvas, Bitmap bmp, int srcLeft, int srcTop, int srcWidth, int srcHeight, int dstLeft, int dstTop, int dstWidth, int dstHeight){
		Rect src = new Rect();
		Rect dst = new Rect();

		src.left = srcLeft;
		src.right = srcLeft + srcWidth;
		src.top = srcTop;
		src.bottom = srcTop + srcHeight;
		
		dst.left = dstLeft;
		dst.right = dstLeft + dstWidth;
		dst.top = dstTop;
		dst.bottom = dstTop + dstHeight;
		
		if (mScale){
			dst.left = (int)(dst.left * mScaleSize);
			dst.right = (int)(dst.right * mScaleSize);
			dst.top = (int)(dst.top * mScaleSize);
			dst.bottom = (int)(dst.bottom * mScaleSize);
		}
		
		canvas.drawBitmap(bmp, src, dst, null);
	}
	public void drawBubblePic(Canvas canvas, int iKeyID, int iScreenX, int iScreenY){
		if (mBmpBubble != null){
			// The sprite is picked by the current note ID and the key. drawBubbleNote uses row 2,
			// drawNormalExtraKey uses 0,0 and drawHighLightExtraKey uses 1,0.
			Rect rect = mPiano.getBubbleRect(Piano.getInstance().getNoteID(), iKeyID);
			PianoView.drawPic(canvas, mBmpBubble, rect.left, rect.top, rect.width(), rect.height(), iScreenX, iScreenY, rect.width(), rect.height());
		}
	}
	public void drawBubbleNote(Canvas canvas, int iKeyID, int iScreenX, int iScreenY){
		if (mBmpBubble != null){
			Rect rect = mPiano.getBubbleRect(2, iKeyID);
			PianoView.drawPic(canvas, mBmpBubble, rect.left, rect.top, rect.width(), rect.height(), iScreenX, iScreenY, rect.width(), rect.height());
		}
	}
	//画普通提示框
	public void drawNormalExtraKey(Canvas canvas, int iScreenX, int iScreenY){
		if (mBmpBubble != null){
			Rect rect = mPiano.getBubbleRect(0, 0);
			PianoView.drawPic(canvas, mBmpBubble, rect.left, rect.top, rect.width(), rect.height(), iScreenX, iScreenY, rect.width(), rect.height());
		}
	}
	//画声音按钮
	public void drawSoundBtn(Canvas canvas, int iScreenX, int iScreenY, int iSoundType){
		int rc;
		switch (iSoundType){
		case SoundManager.KIDS_SOUND_TYPE:
			rc = R.drawable.kids_sound_btn;
			break;
		default:
			rc = R.drawable.piano_sound_btn;
			break;
		}
		// A fixed 65x60 logical area, copied from the top-left corner of the button resource.
		Rect rect = new Rect(iScreenX, iScreenY, iScreenX + 65, iScreenY + 60);
		this.drawPic(canvas, rc, rect);
	}
	//画高亮提示框
	public void drawHighLightExtraKey(Canvas canvas, int iScreenX, int iScreenY){
		if (mBmpBubble != null){
			Rect rect = mPiano.getBubbleRect(1, 0);
			PianoView.drawPic(canvas, mBmpBubble, rect.left, rect.top, rect.width(), rect.height(), iScreenX, iScreenY, rect.width(), rect.height());
		}
	}
	//画音量
	public void drawVolumePic(Canvas canvas, int iScreenX, int iScreenY){
		//画容器
		if (mBmpVolume != null){
			Rect rect = mPiano.getVolumeRect();
			PianoView.drawPic(canvas, mBmpVolume, rect.left, rect.top, rect.width(), rect.height(), iScreenX, iScreenY, rect.width(), rect.height());
		}
	}

	//画发光琴键
	public void drawShinningKey(Canvas canvas, int iKeyID){
		if (mBmpBK_Light != null){
			Rect rectKeyBmp = mPiano.getPianoKeyRect(iKeyID);
			// The source and destination rectangles are the same, so the lit piece lands exactly
			// over the matching region of the full-screen background.
			PianoView.drawPic(canvas, mBmpBK_Light, rectKeyBmp.left, rectKeyBmp.top, rectKeyBmp.width(), rectKeyBmp.height(), rectKeyBmp.left, rectKeyBmp.top, rectKeyBmp.width(), rectKeyBmp.height());
			// Key 7 gets an extra overlay at the Si offset when isSi holds. A resource ID of 0
			// means there is none.
			if (iKeyID == 7){
				if (Piano.getInstance().isSi()){
					int rc = Piano.getInstance().getSiShineRCID();
					if (rc != 0){
						this.drawPic(canvas, rc, Piano.getInstance().getSiOffsetX(), Piano.getInstance().getSiOffsetY());
					}
				}
			}
		}
	}
	//画图
	public void drawPic(Canvas canvas, int rc, Rect rect){
		// The resource is fetched on every call rather than kept in a field.
		Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(rc)).getBitmap();
		PianoView.drawPic(canvas, bmp, 0, 0, rect.width(), rect.height(), rect.left, rect.top, rect.width(), rect.height());
	}
	//画图片（接口）
	public void drawPic(Canvas canvas, int rc, int x, int y) {
		Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(rc)).getBitmap();
		// Draws the whole bitmap at its own size, with its top-left corner at logical x,y.
		PianoView.drawPic(canvas, bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), x, y, bmp.getWidth(), bmp.getHeight());
	}
	
	public void drawReplayButton(Canvas canvas){
		this.drawPic(canvas, mPiano.getReplayBtnRCID(), mPiano.getReplayButtonRect());
	}
	public void drawRecordBtn(Canvas canvas){
		this.drawPic(canvas, mPiano.getRecordBtnRCID(), mPiano.getRecordBtnRect());
	}
	public void drawStopRecordBtn(Canvas canvas){
		this.drawPic(canvas, mPiano.getStopRecBtnRCID(), mPiano.getRecordBtnRect());
	}
	public void drawLyricsButton(Canvas canvas){
		this.drawPic(canvas, mPiano.getLyricsBtnRCID(), mPiano.getLyricsButtonRect());
	}
	public void drawAutoPlayButton(Canvas canvas, boolean bAutoPlay){
		if (bAutoPlay){
			this.drawPic(canvas, mPiano.getAutoPlayBtnRCID(), mPiano.getAutoPlayButtonRect());
		}else{
			this.drawPic(canvas, mPiano.getStopBtnRCID(), mPiano.getAutoPlayButtonRect());
		}
	}
	//画矩形
	public void drawRect(Canvas canvas, int color, int dstLeft, int dstTop, int dstWidth, int dstHeight){
		mPaint.setColor(color);
		Rect dst = new Rect();
		
		dst.left = dstLeft;
		dst.right = dstLeft + dstWidth;
		dst.top = dstTop;
		dst.bottom = dstTop + dstHeight;
		
		if (mScale){
			dst.left = (int)(dst.left * mScaleSize);
			dst.right = (int)(dst.right * mScaleSize);
			dst.top = (int)(dst.top * mScaleSize);
			dst.bottom = (int)(dst.bottom * mScaleSize);
		}
		
		canvas.drawRect(dst, mPaint);
	}
	//主界面上的牧场小鸭图
	public void drawDuck(Canvas canvas){
		if (mBmpBK_Normal != null){
			// The normal background is drawn full size at the logical origin, under every key and
			// bubble.
			PianoView.drawPic(canvas, mBmpBK_Normal, 0, 0, mBitmapWidth, mBitmapHeight, 
								0, 0, mBitmapWidth, mBitmapHeight);
			if (Piano.getInstance().isSi()){
				int rc = Piano.getInstance().getSiDarkRCID();
				if (rc != 0){
					this.drawPic(canvas, rc, Piano.getInstance().getSiOffsetX(), Piano.getInstance().getSiOffsetY());
				}
			}
		}
	}
	//绘制乐谱
	public void drawNotation(Canvas canvas, int iScreenX, int iScreenY){
		if (mNotification == 1 && mBmpNotation != null){
			// Draws a fixed 33x40 region, only while notation is enabled in storage.
			PianoView.drawPic(canvas, mBmpNotation, 0, 0, 33, 40, iScreenX, iScreenY, 33, 40);
		}
	}
	//画左侧面板
	public void drawLeftBoard(Canvas canvas){
		// Spans the full logical screen height.
		drawRect(canvas, Piano.getInstance().getLeftPanelColor(), 0, 0,  LEFT_BOARD_WIDTH, mScreenHeight);
	}
	//绘制画面
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int iw = this.getWidth();
		int ih = this.getHeight();
		// When the view keeps the raw width but gets shorter, the sizes are recomputed without
		// clearing the left panel. The raw height then takes the new value, so this runs once per
		// shrink.
		if (mRawScreenWidth == iw && ih < mRawScreenHeight){ //高度变小时重新计算尺寸
			initWidthHeight(iw, ih, false);
		}
	    
	    // Throws if setMode has not been called yet.
	    mMode.onDraw(canvas);	//各个状态重画
	    
	    if (this.getShowVolumeControl() && this.getCurrentVolume() > -1 && this.getMaxVolume() > -1){
		    drawLeftBoard(canvas);//左侧的大版

			// Logical coordinates: the green bar ends at y 245 and is 200 tall, so it starts at
			// 45.
			int x = 12 + 2;//绿色起来的地方
			int y = 245; //绿色结束的位置
			this.drawVolumePic(canvas, 8, 258);
			drawRect(canvas, mVolumeGreenColor, x, y - mVolumeGreenHeight, mVolumeGreenWidth, mVolumeGreenHeight);//绿
			// At full volume no white is drawn and the whole bar shows green.
			if (this.getMaxVolume() != this.getCurrentVolume()){
				
				x += 1;
				// With max 15 (step 13) and current 5, y = 245 - 65 - 1 = 179 and z = 200 - 65 - 2
				// = 133. White then covers 46 to 179 at x 15, 18 wide, leaving the green below 179
				// visible.
				y = y - getCurrentVolume() * mVolumeEachHeight - 1;
				int z = mVolumeGreenHeight - getCurrentVolume() * mVolumeEachHeight - 2; 
				drawRect(canvas, mVolumeWhiteColor, x, y - z, mVolumeGreenWidth - 2, z);//白
			}
	    }
	}
	
	//画线段
	public static void drawLine(Canvas canvas, int startX, int startY, int stopX, int stopY, Paint paint){
		// Only the endpoints are scaled; the stroke width of the caller's paint is not.
		if (mScale){
			startX = (int)(startX * mScaleSize);
			startY = (int)(startY * mScaleSize);
			stopX = (int)(stopX * mScaleSize);
			stopY = (int)(stopY * mScaleSize);
		}
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}
}
