package net.talbera.android.kurukuru.engine;

public class Effect {
	public int gridX;
	public int frameTime;

	/**
	 * The timer runs down from 350, so frame = (350 - timer) / 50 steps through 0..6. Each update
	 * takes frameTime from the timer and half of frameTime from alpha.
	 */
	public void spawn(final int x, final int y, final int dy, final int type) {
		startX = BoardState.projectX(x, y);
		startY = BoardState.projectY(x, y) - dy;
		this.type = type;
		frame = 0;
		timer = 350;
		finished = false;
		alpha = 255;
	}

	public int startX;
	public int startY;
	public int type;
	public int frame;
	public int timer;
	public boolean finished;
	public int alpha;

	public int srcX() {
		return type / 2 * 44;
	}

	/**
	 * Starts finished, so update does nothing until spawn.
	 */
	public Effect(int x, int frameTime) {
		this.gridX = x;
		this.frameTime = frameTime;
		finished = true;
	}

	public int srcY() {
		return frame * 30;
	}

	public int getSpriteHeight() {
		return 30;
	}

	public int getSpriteWidth() {
		return 44;
	}

	public void update() {
		if (!finished) {
			frame = (350 - timer) / 50;
			timer -= frameTime;
			if (timer <= 0) {
				timer = 0;
				finished = true;
			} else {
				alpha -= 0.5f * frameTime;
				if (alpha <= 0)
					alpha = 0;
			}
		}
	}
}
