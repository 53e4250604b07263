/*
 * Runs an orientation or fullscreen change on the UI thread and blocks the calling thread, polling
 * the host every 100 ms, until the change ends or the view's thread stops.
 */
package net.talbera.android.game;

public class ActivityWaiter {

	public OrientationController host = null;

	public ActivityWaiter(OrientationController host) {
		this.host = host;
	}

	public synchronized void waitWhileBusy(final GameSurfaceView view) {
		while (host.isChanging()) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e) {
				view.clearThread();
			}
			if (view.isThreadStopped()) {
				return;
			}
		}
	}

	public synchronized void setOrientationAndWait(GameSurfaceView view, int orientation, boolean forced) {
		// beginChange comes before posting the task, so the poll loop sees the change already
		// begun.
		host.beginChange();
		host.activity.runOnUiThread(new OrientationTask(this, orientation, forced));
		waitWhileBusy(view);
	}

	public synchronized void setFullscreenAndWait(GameSurfaceView view, boolean fullscreen) {
		host.beginChange();
		host.activity.runOnUiThread(new FullscreenTask(this, fullscreen));
		waitWhileBusy(view);
	}

}
