/*
 * Paces a game loop: mark sets the baseline, and throttle sleeps out the rest of each frame
 * budget. canProceed waits, checking once a second, while the screen is locked, and returns false
 * once the timer is stopped.
 */
package net.talbera.android.game;

public class FrameTimer {
	public static long elapsedMs = 0;
	public boolean stopped = false;
	
	private GameSurfaceView view = null;
	private long lastTime;
	private int delay;
	private long now;
	public FrameTimer(GameSurfaceView view) {
		stopped = false;
		this.view = view;
	}
	
	public void mark() {
		lastTime = System.currentTimeMillis();	
	}

	public boolean canProceed() {
		while(((BaseActivity)view.context).screenLocked) {
			if(stopped || view.isThreadStopped()) {
				stopped = true;
				return false; 	
			}
			Utils.sleepMs(1000);
		}
		
		if(view.isThreadStopped() || stopped) {
			stopped = true;
			return false;
		}

		return true;
	}
	
	public boolean throttle(int millis) {
		now = System.currentTimeMillis();
		elapsedMs = now - lastTime;
		// With a 33 ms budget and 20 ms spent, delay is 13; an overrun still sleeps 1 ms.
		delay = (int) (millis - (now - lastTime));
		
		if (delay <= 0) {
			delay = 1;
		}
		
		boolean result = sleep(delay);

		// The next budget is counted from the planned wake time.
		lastTime = now + delay;
		return result;
	}
	
	public boolean sleep(int millis) {
		boolean result = true;
		
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
			stopped = true;
			result = false;
		}
		
		return result;  
	}
}
