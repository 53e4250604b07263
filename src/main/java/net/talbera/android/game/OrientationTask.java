/*
 * Runnable that carries an orientation and a forced flag and passes both to the owner's host
 * setOrientation when run.
 */
package net.talbera.android.game;

class OrientationTask implements Runnable {

	final ActivityWaiter owner;

	private final int orientation;

	private final boolean forced;

	OrientationTask(ActivityWaiter owner, int orientation, boolean forced) {
		this.owner = owner;
		this.orientation = orientation;
		this.forced = forced;
	}

	/**
	 * Runs on the UI thread while setOrientationAndWait polls for the change to finish.
	 */
	public void run() {
		owner.host.setOrientation(orientation, forced);
	}

}
