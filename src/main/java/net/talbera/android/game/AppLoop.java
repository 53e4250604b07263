package net.talbera.android.game;

import android.content.Intent;
import android.net.Uri;

public abstract class AppLoop {
	public GameSurfaceView appView = null;
	public PositionHistory clock = null;
	public GameScene scene = null;
	public BufferedRenderer hintPanel = null;
	public FrameTimer startup = null;
	public boolean restoring = false;
	public boolean repaintBG = false;
	public boolean musicOn = false;
	public boolean paused = false;
	public boolean sfxOn = true;
	public int level = 0;
	
	public TouchState touchState;
	public ImageCache imageCache, tileCache;
	public DataStore soundPlayer = null;
	public ActivityWaiter scoreBoard;
	public SoundPlayer2 assets;
	public SoundPlayer settings;
	public abstract void onLoadScene();
	public abstract void onLoadAssets();
	public abstract GameScene createScene(int mID);
	public abstract void onLoadResources();
	public abstract void onInit();
	public abstract void onResume();
	public abstract void onClear();
	
	public AppLoop(GameSurfaceView appView) {
		this.appView = appView;
		
		// The view's context must be a BaseActivity; every cast in this class depends on that.
		scoreBoard = new ActivityWaiter(((BaseActivity) appView.context).orientationHelper);
		assets = ((BaseActivity)appView.context).bgmPlayer;
		settings = ((BaseActivity)appView.context).sePlayer;
	}
	
	/**
	 * A scene is reused only while restoring, and only if its mID matches the id the clock asks
	 * for.
	 */
	private boolean isCurrentScene(int scenario) {
		return restoring && scene != null && scene.mID == scenario;
	}
	
	public int getMode() {
		return ((BaseActivity)appView.context).languageMode;
	}
	
		public void openUrl(String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			appView.context.startActivity(intent);
		}
		
		public void updateScore(boolean resize) {
			scoreBoard.runOnUiAndWaitFlag(appView, sfxOn);
			scoreBoard.runOnUiAndWait(appView, level, resize);
		}
		
		// Utility for filling TileCache.
		public void loadImages(int[] tiles, String mode, int total) {
			if (tileCache == null) {
				tileCache = new ImageCache(mode, total);
			}
			tileCache.preload(appView.context, tiles);
		}
		
	/**
	 * Preference records 8 and 7 are written only when a request (a value of 0 or more) is
	 * pending. Write failures are ignored.
	 */
	public void loadSettings() {
		try {
			// Write requested values back to the preferences.
			if (((BaseActivity) appView.context).requestedLanguage >= 0) {
				((BaseActivity) appView.context).preferences.writeRecordInt(0, 8, ((BaseActivity) appView.context).requestedLanguage);
			}
			
			if (((BaseActivity) appView.context).orientationRequest >= 0) {
				((BaseActivity) appView.context).preferences.writeRecordInt(0, 7, ((BaseActivity) appView.context).orientationRequest);
			}
		} catch (GameException e) {
		}
	}
	
	public void sendLevel(int level) {
		try {
			((BaseActivity) appView.context).changeLanguage(level);
		} catch (GameException e) {
		}
	}
	
	/**
	 * The first call fixes the prefix and size and frees unlisted slots. Later calls ignore mode
	 * and total and only fill missing slots.
	 */
	public void loadExtraSet(int[] tiles, String mode, int total) {
		if (imageCache == null) {
			imageCache = new ImageCache(mode, total);
			imageCache.preload(appView.context, tiles);
		} else {
			imageCache.reload(appView.context, tiles);
		}
	}
	
	/**
	 * onClear runs first while scene and caches still exist. Afterwards appView is null, so calls
	 * that reach appView throw.
	 */
	public void shutdown() {
		onClear();
		
		if (scene != null) {
			scene.release();
			scene = null;
		}
		if (imageCache != null) {
			imageCache.clear();
			imageCache = null;
		}
		
		if (tileCache != null) {
			tileCache.clear();
			tileCache = null;
		}
		
		if (hintPanel != null) {
			hintPanel.release();
			hintPanel = null;
		}
		
		clock = null;
		touchState = null;
		assets = null;
		settings = null;
		scoreBoard = null;
		appView = null;
	}
	
	public void startSound() {
		// If the constructor succeeds but a later step throws, soundPlayer stays set and later
		// calls do not try again.
		if (soundPlayer == null) {
			try {
				soundPlayer = new DataStore(appView.context, 1);
				soundPlayer.importDataFiles();
				soundPlayer.loadIntoMemory();
			} catch (GameException e) {
			}
		}
	}
	
	/**
	 * Returns false when startup cannot proceed. Otherwise scenes run until one returns false or
	 * clock.now() reaches -1, and shutdown runs only in the latter case.
	 */
	public boolean start2() {
		DebugLog.log("AppMain:start() IN");
		startup = new FrameTimer(appView);
		
		boolean loopFlag = false;
		
		if (startup.canProceed()) {
			loadSettings();
			
			try {
				// Reads back records 8 and 7, which loadSettings may have just written. On a read
				// failure the current values stay.
				sfxOn = ((BaseActivity) appView.context).preferences.readRecordInt(0, 8) == 1 ? true : false;
				level = ((BaseActivity) appView.context).preferences.readRecordInt(0, 7);
			} catch (GameException e) {
			}
			
			updateScore(false);
			touchState = appView.inputHandler;
			
			try {
				appView.vibrationEnabled = ((BaseActivity) appView.context).preferences.readRecordInt(0, 10) == 1;
			} catch (GameException e) {
			}
			
			restoring = ((BaseActivity) appView.context).paused;
			repaintBG = ((BaseActivity) appView.context).orientationChanged;
			musicOn = ((BaseActivity) appView.context).instanceRestored;
			
			// The clock, and with it onLoadScene, is set up only on the first start.
			if (clock == null) {
				clock = new PositionHistory();
				onLoadScene();
			}
			
			if (restoring) onLoadAssets();
			if (repaintBG) onLoadResources();
			
			onInit();
			
			if (((BaseActivity) appView.context).preferences.readRecordInt(0, 11) == 0) onResume();
			
			updateHintPanel(repaintBG);
			
			((BaseActivity) appView.context).applyLanguage();
			
			// simple scene manager loop.
			boolean wasRestoring = restoring;
			
			loopFlag = startup.canProceed();
			DebugLog.log("AppMain:start() 3  loopflag:"+loopFlag +" now:"+ clock.now());
			while (loopFlag && clock.now() != -1) {
				// Reuse the current scene only when restoring the same one.
				if (!isCurrentScene(clock.now())) {
					// On the first pass after a restore, the old scene is not released before
					// being replaced.
					if (scene != null && !wasRestoring)
						scene.release();
					
					scene = createScene(clock.now());
					scene.setFPS(((BaseActivity) appView.context).preferences.readRecordInt(0, 11));
				}
				
				scene.set(appView, this, clock, touchState);
				
				loopFlag = scene.loop(restoring, repaintBG);
				
				// restoring and repaintBG apply only to the first scene run after start.
				restoring = false;
				repaintBG = false;
				DebugLog.log("AppMain:start() 4  loopflag:"+loopFlag +" now:"+ clock.now());
				wasRestoring = false;
			}
			
			if (loopFlag)
				shutdown();
			
			DebugLog.log("The end of AppMain!!! loopFlag:"+loopFlag);
		}
		
		return loopFlag;
	}
	
	public void toggleFullScreen() {
		// The new value is stored in record 8 (a write failure is ignored) and shown through
		// updateScore.
		sfxOn = !sfxOn;
		
		try {
			((BaseActivity) appView.context).preferences.writeRecordInt(0, 8, sfxOn ? 1 : 0);
		} catch (GameException e) {
		}
		updateScore(false);
	}
	
	public void updateHintPanel(boolean repaintBG) {
		// The panel is rebuilt when a repaint is requested, and created if it is missing.
		if (hintPanel != null && repaintBG) {
			hintPanel.release();
			hintPanel = null;
		}
		if (hintPanel == null) {
			hintPanel = new BufferedRenderer(appView);
		}
	}
	
	/**
	 * The cache is created once; every call frees slots not in tiles.
	 */
	public void loadTiles(int[] tiles, String mode, int total) {
		if (imageCache == null) {
			imageCache = new ImageCache(mode, total);
		}
		imageCache.preload(appView.context, tiles);
	}
}
