package net.talbera.android.game;

class IntFlagUiTask implements Runnable {

	final ActivityWaiter owner;

	private final int orientation;

	private final boolean forced;

	IntFlagUiTask(ActivityWaiter owner, int orientation, boolean forced) {
		this.owner = owner;
		this.orientation = orientation;
		this.forced = forced;
	}

	/**
	 * Runs on the UI thread while runOnUiAndWait polls for the change to finish.
	 */
	public void run() {
		owner.host.setOrientation(orientation, forced);
	}

}
