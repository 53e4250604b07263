package net.talbera.android.game;

class StartTask implements Runnable {
	private final GameSurfaceView owner;

	StartTask(GameSurfaceView view) {
		owner = view;
	}

	public void run() {
		// Casting a null context is legal, so the null check still applies.
		BaseActivity activity = (BaseActivity) owner.context;
		if ((owner.context != null) && (activity.overlayController != null))
			((BaseActivity) owner.context).overlayController.attachAd();
	}
}
