package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user pick a skin and toggle the Si option; both are saved in storage for other screens
 * to read.
 */
public class SkinsActivity extends Activity {

	private ListView mLevelList;
	private CheckBox chSi;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.skins_layout);
		
		mLevelList = (ListView)findViewById(R.id.skins_list);
		mLevelList.setOnItemClickListener(onSelectLevel);

		// The stored value is 1 when Si is on; anything else counts as off.
		int optionSi = Piano.getStorageValue(this, "Options Si", 0);
		chSi = (CheckBox)findViewById(R.id.UseSi);
		if(optionSi == 1)
			chSi.setChecked(true);
		else
			chSi.setChecked(false);
		
		chSi.setOnClickListener(checkListen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is rebuilt on every resume; the row order must match the positions used in
		// onSelectLevel.
		ArrayList<HashMap<String, Object>> levels = new ArrayList<HashMap<String, Object>>();
		
		// Pink duck
		HashMap<String, Object> level = new HashMap<String, Object>();
		level.put("img", R.drawable.skin_pink_duck);
		level.put("title", getText(R.string.skin_pink_duck));
		levels.add(level);
		
		// Color button
		level = new HashMap<String, Object>();
		level.put("img", R.drawable.skin_color_button);
		level.put("title", getText(R.string.skin_color_button));
		levels.add(level);
		
		// Piano
		level = new HashMap<String, Object>();
		level.put("img", R.drawable.skin_piano);
		level.put("title", getText(R.string.skin_piano));
		levels.add(level);

		// More skin...
		level = new HashMap<String, Object>();
		level.put("img", R.drawable.skin_musical_staff);
		level.put("title", getText(R.string.more_skin));
		levels.add(level);
		
		// Load the data into SimpleAdapter
		SimpleAdapter saLevelItems = new SimpleAdapter(
				this, 
				levels,
				R.layout.skin_item_layout,
				new String[] {"img", "title"},
				new int[] {R.id.ItemImage, R.id.ItemTitle});
			
		
		mLevelList.setAdapter(saLevelItems);
		
	}
	
    private OnClickListener checkListen = new OnClickListener() {

        public void onClick(View v) {
        	boolean optionSi = chSi.isChecked();
        	// Saved on every click, so leaving the screen needs no extra save step.
        	Piano.setStorageValue(SkinsActivity.this, "Options Si", optionSi ? 1 : 0);
        }
    };
	
	
	private OnItemClickListener onSelectLevel = new OnItemClickListener() {
		
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView arg0, View arg1, int arg2,
				long arg3) {
			int iSelectLevelID = (int)arg2;
			if(iSelectLevelID != AdapterView.INVALID_ROW_ID) {
				
				// Row 3 is the "more skins" entry and only shows the purchase message.
				if(iSelectLevelID > 2) {
					Toast.makeText(SkinsActivity.this, R.string.purchaseMessage, Toast.LENGTH_LONG).show();
				}
				else {
				    
					int iTemplateSkinID = 1;
					
					// Save the template.
					switch(iSelectLevelID) {
					case 1:
						iTemplateSkinID = 4;
						break;
					case 2:
						iTemplateSkinID = 6;
						break;						
					default:
						iTemplateSkinID = 1;
						break;
					}
					
					SharedPreferences sp = SkinsActivity.this.getSharedPreferences("kids_piano", MODE_PRIVATE);
					Editor editor = sp.edit();
					// Written with commit(), so the value is stored before finish() closes the
					// screen.
					editor.putInt("template_skin", iTemplateSkinID);
					editor.commit();
					
					// Close the skins dlg.
				    finish();
				}
			}
			
		}
	};
	
}
