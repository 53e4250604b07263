/*
 * Draws each frame into the inherited off-screen bitmap, then shows it through the view's
 * SurfaceHolder: lockCanvas takes the surface canvas, postBuffer copies the bitmap onto it, and
 * unlockCanvas posts it. A second bitmap of the view's size holds a snapshot: renderToBuffer
 * copies the drawing bitmap into it, and drawBackBuffer paints it back onto the drawing canvas, so
 * a saved scene can sit under new content every frame. Per frame the calls go lockCanvas,
 * postBuffer, unlockCanvas.
 */
package net.talbera.android.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * SurfaceHolderを通じて画面に描き込むバッファリングレンダラクラス。
 * 描画用のBitmapとは別に裏画面のBitmapを持つ。
 */
public class BufferedRenderer extends CanvasRenderer {
	/**
	 * 画面に直接描き込むためのSurfaceHolderインスタンス
	 */
	private SurfaceHolder holder = null;

	/**
	 * ロック中のCanvasインスタンス
	 */
	private Canvas lockedCanvas = null;

	/**
	 * 裏画面キャンバスのBitmapインスタンス
	 */
	private Bitmap backBuffer;

	/**
	 * 裏画面キャンバスのCanvasインスタンス
	 */
	private Canvas bufferCanvas;

	/**
	 * コンストラクタ。
	 */
	public BufferedRenderer(GameSurfaceView view) {
		super(view);
		// holder stays null when the view or its surfaceHolder is null; lockCanvas then never
		// locks, so postBuffer and unlockCanvas do nothing.
		holder = null;
		if (view != null) {
			// 画面に直接書き込む場合は、SurfaceHolderを利用する。
			if (view.surfaceHolder != null) {
				holder = view.surfaceHolder;
			}
		}
		// 裏画面キャンバスを初期化する
		backBuffer = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		// ARGB value 0 is fully transparent, so an unfilled snapshot draws as nothing.
		backBuffer.eraseColor(0);
		bufferCanvas = new Canvas(backBuffer);
	}

	/**
	 * オブジェクトを解放するメソッド。
	 */
	@Override
	public void release() {
		// The superclass recycles the drawing bitmap; the back buffer is then released the same
		// way.
		super.release();

		if (backBuffer != null) {
			if (!backBuffer.isRecycled()) {
				backBuffer.recycle();
				backBuffer = null;
			}
		}
		bufferCanvas = null;
	}

	/**
	 * 指定された矩形にしたがってCanvasSpriteのピクセルをコピーする。
	 * 
	 * @param sprite
	 *            表示するCanvasSpriteインスタンス
	 */
	public void drawFrame(CanvasSprite sprite) {
		// canvas is null after release, so a late frame call is ignored.
		if (null == canvas) {
			return;
		}
		// Source rectangle (0, 0, sourceWidth, sourceHeight) is stretched to drawWidth x
		// drawHeight at offsetX/offsetY; a 32x32 source with drawWidth 64 and drawHeight 64 is
		// drawn at double size.
		drawBitmapRect(canvas, sprite.bitmap, sprite.offsetX, sprite.offsetY,
				sprite.drawWidth, sprite.drawHeight, 0, 0, sprite.sourceWidth,
				sprite.sourceHeight);
	}

	/**
	 * Canvasのロックを解除し、バッファをフロントに反映する。
	 * 
	 * @param postback
	 *            未使用
	 */
	public void unlockCanvas(boolean postback) {
		if (null != lockedCanvas) {
			holder.unlockCanvasAndPost(lockedCanvas);
			lockedCanvas = null;
		}
	}

	/**
	 * フロントのバッファをロックして描画用Canvasオブジェクトを取得する。
	 */
	public void lockCanvas() {
		if (null != holder) {
			// A surface canvas must be posted before another lock is taken, so a frame left locked
			// is shown first.
			if (null != lockedCanvas) {
				// すでにロック済みだったらいったんunlock
				holder.unlockCanvasAndPost(lockedCanvas);
			}
			// The holder may return null while the surface is not ready; postBuffer and
			// unlockCanvas then skip the frame.
			lockedCanvas = holder.lockCanvas();
		}
	}

	/**
	 * 描画用のBitmapをロック中のCanvasにコピーする。
	 */
	public void postBuffer() {
		if (null != lockedCanvas) {
			drawBitmapAt(lockedCanvas, bitmap, 0, 0);
		}
	}

	/**
	 * 描画用のBitmapを裏画面のバッファにコピーする。
	 */
	public void renderToBuffer() {
		if (null != bufferCanvas) {
			drawBitmapAt(bufferCanvas, bitmap, 0, 0);
		}
	}

	/**
	 * バッファからカレントキャンバスに描画を行う。
	 */
	public void drawBackBuffer() {
		drawBitmapAt(canvas, backBuffer, 0, 0);
	}
}
