/*
 * Draws the title screen: a black fill and a tiled background on the source canvas, and the logo
 * drawn straight onto the screen buffer at screen scale, bobbing vertically from a sine table.
 * wavePhase is static, so the bob continues across TitleCanvas instances.
 */
package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.AppLoop;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.kurukuru.engine.MathUtil;

public class TitleCanvas extends BaseCanvas {
	private static int wavePhase = 0;
	public TitleCanvas(GameSurfaceView v, AppLoop t, int canvasW, int canvasH) {
		super(v, t, canvasW, canvasH);
	}

	public void drawWaveLogo(BufferedRenderer c, int anim_tick, int button_y) {
		// This ratio converts button_y from canvas units to screen pixels for the clamp below.
		float canvasToScreen = view.screenHeight / sourceHeight;
		int width = getImage(1).getWidth();
		int height = getImage(1).getHeight();
		// The logo spans 70% of the screen width and keeps its aspect ratio. For example, a 480-px
		// screen and a 200×80 image give 336×134.
		int resizeWidth  = (int) (view.screenWidth * 0.7f);
		int resizeHeight = (int) (resizeWidth * height / width);
		int offsetX = (int) (view.screenWidth - resizeWidth) / 2;
		int offsetY = (int) ((view.screenHeight / 4) - (resizeHeight / 2));
		int waveOffset = (int) (3.0f * view.screenHeight / 240);
		// The logo is aimed at quarter height. It is clamped to 0 when negative, or moved up to
		// end 10 canvas units above the play button when it would overlap it.
		if (offsetY < 0) {
			offsetY = 0;
		} else if (getImage(1).getHeight() + offsetY > button_y * canvasToScreen) {
			offsetY = (int) ((button_y - 10) * canvasToScreen) - getImage(1).getHeight();
		}
		c.drawImageRegionAt(getImage(1),
				offsetX,
				waveOffset * MathUtil.sinTable[wavePhase * 200 * 4 / 2000 % 800] / 1000
					+ (offsetY < 0 ? 0 : offsetY),
				resizeWidth,
				resizeHeight,
				0, 0, width, height
				);
		// The phase wraps with the wave, so wavePhase * 800 stays within int.
		wavePhase = (wavePhase + anim_tick) % 2000;
		// A negative tick leaves a negative remainder, so the phase is reset to 0.
		if (wavePhase < 0) wavePhase = 0;
	}

	public void drawBackground(CanvasRenderer c, int anim_tick) {
		c.setColor(CanvasRenderer.COLOR_BLACK);
		c.fillRect(0, 0, sourceWidth, sourceHeight);
		drawTiledBackground(c, getImage(7), anim_tick);
	}

	@Override
	public void releaseResources() {
	}
}
