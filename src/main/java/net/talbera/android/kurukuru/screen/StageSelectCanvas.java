/*
 * Draws the stage-select screen onto a fixed-size source canvas: a title strip and a label strip
 * cut from one image, the selected stage's best time, a grid of 30 stage cells with numbers and
 * star marks, and a bobbing cursor. setGame stores the owning scene, whose mStageData and
 * mBestTime drawStages reads each frame. The touched cell and cursor cell come in as arguments,
 * and drawStages advances cursorTime by the tick it is given.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameScene;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.kurukuru.engine.Utils;

public class StageSelectCanvas extends BaseCanvas {
	public static final int BACKGROUND_COLOR = Color.rgb(0, 16, 32);
	public int cursorTime;
	private StageSelectScene scene;
	/**
	 * Built in a field initializer, so it runs after the BaseCanvas constructor returns and before
	 * the constructor body sets the text size.
	 */
	private SpriteFont font = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);

	public StageSelectCanvas(GameSurfaceView v, AppLoop t, int canvasW, int canvasH) {
		super(v, t, canvasW, canvasH);
		font.setTextSize(10);
	}

	@Override
	public void setGame(GameScene scene) {
		super.setGame(scene);
		// setGame must run before drawStages, which dereferences scene. The cast throws
		// ClassCastException if the game is not a StageSelectScene.
		this.scene = (StageSelectScene) this.game;
	}

	@Override
	public void releaseResources() {
	}

	public void drawStages(CanvasRenderer c, int anim_tick, int touched_pos, int cursor_pos) {
		c.fillBackground(BACKGROUND_COLOR);
		
		// Both strips are centred horizontally. For example, with sourceWidth 240 the 121-px title
		// starts at x = 59.
		c.drawImageRegion(getImage(74), (sourceWidth - 121) / 2, 20, 0, 0, 121, 11);
		c.drawImageRegion(getImage(74), (sourceWidth - 91) / 2, 285, 0, 11, 91, 11);
		
		// A stored best time of 0 means no record, so a placeholder is shown instead. cursor_pos
		// must index within mBestTime.
		if (scene.mBestTime[cursor_pos] == 0)
			c.drawFixedTextCentered(font, "--'--\"--", 0, 302, sourceWidth, 1.0f);
		else
			c.drawFixedTextCentered(font, Utils.formatTime(scene.mBestTime[cursor_pos]), 0, 302, sourceWidth, 1.0f);
		
		// Cells run five per row: cell i sits at x = i%5*40+25, y = i/5*40+40. For example, i = 7
		// gives column 2, row 1, at (105, 80). Each cell is 30 px with a 10-px gap, the same
		// geometry StageSelectScene.findStageAt uses.
		for (int i=0; i<30; i++) {
			// background
			if (scene.mStageData[i] == 0 && touched_pos != i) {
				// The alpha is set on the shared image object in both branches, because a value
				// left from the previous cell would otherwise carry over.
				getImage(71).setAlpha(128f);
			} else {
				getImage(71).setAlpha(255f);
			}
			// The source x picks the locked (30) or unlocked (0) art, and the source y picks the
			// pressed (30) or normal (0) row.
			c.drawImageRegion(getImage(71), i%5*40+25, i/5*40+40,
					(scene.mStageData[i] == 0 ? 30 : 0), (touched_pos == i ? 30 : 0), 30, 30);
			
			// letter
			if (scene.mStageData[i] > 0) {
				c.drawFixedTextCentered(font, "" + (i+1), i%5*40+25, i/5*40+40+10, 30, 1.0f);
			}
			
			// stars
			switch (scene.mStageData[i]) {
			case 4:
				c.drawImageRegion(getImage(72), i%5*40+23, i/5*40+60, 0, 0, 13, 14);
				c.drawImageRegion(getImage(72), i%5*40+43, i/5*40+60, 0, 0, 13, 14);
			case 2:
				c.drawImageRegion(getImage(72), i%5*40+33, i/5*40+60, 0, 0, 13, 14);
				break;
			case 3:
				c.drawImageRegion(getImage(72), i%5*40+27, i/5*40+60, 0, 0, 13, 14);
				c.drawImageRegion(getImage(72), i%5*40+39, i/5*40+60, 0, 0, 13, 14);
				break;
			}
		}
		
		// The cursor bobs diagonally by 0..3 px, one step every 150 ticks of cursorTime.
		c.drawImage(getImage(5), cursor_pos%5*40+25-12+(cursorTime/150%4), cursor_pos/5*40+40+21-(cursorTime/150%4));
		
		cursorTime += anim_tick;
		// This resets the counter to 0 if a negative tick or int overflow drives it below zero.
		if (cursorTime < 0) cursorTime = 0;
	}
}
