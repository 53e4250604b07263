/*
 * Runnable that asks the owner's activity to attach its ad banner, and does nothing when the
 * context or the banner is null.
 */
package net.talbera.android.game;

class AttachAdTask implements Runnable {
	private final GameSurfaceView owner;

	AttachAdTask(GameSurfaceView view) {
		owner = view;
	}

	public void run() {
		// Casting a null context is legal, so the null check still applies.
		BaseActivity activity = (BaseActivity) owner.context;
		if ((owner.context != null) && (activity.adBanner != null))
			((BaseActivity) owner.context).adBanner.attachAd();
	}
}
