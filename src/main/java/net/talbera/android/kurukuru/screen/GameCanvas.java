package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;

/**
 * A concrete BaseCanvas with no drawing or update logic of its own. GameScreen uses it for canvas
 * size, offsets and disposal.
 */
public class GameCanvas extends BaseCanvas
{

	public GameCanvas(GameSurfaceView gameSurface, AppLoop app, int width, int height)
	{
		super(gameSurface, app, width, height);
	}

	public void drawCanvas(CanvasRenderer g, int loopTime)
	{}

	@Override
	public void releaseResources()
	{}
}
