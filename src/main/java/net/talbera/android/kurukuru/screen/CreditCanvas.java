/*
 * Draws the credit screen in two layers. drawWithFade paints the canvas: a tiled background, a
 * black overlay that darkens as time builds up, and the title image on top. drawCredits writes the
 * credit lines straight into the display buffer, reading them from the current CreditScreen scene.
 * fadeTime is the only state kept between frames.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.game.AppLoop;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextStyle;

/**
 * クレジット情報画面用キャンバス
 */
public class CreditCanvas extends BaseCanvas {

	/** 文字色スタイル */
	private TextStyle largeFont;
	/** 文字色スタイル */
	private SpriteFont smallFont
		= new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
	/** 経過時間の累積 */
	private int fadeTime;

	/**
	 * コンストラクタ
	 *
	 * @param surfaceView 描画先のビュー
	 * @param appLoop {@link AppLoop}
	 * @param w 画面幅
	 * @param h 画面高さ
	 */
	public CreditCanvas(GameSurfaceView surfaceView, AppLoop appLoop, int w, int h) {
		super(surfaceView, appLoop, w, h);
		// Field initializers, including the sprite font built from system image 1, run after the
		// super constructor. Both fonts are therefore sized here from the inherited scale.
		smallFont.setTextSize(8.0f * scale);
		largeFont = new TextStyle();
		largeFont.setTextSize(12.0f * scale);
		fadeTime = 0;
	}

	/**
	 * スタッフ情報をバッファに描画する
	 *
	 * @param display 描画先
	 */
	public void drawCredits(BufferedRenderer display) {
		/* 言語判定 */
		TextStyle textStyle = null;
		BaseActivity activity = (BaseActivity) view.context;
		// English text uses the 8-scale sprite font and other languages use the 12-scale style;
		// SpriteFont is assignable to TextStyle.
		if (activity.isEnglishLanguage()) {
			textStyle = smallFont;
		}
		else {
			textStyle = largeFont;
		}
		/* スタッフ情報描画 */
		for (int i = 0; i < ((CreditScreen) appLoop.scene).mCreditLines.length; i++) {
			display.drawStyledTextCentered(textStyle,
				((CreditScreen) appLoop.scene).mCreditLines[i],
				0,
				getDrawY(sourceHeight / 3 + i * 14),
				(int) (view.screenWidth));
		}
	}

	/**
	 * クレジット情報部をキャンバスに描画する
	 *
	 * @param g キャンバス
	 * @param loopTime ループタイム
	 */
	public void drawWithFade(CanvasRenderer g, int loopTime) {
		/* 背景クリア */
		g.setColor(CanvasRenderer.COLOR_BLACK);
		g.fillRect(0, 0, sourceWidth, sourceHeight);

		/* 背景をタイル描画 */
		drawTiledBackground(g, getImage(7), loopTime);

		/* 下地描画 */
		/* Alpha値を算出 */
		int alpha = 255 - (fadeTime / 2);
		// The overlay alpha is 255 minus baseAlpha, and baseAlpha is held between 128 and 255. At
		// fadeTime 100, alpha is 205 and the overlay is 50; from fadeTime 254 on, the overlay
		// stays at 127.
		int baseAlpha = 255;
		if (alpha >= 128) {
			baseAlpha = alpha;
			if (baseAlpha > 255) {
				baseAlpha = 255;
			}
		}
		else {
			baseAlpha = 128;
		}
		g.setColor(Color.argb(255 - baseAlpha, 0, 0, 0));
		g.fillRect(0, 0, getSourceWidth(), getSourceHeight());

		/* クレジットタイトル文字描画 */
		g.drawImage(getImage(2), (sourceWidth
			- getImage(2).getWidth()) / 2, sourceHeight / 3 - getImage(2).getHeight() * 2);
		// Time advances after drawing, so the first frame shows no overlay. If the sum wraps
		// negative, it restarts at zero and the fade begins again.
		fadeTime += loopTime;
		if (fadeTime < 0) {
			fadeTime = 0;
		}
	}

	@Override
	public void releaseResources() {
	}
}
