package net.talbera.android.kurukuru.screen;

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
 * Ranking screen for three ranking types, stepped through with left and right buttons. The list
 * scrolls by dragging and keeps sliding with decaying speed after release.
 */
public class RankingScene extends DialogScreen {
	public static final long serialVersionUID = 1L;

	public static final int CANVAS_W	= 240;
	public static final int CANVAS_H	= 320;

	public static final int RANKING_NUM			= 3;

	public static final int BUTTON_ID_SCREEN_PRESS	= 0;
	public static final int BUTTON_ID_BACK			= 1;
	public static final int BUTTON_ID_LEFT			= 2;
	public static final int BUTTON_ID_RIGHT			= 3;
	public static final int BUTTON_ID_EDIT			= 4;
	public static final int BUTTON_ID_UPDATE		= 5;
	public static final int BUTTON_MAX_NUM			= 6;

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

	public transient BufferedRenderer mDisplay;
	public transient RankingPanel mCanvas;
	public transient RankClient mNetObj;
	public transient Ranking[] mRankingObj;
	public transient String[] mGameName;
	public transient Panel mMenuWindow = null;
	public transient TriggerGroup mVPad;
	public int mCanvasW, mCanvasH;
	public int mCountryCodeNumber = -1;
	private float mListTopY, mScrollSpeed, mStartTouchPosY;
	private boolean mTouchStartFlag = false;

	private transient RectTrigger screenPad	= null;
	private transient CircleTrigger backButton	= null;
	private transient CircleTrigger leftButton	= null;
	private transient CircleTrigger rightButton	= null;
	private transient CircleTrigger editButton	= null;
	private transient CircleTrigger updateButton	= null;

	public RankingScene() {
		super(BUTTON_MAX_NUM);
	}

	private void createButtons() {
		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		float buttonSize = getButtonSize();
		// The anchor cell is the button plus a 10% border, so a 60 px button gets a 66 px cell.
		float anchorSize = buttonSize / 10.0f + buttonSize;
		float yOffset = 0;

		Anchor fastAnchor = new Anchor(mAppViewObj.screenWidth, mAppViewObj.screenHeight);
		fastAnchor.setLayout(2, 0, 0);

		fastAnchor.setVertical(false);

		screenPad = new RectTrigger(BUTTON_ID_SCREEN_PRESS, mLoopTime);
		// Positions are in canvas units scaled to view pixels. With view height 800 and mCanvasH
		// 400, the pad starts 58 units down, at y = 116.
		screenPad.setPosition(0, mAppViewObj.getHeight() * 58 / mCanvasH);
		// The height is measured from screenPad.y, so setPosition must run before this. The pad
		// stops 69 canvas units above the bottom, minus the panel's bottom margin.
		screenPad.setHitBox(mAppViewObj.screenWidth, mAppViewObj.getHeight() * (mCanvasH - 69) / mCanvasH - mCanvas.getBottomMargin() - screenPad.y);

		Anchor anchor1 = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getOrientation(mAppViewObj);
		anchor1.setMargins(0, 0, 0, yOffset);
		anchor1.setLayout(1, 0, 0);
		anchor1.setVertical(true);
		backButton = new CircleTrigger(BUTTON_ID_BACK, mLoopTime);
		backButton.setCenter(anchor1.getX(mAppViewObj), anchor1.getY(mAppViewObj));
		backButton.setRadius(buttonSize / 2);
		backButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(192, 0, 64, 64) }, 
				new Frame[] { new Frame(192, 64, 64, 64) });
		backButton.setSize(buttonSize, buttonSize);

		Anchor anchor2 = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getOrientation(mAppViewObj);
		anchor2.setMargins(0, 0, 0, yOffset);
		anchor2.setLayout(3, -1, 0);
		anchor2.setVertical(true);
		leftButton = new CircleTrigger(BUTTON_ID_BACK, mLoopTime);
		leftButton.setCenter(anchor2.getX(mAppViewObj), anchor2.getY(mAppViewObj));
		leftButton.setRadius(buttonSize / 2);
		leftButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(64, 128, 64, 64) }, 
				new Frame[] { new Frame(64, 192, 64, 64) });
		leftButton.setSize(buttonSize, buttonSize);

		Anchor anchor3 = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getOrientation(mAppViewObj);
		anchor3.setMargins(0, 0, 0, yOffset);
		anchor3.setLayout(3, 0, 0);
		anchor3.setVertical(true);
		rightButton = new CircleTrigger(BUTTON_ID_BACK, mLoopTime);
		rightButton.setCenter(anchor3.getX(mAppViewObj), anchor3.getY(mAppViewObj));
		rightButton.setRadius(buttonSize / 2);
		rightButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(0, 128, 64, 64) }, 
				new Frame[] { new Frame(0, 192, 64, 64) });
		rightButton.setSize(buttonSize, buttonSize);

		Anchor anchor4 = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getOrientation(mAppViewObj);
		anchor4.setMargins(0, 0, 0, yOffset);
		anchor4.setLayout(3, -2, 0);
		anchor4.setVertical(true);
		editButton = new CircleTrigger(BUTTON_ID_BACK, mLoopTime);
		editButton.setCenter(anchor4.getX(mAppViewObj), anchor4.getY(mAppViewObj));
		editButton.setRadius(buttonSize / 2);
		editButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(256, 128, 64, 64) }, 
				new Frame[] { new Frame(256, 192, 64, 64) });
		editButton.setSize(buttonSize, buttonSize);

		Anchor anchor5 = new Anchor(anchorSize, anchorSize);
		yOffset = ViewHelper.getOrientation(mAppViewObj);
		anchor5.setMargins(0, 0, 0, yOffset);
		anchor5.setLayout(3, -3, 0);
		anchor5.setVertical(true);
		updateButton = new CircleTrigger(BUTTON_ID_BACK, mLoopTime);
		updateButton.setCenter(anchor5.getX(mAppViewObj), anchor5.getY(mAppViewObj));
		updateButton.setRadius(buttonSize / 2);
		updateButton.setSprite(getSysImage(9), 
				new Frame[] { new Frame(192, 128, 64, 64) }, 
				new Frame[] { new Frame(192, 192, 64, 64) });
		updateButton.setSize(buttonSize, buttonSize);

		// The group capacity BUTTON_MAX_NUM must cover the six triggers added below.
		mVPad = new TriggerGroup(mAppViewObj, mAppKeyEventObj, BUTTON_MAX_NUM, mLoopTime);

		mVPad.add(screenPad, fastAnchor);

		mVPad.add(backButton, anchor1);
		mVPad.add(leftButton, anchor2);
		mVPad.add(rightButton, anchor3);
		mVPad.add(editButton, anchor4);
		mVPad.add(updateButton, anchor5);
	}

	@Override
	public void exec() {
		// background
		mDisplay.drawFrame(mCanvas);

		// canvas
		mCanvas.drawRanking(mDisplay, mLoopTime, mListTopY, mRankingCurrentType);

		// pads
		mVPad.draw(mDisplay);

		// All drawing above goes to the buffer. It becomes visible only when posted between lock
		// and unlock.
		mDisplay.lockCanvas();

		mDisplay.postBuffer();

		mDisplay.unlockCanvas(true);

		mVPad.updateFlags();

		if (mVPad.hasTouch()) {
			// A result of -1 ends this frame before any button is handled.
			int r = showDialogQuitApp(mDisplay);
			if (r == -1)
				return;
			if (r == 0)
				mAppStateObj.push(-1);
		}

		// The type stays within 0..RANKING_NUM-1. Switching resets scroll position, inertia and
		// drag state so the new list starts at the top.
		if (mVPad.isPressed(BUTTON_ID_LEFT) && mRankingCurrentType > 0) {
			mAppMainObj.settings.playSound(0);
			mRankingCurrentType--;
			setLRButtonAlpha();
			mListTopY = 0;
			mScrollSpeed = 0;
			mTouchStartFlag = false;
		}

		if (mVPad.isPressed(BUTTON_ID_RIGHT) && mRankingCurrentType < RANKING_NUM - 1) {
			mAppMainObj.settings.playSound(0);
			mRankingCurrentType++;
			setLRButtonAlpha();
			mListTopY = 0;
			mScrollSpeed = 0;
			mTouchStartFlag = false;
		}

		if (mVPad.isPressed(BUTTON_ID_EDIT)) {
			if (showNameEditDialog(mDisplay) == -1) {
				return;
			}
		}

		if (mVPad.isPressed(BUTTON_ID_UPDATE)) {
			// Sending needs a player name. If the name is still empty after the edit dialog,
			// nothing is sent.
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
			mAppStateObj.push(2);

		// スクロール
		if (mVPad.isHit(BUTTON_ID_SCREEN_PRESS)) {
			// While the finger is down, inertia is cancelled and the list follows the finger's
			// movement since the last frame.
			mScrollSpeed = 0;
			if (!mTouchStartFlag) {
				// 押し始め
				mTouchStartFlag = true;
				mStartTouchPosY = mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS);
			} else {
				// 押している
				float y = mVPad.getTriggerY(BUTTON_ID_SCREEN_PRESS);
				mListTopY += mStartTouchPosY - y;
				// Dragging may overshoot 10 canvas units past either end. With view height 800 and
				// mCanvasH 400, that is 20 px.
				if (mListTopY < mAppViewObj.getHeight() * -10 / mCanvasH) {
					mListTopY = mAppViewObj.getHeight() * -10 / mCanvasH;
				} else if (mListTopY > mCanvas.getContentHeight() - mCanvas.getViewHeight() + mAppViewObj.getHeight() * 10 / mCanvasH) {
					mListTopY = mCanvas.getContentHeight() - mCanvas.getViewHeight()
					+ mAppViewObj.getHeight() * 10 / mCanvasH;
				}
				// Keeping the last y makes the next frame's delta relative to this one.
				mStartTouchPosY = y;
			}
		} else {
			mTouchStartFlag = false;
			// After release, speed shrinks by a factor of 1.02 each frame. Once its magnitude
			// drops below 1 it snaps to zero. Squaring covers both directions without abs.
			mListTopY -= mScrollSpeed;
			mScrollSpeed /= 1.02f;
			if (mScrollSpeed * mScrollSpeed < 1) {
				mScrollSpeed = 0;
			}
			// Any drag overshoot is pulled back hard to the 0..content-view range.
			if (mListTopY < 0) {
				mListTopY = 0;
			} else if (mListTopY >= mCanvas.getContentHeight() - mCanvas.getViewHeight()) {
				mListTopY = mCanvas.getContentHeight() - mCanvas.getViewHeight();
			}
		}

		if (mVPad.isPressed(BUTTON_ID_SCREEN_PRESS)) {
			if (mVPad.isTouchActive(BUTTON_ID_SCREEN_PRESS)) {
				float y = mVPad.getTouchY();
				mScrollSpeed = y / 8.0f;
			}
		}

		mVPad.tickTrigger(BUTTON_ID_BACK);
		mVPad.tickTrigger(BUTTON_ID_LEFT);
		mVPad.tickTrigger(BUTTON_ID_RIGHT);
		mVPad.tickTrigger(BUTTON_ID_EDIT);
		mVPad.tickTrigger(BUTTON_ID_UPDATE);
	}

	public Ranking getCurrentRanking() {
		// Valid only while mRankingCurrentType is 0..RANKING_NUM-1 and init has filled
		// mRankingObj.
		return mRankingObj[mRankingCurrentType];
	}

	@Override
	public void init(boolean firstTimeFlag, boolean startFlag) {
		mDisplay = getDisplay();
		mCanvasW = CANVAS_W;
		// Canvas height follows the view's aspect ratio at a fixed width of 240. A 480x800 view
		// gives 240*800/480 = 400.
		mCanvasH = (int) ((float) CANVAS_W * mAppViewObj.screenHeight / mAppViewObj.screenWidth);
		startWaitThread(mDisplay, mAppViewObj.activity.getString(R.string.MSG_NOW_LOADING));
		loadSysImage(sysImageIds, "IMGSYS", 12);
		loadImage(imageIds, "IMG", 85);

		// The panel survives repeated init calls and is created only while null.
		if (mCanvas == null) {
			mCanvas = new RankingPanel(this, mAppViewObj, mAppMainObj, mCanvasW, mCanvasH);
			mCanvas.setGame(this);
		}

		createButtons();
		initRankingData();
		try {
			for (int i = 0; i < mRankingObj.length; i++) {
				mRankingObj[i].loadTable();
			}
		} catch (Exception e) {
			killWaitThread();
			showDialogError(mDisplay, mAppViewObj.activity.getString(R.string.MSG_RANKING_ERR_LOAD_FAILED),
					mAppMainObj.appView.activity.getString(R.string.MSG_CLOSE));
		}

		mGameName 	= new String[3];
		mGameName[0]= mAppViewObj.activity.getString(R.string.MSG_GAMESELECT_RESCUE);
		mGameName[1]= mAppViewObj.activity.getString(R.string.MSG_GAMESELECT_ENDLESS);
		mGameName[2]= mAppViewObj.activity.getString(R.string.MSG_GAMESELECT_TIMEATTACK);

		if (!firstTimeFlag) {
			// On later visits the list starts one view height down. Initial speed is 1/20 of that,
			// and it decays toward 0 each frame. A 400 px view gives speed 20.
			mListTopY =	mCanvas.getViewHeight();
			mScrollSpeed = mListTopY / 20.0f;
		}

		mCountryCodeNumber = RankingTable.flagIndexOf(((BaseActivity)mAppMainObj.appView.activity).country);

		setLRButtonAlpha();

		killWaitThread();

		if (!firstTimeFlag) {
			mAppMainObj.assets.play2(0, true, false);
		}
		ViewHelper.start(mAppViewObj);

		mDisplay.fillBackground(0xFF000000);
	}

	public void initRankingData() {
		if (mNetObj == null) {
			// The client and the Ranking objects are reused across inits; only null ones are
			// created.
			// The system property kurukuru.ranking.url points the client at another server.
			mNetObj = new RankClient(System.getProperty("kurukuru.ranking.url", "http://ranking.example/kurukuru/android/"), ((BaseActivity)mAppViewObj.activity).preferences);
			mNetObj.loadUid();
		}

		if (mRankingObj == null) {
			mRankingObj = new Ranking[RANKING_NUM];
		}
		if (mRankingObj[0] == null) {
			mRankingObj[0] = new Ranking(mNetObj, mAppMainObj, 0, 4,	1, 0, mLoopTime);
		}
		if (mRankingObj[1] == null) {
			mRankingObj[1] = new Ranking(mNetObj, mAppMainObj, 1, 5, 	1, 0, mLoopTime);
		}
		if (mRankingObj[2] == null) {
			mRankingObj[2] = new Ranking(mNetObj, mAppMainObj, 2, 6,	0, 1, mLoopTime);
		}

		// Save data must be set before reset and prepare run on each ranking.
		Ranking.loadPlayerName(mAppMainObj.soundPlayer);
		for (int i = 0; i < mRankingObj.length; i++) {
			mRankingObj[i].loadScore();
			mRankingObj[i].loadRank();
		}
	}

	@Override
	public void releaseMyData() {
		SceneRenderer.releasePages();

		if (mCanvas != null) {
			mCanvas.dispose();
			mCanvas = null;
		}

		mDisplay = null;

		if (mMenuWindow != null) {
			mMenuWindow.update();
			mMenuWindow = null;
		}

		if (mVPad != null) {
			mVPad.dispose();
			mVPad = null;
		}

		System.gc();
	}

	public void setLRButtonAlpha() {
		leftButton.setAlpha(0xff);
		rightButton.setAlpha(0xff);
		if (mRankingCurrentType == 0)
			leftButton.setAlpha(0x10);
		if (mRankingCurrentType == RANKING_NUM - 1)
			rightButton.setAlpha(0x10);
	}

	public int showUpdateDialog() {

		// Scale uses the same 240x130 size and 0.8 ratio passed to showTwoButtons, so the text
		// fits the dialog.
		float scale = Panel.computeScale(mAppViewObj, 240, 130, 0.8f, false);
		TextStyle textStyle;
		if (((BaseActivity) mAppViewObj.activity).isEnglishLanguage()) {
			textStyle = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		} else {
			textStyle = new TextStyle();
		}
		textStyle.setTextSize(10 * scale);
		MessageDialog d = new MessageDialog(mAppViewObj, mAppMainObj, mAppKeyEventObj, mDisplay, mLoopTime);
		d.showTwoButtons(mAppViewObj.activity.getString(R.string.MSG_RANKING_QUESTION_UPDATE),
				240, 130, 0.8f, mAppViewObj.activity.getString(R.string.MSG_RANKING_UPDATE), mAppViewObj.activity.getString(R.string.MSG_RANKING_CANCEL), 
				mAppMainObj.scene.getSysImage(2), new Frame(0, 0, 64, 64), textStyle, textStyle);
		d.setTextVisible(true);
		d.drawPortrait(getSysImage(3), 24, 24, 7, 7);

		d.updateButtons(getSysImage(4), new Frame[] {
				new Frame(0, 0, 100, 40) }, new Frame[] { new Frame(0, 40, 100, 40) });
		// exec treats 0 as confirm and -1 as abort. Any other value does nothing.
		return d.runDialog();
	}

	public void updateRanking() {
		try {
			startWaitThread(mDisplay, mAppViewObj.activity.getString(R.string.MSG_NOW_LOADING));
			for (int i = 0; i < mRankingObj.length; i++) {
				boolean f;
				// Rankings with pending scores send them; the others only fetch. The first failure
				// shows one warning and skips the remaining rankings.
				if (mRankingObj[i].score > 0) {
					f = mRankingObj[i].submitScore(mDisplay, mAppMainObj);
				}
				else {
					f = mRankingObj[i].receiveRanking(mDisplay, mAppMainObj);
				}

				if (f == false) {
					killWaitThread();
					showDialogWarning(mDisplay, mAppViewObj.activity.getString(R.string.MSG_RANKING_ERR_SEND_FAILED), mAppMainObj.appView.activity
							.getString(R.string.MSG_CLOSE));
					break;
				}
			}
			killWaitThread();
		} catch (Exception e) {
			killWaitThread();
			showDialogWarning(mDisplay, mAppViewObj.activity.getString(R.string.MSG_RANKING_ERR_SEND_FAILED), mAppMainObj.appView.activity
					.getString(R.string.MSG_CLOSE));
		}
	}
}
