/*
 * Keeps fifty star sprites scattered over the game sky and scrolls them down one pixel per draw,
 * wrapping each back above the top once it passes ShootGameMode.sky_height. init must load the
 * three star bitmaps before onRealDraw, since each star selects one of them by index.
 */
package sunny_day.kids_piano_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.util.Vector;

public class ShootGameSky {
	
	private Vector<MoveObject> stars = new Vector<MoveObject>();
	private Bitmap starBmps[] = new Bitmap[3];
	
	public void init(KidsPiano context, PianoView view) {
		
		starBmps[0] = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.star1)).getBitmap();
		starBmps[1] = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.star2)).getBitmap();
		starBmps[2] = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.star3)).getBitmap();
		
		initStars();
	}
	
	public void onRealDraw(Canvas canvas) {
		for(int ii=0;ii<stars.size();ii++){
			MoveObject star = stars.get(ii);
			
			if(star != null) {
			
				PianoView.drawPic(canvas, starBmps[star.mPicIdx], 0, 0, 
						starBmps[star.mPicIdx].getWidth(), starBmps[star.mPicIdx].getHeight(), 
						star.xx, star.yy,
						starBmps[star.mPicIdx].getWidth(), starBmps[star.mPicIdx].getHeight());
				
				// Movement is tied to drawing, so every onRealDraw call moves each star one pixel.
				star.yy ++;
				
				if(star.yy > ShootGameMode.sky_height) {
					star.yy = -10;
				}
			}
		}  
	}
	
	
	private void initStars() {
		for(int ii=0; ii<50; ii++) {
			int xx = ShootGameMode.mRand.nextInt(ShootGameMode.sky_width);
			// Start heights range from -10 to sky_height - 11, so some stars begin partly above
			// the top.
			int yy = ShootGameMode.mRand.nextInt(ShootGameMode.sky_height) - 10;
			MoveObject star = new MoveObject(xx, yy, ShootGameMode.mRand.nextInt(3));
			stars.add(star);
		}  
	}
}
