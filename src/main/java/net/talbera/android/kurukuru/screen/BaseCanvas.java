/*
 * Base class for the game's canvases: holds the GameScene set through setGame, maps a source y to
 * a scaled screen y, and tiles a scrolling background from one static clock.
 */
package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BitmapLayer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.CanvasSprite;
import net.talbera.android.game.GameScene;
import net.talbera.android.game.GameSurfaceView;

public abstract class BaseCanvas extends CanvasSprite
{
	private static int animTime;

	public GameScene game = null;

	public BaseCanvas(GameSurfaceView gameSurface, AppLoop appObj, int width, int height)
	{
		super(gameSurface, appObj, width, height);
	}

	/**
	 * 縦方向の描画位置を取得する。
	 */
	public int getDrawY(int y)
	{
		// Measures y from the source centre, scales it and offsets it from the draw centre:
		// drawHeight 640, sourceHeight 320, scale 2 and y 0 give 320 + (-160) * 2 = 0.
		return (int)(drawHeight/2 + (-sourceHeight/2 + y) * scale);
	}

	public void setGame(GameScene game)
	{
		this.game = game;
	}

	/**
	 * 背景タイルをスクロールさせながら敷き詰める。
	 */
	public void drawTiledBackground(CanvasRenderer g, BitmapLayer tile, int loopTime)
	{
		// Scroll offset moves one pixel per 100 ms of accumulated time and wraps at the tile
		// width. For example, animTime 2500 with a 16px tile gives 9.
		int x = animTime/100 % tile.getWidth();

		// The extra column and row fill the gap left after shifting the tiles left by x.
		for (int i = 0; i <= getSourceWidth()/tile.getWidth() + 1; i++) {
			for (int j = 0; j <= getSourceHeight()/tile.getHeight() + 1; j++) {
				// The same x offset is used on both axes, so the tiles move diagonally.
				g.drawImage(tile, tile.getWidth() * i - x, tile.getHeight() * j - x);
			}
		}
		// animTime is static, so every scene shares one scroll clock. If the int wraps negative,
		// it restarts at 0.
		animTime += loopTime;
		if (animTime < 0) {
			animTime = 0;
		}
	}
}
