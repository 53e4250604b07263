/*
 * Abstract game activity that builds a surface view, scene controller, ad banner, sound players,
 * input dialog and preference store, and drives them through the Android lifecycle. Subclasses
 * supply the game view setup, the scene controller, the ad location id and the save-state object.
 * Pause and resume stop and restart media, and the resume is skipped while the keyguard restricts
 * input. Save and restore move the scene, dialog, locale and orientation through a Bundle. The
 * language mode is kept in preferences and applied to the default Locale and to gameView's
 * resources.
 */
package net.talbera.android.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
	public Handler handler = null;
	public RelativeLayout mainLayout = null;
	public GameSurfaceView gameView = null; //!< Reference to GameSurfaceView
	public AppLoop sceneController = null;
	public AdBanner adBanner = null;
	public boolean adsEnabled = true;
	public Stage startupTask = null;
	public boolean showStartup = true;
	public DataStore preferences = null;
	/**
	 * The startup stage runs only while this is 0 and showStartup is true. It stays 0 if
	 * preferences fail to load.
	 */
	public int startupState = 0;
	public int languageMode = -1;// default(-1),JP(1),EN(0)
	public Locale locale = null;
	public String country = "";
	public InputDialog messageBox = null;
	public OrientationController orientationHelper = null;
	/**
	 * Read once in onCreate and saved, so a restore can tell that the device rotated.
	 */
	public int orientationMode;
	/**
	 * Set on restore when the saved and current orientations differ. Cleared on pause, and also on
	 * restore when no scene stack was saved.
	 */
	public boolean orientationChanged = false;
	public boolean paused = false;
	public int requestedLanguage = -1;
	public int orientationRequest = -1;
	public boolean instanceRestored = false;
	public BgmPlayer bgmPlayer = null;
	public SoundPlayer sePlayer = null;
	/**
	 * Registered only while the keyguard is up. onDestroy unregisters it and sets it to null.
	 */
	public UnlockReceiver screenUnlockReceiver = new UnlockReceiver();
	/**
	 * Set to true on every pause and recomputed from the keyguard in onResume. While it is true,
	 * resumeMedia is not called.
	 */
	public boolean screenLocked = false;
	public SaveableState saveState = null;

	/**
	 * Called in onCreate before setContentView, while gameView is still null.
	 */
	public abstract void setupGameView();
	/**
	 * Called once in onCreate, after gameView has been added to the layout.
	 */
	public abstract AppLoop createSceneController(final GameSurfaceView gameView);
    public abstract String getAdLocationId();
    /**
     * Called on each save. save(this) runs on the result before it goes into the bundle.
     */
    public abstract SaveableState createSaveState();

	/**
	 * The player is created only once. A later call with another resource id is ignored while a
	 * player exists.
	 */
	public void startBgm(final int resourceId) {
		if (bgmPlayer == null) {
			bgmPlayer = new BgmPlayer(this, resourceId);
		}
	}

	/**
	 * loadAll runs only when the player is first created.
	 */
	public void startSe(final int capacity, final int baseResId) {
		if (sePlayer == null) {
			sePlayer = new SoundPlayer(this, capacity, baseResId);
			sePlayer.loadAll();
		}
	}

	public void setShowStartup (final boolean flag) {
		showStartup = flag;
	}

	public boolean isEnglishLanguage() {
		return languageMode == 0;
	}

	/**
	 * A mode of -1 (unset) picks Japanese only when the default locale is ja_JP or ja, otherwise
	 * English, and stores that choice. A stored 1 means Japanese and any other value means
	 * English. For example, a default of en_GB gives mode 0 and Locale.US. preferences and
	 * gameView must already exist.
	 */
	public void applyLanguage() {
		Locale loc = Locale.getDefault();
		// record 9 of file 0 holds the language mode
		languageMode = preferences.readRecordInt(0, 9);
		if(languageMode == -1){
			if (Locale.JAPAN.equals(loc) || Locale.JAPANESE.equals(loc)) {
				languageMode = 1;
				loc = Locale.JAPAN;
			} else {
				languageMode = 0;
				loc = Locale.US;
			}
			preferences.writeRecordInt(0, 9, languageMode);
		} else if (languageMode == 1) {
			loc = Locale.JAPAN;
		} else {
			loc = Locale.US;
		}
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		gameView.context.getResources().updateConfiguration(config, null);
	}

	public void setRequestedLanguage(final int value) {
		requestedLanguage = value;
	}

	public void setAdsEnabled(final boolean value) {
		adsEnabled = value;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent e) {
		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:
			break;
		case KeyEvent.ACTION_UP:
			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (!gameView.inputHandler.isKeyPending()) {
					gameView.inputHandler.setKeyPending(true);
					gameView.inputHandler.setBackPressed(true);
					// Exactly one of the back and menu flags is true for the pending key.
					gameView.inputHandler.setMenuPressed(false);
				}
				return false;
			case KeyEvent.KEYCODE_MENU:
				if (!gameView.inputHandler.isKeyPending()) {
					gameView.inputHandler.setKeyPending(true);
					gameView.inputHandler.setBackPressed(false);
					gameView.inputHandler.setMenuPressed(true);
				}
				return false;
			}
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * Needs locale to be set, either by onCreate or by a restore, because country is read from it
	 * at the end.
	 */
	public void resumeMedia() {
		DebugLog.log("doResume mBGMPlayerObj:" + bgmPlayer);
		if (gameView != null) {
			gameView.resetInput();
		}

		if(sePlayer != null) {
			sePlayer.resumeAll();
		}
		if(bgmPlayer != null){
			bgmPlayer.resume();
		}

		// A GameException from applyLanguage is swallowed, so country is still refreshed.
		try {
			applyLanguage();
		} catch (final GameException e) {
			// ignore
		}
		country = locale.getCountry();
	}

	public void setOrientationRequest(final int orientationMode) {
		orientationRequest = orientationMode;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the default locale from before applyLanguage changes it, so onPause can put it
		// back.
		locale = Locale.getDefault();

		DebugLog.init(this);
		DebugLog.log(
				"onCreate" +
				" BGM:" + bgmPlayer +
				" SE:" + sePlayer +
				" SPAD:" + preferences +
				" _bundle:" + bundle);

		handler = new Handler();
		setupGameView();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.main);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		gameView = new GameSurfaceView(this);
		mainLayout.addView(gameView);

		adBanner = new AdBanner(this, mainLayout);
		adBanner.setEnabled(adsEnabled);
		adBanner.loadAd(getAdLocationId());
		orientationHelper = new OrientationController(this);
		orientationChanged = false;
		orientationHelper.setFullscreen(true, true);
		orientationMode = orientationHelper.currentOrientation();
		sceneController = createSceneController(gameView);

		messageBox = new InputDialog(gameView);

		try {
			preferences = new DataStore(this, 0);
			preferences.loadFile();
			preferences.loadIntoMemory();
			// record 3 of file 0 holds the startup flag
			startupState = preferences.readRecordInt(0, 3);
		} catch (final GameException e) {
			// ignore
		}

		if (startupTask == null) {
			startupTask = new Stage(this);
		}
		if (startupState == 0 && showStartup) {
			startupTask.onEnter();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		DebugLog.log("onCreateDialog   _id:" + id);
		return messageBox.create(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.log("onDestroy");

		if (gameView != null) {
			// After stopping the game thread, this polls threadIdle every 100 ms for at most 30
			// tries, about 3 s, then continues anyway. Each member is set to null after release,
			// so a repeated teardown skips it.
			gameView.clearThread();
			int count = 0;
			while(!gameView.threadIdle && count < 30) {
				Utils.sleepMs(100);
				count++;
			}
		}
		if ( adBanner != null ) {
			adBanner.stopAd();
			adBanner = null;
		}
		if (startupTask != null) {
			startupTask.onUpdate();
			startupTask = null;
		}

		if ( bgmPlayer != null )
		{
			bgmPlayer.release();
			bgmPlayer = null;
		}

		if ( sePlayer != null )
		{
			sePlayer.release();
			sePlayer = null;
		}

		if (sceneController != null) {
			sceneController.shutdown();
			sceneController = null;
		}

		if ( messageBox != null )
		{
			messageBox.release();
			messageBox = null;
		}

		if( screenUnlockReceiver != null) {
			try {
				// unregisterReceiver throws if the receiver was never registered, which happens
				// when the keyguard was off on every resume. So any failure is ignored.
				unregisterReceiver(screenUnlockReceiver);
			} catch (Throwable t) {
				// do nothing
			}
			screenUnlockReceiver = null;
		}

	}

	@Override
	protected void onPause() {
		DebugLog.log("onPause");
		super.onPause();
		// Forced to true here. onResume recomputes it from the keyguard before deciding whether to
		// resume media.
		screenLocked = true;
		if (sePlayer != null) {
			sePlayer.pauseAll();
		}
		if (bgmPlayer != null) {
			bgmPlayer.pause();
		}
		paused = true;
		orientationChanged = false;
		// Undoes the default that applyLanguage set, using the locale captured in onCreate or on
		// restore.
		Locale.setDefault(locale);
	}

	@Override
	protected void onRestart() {
		DebugLog.log("onRestart");
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		DebugLog.log("onRestoreInstanceState");
		super.onRestoreInstanceState(bundle);
		paused = true;
		saveState = (SaveableState) bundle.getSerializable("AppSaveInstanceState");
		// For example, a saved portrait mode with a current landscape mode gives true.
		orientationChanged = (bundle.getInt("mScreenOrientationMode") != orientationHelper.currentOrientation());
		final SceneStack savedStack = (SceneStack) bundle.getSerializable("AppState");
		// No scene stack in the bundle means sceneController was null at save, so both flags are
		// cleared.
		if (savedStack == null) {
			paused = false;
			orientationChanged = false;
		} else {
			sceneController.sceneStack = new SceneStack(
					savedStack.getHistoryArray(), savedStack.getPos());
		}
		// This runs even when no stack was saved. In that case there is no AppScene key, so scene
		// becomes null.
		sceneController.scene = (GameScene) bundle.getSerializable("AppScene");
		messageBox = (InputDialog) bundle.getSerializable("AppMessageBoxUIThread");
		// The deserialized dialog has gameView attached again here.
		messageBox.setAppView(gameView);
		instanceRestored = true;
		// Replaces the locale captured in onCreate, so the next onPause restores the locale of the
		// saved session.
		locale = (Locale) bundle.getSerializable("Locale");
	}

	@Override
	protected void onResume() {
		DebugLog.log("onResume");
		super.onResume();
		DebugLog.log("onResume 1 mScreenLockFlag:" + screenLocked);
		// Runs first, so screenLocked reflects the keyguard before the media check.
		registerUserPresentReceiver();
		DebugLog.log("onResume 2 mScreenLockFlag:" + screenLocked);
		if (!screenLocked) {
			resumeMedia();
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		DebugLog.log("onSaveInstanceState");
		super.onSaveInstanceState(bundle);
		final SaveableState saveState = createSaveState();
		saveState.save(this);
		bundle.putSerializable("AppSaveInstanceState", saveState);
		bundle.putInt("mScreenOrientationMode", orientationMode);
		if (sceneController != null) {
			bundle.putSerializable("AppState", sceneController.sceneStack);
			bundle.putSerializable("AppScene", sceneController.scene);
		}
		bundle.putSerializable("AppMessageBoxUIThread", messageBox);
		bundle.putSerializable("Locale", locale);
	}

	@Override
	protected void onStart() {
		DebugLog.log("onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		DebugLog.log("onStop");
		super.onStop();
	}

	public synchronized void registerUserPresentReceiver() {
		// Registers for ACTION_USER_PRESENT only while the keyguard restricts input.
		final KeyguardManager km = (KeyguardManager)getSystemService( Context.KEYGUARD_SERVICE );
		screenLocked = km.inKeyguardRestrictedInputMode();
		if (screenLocked) {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(screenUnlockReceiver, filter);
		}
	}

	public void changeLanguage(final int languageMode) {
		// Any value other than 1 is stored as 0 (English). For example, -1 or 2 becomes 0, so
		// applyLanguage does not run its -1 auto-detect again.
		this.languageMode = languageMode == 1? languageMode: 0;
		preferences.writeRecordInt(0, 9, this.languageMode);
		applyLanguage();
	}
}
