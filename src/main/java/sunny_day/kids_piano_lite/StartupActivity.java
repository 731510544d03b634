/*
 * Runs the app's home screen. It goes full screen, wires seven buttons to listeners that each
 * start another activity, and places a banner ad at the bottom of the admob_layout_4 layout. Each
 * onCreate increments a launch counter in shared preferences and shows a rating prompt on the
 * tenth and twentieth launch. The options menu offers two feedback emails, and the back key may
 * open the recommendation screen before the activity finishes.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class StartupActivity extends Activity {
	/**
	 * Menu item ids added in onCreateOptionsMenu and matched again in onOptionsItemSelected.
	 */
	protected static final int MENU_COMPLAINT = 0x01;
	protected static final int MENU_SUGGESTION = 0x02;
	/**
	 * Preference key read in onKeyDown; the default of 0 means the recommendation screen is shown
	 * on exit.
	 */
	public static final String DISABLE_RECOMMEND = "dis_recommend";
	private AdView adView = null;
	
	/**
	 * Self-play mode goes through startModeActivity so a loading dialog covers the piano screen's
	 * start-up.
	 */
	private OnClickListener playMode =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		    	startModeActivity(KidsPiano.SELF_PLAY_MODE);
			}
    };
    
    private OnClickListener songMode =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
    	  Intent  intent = new Intent();
          intent.setClass(StartupActivity.this, SongListActivity.class);
          startActivity(intent);      
    	}
    };
    
    private OnClickListener chooseSkin =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		Intent  intent = new Intent();
    		intent.setClass(StartupActivity.this, SkinsActivity.class);
        	startActivity(intent);    
    	}
    };
    
    /**
     * Passes true for WHETHER_HIDE_DONT_SHOW, while the exit path in onKeyDown passes false, so
     * RecommendActivity can tell the two entry points apart.
     */
    private OnClickListener showOurGames =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		Intent  intent = new Intent();
        	intent.setClass(StartupActivity.this, RecommendActivity.class);
    		intent.putExtra(RecommendActivity.WHETHER_HIDE_DONT_SHOW, true);
        	startActivity(intent);    
    	}
    };
    
    /**
     * Tries the market URI from resources first; if starting that activity throws, for example
     * when no app handles the scheme, it opens the web URL instead.
     */
    private OnClickListener buy =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		try {
    			Uri uriMarket = Uri.parse(getResources().getText(R.string.full_ver_market).toString());				
    			Intent  intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
    			startActivity(intentMarket);
    		}
    		catch (Exception e) {
    			Uri uriURL = Uri.parse(getResources().getText(R.string.full_ver_url).toString());
    			Intent  intentURL = new Intent(Intent.ACTION_VIEW, uriURL);
    			startActivity(intentURL);
    		}    	
    	}
    };
    
    private OnClickListener setOptions =  new OnClickListener(){
    	@Override
		public void onClick(View v) {
			Intent  intent = new Intent();
		    intent.setClass(StartupActivity.this, OptionsActivity.class);
		    startActivity(intent);   
    	}
    };
    
    private  OnClickListener gameMode = new OnClickListener(){

    	@Override
  		public void onClick(View v) {
  			Intent intent = new Intent();
  			intent.setClass(StartupActivity.this, GameModeStartupActivity.class);
  			startActivity(intent);
  		}
  	};
    
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	    	
    	//fullscreen
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
		setContentView(R.layout.startup_layout);
		
		// Each lookup assumes startup_layout defines the id; a missing one would make the
		// setOnClickListener call throw.
		Button btnPlayMode = (Button)findViewById(R.id.playMode);
    	btnPlayMode.setOnClickListener(playMode);
    	
    	Button btnSongMode = (Button)findViewById(R.id.songMode);
    	btnSongMode.setOnClickListener(songMode);
    	
    	Button btnBuy = (Button)findViewById(R.id.buy_full_version);
    	btnBuy.setOnClickListener(buy);
    	
    	Button btnSkins = (Button)findViewById(R.id.skins);
    	btnSkins.setOnClickListener(chooseSkin);
    	
    	Button btnOurGames = (Button)findViewById(R.id.our_games);
    	btnOurGames.setOnClickListener(showOurGames);
    	
    	Button btnOptions = (Button)findViewById(R.id.Option);
    	btnOptions.setOnClickListener(setOptions);
    	
    	Button btnGameMode = (Button)findViewById(R.id.GameMode);
		btnGameMode.setOnClickListener(gameMode);
    		
		
		 // Create the adView
	    adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));

	    // Place the ad at the bottom center of its layout
	    LinearLayout layout = (LinearLayout)findViewById(R.id.admob_layout_4);
	    layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

	    // Add the adView to it
	    layout.addView(adView);

	    // Request an ad with kid-related keywords
	    AdRequest adReq = new AdRequest();
	    adReq.addKeyword("kids");
	    adReq.addKeyword("child");
	    adView.loadAd(adReq);
	    
	    // The counter is saved before it is checked. Example: on the tenth launch 9 becomes 10 and
	    // the prompt shows; Cancel leaves it there, so it shows again at 20. OK stores 30, and
	    // later launches count up from 30, so neither trigger matches again.
	    int nOpenCount = Util.getIntValue(this, Piano.OPEN_COUNT, 0);
	    ++nOpenCount;
	    Util.setIntValue(this, Piano.OPEN_COUNT, nOpenCount);
	    if(nOpenCount == 10 || nOpenCount == 20)
	    {
	    	new AlertDialog.Builder(this)
	            .setMessage(R.string.gotorate)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	Util.setIntValue(StartupActivity.this, Piano.OPEN_COUNT, 30);
	                	Util.openLink(StartupActivity.this, 
	            	  		 getResources().getString(R.string.marketKidsPianolink), 
	            	  		 	getResources().getString(R.string.marketKidsPianoURL));
	                }
	            })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                }
	            })
	            .show();
	    }
	}
	
	/**
	 * Shows an indeterminate loading dialog, starts KidsPiano with the mode in the "mode" extra,
	 * and dismisses the dialog from a background thread after a fixed delay instead of waiting for
	 * the piano screen to finish loading.
	 */
	private void startModeActivity(int mode) {
	    	
	  	final ProgressDialog dialog =
	  			ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
	
	  	Intent  intent = new Intent();
	  	intent.setClass(this, KidsPiano.class);
	  	intent.putExtra("mode", mode);
	  	startActivity(intent);
	  	
	  	Thread t = new Thread(new Runnable() {
	  		@Override
	  		public void run() {
	  	
	  			try {
	  				// Fixed 3000 ms wait; if the thread is interrupted it falls through and
	  				// dismisses early.
	  				Thread.sleep(3000);
	  			} catch (InterruptedException e) {
	  				e.printStackTrace();
	  			}
	  		
	  			dialog.dismiss();
	  		}
	  		
	  	});
	  	t.start();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		  
		menu.add(0, MENU_COMPLAINT, 0, R.string.send_complaint);
		menu.add(0, MENU_SUGGESTION, 0, R.string.send_suggestion);
		
		// Returning true makes the menu visible.
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = false;
		
		// Each feedback item sends an email whose subject comes from a string resource; any other
		// item goes to the superclass.
		switch(item.getItemId()) {
		case MENU_COMPLAINT: {
			Util.sendEmail(this, getString(R.string.email_complaint), getString(R.string.fail_send_email));
			bResult = true;
			break;
		}
		case MENU_SUGGESTION: {
			Util.sendEmail(this, getString(R.string.email_suggestion), getString(R.string.fail_send_email));
			bResult = true;
			break;
		}
		default: {
			bResult = super.onOptionsItemSelected(item);
		}
		}
		
		return bResult;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   {
		boolean bResult = true;
		// Only the first back event is handled here; repeats and all other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Reads the same preferences file that Util uses, so DISABLE_RECOMMEND can be stored
			// with Util.setIntValue.
			int nDisableRecommend = this.getSharedPreferences(Piano.KIDS_PIANO, Activity.MODE_PRIVATE).
					getInt(DISABLE_RECOMMEND, 0);
			if (nDisableRecommend == 0) {
				Intent  intent = new Intent();
			  	intent.setClass(this, RecommendActivity.class);
			  	intent.putExtra(RecommendActivity.WHETHER_HIDE_DONT_SHOW, false);
			  	startActivity(intent);
			}
			
			// The activity finishes whether or not the recommendation screen was started, and true
			// consumes the key.
			finish();
		}
		else {
			bResult = super.onKeyDown(keyCode, event);
		}
			
		return bResult;
	}
	
	@Override
	protected void onDestroy() {
	  // The ad view is destroyed before super.onDestroy and the field is cleared, so it is
	  // released only once.
	  if (adView != null) {
	    adView.destroy();
	    adView = null;
	  }
	  super.onDestroy();
	}
}
