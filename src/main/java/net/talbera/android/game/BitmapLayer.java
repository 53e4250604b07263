/*
 * Wraps an Android Bitmap with a float alpha that starts at 255; the class only stores the alpha
 * for callers and never applies it. create makes an ARGB_8888 bitmap, and recycle frees it and
 * drops the reference.
 */
package net.talbera.android.game;

import android.graphics.Bitmap;

public class BitmapLayer {
	private Bitmap bitmap = null;
	private float alpha = 255;
	
	public BitmapLayer() {
		bitmap = null;
	}
	
	public BitmapLayer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public static BitmapLayer create(int width, int height) {
		BitmapLayer layer = new BitmapLayer();
		layer.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		return layer;
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public CanvasRenderer getCanvas() {
		return new CanvasRenderer(bitmap);
	}
	
	/**
	 * A second call does nothing because isRecycled guards it. After recycling the bitmap is null,
	 * so getWidth and getHeight throw NullPointerException.
	 */
	public void recycle() {
		if (!isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public boolean isRecycled() {
		return bitmap == null || bitmap.isRecycled();
	}
	
	public int getHeight() {
		return bitmap.getHeight();
	}
}
