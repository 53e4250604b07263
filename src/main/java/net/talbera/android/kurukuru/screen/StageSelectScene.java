/*
 * Runs the stage-select screen. init loads images, reads per-stage bytes and best times from save
 * records, and builds a pad of back, play and full-screen triggers. exec runs once per frame: it
 * turns input into scene-stack pushes or cursor moves, then has StageSelectCanvas draw the grid
 * and posts the buffer. findStageAt maps screen touches onto the same 240-wide canvas grid the
 * canvas draws. init must run before exec, which uses mVPad, mDisplay and mCanvas.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Anchor;
import net.talbera.android.game.Frame;
import net.talbera.android.game.Panel;
import net.talbera.android.game.RectTrigger;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.engine.GameScene;
import net.talbera.android.kurukuru.engine.Utils;

public class StageSelectScene extends DialogScreen {
	public static final long serialVersionUID = 1L;
	public static final int CANVAS_W = 240;
	public static final int CANVAS_H = 320;
	public static final int BUTTON_ID_BACK         = 0;
	public static final int BUTTON_ID_PLAY         = 1;
	public static final int BUTTON_ID_SCREEN_PRESS = 2;
	public static final int BUTTON_MAX_NUM = 3;
	private static final int[] SYS_IMAGE_IDS = {0, 1, 3, 2, 4, 9};
	/**
	 * These include the stage cells (71), stars (72), strips (74) and cursor (5) that
	 * StageSelectCanvas draws.
	 */
	private static final int[] IMAGE_IDS = {7, 71, 5, 72, 73, 74};
	/**
	 * Transient fields are rebuilt by init. The save-derived arrays are not transient.
	 */
	public transient StageSelectCanvas mCanvas;
	public transient TriggerGroup mVPad;
	public transient BufferedRenderer mDisplay;
	private int mCanvasW;
	private int mCanvasH;
	private transient Panel menu = null;
	/**
	 * -1 means no cell is touched this frame. The value is passed to the canvas as the highlighted
	 * cell.
	 */
	private int mTouchedPos = -1;
	private int mCursorPos = 0;
	private boolean mCursorMovedFlag;
	public byte[] mStageData;
	public int[] mBestTime;
	public String mHiscoreTimeStr;
	public int mHiscoreTimeInt;

	public StageSelectScene() {
		super(7);
	}

	/**
	 * Scales the screen point into canvas units and accepts it only inside a 30-px cell, not in
	 * the 10-px gaps. For example, with a 480-px screen and mCanvasW 240, x = 170 gives canvasx
	 * 85, (85-25)%40 = 20, so column 1. x = 200 gives 100 and 75%40 = 35, so it falls in a gap and
	 * the result is -1.
	 */
	private int findStageAt(float x, float y) {
		int canvasx = (int) (mCanvasW * x / mAppViewObj.screenWidth);
		int canvasy = (int) (mCanvasH * y / mAppViewObj.screenHeight);
		int sw = -1;
		int sh = -1;
		int stage = -1;
		if (canvasx >= 25 && canvasx < 25+200
				&& (canvasx - 25) % 40 < 30) {
			sw = (canvasx - 25) / 40;
		}
		if (canvasy >= 40 && canvasy < 40+240
				&& (canvasy - 40) % 40 < 30) {
			sh = (canvasy - 40) / 40;
		}
		if (sw >= 0 && sh >= 0) {
			// Six rows of five give indices 0..29. For example, row 2, column 3 gives 13.
			stage = 5 * sh + sw;
		}
		return stage;
	}
	private void createVPad() {
		// Any existing pad is disposed first, so calling init again replaces the pad instead of
		// adding a second one.
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		float size = getButtonSize();
		final float margin = size / 10;
		float iw = size + margin;
		float ih = size + margin;
		
		// 戻るボタン
		Anchor backAnchor = new Anchor(iw, ih);
		// The bottom margin equals the ad height, which keeps the buttons above it.
		backAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		backAnchor.setLayout(1, 0, 0);
		backAnchor.setCentered(true);
		CircleTrigger backButton = new CircleTrigger(1, mLoopTime);
		backButton.setCenter(backAnchor.getX(mAppViewObj), backAnchor.getY(mAppViewObj));
		backButton.setRadius(size/2);
		backButton.setSprite(getSysImage(9),
				new Frame[] {new Frame(192,0,64,64)},
				new Frame[] {new Frame(192,64,64,64)});
		backButton.setSize(size, size);

		// プレイボタン
		Anchor playAnchor = new Anchor(iw, ih);
		playAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		playAnchor.setLayout(3, 0, 0);
		playAnchor.setCentered(true);
		CircleTrigger playButton = new CircleTrigger(1, mLoopTime);
		playButton.setCenter(playAnchor.getX(mAppViewObj), playAnchor.getY(mAppViewObj));
		playButton.setRadius(size/2);
		playButton.setSprite(getSysImage(9),
				new Frame[] {new Frame(128,128,64,64)},
				new Frame[] {new Frame(128,192,64,64)});
		playButton.setSize(size, size);
		
		// 画面タッチ用ボタン
		Anchor screenAnchor = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		screenAnchor.setLayout(2, 0, 0);
		screenAnchor.setCentered(false);
		RectTrigger screenArea = new RectTrigger(0, mLoopTime);
		// The touch area spans the full width but stops 40 px plus the ad height short of the
		// bottom.
		screenArea.setHitBox(mAppViewObj.screenWidth,
				mAppViewObj.screenHeight - 40f - ViewHelper.getAdHeight(mAppViewObj));
		screenArea.setPosition(0, 0);
		
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		// The add order matches BUTTON_ID_BACK, BUTTON_ID_PLAY and BUTTON_ID_SCREEN_PRESS (0, 1,
		// 2), the indices exec queries.
		mVPad.add(backButton, backAnchor);
		mVPad.add(playButton, playAnchor);
		mVPad.add(screenArea, screenAnchor);
	}

	@Override
	public void exec() {
		// Flags are refreshed first, so every isPressed and isHit below sees this frame's input.
		mVPad.updateFlags();

		// バックグラウンドイベント
		if (mVPad.isBackPressed()) {
			final int res = showDialogQuitApp(mDisplay);
			// A result of -1 returns before the triggers are ticked or the frame is drawn.
			if (res == -1)
				return;
			if (res == 0) {
				mSceneStack.push(-1);
			}
		}
		
		else if (mVPad.isPressed(BUTTON_ID_BACK)) {
			mSceneStack.push(4);
		}
		
		else if (mVPad.isPressed(BUTTON_ID_PLAY)) {
			// Only an unlocked stage (byte > 0) starts. GameScene.stage is stored 1-based. A
			// locked stage only plays sound 7.
			if (mStageData[mCursorPos] > 0) {
				mAppMainObj.sePlayer.playSound(1);
				GameScene.mode = 2;
				GameScene.stage = mCursorPos+1;
				mRankingCurrentType = RANKINGTYPE_TIMEATTACK;
				mSceneStack.push(5);
			} else {
				mAppMainObj.sePlayer.playSound(7);
			}
		}
		
		// A hit on a new cell only moves the selection and sets mCursorMovedFlag. A hit on the
		// selected cell starts it only while that flag is clear. The flag is cleared when the
		// trigger reports a press.
		mTouchedPos = -1;
		if (mVPad.isHit(BUTTON_ID_SCREEN_PRESS)) {
			mTouchedPos = findStageAt(mVPad.getTriggerX(BUTTON_ID_SCREEN_PRESS), mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS));
			if (mTouchedPos >= 0) {
				if (mCursorPos != mTouchedPos) {
					mAppMainObj.sePlayer.playSound(0);
					mCursorPos = mTouchedPos;
					mCursorMovedFlag = true;
				} else if (mCursorMovedFlag == false) {
					if (mTouchedPos >= 0 && mStageData[mTouchedPos] > 0) {
						mAppMainObj.sePlayer.playSound(1);
						GameScene.mode = 2;
						GameScene.stage = mCursorPos+1;
						mRankingCurrentType = RANKINGTYPE_TIMEATTACK;
						mSceneStack.push(5);
					} else {
						mAppMainObj.sePlayer.playSound(7);
					}
				}
			}
		}
		// A press resets mCursorMovedFlag and re-reads the touched cell, so the next hit on the
		// same cell can start it.
		if (mVPad.isPressed(BUTTON_ID_SCREEN_PRESS)) {
			mTouchedPos = findStageAt(mVPad.getTriggerX(BUTTON_ID_SCREEN_PRESS), mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS));
			mCursorMovedFlag = false;
		}
		
		mVPad.tickTrigger(BUTTON_ID_SCREEN_PRESS);
		mVPad.tickTrigger(BUTTON_ID_BACK);
		
		mDisplay.fillBackground(Color.BLACK);
		// mTouchedPos is drawn as the highlighted cell. mCursorPos drives the cursor and the best
		// time shown.
		mCanvas.drawStages(mCanvas.getCanvas(), mLoopTime, mTouchedPos, mCursorPos);
		mDisplay.drawFrame(mCanvas);
		mVPad.draw(mDisplay);
		// The buffer is posted between lockCanvas and unlockCanvas.
		mDisplay.lockCanvas();
		mDisplay.postBuffer();
		mDisplay.unlockCanvas(true);
	}

	@Override
	public void init(boolean restoring, boolean orientationChanged) {
		mDisplay = getDisplay();
		mCanvasW = CANVAS_W;
		// The canvas height follows the screen aspect. For example, a 480×800 screen gives
		// 240*800/480 = 400.
		mCanvasH = (int) (mAppViewObj.screenHeight * CANVAS_W / mAppViewObj.screenWidth);
		if (mCanvas == null) {
			mCanvas = new StageSelectCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}
		loadSysImage(SYS_IMAGE_IDS, "IMGSYS", 12);
		loadImage(IMAGE_IDS, "IMG", 85);
		createVPad();
		mHiscoreTimeInt = mAppMainObj.saveData.readRecordInt(6, 0);
		mHiscoreTimeStr = Utils.formatTime(mHiscoreTimeInt);
		mStageData = mAppMainObj.saveData.readRecord(2, 0);
		byte[] bestTimeBytes = mAppMainObj.saveData.readRecord(2, 1);
		// Best times are packed as 4-byte ints, one per stage. For example, 120 bytes give 30
		// entries.
		mBestTime = new int[bestTimeBytes.length / 4];
		for (int i=0; i<mBestTime.length; i++) {
			mBestTime[i] = Utils.readInt(bestTimeBytes, i*4);
		}
		// Stage 1 is forced unlocked and the change is saved at once.
		if (mStageData[0] == 0) {
			mStageData[0] = 1;
			mAppMainObj.saveData.writeRecord(2, 0, mStageData);
		}
		// The cursor starts on the last played stage (GameScene.stage is 1-based) and falls back
		// to 0 when that is outside the time-attack range.
		mCursorPos = GameScene.stage - 1;
		if (mCursorPos < 0 || mCursorPos >= GameScene.TIME_ATTACK_STAGES) {
			mCursorPos = 0;
		}
		mCursorMovedFlag = false;
		
		mAppMainObj.bgmPlayer.play(0, true, false);
		ViewHelper.showAd(mAppViewObj);
	}

	@Override
	public void releaseMyData() {
		// Drops the canvas, display and pad so they are rebuilt on the next init.
		if (mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		if (menu != null) {
			menu.releaseResources();
			menu = null;
		}
		System.gc();
	}
}
