/*
 * Sends orientation and fullscreen requests to its activity and then calls adjustHeight on the
 * game view. beginChange raises the changing flag and either setter lowers it, so other code can
 * poll isChanging while a switch is pending. The orientation field uses currentOrientation's
 * codes, which differ from the codes setOrientation takes.
 */
package net.talbera.android.game;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

public class OrientationController {
	public BaseActivity activity = null;
	public int orientation;
	public boolean fullscreen = false;
	
	private boolean changing = false;
	
	public OrientationController(BaseActivity activity) {
		this.activity = activity;
		changing = false;
		this.orientation = currentOrientation();
	}
	
	// 0 when the screen is in landscape, 1 otherwise
	public int currentOrientation() {
		int result = 1;
		
		switch (activity.getResources().getConfiguration().orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			result = 0;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		}
		
		return result;
	}
	
	public void beginChange() {
		changing = true;
	}
	
	public void setOrientation(int orientation, boolean forceUpdate) {
		switch (orientation) {
		case 0: // sensor
			// Each request is skipped when the activity already asks for that orientation, unless
			// forceUpdate is set.
			if(forceUpdate || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			break;
		case 2: // landscape
			if(forceUpdate || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			break;
		case 1: // portrait
			if(forceUpdate || activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		}
		
		// An unknown code requests nothing, yet the field is still refreshed, the height adjusted
		// and changing cleared.
		this.orientation = currentOrientation();
		
		activity.gameView.adjustHeight();
		
		changing = false;
	}
	
	public void setFullscreen(boolean fullscreen, boolean forceUpdate) {
		
		// Window flags change only on a real change or forceUpdate, but the field, height and
		// changing flag are updated on every call.
		if(this.fullscreen != fullscreen || forceUpdate) {
			if(fullscreen) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}	
		}
		
		this.fullscreen = fullscreen;

		activity.gameView.adjustHeight();
		changing = false;
	}
	
	public boolean isChanging() {
		return changing;
	}
}
