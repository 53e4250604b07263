/*
 * Runs the mode select screen, where a horizontal strip of GAME_NUM slots scrolls by drag or tap
 * and a play button and labels follow the slot under the cursor. init loads images, save records
 * and strings, then calls buildMenu and createVirtualPad, so it must run before exec. exec runs
 * once per frame: it reads the virtual pad, moves mMenuPosX, derives mMenuCursorPos from it, runs
 * the unlock animation and draws. The lock-state array from save record (0, 8) decides which
 * controls are active, and a newly unlocked slot is written back to that record.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.Anchor;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.GameException;
import net.talbera.android.game.Panel;
import net.talbera.android.game.RectTrigger;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextButton;
import net.talbera.android.game.TextSprite;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.engine.GameScene;
import net.talbera.android.kurukuru.engine.MathUtil;
import net.talbera.android.kurukuru.engine.Utils;

/**
 * Mode select screen: a horizontal strip of GAME_NUM slots that can be dragged or tapped, with a
 * play button and labels that follow the slot under the cursor.
 */
public class GameSelectScreen extends DialogScreen {

	public static final long serialVersionUID = 1;
	public static final int GAME_NUM = 4;
	public static final  int CTRL_IMAGE_SCREEN = 0;
	public static final  int CTRL_BUTTON_PLAY = 1;
	public static final  int CTRL_TEXTBOX_NAME = 2;
	public static final  int CTRL_TEXTBOX_SCORE = 3;
	public static final  int CTRL_TEXTBOX_NOTICE = 4;

	public  static final int MENU_POSY = 15;
	public  static final int MENU_LINE_SPACE = 22;
	public  static final int CARD_GAP = 30;

	public static final int	CANVAS_W = 240;
	public static final int	CANVAS_H = 320;

	public static final  int DRAW_GAMENAME_POSY		= 70 - 10;
	public static final  int DRAW_GAMEIMAGE_POSY	= 80;

	public static final  int BUTTON_ID_BACK = 0;
	public static final  int BUTTON_ID_SCREEN_PRESS = 1;
	public static final  int BUTTON_MAX_NUM = 2;
	
	/**
	 * Per-slot states kept in mGameLockState. OPEN is passed through: exec plays the unlock
	 * animation on an OPEN slot and then stores UNLOCK.
	 */
	public static final byte LOCKSTATE_LOCK = 0;
	public static final byte LOCKSTATE_OPEN = 1;
	public static final byte LOCKSTATE_UNLOCK = 2;

	private static final int sysImageIds[] = {
			0, 1, 3, 2, 4, 5, 6, 7, 9
		};

	private static final int imageIds[] = {
			7, 75, 76, 77, 78, 79, 84
		};
	public transient GameSelectCanvas mCanvas;
	private int mCanvasW;
	private int mCanvasH;
	private float mWindowRatio;

	public  transient BufferedRenderer mDisplay;
	public transient TriggerGroup mVPad;
	/**
	 * These are static, so cursor and strip offset are shared by all instances and outlive any one
	 * screen. init overwrites them all.
	 */
	public static int mMenuCursorPos = 0;
	public static int mMenuCursorStartPos = 0;
	public static int mMenuCursorDestinationPos = 0;
	/**
	 * Strip offset in canvas units, zero or negative. Slot k sits centred when it equals -k *
	 * (card width + CARD_GAP).
	 */
	public static int mMenuPosX = 0;
	public float mMenuTouchStartScreenPosX;
	public float mMenuTouchNowScreenPosX;
	public float mMenuTouchStartPosX;
	public boolean mMenuTouchFlag = false;
	public byte[] mGameLockState;
	public byte[] mTutorialState;
	public int		mLockOpenAnimeTime = 0;
	private int		mUnlockSeNextTime;

	private transient Panel menuView = null;

	private transient TextButton playButton;
	private transient TextSprite nameLabel;
	private transient TextSprite recordLabel;
	private transient TextSprite requirementLabel;

	private transient String[] gameNames = null;
	private transient String[] gameRecords = null;
	private transient String[] gameRequirements = null;

	/**
	 * Indexed by slot. A true entry keeps the record label on the sprite font even in Japanese,
	 * which covers the score and time slots.
	 */
	private static final boolean[] englishOnlyFlags = {false, true, true, true};

	public transient TextStyle mFontEN;
	public transient TextStyle mFontJP;

	public GameSelectScreen() {
		super(4);
	}

	/**
	 * Returns the index of the first OPEN slot, so a slot waiting for its unlock animation gets
	 * the focus. With none it keeps the current cursor. Needs mGameLockState loaded.
	 */
	private int findFirstOpenSlot() {
		for (int i = 0; i < mGameLockState.length; i++) {
			if (mGameLockState[i] == LOCKSTATE_OPEN) {
				return i;
			}
		}
		return mMenuCursorPos;
	}

	/**
	 * Rebuilds the pad from scratch and disposes any earlier one first, so repeated init calls do
	 * not leak triggers. Trigger ids 1 and 0 match BUTTON_ID_SCREEN_PRESS and BUTTON_ID_BACK.
	 */
	private void createVirtualPad() {
		float size;
		float tmpPosX;
		float tmpPosY;
		CircleTrigger backButton;
		RectTrigger screenArea;
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}
		size = getButtonSize();
		// The circle centre sits one button size plus a tenth in from its anchor corner, so a
		// whole button of that diameter fits inside.
		tmpPosX = size + size / 10.0f;
		tmpPosY = tmpPosX;

		Anchor backAnchor = new Anchor(tmpPosX, tmpPosY);
		backAnchor.setMargins(0.0f, 0.0f, 0.0f, ViewHelper.getAdHeight(mAppViewObj));
		backAnchor.setLayout(1, 0, 0);
		backAnchor.setCentered(true);
		backButton = new CircleTrigger(1, mLoopTime);
		backButton.setCenter(backAnchor.getX(mAppViewObj), backAnchor.getY(mAppViewObj));
		backButton.setRadius(size / 2);
		backButton.setSprite(getSysImage(9),
				new Frame[] {
						new Frame(3 * 64, 0 * 64, 64, 64)
					},
				new Frame[] {
						new Frame(3 * 64, 1 * 64, 64, 64)
					});
		backButton.setSize(size, size);

		Anchor screenAnchor = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		screenAnchor.setLayout(2, 0, 0);
		screenAnchor.setCentered(false);
		screenArea = new RectTrigger(0, mLoopTime);
		// The drag area spans the full width, but its height leaves out 40 pixels and the ad
		// height.
		screenArea.setHitBox(mAppViewObj.screenWidth, mAppViewObj.screenHeight - 40.0f - ViewHelper.getAdHeight(mAppViewObj));
		screenArea.setPosition(0, 0);

		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);
		mVPad.add(backButton, backAnchor);
		mVPad.add(screenArea, screenAnchor);
	}

	private void buildMenu() {
		// Scale from the 240-wide canvas to the screen. Every control position and font size below
		// is multiplied by it.
		mWindowRatio = Panel.computeScale(mAppViewObj,  mCanvasW, mCanvasH, 1.0f, false);

		menuView = new Panel(mAppViewObj, mAppMainObj, mAppKeyEventObj, (int)(mCanvasW * mWindowRatio), (int)(mCanvasH * mWindowRatio));

		menuView.setFitMode(0);
		menuView.setBackgroundColor(0);

		// Centres the 100-wide button: (240 - 100) / 2 = 70.
		int buttonX = (mCanvasW - 100) / 2;
		int buttonY = DRAW_GAMEIMAGE_POSY + getImage(75).getHeight() + 10;

		boolean isEnglishLanguage = ((BaseActivity)mAppMainObj.appView.context).isEnglishLanguage();

		mFontEN = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		mFontEN.setTextSize(10.0f * mWindowRatio);
		mFontJP = new TextStyle();
		mFontJP.setColor(Color.WHITE);
		mFontJP.setTextSize(12.0f * mWindowRatio);

		playButton = new TextButton(mFontEN, null, buttonX, buttonY, 100, 40, mWindowRatio);
		playButton.setImages(getSysImage(4),
				new Frame[] {
						new Frame(0 * 100, 0 * 40, 100, 40)
					},
				new Frame[] {
						new Frame(0 * 100, 1 * 40, 100, 40)
					});
		playButton.setText(mAppViewObj.context.getString(R.string.MSG_TITLE_PLAY));
		// Active states follow the slot state. Play and record show only for UNLOCK, the
		// requirement only for LOCK, and an OPEN slot shows none of them.
		playButton.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_UNLOCK);

		TextStyle font = mFontEN;
		if (!isEnglishLanguage) font = mFontJP;
		nameLabel = new TextSprite(font, null, 0, DRAW_GAMENAME_POSY, mCanvasW, 30, mWindowRatio);
		nameLabel.setText(gameNames[mMenuCursorPos]);
		nameLabel.setAlignment(1);

		font = mFontEN;
		if (!isEnglishLanguage && !englishOnlyFlags[mMenuCursorPos]) font = mFontJP;
		recordLabel = new TextSprite(font, null, 0, buttonY + 75, mCanvasW, 30, mWindowRatio);
		recordLabel.setText(gameRecords[mMenuCursorPos]);
		recordLabel.setAlignment(1);
		recordLabel.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_UNLOCK);
		if (isEnglishLanguage)
		{
			SpriteFont smallFontEN = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
			smallFontEN.setTextSize(8.0f * mWindowRatio);
			font = smallFontEN;
		}
		else
		{
			font  = new TextStyle();
			font.setColor(Color.WHITE);
			font.setTextSize(10.0f * mWindowRatio);
		}
		requirementLabel = new TextSprite(font, null, 30, buttonY + 30, mCanvasW - 30 - 30, 80, mWindowRatio);
		requirementLabel.setText(gameRequirements[mMenuCursorPos]);
		requirementLabel.setAlignment(1);
		// Word wrap is on only for English text.
		requirementLabel.setWordWrap(!isEnglishLanguage ? false : true);
		requirementLabel.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_LOCK);

		menuView.addChild(CTRL_BUTTON_PLAY, playButton);
		menuView.addChild(CTRL_TEXTBOX_NAME, nameLabel);
		menuView.addChild(CTRL_TEXTBOX_SCORE, recordLabel);
		menuView.addChild(CTRL_TEXTBOX_NOTICE, requirementLabel);
		menuView.updateChildren();
	}

	/**
	 * Updates the controls for a new cursor slot, using the same state and font rules as
	 * buildMenu. The name label keeps the font it was built with.
	 */
	private void refreshMenu() {
		playButton.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_UNLOCK);
		nameLabel.setText(gameNames[mMenuCursorPos]);
		requirementLabel.setText(gameRequirements[mMenuCursorPos]);
		requirementLabel.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_LOCK);

		TextStyle font = mFontEN;
		if (!((BaseActivity)mAppMainObj.appView.context).isEnglishLanguage() && !englishOnlyFlags[mMenuCursorPos])
		{
			font = mFontJP;
		}
		recordLabel.setFont(font);
		recordLabel.setText(gameRecords[mMenuCursorPos]);
		recordLabel.setActive(mGameLockState[mMenuCursorPos] == LOCKSTATE_UNLOCK);
	}

	@Override
	public void exec() {
		boolean settled;
		// Offset of the last slot. With a card width of 90 the pitch is 120, so maxPosX is 360.
		int maxPosX = (getImage(75).getWidth() + CARD_GAP) * (GAME_NUM - 1);
		// Computed before input, so a play press counts only while the strip is at rest on the
		// cursor slot.
		settled = mMenuPosX == -mMenuCursorPos * (getImage(75).getWidth() + CARD_GAP) ? true : false;

		{
		    mVPad.updateFlags();
			menuView.findActiveChild();
			if( mVPad.isBackPressed() ) {
				// A result of -1 returns at once, skipping the trigger ticks and this frame's
				// drawing.
				final int ret = showDialogQuitApp(mDisplay);
				if( ret == -1 ) {
					return;
				}
				if( ret ==  0 ) {
					mSceneStack.push(-1);
				}
			}
			else if( mVPad.isPressed(BUTTON_ID_BACK)) {
				mSceneStack.push(2);
			}
			else if( settled && menuView.isChildReleased(CTRL_BUTTON_PLAY) ) {
				mAppMainObj.sePlayer.playSound(0);
				GameScene.retryFlag = false;
				// Each slot pushes its own scene id. The first slot turns replay off until
				// tutorial state 0 has left LOCK.
				switch(mMenuCursorPos) {
				case 0:
					GameScene.mode = -1;
					GameScene.replayFlag = true;
					if(mTutorialState[0] == GameSelectScreen.LOCKSTATE_LOCK) {
						GameScene.replayFlag = false;
					}
					mSceneStack.push(5);
					break;
				case 1:
					GameScene.mode = 0;
					mRankingCurrentType = RANKINGTYPE_RESCUE;
					mSceneStack.push(5);
					break;
				case 2:
					GameScene.mode = 1;
					mRankingCurrentType = RANKINGTYPE_ENDLESS;
					mSceneStack.push(5);
					break;
				case 3:
					mSceneStack.push(7);
					break;
				}
			}
			else if( settled && menuView.isChildPressed(CTRL_BUTTON_PLAY)) {
				/* nothing to do */
			}
			else {
				// The loop runs once; its break skips the snap and slide steps while the finger is
				// still down.
				do {
					if( mVPad.isHit(BUTTON_ID_SCREEN_PRESS) ) {
						if(mMenuTouchFlag == false) {
							mMenuTouchFlag = true;
							mMenuTouchStartScreenPosX = mVPad.getTrigger(BUTTON_ID_SCREEN_PRESS).touchX;
							mMenuTouchNowScreenPosX = mMenuTouchStartScreenPosX;
							// Stores the touch point in canvas units relative to the strip, so
							// later frames set mMenuPosX = touchX / ratio - start and the strip
							// follows the finger.
							mMenuTouchStartPosX = mMenuTouchStartScreenPosX / mWindowRatio - mMenuPosX;
							mMenuCursorStartPos = mMenuCursorPos;
						}else {
							mMenuPosX = (int)(mVPad.getTrigger(BUTTON_ID_SCREEN_PRESS).touchX / mWindowRatio - mMenuTouchStartPosX);
							mMenuTouchNowScreenPosX = mVPad.getTrigger(BUTTON_ID_SCREEN_PRESS).touchX;
						}
						// Overscroll is allowed 10 units past either end while dragging.
						if(mMenuPosX > 10) {
							mMenuPosX = 10;
						}else if(mMenuPosX < -maxPosX - 10) {
							mMenuPosX = -maxPosX - 10;
						}
					}
					else if( mVPad.isPressed(BUTTON_ID_SCREEN_PRESS) ) {
						mMenuTouchFlag =false;
						// Movement under 30 screen pixels counts as a tap. A tap in the right
						// quarter moves one slot on, one in the left quarter moves one back, and
						// one in the middle leaves the destination unchanged.
						if(MathUtil.absValue((int)(mMenuTouchStartScreenPosX - mMenuTouchNowScreenPosX)) < 30) {
							if(mMenuTouchNowScreenPosX > mAppViewObj.screenWidth * 3.0f / 4.0f) {
								mMenuCursorDestinationPos = mMenuCursorPos+1;
							}else if(mMenuTouchNowScreenPosX < mAppViewObj.screenWidth / 4.0f) {
								mMenuCursorDestinationPos = mMenuCursorPos-1;
							}
						}else if(MathUtil.absValue(mMenuCursorStartPos - mMenuCursorPos) < 2) {
							mMenuCursorDestinationPos = mMenuCursorStartPos + (mMenuTouchStartScreenPosX > mMenuTouchNowScreenPosX ? 1 : -1);
						}else {
							mMenuCursorDestinationPos = mMenuCursorPos;
						}
						if(mMenuCursorDestinationPos < 0) {
							mMenuCursorDestinationPos = 0;
						}else if(mMenuCursorDestinationPos > GAME_NUM-1) {
							mMenuCursorDestinationPos = GAME_NUM-1;
						}
					}

					if (mVPad.isHit(BUTTON_ID_SCREEN_PRESS)) {
						break;
					}
					// After release, overscroll snaps straight back to the end position.
					if (mMenuPosX >= 10) {
						mMenuPosX = 0;
					} else if (mMenuPosX <= -maxPosX-10) {
						mMenuPosX = -maxPosX;
					}

					// slide the stage list toward the destination slot
					int destPos = mMenuCursorDestinationPos * (getImage(75).getWidth() + CARD_GAP);
					if (mMenuPosX > -destPos) {
						// Moves 300 units per second toward the target and clamps at it, so it
						// never overshoots. With mLoopTime 33 the step is 9.
						mMenuPosX -= (300 * mLoopTime) / 1000;
						if (mMenuPosX < -destPos) mMenuPosX = -destPos;
					} else if (mMenuPosX < -destPos) {
						mMenuPosX += (300 * mLoopTime) / 1000;
						if (mMenuPosX > -destPos) mMenuPosX = -destPos;
					}
				} while( false );
			}
			// Both triggers are ticked on every frame that gets here, whichever branch ran.
			mVPad.tickTrigger(BUTTON_ID_SCREEN_PRESS);
			mVPad.tickTrigger(BUTTON_ID_BACK);
		}
		menuView.clearPresses();

		int cursorPos = mMenuCursorPos;
		// Rounds the offset to the nearest slot. With pitch 120 and width 90, mMenuPosX -170 gives
		// -(-170 - 45 - 15) / 120 = 230 / 120 = 1.
		mMenuCursorPos = -(mMenuPosX - getImage(75).getWidth() / 2 - CARD_GAP / 2) / (getImage(75).getWidth() + CARD_GAP);

		if(mMenuCursorPos < 0) {
			mMenuCursorPos = 0;
		}else if(mMenuCursorPos > GAME_NUM-1) {
			mMenuCursorPos = GAME_NUM-1;
		}

		// Labels are rebuilt only when the slot changes, not on every frame.
		if(cursorPos != mMenuCursorPos) {
			refreshMenu();
			menuView.clearCanvas();
			menuView.updateChildren();
		}

		// Recomputed against the clamped cursor, which drawing and the unlock animation use.
		settled = mMenuPosX == -mMenuCursorPos * (getImage(75).getWidth() + CARD_GAP);

		menuView.refreshChildren();

		if( !settled) {
			menuView.clearCanvas();
		}

		// The timer runs only while settled on an OPEN slot. Sound 11 plays every 100 ms until 500
		// ms, sound 9 plays once after that (99999 stops further sounds), and past 1000 ms the
		// slot becomes UNLOCK.
		if(mGameLockState[mMenuCursorPos] == LOCKSTATE_OPEN && settled) {
			mLockOpenAnimeTime += mLoopTime;
			if(mUnlockSeNextTime < mLockOpenAnimeTime) {
				if(mLockOpenAnimeTime < 500) {
					mAppMainObj.sePlayer.playSound(11);
					mUnlockSeNextTime += 100;
				}else {
					mAppMainObj.sePlayer.playSound(9);
					mUnlockSeNextTime = 99999;
				}
			}
			if(mLockOpenAnimeTime > 1000) {
				try {
					mGameLockState[mMenuCursorPos] = LOCKSTATE_UNLOCK;
					// Stores the whole state array back to record (0, 8). A failed write is
					// ignored, and the in-memory state stays UNLOCK.
					mAppMainObj.saveData.writeRecord(
							0, 8, mGameLockState);
				} catch ( GameException e) {
				}
				refreshMenu();
				menuView.updateChildren();
				mLockOpenAnimeTime = 0;
			}
		}

	    // Draw order is background, the strip canvas, the menu controls, the pad, and then the
	    // buffer is posted.
	    mDisplay.fillBackground(Color.BLACK);
		mCanvas.drawGameSelect(mCanvas.getCanvas(), mLoopTime, mMenuPosX, mMenuCursorPos, CARD_GAP, settled, mLockOpenAnimeTime);
		mDisplay.drawFrame(mCanvas);
		menuView.draw( mDisplay );
		mVPad.draw(mDisplay);
		mDisplay.lockCanvas();
		mDisplay.postBuffer();
		mDisplay.unlockCanvas(true);
	}

	@Override
	public void init(boolean restoring, boolean orientationChanged) {

		mDisplay = getDisplay();
		mCanvasW = CANVAS_W;
		// Keeps the screen aspect at width 240. A 480x800 screen gives 240 * 800 / 480 = 400.
		mCanvasH = (int)( CANVAS_W  * mAppViewObj.screenHeight / mAppViewObj.screenWidth );
		if(mCanvas == null) {
			mCanvas = new GameSelectCanvas(mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}
		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		mTutorialState = mAppMainObj.saveData.readRecord(0, 9);

		gameNames = new String[4];
		gameNames[0] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_PRACTICE);
		gameNames[1] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_RESCUE);
		gameNames[2] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_ENDLESS);
		gameNames[3] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_TIMEATTACK);
		gameRecords = new String[4];
		{
			int rank  = mAppMainObj.saveData.readRecordInt(0, 7);
			if ( mTutorialState[0] == GameSelectScreen.LOCKSTATE_LOCK ) {
				gameRecords[0] = "---";
			} else {
				// Picks a string resource by adding rank to the id of MSG_GAMESELECT_RANK_S, so
				// the rank strings' ids must follow in order.
				gameRecords[0] = mAppMainObj.appView.context.getString(R.string.MSG_GAMESELECT_RANK_S + rank);
			}
			int score = mAppMainObj.saveData.readRecordInt(4, 0);
			gameRecords[1] = "" + score;
			score = mAppMainObj.saveData.readRecordInt(5, 0);
			gameRecords[2] = "" + score;
			int time = mAppMainObj.saveData.readRecordInt(6, 0);
			// A stored time of 0 is shown as an empty placeholder.
			if(time == 0) {
				gameRecords[3] = "--'--\"--";
			}else {
				gameRecords[3] = Utils.formatTime(time);
			}
		}
		gameRequirements = new String[4];
		gameRequirements[0] = "";
		gameRequirements[1] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_REQUIRED_01);
		gameRequirements[2] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_REQUIRED_02);
		gameRequirements[3] = mAppViewObj.context.getString(R.string.MSG_GAMESELECT_REQUIRED_03);

		// Loaded before findFirstOpenSlot() and buildMenu(), which both index it.
		mGameLockState = mAppMainObj.saveData.readRecord(
				0, 8);
		if(mGameLockState != null) {
			// The first slot is forced to UNLOCK and saved, so it is always playable.
			if(mGameLockState[0] == LOCKSTATE_LOCK) {
				mGameLockState[0] = LOCKSTATE_UNLOCK;
				mAppMainObj.saveData.writeRecord(
						0, 8, mGameLockState);
			}
		}

		mMenuCursorPos = findFirstOpenSlot();
		mMenuCursorDestinationPos = mMenuCursorPos;
		// Starts settled on the cursor slot, so settled is true on the first frame.
		mMenuPosX = -mMenuCursorPos * (getImage(75).getWidth() + CARD_GAP);

		// Restarts the unlock animation when the screen opens on an OPEN slot.
		if(mGameLockState[mMenuCursorPos] == LOCKSTATE_OPEN) {
			mLockOpenAnimeTime = 0;
		}
		mUnlockSeNextTime = 0;

		buildMenu();
		createVirtualPad();
		mAppMainObj.bgmPlayer.play(0, true, false);

		// Hides the ad when the content bottom (image y + image height + 70) at this scale would
		// overlap the ad area, and shows it otherwise.
		if( (DRAW_GAMEIMAGE_POSY +  getImage(75).getHeight() + 40 + 30) * mWindowRatio > mAppViewObj.screenHeight - ViewHelper.getAdHeight(mAppViewObj) ) {
			ViewHelper.hideAd(mAppViewObj);
		}else {
			ViewHelper.showAd(mAppViewObj);
		}
	}

	@Override
	public void releaseMyData() {
		if(mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}
		mDisplay = null;
		if( mVPad != null ) {
			mVPad.dispose();
			mVPad = null;
		}
		if (menuView != null) {
			menuView.releaseResources();
			menuView = null;
		}
		System.gc();
	}

}
