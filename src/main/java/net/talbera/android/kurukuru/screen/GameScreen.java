/*
 * Main play screen. init builds a canvas 240 units wide whose height follows the screen's aspect
 * ratio, loads system images, and creates the touch triggers and bottom menu window while a
 * loading spinner shows, then hands over to GameScene.startScene. Each exec pass runs gameMain,
 * which dispatches to a GameScene loop chosen by loopController flags, GameScene.state and
 * GameScene.mode. releaseMyData frees the canvas, menu and triggers that init created.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.Anchor;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.DebugLog;
import net.talbera.android.game.Frame;
import net.talbera.android.game.GameException;
import net.talbera.android.game.Panel;
import net.talbera.android.game.RectTrigger;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextButton;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.TypewriterText;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.engine.GameScene;
import net.talbera.android.kurukuru.engine.SceneRenderer;

/**
 * Main play screen. init builds the canvas, touch triggers and menu window, and each pass is then
 * handed to GameScene according to its state.
 */
public class GameScreen extends DialogScreen
{
	transient public GameCanvas mCanvas;
	transient public BufferedRenderer mDisplay;
	transient public Panel mMenuWindow = null;

	public int mCanvasW;
	public int mCanvasH;
	/**
	 * Static copies of the canvas size, refreshed on every init.
	 */
	static public int CANVAS_W;
	static public int CANVAS_H;

	public float mMenuRatio;
	transient public Anchor mPauseBtnLayout;
	transient public RectTrigger mPauseButton;
	transient public TriggerGroup mVPad;

	static public final int CTRL_BUTTON_NEXT = 0;
	static public final int CTRL_TEXTBOX = 1;

	public static final int BUTTON_ID_SCREEN_PRESSRELEASE = 1;
	public static final int BUTTON_ID_SCREEN_PRESS = 0;
	public static final int BUTTON_ID_PAUSE = 2;
	public static final int BUTTON_MAX_NUM = 3;
	
	public static final long serialVersionUID = 1L;

	public static final int MAX_GAMETIME = 59999999;

	public static String strGameTimeHard;
	public static int gameTime;
	public static int gameReadyTime;
	public static int gameLossTime;
	public static int gameResultTime;
	public static int screenMaskAlphax1000;

	// 読み込むシステム画像の番号
	private static final int[] SYS_IMAGE_TABLE = {0, 1, 3, 2, 4, 5, 6, 7, 9, 11};

	/**
	 * コンストラクタ。
	 */
	public GameScreen()
	{
		super(5);
	}

	/**
	 * 画面操作用のトリガーを作成する。
	 */
	private void setupControls()
	{
		// A re-init replaces the old trigger group instead of stacking a second one.
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		// 画面全体を覆うトリガー
		Anchor pressLayout = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		pressLayout.setLayout(2, 0, 0);
		pressLayout.setCentered(false);
		// Both full-screen triggers cover the whole view. They differ only in the ids 0 and 1
		// passed here.
		RectTrigger pressTrigger = new RectTrigger(0, mLoopTime);
		pressTrigger.setHitBox(mAppViewObj.screenWidth, mAppViewObj.screenHeight);

		// 画面全体を覆うトリガー
		Anchor releaseLayout = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		releaseLayout.setLayout(2, 0, 0);
		releaseLayout.setCentered(false);
		RectTrigger releaseTrigger = new RectTrigger(1, mLoopTime);
		releaseTrigger.setHitBox(mAppViewObj.screenWidth, mAppViewObj.screenHeight);

		// ポーズボタン
		final int size = mAppViewObj.getWidth() / 12;
		mPauseBtnLayout = new Anchor(size, size);
		mPauseBtnLayout.setMargins(0, 0, 0, 0);
		mPauseBtnLayout.setLayout(2, 0, 0);
		mPauseBtnLayout.setCentered(false);
		if (mPauseButton != null) {
			mPauseButton.release();
		}
		mPauseButton = new RectTrigger(0, mLoopTime);
		mPauseButton.setSprite(getSysImage(11),
				new Frame[]{
					new Frame(0, 0, 16, 16),
				},
				new Frame[]{
					new Frame(0, 0, 16, 16),
				});
		mPauseButton.setSize(size, size);
		mPauseButton.setHitBox(size, size);
		// Runs before mVPad exists, so the position comes from mPauseBtnLayout alone.
		setPauseButtonPos(false);

		// トリガーグループ
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		// The add order (press, release, pause) lines up with the BUTTON_ID_ constants 0, 1 and 2.
		mVPad.add(pressTrigger, pressLayout);
		mVPad.add(releaseTrigger, releaseLayout);
		mVPad.add(mPauseButton, mPauseBtnLayout);
	}

	/**
	 * メニューウィンドウを作成する。
	 */
	private void setupMenuWindow()
	{
		// Scale that fits a 320x120 box into the view. The window is then offset by the view
		// height minus its own height so it sits on the bottom edge.
		mMenuRatio = Panel.computeScale(mAppViewObj, 320, 120, 1.0f, false);
		mMenuWindow = new Panel(mAppViewObj, mAppMainObj, mAppKeyEventObj, (int)(320 * mMenuRatio), (int)(120 * mMenuRatio));
		mMenuWindow.setBackgroundColor(Color.argb(255, 32, 32, 64));
		mMenuWindow.setBorderColor(Color.rgb(128, 128, 240));
		mMenuWindow.setSkin(getSysImage(3), 24, 24, 7, 7);
		mMenuWindow.setFitMode(4);
		mMenuWindow.setOffset(0, mAppViewObj.getHeight() - mMenuWindow.getSourceHeight());
		final boolean english = ((BaseActivity)mAppMainObj.appView.context).isEnglishLanguage();
		TextStyle messageStyle;
		if (english) {
			messageStyle = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
			messageStyle.setTextSize(10 * mMenuRatio);
		} else {
			messageStyle = new TextStyle();
			messageStyle.setTextSize(12 * mMenuRatio);
		}
		TextButton nextButton = new TextButton(messageStyle, mAppMainObj.appView.context.getString(R.string.MSG_TRAINING_NEXT),
				240, 85, 60, 25, mMenuRatio);
		nextButton.setBackgroundColor(Color.rgb(32, 32, 176));
		nextButton.setBorderColor(Color.rgb(128, 128, 240));
		nextButton.setImages(getSysImage(4),
				new Frame[]{new Frame(0, 0, 100, 100 * 2 / 5)},
				new Frame[]{new Frame(0, 100 * 2 / 5, 100, 100 * 2 / 5)});
		// English switches to a smaller sprite font from image 0 for the message text, after the
		// button has taken the larger one.
		if (english) {
			messageStyle = new SpriteFont(getSysImage(0), 8, 11, 7, 7, 7, 11, 0);
			messageStyle.setTextSize(9 * mMenuRatio);
		}
		TypewriterText messageLabel;
		if (english) {
			messageLabel = new TypewriterText(messageStyle, 10, 5, 300, 110, mMenuRatio, mLoopTime);
		} else {
			messageLabel = new TypewriterText(messageStyle, 20, 10, 280, 100, mMenuRatio, mLoopTime);
		}
		messageLabel.setTextColor(Color.rgb(255, 255, 255));
		messageLabel.loadText("", english, true, 10);
		// Cursor is drawn at the current text size, so it tracks whichever font was chosen above.
		messageLabel.setCursor(getSysImage(5), 64 * 3, 0, 64, 64, (int)messageStyle.textSize, (int)messageStyle.textSize);
		messageLabel.relayout();
		mMenuWindow.addChild(CTRL_BUTTON_NEXT, nextButton);
		mMenuWindow.addChild(CTRL_TEXTBOX, messageLabel);
		mMenuWindow.updateChildren();
	}

	/**
	 * (non-Javadoc)
	 * @see net.talbera.android.game.GameScene#exec()
	 */
	@Override
	public void exec()
	{
		try {
			gameMain();
		} catch (GameException e) {
			;
		}
		GameScene.resumeFlag = false;
	}

	/**
	 * ゲームの状態に応じて処理を進める。
	 */
	public void gameMain()
	{
		DebugLog.log("game gameMain() gameState:" + GameScene.state);

		// Ranking or boss loops run before the state dispatch below, and the time-attack loop at
		// flag 5 runs after it.
		if (GameScene.loopController.hasFlag(10)) {
			GameScene.runRankingLoop();
		} else if (GameScene.loopController.hasFlag(11)) {
			GameScene.runBossLoop();
		}

		switch (GameScene.state) {
		case 0:
		case 1:
		case 2:
		case 3:
			GameScene.runStageLoop();
			break;
		case 4:
		case 5:
			// Mode -1 runs the training loop. Any other mode runs a time-attack frame.
			switch (GameScene.mode) {
			case -1:
				GameScene.runTrainingLoop();
				break;
			default:
				GameScene.runTimeAttackFrame();
				break;
			}
			break;
		case 6:
		case 7:
			GameScene.runMainLoop();
			break;
		case 9:
			GameScene.runTrainingResult();
			break;
		case 10:
			GameScene.runTrainingIntro();
			break;
		default:
			break;
		}

		if (GameScene.loopController.hasFlag(5)) {
			GameScene.runTimeAttackLoop();
		}
	}

	/**
	 * 画面上のX座標をキャンバスの座標に変換する。
	 */
	public int getCanvasPosX(float x)
	{
		// Maps a screen point into canvas units. With offsetX 0 and drawWidth 480, screen x = 240
		// gives 240 * 240 / 480 = 120.
		return (int)((x - mCanvas.offsetX) * mCanvasW / mCanvas.drawWidth);
	}

	/**
	 * 画面上のY座標をキャンバスの座標に変換する。
	 */
	public int getCanvasPosY(float y)
	{
		return (int)((y - mCanvas.offsetY) * mCanvasH / mCanvas.drawHeight);
	}

	/**
	 * (non-Javadoc)
	 * @see net.talbera.android.game.GameScene#init()
	 */
	@Override
	public void init(boolean resumeFlag, boolean orientationChanged)
	{
		mDisplay = getDisplay();
		mCanvasW = 240;
		// A 480x800 screen gives 240 * 800 / 480 = 400.
		mCanvasH = (int)(240.0f * mAppViewObj.screenHeight / mAppViewObj.screenWidth);
		CANVAS_W = mCanvasW;
		CANVAS_H = mCanvasH;

		// The canvas is only created when none exists. An existing one is kept even when the size
		// above changes.
		if (mCanvas == null) {
			mCanvas = new GameCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}

		// Needs mDisplay, so it must follow getDisplay.
		startWaitThread();

		loadSysImage(SYS_IMAGE_TABLE, "IMGSYS", 12);
		setupControls();
		setupMenuWindow();
		GameScene.startScene(mAppMainObj, this, resumeFlag);
		// Stopped only after startScene returns, so the spinner covers image loading and scene
		// setup.
		killWaitThread();
		
		// 開始待ちの間のスピン画像が残っているのでいったん塗り潰す。
		ViewHelper.hideAd(mAppViewObj);
		mDisplay.fillBackground(Color.BLACK);
	}

	/**(non-Javadoc)
	 * @see net.talbera.android.game.GameScene#releaseMyData()
	 */
	@Override
	public void releaseMyData()
	{
		// Released in reverse of init. Fields are nulled so a later init rebuilds them.
		SceneRenderer.releasePages();
		if (mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;
		if (mMenuWindow != null) {
			mMenuWindow.releaseResources();
			mMenuWindow = null;
		}
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		System.gc();
	}

	/**
	 * ポーズボタンの位置を設定する。
	 */
	public void setPauseButtonPos(boolean lowLayout)
	{
		if (mPauseButton != null) {
			final float baseMargin = 0.1f;
			// Side and top margins are a tenth of an inch from the view's dpi. The bottom margin
			// reserves the ad height.
			float sideMargin = baseMargin * mAppViewObj.xDpi;
			float verticalMargin = baseMargin * mAppViewObj.yDpi;
			if (lowLayout) {
				// Adds 15 canvas rows converted to screen pixels. With an 800-pixel screen and a
				// 400-row canvas, that adds 30.
				verticalMargin += 15f * mAppViewObj.screenHeight / mCanvasH;
			}
			mPauseBtnLayout.setMargins(sideMargin, sideMargin, verticalMargin, ViewHelper.getAdHeight(mAppViewObj));
			mPauseButton.setPosition(mPauseBtnLayout.getX(mAppViewObj), mPauseBtnLayout.getY(mAppViewObj));
		}
	}

	/**
	 * 読み込み中の表示を開始する。
	 */
	public void startWaitThread()
	{
		super.startWaitThread(mDisplay, mAppViewObj.context.getString(R.string.MSG_NOW_LOADING));
	}
}
