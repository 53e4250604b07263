/*
 * Runs the splash screen on a 240x240 canvas, with the logo's position stored in thousandths of a
 * pixel. The logo flies up from the bottom, falls back under growing speed, lands, and brightens
 * its text colour until 2 is pushed onto the scene stack. Touches on a full-screen trigger fill a
 * five-slot ring of positions, and each frame detectGesture checks whether the newest moves turn
 * around their average point. Twenty such frames in a row unlock every mode and stage in the save
 * data. init must build the pad before the touch history and sound button state are set up.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.Anchor;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.GameException;
import net.talbera.android.game.MathUtil;
import net.talbera.android.game.RectTrigger;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;

/**
 * スプラッシュ
 */
public class SplashScreen extends DialogScreen {
	/** シリアルUID */
	public static final long serialVersionUID = 1L;

	/* 仮想パッド */
	/**
	 * 画面全体のタッチ領域
	 * {@value}
	 */
	public static final int BUTTON_ID_SCREEN_PRESS = 0;
	/**
	 * サウンドボタンのID
	 * {@value}
	 */
	public static final int BUTTON_ID_SOUND = 1;
	/**
	 * 入力ボタン数
	 * {@value}
	 */
	public static final int BUTTON_MAX_NUM = 2;
	/** キャンバスの幅 */
	public static final int CANVAS_W = 240;
	/** キャンバスの高さ */
	public static final int CANVAS_H = 240;
	/** 描画対象 */
	public transient BufferedRenderer mDisplay;
	/** メインとなる描画処理を行うキャンバス */
	public transient SplashCanvas mCanvas;
	/** ロゴの位置Ｘ */
	private int mLogoX;
	/** ロゴの位置Ｙ */
	private int mLogoY;
	/** ロゴのy方向速度 */
	private int mLogoVy;
	/** 描画モード */
	private int mLogoState;
	/** ロゴの色 */
	private int mLogoColor;
	/** ロゴのフレーム番号 */
	private int mLogoFrame;
	/** タッチ座標の履歴 */
	private int[] mTouchHistoryX;
	/** タッチ座標の履歴 */
	public int[] mTouchHistoryY;
	/** タッチ座標の履歴のカーソル */
	private int mTouchHistoryIndex;
	/** 円ジェスチャーの連続回数 */
	private int mGestureCircleCnt;
	/** 円ジェスチャー中かどうか */
	private boolean mGestureCircleFlag;
	/** 仮想パッド */
	public transient TriggerGroup mVPad;

	/** システム画像リソースのID */
	private static final int[] sysImageIds = {7};
	/** 画像リソースのID */
	private static final int[] imageIds = {0, 8};

	/**
	 * コンストラクタ
	 */
	public SplashScreen() {
		super(0);
	}

	/**
	 * 円ジェスチャーの連続回数を返す
	 *
	 * @return 連続回数
	 */
	private int getGestureCircleCount() {
		return mGestureCircleCnt;
	}

	/**
	 * 仮想パッドを構築
	 */
	private void buildVirtualPad() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		float buttonSize = getButtonSize();
		float margin = buttonSize / 10.0f;
		float padding = buttonSize + margin;

		Anchor tapAnchor = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		// The tap trigger spans the whole screen with an uncentered anchor, so a touch anywhere
		// counts for trigger 0.
		tapAnchor.setLayout(2, 0, 0);
		tapAnchor.setCentered(false);

		RectTrigger tap = new RectTrigger(0, mLoopTime);
		tap.setHitBox(mAppViewObj.screenWidth, mAppViewObj.screenHeight);

		Anchor soundAnchor = new Anchor(padding, padding);
		float orientation = ViewHelper.getAdHeight(mAppViewObj);
		soundAnchor.setMargins(0, 0, 0, orientation);
		soundAnchor.setLayout(3, 0, 0);
		soundAnchor.setCentered(true);

		CircleTrigger soundBtn
			= new CircleTrigger(1, mLoopTime);
		soundBtn.setCenter(soundAnchor.getX(mAppViewObj),
			soundAnchor.getY(mAppViewObj));
		soundBtn.setRadius(buttonSize / 2.0f);
		/* スプライト情報設定（押下状態の画像なし） */
		Frame[] frames = {new Frame(0, 0, 64, 64), new Frame(64, 0, 64, 64)};
		soundBtn.setSprite(getSysImage(7),
			frames, null);
		soundBtn.setSize(buttonSize, buttonSize);

		mVPad = new TriggerGroup(mAppViewObj,
			mAppKeyEventObj,
			BUTTON_MAX_NUM,
			mLoopTime);
		// The add order gives the tap trigger index 0 and the sound button index 1, matching the
		// button IDs.
		mVPad.add(tap, tapAnchor);
		mVPad.add(soundBtn, soundAnchor);
	}

	/**
	 * 直近のタッチ移動から円ジェスチャーの回転方向を判定する
	 *
	 * @return 回転方向（1 / -1）、判定できなければ 0
	 */
	private int detectGesture() {
		// recordTouch calls this before advancing the cursor, so the newest sample sits at
		// mTouchHistoryIndex, last is the one before it and prev is two before. With the cursor at
		// 0, last is 4 and prev is 3.
		int last = (mTouchHistoryIndex - 1 + mTouchHistoryX.length)
			% mTouchHistoryX.length;
		int prev = (last - 1 + mTouchHistoryX.length)
			% mTouchHistoryX.length;

		/* 履歴なし */
		if (mTouchHistoryX[prev] < 0 || mTouchHistoryX[last] < 0) {
			// Slots cleared to -1 mean fewer than three samples have been stored since the last
			// clear.
			return 0;
		/* 移動距離が短い */
		} else if (400L > MathUtil.squaredDistance(
			mTouchHistoryX[last], mTouchHistoryY[last],
			mTouchHistoryX[prev], mTouchHistoryY[prev])) {
			// A move of under 20 units between the two older samples (squared distance below 400)
			// empties the history, so the streak must start over.
			clearTouchHistory();
			return 0;
		}

		/* 中心算出 */
		int centerX = averageTouchX();
		int centerY = averageTouchY();
		/* 差分角算出 */
		int diffDir = net.talbera.android.kurukuru.engine.MathUtil.angleDiff(
			MathUtil.directionAngle(
				centerX, centerY, mTouchHistoryX[last], mTouchHistoryY[last], 800),
			MathUtil.directionAngle(
				centerX, centerY, mTouchHistoryX[prev], mTouchHistoryY[prev], 800),
			800);
		diffDir = MathUtil.abs(diffDir);
		/* 現在の角度が範囲外？ */
		if (350 < diffDir || 50 > diffDir) {
			clearTouchHistory();
			return 0;
		}

		/* 方向判定 */
		return net.talbera.android.kurukuru.engine.MathUtil.isCounterClockwise(
			centerX,
			centerY,
			mTouchHistoryX[last],
			mTouchHistoryY[last],
			mTouchHistoryX[mTouchHistoryIndex],
			mTouchHistoryY[mTouchHistoryIndex]) ? 1 : -1;
	}

	/**
	 * ロゴを再描画用に初期化する
	 */
	private void resetLogo() {
		// Values are in thousandths: x 108000 is pixel 108, y 240000 starts at the canvas bottom,
		// and the negative speed moves the logo up.
		mLogoX = 108000;
		mLogoY = 240000;
		mLogoColor = 0;
		mLogoVy = -1000000;
		mLogoState = 0;
		mLogoFrame = 0;
	}

	/**
	 * X座標平均
	 *
	 * @return 平均座標
	 */
	private int averageTouchX() {
		int totalX = 0;
		int dataNum = 0;
		for (int i = 0; i < mTouchHistoryX.length; i++) {
			if (mTouchHistoryX[i] > 0) {
				dataNum++;
				totalX += mTouchHistoryX[i];
			}
		}
		// Only positive slots count, so cleared -1 entries are skipped; slots 100, 120, -1, -1, -1
		// give 110.
		return totalX / dataNum;
	}

	/**
	 * ロゴの位置更新
	 */
	private void updateLogo() {
		mLogoFrame = (mLogoVy < 0) ? 0 : 1;

		switch (mLogoState) {
			case 0:
				/* 速度を加速させて落下させる */
				mLogoVy += 72 * mLoopTime / 25 * 1000;
				mLogoY += mLogoVy * mLoopTime / 1000;
				// Landing needs downward speed, so the upward start from y 240 does not trigger
				// it.
				if (mLogoVy > 0 && mLogoY >= 108000) {
					/* 着地 */
					mLogoY = 108000;
					mLogoState = 1;
					mLogoVy = 0;
				}
				break;
			case 1:
				mLogoFrame = 2;
				mLogoVy = 0;
				/* 色を徐々に明るくし、最大になったら次の画面へ */
				mLogoColor += (255 * mLoopTime / 1000);
				if (mLogoColor > 255) {
					mLogoColor = 255;
					mSceneStack.push(2);
				}
				break;
		}
	}

	/**
	 * Y座標平均
	 *
	 * @return 平均値
	 */
	private int averageTouchY() {
		int totalY = 0;
		int dataNum = 0;
		for (int i = 0; i < mTouchHistoryY.length; i++) {
			if (mTouchHistoryY[i] > 0) {
				dataNum++;
				totalY += mTouchHistoryY[i];
			}
		}

		return totalY / dataNum;
	}

	/**
	 * タッチ履歴とジェスチャー状態を初期化
	 */
	private void resetTouchHistory() {
		mTouchHistoryIndex = 0;
		mGestureCircleCnt = 0;
		mGestureCircleFlag = false;
		// The arrays are allocated before clearing, because clearTouchHistory writes every slot.
		mTouchHistoryX = new int[5];
		mTouchHistoryY = new int[5];
		// Every slot starts empty (-1), as after a release.
		clearTouchHistory();
	}

	/**
	 * タッチ位置を履歴に記録し、円ジェスチャーを判定
	 */
	private void recordTouch() {
		// Each frame with a hit stores one sample at the cursor. A frame where detectGesture
		// returns 0 resets the count, so the count is of consecutive frames.
		if (mVPad.isHit(BUTTON_ID_SCREEN_PRESS)) {
			mTouchHistoryX[mTouchHistoryIndex]
				= (int) mVPad.getTriggerX(BUTTON_ID_SCREEN_PRESS);
			mTouchHistoryY[mTouchHistoryIndex]
				= (int) mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS);
			if (detectGesture() != 0) {
				mGestureCircleCnt++;
				mGestureCircleFlag = true;
			} else {
				mGestureCircleCnt = 0;
				mGestureCircleFlag = false;
			}
			mTouchHistoryIndex
				= (mTouchHistoryIndex + 1) % mTouchHistoryX.length;
		} else {
			// Without a hit the history empties, so the next detection returns 0 and ends the
			// streak.
			clearTouchHistory();
		}
		if (mVPad.isPressed(BUTTON_ID_SCREEN_PRESS)) {
			clearTouchHistory();
			mGestureCircleFlag = false;
		}
	}

	/**
	 * タッチ履歴をクリア
	 */
	private void clearTouchHistory() {
		for (int i = 0; i < mTouchHistoryX.length; i++) {
			mTouchHistoryX[i] = -1;
			mTouchHistoryY[i] = -1;
		}
		mTouchHistoryIndex = 0;
	}

	/**
	 * loadCommonData runs first, and buildVirtualPad must come before initSoundOnOff, which is
	 * handed the new pad.
	 */
	@Override
	public void init(boolean onRestart, boolean onOrientationChange) {
		/* 設定を読み込む */
		loadCommonData();

		/* 描画対象のウィジェットを保持 */
		mDisplay = getDisplay();

		/* ゲームのメインとなるキャンバス作成 */
		if (mCanvas == null) {
			mCanvas = new SplashCanvas(
				mAppViewObj, mAppMainObj, CANVAS_W, CANVAS_H);
			mCanvas.setGame(this);
		}

		/* リソースロード */
		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		/* 仮想パッド構築 */
		buildVirtualPad();
		/* タッチ位置を記録するメモリを確保 */
		resetTouchHistory();
		/* サウンドボタン初期化 */
		initSoundOnOff(mVPad, BUTTON_ID_SOUND);

		/* ロゴの情報を初期化 */
		resetLogo();
	}

	@Override
	public void exec() {
		mVPad.updateFlags();
		if (mVPad.isPressed(BUTTON_ID_SOUND)) {
			switchSoundOnOff(mVPad, BUTTON_ID_SOUND);
		}

		// The back key pushes -1 onto the scene stack directly, with no quit dialog.
		if (mVPad.isBackPressed()) {
			mSceneStack.push(-1);
		}
		mVPad.tickTrigger(BUTTON_ID_SOUND);

		/* タッチ位置記録 */
		recordTouch();
		/* 円ジェスチャーが20回続いたら */
		if (getGestureCircleCount() >= 20) {
			// resetTouchHistory sets the count back to 0, so each streak of 20 frames triggers the
			// unlock once.
			resetTouchHistory();
			mAppMainObj.sePlayer.playSound(9);
			/* 全モードと全ステージを解放 */
			try {
				// A GameException from the save data is ignored, and the splash carries on.
				unlockAll();
			} catch (GameException e) {
				/* 何もしない */
			}
		}

		/* 背景をクリア */
		mDisplay.fillBackground(Color.BLACK);

		// The grey level is packed into one RGB value, so 128 gives 0x808080. drawLogo splits it
		// again for the text backdrop in state 1.
		int color
			= mLogoColor << 16 | mLogoColor << 8 | mLogoColor;
		/* ロゴを描画 */
		mCanvas.drawLogo(
			mLogoX / 1000, mLogoY / 1000, mLogoFrame, color, mLogoState);

		/* ロゴ画像描画 */
		mDisplay.drawFrame(mCanvas);
		mVPad.draw(mDisplay);

		/* 画面描画 */
		mDisplay.lockCanvas();
		mDisplay.postBuffer();
		/* 画面へ描画要求 */
		mDisplay.unlockCanvas(true);

		/* ロゴの座標情報更新 */
		updateLogo();
	}

	/**
	 * 全モードと全ステージを解放する
	 */
	private void unlockAll() throws GameException {
		// Entry 0 of the bytes from readRecord(0, 8) is set to LOCKSTATE_LOCK and the rest to
		// LOCKSTATE_UNLOCK before they are written back. Every byte of the stage-flag record then
		// becomes 1.
		byte[] lockStates = mAppMainObj.saveData.readRecord(0, 8);
		lockStates[0] = GameSelectScreen.LOCKSTATE_LOCK;
		for (int i = 1; i < lockStates.length; i++) {
			lockStates[i] = GameSelectScreen.LOCKSTATE_UNLOCK;
		}
		mAppMainObj.saveData.writeRecord(0, 8, lockStates);
		byte[] stageFlags = mAppMainObj.saveData.readRecord(2, 0);
		for (int i = 0; i < stageFlags.length; i++) {
			stageFlags[i] = 1;
		}
		mAppMainObj.saveData.writeRecord(2, 0, stageFlags);
	}

	@Override
	public void releaseMyData() {
		/* キャンバスを破棄 */
		if (mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;
		if (mVPad != null) {
			mVPad.dispose();
		}
		System.gc();
	}
}
