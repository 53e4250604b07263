/*
 * Base for sprites that draw into their own offscreen ARGB bitmap through a CanvasRenderer and are
 * then placed on the GameSurfaceView. init captures the screen size, creates the bitmap and
 * renderer, and lays out with fitMode 0. layout derives scale, drawn size and offset from fitMode,
 * and setOffset switches to fixed placement. dispose calls the subclass's releaseResources before
 * freeing the bitmap and renderer, then clears view and appLoop.
 */
package net.talbera.android.game;

import android.graphics.Bitmap;

public abstract class CanvasSprite {
	public GameSurfaceView view;
	public AppLoop appLoop;
	public int fitMode;
	public float scale;
	private int screenWidth;
	private int screenHeight;
	public int sourceWidth;
	public int sourceHeight;
	public int drawWidth;
	public int drawHeight;
	public int offsetX;
	public int offsetY;
	private float baseScale;
	public CanvasRenderer canvas = null;
	public Bitmap bitmap = null;

	/**
	 * Returns the smaller of the width and height fit factors, times baseScale, so the whole
	 * source fits on screen; with ratio set, both screen sides become the shorter one. Example:
	 * screen 1080x1920, source 540x960, baseScale 1 gives 2.0 and 2.0, so 2.0; with ratio,
	 * 1080/540=2 and 1080/960=1.125, so 1.125.
	 */
	public static float computeScale(GameSurfaceView view, int width,
			int height, float baseScale, boolean ratio) {
		float actualWidth = view.screenWidth;
		float actualHeight = view.screenHeight;
		if (ratio) {
			if (view.screenWidth > view.screenHeight) {
				actualWidth = view.screenHeight;
			} else {
				actualWidth = view.screenWidth;
			}
			actualHeight = actualWidth;
		}
		float scaleW = (actualWidth / width) * baseScale;
		float scaleH = (actualHeight / height) * baseScale;
		if (scaleW < scaleH)
			return scaleW;
		else
			return scaleH;
	}

	private void updateScale(boolean ratio) {
		scale = computeScale(view, sourceWidth, sourceHeight, baseScale, ratio);
	}

	private void releaseBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public int getSourceWidth() {
		return sourceWidth;
	}

	public CanvasRenderer getCanvas() {
		return canvas;
	}

	public BitmapLayer getImage(int index) {
		return this.appLoop.imageCache.get(index);
	}

	public int getSourceHeight() {
		return sourceHeight;
	}

	public BitmapLayer getSysImage(int index) {
		return this.appLoop.sysImageCache.get(index);
	}

	public CanvasSprite(GameSurfaceView view, AppLoop appLoop,
			int sourceWidth, int sourceHeight) {
		this(view, appLoop, sourceWidth, sourceHeight, 1.0f);
	}

	public CanvasSprite(GameSurfaceView view, AppLoop appLoop,
			int sourceWidth, int sourceHeight, float scale) {
		init(view, appLoop, sourceWidth, sourceHeight, scale);
	}

	/**
	 * Modes 0 and 2 scale the sprite to fit, and modes 1 and 3 draw it at source size. Modes 0 and
	 * 1 centre it on both axes, while 2 and 3 centre it horizontally against the top. Mode 4 keeps
	 * the current draw size and offsets.
	 */
	public void layout() {
		switch (fitMode) {
		case 0:
		case 2:
			updateScale(false);
			drawWidth = (int) (sourceWidth * scale);
			drawHeight = (int) (sourceHeight * scale);
			break;
		case 1:
		case 3:
			scale = 1;
			drawWidth = sourceWidth;
			drawHeight = sourceHeight;
			break;
		case 4:
			scale = 1.0F;
			break;
		}

		switch (fitMode) {
		case 0:
		case 1:
			// Uses the screen size captured in init, while computeScale reads the view's current
			// size.
			offsetX = (screenWidth - drawWidth) / 2;
			offsetY = (screenHeight - drawHeight) / 2;
			break;
		case 2:
		case 3:
			offsetX = (screenWidth - drawWidth) / 2;
			offsetY = 0;
			break;
		}
	}

	public void setFitMode(int mode) {
		this.fitMode = mode;
		layout();
	}

	/**
	 * The explicit offset survives because mode 4 leaves the offsets untouched in layout.
	 */
	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		this.drawWidth = sourceWidth;
		this.drawHeight = sourceHeight;
		setFitMode(4);
	}

	public abstract void releaseResources();

	private void init(GameSurfaceView surface, AppLoop controller,
			int width, int height, float scale) {
		view = surface;
		appLoop = controller;
		screenWidth = (int) view.screenWidth;
		screenHeight = (int) view.screenHeight;
		sourceWidth = width;
		sourceHeight = height;
		baseScale = scale;
		updateScale(false);
		releaseBitmap();
		this.bitmap = Bitmap.createBitmap(sourceWidth, sourceHeight,
				Bitmap.Config.ARGB_8888);
		// Colour 0 leaves every pixel fully transparent.
		this.bitmap.eraseColor(0);
		this.canvas = new CanvasRenderer(bitmap);
		this.fitMode = 0;
		this.layout();
	}

	/**
	 * releaseResources() runs one last time before the bitmap and canvas are released.
	 */
	public void dispose() {
		releaseResources();
		releaseBitmap();
		if (canvas != null) {
			canvas.release();
			canvas = null;
		}
		view = null;
		appLoop = null;
	}
}
