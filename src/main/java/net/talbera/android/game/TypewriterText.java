/*
 * Reveals text one character at a time. loadText wraps the text, flattens the lines into one char
 * array with a newline after each, and resets the pen position. update advances charIndex once the
 * elapsed time, grown by charSpeed per call, reaches charDelay, moving the pen by the character's
 * width or down one line. draw paints only the current character into the buffer, which it never
 * clears, so earlier characters remain; after the last one, a blinking cursor image can show at
 * the bottom right.
 */
package net.talbera.android.game;

public class TypewriterText extends TextSprite {
	private char[] chars = null;
	private int charIndex;
	private int charDelay;
	private int elapsed;
	private boolean finished;
	private int blinkTimer;
	private boolean blink;
	private boolean instant;
	private float lineX;
	private float lineY;
	private BitmapLayer cursorImage = null;
	private int cursorWidth;
	private int cursorHeight;
	private int cursorSrcX;
	private int cursorSrcY;
	private int cursorSrcWidth;
	private int cursorSrcHeight;
	private int charSpeed;

	public TypewriterText(TextStyle font, int x, int y, int width, int height,
			float displayScale, int charSpeed) {
		super(font, null, x, y, width, height, displayScale);
		this.charSpeed = charSpeed;
	}

	/**
	 * Each line gets a trailing newline, so the length is the sum of line lengths plus the line
	 * count; ["ab",""] gives "ab\n\n", length 4.
	 */
	private char[] joinLines(String[] lines) {
		int totalLength = 0;
		for (int i = 0; i < lines.length; i++)
			totalLength += lines[i].length() + 1;

		char[] chars = new char[totalLength];
		int destIndex = 0;

		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0) {
				lines[i].getChars(0, lines[i].length(), chars, destIndex);
				destIndex += lines[i].length();
			}
			chars[destIndex++] = '\n';
		}
		return chars;
	}

	private void resetState() {
		this.finished = false;
		this.charIndex = 0;
		this.lineX = 0;
		this.lineY = 0;
		this.elapsed = 0;
		this.blinkTimer = 0;
		this.instant = false;
	}

	@Override
	public void update() {
		if (finished) {
			if (blink)
				blinkTimer += charSpeed;
			return;
		}
		if (!instant) {
			elapsed += charSpeed;

			if (elapsed < charDelay)
				return;

			// Leftover time carries into the next character by subtracting charDelay instead of
			// resetting to zero.
			elapsed -= charDelay;
		}

		if (chars != null && chars.length >= charIndex + 1) {
			switch (chars[charIndex]) {
			case '\n':
				lineX = 0;
				lineY += lineHeight;
				break;
			default:
				lineX += font.measureText("" + chars[charIndex]);
				break;
			}
		}

		charIndex++;

		if (charIndex >= chars.length) {
			// charIndex stays on the last index, clamped to 0 for an empty array, so draw keeps
			// repainting that final character.
			charIndex = chars.length - 1;
			if (charIndex < 0)
				charIndex = 0;
			finished = true;
		}
	}

	public void setCharDelay(int delay) {
		this.charDelay = delay;
	}

	public void resetText(String text) {
		loadText(text, wordWrap, blink, charDelay);
	}

	public void loadText(String text, boolean wordWrap, boolean blink,
			int charDelay) {
		this.text = text;
		setWordWrap(wordWrap);
		this.chars = joinLines(lines);
		this.blink = blink;
		this.charDelay = charDelay;
		resetState();
	}

	@Override
	public void draw(CanvasRenderer canvas) {
		if (!active)
			return;

		if (chars != null && chars.length >= charIndex + 1
				&& chars[charIndex] != '\n') {
			this.canvas.drawStyledText(font, "" + chars[charIndex], (int) lineX,
					(int) (lineY + font.getAscent()));
		}

		canvas.drawBitmap(buffer, (int) x, (int) y);

		// blinkTimer/400 % 3 is nonzero for timer values 400 to 1199 and zero for 0 to 399, so the
		// cursor shows two thirds of each 1200 cycle.
		if (finished && blink && blinkTimer / 400 % 3 != 0
				&& cursorImage != null) {
			int displayX = (int) (width - cursorWidth + x);
			int displayY = (int) (height - cursorHeight + y);
			canvas.drawImageRegionAt(cursorImage, displayX, displayY,
					cursorWidth, cursorHeight, cursorSrcX, cursorSrcY,
					cursorSrcWidth, cursorSrcHeight);
		}
	}

	public void setCursor(BitmapLayer cursorImage, int srcX, int srcY,
			int srcWidth, int srcHeight, int cursorWidth, int cursorHeight) {
		this.cursorImage = cursorImage;
		this.cursorSrcX = srcX;
		this.cursorSrcY = srcY;
		this.cursorSrcWidth = srcWidth;
		this.cursorSrcHeight = srcHeight;
		this.cursorWidth = cursorWidth;
		this.cursorHeight = cursorHeight;
	}

	/**
	 * Sets instant so each update advances one character without waiting, painting all remaining
	 * characters in one call.
	 */
	public void drawLines(CanvasRenderer canvas) {
		instant = true;
		while (!this.isFinished()) {
			draw(canvas);
			update();
		}
		instant = false;
	}

	/**
	 * TextSprite's relayout is private, so setWordWrap still rebuilds lines through it; this
	 * method only clears blink.
	 */
	public void relayout() {
		this.blink = false;
	}

	public void reset() {
		this.resetState();
		this.clearCanvas();
	}

	public boolean isFinished() {
		return finished;
	}
}
