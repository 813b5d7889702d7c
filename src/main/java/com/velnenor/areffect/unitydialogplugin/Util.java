/*
 * Static helpers for dp-to-pixel conversion, display size, a tablet check and string-resource
 * lookup; TermsDialog uses dpToPx and getScreenSize to size its popup.
 */
package com.velnenor.areffect.unitydialogplugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.SpannedString;
import android.view.Display;
import android.view.WindowManager;

public class Util {
	// Without a context an hdpi density of 1.5 is assumed
	static public int dpToPx(int dp, Context ctx) {
		// The cast truncates; 20dp at density 2.625 gives 52.5, which becomes 52.
		if(ctx !=  null)
			return (int)(dp * ctx.getResources().getDisplayMetrics().density);
		else
			return (int)((float)dp * 1.5);
	}
	
	@SuppressWarnings("deprecation")
	static public Point getScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point(); 

 		// getSize can leave out system decoration areas, while getRealScreenSize uses getRealSize,
 		// which includes them.
 		disp.getSize(size);
		return size;
	}
	
	@TargetApi(17)
	@SuppressWarnings("deprecation")
	static public Point getRealScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point(0, 0); 

 		disp.getRealSize(size);
		return size;
	}
	
	static public boolean isTablet(Context ctx) {
		boolean tablet = false;
		Resources resources = ctx.getResources(); 
		Configuration configuration = resources.getConfiguration();

		// Below API 13, the screen-size bucket LARGE or above counts as a tablet; from API 13 on,
		// a smallest width of at least 600dp does.
		if(Build.VERSION.SDK_INT < 13)
			tablet = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		else
			tablet = configuration.smallestScreenWidthDp >= 600;
		
		return tablet;
	}
	
	static public String getStringResource(String name, Context ctx) {
		int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		String result;
		// An unknown name gives an empty string, not an exception.
		if(resId == 0)
		{
			result = "";
		}
		else {
			result = Html.toHtml(new SpannedString(ctx.getResources().getText(resId)));
			// The styled text is turned into HTML only to look for links; without an anchor the
			// plain string is returned, and with one the HTML markup is kept.
			if(result.indexOf("</a>") == -1)
				result = ctx.getResources().getString(resId);
		}
		return result;
	}
}
