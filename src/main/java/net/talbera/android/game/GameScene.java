package net.talbera.android.game;

import java.io.Serializable;

public abstract class GameScene implements Serializable{

	public static final long serialVersionUID = 1L;
	public static final int DEFAULT_FPS = 40;
	
	/**
	 * These runtime objects are transient, so they are not serialized. set() must assign them
	 * again.
	 */
	public transient GameSurfaceView mAppViewObj 	= null;
	public transient AppLoop			mAppMainObj 	= null;
	public transient PositionHistory	mAppStateObj 	= null;
	public transient TouchState 		mAppKeyEventObj 	= null;
	public transient FrameTimer mAppSuspendObj 	= null;
	
	public int mID;
	public int mFPS;
	public int mLoopTime;
	
	/**
	 * mLoopTime stays 0 until setFPS is called.
	 */
	public GameScene(int id) {
		mID		 = id;
		mFPS	 = DEFAULT_FPS;
	}
	
	public abstract void init(boolean isInit , boolean isPlayLoad);
	
	public abstract void exec();
	
	public abstract void releaseMyData();
	
	/**
	 * A non-positive value falls back to 40, which gives 1000 / 40 = 25 ms per frame.
	 */
	public void setFPS(int fps){
		mFPS = fps > 0 ? fps : DEFAULT_FPS;
		mLoopTime	 = 1000 / mFPS;
	}
	
	/**
	 * appMainObj must not be null, since the suspend object is taken from its startup field.
	 */
	public void set(GameSurfaceView appViewObj, AppLoop appMainObj,
			PositionHistory appStateObj, TouchState appKeyEventObj) {
		this.mAppViewObj 	= appViewObj;
		this.mAppMainObj 	= appMainObj;
		this.mAppStateObj 	= appStateObj;
		this.mAppKeyEventObj 	= appKeyEventObj;
		this.mAppSuspendObj	= this.mAppMainObj.frameTimer;
	}
	
	public void release() {
		releaseMyData();
		
		mAppViewObj 	= null;
		mAppMainObj 	= null;
		mAppStateObj 	= null;
		mAppKeyEventObj 	= null;
		mAppSuspendObj = null;
	}
	
	/**
	 * Runs exec while the state is still this scene. If canProceed fails it returns false and
	 * release is skipped.
	 */
	public boolean loop(boolean isInit, boolean isPlayLoad) {
		DebugLog.log("loop() IN");
		init(isInit, isPlayLoad);
		boolean isMain = true;

    	mAppSuspendObj.mark();
		DebugLog.log("loop() IN 2  mAppStateObj.now():"+mAppStateObj.now() + " mID:" + mID);
		// run until the state leaves this scene
		while (mAppStateObj.now() == mID) {
    		if (!(isMain = mAppSuspendObj.canProceed())) {
				break;
			}
    		exec();
    		mAppSuspendObj.throttle(mLoopTime);
    	}

    	if (isMain) {
    		release();
    	}
    	
    	DebugLog.log("AppScene END!!");
    	
    	return isMain;
	}
	
	public void loadImage(int imgIds[], String filename, int index){
		mAppMainObj.loadImages(imgIds, filename, index);
	}
	
	public void loadSysImage(int imgIds[], String filename, int index){
		mAppMainObj.loadSysImages(imgIds, filename, index);
	}

	public BitmapLayer getImage(int tileID){
		return mAppMainObj.imageCache.get(tileID);
	}
	
	public BitmapLayer getSysImage(int tileID){
		return mAppMainObj.sysImageCache.get(tileID);
	}
	
	public BufferedRenderer getDisplay()
    {
		return(mAppMainObj.renderer);
    }
}
