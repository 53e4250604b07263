/*
 * Drives the app under Robolectric from a list of scripted steps. start() launches the manifest's
 * launcher activity and hands its surface to the callbacks by hand. For each step it dispatches
 * input or a lifecycle change, then shot() writes the current frame. The Screen shadow gives each
 * SurfaceView one Holder that swaps two bitmaps; the game thread draws into the back one and the
 * test thread encodes the front one under the same lock. Time only advances inside run(), which
 * also closes the activity once it is finishing, so later steps see activity == null.
 */
package net.talbera.android.kurukuru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.talbera.android.game.BaseActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: runs the app's launcher activity in its host, Robolectric, as on a device. The activity
 * runs its own onCreate; the surface's callback starts the game thread, which runs the scene loop;
 * the main looper runs here so that the UI tasks the game thread waits on get done. Frames posted
 * to the surface are kept, and after each step the display is written to a PNG file.
 *
 * Steps (args or -Dlauncher.steps), screen points in pixels: tap:X,Y  drag:X1,Y1,X2,Y2[,X3,Y3...]
 * back  menu  wait:MS  restart (the activity ends and starts again on the same data files)
 * recreate (state saved and the activity recreated, as on a rotation)  text:STRING (into the shown
 * dialog's field)  ok  cancel (the shown dialog's buttons). PNGs go to -Dlauncher.out (default
 * target/launcher); activities the app starts (web links) and the end of the activity are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.Screen.class)
public class Launcher {
	/** The display: lockCanvas hands out a canvas on the back bitmap, unlockCanvasAndPost shows it. */
	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * view supplies the size; back is drawn into and front is the last posted frame. frames
		 * counts posts and is volatile so that nextFrame on the test thread sees increments made
		 * by the game thread.
		 */
		final View view;
		Bitmap back, front;
		volatile int frames;

		Holder(View view) {
			this.view = view;
		}

		@Override
		public Canvas lockCanvas() {
			// A new back bitmap is made when there is none or the view has been resized; front
			// keeps its old size until the next swap replaces it.
			if (back == null || back.getWidth() != view.getWidth() || back.getHeight() != view.getHeight()) {
				back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// Only the references swap, so no pixels are copied. write holds the same lock, so the
			// bitmap it is encoding stays the front one until it is done.
			frames++;
			Bitmap shown = front;
			front = back;
			back = shown;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		/**
		 * Returns false until the first unlockCanvasAndPost, which is what shot reports as
		 * "nothing shown yet".
		 */
		synchronized boolean write(File file) throws Exception {
			if (front == null) {
				return false;
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return true;
		}
	}

	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * Made lazily from realView, so every getHolder call on a view returns the same Holder,
		 * which is why Launcher can cast the result.
		 */
		Holder holder;

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			if (holder == null) {
				holder = new Holder(realView);
			}
			return holder;
		}
	}

	private ActivityController<? extends Activity> controller;
	private BaseActivity activity;
	private Holder holder;
	private final File outDir = new File(System.getProperty("launcher.out", "target/launcher"));

	/**
	 * Arguments are joined with spaces into launcher.steps, which start() splits again on
	 * whitespace. The exit code is 0 only when the single test passed.
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("launcher.steps", String.join(" ", args));
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(Launcher.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper and lets the game thread run for ms milliseconds of both clocks. */
	private void run(long ms) throws Exception {
		// Each 10 ms slice advances the looper's clock and real time together, so run(500) is 50
		// slices. At most one started intent is taken and printed per slice. After close() sets
		// activity to null, the finishing check no longer fires.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				System.out.println("start activity: " + started.getAction() + " " + started.getDataString());
			}
			if (activity != null && activity.isFinishing()) {
				System.out.println("activity finished");
				close();
			}
		}
	}

	/** Runs until the display shows a new frame (at most 1 s). */
	private void nextFrame() throws Exception {
		// Stops on a new post, when the activity has closed, or after 100 calls of run(10), which
		// is 1 s.
		int shown = holder.frames;
		for (int t = 0; t < 100 && activity != null && holder.frames == shown; t++) {
			run(10);
		}
	}

	/** The home screen's part: starts the manifest's launcher activity, then its surface. */
	private void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name, so any Activity subclass starts. surfaceCreated then casts
		// it to BaseActivity.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible before the surface
		// exists.
		controller = Robolectric.buildActivity(c, intent).setup();
		System.out.println("started " + c.getName());
		surfaceCreated();
	}

	/**
	 * Re-reads controller.get() because recreate makes a new instance. run(100) lets the main
	 * looper work through what the start posted before the callbacks get the surface, which the
	 * fake holder never announces by itself.
	 */
	private void surfaceCreated() throws Exception {
		activity = (BaseActivity) controller.get();
		run(100);
		holder = (Holder) activity.gameView.getHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, activity.gameView.getWidth(), activity.gameView.getHeight());
		}
	}

	/** The window's surface goes; its callback stops the game thread. */
	private void surfaceDestroyed() {
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceDestroyed(holder);
		}
	}

	/**
	 * Mirrors the device order: pause, then the surface goes and the game thread stops, then stop
	 * and destroy. The null guard makes a second call, such as the one at the end of start(), do
	 * nothing.
	 */
	private void close() {
		if (activity != null) {
			controller.pause();
			surfaceDestroyed();
			controller.stop().destroy();
			activity = null;
		}
	}

	/**
	 * All events of one gesture share the same down time. metaState is 0. Nothing is sent if a
	 * step closed the activity partway through a drag.
	 */
	private void touch(int action, float x, float y, long down) {
		if (activity == null) {
			return;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Depth-first search in child order; returns the first view of the type, or null.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void step(String s) throws Exception {
		// The limit of 2 keeps colons inside text:STRING. Commas split only the numbers, so
		// "drag:0,0,200,0" gives n = {0,0,200,0}.
		String[] p = s.split(":", 2);
		String[] n = p.length > 1 ? p[1].split(",") : new String[0];
		// Taken before the step runs, so text, ok and cancel act on the dialog that was showing
		// beforehand.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// wait and restart are checked before the activity test, so they work after the activity
		// has finished.
		if (p[0].equals("wait")) {
			run(Long.parseLong(p[1]));
		} else if (p[0].equals("restart")) {
			close();
			launch();
		} else if (activity == null) {
			System.out.println("no activity for " + s);
		} else if (p[0].equals("tap") || p[0].equals("drag")) {
			// For example, tap:100,200 sends DOWN at (100,200), waits 100 ms and sends UP. A drag
			// waits for one frame after DOWN instead.
			float x = Float.parseFloat(n[0]), y = Float.parseFloat(n[1]);
			long down = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, x, y, down);
			if (n.length > 2) {
				nextFrame();
			} else {
				run(100);
			}
			// A drag moves through the points in turn, one step of at most 80 px a frame, as input
			// comes in step with the display.
			for (int k = 2; p[0].equals("drag") && k + 1 < n.length; k += 2) {
				float dx = Float.parseFloat(n[k]) - x, dy = Float.parseFloat(n[k + 1]) - y;
				// Example: from (0,0) to (200,0), 200/80 = 2.5 rounds up to 3 moves of about 66.7
				// px each. A zero-length leg gives 0 moves.
				int steps = (int) Math.ceil(Math.hypot(dx, dy) / 80);
				for (int i = 0; i < steps; i++) {
					x += dx / steps;
					y += dy / steps;
					touch(MotionEvent.ACTION_MOVE, x, y, down);
					nextFrame();
				}
			}
			// UP goes to the last point reached, which for a drag is the final listed point.
			touch(MotionEvent.ACTION_UP, x, y, down);
			run(500);
		} else if (p[0].equals("back")) {
			key(KeyEvent.KEYCODE_BACK);
			run(500);
		} else if (p[0].equals("menu")) {
			key(KeyEvent.KEYCODE_MENU);
			run(500);
		} else if (p[0].equals("recreate")) {
			// recreate goes from resumed through the saved state back to resumed.
			surfaceDestroyed();
			// Robolectric's recreate saves and restores the instance state into a new activity.
			// surfaceCreated picks up the new one and its new holder.
			controller.recreate();
			surfaceCreated();
			nextFrame();
		} else if (p[0].equals("text") && dialog != null && dialog.isShowing()) {
			// Sets the first EditText found in the dialog's view tree.
			find(dialog.getWindow().getDecorView(), EditText.class).setText(p[1]);
			run(100);
		} else if ((p[0].equals("ok") || p[0].equals("cancel")) && dialog instanceof AlertDialog && dialog.isShowing()) {
			((AlertDialog) dialog).getButton(p[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			run(500);
		} else {
			System.out.println("unknown step or no dialog shown: " + s);
		}
	}

	private void shot(int i, String s) throws Exception {
		// Two-digit index, then the step with each run of other characters replaced by "_", cut to
		// 20 characters by %.20s: step 3 "tap:100,200" gives 03-tap_100_200.png.
		File f = new File(outDir, String.format("%02d-%.20s.png", i, s.replaceAll("[^A-Za-z0-9]+", "_")));
		String where = "no activity";
		if (activity != null) {
			where = activity.sceneController.sceneStack == null ? "starting" : "scene " + activity.sceneController.sceneStack.now();
			where += holder.write(f) ? ", " + f.getPath() : ", nothing shown yet";
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			EditText text = find(d.getWindow().getDecorView(), EditText.class);
			where += ", dialog shown" + (text != null ? " with text field \"" + text.getText() + "\"" : "");
		}
		System.out.println(String.format("%02d %s: %s", i, s, where));
	}

	@Test
	public void start() throws Exception {
		// The directory must exist before shot opens files in it.
		outDir.mkdirs();
		launch();
		String steps = System.getProperty("launcher.steps", "").trim();
		int i = 1;
		// With no steps, the activity is only launched and closed. Shots are numbered from 1 in
		// step order.
		for (String s : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			step(s);
			shot(i++, s);
		}
		close();
	}
}
