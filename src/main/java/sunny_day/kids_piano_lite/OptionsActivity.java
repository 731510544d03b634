/*
 * Runs a full-screen options screen whose three check boxes load from and save to Piano's static
 * storage helpers, with a banner ad and a button that closes the screen. onCreate sets each box
 * from its stored 1/0 value and wires the listeners. Any box click then rewrites all three stored
 * values, and onDestroy releases the ad view.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class OptionsActivity extends Activity
{
	private CheckBox chRecord;
	private CheckBox chNotify;
	private CheckBox chSi;
	private com.google.ads.AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.options_layout);
		////////////// Check options
		int optionRec = Piano.getStorageValue(this, Piano.OPTIONS_RECORD, 0); //defaultRec = 0
		// A stored 1 means checked. Recording defaults to 0, so it shows unchecked until the user
		// has saved it once.
		chRecord = (CheckBox)findViewById(R.id.EnableRecord);
		chRecord.setChecked( optionRec == 1 );
		// All three boxes share checkListen, so clicking any one of them saves the whole set.
		chRecord.setOnClickListener(checkListen);


		// Notification defaults to 1, unlike the other two options, so a fresh install shows this
		// box checked.
		int optionNotify = Piano.getStorageValue(this, Piano.OPTIONS_NOTIFY, 1); //defaultNotify = 1
		chNotify = (CheckBox)findViewById(R.id.EnableNotification);
		chNotify.setChecked( optionNotify == 1 );
		chNotify.setOnClickListener(checkListen);

		int optionSi = Piano.getStorageValue(this, Piano.OPTIONS_SI, 0); //defaultSi = 0
		chSi = (CheckBox)findViewById(R.id.UseSi);
		chSi.setChecked( optionSi == 1 );
		chSi.setOnClickListener(checkListen);
		////////////
		Button btnRet = (Button)findViewById(R.id.ret);
		// The return button only finishes this activity; option values were already saved on each
		// click, so nothing is written here.
		btnRet.setOnClickListener(ret);
		
		// Create the AdView
		adView = new com.google.ads.AdView(this, com.google.ads.AdSize.BANNER, getString(R.string.admob_publisher_id));
		// The ad view is built in code and added to the admob_layout_3 container, which the layout
		// must provide or the addView call fails.
		LinearLayout layout = (LinearLayout)findViewById(R.id.admob_layout_3);
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		com.google.ads.AdRequest adReq = new com.google.ads.AdRequest();
		adReq.addKeyword("kids");
		adReq.addKeyword("child");
		adView.loadAd(adReq);
	}


	private View.OnClickListener ret = new View.OnClickListener() {
		public void onClick(View v) {
			OptionsActivity.this.finish();
		}
	};

	/**
	 * Writes all three options on every click rather than only the clicked box, so stored values
	 * always match what is on screen; each write commits through Piano.setStorageValue.
	 */
	private View.OnClickListener checkListen = new View.OnClickListener() {
		public void onClick(View v) {
			///////////////////////////
			// set values
			Piano.setStorageValue(OptionsActivity.this, Piano.OPTIONS_RECORD, (chRecord.isChecked()? 1 : 0));
			Piano.setStorageValue(OptionsActivity.this, Piano.OPTIONS_NOTIFY, (chNotify.isChecked()? 1 : 0));
			Piano.setStorageValue(OptionsActivity.this, Piano.OPTIONS_SI, (chSi.isChecked()? 1 : 0));
		}
	};

	@Override
	protected void onDestroy()
	{
		// Destroys the ad view before the activity goes away; clearing the field turns a repeated
		// call into a no-op.
		if(adView != null)
		{
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}
}
