/*
 * Lets the user pick a keyboard skin from a list and toggle the Si option, storing both choices in
 * shared preferences. onCreate builds the full-screen layout, wires the list and checkbox
 * listeners and sets the checkbox from the stored Si value. onResume rebuilds the four-row list
 * each time the screen shows. Picking one of the first three rows saves the matching template ID
 * and closes the screen, while the last row only shows a purchase message.
 */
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

public class SkinsActivity extends Activity {

	private ListView mSkinList;
	private CheckBox chSi;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.skins_layout);
		
		mSkinList = (ListView)findViewById(R.id.skins_list);
		mSkinList.setOnItemClickListener(onSelectSkin);

		// Any stored value other than 1, including the default 0 when nothing is stored, leaves
		// the box unchecked.
		int optionSi = Piano.getStorageValue(this, Piano.OPTIONS_SI, 0);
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
		// onSelectSkin.
		ArrayList<HashMap<String, Object>> skins = new ArrayList<HashMap<String, Object>>();
		
		// Pink duck
		HashMap<String, Object> skin = new HashMap<String, Object>();
		skin.put("img", R.drawable.skin_pink_duck);
		skin.put("title", getText(R.string.skin_pink_duck));
		skins.add(skin);
		
		// Color button
		skin = new HashMap<String, Object>();
		skin.put("img", R.drawable.skin_color_button);
		skin.put("title", getText(R.string.skin_color_button));
		skins.add(skin);
		
		// Piano
		skin = new HashMap<String, Object>();
		skin.put("img", R.drawable.skin_piano);
		skin.put("title", getText(R.string.skin_piano));
		skins.add(skin);

		// More skin...
		skin = new HashMap<String, Object>();
		skin.put("img", R.drawable.skin_musical_staff);
		skin.put("title", getText(R.string.more_skin));
		skins.add(skin);
		
		// Load the data into SimpleAdapter
		SimpleAdapter saSkinItems = new SimpleAdapter(
				this, 
				skins,
				R.layout.skin_item_layout,
				new String[] {"img", "title"},
				new int[] {R.id.ItemImage, R.id.ItemTitle});
			
		
		mSkinList.setAdapter(saSkinItems);
		
	}
	
    private OnClickListener checkListen = new OnClickListener() {

        public void onClick(View v) {
        	boolean optionSi = chSi.isChecked();
        	// Stores the new checked state at once as 1 or 0, the same encoding onCreate reads
        	// back.
        	Piano.setStorageValue(SkinsActivity.this, Piano.OPTIONS_SI, optionSi ? 1 : 0);
        }
    };
	
	
	private OnItemClickListener onSelectSkin = new OnItemClickListener() {
		
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			if(position != AdapterView.INVALID_ROW_ID) {
				
				// Rows 0 to 2 are real skins; row 3 is the extra entry added last in onResume and
				// only shows the purchase toast.
				if(position > 2) {
					Toast.makeText(SkinsActivity.this, R.string.purchaseMessage, Toast.LENGTH_LONG).show();
				}
				else {
				    
					int iTemplateSkinID = Piano.TEMPLATE_PINK_DUCK;
					
					// Save the template.
					switch(position) {
					case 1:
						iTemplateSkinID = Piano.TEMPLATE_COLOR_BUTTONS;
						break;
					case 2:
						iTemplateSkinID = Piano.TEMPLATE_PIANO;
						break;						
					// Row 0 reaches the default branch and keeps the pink duck template.
					default:
						iTemplateSkinID = Piano.TEMPLATE_PINK_DUCK;
						break;
					}
					
					SharedPreferences sp = SkinsActivity.this.getSharedPreferences(Piano.KIDS_PIANO, MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putInt(Piano.TEMPLATE_SKIN, iTemplateSkinID);
					// commit writes synchronously before finish, so the chosen template is already
					// saved when the previous screen resumes.
					editor.commit();
					
					// Close the skins dlg.
				    finish();
				}
			}
			
		}
	};
	
}
