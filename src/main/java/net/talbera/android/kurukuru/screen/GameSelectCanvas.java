/*
 * Draws the stage-select screen in one call per frame: a cleared and tiled background, the title,
 * a row of stage cards slid by offset, lock icons with an unlock animation, the selected stage's
 * caption once settled, and swaying arrows. game must be a GameSelectScreen, whose mGameLockState
 * is read for every card. arrowTime is this object's own clock, while the background uses the
 * shared clock in BaseCanvas.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BitmapLayer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;

public class GameSelectCanvas extends BaseCanvas
{
	/**
	 * Advanced by loopTime on every draw; only the arrow sway reads it.
	 */
	public int arrowTime;

	public GameSelectCanvas(GameSurfaceView gameSurface, AppLoop app, int width, int height)
	{
		super(gameSurface, app, width, height);
	}

	/**
	 * モード選択画面を描写する。
	 */
	public void drawGameSelect(CanvasRenderer g, int loopTime, int offset, int selectIndex, int spacing, boolean settled, int unlockTime)
	{
		int firstCardImage = 75;
		int titleY = 80; 

		// クリア
		g.setColor(CanvasRenderer.COLOR_BLACK);
		g.fillRect(0, 0, sourceWidth, sourceHeight);

		// タイルを描写
		drawTiledBackground(g, getImage(7), loopTime);

		// タイトル
		int titleX = (sourceWidth-111)/2;
		g.drawImageRegion(getImage(79), titleX, 20, 0, 0, 111, 11);
		for (int i = 0; i < GameSelectScreen.GAME_NUM; i++) {
			BitmapLayer img = getImage(i + firstCardImage);
			// Card i's left edge is the centre plus offset, minus half a card, plus i card-and-gap
			// steps; e.g. width 240, card 100, gap 20 and offset 0 put card 1 at 120 - 50 + 120 =
			// 190.
			int x = (sourceWidth/2) + offset +
				-(img.getWidth()/2) +
				(i*(img.getWidth() + spacing));
			int cardAlpha = 128;
			// Only the selected card gets full alpha, and only if it is unlocked.
			if (i == selectIndex) {
				cardAlpha = 255;
			}

			// ステージ枠を描写
			int border = 2;
			g.setColor(Color.argb(255, 32, 32, 64));
			g.fillRect(x - border, titleY-2, img.getWidth() + border*2, img.getHeight() + border*2);
			// Any lock state other than LOCKSTATE_UNLOCK counts as locked.
			boolean locked = (((GameSelectScreen)game).mGameLockState[i] == GameSelectScreen.LOCKSTATE_UNLOCK) ? false : true;
			if (locked == true) {
				cardAlpha = 128;
			}
			img.setAlpha(cardAlpha);
			g.drawImage(img, x, titleY);

			// 選択しているステージには枠線を追加
			if (i == selectIndex) {
				// The outline takes cardAlpha, so a locked selected card gets a half-alpha
				// outline.
				g.setColor(Color.argb(cardAlpha, 255, 255, 255));
				g.strokeRect(x-border-1, titleY-2-1, img.getWidth() + border*2 + 2, img.getHeight() + border*2 + 2);
			}

			// ロック状態の場合は鍵マークを合成
			if (locked == true) {
				// 鍵描写。
				img = getImage(84);
				// 24 is half the 48px lock width, which centres the lock on its card.
				x = (sourceWidth/2) + offset - 24 +
						(i*(getImage(firstCardImage + i).getWidth() + spacing));
				// Every lock is centred vertically against the first card's height.
				int y = titleY + (getImage(firstCardImage).getHeight() - img.getHeight())/2;
				int mag;
				int alpha = 255;
				// For a selected state-1 lock, the icon shakes 5px every 100 ms until 500 ms, then
				// grows and fades. At 750 ms mag is 60 and alpha 128, and alpha reaches 0 at 1000.
				if (((GameSelectScreen)game).mGameLockState[i] == GameSelectScreen.LOCKSTATE_OPEN && i == selectIndex) {
					if (unlockTime < 500) {
						mag = (unlockTime/100)%2*5;
					} else {
						mag = 120*(unlockTime-500)/500;
					}
					if (unlockTime < 500) {
						alpha = 255;
					} else {
						alpha = 255 - 255*(unlockTime-500)/500;
					}
					// Past 1000 ms the alpha formula goes negative, hence the clamp.
					if (alpha < 0) {
						alpha = 0;
					} else if (alpha > 255) {
						alpha = 255;
					}
				} else {
					mag = 0;
				}
				// Lock state 1 uses the second 48px column of the lock sprite, and other states
				// use the first.
				g.drawImageRegionAlpha(img, x - mag, y - mag, mag*2 + 48, 63 + mag*2,
						48 * (((GameSelectScreen)game).mGameLockState[i] == GameSelectScreen.LOCKSTATE_OPEN ? 1 : 0), 0, 48, 63, alpha);
			}
		}
		// No caption is drawn unless the caller passes settled.
		if (settled && ((GameSelectScreen)game).mGameLockState[selectIndex] == GameSelectScreen.LOCKSTATE_UNLOCK) {
			int y_offset = titleY + getImage(firstCardImage).getHeight();
			// The caption appears only for an unlocked selected stage. Stage 0 uses row 3 (91px)
			// and the others use row 1 (71px).
			switch (selectIndex) {
			case 0:
				g.drawImageRegion(getImage(79), (sourceWidth-91)/2, y_offset + 65, 0, 11*3, 91, 11);
				break;
			case 1:
			case 2:
			case 3:
				g.drawImageRegion(getImage(79), (sourceWidth-71)/2, y_offset + 65, 0, 11, 71, 11);
				break;
			default:
				break;
			}
		}

		// 左右の矢印を揺らしながら描写
		int tCur = 12;
		int tArrow = 4;
		// The arrows sway 0-4px, moving one step per 100 ms. Each side is shown only when there is
		// a stage to move to.
		int arrowL = tCur - arrowTime/100%5;
		int arrowR = sourceWidth - tArrow - tCur + arrowTime/100%5;
		int y = 65;
		if (selectIndex > 0) {
			// Each side draws two copies 6px apart, from column 0 of system image 5 on the left
			// and column 64 on the right.
			g.drawImageRegionAt(getSysImage(5), arrowL, y, tArrow, 8, 0, 0, 64, 64);
			g.drawImageRegionAt(getSysImage(5), arrowL-6, y, tArrow, 8, 0, 0, 64, 64);
		}
		if (selectIndex < GameSelectScreen.GAME_NUM-1) {
			g.drawImageRegionAt(getSysImage(5), arrowR, y, tArrow, 8, 64, 0, 64, 64);
			g.drawImageRegionAt(getSysImage(5), arrowR+6, y, tArrow, 8, 64, 0, 64, 64);
		}

		arrowTime += loopTime;
		if (arrowTime < 0) {
			arrowTime = 0;
		}
	}

	/**
	 * Nothing of its own to release.
	 */
	@Override
	public void releaseResources()
	{}
}
