/*
 * A background thread redraws a loading overlay over a saved copy of the screen: a dark band, the
 * centered label and a row of eight dots whose lit dot moves as time passes. start gives the
 * spinner a slot and starts the thread; run saves the screen once, then each frame restores that
 * copy, draws the overlay and posts it, and only the spinner whose slot matches activeSlot draws.
 * stopLoading clears running and waits until run has set finished, and run also exits when the
 * surface view's thread is stopped.
 */
package net.talbera.android.game;

import android.graphics.Color;

public class LoadingSpinner extends Thread {
	private BufferedRenderer screen = null;
	private GameSurfaceView view;
	private TextStyle font = null;
	private volatile boolean running = false;
	private volatile boolean finished = false;
	private int tick;
	private String label;
	private float scale;
	/**
	 * Static, so constructing any spinner changes the tick step and sleep for every spinner.
	 */
	private static int frameDelay;
	private int slot;
	private int activeSlot = -1;
	private int slotCounter = 0;

	public LoadingSpinner(GameSurfaceView view,
			BufferedRenderer screen, TextStyle font,
			int delay, String label) {
		this.view = view;
		this.screen = screen;
		this.font = font;
		frameDelay = delay;
		this.label = label;
		// Sizes are in units of 0.4% of screen width: a 720 px screen gives scale 2.88, so the
		// band is about 86 px tall.
		this.scale = (0.004F * this.view.screenWidth);
	}

	/**
	 * Must follow start: finished starts false and only run sets it, so the caller blocks in 100
	 * ms steps until run returns.
	 */
	public void stopLoading() {
		this.running = false;
		if (this.activeSlot == this.slot) {
			this.activeSlot = -1;
		}
		while (!this.finished) {
			Utils.sleepMs(100);
		}
	}

	public void drawFrame() {
		try {
			if (this.label == null)
				return;
			this.screen.setColor(Color.argb(220, 0, 0, 0));
			this.screen.fillRect(0,
					this.screen.canvas.getHeight() / 2 - (int) (15.0F * this.scale),
					this.screen.canvas.getWidth(), (int) (30.0F * this.scale));
			this.screen.setColor(Color.WHITE);
			if ((this.font instanceof SpriteFont)) {
				// Sprite fonts are treated as fixed width: length times textSize times scale.
				int textX = (int) ((this.screen.canvas.getWidth() - this.label.length()
						* this.font.textSize * this.scale) / 2.0F);
				int textY = (int) (this.screen.canvas.getHeight() / 2 + -12.0F
						* this.scale);
				this.screen.drawFixedText((SpriteFont) this.font, this.label, textX,
						textY, this.scale);
			} else {
				int textX = (int) ((this.screen.canvas.getWidth() - this.font.measureText(this.label)
						* this.scale) / 2.0F);
				int textY = (int) (this.screen.canvas.getHeight() / 2 + (this.font
						.getAscent() + -12.0F)
						* this.scale);
				TextStyle scaledStyle = new TextStyle();
				scaledStyle.setColor(this.font.getColor());
				scaledStyle.setTextSize(this.font.textSize * this.scale);
				this.screen.drawStyledText(scaledStyle, this.label, textX, textY);
			}

			// Eight dots; the brightest one moves along with the tick.
			for (int i = 0; i < 8; ++i) {
				// The lit dot is tick / 50 mod 8; the dot before it is gray and the one before
				// that dark gray, giving a trail (tick 120 lights dot 2, with dot 1 gray and dot 0
				// dark gray).
				if ((this.tick / 50 % 8) == i) {
					this.screen.setColor(Color.WHITE);
				} else if ((this.tick / 50 % 8) == ((i + 1) % 8)) {
					this.screen.setColor(Color.GRAY);
				} else if ((this.tick / 50 % 8) == ((i + 2) % 8)) {
					this.screen.setColor(Color.DKGRAY);
				} else {
					this.screen.setColor(Color.BLACK);
				}
				// Offsets i*8-28 run from -28 to 28 units, centering the eight dots.
				int dotX = (int) (this.screen.canvas.getWidth() / 2 + (i * 8 - 28)
						* this.scale);
				int dotY = (int) (this.screen.canvas.getHeight() / 2 + 8.0F
						* this.scale);
				this.screen.fillRect(dotX, dotY, (int) (5.0F * this.scale),
						(int) (4.0F * this.scale));
			}
		} catch (Exception e) {
		}
		this.tick += frameDelay;
		// Resetting on overflow keeps tick / 50 % 8 non-negative.
		if (this.tick < 0)
			this.tick = 0;
	}

	public void run() {
		// Saves the current screen so every frame starts from it before the overlay is drawn.
		this.screen.renderToBuffer();
		Utils.markTime();
		while (this.running) {
			if (this.activeSlot == -1) {
				this.activeSlot = this.slot;
			}
			if (this.activeSlot == this.slot) {
				this.screen.drawBackBuffer();
				drawFrame();
				this.screen.lockCanvas();
				this.screen.postBuffer();
				this.screen.unlockCanvas(true);
			}
			Utils.sleepMs(frameDelay);
			if (this.view.isThreadStopped()) {
				break;
			}
		}
		this.finished = true;
	}

	public void start() {
		this.slot = slotCounter;
		++slotCounter;
		if (this.activeSlot == -1) {
			this.activeSlot = this.slot;
		}
		this.tick = 0;
		this.running = true;
		this.finished = false;
		super.start();
	}
}
