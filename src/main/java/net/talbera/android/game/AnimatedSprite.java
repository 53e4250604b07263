/*
 * Draws one cell of a sprite sheet at a time and, once started, steps through the cells on a
 * timer. start sets the time added per update and the time each frame lasts. update adds that step
 * and moves to the next frame when the frame's time is used up, wrapping to frame 0. draw copies
 * the current frame's region of the sheet, scaled to the widget's box.
 */
package net.talbera.android.game;

import android.graphics.PointF;

public class AnimatedSprite extends Widget {
	public Frame[] frames;
	public BitmapLayer sheet;
	public int frameIndex;
	private boolean playing = false;
	private int elapsed;
	private int frameDuration;
	private int frameTime; 

	/**
	 * Position and tile size are multiplied by scale, so x, y, width and height are in scaled
	 * pixels.
	 */
	public AnimatedSprite(BitmapLayer texture, Frame[] frames, int x, int y,
			int tileWidth, int tileHeight, float scale) {
		super(x * scale, y * scale, tileWidth * scale, tileHeight * scale);
		this.sheet = texture;
		this.frames = frames;
		this.frameIndex = 0;
	}

	@Override
	public void update() {
		if (playing) {
			// Example: frameTime 16 and frameDuration 50 advance the frame on the 4th update
			// (elapsed 64) and carry 14 over; at most one frame advances per update.
			elapsed += frameTime;
			if (elapsed >= frameDuration) {
				frameIndex += 1;
				if (frameIndex >= frames.length) {
					frameIndex = 0;
				}
				elapsed -= frameDuration;
			}
		}
		return;
	}

	public void start(int frameDuration, int frameTime) {
		playing = true;
		elapsed = 0;
		this.frameTime = frameTime;
		this.frameDuration = frameDuration;
		// Raising the duration to at least the step keeps elapsed from growing without bound,
		// since only one duration is subtracted per update.
		if (this.frameDuration < this.frameTime) {
			this.frameDuration = this.frameTime;
		}
		frameIndex = 0;
	}

	public void draw(CanvasRenderer renderer) {
		if ((active) && (this.frames[this.frameIndex] != null)) {
			renderer.drawImageRegionScaled(this.sheet, (int) this.x, (int) this.y, (int) this.width,
					(int) this.height, this.frames[this.frameIndex].x,
					this.frames[this.frameIndex].y, this.frames[this.frameIndex].width,
					this.frames[this.frameIndex].height, sheet.getAlpha());
		}
	}

	/**
	 * Never reports a hit, so checkTouch never presses this widget.
	 */
	public boolean hitTest(PointF point) {
		return false;
	}

	public void onRelease() {
		return;
	}

	public void drawOver(CanvasRenderer renderer) {
		draw(renderer);
	}
}
