/*
 * Runs the help menu. init sizes a 240-wide canvas to the screen's aspect, loads images, then
 * builds a one-button virtual pad and a scaled menu panel with tutorial and manual buttons and a
 * site caption. exec runs once per frame, reading input first (back pushes scene 2, tutorial
 * primes GameScene and pushes scene 5, manual opens a page in the current language), then drawing
 * the canvas, logo, pad and menu into the buffer before posting it. buildMenu stores
 * mTutorialBtnPosY for exec to pass to the logo, and releaseMyData disposes of what init built.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.Anchor;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.LoadingSpinner;
import net.talbera.android.game.Panel;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextButton;
import net.talbera.android.game.TextSprite;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.engine.GameScene;

public class HelpScreen extends DialogScreen {
	/** シリアルUID */
	public static final long serialVersionUID = 1L;

	/* 仮想パッド */
	/**
	 * チュートリアルボタン<br>
	 * 仮想パッドの戻るボタン {@value #BUTTON_ID_BACK} と同じ値
	 */
	public static final int CTRL_BUTTON_TUTORIAL = 0;
	/**
	 * 戻るボタンのID
	 */
	public static final int BUTTON_ID_BACK = 0;
	/**
	 * 遊び方説明ボタン
	 */
	public static final int CTRL_BUTTON_MANUAL = 1;
	/** サイト名テキストボックス */
	public static final int CTRL_TEXTBOX_CHOBINNET = 2;
	/** 入力ボタン数 */
	public static final int BUTTON_MAX_NUM = 1;

	/** キャンバスの幅 */
	public static final int CANVAS_W = 240;
	/** キャンバスの高さ */
	public static final int CANVAS_H = 320;

	/** メニューウィンドウの倍率 */
	public float mMenuWindowRatio;
	/** 描画対象 */
	public transient BufferedRenderer mDisplay;
	/** メインとなる描画処理を行うキャンバス */
	public transient HelpCanvas mCanvas;
	/** キャンバスの幅 */
	private int mCanvasW;
	/** キャンバスの高さ */
	private int mCanvasH;
	/** 仮想パッド */
	public transient TriggerGroup mVPad;
	/** ローディングスピナー */
	public transient LoadingSpinner mAppWaitThreadObj;
	/** メニューウィンドウ */
	private transient Panel menuWindow = null;
	/** チュートリアルボタンのY座標 */
	private int mTutorialBtnPosY;

	/** システム画像リソースのID */
	private static final int[] sysImageIds = {1, 3, 2, 4, 7, 9};
	/** 画像リソースのID */
	private static final int[] imageIds = {1, 7, 80};

	/**
	 * The argument passed to the DialogScreen constructor differs per screen (8 here, 1 in
	 * CreditScreen, 0 in SplashScreen).
	 */
	public HelpScreen() {
		super(8);
	}

	/**
	 * Rebuilds the single-button pad. Any existing pad is disposed first, because init runs again
	 * on restart and on orientation change.
	 */
	private void initVirtualPad() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		// The margin is a tenth of the button size; e.g. a 96 button gives 9.6 and an anchor inset
		// of 105.6.
		float buttonSize = getButtonSize();
		float margin = buttonSize / 10.0f;
		float padding = buttonSize + margin;

		Anchor anchor = new Anchor(padding, padding);
		float orientation = ViewHelper.getAdHeight(mAppViewObj);
		// The bottom margin is getAdHeight's value, the same space buildMenu leaves below the
		// menu.
		anchor.setMargins(0, 0, 0, orientation);
		anchor.setLayout(1, 0, 0);
		anchor.setCentered(true);

		// Its centre comes from the anchor, resolved against the current view, so the pad has to
		// be rebuilt whenever the view changes.
		CircleTrigger backButton = new CircleTrigger(1, mLoopTime);
		backButton.setCenter(anchor.getX(mAppViewObj), anchor.getY(mAppViewObj));
		// The radius is half the button size, so the touch circle is as wide as the drawn button.
		backButton.setRadius(buttonSize / 2.0f);
		/* 押下していない状態のスプライト情報設定 */
		Frame[] backUp = {new Frame(192, 0, 64, 64)};
		/* 押下している状態のスプライト情報設定 */
		Frame[] backDown = {new Frame(192, 64, 64, 64)};
		// init loads system image 9 through sysImageIds before this method runs.
		backButton.setSprite(getSysImage(9), backUp, backDown);
		backButton.setSize(buttonSize, buttonSize);

		// Sized for BUTTON_MAX_NUM, a single trigger.
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		mVPad.add(backButton, anchor);
	}

	/**
	 * Lays out the menu in canvas units (CANVAS_W wide) and scales everything by mMenuWindowRatio.
	 * Positions are fixed at build time, so init must call this again after any size change.
	 */
	private void buildMenu() {
		// init must set mCanvasW and mCanvasH first; the panel's pixel size is the canvas size
		// times this ratio.
		mMenuWindowRatio = Panel.computeScale(
			mAppViewObj, mCanvasW, mCanvasH, 1.0f, false);
		menuWindow = new Panel(mAppViewObj, mAppMainObj, mAppKeyEventObj,
			(int) (mCanvasW * mMenuWindowRatio),
			(int) (mCanvasH * mMenuWindowRatio));
		menuWindow.setFitMode(0);
		// Colour 0 is fully transparent, so the canvas and logo drawn earlier show through.
		menuWindow.setBackgroundColor(0);

		TextStyle font = null;
		// With language 0 the sprite font is used; any other value uses a white system TextStyle.
		// Both sizes are scaled by the menu ratio so they keep their proportion to the buttons.
		if (mLanguage == 0) {
			/* ブラシを作成 */
			SpriteFont sf = new SpriteFont(getSysImage(1),
				10, 14, 10, 8, 8, 10, 4);
			/* 文字サイズ縮小 */
			sf.setTextSize(10.0f * mMenuWindowRatio);
			font = sf;
		} else {
			/* ブラシを作成 */
			font = new TextStyle();
			font.setColor(Color.WHITE);
			/* 文字サイズ縮小 */
			font.setTextSize(12.0f * mMenuWindowRatio);
		}

		// Button size in canvas units; TextButton receives the ratio to scale it.
		int menuButtonW = 100;
		int menuButtonH = 40;
		// Centres the 100-wide buttons: (240 - 100) / 2 = 70.
		int x = (mCanvasW - menuButtonW) / 2;
		// Screen-pixel space for the pad (orientation margin plus button size) is divided by the
		// ratio to turn it into canvas units. One button height plus 2 is then taken off. For
		// example, with mCanvasH 426, margin 0, button 96 and ratio 3: 426 - 32 - 42 = 352.
		int y = (int) (mCanvasH - (
			ViewHelper.getAdHeight(mAppViewObj) + getButtonSize())
				/ mMenuWindowRatio - (menuButtonH + 2));
		// The tutorial button sits 30 units above that row, and the manual button sits 10 below
		// the tutorial button. With the numbers above, they land at 282 and 332, and the site text
		// at 394. drawWaveLogo also reads this value.
		mTutorialBtnPosY = y - menuButtonH - 30;
		// Both buttons share the same font and the same two frames of system image 4, at rows 0
		// and 40.
		TextButton tutorialBtn = new TextButton(font, null, x,
			mTutorialBtnPosY, menuButtonW, menuButtonH, mMenuWindowRatio);
		tutorialBtn.setImages(getSysImage(4),
			new Frame[]{new Frame(0, 0, menuButtonW, menuButtonH)},
			new Frame[]{new Frame(0, menuButtonH, menuButtonW, menuButtonH)});
		tutorialBtn.setText(
			mAppViewObj.context.getString(R.string.MSG_HELP_TUTORIAL));

		TextButton manualBtn = new TextButton(font, null, x,
			mTutorialBtnPosY + menuButtonH + 10, menuButtonW, menuButtonH,
			mMenuWindowRatio);
		manualBtn.setImages(getSysImage(4),
			new Frame[]{new Frame(0, 0, menuButtonW, menuButtonH)},
			new Frame[]{new Frame(0, menuButtonH, menuButtonW, menuButtonH)});
		manualBtn.setText(
			mAppViewObj.context.getString(R.string.MSG_HELP_MANUAL));

		/* ブラシを作成 */
		SpriteFont sf = new SpriteFont(getSysImage(1),
			10, 14, 10, 8, 8, 10, 4);
		/* 文字サイズ縮小 */
		sf.setTextSize(8.0f * mMenuWindowRatio);
		// The caption spans the full canvas width, so its alignment is measured against the whole
		// panel.
		TextSprite siteText = new TextSprite(
			sf, null, 0, y + menuButtonH + 2, mCanvasW, 10, mMenuWindowRatio);
		siteText.setAlignment(1);
		siteText.setText(mAppViewObj.context.getString(R.string.MSG_TITLE_CHOBINNET));

		// These child ids are the ones exec checks with isChildReleased, so the two must stay in
		// step.
		menuWindow.addChild(CTRL_BUTTON_TUTORIAL, tutorialBtn);
		menuWindow.addChild(CTRL_BUTTON_MANUAL, manualBtn);
		menuWindow.addChild(CTRL_TEXTBOX_CHOBINNET, siteText);
		menuWindow.updateChildren();
	}

	@Override
	public void exec() {
		// Flags must be refreshed before any isPressed or isBackPressed read in this frame. tickTrigger
		// runs only after those reads.
		mVPad.updateFlags();

		// exec carries on after the push, so this frame is still drawn.
		if (mVPad.isPressed(BUTTON_ID_BACK) || mVPad.isBackPressed()) {
			mSceneStack.push(2);
		}
		mVPad.tickTrigger(BUTTON_ID_BACK);

		// The active child has to be resolved before isChildReleased is queried. clearPresses and
		// refreshChildren run after the checks.
		menuWindow.findActiveChild();
		if (menuWindow.isChildReleased(CTRL_BUTTON_TUTORIAL)) {
			// Sound 0 plays on the release, before the scene switch.
			mAppMainObj.sePlayer.playSound(0);
			// The GameScene statics are set before the state push, so the next screen sees them
			// when it initialises.
			GameScene.mode = -1;
			GameScene.retryFlag = true;
			GameScene.replayFlag = false;
			mSceneStack.push(5);
		}
		if (menuWindow.isChildReleased(CTRL_BUTTON_MANUAL)) {
			// The language code goes into the page request as a query value.
			mAppMainObj.openUrl("http://game.example/kurukuru/android/manual.php?lang="
				+ mLanguage);
		}
		menuWindow.clearPresses();
		menuWindow.refreshChildren();

		/* 背景をクリア */
		mDisplay.fillBackground(Color.BLACK);

		/* ゲーム画面をキャンバスに描画 */
		mCanvas.drawBackground(mCanvas.getCanvas(), mLoopTime);
		/* キャンバスの描画内容をバッファに書き込む */
		mDisplay.drawFrame(mCanvas);
		// The logo is drawn over the canvas frame but under the pad and the menu.
		mCanvas.drawWaveLogo(mDisplay, mLoopTime, mTutorialBtnPosY);

		/* 仮想パッドをバッファに描画 */
		mVPad.draw(mDisplay);
		/* メニューウィンドウをバッファに描画 */
		menuWindow.draw(mDisplay);
		// The buffer is posted only between lockCanvas and unlockCanvas.
		mDisplay.lockCanvas();
		/* 画面描画 */
		mDisplay.postBuffer();
		/* 画面へ描画要求 */
		mDisplay.unlockCanvas(true);
	}

	/**
	 * Order matters: images load before initVirtualPad and buildMenu call getSysImage, and the
	 * canvas size is set before buildMenu reads it.
	 */
	@Override
	public void init(boolean onRestart, boolean onOrientationChange) {
		/* 描画対象のウィジェットを保持 */
		mDisplay = getDisplay();

		/* 画面幅と画面高さに比例したキャンバス幅と高さ求める */
		mCanvasW = CANVAS_W;
		// The width is fixed at 240 and the height follows the screen aspect. For example, 1080x1920
		// gives 240 * 1920 / 1080 = 426.67, which is stored as 426.
		mCanvasH = (int) (
			CANVAS_W * mAppViewObj.screenHeight / mAppViewObj.screenWidth);

		/* ゲームのメインとなるキャンバス作成 */
		if (mCanvas == null) {
			// The canvas is created once and kept across re-inits, even though mCanvasH is
			// recomputed each time.
			mCanvas = new HelpCanvas(
				mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			// The canvas keeps a link back to this screen as its game.
			mCanvas.setGame(this);
		}

		/* リソースロード */
		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		/* 初期化 */
		initVirtualPad();
		// buildMenu runs after initVirtualPad but reads only the ad height and button size, not
		// the pad.
		buildMenu();

		// The asset starts on every init, including restarts.
		mAppMainObj.bgmPlayer.play(0, true, false);

		// The ad is shown on every init, like the music.
		ViewHelper.showAd(mAppViewObj);
	}

	/**
	 * Fields are dropped to null so the objects become unreachable before the collection request.
	 */
	@Override
	public void releaseMyData() {
		/* ゲーム画面キャンバスを破棄 */
		if (mCanvas != null) {
			// Each release is guarded by a null check, so a second call, or one before init, skips
			// what is already gone.
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;
		/* 仮想パッドの破棄 */
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		if (menuWindow != null) {
			menuWindow.releaseResources();
			menuWindow = null;
		}
		/* スピナー停止 */
		if (mAppWaitThreadObj != null) {
			mAppWaitThreadObj.stopLoading();
			mAppWaitThreadObj = null;
		}
		System.gc();
	}
}
