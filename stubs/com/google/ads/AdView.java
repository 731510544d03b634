// Stand-in for the ad service's banner view (com.google.ads), which no registry serves: only the
// members this app uses. It is a plain grey banner-sized view; no ad service is reached.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int) (size.width * density),
				(int) (size.height * density)));
		setBackgroundColor(Color.LTGRAY);
	}

	// No ad service is reached: the banner stays empty.
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
