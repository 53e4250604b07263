/*
 * Draws the settings screen backdrop each frame: a black fill, the tiled background, a 69 by 11
 * title cut from image 79 and placed around the middle, and an arrow on each side. animTick adds
 * up diffTime so that the arrow frame flips every 200.
 */
package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;

public class SettingsCanvas extends BaseCanvas {
	public int animTick = 0;

	public SettingsCanvas(GameSurfaceView v, AppLoop a, int withTileX, int withTileY) {
		super(v, a, withTileX, withTileY);
	}

	public void draw(CanvasRenderer g, int diffTime) {
		g.setColor(CanvasRenderer.COLOR_BLACK);
		g.fillRect(0, 0, sourceWidth, sourceHeight);
		drawTiledBackground(g, getImage(7), diffTime);
		// The title and both arrows are placed from this one x.
		int centerX = (sourceWidth - 71) / 2;
		// Arrows sit 10 px outside the 69 px wide title, each 24 px wide.
		g.drawImageRegion(getImage(79),
				centerX,
				20,
				0, 44, 69, 11);
		// arrows on both sides blink every 200 ticks
		g.drawImageRegion(
				getImage(8),
				centerX - 10 - 24,
				10,
				72 + (animTick / 200) % 2 * 24,
				26, 24, 26);
		// This mirrors the left arrow and begins 10 px past the title's right edge at centerX +
		// 69.
		g.drawImageRegion(
				getImage(9),
				centerX + 69 + 10,
				10,
				72 + (animTick / 200) % 2 * 24,
				26, 24, 26);
		animTick += diffTime;
		// If the tick count wraps negative, it restarts at 0 so the blink frame offset stays
		// non-negative.
		if (animTick < 0) animTick = 0;
	}

	@Override
	public void releaseResources() {
	}
}
