/*
 * Base for a scene that runs its own frame loop. set injects the shared view, loop object, scene
 * stack, touch state and frame timer; loop calls init, then exec once per frame while the scene
 * stack's current id equals this scene's id; release frees the scene's data and drops those
 * references. The references are transient, so a deserialized scene needs set again before loop.
 */
package net.talbera.android.game;

import java.io.Serializable;

public abstract class GameScene implements Serializable{

	public static final long serialVersionUID = 1L;
	public static final int DEFAULT_FPS = 40;
	
	public transient GameSurfaceView mAppViewObj 	= null;
	public transient AppLoop			mAppMainObj 	= null;
	public transient SceneStack	mSceneStack 	= null;
	public transient TouchState 		mAppKeyEventObj 	= null;
	public transient FrameTimer mFrameTimer 	= null;
	
	public int mID;
	public int mFPS;
	public int mLoopTime;
	
	public GameScene(int id) {
		mID		 = id;
		mFPS	 = DEFAULT_FPS;
	}
	
	public abstract void init(boolean restoring, boolean repaintBG);
	
	public abstract void exec();
	
	public abstract void releaseMyData();
	
	public void setFPS(int fps){
		mFPS = fps > 0 ? fps : DEFAULT_FPS;
		// E.g. 40 fps gives 25 ms per frame; until setFPS runs, mLoopTime stays 0.
		mLoopTime	 = 1000 / mFPS;
	}
	
	/**
	 * appMainObj must not be null, since the frame timer is taken from its frameTimer field.
	 */
	public void set(GameSurfaceView appViewObj, AppLoop appMainObj,
			SceneStack sceneStack, TouchState appKeyEventObj) {
		this.mAppViewObj 	= appViewObj;
		this.mAppMainObj 	= appMainObj;
		this.mSceneStack 	= sceneStack;
		this.mAppKeyEventObj 	= appKeyEventObj;
		this.mFrameTimer	= this.mAppMainObj.frameTimer;
	}
	
	public void release() {
		releaseMyData();
		
		mAppViewObj 	= null;
		mAppMainObj 	= null;
		mSceneStack 	= null;
		mAppKeyEventObj 	= null;
		mFrameTimer = null;
	}
	
	public boolean loop(boolean restoring, boolean repaintBG) {
		DebugLog.log("loop() IN");
		init(restoring, repaintBG);
		boolean isMain = true;

    	mFrameTimer.mark();
		DebugLog.log("loop() IN 2  mSceneStack.now():"+mSceneStack.now() + " mID:" + mID);
		// run until the state leaves this scene
		while (mSceneStack.now() == mID) {
    		// When the frame timer refuses to proceed, the loop stops, release is skipped and
    		// false is returned, so the scene keeps its data and references.
    		if (!(isMain = mFrameTimer.canProceed())) {
				break;
			}
    		exec();
    		mFrameTimer.throttle(mLoopTime);
    	}

    	if (isMain) {
    		release();
    	}
    	
    	DebugLog.log("AppScene END!!");
    	
    	return isMain;
	}
	
	public void loadImage(int imgIds[], String prefix, int count){
		mAppMainObj.loadImages(imgIds, prefix, count);
	}
	
	public void loadSysImage(int imgIds[], String prefix, int count){
		mAppMainObj.loadSysImages(imgIds, prefix, count);
	}

	public BitmapLayer getImage(int index){
		return mAppMainObj.imageCache.get(index);
	}
	
	public BitmapLayer getSysImage(int index){
		return mAppMainObj.sysImageCache.get(index);
	}
	
	public BufferedRenderer getDisplay()
    {
		return(mAppMainObj.renderer);
    }
}
