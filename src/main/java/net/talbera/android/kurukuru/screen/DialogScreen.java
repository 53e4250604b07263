/*
 * Shared base for game scenes, with modal message dialogs, sound on/off handling, a
 * loading-spinner thread and player-name editing. Every dialog method builds a MessageDialog,
 * styles it and blocks in runDialog, returning its result to the caller. The sound setting is
 * stored in the activity preferences and applied to both the BGM and SE players, and the pause
 * icon is then redrawn to match. startWaitThread and killWaitThread share mWaitThreadObj, so they
 * must be called as a pair around slow work.
 */
package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.Frame;
import net.talbera.android.game.GameException;
import net.talbera.android.game.GameScene;
import net.talbera.android.game.LoadingSpinner;
import net.talbera.android.game.MessageDialog;
import net.talbera.android.game.Panel;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextInputPrompt;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.Utils;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.engine.Ranking;

public abstract class DialogScreen extends GameScene
{
	public static final float BUTTON_SIZE = 0.3f;

	static public final int RANKINGTYPE_RESCUE = 0;
	static public final int RANKINGTYPE_ENDLESS = 1;
	static public final int RANKINGTYPE_TIMEATTACK = 2;

	/**
	 * Spinner started by startWaitThread. It is null while no spinner is running, which makes
	 * killWaitThread a no-op.
	 */
	transient public LoadingSpinner mWaitThreadObj = null;

	public boolean mAdsShowFlag = false;

	public static final long serialVersionUID = 1L;

	/**
	 * Static, so every scene sees the same values. Filled by loadCommonData from save-data record
	 * 0.
	 */
	static public int mDifficulty = 0;
	static public int mButtonSize = 0;
	static public int mLanguage = 0;

	static public int mRankingCurrentType = 0;

	/**
	 * コンストラクタ。
	 */
	public DialogScreen(int sceneId)
	{
		super(sceneId);
	}

	/**
	 * ダイアログを表示する
	 */
	private int createDialog(BufferedRenderer g, String dialogText, String buttonLabel, int dialogType)
	{
		final float scale = Panel.computeScale(mAppMainObj.appView, 240, 130, 0.8f, false);
		TextStyle style;
		if (((BaseActivity)mAppMainObj.appView.context).isEnglishLanguage()) {
			style = new SpriteFont(mAppMainObj.scene.getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		} else {
			style = new TextStyle();
		}
		style.setTextSize(10 * scale);
		// Built on mAppMainObj.appView and its inputHandler, unlike the quit and pause dialogs,
		// which use mAppViewObj and mAppKeyEventObj.
		MessageDialog dialog = new MessageDialog(mAppMainObj.appView, mAppMainObj, mAppMainObj.appView.inputHandler, g, mLoopTime);
		dialog.showOneButton(dialogText,
				240, 130, 0.8f,
				buttonLabel,
				mAppMainObj.scene.getSysImage(2),
				new Frame(dialogType * 64, 0, 64, 64),
				style, style);
		dialog.setWordWrap(true);
		dialog.drawPortrait(mAppMainObj.scene.getSysImage(3), 24, 24, 7, 7);
		dialog.updateButtons(
				mAppMainObj.scene.getSysImage(4),
				new Frame[]{new Frame(0, 0, 100, 40)},
				new Frame[]{new Frame(0, 40, 100, 40)});

		return dialog.runDialog();
	}

	/**
	 * サウンドのアイコンを更新する。
	 */
	private void updateSoundIcon(TriggerGroup vpad, int id)
	{
		final boolean soundOn = mAppMainObj.bgmPlayer.isEnabled();
		vpad.setTriggerFrame(id, soundOn ? 0 : 1);
		vpad.setTriggerAlpha(id, soundOn ? 255 : 96);			
	}

	/**
	 * ボタンのサイズ係数を取得する。
	 */
	public float getButtonSize()
	{
		// The divisor shrinks as mButtonSize grows. With a 480-pixel screen, size 0 gives 480 / 10
		// = 48 and size 2 gives 480 / 8 = 60.
		return mAppViewObj.screenWidth / (7- mButtonSize + 3);
	}

	/**
	 * 保存されたサウンド設定を反映する。
	 */
	public void initSoundOnOff(TriggerGroup vpad, int id)
	{
		// Sound stays on when the stored value can't be read.
		boolean soundOn = true;
		try {
			soundOn = loadSoundOnOff();
		} catch (GameException e) {
			;
		}
		mAppMainObj.bgmPlayer.setEnabled(soundOn);
		mAppMainObj.sePlayer.setEnabled(soundOn);
		// The icon reads bgmPlayer.isEnabled(), so it must be updated after setEnabled above.
		updateSoundIcon(vpad, id);
	}

	/**
	 * 待機状態のスレッドを終了する。
	 */
	public void killWaitThread()
	{
		if (mWaitThreadObj != null) {
			mWaitThreadObj.stopLoading();
			mWaitThreadObj = null;
		}
	}

	/**
	 * 共通データを読み込む
	 */
	public void loadCommonData()
	{
		// All three reads share one try, so a failure keeps the earlier static values for that
		// field and every field after it.
		try {
			mLanguage = mAppMainObj.getLanguageMode();
			mDifficulty = mAppMainObj.saveData.readRecordInt(0, 2);
			mButtonSize = mAppMainObj.saveData.readRecordInt(0, 4);
		} catch (GameException e) {
			;
		}
	}

	/**
	 * サウンドのオンオフを読み込む。
	 */
	public boolean loadSoundOnOff()
	{
		final BaseActivity activity = (BaseActivity)mAppViewObj.context; 
		return activity.preferences.readRecordBool(0, 4);
	}

	/**
	 * サウンドのオンオフを保存する。
	 */
	public void saveSoundOnOff(boolean soundOn)
	{
		BaseActivity activity = ((BaseActivity)mAppViewObj.context);
		activity.preferences.writeRecordBool(0, 4, soundOn);
	}

	/**
	 * エラーダイアログを表示する。
	 */
	public int showDialogError(BufferedRenderer g, String message, String buttonLabel)
	{
		return createDialog(g, message, buttonLabel, 2);
	}

	/**
	 * 情報ダイアログを表示する。
	 */
	public int showDialogInfo(BufferedRenderer g, String message, String buttonLabel)
	{
		return createDialog(g, message, buttonLabel, 0);
	}

	/**
	 * アプリ終了確認ダイアログを表示する。
	 */
	public int showDialogQuitApp(BufferedRenderer g)
	{
		// Same layout as createDialog but with two buttons. The font is chosen by whether the quit
		// text is printable ASCII, not by the language setting.
		final float scale = Panel.computeScale(mAppViewObj, 240, 130, 0.8f, false);
		final String message = mAppViewObj.context.getString(R.string.MSG_QUIT_APP);
		TextStyle style;
		if (Utils.isPrintableAscii(message)) {
			style = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		} else {
			style = new TextStyle();
		}
		style.setTextSize(10 * scale);
		MessageDialog dialog = new MessageDialog(mAppViewObj, mAppMainObj, mAppKeyEventObj, g, mLoopTime);
		dialog.showTwoButtons(message,
				240, 130, 0.8f,
				mAppViewObj.context.getString(R.string.MSG_YES),
				mAppViewObj.context.getString(R.string.MSG_NO),
				getSysImage(2), new Frame(64 * 0, 0, 64, 64),
				style, style);
		dialog.setWordWrap(true);
		dialog.drawPortrait(getSysImage(3), 24, 24, 7, 7);
		dialog.updateButtons(
				getSysImage(4),
				new Frame[]{new Frame(0, 0, 100, 100 * 2 / 5)},
				new Frame[]{new Frame(0, 100 * 2 / 5, 100, 100 * 2 / 5)});

		return dialog.runDialog();
	}

	/**
	 * 警告ダイアログを表示する。
	 */
	public int showDialogWarning(BufferedRenderer g, String message, String buttonLabel)
	{
		return createDialog(g, message, buttonLabel, 1);
	}

	/**
	 * ユーザー名編集ダイアログを表示する。
	 */
	public int showNameEditDialog(BufferedRenderer g)
	{
		// Stays -1 if frameTimer stops the loop before any dialog runs.
		int rc = -1;
		while (mAppMainObj.frameTimer.canProceed()) {
			// An empty name shows a notice before every prompt. Dismissing that notice with a -1
			// result ends the loop and returns -1.
			if (Ranking.playerName.length() == 0) {
				rc = showDialogInfo(
						g,
						mAppViewObj.context.getString(R.string.MSG_RANKING_NAMEEDIT_NONAME),
						mAppMainObj.appView.context.getString(R.string.MSG_OK));
				if (rc == -1) {
					break;
				}
			}
			TextInputPrompt editor = new TextInputPrompt(((BaseActivity)mAppViewObj.context).messageBox);

			rc = editor.prompt(Ranking.playerName,
					mAppViewObj.context.getString(R.string.MSG_RANKING_NAMEEDIT_YES),
					mAppViewObj.context.getString(R.string.MSG_RANKING_NAMEEDIT_NO),
					0);
			// Any non-zero prompt result counts as cancel. The saved name is reloaded so the edit
			// is discarded, and the method returns 1.
			if (rc != 0) {
				try {
					Ranking.loadPlayerName(mAppMainObj.saveData);
				} catch (GameException e) {
					;
				}
				rc = 1;
				break;
			}
			// Trimmed and cut to 40 bytes. A name that is empty after trimming is not saved, and
			// the loop shows the notice and prompt again.
			Ranking.playerName = Utils.truncateToBytes(editor.getText().trim(), 40);
			if (Ranking.playerName.length() > 0) {
				try {
					Ranking.savePlayerName(mAppMainObj.saveData);
				} catch (GameException e) {
					;
				}
				rc = 0;
				break;
			}
		}
		return rc;
	}

	/**
	 * ポーズメニューを表示する。
	 */
	public int showPauseDialog(BufferedRenderer g)
	{
		// Pause box is 240x100 with its icon cut from scene image 8 rather than the system icon
		// strip. Fonts follow the English-language check.
		final float scale = Panel.computeScale(mAppViewObj, 240, 100, 0.8f, false);
		TextStyle style;
		if (((BaseActivity)mAppViewObj.context).isEnglishLanguage()) {
			style = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		} else {
			style = new TextStyle();
		}
		style.setTextSize(10 * scale);
		MessageDialog dialog = new MessageDialog(mAppViewObj, mAppMainObj, mAppKeyEventObj, g, mLoopTime);
		dialog.showTwoButtons(
				mAppViewObj.context.getString(R.string.MSG_PAUSE),
				240, 100, 0.8f,
				mAppViewObj.context.getString(R.string.MSG_PAUSE_RESUME),
				mAppViewObj.context.getString(R.string.MSG_PAUSE_QUIT),
				getImage(8), new Frame(72, 26, 24, 26),
				style, style);
		dialog.setWordWrap(true);
		dialog.drawPortrait(getSysImage(3), 24, 24, 7, 7);
		dialog.updateButtons(
				getSysImage(4),
				new Frame[]{new Frame(0, 0, 100, 100 * 2 / 5)},
				new Frame[]{new Frame(0, 100 * 2 / 5, 100, 100 * 2 / 5)});

		return dialog.runDialog();
	}

	/**
	 * 待機表示のスレッドを開始する。
	 */
	public void startWaitThread(BufferedRenderer g, final String message)
	{
		// Text size is a fixed 10 with no panel scaling, unlike the dialogs.
		final TextStyle style = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
		style.setTextSize(10);
		mWaitThreadObj = new LoadingSpinner(mAppViewObj, g, style, mLoopTime, message);
		mWaitThreadObj.start();
	}

	/**
	 * サウンドのオンオフを切り替えて保存する。
	 */
	public void switchSoundOnOff(TriggerGroup vpad, int id)
	{
		boolean soundOn = true;
		try {
			// Flips the stored value: stored on becomes off, anything else becomes on, and the new
			// value is written before the players are updated.
			if (loadSoundOnOff()) {
				soundOn = false;
			}
			saveSoundOnOff(soundOn);
		} catch (GameException e) {
			;
		}
		mAppMainObj.bgmPlayer.setEnabled(soundOn);
		mAppMainObj.sePlayer.setEnabled(soundOn);
		updateSoundIcon(vpad, id);
	}
}
