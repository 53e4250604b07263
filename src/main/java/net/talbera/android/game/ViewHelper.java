package net.talbera.android.game;

public class ViewHelper {
	private static boolean running = false;
	
	public static int getOrientation(GameSurfaceView view) {
		return ((BaseActivity)view.context).overlayController.getAdHeight();
	}
	
	/**
	 * runOnUiThread may defer the task, so running can flip before the task has run.
	 */
	public static void start(GameSurfaceView view) {
		((BaseActivity)view.context).runOnUiThread(new StartTask(view));
		running = true;
	}
	
	public static void stop(GameSurfaceView view) {
		((BaseActivity)view.context).runOnUiThread(new StopTask(view));
		running = false;
	}
}
