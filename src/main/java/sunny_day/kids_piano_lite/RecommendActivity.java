/*
 * Shows a full-screen list of six recommended apps and opens the store or web page of the one
 * tapped through Util.jumpApp. onResume builds the rows each time the screen resumes, and the tap
 * listener maps a row's position to the jump method for that row, so both must keep the same
 * order. The "don't show" button saves a flag in the shared preferences that StartupActivity
 * reads, and an intent extra can hide that button.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;


public class RecommendActivity extends Activity {

	/**
	 * Boolean intent extra key; when it is true the "don't show" button is made invisible.
	 */
	public static final String WHETHER_HIDE_DONT_SHOW = "hide_dontshow";
	
	private ListView mRecommendListView;
	
	private View.OnClickListener clickExit = new View.OnClickListener() 
	{
		public void onClick(View v) {
			finish();		
		}
	};
	
	/**
	 * Saves the opt-out flag and then closes the screen.
	 */
	private View.OnClickListener dont_show = new View.OnClickListener() 
	{
		public void onClick(View v) {
			// Writes 1 under StartupActivity.DISABLE_RECOMMEND in the same private preferences
			// file named by Piano.KIDS_PIANO, so whoever reads that key sees the choice.
			SharedPreferences sp = getSharedPreferences(Piano.KIDS_PIANO, Activity.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = sp.edit();
	    	editor.putInt(StartupActivity.DISABLE_RECOMMEND, 1);
	    	// commit writes synchronously, so the flag is stored before finish() closes the
	    	// activity.
	    	editor.commit();
	    	finish();
		}
	};
	
	// Jump to the app selected in the list
	private AdapterView.OnItemClickListener onSelectRecommend = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the row order built in onResume: position 0 is the first row and
			// falls to default, and positions 1 to 5 match rows two to six. Any other position
			// also opens the first row's app.
			switch(position)
    		{
    			case 1:
    				jumpKidsPuzzle();
    				break;
    			case 2:
    				jumpCloudJump();
    				break;
    			case 3:
    				jumpSunnyMath();
    				break;
    			case 4:
    				jumpKaleido();
    				break;
    			case 5:
    				jumpKaleidoWallpaper();
    				break;
    			default:
    				jumpCatVsDog();
    				break;
    		}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setTitle(R.string.app_by_sunnyday);
		setContentView(R.layout.recommend_layout);
		mRecommendListView = (ListView)findViewById(R.id.recommend_list);
		mRecommendListView.setOnItemClickListener(onSelectRecommend);
		Button btnExit = (Button)findViewById(R.id.exit);
		btnExit.setOnClickListener(clickExit);
		
		// Defaults to false, so the button shows unless the caller sets the extra.
		boolean bHideDontShow = getIntent().getBooleanExtra(WHETHER_HIDE_DONT_SHOW, false);
		
		Button btnDontShow = (Button)findViewById(R.id.dont_show);
		btnDontShow.setOnClickListener(dont_show);
		// INVISIBLE, not GONE, keeps the button's space in the layout.
		btnDontShow.setVisibility(bHideDontShow ? View.INVISIBLE : View.VISIBLE);
	}
		
	// Build the list of recommended apps
	protected void onResume()
	{
		super.onResume();

		// The list is rebuilt on every resume, and getText re-reads the strings each time.
		ArrayList<HashMap<String, Object>> recommends = 
				new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> recommend;
		
		recommend = new HashMap<String, Object>();
		// "img" and "download" hold drawable resource ids; SimpleAdapter sets them as image
		// resources on the image views, while "title" and "detail" are bound as text.
		recommend.put("img", R.drawable.catvsdog);
		recommend.put("title", getText(R.string.recommendCatVsDog));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailCatVsDog));
		recommends.add(recommend);
		
		recommend = new HashMap<String, Object>();
		recommend.put("img", R.drawable.kids_puzzle);
		recommend.put("title", getText(R.string.recommendPuzzle));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailPuzzle));
		recommends.add(recommend);
		
		recommend = new HashMap<String, Object>();
		recommend.put("img", R.drawable.cloud_jump);
		recommend.put("title", getText(R.string.recommendCloudJump));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailCloudJump));
		recommends.add(recommend);
		
		recommend = new HashMap<String, Object>();
		recommend.put("img", R.drawable.sunny_math);
		recommend.put("title", getText(R.string.recommendSunnyMath));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailSunnyMath));
		recommends.add(recommend);
		
		recommend = new HashMap<String, Object>();
		recommend.put("img", R.drawable.kaleido);
		recommend.put("title", getText(R.string.recommendKaleido));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailKaleido));
		recommends.add(recommend);
		
		recommend = new HashMap<String, Object>();
		recommend.put("img", R.drawable.kaleido_wallpaper);
		recommend.put("title", getText(R.string.recommendKaleisoWallpaper));
		recommend.put("download", R.drawable.download);
		recommend.put("detail", getText(R.string.recommendDetailKaleisoWallpaper));
		recommends.add(recommend);
		
		// The key array and the view-id array pair up by index, so "img" fills RecommendItemImage,
		// "title" fills RecommendItemTitle, and so on; both arrays must keep the same order and
		// length.
		SimpleAdapter saRecommendItems = new SimpleAdapter(
				this,
				recommends,
				R.layout.recommend_item_layout,
				new String[] {"img", "title", "download", "detail"},
				new int[] {R.id.RecommendItemImage, R.id.RecommendItemTitle, R.id.RecommendDownloadImage, R.id.RecommendItemDetail});
		
		mRecommendListView.setAdapter(saRecommendItems);
	}

	
    private void jumpCatVsDog()
    {
    	// Each jump method passes a market string resource and a URL string resource to
    	// Util.jumpApp for one app.
    	Util.jumpApp(this, R.string.catvsdog_ver_market, R.string.catvsdog_ver_url);
    }
    
    private void jumpCloudJump()
    {
    	Util.jumpApp(this, R.string.cloudjump_ver_market, R.string.cloudjump_ver_url);
    }

    private void jumpKaleido()
    {
    	Util.jumpApp(this, R.string.kalido_ver_market, R.string.kalido_ver_url);
    }
    
    private void jumpSunnyMath()
    {
    	Util.jumpApp(this, R.string.sunnymath_ver_market, R.string.sunnymath_ver_url);
    }
    
    private void jumpKaleidoWallpaper()
    {
    	Util.jumpApp(this, R.string.kaleidowallpaper_ver_market, R.string.kaleidowallpaper_ver_url);
    }
    
    private void jumpKidsPuzzle()
    {
    	Util.jumpApp(this, R.string.kidspuzzle_ver_market, R.string.kidspuzzle_ver_url);
    }
}
