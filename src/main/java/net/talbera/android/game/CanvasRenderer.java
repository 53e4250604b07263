package net.talbera.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Androidグラフィック機能を使ったキャンバスレンダラクラス。
 * 
 * <pre>
 * 画像、スプライト、テキストを描画用のBitmapに描くメソッドを提供する。
 * </pre>
 */
public class CanvasRenderer {
	// 色・カラーパレットの定義
	/**
	 * 色の設定（intタイプ）
	 */
	private int color;

	/**
	 * 色の設定
	 */
	public static final int COLOR_BLACK = Color.rgb(0, 0, 0);

	/**
	 * 色の設定
	 */
	public static final int COLOR_WHITE = Color.rgb(255, 255, 255);

	/**
	 * 色の設定
	 */
	public static final int COLOR_GRAY = Color.rgb(128, 128, 128);

	// イメージ描画の際に利用するRect
	/**
	 * srcRect
	 */
	private Rect srcRect = new Rect();

	/**
	 * dstRect
	 */
	private Rect dstRect = new Rect();

	/**
	 * 画面キャンバスに描くためのBitmapインスタンス
	 */
	public Bitmap bitmap;

	/**
	 * 画面キャンバスに描くためのCanvasインスタンス
	 */
	public Canvas canvas;

	// 各種描画用テンポラリクラス
	/**
	 * マトリクス
	 */
	private Matrix matrix = new Matrix();

	/**
	 * マトリクスの値の配列
	 */
	private float[] matrixValues = new float[9];

	/**
	 * paint
	 */
	protected Paint paint = new Paint();

	/**
	 * クリアモード
	 */
	protected PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);

	/**
	 * テキストペイント
	 */
	public Paint textPaint;

	/**
	 * テキストスタイル
	 */
	public TextStyle textStyle;

	/**
     * コンストラクタ。描画キャンバスを初期化する。
     * 
     * @param bitmap 描画先のBitmapイメージ。
     */
	public CanvasRenderer(Bitmap bitmap) {
		// 画面キャンバスを初期化する
		release();
		// release() later recycles this caller-supplied bitmap.
		this.bitmap = bitmap;
		this.canvas = new Canvas(bitmap);
		clearCanvas();
		initTextStyle(12);
		// Affects only the shared paint used for bitmaps and rectangles. Text uses the text
		// style's own Paint, which has anti-aliasing on.
		paint.setAntiAlias(false);
	}

	/**
	 * コンストラクタ。描画キャンバスを初期化する。
	 * 
	 * @param view 描画サイズの基準となるビュー
	 */
	public CanvasRenderer(GameSurfaceView view) {
		// With a null view, bitmap and canvas stay null and every canvas-based draw fails.
		if (view != null) {
			// 画面キャンバスを初期化する
			release();
			bitmap = Bitmap.createBitmap(view.getWidth(), view
					.getHeight(), Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas(bitmap);
			clearCanvas();
		}
		initTextStyle(12);
		paint.setAntiAlias(false);
	}

	/**
	 * 色の設定（int型）
	 * @param red 変換したい色のRed値
	 * @param green 変換したい色のGreen値
	 * @param blue 変換したい色のBlue値
	 * @return Androidでの色設定（int型）
	 */

	public static int rgb(int red, int green, int blue) {
		return Color.rgb(red, green, blue);
	}

	/**
	 * テキストスタイルを初期化する。
	 */
	private void initTextStyle(float size) {
		textStyle = new TextStyle();
		textStyle.setTextSize(12);
		// textPaint is the style's Paint object, so colors set through either one apply to both.
		textPaint = textStyle.paint;
	}

    /**
     * オブジェクトを解放するメソッド。
     */
	public void release() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				// bitmap is nulled only when it was still live.
				bitmap.recycle();
				bitmap = null;
			}
		}
		canvas = null;
	}

	/**
	 * 描画テキストの大きさを指定する。
	 * @param size 文字サイズ。pixel単位。
	 */
	public void setTextSize(float size) {
		textStyle.setTextSize(size);
	}

	/**
	 * 描画の色を指定する。
	 * @param color 色の設定（int型）
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 割り当てられた色を使い、指定された範囲を塗りつぶす。
	 * @param x 塗りつぶす矩形のx座標。
	 * @param y 塗りつぶす矩形のy座標。
	 * @param width 塗りつぶす矩形の幅。
	 * @param height 塗りつぶす矩形の高さ。
	 */
	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// Rect edges are right and bottom, so width and height are added. For example, x 10 and
		// width 20 fill 10..30.
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Bitmapイメージを描画バッファにコピーする。
	 * @param bitmap 描きたいイメージ。
	 * @param x 描きたい位置のx座標。
	 * @param y 描きたい位置のy座標。
	 */
	public void drawBitmap(Bitmap bitmap, int x, int y) {
		// The whole bitmap at its own size and full opacity.
		drawBitmapRegionAlpha(canvas, bitmap, x, y, bitmap.getWidth(), bitmap
				.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), 255);
	}

	/**
	 * メインメモリ上にあるBitmapイメージを描画バッファにコピーする。
	 * @param canvas 対象画像のCanvasインスタンス。
	 * @param bitmap コピー元のBitmapインスタンス。
	 * @param x コピー先のx座標。
	 * @param y コピー先のy座標。
	 */
	public void drawBitmapAt(Canvas canvas, Bitmap bitmap, int x, int y) {
		drawBitmapRect(canvas, bitmap, x, y, bitmap.getWidth(), bitmap
				.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * メインメモリ上にあるBitmapイメージの指定された位置のピクセルをコピーする。
	 * @param canvas 対象画像のCanvasインスタンス。
	 * @param bitmap コピー元のBitmapインスタンス。
	 * @param x コピー先のx座標。
	 * @param y コピー先のy座標。
	 * @param srcX コピー元のx座標。
	 * @param srcY コピー元のy座標。
	 * @param width コピーする矩形の幅。
	 * @param height コピーする矩形の高さ。
	 * @param opacity アルファブレンディングの透明度設定（0<=opacity<=255）。
	 */
	public void drawBitmapRegion(Canvas canvas, Bitmap bitmap, int x, int y,
			int srcX, int srcY, int width, int height, int opacity) {
		// The same width and height for source and destination, so nothing is scaled.
		drawBitmapRegionAlpha(canvas, bitmap, x, y, width, height, srcX, srcY,
				width, height, opacity);
	}

	/**
	 * Bitmapイメージを描画バッファにコピーする。
	 * @param canvas 対象画像のCanvasインスタンス
	 * @param bitmap コピー元のBitmapインスタンス
	 * @param dstX コピー先のx座標
	 * @param dstY コピー先のy座標
	 * @param dstWidth コピー先の幅
	 * @param dstHeight コピー先の高さ
	 * @param srcX コピー元のx座標
	 * @param srcY コピー元のy座標
	 * @param srcWidth コピー元の幅
	 * @param srcHeight コピー元の高さ
	 */
	public void drawBitmapRect(Canvas canvas, Bitmap bitmap, int dstX, int dstY,
			int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth,
			int srcHeight) {
		// コピー元イメージ矩形の生成
		srcRect.left = srcX;
		// srcRect and dstRect are shared fields rewritten on every call, so one renderer must not
		// draw from two threads at once.
		srcRect.top = srcY;
		srcRect.right = srcX + srcWidth;
		srcRect.bottom = srcY + srcHeight;

		// コピー先矩形の生成
		dstRect.left = dstX;
		dstRect.top = dstY;
		// A destination size different from the source size stretches the image.
		dstRect.right = dstX + dstWidth;
		dstRect.bottom = dstY + dstHeight;

		// イメージの転送
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}

	/**
	 * 半透明のBitmapをCanvasに描く。
	 * @param canvas 対象画像のCanvasインスタンス。
	 * @param image コピー元のBitmapインスタンス。
	 * @param dstX コピー先のx座標。
	 * @param dstY コピー先のy座標。
	 * @param dstWidth コピー先の幅。
	 * @param dstHeight コピー先の高さ。
	 * @param srcX コピー元のx座標。
	 * @param srcY コピー元のy座標。
	 * @param srcWidth コピー元の幅。
	 * @param srcHeight コピー元の高さ。
	 * @param opacity Bitmapの透明度（0<=opacity<=255）。
	 */
	public void drawBitmapRegionAlpha(Canvas canvas, Bitmap image, int dstX,
			int dstY, int dstWidth, int dstHeight, int srcX, int srcY,
			int srcWidth, int srcHeight, int opacity) {
		// コピー元イメージ矩形の生成
		srcRect.left = srcX;
		srcRect.top = srcY;
		srcRect.right = srcX + srcWidth;
		srcRect.bottom = srcY + srcHeight;

		// コピー先矩形の生成
		dstRect.left = dstX;
		dstRect.top = dstY;
		dstRect.right = dstX + dstWidth;
		// For bitmaps only the paint's alpha matters. Opacity 128 draws the image at about half
		// strength.
		dstRect.bottom = dstY + dstHeight;

		// 半透明処理
		paint.setColor(Color.argb(opacity, 0xff, 0xff, 0xff));

		// イメージの転送
		canvas.drawBitmap(image, srcRect, dstRect, paint);
	}
	
	/**
	 * 設定された色でテキストを描画する。
	 * @param text 描画したいテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 */
	public void drawText(String text, int x, int y) {
		// Applies the renderer's color on every call, which also recolors textStyle.
		textPaint.setColor(color);
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * 中央寄せでテキストを描画する。
	 * 
	 * @param text 描画したいテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param width 描画範囲の幅
	 */
	public void drawTextCentered(String text, int x, int y, int width) {
		if (text != null) {
			// Centering: x 0, width 100 and text 40 wide gives x 30.
			x = (int) (x + (width - textStyle.measureText(text)) / 2.0f);
			textStyle.setColor(color);
			drawStyledText(textStyle, text, x, y);
		}
	}

	/**
	 * スプライトのビットマップの一部分を描画する。
	 * @param s 描画するスプライト
	 * @param x 転送先x座標
	 * @param y 転送先y座標
	 * @param width 転送先矩形幅
	 * @param height 転送先矩形高さ
	 * @param srcX 転送元x座標
	 * @param srcY 転送元y座標
	 * @param srcWidth 転送元矩形幅
	 * @param srcHeight 転送元矩形高さ
	 */
	public void drawSprite(CanvasSprite s, int x, int y, int width, int height,
			int srcX, int srcY, int srcWidth, int srcHeight) {
		drawBitmapRect(canvas, s.bitmap, x, y, width, height, srcX,
				srcY, srcWidth, srcHeight);
	}

	/**
	 * スプライトのビットマップの一部分を透明度を指定して描画する。
	 * @param sprite 描画したいスプライト
	 * @param x 転送先x座標
	 * @param y 転送先y座標
	 * @param width 転送先矩形幅
	 * @param height 転送先矩形高さ
	 * @param sx 転送元x座標
	 * @param sy 転送元y座標
	 * @param swidth 転送元矩形幅
	 * @param sheight 転送元矩形高さ
	 * @param alpha 透明度（0<=alpha<=255）
	 */
	public void drawSpriteScaled(CanvasSprite sprite, int x, int y, int width,
			int height, int sx, int sy, int swidth, int sheight, float alpha) {
		drawBitmapRegionAlpha(canvas, sprite.bitmap, x, y, width, height, sx, sy, swidth, sheight, (int)alpha);
	}

	/**
	 * テキストを設定されたスタイルで書く。
	 * @param style 設定されたスタイル、TextStyleまたはSpriteFont
	 * @param text 描画したい文字列上のテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 */
	public void drawStyledText(TextStyle style, String text, int x, int y) {
		// SpriteFont text is drawn from its texture at scale 1. Other styles draw with their own
		// Paint.
		if (style instanceof SpriteFont) {
			drawFixedText((SpriteFont) style, text, x, y, 1);
		}
		else {
			setTextSize(style.textSize);
			setColor(style.getColor());
			canvas.drawText(text, x, y, style.paint);
		}
	}

	/**
	 * スタイルつきテキストを指定範囲中央寄せで書く。
	 * @param style 設定されたスタイル、TextStyleまたはSpriteFont
	 * @param text 描画したい文字列上のテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param width 描画範囲の幅
	 */
	public void drawStyledTextCentered(TextStyle style, String text, int x,
			int y, int width) {
		if (text != null) {
			x = (int) (x + (width - style.measureText(text)) / 2.0f);
			drawStyledText(style, text, x, y);
		}
	}

	/**
	 * スタイルつきテキストを指定範囲中央寄せで書く。
	 * @param style 描画に使用するスタイル
	 * @param text 描画したい文字列上のテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param width 描画範囲の横幅
	 * @param scale テキストの拡大比率
	 */
	public void drawStyledTextScaled(TextStyle style, String text, int x,
			int y, int width, float scale) {
		if (text != null) {
			float savedTextSize = style.textSize;
			// The style is scaled only for this call and restored below, because the caller owns
			// it. A SpriteFont's getScale follows textSize too.
			style.setTextSize(style.textSize * scale);
			x = (int) (x + (width - style.measureText(text)) / 2.0f);
			drawStyledText(style, text, x, y);
			style.setTextSize(savedTextSize);
		}
	}

	/**
	 * 固定ピッチフォントを使ってテキストを書く。
	 * @param style 設定された表示スタイル
	 * @param text 描画したい文字列上のテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param scale テキストの拡大比率
	 */
	public void drawFixedText(SpriteFont style, String text, int x, int y,
			float scale) {
		if(text != null) {
			char beforechar = 0;
			int index = 0;
			int current_x = 0;
			
			while(index < text.length()) {
				char ch = text.charAt(index);
				
				// プロポーショナルスペースを反映させるための処理
				int charwidth = (int) style.getCharWidth(beforechar, ch);
				// Cell width minus advance. Shifting left by it right-aligns the glyph in its
				// slot. For example, columns 8 at scale 2 gives a 16-pixel cell; advance 7 gives
				// subwidth 9, so the cell is drawn from current_x - 9.
				int subwidth = (int)((style.columns * style.getScale()) - charwidth);
				
				// 32 (0x20) が0に来て、そこから順番に並んでいると仮定し、描く位置の要素番号を計算する
				int index2 = text.charAt(index) - 0x20;
				// The sheet starts at 0x20 with 16 glyphs per row. 'A' (0x41) is entry 33: column
				// 1, row 2. The source is one unscaled cell; the destination is scaled by
				// getScale() times scale.
				drawImageRegionAt(style.texture, (int) (((current_x - subwidth) * scale) + x), y,
						(int)((style.columns * style.getScale()) * scale), (int)((style.cellHeight * style.getScale()) * scale),
						style.columns * (index2 % 16),
						(index2 / 16) * style.cellHeight,
						style.columns, style.cellHeight);
				index++;
				// The advance is kept unscaled and multiplied by scale only when placed.
				current_x = current_x + charwidth;
				
				beforechar = ch;
			}
		}
	}

	/**
	 * スタイルつきテキストを指定範囲中央寄せで書く。
	 * @param style 描画に使用するスタイル
	 * @param text 描画したい文字列上のテキスト
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param width 描画範囲の横幅
	 * @param scale テキストの拡大比率
	 */
	public void drawFixedTextCentered(SpriteFont style, String text, int x,
			int y, int width, float scale) {
		if (text != null) {
			// measureText is multiplied by scale to match the width drawFixedText will produce.
			x = (int) (x + (width - (style.measureText(text) * scale)) / 2.0f);
			drawFixedText(style, text, x, y, scale);
		}
	}

	/**
	 * 画像を書く。
	 * @param imageLayer 描画したい画像のBitmapLayerインスタンス
	 * @param x　描画位置x座標
	 * @param y　描画位置y座標
	 */
	public void drawImage(BitmapLayer imageLayer, int x, int y) {
		// Uses the layer's own alpha as the opacity.
		drawBitmapRegionAlpha(canvas, imageLayer.getBitmap(), x, y, imageLayer
				.getWidth(), imageLayer.getHeight(), 0, 0, imageLayer
				.getWidth(), imageLayer.getHeight(), (int) imageLayer
				.getAlpha());
	}

	/**
	 * 画像の一部分を書く。
	 * @param imageLayer 描画に使用するBitmapLayerインスタンス
	 * @param x 描画位置x座標
	 * @param y 描画位置y座標
	 * @param srcX コピーしてくる位置のx座標
	 * @param srcY コピーしてくる位置のy座標
	 * @param width 描画範囲の横幅
	 * @param height 描画範囲の高さ
	 */
	public void drawImageRegion(BitmapLayer imageLayer, int x, int y,
			int srcX, int srcY, int width, int height) {
		drawBitmapRegion(canvas, imageLayer.getBitmap(), x, y, srcX,
				srcY, width, height, (int) imageLayer.getAlpha());
	}

	/**
	 * 画像の一部分を任意の場所にコピーする。
	 * @param imageLayer 描画に使用するBitmapLayerインスタンス
	 * @param dstX 描画位置x座標
	 * @param dstY 描画位置y座標
	 * @param dstWidth 描画範囲の横幅
	 * @param dstHeight 描画範囲の高さ
	 * @param srcX コピーしてくる位置のx座標
	 * @param srcY コピーしてくる位置のy座標
	 * @param srcWidth コピーしてくる範囲の横幅
	 * @param srcHeight コピーしてくる範囲の高さ
	 */
	public void drawImageRegionAt(BitmapLayer imageLayer, int dstX, int dstY,
			int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth,
			int srcHeight) {
		drawBitmapRegionAlpha(canvas, imageLayer.getBitmap(), dstX, dstY,
				dstWidth, dstHeight, srcX, srcY, srcWidth, srcHeight,
				(int) imageLayer.getAlpha());
	}

	/**
	 * 半透明で画像の一部分を任意の場所にコピーする。
	 * @param imageLayer 描画に使用するBitmapLayerインスタンス
	 * @param dstX 描画位置x座標
	 * @param dstY 描画位置y座標
	 * @param dstWidth 描画範囲の横幅
	 * @param dstHeight 描画範囲の高さ
	 * @param srcX コピーしてくる位置のx座標
	 * @param srcY コピーしてくる位置のy座標
	 * @param srcWidth コピーしてくる範囲の横幅
	 * @param srcHeight コピーしてくる範囲の高さ
	 * @param opacity 描画画像の透明度
	 */
	public void drawImageRegionScaled(BitmapLayer imageLayer, int dstX,
			int dstY, int dstWidth, int dstHeight, int srcX, int srcY,
			int srcWidth, int srcHeight, float opacity) {
		drawBitmapRegionAlpha(canvas, imageLayer.getBitmap(), dstX, dstY,
				dstWidth, dstHeight, srcX, srcY, srcWidth, srcHeight,
				(int) opacity);
	}

	/**
	 * 半透明で画像の一部分をコピーする。
	 * @param imageLayer 描画に使用するBitmapLayerインスタンス
	 * @param dstX 描画位置x座標
	 * @param dstY 描画位置y座標
	 * @param dstWidth 描画範囲の横幅
	 * @param dstHeight 描画範囲の高さ
	 * @param srcX コピーしてくる位置のx座標
	 * @param srcY コピーしてくる位置のy座標
	 * @param srcWidth コピーしてくる範囲の横幅
	 * @param srcHeight コピーしてくる範囲の高さ
	 * @param opacity 描画画像の透明度
	 */
	public void drawImageRegionAlpha(BitmapLayer imageLayer, int dstX,
			int dstY, int dstWidth, int dstHeight, int srcX, int srcY,
			int srcWidth, int srcHeight, int opacity) {
		drawBitmapRegionAlpha(canvas, imageLayer.getBitmap(), dstX, dstY,
				dstWidth, dstHeight, srcX, srcY, srcWidth, srcHeight, opacity);
	}

    /**
     * 指定した色でキャンバス全体を塗りつぶす。
     */
	public void fillBackground(int backgroundColor) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		// Covers the whole canvas regardless of any earlier clipping by the callers here.
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

	}

	/**
	 * 割り当てられた色を使い、指定された範囲の枠を描く。
	 * @param x 描きたい位置のx座標
	 * @param y 描きたい位置のy座標
	 * @param width 描きたい範囲の幅
	 * @param height 描きたい範囲の高さ
	 */
	public void strokeRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * 指定された範囲を消去する。
	 * @param x 消去したい位置のx座標
	 * @param y 消去したい位置のy座標
	 * @param width 消去範囲の幅
	 * @param height 消去範囲の高さ
	 */
	public void clearRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(clearMode);
		canvas.drawRect(x, y, x + width, y + height, paint);
		// reset drops the CLEAR transfer mode; without it, every later draw through paint would
		// erase.
		paint.reset();
	}

	/**
	 * Canvasをクリアする
	 */
	public void clearCanvas() {
		// CLEAR mode makes every pixel transparent, whatever was drawn before.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
}
