/*
 * Gives the help screen its own canvas type with TitleCanvas's behaviour; HelpScreen draws its
 * background and wave logo through it.
 */
package net.talbera.android.kurukuru.screen;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.GameSurfaceView;

/**
 * Adds nothing to TitleCanvas. The constructor arguments pass straight through.
 */
public class HelpCanvas extends TitleCanvas {

	public HelpCanvas(GameSurfaceView view, AppLoop loop, int w, int h){
		super(view, loop, w, h);
	}

}
