/*
 * Runnable that carries one fullscreen flag and passes it to the owner's host when run, so the
 * change can be posted to another thread.
 */
package net.talbera.android.game;

class FullscreenTask implements Runnable {

	final ActivityWaiter owner;

	private final boolean fullscreen;

	FullscreenTask(ActivityWaiter owner, boolean fullscreen) {
		this.owner = owner;
		this.fullscreen = fullscreen;
	}

	/**
	 * Runs on the UI thread. It passes fullscreen and false to setFullscreen.
	 */
	public void run() {
		owner.host.setFullscreen(fullscreen, false);
	}

}
