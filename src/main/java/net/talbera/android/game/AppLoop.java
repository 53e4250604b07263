package net.talbera.android.game;

import android.content.Intent;
import android.net.Uri;

public abstract class AppLoop {
	public GameSurfaceView appView = null;
	public SceneStack sceneStack = null;
	public GameScene scene = null;
	public BufferedRenderer renderer = null;
	public FrameTimer frameTimer = null;
	public boolean restoring = false;
	public boolean repaintBG = false;
	public boolean instanceRestored = false;
	public boolean paused = false;
	public boolean fullscreen = true;
	public int orientationMode = 0;
	
	public TouchState touchState;
	public ImageCache imageCache, sysImageCache;
	public DataStore saveData = null;
	public ActivityWaiter uiWaiter;
	public BgmPlayer bgmPlayer;
	public SoundPlayer sePlayer;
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
		uiWaiter = new ActivityWaiter(((BaseActivity) appView.context).orientationHelper);
		bgmPlayer = ((BaseActivity)appView.context).bgmPlayer;
		sePlayer = ((BaseActivity)appView.context).sePlayer;
	}
	
	/**
	 * A scene is reused only while restoring, and only if its mID matches the id on top of the scene
	 * stack.
	 */
	private boolean isCurrentScene(int sceneId) {
		return restoring && scene != null && scene.mID == sceneId;
	}
	
	public int getLanguageMode() {
		return ((BaseActivity)appView.context).languageMode;
	}
	
		public void openUrl(String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			appView.context.startActivity(intent);
		}
		
		public void applyFullScreen(boolean resize) {
			uiWaiter.setFullscreenAndWait(appView, fullscreen);
			uiWaiter.setOrientationAndWait(appView, orientationMode, resize);
		}
		
		// Fills sysImageCache.
		public void loadSysImages(int[] slots, String prefix, int count) {
			if (sysImageCache == null) {
				sysImageCache = new ImageCache(prefix, count);
			}
			sysImageCache.preload(appView.context, slots);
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
	
	public void setLanguage(int languageMode) {
		try {
			((BaseActivity) appView.context).changeLanguage(languageMode);
		} catch (GameException e) {
		}
	}
	
	/**
	 * The first call fixes the prefix and size and frees unlisted slots. Later calls ignore prefix
	 * and count and only fill missing slots.
	 */
	public void loadOrReloadImages(int[] slots, String prefix, int count) {
		if (imageCache == null) {
			imageCache = new ImageCache(prefix, count);
			imageCache.preload(appView.context, slots);
		} else {
			imageCache.reload(appView.context, slots);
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
		
		if (sysImageCache != null) {
			sysImageCache.clear();
			sysImageCache = null;
		}
		
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
		
		sceneStack = null;
		touchState = null;
		bgmPlayer = null;
		sePlayer = null;
		uiWaiter = null;
		appView = null;
	}
	
	public void loadSaveData() {
		// If the constructor succeeds but a later step throws, saveData stays set and later
		// calls do not try again.
		if (saveData == null) {
			try {
				saveData = new DataStore(appView.context, 1);
				saveData.importDataFiles();
				saveData.loadIntoMemory();
			} catch (GameException e) {
			}
		}
	}
	
	/**
	 * Returns false when startup cannot proceed. Otherwise scenes run until one returns false or
	 * sceneStack.now() reaches -1, and shutdown runs only in the latter case.
	 */
	public boolean start() {
		DebugLog.log("AppMain:start() IN");
		frameTimer = new FrameTimer(appView);
		
		boolean loopFlag = false;
		
		if (frameTimer.canProceed()) {
			loadSettings();
			
			try {
				// Reads back records 8 and 7, which loadSettings may have just written. On a read
				// failure the current values stay.
				fullscreen = ((BaseActivity) appView.context).preferences.readRecordInt(0, 8) == 1 ? true : false;
				orientationMode = ((BaseActivity) appView.context).preferences.readRecordInt(0, 7);
			} catch (GameException e) {
			}
			
			applyFullScreen(false);
			touchState = appView.inputHandler;
			
			try {
				appView.vibrationEnabled = ((BaseActivity) appView.context).preferences.readRecordInt(0, 10) == 1;
			} catch (GameException e) {
			}
			
			restoring = ((BaseActivity) appView.context).paused;
			repaintBG = ((BaseActivity) appView.context).orientationChanged;
			instanceRestored = ((BaseActivity) appView.context).instanceRestored;
			
			// The scene stack, and with it onLoadScene, is set up only on the first start.
			if (sceneStack == null) {
				sceneStack = new SceneStack();
				onLoadScene();
			}
			
			if (restoring) onLoadAssets();
			if (repaintBG) onLoadResources();
			
			onInit();
			
			if (((BaseActivity) appView.context).preferences.readRecordInt(0, 11) == 0) onResume();
			
			updateRenderer(repaintBG);
			
			((BaseActivity) appView.context).applyLanguage();
			
			// simple scene manager loop.
			boolean wasRestoring = restoring;
			
			loopFlag = frameTimer.canProceed();
			DebugLog.log("AppMain:start() 3  loopflag:"+loopFlag +" now:"+ sceneStack.now());
			while (loopFlag && sceneStack.now() != -1) {
				// Reuse the current scene only when restoring the same one.
				if (!isCurrentScene(sceneStack.now())) {
					// On the first pass after a restore, the old scene is not released before
					// being replaced.
					if (scene != null && !wasRestoring)
						scene.release();
					
					scene = createScene(sceneStack.now());
					scene.setFPS(((BaseActivity) appView.context).preferences.readRecordInt(0, 11));
				}
				
				scene.set(appView, this, sceneStack, touchState);
				
				loopFlag = scene.loop(restoring, repaintBG);
				
				// restoring and repaintBG apply only to the first scene run after start.
				restoring = false;
				repaintBG = false;
				DebugLog.log("AppMain:start() 4  loopflag:"+loopFlag +" now:"+ sceneStack.now());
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
		// applyFullScreen.
		fullscreen = !fullscreen;
		
		try {
			((BaseActivity) appView.context).preferences.writeRecordInt(0, 8, fullscreen ? 1 : 0);
		} catch (GameException e) {
		}
		applyFullScreen(false);
	}
	
	public void updateRenderer(boolean repaintBG) {
		// The renderer is rebuilt when a repaint is requested, and created if it is missing.
		if (renderer != null && repaintBG) {
			renderer.release();
			renderer = null;
		}
		if (renderer == null) {
			renderer = new BufferedRenderer(appView);
		}
	}
	
	/**
	 * The cache is created once; every call frees slots not in slots.
	 */
	public void loadImages(int[] slots, String prefix, int count) {
		if (imageCache == null) {
			imageCache = new ImageCache(prefix, count);
		}
		imageCache.preload(appView.context, slots);
	}
}
