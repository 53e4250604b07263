package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;

/**
 * スプラッシュ画面用キャンバス
 */
public class SplashCanvas extends BaseCanvas {

	/**
	 * コンストラクタ
	 *
	 * @param surfaceView 描画先のビュー
	 * @param appLoop {@link AppLoop}
	 * @param w 画面幅
	 * @param h 画面高さ
	 */
	public SplashCanvas(GameSurfaceView surfaceView,
		AppLoop appLoop,
		int w,
		int h) {
		super(surfaceView, appLoop, w, h);
	}

	@Override
	public void releaseResources() {
	}

	/**
	 * ロゴのようなものをバッファに描画する
	 *
	 * @param x 描画先のx座標
	 * @param y 描画先のy座標
	 * @param frame ロゴのフレーム番号
	 * @param color 文字背景の色
	 * @param state ロゴの状態
	 */
	public void drawLogo(int x, int y, int frame, int color, int state) {
		/* 背景をクリア */
		canvas.setColor(CanvasRenderer.COLOR_BLACK);
		// Logo frames are 24x26 cells in a row at the top of getImage(0), and frame picks the column.
		// For example, frame 2 reads from source x 48.
		canvas.fillRect(0, 0, sourceWidth, sourceHeight);
		/* ロゴのようなものを描画 */
		canvas.drawImageRegion(getImage(0),
			x, y, frame * 24, 0, 24, 26);

		// color is 0xRRGGBB; for example, 0x808080 splits into 128, 128, 128. Each background
		// rectangle matches the position and size of the text region drawn over it. The text rows
		// sit at source y 26 and 33, directly under the logo row, with 26 + 7 = 33.
		if (state == 1) {
			/* 文字の下地を塗る */
			canvas.setColor(CanvasRenderer.rgb(
				(0x00FF0000 & color) >> 16,
				(0x0000FF00 & color) >> 8,
				0x000000FF & color));
			canvas.fillRect(78, 95, 85, 7);
			canvas.fillRect(86, 139, 68, 10);

			/* 文字画像を描画 */
			canvas.drawImageRegion(getImage(0), 78, 95, 0, 26, 85, 7);
			canvas.drawImageRegion(getImage(0), 86, 139, 0, 33, 68, 10);
		}
	}
}
