/*
 * Shows three ranking tables (rescue, endless and time attack), one at a time, as a list that
 * scrolls by touch, with buttons to switch tables, edit the player name, send and refresh scores,
 * and go back. init builds everything: the display, the images, a canvas that is made only once,
 * the button pad, the Ranking objects and their tables. exec then runs each frame: it draws, reads
 * input, handles the buttons, and moves the list. State is shared through mRankingCurrentType,
 * which chooses the table for drawing, paging and getCurrentRanking, and through mListTopY and
 * mScrollSpeed for scrolling. createButtons needs mCanvas to exist, and setLRButtonAlpha needs the
 * buttons that createButtons makes.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.Anchor;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CircleTrigger;
import net.talbera.android.game.Frame;
import net.talbera.android.game.MessageDialog;
import net.talbera.android.game.Panel;
import net.talbera.android.game.RankClient;
import net.talbera.android.game.RectTrigger;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.engine.Ranking;
import net.talbera.android.kurukuru.engine.RankingTable;
import net.talbera.android.kurukuru.engine.SceneRenderer;

/**
 * If the scene is serialized, only the fields not marked transient are kept: canvas size, flag
 * index and scroll state. init rebuilds the transient ones every time it runs.
 */
public class RankingScene extends DialogScreen {
	public static final long serialVersionUID = 1L;

	public static final int CANVAS_W	= 240;
	public static final int CANVAS_H	= 320;

	/**
	 * Limits mRankingCurrentType to 0..2 in the left and right handling of exec, and sets the size
	 * of mRankings and mGameName.
	 */
	public static final int RANKING_NUM			= 3;

	/**
	 * These ids follow the order in which createButtons adds triggers to mVPad: the screen pad
	 * first, then back, left, right, edit and update. Keep the two in step.
	 */
	public static final int BUTTON_ID_SCREEN_PRESS	= 0;
	public static final int BUTTON_ID_BACK			= 1;
	public static final int BUTTON_ID_LEFT			= 2;
	public static final int BUTTON_ID_RIGHT			= 3;
	public static final int BUTTON_ID_EDIT			= 4;
	public static final int BUTTON_ID_UPDATE		= 5;
	public static final int BUTTON_MAX_NUM			= 6;

	/**
	 * Passed to loadSysImage in init. The getSysImage calls in this class read images from that
	 * load.
	 */
	private static final int sysImageIds[] = {
		0,
		1,
		3,
		2,
		4,
		5,
		6,
		7,
		9,
		11,
	};

	private static final int imageIds[] = {
		7,
		6,
		8,
		9,
		6,
		83,
	};

	/**
	 * Set by getDisplay in init and cleared in releaseMyData.
	 */
	public transient BufferedRenderer mDisplay;
	public transient RankingCanvas mCanvas;
	public transient RankClient mRankClient;
	public transient Ranking[] mRankings;
	public transient String[] mGameName;
	public transient Panel mMenuWindow = null;
	/**
	 * Rebuilt by each createButtons call and disposed in releaseMyData.
	 */
	public transient TriggerGroup mVPad;
	public int mCanvasW, mCanvasH;
	public int mFlagIndex = -1;
	/**
	 * mListTopY is the list offset in view pixels, where 0 shows the top of the list. exec
	 * subtracts mScrollSpeed from it each frame the screen is not touched. mLastTouchY holds the
	 * touch y of the previous frame during a drag.
	 */
	private float mListTopY, mScrollSpeed, mLastTouchY;
	private boolean mTouchStartFlag = false;

	private transient RectTrigger screenPad	= null;
	private transient CircleTrigger backButton	= null;
	private transient CircleTrigger leftButton	= null;
	private transient CircleTrigger rightButton	= null;
	private transient CircleTrigger editButton	= null;
	private transient CircleTrigger updateButton	= null;

	public RankingScene() {
		super(6);
	}

	/**
	 * Disposes any old pad first, so a repeated init does not keep two pads. anchorSize is 10%
	 * larger than the button, so a 64 px button gets a 70.4 px anchor. Each button anchor takes
	 * the ad height as a bottom margin, which keeps the buttons above the ad.
	 */
	private void createButtons() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		float buttonSize = getButtonSize();
		float anchorSize = buttonSize / 10.0f + buttonSize;
		float yOffset = 0;

		Anchor screenAnchor = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		screenAnchor.setLayout(2, 0, 0);

		screenAnchor.setCentered(false);

		screenPad = new RectTrigger(0, mLoopTime);
		// Converts canvas units to view pixels. The pad starts 58 units down and reaches to unit
		// mCanvasH - 69, less the canvas bottom margin. For an 800 px view with mCanvasH 400, it
		// starts at 116 and is 662 - margin - 116 high.
		screenPad.setPosition(0, mAppViewObj.getHeight() * 58 / mCanvasH);
		screenPad.setHitBox(mAppViewObj.screenWidth, mAppViewObj.getHeight() * (mCanvasH - 69) / mCanvasH - mCanvas.getBottomMargin() - screenPad.y);

		Anchor backAnchor = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getAdHeight(mAppViewObj);
		backAnchor.setMargins(0, 0, 0, yOffset);
		backAnchor.setLayout(1, 0, 0);
		backAnchor.setCentered(true);
		backButton = new CircleTrigger(1, mLoopTime);
		backButton.setCenter(backAnchor.getX(mAppViewObj), backAnchor.getY(mAppViewObj));
		backButton.setRadius(buttonSize / 2);
		backButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(192, 0, 64, 64) }, 
				new Frame[] { new Frame(192, 64, 64, 64) });
		backButton.setSize(buttonSize, buttonSize);

		Anchor leftAnchor = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getAdHeight(mAppViewObj);
		leftAnchor.setMargins(0, 0, 0, yOffset);
		// The second layout argument moves each bottom button one slot from the next: right 0,
		// left -1, edit -2, update -3.
		leftAnchor.setLayout(3, -1, 0);
		leftAnchor.setCentered(true);
		leftButton = new CircleTrigger(1, mLoopTime);
		leftButton.setCenter(leftAnchor.getX(mAppViewObj), leftAnchor.getY(mAppViewObj));
		leftButton.setRadius(buttonSize / 2);
		leftButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(64, 128, 64, 64) }, 
				new Frame[] { new Frame(64, 192, 64, 64) });
		leftButton.setSize(buttonSize, buttonSize);

		Anchor rightAnchor = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getAdHeight(mAppViewObj);
		rightAnchor.setMargins(0, 0, 0, yOffset);
		rightAnchor.setLayout(3, 0, 0);
		rightAnchor.setCentered(true);
		rightButton = new CircleTrigger(1, mLoopTime);
		rightButton.setCenter(rightAnchor.getX(mAppViewObj), rightAnchor.getY(mAppViewObj));
		rightButton.setRadius(buttonSize / 2);
		rightButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(0, 128, 64, 64) }, 
				new Frame[] { new Frame(0, 192, 64, 64) });
		rightButton.setSize(buttonSize, buttonSize);

		Anchor editAnchor = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getAdHeight(mAppViewObj);
		editAnchor.setMargins(0, 0, 0, yOffset);
		editAnchor.setLayout(3, -2, 0);
		editAnchor.setCentered(true);
		editButton = new CircleTrigger(1, mLoopTime);
		editButton.setCenter(editAnchor.getX(mAppViewObj), editAnchor.getY(mAppViewObj));
		editButton.setRadius(buttonSize / 2);
		editButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(256, 128, 64, 64) }, 
				new Frame[] { new Frame(256, 192, 64, 64) });
		editButton.setSize(buttonSize, buttonSize);

		Anchor updateAnchor = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getAdHeight(mAppViewObj);
		updateAnchor.setMargins(0, 0, 0, yOffset);
		updateAnchor.setLayout(3, -3, 0);
		updateAnchor.setCentered(true);
		updateButton = new CircleTrigger(1, mLoopTime);
		updateButton.setCenter(updateAnchor.getX(mAppViewObj), updateAnchor.getY(mAppViewObj));
		updateButton.setRadius(buttonSize / 2);
		updateButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(192, 128, 64, 64) }, 
				new Frame[] { new Frame(192, 192, 64, 64) });
		updateButton.setSize(buttonSize, buttonSize);

		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);

		mVPad.add(screenPad, screenAnchor);

		mVPad.add(backButton, backAnchor);
		mVPad.add(leftButton, leftAnchor);
		mVPad.add(rightButton, rightAnchor);
		mVPad.add(editButton, editAnchor);
		mVPad.add(updateButton, updateAnchor);
	}

	/**
	 * Draws first and presents the buffer under the canvas lock, then calls updateFlags. Input
	 * read this frame therefore shows in the next drawn frame.
	 */
	@Override
	public void exec() {
		// background
		mDisplay.drawFrame(mCanvas);

		// canvas
		mCanvas.drawRanking(mDisplay, mLoopTime, mListTopY, mRankingCurrentType);

		// pads
		mVPad.draw(mDisplay);

		mDisplay.lockCanvas();

		mDisplay.postBuffer();

		mDisplay.unlockCanvas(true);

		mVPad.updateFlags();

		// A result of -1 from the quit dialog ends the frame at once. A result of 0 pushes -1 onto
		// the scene stack.
		if (mVPad.isBackPressed()) {
			int r = showDialogQuitApp(mDisplay);
			if (r == -1)
				return;
			if (r == 0)
				mSceneStack.push(-1);
		}

		// Paging is clamped to 0..RANKING_NUM-1. Scroll offset, momentum and drag state are reset,
		// so the new table opens at its top and does not keep the old table's movement.
		if (mVPad.isPressed(BUTTON_ID_LEFT) && mRankingCurrentType > 0) {
			mAppMainObj.sePlayer.playSound(0);
			mRankingCurrentType--;
			setLRButtonAlpha();
			mListTopY = 0;
			mScrollSpeed = 0;
			mTouchStartFlag = false;
		}

		if (mVPad.isPressed(BUTTON_ID_RIGHT) && mRankingCurrentType < RANKING_NUM - 1) {
			mAppMainObj.sePlayer.playSound(0);
			mRankingCurrentType++;
			setLRButtonAlpha();
			mListTopY = 0;
			mScrollSpeed = 0;
			mTouchStartFlag = false;
		}

		// A -1 from the dialog returns early, which also skips the scroll handling and tickTrigger
		// for this frame.
		if (mVPad.isPressed(BUTTON_ID_EDIT)) {
			if (showNameEditDialog(mDisplay) == -1) {
				return;
			}
		}

		if (mVPad.isPressed(BUTTON_ID_UPDATE)) {
			// An empty name first opens the name editor. The length is tested again because the
			// user may still leave it empty, and the confirm dialog is shown only for a name that
			// is not empty.
			if (Ranking.playerName.length() == 0) {
				if (showNameEditDialog(mDisplay) == -1) {
					return;
				}
			}
			if (Ranking.playerName.length() > 0) {
				int r = showUpdateDialog();
				if (r == -1) {
					return;
				}
				else if (r == 0) {
					updateRanking();
				}
			}
		}
		if (mVPad.isPressed(BUTTON_ID_BACK))
			mSceneStack.push(2);

		// スクロール
		if (mVPad.isHit(BUTTON_ID_SCREEN_PRESS)) {
			mScrollSpeed = 0;
			if (!mTouchStartFlag) {
				// 押し始め
				mTouchStartFlag = true;
				mLastTouchY = mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS);
			} else {
				// 押している
				float y = mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS);
				mListTopY += mLastTouchY - y;
				if (mListTopY < mAppViewObj.getHeight() * -10 / mCanvasH) {
					mListTopY = mAppViewObj.getHeight() * -10 / mCanvasH;
				} else if (mListTopY > mCanvas.getContentHeight() - mCanvas.getViewHeight() + mAppViewObj.getHeight() * 10 / mCanvasH) {
					mListTopY = mCanvas.getContentHeight() - mCanvas.getViewHeight()
					+ mAppViewObj.getHeight() * 10 / mCanvasH;
				}
				mLastTouchY = y;
			}
		} else {
			mTouchStartFlag = false;
			mListTopY -= mScrollSpeed;
			mScrollSpeed /= 1.02f;
			if (mScrollSpeed * mScrollSpeed < 1) {
				mScrollSpeed = 0;
			}
			if (mListTopY < 0) {
				mListTopY = 0;
			} else if (mListTopY >= mCanvas.getContentHeight() - mCanvas.getViewHeight()) {
				mListTopY = mCanvas.getContentHeight() - mCanvas.getViewHeight();
			}
		}

		if (mVPad.isPressed(BUTTON_ID_SCREEN_PRESS)) {
			// A fling sets momentum to 1/8 of the fling y, so a fling y of 160 gives speed 20,
			// which lowers mListTopY by 20 on the next frame.
			if (mVPad.isFlung(BUTTON_ID_SCREEN_PRESS)) {
				float y = mVPad.getFlingY();
				mScrollSpeed = y / 8.0f;
			}
		}

		// Reached only when no dialog ended the frame early. The screen pad is not ticked here.
		mVPad.tickTrigger(BUTTON_ID_BACK);
		mVPad.tickTrigger(BUTTON_ID_LEFT);
		mVPad.tickTrigger(BUTTON_ID_RIGHT);
		mVPad.tickTrigger(BUTTON_ID_EDIT);
		mVPad.tickTrigger(BUTTON_ID_UPDATE);
	}

	public Ranking getCurrentRanking() {
		// Valid only while mRankingCurrentType is 0..RANKING_NUM-1 and init has filled
		// mRankings.
		return mRankings[mRankingCurrentType];
	}

	/**
	 * The order matters. The wait thread covers the image loads, the canvas must exist before
	 * createButtons, and the tables load only after initRankingData has made the Ranking objects.
	 */
	@Override
	public void init(boolean restoring, boolean orientationChanged) {
		mDisplay = getDisplay();
		mCanvasW = CANVAS_W;
		// Keeps the screen's aspect ratio at a width of 240. A 480x800 screen gives 240 * 800 /
		// 480 = 400.
		mCanvasH = (int) (CANVAS_W * mAppViewObj.screenHeight / mAppViewObj.screenWidth);
		startWaitThread(mDisplay, mAppViewObj.context.getString(R.string.MSG_NOW_LOADING));
		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		if (mCanvas == null) {
			mCanvas = new RankingCanvas(this, mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}

		createButtons();
		initRankingData();
		// If a table fails to load, the wait thread is stopped before the error dialog so the
		// dialog can be seen. init then goes on, and tables after the failing one stay unloaded.
		try {
			for (int i = 0; i < mRankings.length; i++) {
				mRankings[i].loadTable();
			}
		} catch (Exception e) {
			killWaitThread();
			showDialogError(mDisplay, mAppViewObj.context.getString(R.string.MSG_RANKING_ERR_LOAD_FAILED),
					mAppMainObj.appView.context.getString(R.string.MSG_CLOSE));
		}

		// Indexed the same way as mRankings and mRankingCurrentType.
		mGameName 	= new String[RANKING_NUM];
		mGameName[0]= mAppViewObj.context.getString(R.string.MSG_GAMESELECT_RESCUE);
		mGameName[1]= mAppViewObj.context.getString(R.string.MSG_GAMESELECT_ENDLESS);
		mGameName[2]= mAppViewObj.context.getString(R.string.MSG_GAMESELECT_TIMEATTACK);

		if (!restoring) {
			// Unless restoring, the list starts one view height down. Initial speed is 1/20 of that,
			// and it decays toward 0 each frame. A 400 px view gives speed 20.
			mListTopY =	mCanvas.getViewHeight();
			mScrollSpeed = mListTopY / 20.0f;
		}

		mFlagIndex = RankingTable.flagIndexOf(((BaseActivity)mAppMainObj.appView.context).country);

		// Must run after createButtons, because it sets the alpha of leftButton and rightButton.
		setLRButtonAlpha();

		killWaitThread();

		// Music starts only on a fresh init, not on a restore.
		if (!restoring) {
			mAppMainObj.bgmPlayer.play(0, true, false);
		}
		ViewHelper.showAd(mAppViewObj);

		mDisplay.fillBackground(Color.BLACK);
	}

	/**
	 * Called from init. The player name is static on Ranking and is loaded once for all tables.
	 * Score and rank are loaded for each table.
	 */
	public void initRankingData() {
		if (mRankClient == null) {
			// The client and the Ranking objects are reused across inits; only null ones are
			// created.
			// The system property kurukuru.ranking.url points the client at another server.
			mRankClient = new RankClient(System.getProperty("kurukuru.ranking.url", "http://ranking.example/kurukuru/android/"), ((BaseActivity)mAppViewObj.context).preferences);
			mRankClient.loadUid();
		}

		if (mRankings == null) {
			mRankings = new Ranking[RANKING_NUM];
		}
		if (mRankings[0] == null) {
			mRankings[0] = new Ranking(mRankClient, mAppMainObj, RANKINGTYPE_RESCUE, 4,	1, 0, mLoopTime);
		}
		if (mRankings[1] == null) {
			mRankings[1] = new Ranking(mRankClient, mAppMainObj, RANKINGTYPE_ENDLESS, 5, 	1, 0, mLoopTime);
		}
		if (mRankings[2] == null) {
			mRankings[2] = new Ranking(mRankClient, mAppMainObj, RANKINGTYPE_TIMEATTACK, 6,	0, 1, mLoopTime);
		}

		Ranking.loadPlayerName(mAppMainObj.saveData);
		for (int i = 0; i < mRankings.length; i++) {
			mRankings[i].loadScore();
			mRankings[i].loadRank();
		}
	}

	/**
	 * Clears mCanvas, mDisplay and mVPad, so the next init builds a new canvas and pad; init makes
	 * a canvas only when mCanvas is null.
	 */
	@Override
	public void releaseMyData() {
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
	 * Both buttons are first made opaque and then the one at the end of the range is dimmed to
	 * 0x10. Switching tables therefore never leaves both dimmed.
	 */
	public void setLRButtonAlpha() {
		leftButton.setAlpha(0xff);
		rightButton.setAlpha(0xff);
		if (mRankingCurrentType == 0)
			leftButton.setAlpha(0x10);
		if (mRankingCurrentType == RANKING_NUM - 1)
			rightButton.setAlpha(0x10);
	}

	/**
	 * Returns the result of runDialog. exec takes 0 as confirm and returns from the frame on -1.
	 * Text size is 10 times the scale computed for a 240x130 panel at 0.8. English uses a sprite
	 * font, and other languages use the default TextStyle.
	 */
	public int showUpdateDialog() {

		float scale = Panel.computeScale(mAppViewObj, 240, 130, 0.8f, false);
		TextStyle textStyle;
		if (((BaseActivity) mAppViewObj.context).isEnglishLanguage()) {
			textStyle = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		} else {
			textStyle = new TextStyle();
		}
		textStyle.setTextSize(10 * scale);
		MessageDialog d = new MessageDialog(mAppViewObj, mAppMainObj, mAppKeyEventObj, mDisplay, mLoopTime);
		d.showTwoButtons(mAppViewObj.context.getString(R.string.MSG_RANKING_QUESTION_UPDATE),
				240, 130, 0.8f, mAppViewObj.context.getString(R.string.MSG_RANKING_UPDATE), mAppViewObj.context.getString(R.string.MSG_RANKING_CANCEL), 
				mAppMainObj.scene.getSysImage(2), new Frame(0, 0, 64, 64), textStyle, textStyle);
		d.setWordWrap(true);
		d.drawPortrait(getSysImage(3), 24, 24, 7, 7);

		d.updateButtons(getSysImage(4), new Frame[] {
				new Frame(0, 0, 100, 40) }, new Frame[] { new Frame(0, 40, 100, 40) });
		return d.runDialog();
	}

	/**
	 * Each table with a score above 0 is submitted, and the others only fetch the ranking. The
	 * first failure shows a warning and skips the tables after it. An exception shows the same
	 * warning.
	 */
	public void updateRanking() {
		try {
			startWaitThread(mDisplay, mAppViewObj.context.getString(R.string.MSG_NOW_LOADING));
			for (int i = 0; i < mRankings.length; i++) {
				boolean ok;
				if (mRankings[i].score > 0) {
					ok = mRankings[i].submitScore(mDisplay, mAppMainObj);
				}
				else {
					ok = mRankings[i].receiveRanking(mDisplay, mAppMainObj);
				}

				if (ok == false) {
					killWaitThread();
					showDialogWarning(mDisplay, mAppViewObj.context.getString(R.string.MSG_RANKING_ERR_SEND_FAILED), mAppMainObj.appView.context
							.getString(R.string.MSG_CLOSE));
					break;
				}
			}
			killWaitThread();
		} catch (Exception e) {
			killWaitThread();
			showDialogWarning(mDisplay, mAppViewObj.context.getString(R.string.MSG_RANKING_ERR_SEND_FAILED), mAppMainObj.appView.context
					.getString(R.string.MSG_CLOSE));
		}
	}
}
