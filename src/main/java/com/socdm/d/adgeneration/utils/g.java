/*
 * Static layout and screen helpers: layout size constants, an activity's display size and visible
 * window origin, and conversions between dip and pixels. The size and origin helpers return (0,0)
 * for a null activity instead of failing.
 */
package com.socdm.d.adgeneration.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;

public class g {

    public static int b() {
        return LayoutParams.WRAP_CONTENT;
    }

    public static int a() {
    	// MATCH_PARENT and FILL_PARENT share the value -1, so both branches return the same
    	// number.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return LayoutParams.MATCH_PARENT;
        }
        return AbsListView.LayoutParams.FILL_PARENT;
    }

    @SuppressLint("NewApi")
	public static Point a(Activity activity){
    	Point size = new Point(0,0);
    	
    	if (activity != null) {
	        Display d = activity.getWindowManager().getDefaultDisplay(); 
	        // Display.getSize only exists from API 13, so older devices use the deprecated width
	        // and height getters.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
	            size.x = d.getWidth();
	            size.y = d.getHeight();
	        } else {
	        	d.getSize(size);
	        }
	    }
        
        return size;
    }

    @SuppressLint("NewApi")
	public static Point b(Activity activity){
    	Point origin = new Point(0,0);
    	if (activity != null) {
	    	Rect r = new Rect();
	    	activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    	origin.set(r.left, r.top);
	    }
        return origin;
    }
    
    public static int a(Resources resources, int dip){
        // The result is truncated, not rounded. For example, 25 dip at scale 1.5 is 37.5, which
        // gives 37.
        return (int) TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP,
        		dip,
        		resources.getDisplayMetrics());
    }
    
    public static int b(Resources resources, int px){
        // This divides by densityDpi/160 and truncates the result. For example, 300 px at 480 dpi
        // is 300/3.0, which gives 100.
        return (int) (px / (resources.getDisplayMetrics().densityDpi / 160f));
    }
}
