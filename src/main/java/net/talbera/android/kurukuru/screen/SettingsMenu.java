/*
 * Runs the settings screen: a scaled panel of seven label and value rows over a background canvas,
 * a cursor with two bouncing arrows on the selected row, and three on-screen keys (back, left,
 * right). init loads images, builds the option strings, the key pad and the panel, in that order.
 * Each exec frame reads the keys, steps the selected setting, moves the cursor when a label is
 * touched, animates the arrows and draws everything. Volumes change at once and button size
 * rebuilds the pad. A fullscreen toggle tears down all transient objects with releaseMyData and
 * runs init again. Settings are written out when the screen is left.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.AnimatedSprite;
import net.talbera.android.game.Anchor;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.GameException;
import net.talbera.android.game.Panel;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextSprite;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;

public class SettingsMenu extends DialogScreen {

	public static final long serialVersionUID = 1L;

	public static final int CTRL_TEXTBOX_DIFFICULTY = 0;
	public static final int CTRL_BUTTON_DIFFICULTY  = 1;
	public static final int CTRL_TEXTBOX_BGMVOLUME  = 2;
	public static final int CTRL_BUTTON_BGMVOLUME   = 3;
	public static final int CTRL_TEXTBOX_SEVOLUME   = 4;
	public static final int CTRL_BUTTON_SEVOLUME    = 5;
	public static final int CTRL_TEXTBOX_FULLSCREEN = 6;
	public static final int CTRL_BUTTON_FULLSCREEN  = 7;
	public static final int CTRL_TEXTBOX_BUTTONSIZE = 8;
	public static final int CTRL_BUTTON_BUTTONSIZE  = 9;
	public static final int CTRL_TEXTBOX_LANGUAGE   = 10;
	public static final int CTRL_BUTTON_LANGUAGE    = 11;
	public static final int CTRL_TEXTBOX_FPS        = 12;
	public static final int CTRL_BUTTON_FPS         = 13;

	public static final int CTRL_BUTTON_RESET       = 14;

	public static final int CTRL_IMAGE_ARROW        = 15;
	public static final int CTRL_IMAGE_ARROW_L      = 16;
	public static final int CTRL_IMAGE_ARROW_R      = 17;

	/**
	 * Slot numbers passed to loadSysImage in init; getSysImage takes indexes into this list.
	 */
	private static final int[] sysImageIds = new int[]{
		0, 1, 3, 2, 4, 5, 6, 7, 9
	};

	private static final int[] imageIds = new int[]{
		1, 7, 80, 79, 8, 9
	};

	public static final int MENU_POSX = 30;
	public static final int MENU_POSY = 15;
	public static final int MENU_LINE_SPACE = 22;

	/**
	 * Indexed by mCursorPos. Row i here, row i of MENU_VALUE_CTRL_ID, case i of the switches in
	 * exec and the y position MENU_POSY + MENU_LINE_SPACE * i in buildMenu must all describe the
	 * same setting.
	 */
	public static final int[] MENU_LABEL_CTRL_ID = new int[]{
		CTRL_TEXTBOX_DIFFICULTY,
		CTRL_TEXTBOX_BGMVOLUME,
		CTRL_TEXTBOX_SEVOLUME,
		CTRL_TEXTBOX_FULLSCREEN,
		CTRL_TEXTBOX_BUTTONSIZE,
		CTRL_TEXTBOX_LANGUAGE,
		CTRL_TEXTBOX_FPS,
	};

	public static final int[] MENU_VALUE_CTRL_ID = new int[]{
		CTRL_BUTTON_DIFFICULTY,
		CTRL_BUTTON_BGMVOLUME,
		CTRL_BUTTON_SEVOLUME,
		CTRL_BUTTON_FULLSCREEN,
		CTRL_BUTTON_BUTTONSIZE,
		CTRL_BUTTON_LANGUAGE,
		CTRL_BUTTON_FPS,
	};

	/**
	 * Frame rates for the FPS row, in the same order as mStrFPS. The two arrays must stay the same
	 * length because one index reads both.
	 */
	private static final int[] fpsValues = new int[]{
		12,
		15,
		20
	};

	public static final int BUTTON_ID_BACK = 0;
	public static final int BUTTON_ID_ARROW_L = 1;
	public static final int BUTTON_ID_ARROW_R = 2;
	public static final int BUTTON_MAX_NUM = 3;

	public static final int CANVAS_W = 240;
	public static final int CANVAS_H = 320;

	private transient Panel menuWindow = null;

	public transient TextSprite mNoteTextObj;
	/**
	 * Row under the cursor, 0 to 6. It is not transient, so it outlives the rebuild that init
	 * does.
	 */
	private int mCursorPos = 0;
	private float mWindowRatio;
	/**
	 * Accumulated loop time that drives the arrow bounce in exec.
	 */
	private int mArrowAnimeTime = 0;

	private transient AnimatedSprite cursorSprite;
	private transient AnimatedSprite leftArrowSprite;
	private transient AnimatedSprite rightArrowSprite;

	public transient TriggerGroup mVPad;

	public transient SettingsCanvas mCanvas;
	public transient BufferedRenderer mDisplay;
	private int mCanvasW;
	private int mCanvasH;

	public String[] mStrDifficulty;
	public String[] mStrLanguage;
	public String[] mStrSoundVolume;
	public String[] mStrFullscreen;
	public String[] mStrButtonSize;
	public String[] mStrFPS;
	public String[] mStrNote;

	public SettingsMenu() {
		super(3);
	}

	/**
	 * Maps mFPS to its index in fpsValues. A value not in the table falls back to index 1, so an
	 * mFPS of 30 shows as "MIDDLE".
	 */
	private int findFpsIndex() {
		int i;

		for (i = 0; i < fpsValues.length; ++i) {
			if (fpsValues[i] == mFPS) {
				return i;
			}
		}

		return 1;
	}

	/**
	 * The array lengths set the wrap range for each row in exec: 3 difficulties, 2 languages, 11
	 * volume steps, 2 fullscreen states, 5 button sizes and 3 frame rates. This must run before
	 * buildMenu, which indexes these arrays.
	 */
	private void initOptionStrings() {
		mStrDifficulty    = new String[3];
		mStrDifficulty[0] = mAppViewObj.context.getString(R.string.MSG_SETTING_DIFFICULTY_EASY);
		mStrDifficulty[1] = mAppViewObj.context.getString(R.string.MSG_SETTING_DIFFICULTY_NORMAL);
		mStrDifficulty[2] = mAppViewObj.context.getString(R.string.MSG_SETTING_DIFFICULTY_HARD);

		mStrLanguage    = new String[2];
		mStrLanguage[0] = mAppViewObj.context.getString(R.string.MSG_SETTING_LANGUAGE_EN);
		mStrLanguage[1] = mAppViewObj.context.getString(R.string.MSG_SETTING_LANGUAGE_JP);

		// Index is the volume divided by 10, so a volume of 0 shows "OFF", 50 shows "5" and 100
		// shows "MAX".
		mStrSoundVolume    = new String[11];
		mStrSoundVolume[0] = "OFF";
		mStrSoundVolume[1] = "1";
		mStrSoundVolume[2] = "2";
		mStrSoundVolume[3] = "3";
		mStrSoundVolume[4] = "4";
		mStrSoundVolume[5] = "5";
		mStrSoundVolume[6] = "6";
		mStrSoundVolume[7] = "7";
		mStrSoundVolume[8] = "8";
		mStrSoundVolume[9] = "9";
		mStrSoundVolume[10] = "MAX";

		mStrFullscreen    = new String[2];
		mStrFullscreen[0] = mAppViewObj.context.getString(R.string.MSG_OFF);
		mStrFullscreen[1] = mAppViewObj.context.getString(R.string.MSG_ON);

		mStrButtonSize    = new String[5];
		mStrButtonSize[0] = "1";
		mStrButtonSize[1] = "2";
		mStrButtonSize[2] = "3";
		mStrButtonSize[3] = "4";
		mStrButtonSize[4] = "5";

		mStrFPS    = new String[3];
		mStrFPS[0] = "LOW";
		mStrFPS[1] = "MIDDLE";
		mStrFPS[2] = "HIGH";
	}

	// Persists the current settings; called when this screen leaves the state stack.
	private void saveSettings() {
		// Volumes are stored as their level, so a BGM volume of 70 is written as 7. A
		// GameException from any write is only printed, and the writes after it are skipped.
		try {
			mAppMainObj.setLanguage(mLanguage);
			mAppMainObj.saveData.writeRecordInt(0, 2, mDifficulty);
			mAppMainObj.saveData.writeRecordInt(0, 4, mButtonSize);
			((BaseActivity) mAppViewObj.context).preferences.writeRecordInt(0, 5, (int)((BaseActivity) mAppViewObj.context).bgmPlayer.volume / 10);
			((BaseActivity) mAppViewObj.context).preferences.writeRecordInt(0, 6, ((BaseActivity) mAppViewObj.context).sePlayer.volume / 10);
			((BaseActivity) mAppViewObj.context).preferences.writeRecordInt(0, 8, (mAppMainObj.fullscreen)?(1):(0));
			((BaseActivity) mAppViewObj.context).preferences.writeRecordInt(0, 11, mFPS);
		} catch (GameException ge) {
			ge.printStackTrace();
		}
	}

	/**
	 * May be called again when the button size changes. The old pad is disposed first so only one
	 * set of keys exists.
	 */
	private void buildVirtualPad() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		float keySize = getButtonSize();
		// Gap between keys is 1.1 times the key size, so a key size of 64 gives 70.4.
		float keySpace = keySize + keySize / 10;

		Anchor backAnchor = new Anchor(keySpace, keySpace);
		// Each key's anchor gets the ad height as a margin, and the key's center is then read from
		// that anchor.
		backAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		backAnchor.setLayout(1, 0, 0);
		backAnchor.setCentered(true);
		CircleTrigger backKey = new CircleTrigger(1, mLoopTime);
		backKey.setCenter(backAnchor.getX(mAppViewObj), backAnchor.getY(mAppViewObj));
		backKey.setRadius(keySize / 2);
		backKey.setSprite(
				getSysImage(9),
				new Frame[]{new Frame(192, 0, 64, 64)},
				new Frame[]{new Frame(192, 64, 64, 64)});
		backKey.setSize(keySize, keySize);

		Anchor leftAnchor = new Anchor(keySpace, keySpace);
		leftAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		leftAnchor.setLayout(3, -1, 0);
		leftAnchor.setCentered(true);
		CircleTrigger leftKey = new CircleTrigger(1, mLoopTime);
		leftKey.setCenter(leftAnchor.getX(mAppViewObj), leftAnchor.getY(mAppViewObj));
		leftKey.setRadius(keySize / 2);
		leftKey.setSprite(
				getSysImage(9),
				new Frame[]{new Frame(64, 128, 64, 64)},
				new Frame[]{new Frame(64, 192, 64, 64)});
		leftKey.setSize(keySize, keySize);

		Anchor rightAnchor = new Anchor(keySpace, keySpace);
		rightAnchor.setMargins(0, 0, 0, ViewHelper.getAdHeight(mAppViewObj));
		rightAnchor.setLayout(3, 0, 0);
		rightAnchor.setCentered(true);
		CircleTrigger rightKey = new CircleTrigger(1, mLoopTime);
		rightKey.setCenter(rightAnchor.getX(mAppViewObj), rightAnchor.getY(mAppViewObj));
		rightKey.setRadius(keySize / 2);
		rightKey.setSprite(
				getSysImage(9),
				new Frame[]{new Frame(0, 128, 64, 64)},
				new Frame[]{new Frame(0, 192, 64, 64)});
		rightKey.setSize(keySize, keySize);

		// The keys are added in the order of BUTTON_ID_BACK, BUTTON_ID_ARROW_L and
		// BUTTON_ID_ARROW_R, the ids that exec queries. The group is sized BUTTON_MAX_NUM for
		// these three keys.
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		mVPad.add(backKey, backAnchor);
		mVPad.add(leftKey, leftAnchor);
		mVPad.add(rightKey, rightAnchor);
	}

	private void buildMenu() {
		// The panel is designed at 260 by 180. mWindowRatio scales that size, and every child
		// position below is scaled by it too.
		mWindowRatio = Panel.computeScale(mAppViewObj, 260, 180, 0.9f, false);
		menuWindow = new Panel(mAppViewObj, mAppMainObj, mAppKeyEventObj, (int)(260 * mWindowRatio), (int)(180 * mWindowRatio));
		menuWindow.setBackgroundColor(Color.argb(0xf8, 0x20, 0x20, 0x40));
		menuWindow.setSkin(getSysImage(3), 24, 24, 7, 7);
		menuWindow.setFitMode(4);
		// Centers the panel horizontally. Vertically it is centered in the height left after
		// removing the ad height and one key size.
		int posX = (int)(mAppViewObj.screenWidth - 260 * mWindowRatio) / 2;
		int posY = (int)((mAppViewObj.screenHeight - ViewHelper.getAdHeight(mAppViewObj) - getButtonSize()) / 2f - (180 * mWindowRatio) / 2f);
		menuWindow.setOffset(posX, posY);

		TextStyle textStyle;
		// Language 0 uses the bitmap sprite font at 10 times the ratio. Any other language uses a
		// plain white text style at 12 times the ratio.
		if(mLanguage == 0) {
			textStyle = new SpriteFont(getSysImage(0), 8, 11, 7, 7, 7, 11, 0);
			textStyle.setTextSize(10 * mWindowRatio);
		} else {
			textStyle = new TextStyle();
			textStyle.setColor(Color.WHITE);
			textStyle.setTextSize(12 * mWindowRatio);
		}

		TextSprite labelDifficulty  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 0, 230, 30, mWindowRatio);
		labelDifficulty.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_DIFFICULTY));
		TextSprite valueDifficulty  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 0, 100, 20, mWindowRatio);
		valueDifficulty.setText(mStrDifficulty[mDifficulty]);
		valueDifficulty.setAlignment(1);

		TextSprite labelBgmVolume  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 1, 230, 30, mWindowRatio);
		labelBgmVolume.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_BGMVOLUME));
		TextSprite valueBgmVolume  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 1, 100, 20, mWindowRatio);
		// BGM volume is cast to int before dividing, while SE volume is divided directly. Both
		// give a level from 0 to 10 that indexes mStrSoundVolume.
		valueBgmVolume.setText(mStrSoundVolume[(int)((BaseActivity) mAppViewObj.context).bgmPlayer.volume / 10]);
		valueBgmVolume.setAlignment(1);

		TextSprite labelSeVolume  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 2, 230, 30, mWindowRatio);
		labelSeVolume.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_SEVOLUME));
		TextSprite valueSeVolume  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 2, 100, 20, mWindowRatio);
		valueSeVolume.setText(mStrSoundVolume[((BaseActivity) mAppViewObj.context).sePlayer.volume / 10]);
		valueSeVolume.setAlignment(1);

		TextSprite labelFullscreen  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 3, 230, 30, mWindowRatio);
		labelFullscreen.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_FULLSCREEN));
		TextSprite valueFullscreen  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 3, 100, 20, mWindowRatio);
		valueFullscreen.setText(mStrFullscreen[(mAppMainObj.fullscreen)?(1):(0)]);
		valueFullscreen.setAlignment(1);

		TextSprite labelButtonSize  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 4, 230, 30, mWindowRatio);
		labelButtonSize.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_BUTTONSIZE));
		TextSprite valueButtonSize  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 4, 100, 20, mWindowRatio);
		valueButtonSize.setText(mStrButtonSize[mButtonSize]);
		valueButtonSize.setAlignment(1);

		TextSprite labelLanguage  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 5, 230, 30, mWindowRatio);
		labelLanguage.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_LANGUAGE));
		TextSprite valueLanguage  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 5, 100, 20, mWindowRatio);
		valueLanguage.setText(mStrLanguage[mLanguage]);
		valueLanguage.setAlignment(1);

		TextSprite labelFPS  = new TextSprite(textStyle, null, MENU_POSX, MENU_POSY + MENU_LINE_SPACE * 6, 230, 30, mWindowRatio);
		labelFPS.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_FPS));
		TextSprite valueFPS  = new TextSprite(textStyle, null, 140, MENU_POSY + MENU_LINE_SPACE * 6, 100, 20, mWindowRatio);
		valueFPS.setText(mStrFPS[findFpsIndex()]);
		valueFPS.setAlignment(1);

		Frame[] cursorFrames = new Frame[] {
			new Frame(64, 0, 64, 64),
		};

		// The cursor and arrow y values use the same 17 or 18 plus row times 22 formula that exec
		// reapplies each frame. This keeps them in line with the 22-unit row spacing.
		cursorSprite = new AnimatedSprite(getSysImage(5),
				cursorFrames,
				15,
				17 + mCursorPos * 22,
				10, 10, mWindowRatio);
		cursorSprite.start(100, mLoopTime);

		leftArrowSprite = new AnimatedSprite(getSysImage(5),
				new Frame[]{
					new Frame(0, 0, 64, 64),
				},
				140,
				18 + mCursorPos * 22,
				6, 6, mWindowRatio);
		rightArrowSprite = new AnimatedSprite(getSysImage(5),
				new Frame[]{
					new Frame(64, 0, 64, 64),
				},
				240,
				18 + mCursorPos * 22,
				6, 6, mWindowRatio);

		menuWindow.addChild(CTRL_TEXTBOX_DIFFICULTY, labelDifficulty);
		menuWindow.addChild(CTRL_BUTTON_DIFFICULTY, valueDifficulty);

		menuWindow.addChild(CTRL_TEXTBOX_BGMVOLUME, labelBgmVolume);
		menuWindow.addChild(CTRL_BUTTON_BGMVOLUME, valueBgmVolume);

		menuWindow.addChild(CTRL_TEXTBOX_SEVOLUME, labelSeVolume);
		menuWindow.addChild(CTRL_BUTTON_SEVOLUME, valueSeVolume);

		menuWindow.addChild(CTRL_TEXTBOX_FULLSCREEN, labelFullscreen);
		menuWindow.addChild(CTRL_BUTTON_FULLSCREEN, valueFullscreen);

		menuWindow.addChild(CTRL_TEXTBOX_BUTTONSIZE, labelButtonSize);
		menuWindow.addChild(CTRL_BUTTON_BUTTONSIZE, valueButtonSize);

		menuWindow.addChild(CTRL_TEXTBOX_LANGUAGE, labelLanguage);
		menuWindow.addChild(CTRL_BUTTON_LANGUAGE, valueLanguage);

		menuWindow.addChild(CTRL_TEXTBOX_FPS, labelFPS);
		menuWindow.addChild(CTRL_BUTTON_FPS, valueFPS);

		menuWindow.addChild(CTRL_IMAGE_ARROW, cursorSprite);
		menuWindow.addChild(CTRL_IMAGE_ARROW_L, leftArrowSprite);
		menuWindow.addChild(CTRL_IMAGE_ARROW_R, rightArrowSprite);
		// Builds the note text only after the panel children are in place. It uses screen
		// coordinates and a scale of 1, placed 200 scaled units below the panel top, which is just
		// under the 180-high panel.
		menuWindow.updateChildren();

		boolean isEnglish = ((BaseActivity) mAppMainObj.appView.context).isEnglishLanguage();
		mNoteTextObj = new TextSprite(textStyle, null, posX, posY + (int)(200 * mWindowRatio), (int)(260 * mWindowRatio), (int)(50 * mWindowRatio), 1f);
		mNoteTextObj.setText(mAppViewObj.context.getString(R.string.MSG_SETTING_DIFFICULTY_NOTE));
		mNoteTextObj.setWordWrap(isEnglish);
	}

	@Override
	public void exec() {
		// Refreshes the key states before any isPressed query in this frame.
		mVPad.updateFlags();
		if (mVPad.isPressed(BUTTON_ID_BACK)) {
			//exit
			mSceneStack.pop();

			saveSettings();
		}

		if (mVPad.isPressed(BUTTON_ID_ARROW_L)) {
			mAppMainObj.sePlayer.playSound(0);

			TextSprite valueLabel = (TextSprite)menuWindow.getChild(MENU_VALUE_CTRL_ID[mCursorPos]);
			switch(mCursorPos) {
				case 0:	//Difficulty
					// Adding the array length before the modulo keeps the result non-negative, so
					// left from 0 wraps to 2.
					mDifficulty = (mDifficulty - 1 + mStrDifficulty.length) % mStrDifficulty.length;
					valueLabel.setText(mStrDifficulty[mDifficulty]);
					break;
				case 1:	//BGM Volume
					// Adding 10 modulo 11 steps down one level with wraparound. A volume of 0
					// becomes level 10 ("MAX", volume 100), and 50 becomes level 4 (volume 40).
					int bgmLevel = (((int)((BaseActivity) mAppViewObj.context).bgmPlayer.volume / 10) + 10) % 11;
					valueLabel.setText(mStrSoundVolume[bgmLevel]);
					((BaseActivity) mAppViewObj.context).bgmPlayer.setVolume(bgmLevel * 10);
					break;
				case 2:	//SE Volume
					int seLevel = ((((BaseActivity) mAppViewObj.context).sePlayer.volume / 10) + 10) % 11;
					valueLabel.setText(mStrSoundVolume[seLevel]);
					((BaseActivity) mAppViewObj.context).sePlayer.setVolume(seLevel * 10);
					break;
				case 3:	//Fullscreen
					mAppMainObj.toggleFullScreen();
					valueLabel.setText(mStrFullscreen[(mAppMainObj.fullscreen)?(1):(0)]);
					// Rebuilds the screen for the new display mode. All transient fields,
					// including menuWindow, are replaced before the rest of the frame runs.
					initSwitchingFullScreen();
					break;
				case 4:	//Button Size
					mButtonSize = (mButtonSize - 1 + mStrButtonSize.length) % mStrButtonSize.length;
					valueLabel.setText(mStrButtonSize[mButtonSize]);
					// A new key size needs new trigger shapes and positions, so the pad is
					// rebuilt.
					buildVirtualPad();
					break;
				case 5:	//Language
					mLanguage = (mLanguage - 1 + mStrLanguage.length) % mStrLanguage.length;
					valueLabel.setText(mStrLanguage[mLanguage]);
					break;
				case 6:	//FPS
					// Uses the current frame-rate index, not mFPS, so an unlisted rate first
					// counts as index 1. Stepping left from there gives index 0, which is 12.
					int idx = (findFpsIndex() - 1 + mStrFPS.length) % mStrFPS.length;
					mFPS = fpsValues[idx];
					valueLabel.setText(mStrFPS[idx]);
					break;
				default:
					break;
			}
		}
		if (mVPad.isPressed(BUTTON_ID_ARROW_R)) {
			mAppMainObj.sePlayer.playSound(0);

			TextSprite valueLabel = (TextSprite)menuWindow.getChild(MENU_VALUE_CTRL_ID[mCursorPos]);
			switch(mCursorPos) {
				case 0:	//Difficulty
					mDifficulty = (mDifficulty + 1) % mStrDifficulty.length;
					valueLabel.setText(mStrDifficulty[mDifficulty]);
					break;
				case 1:	//BGM Volume
					// One level up modulo 11: level 10 wraps to 0, shown as "OFF".
					int bgmLevel = (((int)((BaseActivity) mAppViewObj.context).bgmPlayer.volume / 10) + 1) % 11;
					valueLabel.setText(mStrSoundVolume[bgmLevel]);
					((BaseActivity) mAppViewObj.context).bgmPlayer.setVolume(bgmLevel * 10);
					break;
				case 2:	//SE Volume
					int seLevel = ((((BaseActivity) mAppViewObj.context).sePlayer.volume / 10) + 1) % 11;
					valueLabel.setText(mStrSoundVolume[seLevel]);
					((BaseActivity) mAppViewObj.context).sePlayer.setVolume(seLevel * 10);
					break;
				case 3:	//Fullscreen
					mAppMainObj.toggleFullScreen();
					valueLabel.setText(mStrFullscreen[(mAppMainObj.fullscreen)?(1):(0)]);
					initSwitchingFullScreen();
					// Leaves exec right after the rebuild, so this frame is not drawn.
					return;
				case 4:	//Button Size
					mButtonSize = (mButtonSize + 1) % mStrButtonSize.length;
					valueLabel.setText(mStrButtonSize[mButtonSize]);
					buildVirtualPad();
					break;
				case 5:	//Language
					mLanguage = (mLanguage + 1) % mStrLanguage.length;
					valueLabel.setText(mStrLanguage[mLanguage]);
					break;
				case 6:	//FPS
					int idx = (findFpsIndex() + 1) % mStrFPS.length;
					mFPS = fpsValues[idx];
					valueLabel.setText(mStrFPS[idx]);
					break;
				default:
					break;
			}

		}

		if(mVPad.isBackPressed()) {
			// A result of -1 ends the frame before drawing. A result of 0 pushes -1 onto the scene
			// stack and saves the settings.
			int ret = showDialogQuitApp(mDisplay);

			if(ret == -1) {
				return;
			}
			if(ret == 0) {
				mSceneStack.push(-1);

				saveSettings();
			}
		}

		mVPad.tickTrigger(BUTTON_ID_ARROW_L);
		mVPad.tickTrigger(BUTTON_ID_ARROW_R);
		// Must run before the isChildDown checks below so the touch state is current. clearPresses
		// then resets it after the reads.
		menuWindow.findActiveChild();

		// Touching a label moves the cursor to that row. Only the first matching row is taken, and
		// the sound plays only when the row changes.
		for(int i=0; i<MENU_LABEL_CTRL_ID.length; i++) {
			if(menuWindow.isChildDown(MENU_LABEL_CTRL_ID[i]) && mCursorPos != i) {
				mCursorPos = i;
				mAppMainObj.sePlayer.playSound(0);
				break;
			}
		}

		// Nothing in buildMenu adds a child with this id.
		if(menuWindow.isChildReleased(CTRL_BUTTON_RESET)) {
			mAppMainObj.bgmPlayer.play(2, true, false);
		}

		menuWindow.clearPresses();

		cursorSprite.y = (17 + mCursorPos * 22) * mWindowRatio;
		// (mArrowAnimeTime / 50) % 10 steps 0 to 9 every 50 time units and repeats every 500. The
		// left arrow moves outward to the left and the right arrow outward to the right by that
		// many units.
		leftArrowSprite.x = getMenuStringPosX(true) - leftArrowSprite.width - 10 - (((mArrowAnimeTime / 50) % 10));
		leftArrowSprite.y = (18 + mCursorPos * 22) * mWindowRatio;
		rightArrowSprite.x = getMenuStringPosX(false) + 6 + (((mArrowAnimeTime / 50) % 10));
		rightArrowSprite.y = (18 + mCursorPos * 22) * mWindowRatio;
		mArrowAnimeTime += mLoopTime;
		// When the int sum wraps past its maximum it turns negative, so it restarts at 0.
		if(mArrowAnimeTime < 0) {
			mArrowAnimeTime = 0;	// guard against overflow
		}

		menuWindow.refreshChildren();

		// The note shows only while the cursor is on row 0.
		mNoteTextObj.setActive((mCursorPos == 0)?true:false);

		// The background is drawn first, then the panel, the note and the keys on top. The buffer
		// is posted only after all drawing is done.
		mCanvas.draw(mCanvas.getCanvas(), mLoopTime);
		mDisplay.drawFrame(mCanvas);

		menuWindow.draw(mDisplay);
		mNoteTextObj.draw(mDisplay);
		mVPad.draw(mDisplay);

		mDisplay.lockCanvas();
        mDisplay.postBuffer();
        mDisplay.unlockCanvas(true);
	}

	/**
	 * Returns the left or right edge of the selected value text, centered in its box. For example,
	 * a box at x 140 and 100 wide holding text 40 wide gives 170 for the left edge and 210 for the
	 * right.
	 */
	public int getMenuStringPosX(boolean left) {
		TextSprite valueLabel = (TextSprite)menuWindow.getChild(MENU_VALUE_CTRL_ID[mCursorPos]);

		float centerX = valueLabel.x + valueLabel.width / 2f;

		float w = (left?(-1):(1))*(valueLabel.font.measureText(valueLabel.text))/2f;
		return (int)(centerX + w);
	}

	@Override
	public void init(boolean restoring, boolean orientationChanged) {
		// Called on first entry and again from initSwitchingFullScreen. Every transient object is
		// rebuilt here from the current screen size.
		mDisplay = getDisplay();

		mCanvasW = CANVAS_W;
		// The canvas is always 240 wide, with its height set by the screen's aspect ratio. A 1080
		// by 1920 screen gives 240 × 1920 / 1080, which is truncated to 426.
		mCanvasH = (int)(CANVAS_W * mAppViewObj.screenHeight / mAppViewObj.screenWidth);
		// The canvas is created only when none exists. releaseMyData clears it, so a fullscreen
		// switch makes a new one at the new aspect ratio.
		if(mCanvas == null) {
			mCanvas = new SettingsCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}

		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		initOptionStrings();
		buildVirtualPad();
		buildMenu();

		mAppMainObj.bgmPlayer.play(0, true, false);

		ViewHelper.showAd(mAppViewObj);
	}

	/**
	 * Frees the current objects before applyFullScreen changes the display, then init rebuilds the
	 * layout for the new size. A GameException is caught and ignored, which leaves the screen torn
	 * down.
	 */
	public void initSwitchingFullScreen() {
		try {
			releaseMyData();
			mAppMainObj.applyFullScreen(true);
			init(false, false);
		} catch (GameException ge) {
		}
	}

	@Override
	public void releaseMyData() {

		// Each release is guarded and nulls its field afterward, so this can run more than once. A
		// later init then starts from empty fields.
		if (mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;

		if (cursorSprite != null) {
			cursorSprite.onRelease();
			cursorSprite = null;
		}

		if (leftArrowSprite != null) {
			leftArrowSprite.onRelease();
			leftArrowSprite = null;
		}

		if(rightArrowSprite != null) {
			rightArrowSprite.onRelease();
			rightArrowSprite = null;
		}

		if(mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		if (menuWindow != null) {
			menuWindow.releaseResources();
			menuWindow = null;
		}

		System.gc();
	}
}
