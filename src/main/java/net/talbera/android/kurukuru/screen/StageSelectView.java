package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BitmapLayer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;

public class StageSelectView extends BaseScene
{
	public int scrollTime;

	public StageSelectView(GameSurfaceView gameSurface, AppLoop app, int width, int height)
	{
		super(gameSurface, app, width, height);
	}

	/**
	 * ステージ選択画面を描写する。
	 */
	public void drawStageSelect(CanvasRenderer g, int loopTime, int offset, int selectIndex, int padd, boolean centerStageFlag, int alphaCount)
	{
		int startIndex = 75;
		int max = 4;
		int titleY = 80; 

		// クリア
		g.setColor(CanvasRenderer.COLOR_BLACK);
		g.fillRect(0, 0, sourceWidth, sourceHeight);

		// タイルを描写
		drawTiledBackground(g, getImage(7), loopTime);

		// タイトル
		int titleX = (sourceWidth-111)/2;
		g.drawImageRegion(getImage(79), titleX, 20, 0, 0, 111, 11);
		for (int i = 0; i < max; i++) {
			BitmapLayer img = getImage(i + startIndex);
			int x = (sourceWidth/2) + offset +
				-(img.getWidth()/2) +
				(i*(img.getWidth() + padd));
			int n = 128;
			// Only the selected card gets full alpha, and only if it is unlocked.
			if (i == selectIndex) {
				n = 255;
			}

			// ステージ枠を描写
			int rl = 2;
			g.setColor(Color.argb(255, 32, 32, 64));
			g.fillRect(x - rl, titleY-2, img.getWidth() + rl*2, img.getHeight() + rl*2);
			boolean selectLocked = (((GameSelectScreen)game).mGameLockState[i] == 2) ? false : true;
			if (selectLocked == true) {
				n = 128;
			}
			img.setAlpha(n);
			g.drawImage(img, x, titleY);

			// 選択しているステージには枠線を追加
			if (i == selectIndex) {
				g.setColor(Color.argb(n, 255, 255, 255));
				g.strokeRect(x-rl-1, titleY-2-1, img.getWidth() + rl*2 + 2, img.getHeight() + rl*2 + 2);
			}

			// ロック状態の場合は鍵マークを合成
			if (selectLocked == true) {
				// 鍵描写。
				img = getImage(84);
				// 24 is half the 48px lock width, which centres the lock on its card.
				x = (sourceWidth/2) + offset - 24 +
						(i*(getImage(startIndex + i).getWidth() + padd));
				int y = titleY + (getImage(startIndex).getHeight() - img.getHeight())/2;
				int mag;
				int alpha = 255;
				// For a selected state-1 lock, the icon shakes 5px every 100 ms until 500 ms, then
				// grows and fades. At 750 ms mag is 60 and alpha 128, and alpha reaches 0 at 1000.
				if (((GameSelectScreen)game).mGameLockState[i] == 1 && i == selectIndex) {
					if (alphaCount < 500) {
						mag = (alphaCount/100)%2*5;
					} else {
						mag = 120*(alphaCount-500)/500;
					}
					if (alphaCount < 500) {
						alpha = 255;
					} else {
						alpha = 255 - 255*(alphaCount-500)/500;
					}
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
						48 * (((GameSelectScreen)game).mGameLockState[i] == 1 ? 1 : 0), 0, 48, 63, alpha);
			}
		}
		if (centerStageFlag && ((GameSelectScreen)game).mGameLockState[selectIndex] == 2) {
			int y_offset = titleY + getImage(startIndex).getHeight();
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
		int arrowL = tCur - scrollTime/100%5;
		int arrowR = sourceWidth - tArrow - tCur + scrollTime/100%5;
		int y = 65;
		if (selectIndex > 0) {
			g.drawImageRegionAt(getSysImage(5), arrowL, y, tArrow, 8, 0, 0, 64, 64);
			g.drawImageRegionAt(getSysImage(5), arrowL-6, y, tArrow, 8, 0, 0, 64, 64);
		}
		if (selectIndex < max-1) {
			g.drawImageRegionAt(getSysImage(5), arrowR, y, tArrow, 8, 64, 0, 64, 64);
			g.drawImageRegionAt(getSysImage(5), arrowR+6, y, tArrow, 8, 64, 0, 64, 64);
		}

		scrollTime += loopTime;
		if (scrollTime < 0) {
			scrollTime = 0;
		}
	}

	@Override
	public void releaseResources()
	{}
}
