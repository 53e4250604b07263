package net.talbera.android.game;

public class ViewHelper {
	private static boolean adShown = false;
	
	public static int getAdHeight(GameSurfaceView view) {
		return ((BaseActivity)view.context).adBanner.getAdHeight();
	}
	
	/**
	 * runOnUiThread may defer the task, so adShown can flip before the task has run.
	 */
	public static void showAd(GameSurfaceView view) {
		((BaseActivity)view.context).runOnUiThread(new AttachAdTask(view));
		adShown = true;
	}
	
	public static void hideAd(GameSurfaceView view) {
		((BaseActivity)view.context).runOnUiThread(new DetachAdTask(view));
		adShown = false;
	}
}
