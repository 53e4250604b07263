package net.talbera.android.game;

class FlagUiTask implements Runnable {

	final ActivityWaiter owner;

	private final boolean single;

	FlagUiTask(ActivityWaiter owner, boolean single) {
		this.owner = owner;
		this.single = single;
	}

	/**
	 * Runs on the UI thread. It passes single and false to setFullscreen.
	 */
	public void run() {
		owner.host.setFullscreen(single, false);
	}

}
