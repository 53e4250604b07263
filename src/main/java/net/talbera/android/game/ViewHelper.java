package net.talbera.android.game;

public class ViewHelper {
	private static boolean running = false;
	
	public static int getOrientation(GameView view) {
		return ((GameActivity)view.context).overlayController.currentOrientation();
	}
	
	/**
	 * runOnUiThread may defer the task, so running can flip before the task has run.
	 */
	public static void start(GameView view) {
		((GameActivity)view.context).runOnUiThread(new StartTask(view));
		running = true;
	}
	
	public static void stop(GameView view) {
		((GameActivity)view.context).runOnUiThread(new StopTask(view));
		running = false;
	}
}
