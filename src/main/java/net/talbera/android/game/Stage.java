package net.talbera.android.game;

/**
 * Base scene with empty hooks. shouldContinue always returns true unless overridden.
 */
public class Stage {
	public Stage(BaseActivity activity) {
	}
	
	public void onEnter() {
	}
	
	public boolean shouldContinue() {
		return true;
	}

	public void onUpdate() {
	}
	
	public void onExit() {
	}
}
