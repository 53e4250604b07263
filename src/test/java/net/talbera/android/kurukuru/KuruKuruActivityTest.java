/*
 * Each test prepares data file 1 when it needs to and starts the activity. It then moves between
 * scenes by tapping panel children and pad triggers at their computed screen points, and checks
 * saved records, drawn text or player state. tearDown always ends the game thread before
 * destroying the activity, so no thread carries over into the next test. Every wait fails after 30
 * seconds, and each poll runs the main looper once before sleeping, so UI work posted by the game
 * thread keeps moving.
 */
package net.talbera.android.kurukuru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.talbera.android.game.AdBanner;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.DataStore;
import net.talbera.android.game.GameScene;
import net.talbera.android.game.Panel;
import net.talbera.android.game.Trigger;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.Widget;
import net.talbera.android.kurukuru.screen.DialogScreen;
import net.talbera.android.kurukuru.screen.GameSelectScreen;
import net.talbera.android.kurukuru.screen.TitleScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs KuruKuruActivity as the app runs: the activity's own onCreate, the surface callback starting
 * the game thread (GameSurfaceView.run, AppLoop.start and the scene loop), and this thread running
 * the main looper so that the UI tasks the game thread waits on get done. Touches and keys go in
 * through the view and the activity; each wait polls the scene the loop is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class KuruKuruActivityTest {
	/**
	 * This stays null until start, which lets tearDown skip tests that never built an activity.
	 */
	private ActivityController<KuruKuruActivity> controller;
	private KuruKuruActivity activity;

	@After
	public void tearDown() {
		if (controller != null) {
			try {
				stopSurface();
			} finally {
				controller.pause().stop().destroy();
			}
		}
	}

	private void start(Bundle saved) {
		controller = Robolectric.buildActivity(KuruKuruActivity.class);
		if (saved == null) {
			controller.setup();
		} else {
			controller.setup(saved);
		}
		activity = controller.get();
		// Calling surfaceCreated on every registered callback is what starts the game thread;
		// setup alone does not.
		for (SurfaceHolder.Callback callback : shadowOf(activity.gameView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(activity.gameView.getHolder());
		}
	}

	/** The surface goes away: the game thread leaves its loop and ends. */
	private void stopSurface() {
		// The thread is captured before the callbacks run, so the wait checks the thread that was
		// running. A null thread counts as already ended.
		Thread thread = activity.gameView.thread;
		for (SurfaceHolder.Callback callback : shadowOf(activity.gameView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(activity.gameView.getHolder());
		}
		waitUntil("the game thread to end", () -> thread == null || !thread.isAlive());
	}

	private void restart(Bundle saved) {
		// The game thread is stopped before the activity goes through pause, stop and destroy, in
		// the same order as tearDown.
		stopSurface();
		controller.pause().stop().destroy();
		start(saved);
	}

	private void step(long ms) {
		// idle() runs every pending main-looper task, and the sleep then gives the game thread
		// time to act on them.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			step(5);
		}
	}

	private GameScene scene() {
		return activity.sceneController.scene;
	}

	/** Waits until the scene loop runs the scene with this id. */
	private GameScene waitScene(int id) {
		// Both the scene object and the top of the scene stack must show the id, so a scene that
		// is still being switched is not taken.
		waitUntil("scene " + id, () -> scene() != null && scene().mID == id && activity.sceneController.sceneStack.now() == id);
		return scene();
	}

	/** The game's data file 1 (made from its template when missing), for a test to prepare. */
	private static DataStore save() {
		// The file is loaded into memory here, so records a test writes before start are what the
		// activity later reads.
		DataStore save = new DataStore(RuntimeEnvironment.getApplication(), 1);
		save.importDataFiles();
		save.loadIntoMemory();
		return save;
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField does not search superclasses, so the field must be declared on the
			// runtime class of owner itself.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and the event is recycled once the view has
		// handled it.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.gameView.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Touches the point until the scene has seen it go down, then lifts the finger and waits until
	 * the scene has seen it go up (a touch that goes down before that would drop the release).
	 */
	private void tap(float x, float y, BooleanSupplier down) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitUntil("touch at " + x + "," + y, down);
		touch(MotionEvent.ACTION_UP, x, y);
		waitUntil("release at " + x + "," + y, () -> !down.getAsBoolean());
		// The short pause keeps the next tap from starting before this one has settled.
		step(50);
	}

	/** Taps child slot of the panel the scene holds in panelField. */
	private void tapChild(String panelField, int slot) {
		waitUntil(panelField, () -> field(scene(), panelField) != null
				&& ((Panel) field(scene(), panelField)).getChild(slot) != null && field(scene(), "mVPad") != null);
		Panel panel = (Panel) field(scene(), panelField);
		Widget w = panel.getChild(slot);
		// The point is the centre of the widget in panel units, scaled and then offset. For
		// example, offsetX 40, scale 2, x 10 and width 60 give 40 + 2 * 40 = 120.
		tap(panel.offsetX + panel.scale * (w.x + w.width / 2), panel.offsetY + panel.scale * (w.y + w.height / 2),
				() -> w.pressedIndex != -1);
	}

	/** Taps trigger index of the scene's virtual pad. */
	private void tapPad(int index) {
		waitUntil("pad", () -> field(scene(), "mVPad") != null);
		CircleTrigger t = (CircleTrigger) ((TriggerGroup) field(scene(), "mVPad")).getTrigger(index);
		// A circle trigger is tapped at its centre, and a hitIndex other than -1 counts as
		// pressed.
		tap(t.centerX, t.centerY, () -> t.hitIndex != -1);
	}

	/** Sends the back key and waits until the game thread shows the dialog it opens. */
	private void backToDialog() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Thread thread = activity.gameView.thread;
		// The dialog runs inside the game thread's own call chain, so a runDialog frame on its
		// stack shows that the dialog is open.
		waitUntil("a dialog", () -> {
			for (StackTraceElement e : thread.getStackTrace()) {
				if (e.getMethodName().equals("runDialog")) {
					return true;
				}
			}
			return false;
		});
	}

	/** Taps the point (x, y) of a width x height dialog centred on the screen until the outcome shows. */
	private void tapDialog(int width, int height, int x, int y, BooleanSupplier outcome) {
		float s = Panel.computeScale(activity.gameView, width, height, 0.8f, true);
		// For example, on a 480 px wide screen with s = 1.6, a 240-wide dialog starts at (480 -
		// 384) / 2 = 48, so x 180 lands at 48 + 288 = 336.
		tapUntil((activity.gameView.screenWidth - (int) (width * s)) / 2 + x * s,
				(activity.gameView.screenHeight - (int) (height * s)) / 2 + y * s, outcome);
	}

	/** Taps the point until the outcome shows (for touch areas out of the test's reach). */
	private void tapUntil(float px, float py, BooleanSupplier outcome) {
		// Each try holds the touch for 300 ms and then polls up to 200 times at 10 ms, for at most
		// 5 tries.
		for (int i = 0; i < 5 && !outcome.getAsBoolean(); i++) {
			touch(MotionEvent.ACTION_DOWN, px, py);
			step(300);
			touch(MotionEvent.ACTION_UP, px, py);
			for (int t = 0; t < 200 && !outcome.getAsBoolean(); t++) {
				step(10);
			}
		}
		assertTrue(outcome.getAsBoolean());
	}

	/** Taps the right or left quarter of the mode select until the cards rest on this mode. */
	private void showMode(int mode) {
		waitUntil("mode select", () -> field(scene(), "menuView") != null && field(scene(), "mVPad") != null);
		// Cards rest at mMenuPosX = -mode * pitch. For example, a 100 px card and a 20 px gap put
		// mode 2 at -240.
		int pitch = scene().getImage(75).getWidth() + GameSelectScreen.CARD_GAP;
		while (GameSelectScreen.mMenuCursorPos != mode) {
			int next = GameSelectScreen.mMenuCursorPos + (GameSelectScreen.mMenuCursorPos < mode ? 1 : -1);
			Trigger area = ((TriggerGroup) field(scene(), "mVPad")).getTrigger(GameSelectScreen.BUTTON_ID_SCREEN_PRESS);
			// A tap at 7/8 of the width moves one card to the right, and a tap at 1/8 moves one to
			// the left.
			float x = activity.gameView.screenWidth * (next > GameSelectScreen.mMenuCursorPos ? 7 : 1) / 8;
			tap(x, activity.gameView.screenHeight / 3, () -> area.hitIndex != -1);
			waitUntil("mode " + next, () -> GameSelectScreen.mMenuPosX == -next * pitch);
		}
	}

	@Test
	public void touchesGoFromTitleToEachScreenAndBack() {
		// A save in which every mode is open, so time attack leads to the stage select.
		save().writeRecord(0, 8, new byte[] { 2, 2, 2, 2 });
		start(null);
		waitScene(2);
		// For example, { 2, 3, 0 } taps menu child 2, expects scene 3 and goes back with its pad
		// trigger 0.
		int[][] menuScenes = { { 2, 3, 0 }, { 1, 6, 1 }, { 3, 8, 0 }, { 4, 1, 0 } };
		for (int[] m : menuScenes) {	// title menu child, its scene, the scene's back button
			tapChild("menu", m[0]);
			waitScene(m[1]);
			tapPad(m[2]);
			waitScene(2);
		}

		tapChild("menu", 0);	// mode select
		waitScene(4);
		showMode(3);
		tapChild("menuView", 1);	// time attack
		waitScene(7);
		tapPad(1);				// play stage 1
		waitScene(5);
		// The stage caption waits for a touch; once the stage plays, the back key pauses it.
		waitUntil("the caption", () -> net.talbera.android.kurukuru.engine.GameScene.state == 1);
		tapUntil(activity.gameView.screenWidth / 2, activity.gameView.screenHeight / 2,
				() -> net.talbera.android.kurukuru.engine.GameScene.state >= 2);
		waitUntil("play", () -> net.talbera.android.kurukuru.engine.GameScene.state == 4);
		backToDialog();
		tapDialog(240, 100, 180, 65, () -> activity.sceneController.sceneStack.now() == 7);	// QUIT
		waitScene(7);
		tapPad(0);
		waitScene(4);
		tapPad(0);
		waitScene(2);
	}

	/** The title's sound button turns music and effects off, and they stay off on the next start. */
	@Test
	public void soundButtonIsKept() {
		start(null);
		waitScene(2);
		tapPad(TitleScene.BUTTON_ID_SOUND);
		// Record 0, 4 of the preferences holds the sound setting; it must read false right after
		// the tap.
		assertFalse(activity.bgmPlayer.isEnabled());
		assertFalse(activity.preferences.readRecordBool(0, 4));
		restart(null);
		waitScene(2);
		// After a restart, frame 1 of the sound trigger is the off icon read back from the saved
		// setting.
		waitUntil("the sound icon off", () -> field(scene(), "mVPad") != null
				&& ((TriggerGroup) field(scene(), "mVPad")).getTrigger(TitleScene.BUTTON_ID_SOUND).frameIndex == 1);
		assertFalse(activity.bgmPlayer.isEnabled());
		// an ad shows (50 px): the title lays its pad out again, and the icon stays off
		activity.adBanner = new AdBanner(activity, null) {
			@Override
			public int getAdHeight() {
				return 50;
			}
		};
		waitUntil("the pad laid out above the ad", () -> ((TitleScene) scene()).mAdsShowFlag);
		step(300);
		assertEquals(1, ((TriggerGroup) field(scene(), "mVPad")).getTrigger(TitleScene.BUTTON_ID_SOUND).frameIndex);
		// the logo's wave goes on after 45 minutes of title
		stopSurface();
		TitleScene title = (TitleScene) scene();
		// 45 * 60000 is 2,700,000 ms of title time, followed by a normal 16 ms frame.
		title.mCanvas.drawWaveLogo(title.mDisplay, 45 * 60000, 300);
		title.mCanvas.drawWaveLogo(title.mDisplay, 16, 300);
	}

	/** A mode the game has opened is shown first on the mode select, unlocks there and is saved so. */
	@Test
	public void openedModeUnlocksOnModeSelect() {
		DataStore save = save();
		// The second mode starts at 1; the test expects the screen to raise it to 2 and store
		// that.
		save.writeRecord(0, 8, new byte[] { 2, 1, 0, 0 });
		start(null);
		waitScene(2);
		tapChild("menu", 0);
		waitScene(4);
		GameSelectScreen modes = (GameSelectScreen) scene();
		waitUntil("the unlock", () -> modes.mGameLockState != null && modes.mGameLockState[1] == GameSelectScreen.LOCKSTATE_UNLOCK);
		assertEquals(1, GameSelectScreen.mMenuCursorPos);
		stopSurface();
		// The store is reloaded because the game thread wrote the file after this copy was loaded.
		save.loadIntoMemory();
		assertEquals("[2, 2, 0, 0]", java.util.Arrays.toString(save.readRecord(0, 8)));
	}

	/** The ranking screen shows the stored boards: names, points for rescue, times for time attack. */
	@Test
	public void rankingShowsTheStoredBoards() {
		// This is a static field, so it keeps any value an earlier test in the same JVM left
		// behind; setting it starts the screen on the first board.
		DialogScreen.mRankingCurrentType = 0;
		DataStore save = save();
		// Each line is one tab-separated board entry, and the two boards go into groups 4 and 6.
		save.writeRecord(4, 2, "1200\tU1\tBob\tUS\n900\tU2\tCarol\tJP".getBytes());
		save.writeRecord(6, 2, "61234\tU3\tAlice\tJP".getBytes());
		start(null);
		waitScene(2);
		tapChild("menu", 1);
		waitScene(6);
		tapPad(3);	// right: endless, then time attack
		tapPad(3);
		step(300);
		stopSurface();
		// Text drawn on the renderer's canvas is recorded by the shadow, so the test can read
		// every string drawn.
		ShadowLegacyCanvas canvas = Shadow.extract(activity.sceneController.renderer.canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.append(canvas.getDrawnTextEvent(i).text).append('|');
		}
		String shown = texts.toString();
		// Scores are padded to seven characters, so 1200 is drawn as three spaces and 1200.
		assertTrue(shown, shown.contains("|Bob|   1200|") && shown.contains("|Carol|    900|") && shown.contains("|SCORE|"));
		// 61234 ms is 1 minute and 1.2 seconds. The time board must draw it as a time, never as a
		// padded score.
		assertTrue(shown, shown.contains("|Alice|01'01\"2|") && shown.contains("|TIME|"));
		assertFalse(shown, shown.contains("00'01\"2") || shown.contains("  61234"));
	}

	@Test
	public void settingIsKeptAfterRestart() {
		start(null);
		waitScene(2);
		tapChild("menu", 2);
		// The settings scene runs at 15 fps before the change and is expected at 20 once the
		// setting is saved and the game restarts.
		assertEquals(15, waitScene(3).mFPS);
		tapChild("menuWindow", 12);	// the frame rate row
		tapPad(2);					// right arrow: MIDDLE to HIGH
		tapPad(0);					// back saves
		waitScene(2);
		restart(null);
		assertEquals(20, waitScene(0).mFPS);
	}

	@Test
	public void backKeyOpensQuitDialogAndYesEndsTheActivity() {
		start(null);
		waitScene(2);
		tapChild("menu", 0);
		waitScene(4);
		backToDialog();
		// The back key opens the dialog without leaving the mode select scene.
		assertEquals(4, activity.sceneController.sceneStack.now());
		tapDialog(240, 130, 65, 95, () -> activity.isFinishing());	// YES
	}

	/**
	 * The saved scene and scene stack go through a parcel into the recreated activity. A restored
	 * instance starts again from the splash (KuruKuruGame.onInit), which reloads the common data,
	 * on top of the restored stack.
	 */
	@Test
	public void recreatedActivityRestoresItsStateAndStartsAgain() {
		start(null);
		waitScene(2);
		tapChild("menu", 2);
		waitScene(3);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// The bundle goes through a real parcel, so only state that survives parceling reaches the
		// new activity.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();

		restart(restored);
		waitScene(0);
		// History entry 1 is the settings scene the old activity was on, lying under the splash
		// scene.
		assertEquals(3, activity.sceneController.sceneStack.getHistory(1));
		waitScene(2);
	}

	@Test
	public void soundWaitsBehindKeyguardForUserPresent() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow player needs media info registered for bgm00 before it can prepare and play
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.bgm00)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		start(null);
		waitScene(2);
		MediaPlayer bgm = (MediaPlayer) field(activity.bgmPlayer, "player");
		waitUntil("title music", () -> bgm.isPlaying());
		stopSurface();
		controller.pause();
		assertFalse(bgm.isPlaying());

		// Restricted input mode makes the keyguard report the screen as locked when the activity
		// resumes.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
		controller.resume();
		step(100);
		assertTrue(activity.screenLocked);
		assertFalse(bgm.isPlaying());

		// The system hands the broadcast to the receiver registered on the activity.
		Intent present = new Intent(Intent.ACTION_USER_PRESENT);
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(present);
		assertEquals(1, receivers.size());
		// The broadcast is handed straight to the one registered receiver, with the activity as
		// its context.
		receivers.get(0).onReceive(activity, present);
		assertFalse(activity.screenLocked);
		assertTrue(bgm.isPlaying());
		// The receiver must be unregistered once the user is present.
		assertFalse(shadowOf(app).hasReceiverForIntent(present));
	}
}
