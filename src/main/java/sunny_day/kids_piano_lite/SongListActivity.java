/*
 * Shows seven song titles plus a return entry under a banner ad, and starts the piano in
 * song-playing mode for the chosen song. initSongList fills the list from string resources, and
 * onSongSelected maps the row position to an action. Rows 0 to 5 start KidsPiano with that
 * position as song_id, row 6 shows a purchase message and the last row closes the screen. While
 * the piano starts, a loading dialog shows and a background thread dismisses it after three
 * seconds.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SongListActivity extends Activity {

	private ListView mSongListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.song_list);
		setTitle(R.string.song_list);
				
		mSongListView = (ListView)findViewById(R.id.song_list);
		
		initSongList();
		
		// AdMob ads output
		AdView adView = new AdView(this, AdSize.BANNER, getString(R.string.admob_publisher_id));
		// The ad view is added to the admob_layout_5 container of the song_list layout and aligned
		// to its bottom.
		LinearLayout layout = (LinearLayout)findViewById(R.id.admob_layout_5);
		layout.setGravity(Gravity.BOTTOM);
		layout.addView(adView);
		AdRequest adReq = new AdRequest();
		adReq.addKeyword("kids");
		adReq.addKeyword("child");
		adView.loadAd(adReq);
	}
	
	private void initSongList() {
		String data[] = null;
				
		Resources res = getResources();
		
		// Song list view
		data = new String[]{
				res.getString(R.string.song_1),
				res.getString(R.string.song_2),
				res.getString(R.string.song_3),
				res.getString(R.string.song_4),
				res.getString(R.string.song_5),
				res.getString(R.string.song_6),
				res.getString(R.string.song_7),
				res.getString(R.string.ret)
				};
		
		// Row positions follow this array order, and onSongSelected relies on it.
		mSongListView.setAdapter(new ArrayAdapter(this,
									android.R.layout.simple_list_item_1,
									data));
		mSongListView.setItemsCanFocus(true);
		mSongListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSongListView.setOnItemClickListener(onSongSelected);
	}
	
	private OnItemClickListener onSongSelected = new OnItemClickListener() {
		
		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			if(position != AdapterView.INVALID_ROW_ID) {
				
				// Position 6 is the seventh song, which cannot be played here; position 7 is the
				// return entry.
				if(position == 6) {
					
				    Toast.makeText(SongListActivity.this, R.string.purchaseMessage, Toast.LENGTH_LONG).show();
				}
				else if(position > 6) {
					SongListActivity.this.finish();
				}
				else {
					

					// Show a progress dialog.
				    final ProgressDialog dialog = ProgressDialog.show(
				    		SongListActivity.this, "", getResources().getString(R.string.loading), true);				    
				    
				    
					Intent intent = new Intent();
					intent.setClass(SongListActivity.this, KidsPiano.class);
					// The zero-based row position is passed unchanged as song_id, so the first
					// song sends 0.
					intent.putExtra("song_id", position);
					intent.putExtra("mode", KidsPiano.PLAY_SONG_MODE);
					SongListActivity.this.startActivity(intent);				    

				    // The dialog is not tied to the launched activity's loading; it simply stays
				    // up for a fixed 3000 ms.
				    Thread t = new Thread(new Runnable() {
				        public void run() {
				            try {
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
		}
		
	};
}
