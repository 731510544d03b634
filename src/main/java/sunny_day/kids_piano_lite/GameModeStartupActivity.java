/*
 * Shows the game-mode menu. Three buttons launch the KidsPiano activity with a mode extra; the
 * fourth opens another app chosen from the current minute. A banner ad is loaded into the layout.
 * Every resume shows a loading dialog that a Handler closes after about two seconds. Choosing a
 * mode shows another loading dialog, which a background thread closes after three seconds.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class GameModeStartupActivity extends Activity {
	private static final int DIALOG_KEY_STARTPROGRESS = 1;
	private static final int MAX_PROGRESS = 10;
	
	private ProgressDialog mStartProgressDialog;
	private Handler mStartProgressHandler;
	
	private int iMode = 0;
	private int iRefGameType = 0;

	private int mStartProgress = 0;
	
	/**
	 * Which related app the fourth button promotes; REF_GAME_CNT is the number of choices.
	 */
	static final int REF_GAME_KIDS_MATHS = 0;
	static final int REF_GAME_KALEIDO = 1;
	static final int REF_GAME_KIDS_PUZZLE = 2;
	static final int REF_GAME_FOX_VS_TIGER = 3;
	static final int REF_GAME_CNT= 4;
	
	private View.OnClickListener mouseMode = new Button.OnClickListener() {
		public void onClick(View v) {
			startModeActivity(KidsPiano.MOUSE_GAME_MODE);
		}
	};
	private View.OnClickListener fanfanMode = new Button.OnClickListener() {
		public void onClick(View v) {
			startModeActivity(KidsPiano.FANFANLE_GAME_MODE);
		}
	};
	private View.OnClickListener shootMode = new Button.OnClickListener() {
		public void onClick(View v) {
			startModeActivity(KidsPiano.SHOOT_GAME_MODE);
		}
	};
	private View.OnClickListener refGameMode = new Button.OnClickListener() {
		public void onClick(View v) {
			// Uses the same iRefGameType as onCreate, so the app opened matches the picture on the
			// button.
			switch( iRefGameType ) {
			case REF_GAME_KIDS_MATHS:
				Util.jumpApp(GameModeStartupActivity.this, R.string.kidsmath_ver_market, R.string.kidsmath_ver_url );
				break;
			case REF_GAME_KALEIDO:
				Util.jumpApp(GameModeStartupActivity.this, R.string.kalido_ver_market, R.string.kalido_ver_url );
				break;
			case REF_GAME_KIDS_PUZZLE:
				Util.jumpApp(GameModeStartupActivity.this, R.string.kidspuzzle_ver_market, R.string.kidspuzzle_ver_url );
				break;
			case REF_GAME_FOX_VS_TIGER:
				Util.jumpApp(GameModeStartupActivity.this, R.string.catvsdog_ver_market, R.string.catvsdog_ver_url );
				break;
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
		setContentView(R.layout.gamemodestartup_layout);
		
		Button btnMouseMode = (Button) findViewById(R.id.mouseMode);
		btnMouseMode.setOnClickListener(mouseMode);
		Button btnMatchMode = (Button) findViewById(R.id.matchMode);
		btnMatchMode.setOnClickListener(fanfanMode);
		Button btnShootMode = (Button) findViewById(R.id.shootMode);
		btnShootMode.setOnClickListener(shootMode);
		Button btnRefGame = (Button) findViewById(R.id.referenceGame);
		btnRefGame.setOnClickListener(refGameMode);
		
		// setup ads
		AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id) );
		LinearLayout layout = (LinearLayout) findViewById(R.id.admob_layout_2);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(adView);
		AdRequest adReq = new AdRequest();
		adReq.addKeyword("kids");
		adReq.addKeyword("child");
		adView.loadAd(adReq);
		
		// random start ref app
		iRefGameType = (int) ((System.currentTimeMillis() / 60000) % REF_GAME_CNT); // change in every min
		switch (iRefGameType){
		case REF_GAME_KIDS_MATHS:
			btnRefGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.kidsmathref));
			break;
			
		case REF_GAME_KALEIDO:
			btnRefGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaleidoref));
			break;

		case REF_GAME_KIDS_PUZZLE:
			btnRefGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.kidspuzzleref));
			break;
			
		// Also covers value 3, the last choice.
		default:
			btnRefGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.foxvstigerref));
			break;
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_KEY_STARTPROGRESS: {
			mStartProgressDialog = new ProgressDialog(this);
			mStartProgressDialog.setTitle("");
			mStartProgressDialog.setMessage(getResources().getString(R.string.loading));
			// The dialog is indeterminate, so the progress counter mainly acts as a timer.
			mStartProgressDialog.setIndeterminate(true);
			mStartProgressDialog.setCancelable(false);
			dialog = mStartProgressDialog;
			break;
		}

		default:
			break;
		}

		return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The first showDialog call runs onCreateDialog, which assigns mStartProgressDialog before
		// the next lines use it.
		showDialog(DIALOG_KEY_STARTPROGRESS);
        mStartProgress = 0;
        mStartProgressDialog.setProgress(0);
        mStartProgressHandler = new Handler() {
           @Override
           public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The first message arrives at once, then ten more steps follow at 200 ms intervals,
            // so the dialog closes after about 2 seconds.
            if (mStartProgress >= MAX_PROGRESS) {
             mStartProgressDialog.dismiss();
            } else {
             mStartProgress++;
             mStartProgressDialog.incrementProgressBy(1);
             mStartProgressHandler.sendEmptyMessageDelayed(0, 200);
            }
           }
          };
          mStartProgressHandler.sendEmptyMessage(0);
	}
	
	private void
	startModeActivity(int mode) {
		// Kept in a field so the Handler reads the chosen mode when it handles the message.
		iMode = mode;
		Handler handlerChangeMode = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Intent intent = new Intent();
					intent.setClass(GameModeStartupActivity.this, KidsPiano.class);
					intent.putExtra("mode", iMode);
					startActivity(intent);
				}

				super.handleMessage(msg);
			}
		};
		final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
		// The Handler runs on the main looper, so the activity starts after this method returns,
		// while the dialog is on screen.
		handlerChangeMode.sendEmptyMessage(1);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Keeps the loading dialog up for 3 seconds before it is closed.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		t.start();
	}
	
 
}
