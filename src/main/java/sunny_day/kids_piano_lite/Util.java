/*
 * Static helpers shared by the activities: an inclusive point-in-rectangle test, int reads and
 * writes in the app's preferences file, opening a market link with a web fallback, and starting a
 * feedback email. The link and email helpers catch the failure to start an activity and fall back
 * to a web URL or an alert.
 */
package sunny_day.kids_piano_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;

public class Util {
	
	/**
	 * Includes all four edges. Example: for a rect from (0,0) to (10,10), the point (10,10) counts
	 * as inside.
	 */
	public static boolean isInRect(int x, int y, Rect rect){
		return (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);	
	}
	
	/**
	 * Every int setting is kept in one preferences file, Piano.KIDS_PIANO. StartupActivity also
	 * reads this file directly.
	 */
	public static int getIntValue(Context ctx, String key, int defValue){
		SharedPreferences sp = ctx.getSharedPreferences(Piano.KIDS_PIANO, 
				Activity.MODE_PRIVATE);
		return sp.getInt(key, defValue);
	}
	
	/**
	 * commit writes synchronously before returning, so a getIntValue call right after sees the new
	 * value.
	 */
	public static void setIntValue(Context ctx, String key, int value){
		SharedPreferences sp = ctx.getSharedPreferences(Piano.KIDS_PIANO, 
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/**
	 * If the market intent cannot be started, the web URL is tried; an exception from that second
	 * attempt reaches the caller.
	 */
	public static void openLink(Context ctx, String marketlink, String httpUrl)
    {
    	try {
    		Uri uriMarket = Uri.parse(marketlink);				
    		Intent  intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
    		ctx.startActivity(intentMarket);	
		}
		catch (Exception e) {
			Uri uriURL = Uri.parse(httpUrl);
			Intent  intentURL = new Intent(Intent.ACTION_VIEW, uriURL);
			ctx.startActivity(intentURL);	
		}
    }
	
	/**
	 * Same fallback as openLink, but it takes string resource ids and reads the text from them.
	 */
	public static void jumpApp(Context context, int market, int url)
    {
    	try {
    		Uri uriMarket = Uri.parse(context.getResources().getText(market).toString());				
    		Intent  intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
    		context.startActivity(intentMarket);	
		}
		catch (Exception e) {
			Uri uriURL = Uri.parse(context.getResources().getText(url).toString());
			Intent  intentURL = new Intent(Intent.ACTION_VIEW, uriURL);
			context.startActivity(intentURL);	
		}
    }
	
	/**
	 * ACTION_SENDTO with a mailto URI opens only mail apps; if none can start, the stack trace is
	 * printed and strFailNotice is shown in a dialog whose button only closes it.
	 */
	public static void sendEmail(Context context, String strSubject, String strFailNotice) {
		try {
			Uri uri = Uri.parse("mailto:feedback@mail.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_SUBJECT, strSubject); 
			context.startActivity(it);
		}
		catch(Exception e){
			e.printStackTrace();
			new AlertDialog.Builder(context).setMessage(strFailNotice)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
		}
	}
}
