package net.talbera.android.game;

/**
 * Base startup stage with empty hooks. Nothing runs in it, so isThreadStopped always returns true
 * unless overridden.
 */
public class Stage {
	public Stage(BaseActivity activity) {
	}
	
	public void onEnter() {
	}
	
	public boolean isThreadStopped() {
		return true;
	}

	public void onUpdate() {
	}
	
	public void clearThread() {
	}
}
