/*
 * Each surface creation waits for the previous game thread to end, then starts a new thread
 * running run(). run waits while the screen is locked, settles the activity's startup state, then
 * blocks in sceneController.start() and finishes the activity unless that returns false. thread
 * and threadIdle are shared between the UI callbacks and the game thread: surfaceCreated sets
 * them, surfaceDestroyed clears thread, and each return in run sets threadIdle back to true.
 * Screen size and dpi come from the display metrics, and adjustHeight trims the height to the
 * visible window.
 */
package net.talbera.android.game;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * Surface view that runs the game on its own thread, one per created surface, and passes touch and
 * key input to a TouchState.
 */
public class GameSurfaceView extends SurfaceView implements GestureDetector.OnGestureListener,
		SurfaceHolder.Callback, Runnable {

	public Context context = null;
	public SurfaceHolder surfaceHolder = null;
	/**
	 * Volatile because the UI thread writes it while the game and spinner threads read it; null
	 * tells them the surface is gone.
	 */
	public volatile Thread thread = null;
	public GestureDetector gestureDetector = null;
	/**
	 * False from surfaceCreated until run returns; surfaceCreated will not start a new thread
	 * while this is false.
	 */
	public volatile boolean threadIdle = true;
	public float screenWidth;
	public float screenHeight;
	public float xDpi;
	public float yDpi;
	public TouchState inputHandler = null;

	private Vibrator vibrator = null;
	public boolean vibrationEnabled = false;

	public GameSurfaceView(Context context) {
		super(context);
		this.context = context;
		gestureDetector = new GestureDetector(context, this);
		loadScreenMetrics();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		inputHandler = new TouchState();
		vibrator = (Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private void loadScreenMetrics() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.xDpi = metrics.xdpi;
		this.yDpi = metrics.ydpi;
	}

	public void adjustHeight() {
		loadScreenMetrics();
		// In fullscreen the metrics are reloaded but the height is left at the full display height.
		if (((BaseActivity) context).orientationHelper.fullscreen)
			return;
		// Subtract the part of the screen that is not visible to the window.
		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);
		// A top of 0 with a short bottom means the hidden part is at the bottom, so the height
		// becomes rect.bottom (1280 with bottom 1184 gives 1184); otherwise the top inset is
		// removed (1280 with top 48 gives 1232).
		if ((rect.top == 0) && (rect.bottom < this.screenHeight)) {
			this.screenHeight -= this.screenHeight - rect.bottom;
		} else {
			this.screenHeight -= rect.top;
		}
	}

	public void vibrate(long duration) {
		if (vibrationEnabled)
			vibrator.vibrate(duration);
	}

	public void run() {
		// Wait while the screen is locked.
		while (((BaseActivity) context).screenLocked) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}
			if (!((BaseActivity) context).screenLocked) {
				// Once unlocked, run returns early only if threadIdle is true and the surface has
				// gone; otherwise the loop ends and startup handling continues.
				if ((threadIdle) && (thread == null)) {
					threadIdle = true;
					return;
				}

			}

		}

		boolean flag = false;
		BaseActivity activity = (BaseActivity) context;

		// With state 0 and a startup screen, a finished startup task moves the state to 1 and
		// stores it in preference record (0, 3), ignoring write failures; an unfinished task is
		// dropped and the activity finished.
		if (activity.startupState == 0) {
			if (activity.showStartup) {
				if ((activity.startupTask != null)
						&& (activity.startupTask.isThreadStopped())) {
					activity.startupState = 1;
					try {
						activity.preferences.writeRecordInt(0, 3,
								activity.startupState);
					} catch (GameException e) {
					}
				} else {
					if (activity.startupTask != null) {
						activity.startupTask.clearThread();
						activity.startupTask = null;
					}
					activity.finish();
				}
			}
		}

		// Unless startup reached state 1, the game does not start when a startup screen is in use.
		if ((activity.startupState != 1) && (activity.showStartup)) {
			threadIdle = true;
			return;
		}
		// A false result from start leaves the activity open; true, or any Throwable, finishes
		// it.
		try {
			DebugLog.log("AppView run main start!!!");
			flag = activity.sceneController.start();
			DebugLog.log("AppView run main end!!! killFlag:" + flag);
			if (!flag) {
				threadIdle = true;
				return;
			}
		} catch (Throwable ex) {
			finishActivity();
			threadIdle = true;
			return;
		}
		finishActivity();
		threadIdle = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		DebugLog.log("surfaceCreated IN!");
		// Wait until the previous main thread has finished.
		while ((!threadIdle) || (thread != null)) {
			DebugLog.log("surfaceCreated while");
			try {
				Thread.sleep(500L);
			} catch (Exception ex) {
			}

		}

		DebugLog.log("surfaceCreated thread start!");
		threadIdle = false;
		thread = new Thread(this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only drops the reference; the running thread is not interrupted and must notice through
		// isThreadStopped.
		thread = null;
		DebugLog.log("surfaceDestroyed!!!");
	}

	public void finishActivity() {
		((BaseActivity) context).finish();
	}

	public void clearThread() {
		thread = null;
	}

	public boolean isThreadStopped() {
		// LoadingSpinner polls this, so clearing thread also stops any spinner.
		return (thread == null) || (thread.isInterrupted());
	}

	public void setVibrationFlag(boolean flag) {
		vibrationEnabled = flag;
	}

	public boolean onDown(MotionEvent event) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		DebugLog.log("onFling vx:" + velocityX + " vy:" + velocityY + " _e2:("
				+ e2.getX() + "," + e2.getY() + " e1:(" + e1.getX() + ","
				+ e1.getY());
		// Passes the displacement from the first to the last event, not the velocity.
		inputHandler.setFling(e2.getX() - e1.getX(), e2.getY() - e1.getY());
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		inputHandler.setPressedKey(keyCode);
		// The base class still handles the key, and its result is returned.
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		inputHandler.clearPressedKey(keyCode);
		return super.onKeyUp(keyCode, event);
	}

	public void onLongPress(MotionEvent event) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent event) {
	}

	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	/**
	 * Both the gesture detector and TouchState see every event. Returning true keeps the rest of
	 * the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		inputHandler.onTouchEvent(event);
		return true;
	}

	public void resetInput() {
		// The handler is checked for null before it is reset.
		if (inputHandler != null) {
			inputHandler.reset();
		}
	}
}
