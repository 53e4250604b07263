/*
 * Runs the credit screen. init loads images, builds a two-button virtual pad and splits the credit
 * text into lines. Each exec call reads input, then draws the faded canvas, the credit text and
 * the pad into the display buffer and posts it. The back button pops the scene stack, the web
 * button opens a page tagged with the current language, and the device back key goes through the
 * quit dialog. CreditCanvas reads mCreditLines from this object through the app loop's scene, so
 * init must fill the array before the first exec.
 */
package net.talbera.android.kurukuru.screen;

import java.util.StringTokenizer;

import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.Anchor;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;

public class CreditScreen extends DialogScreen {
	/** シリアルUID */
	public static final long serialVersionUID = 1L;

	/**
	 * 戻るボタンのID
	 */
	public static final int BUTTON_ID_BACK = 0;
	/**
	 * WebボタンのID
	 */
	public static final int BUTTON_ID_WEB = 1;
	/** 入力ボタン数 */
	public static final int BUTTON_MAX_NUM = 2;

	/** キャンバスの幅 */
	public static final int CANVAS_W = 240;
	/** キャンバスの高さ */
	public static final int CANVAS_H = 320;

	/** 描画対象 */
	public transient BufferedRenderer mDisplay;
	/** メインとなる描画処理を行うキャンバス */
	public transient CreditCanvas mCanvas;
	/** キャンバスの幅 */
	private int mCanvasW;
	/** キャンバスの高さ */
	private int mCanvasH;
	/** スタッフ情報を行ごとに分解したもの */
	public String[] mCreditLines;
	/** 仮想パッド */
	public transient TriggerGroup mVPad;

	/** システム画像リソースのID */
	private static final int[] sysImageIds = {1, 3, 4, 2, 9};
	/** 画像リソースのID */
	private static final int[] imageIds = {7, 2};

	public CreditScreen() {
		super(1);
	}

	/**
	 * 「スタッフ情報」文字列のパース
	 */
	private void parseCredits() {
		// StringTokenizer returns no empty tokens, so blank lines in the resource drop out, and
		// countTokens sizes the array exactly. An empty resource gives a zero-length array, and no
		// text is drawn.
		BaseActivity activity = (BaseActivity) mAppViewObj.context;
		StringTokenizer tokens = new StringTokenizer(
			activity.getString(R.string.MSG_INFO_CREDIT), "\n");
		/* トークン数分の配列を確保する */
		mCreditLines = new String[tokens.countTokens()];
		/* 文字列の分解 */
		int i = 0;
		while (tokens.hasMoreTokens()) {
			mCreditLines[i] = tokens.nextToken();
			i++;
		}
	}

	/**
	 * 仮想パッドを構築
	 */
	private void buildVirtualPad() {
		// Disposing any earlier pad lets init run again, as on a restart, without keeping the old
		// triggers.
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		float buttonSize = getButtonSize();
		float margin = buttonSize / 10.0f;
		// Each anchor box is 1.1 button widths wide; a 60-unit button gives a margin of 6 and a
		// padding of 66.
		float padding = buttonSize + margin;

		// backAnchor and webAnchor differ only in their layout value, 1 versus 3.
		Anchor backAnchor = new Anchor(padding, padding);
		float orientation = ViewHelper.getAdHeight(mAppViewObj);
		backAnchor.setMargins(0, 0, 0, orientation);
		backAnchor.setLayout(1, 0, 0);
		backAnchor.setCentered(true);

		CircleTrigger backBtn = new CircleTrigger(1, mLoopTime);
		backBtn.setCenter(backAnchor.getX(mAppViewObj), backAnchor.getY(mAppViewObj));
		// The radius is half the side, so the hit circle fits the square sprite set below.
		backBtn.setRadius(buttonSize / 2.0f);
		/* 押下していない状態のスプライト情報設定 */
		Frame[] backUp = {new Frame(192, 0, 64, 64)};
		/* 押下している状態のスプライト情報設定 */
		Frame[] backDown = {new Frame(192, 64, 64, 64)};
		// Both buttons take 64x64 cells from system image 9. The released cell is on row 0 and the
		// pressed cell on row 64, at column 192 for back and 0 for web.
		backBtn.setSprite(getSysImage(9), backUp, backDown);
		backBtn.setSize(buttonSize, buttonSize);

		Anchor webAnchor = new Anchor(padding, padding);
		webAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		webAnchor.setLayout(3, 0, 0);
		webAnchor.setCentered(true);

		CircleTrigger webBtn = new CircleTrigger(1, mLoopTime);
		webBtn.setCenter(webAnchor.getX(mAppViewObj), webAnchor.getY(mAppViewObj));
		webBtn.setRadius(buttonSize / 2.0f);
		/* 押下していない状態のスプライト情報設定 */
		Frame[] webUp = {new Frame(0, 0, 64, 64)};
		/* 押下している状態のスプライト情報設定 */
		Frame[] webDown = {new Frame(0, 64, 64, 64)};
		webBtn.setSprite(getSysImage(9), webUp, webDown);
		webBtn.setSize(buttonSize, buttonSize);

		// BUTTON_MAX_NUM (2) must match the number of add calls. exec reads these buttons as
		// BUTTON_ID_BACK (0) and BUTTON_ID_WEB (1), in this add order.
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		mVPad.add(backBtn, backAnchor);
		mVPad.add(webBtn, webAnchor);
	}

	@Override
	public void exec() {
		// Flags are refreshed first so that every isPressed and isBackPressed call below sees this
		// frame's input.
		mVPad.updateFlags();

		if (mVPad.isPressed(BUTTON_ID_BACK)) {
			// Popping does not end this call, so this frame is still ticked and drawn.
			mSceneStack.pop();
		}
		if (mVPad.isPressed(BUTTON_ID_WEB)) {
			mAppMainObj.openUrl("http://game.example/kurukuru/android/?lang=" + mLanguage);
		}

		if (mVPad.isBackPressed()) {
			/* 終了確認処理 */
			int result = showDialogQuitApp(mDisplay);
			// A result of -1 skips the tick and the drawing for this frame. A result of 0 pushes
			// -1 onto the scene stack, and any other result carries on.
			if (result == -1) {
				return;
			}
			else if (result == 0) {
				mSceneStack.push(-1);
			}
		}
		mVPad.tickTrigger(BUTTON_ID_BACK);

		/* ゲーム画面をキャンバスに描画 */
		mCanvas.drawWithFade(mCanvas.getCanvas(), mLoopTime);
		/* キャンバスの描画内容をバッファに書き込む */
		mDisplay.drawFrame(mCanvas);
		/* クレジット情報をバッファに描画 */
		mCanvas.drawCredits(mDisplay);
		/* 仮想パッド描画 */
		mVPad.draw(mDisplay);
		// The drawing order sets the layering: the canvas copy goes first, then the credit text
		// and the pad on top. Only then is the buffer locked, posted and released.
		mDisplay.lockCanvas();
		/* 画面描画 */
		mDisplay.postBuffer();
		/* 画面へ描画要求 */
		mDisplay.unlockCanvas(true);
	}

	@Override
	public void init(boolean onRestart, boolean onOrientationChange) {
		/* 描画対象のウィジェットを保持 */
		mDisplay = getDisplay();

		/* 画面幅と画面高さに比例したキャンバス幅と高さ求める */
		mCanvasW = CANVAS_W;
		// The height keeps the screen's aspect at a fixed width of 240; a 480x800 screen gives 240
		// * 800 / 480 = 400.
		mCanvasH = (int) (
			CANVAS_W * mAppViewObj.screenHeight / mAppViewObj.screenWidth);

		/* ゲームのメインとなるキャンバス作成 */
		if (mCanvas == null) {
			mCanvas = new CreditCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}

		/* リソースロード */
		loadSysImage(sysImageIds, "IMGSYS", 12);
		// drawWithFade uses getImage(7) and getImage(2), and drawCredits needs mCreditLines from
		// parseCredits below.
		loadImage(imageIds, "IMG", 85);

		/* 初期化処理 */
		buildVirtualPad();
		/* スタッフ情報を分解 */
		parseCredits();

		// Music starts only on a fresh init, so a restart does not begin the track again.
		if (!onRestart) {
			mAppMainObj.bgmPlayer.play(0, true, false);
		}
	}

	@Override
	public void releaseMyData() {
		/* キャンバス破棄 */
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
