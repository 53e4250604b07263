/*
 * Runs the title screen. init builds a two-trigger pad (sound toggle and exit) and a Panel menu
 * with play, ranking, setting, help and info buttons plus a text line. exec runs once per frame:
 * it reads both, pushes the matching scene id onto mSceneStack, and draws background, logo, pad
 * and menu. The play button's y from createMenu is passed to TitleCanvas so the logo stays above
 * it. init must run before exec.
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
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;

public class TitleScene extends DialogScreen {
	public static final long serialVersionUID = 1L;

	public static final int CANVAS_W = 240;
	public static final int CANVAS_H = 320;

	public static final int BUTTON_ID_SOUND = 0;
	public static final int BUTTON_ID_EXIT  = 1;
	public static final int BUTTON_MAX_NUM = 2;

	public static final int CTRL_BUTTON_PLAY = 0;
	public static final int CTRL_BUTTON_RANK = 1;
	public static final int CTRL_BUTTON_SETTING = 2;
	public static final int CTRL_BUTTON_HELP = 3;
	public static final int CTRL_BUTTON_INFO = 4;
	public static final int CTRL_TEXTBOX_CHOBINNET = 5;
	private static final int[] SYS_IMAGE_IDS = {1, 3, 2, 4, 7, 9};
	private static final int[] IMAGE_IDS = {1, 7, 80};
	public float mMenuWindowRatio;
	public transient TitleCanvas mCanvas;
	public transient TriggerGroup mVPad;
	public transient BufferedRenderer mDisplay;
	public transient LoadingSpinner mAppWaitThreadObj;
	private transient Panel menu = null;
	private int mCanvasW;
	private int mCanvasH;
	/**
	 * This is the top of the play button in canvas units. createMenu sets it and drawWaveLogo
	 * reads it.
	 */
	private int mPlaybtnPosY;

	public TitleScene() {
		super(2);
	}

	private void createVPad() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		float size = getButtonSize();
		final float margin = size / 10;
		float iw = size + margin;
		float ih = size + margin;
		
		// 音ON/OFF
		Anchor soundAnchor = new Anchor(iw, ih);
		soundAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		soundAnchor.setLayout(3, 0, 0);
		soundAnchor.setCentered(true);
		CircleTrigger soundButton = new CircleTrigger(1, mLoopTime);
		soundButton.setCenter(soundAnchor.getX(mAppViewObj), soundAnchor.getY(mAppViewObj));
		soundButton.setRadius(size/2);
		Frame[] soundFrames = new Frame[] {new Frame(0,0,64,64), new Frame(64,0,64,64)};
		// SYS_IMAGE_IDS[4] resolves to system image 7.
		soundButton.setSprite(getSysImage(SYS_IMAGE_IDS[4]), soundFrames, null);
		soundButton.setSize(size, size);
		
		// 終了ボタン
		Anchor exitAnchor = new Anchor(iw, ih);
		exitAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		exitAnchor.setLayout(1, 0, 0);
		exitAnchor.setCentered(true);
		CircleTrigger exitButton = new CircleTrigger(1, mLoopTime);
		exitButton.setCenter(exitAnchor.getX(mAppViewObj), exitAnchor.getY(mAppViewObj));
		exitButton.setRadius(size/2);
		exitButton.setSprite(getSysImage(9),
				new Frame[] {new Frame(128,0,64,64)},
				new Frame[] {new Frame(128,64,64,64)});
		exitButton.setSize(size, size);
		
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		mVPad.add(soundButton, soundAnchor);
		mVPad.add(exitButton, exitAnchor);
	}

	private void createMenu() {
		// The scale is computed first because every control below is laid out in canvas units and
		// multiplied by it.
		mMenuWindowRatio = Panel.computeScale(mAppViewObj, mCanvasW, mCanvasH, 1.0f, false);
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
		menu = new Panel(mAppViewObj, mAppMainObj, mAppKeyEventObj, (int) (mCanvasW * mMenuWindowRatio), (int) (mCanvasH * mMenuWindowRatio));
		menu.setFitMode(0);
		menu.setBackgroundColor(0);
		SpriteFont font = new SpriteFont(getSysImage(1), 10, 14, 10,8,8, 10, 4);
		font.setTextSize(12 * mMenuWindowRatio);

		// The 180-wide row is centred, so a 240 canvas gives x = 30. The small buttons at x, +46,
		// +92 and +138 are 42 wide, so the last ends at x+180, flush with the play button.
		int x = (mCanvasW - 180) / 2;
		// The ad and button heights are converted from screen px to canvas units. For example,
		// with mCanvasH 400, ad 100, button 80 and ratio 2, y = 400-90-42 = 268: the play button
		// sits at 198, the small row at 258 and the text at 310.
		int y = (int) (mCanvasH - ((ViewHelper.getAdHeight(mAppViewObj) + getButtonSize()) / mMenuWindowRatio) - 42);
		
		// The play button ends 30 above y, while the small row starts at y-10, which leaves a
		// 20-unit gap.
		mPlaybtnPosY = y - 40 - 30;
		TextButton playButton = new TextButton(font, null, x, mPlaybtnPosY, 180, 40, mMenuWindowRatio);
		playButton.setImages(getImage(80), new Frame[] { new Frame(0,0,180,40) }, new Frame[] { new Frame(0,40,180,40) });
		playButton.setText(mAppViewObj.context.getString(R.string.MSG_TITLE_PLAY));
		
		TextButton rankButton = new TextButton(font, null, x+0, y-10, 42, 42, mMenuWindowRatio);
		rankButton.setImages(getImage(80), new Frame[] { new Frame(0,80,42,42) }, new Frame[] { new Frame(0,122,42,42) });
		
		TextButton settingButton = new TextButton(font, null, x+46, y-10, 42, 42, mMenuWindowRatio);
		settingButton.setImages(getImage(80), new Frame[] { new Frame(42,80,42,42) }, new Frame[] { new Frame(42,122,42,42) });
		
		TextButton helpButton = new TextButton(font, null, x+92, y-10, 42, 42, mMenuWindowRatio);
		helpButton.setImages(getImage(80), new Frame[] { new Frame(84,80,42,42) }, new Frame[] { new Frame(84,122,42,42) });
		
		TextButton infoButton = new TextButton(font, null, x+138, y-10, 42, 42, mMenuWindowRatio);
		infoButton.setImages(getImage(80), new Frame[] { new Frame(126,80,42,42) }, new Frame[] { new Frame(126,122,42,42) });
		
		SpriteFont font_small = new SpriteFont(getSysImage(1), 10, 14, 10,8,8, 10, 4);
		font_small.setTextSize(8 * mMenuWindowRatio);
		TextSprite siteText = new TextSprite(font_small, null, 0, y + 42, mCanvasW, 10, mMenuWindowRatio);
		siteText.setAlignment(1);
		siteText.setText(mAppViewObj.context.getString(R.string.MSG_TITLE_CHOBINNET));
		
		// Child ids are the CTRL_ constants that exec checks.
		menu.addChild(CTRL_BUTTON_PLAY, playButton);
		menu.addChild(CTRL_BUTTON_RANK, rankButton);
		menu.addChild(CTRL_BUTTON_SETTING, settingButton);
		menu.addChild(CTRL_BUTTON_HELP, helpButton);
		menu.addChild(CTRL_BUTTON_INFO, infoButton);
		menu.addChild(CTRL_TEXTBOX_CHOBINNET, siteText);
		
		// This runs once, after all children are added.
		menu.updateChildren();
	}

	@Override
	public void exec() {
		// On the first frame with a positive orientation margin, the pad and menu are rebuilt once
		// so their layout includes it, and the new sound button shows the stored setting again.
		// mAdsShowFlag blocks later rebuilds.
		if (mAdsShowFlag == false && ViewHelper.getAdHeight(mAppViewObj) > 0) {
			mAdsShowFlag = true;
			createVPad();
			createMenu();
			// The sound state is re-applied because the rebuilt button would not yet reflect the
			// stored setting.
			initSoundOnOff(mVPad, BUTTON_ID_SOUND);
		}
		mVPad.updateFlags();

		// ゲーム音を on/off
		if (mVPad.isPressed(BUTTON_ID_SOUND)) {
			switchSoundOnOff(mVPad, BUTTON_ID_SOUND);
		}

		// Both the exit button and BACK leave the app.
		if (mVPad.isPressed(BUTTON_ID_EXIT) || mVPad.isBackPressed()) {
			mSceneStack.push(-1);
		}

		mVPad.tickTrigger(BUTTON_ID_EXIT);
		mVPad.tickTrigger(BUTTON_ID_SOUND);
		
		// The active child is found before release checks. clearPresses and refreshChildren run only
		// after all checks.
		menu.findActiveChild();
		if (menu.isChildReleased(CTRL_BUTTON_PLAY)) {
			// Each released button plays sound 0 and pushes its scene id.
			mAppMainObj.sePlayer.playSound(0);
			mSceneStack.push(4);
		}
		if (menu.isChildReleased(CTRL_BUTTON_RANK)) {
			mAppMainObj.sePlayer.playSound(0);
			mSceneStack.push(6);
		}
		if (menu.isChildReleased(CTRL_BUTTON_SETTING)) {
			mAppMainObj.sePlayer.playSound(0);
			mSceneStack.push(3);
		}
		if (menu.isChildReleased(CTRL_BUTTON_HELP)) {
			mAppMainObj.sePlayer.playSound(0);
			mSceneStack.push(8);
		}
		if (menu.isChildReleased(CTRL_BUTTON_INFO)) {
			mAppMainObj.sePlayer.playSound(0);
			mSceneStack.push(1);
		}
		menu.clearPresses();
		menu.refreshChildren();
		
		mDisplay.fillBackground(Color.BLACK);
		// The canvas background is drawn into the display first, then the logo is drawn over it at
		// screen scale, and the pad and menu come last so they stay on top.
		mCanvas.drawBackground(mCanvas.getCanvas(), mLoopTime);
		mDisplay.drawFrame(mCanvas);
		mCanvas.drawWaveLogo(mDisplay, mLoopTime, mPlaybtnPosY);
		mVPad.draw(mDisplay);
		menu.draw(mDisplay);
		mDisplay.lockCanvas();
		mDisplay.postBuffer();
		mDisplay.unlockCanvas(true);
	}

	@Override
	public void init(boolean restoring, boolean orientationChanged) {
		mDisplay = getDisplay();
		mCanvasW = CANVAS_W;
		// The canvas height follows the screen aspect, the same as on the stage-select screen.
		mCanvasH = (int) (mAppViewObj.screenHeight * CANVAS_W / mAppViewObj.screenWidth);
		if (mCanvas == null) {
			mCanvas = new TitleCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}
		loadSysImage(SYS_IMAGE_IDS, "IMGSYS", 12);
		loadImage(IMAGE_IDS, "IMG", 85);
		createVPad();
		createMenu();
		
		// This must follow createVPad, because it acts on the newly created sound button.
		initSoundOnOff(mVPad, BUTTON_ID_SOUND);
		
		mAppMainObj.bgmPlayer.play(0, true, false);
		ViewHelper.showAd(mAppViewObj);
	}

	@Override
	public void releaseMyData() {
		// Drops all transient objects so init can rebuild them.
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
		if (mAppWaitThreadObj != null) {
			mAppWaitThreadObj.stopLoading();
			mAppWaitThreadObj = null;
		}
		System.gc();
	}
}
