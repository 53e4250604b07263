/*
 * A widget that splits text into lines, paints them into its own bitmap buffer, then copies that
 * buffer onto the target canvas at the widget's position. setText and setWordWrap rebuild the
 * lines through relayout, by words or by characters. The constructor scales position and size by
 * displayScale and sizes the buffer to match. draw clears the buffer on every active call and
 * picks the sprite-font or regular text path; onRelease frees the buffer and its renderer.
 */
package net.talbera.android.game;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class TextSprite extends Widget {
	public String text = null;
	public String[] lines = null;
	public TextStyle font = null;
	public int textColor = 0xffffffff;
	public Bitmap buffer;
	public CanvasRenderer canvas;
	public int alignment = 0;
	public float lineHeight;
	public boolean wordWrap;

	private boolean dirty;
	private float scrollY;
	private float lastY;
	private float prevOffset;
	private float boundsHeight;

	/**
	 * Cuts each line at the end index breakText returns, but ends it early at a newline and skips
	 * that newline. Example: for "ab\ncd", if breakText returns 4 the slice "ab\nc" is cut to
	 * "ab", start moves to 3, and the next pass takes "cd".
	 */
	public static String[] wrapByChars(TextStyle font, String text, float width) {
		int length = text.length();

		char[] chars = new char[length];
		text.getChars(0, length, chars, 0);
		ArrayList<String> lines = new ArrayList<String>();

		int start = 0;
		while (length > 0) {
			// At least one character is taken, so a width below one glyph still ends the loop.
			int end = Math.max(font.breakText(text, start, length, (int) width), start + 1);
			String currentLine = new String(chars, start, end - start);

			int linebreak = currentLine.indexOf('\n');
			boolean fromNewLine = false;
			if (linebreak >= 0) {
				currentLine = currentLine.substring(0, linebreak);
				end = start + linebreak;
				fromNewLine = true;
			}

			lines.add(currentLine);

			length -= (end - start) + (fromNewLine ? 1 : 0);
			start = end + (fromNewLine ? 1 : 0);
		}

		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Splits on spaces and packs tokens while the measured line stays under width; every token
	 * placed is followed by a space. A token that would overflow, or that contains a newline, has
	 * its newlines removed and starts the next line instead.
	 */
	public static String[] wrapByWords(TextStyle textstyle, String text,
			float width) {
		StringTokenizer st = new StringTokenizer(text, " ");
		ArrayList<String> result = new ArrayList<String>();
		String linebreak = null;

		// The loop keeps going while a carried token remains, so a final overflowing token still
		// gets its own line.
		while (st.hasMoreTokens() || (linebreak != null)) {
			StringBuffer line = new StringBuffer();

			if (linebreak != null) {
				line.append(linebreak);
				line.append(" ");
			}
			// Carried into the next line only when a token breaks this one
			linebreak = null;

			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ((textstyle.measureText(line.toString() + token) >= width)
						|| token.contains("\n")) {
					linebreak = token.replace("\n", "");
					break;
				}

				line.append(token);
				line.append(" ");
			}

			result.add(line.toString());
		}

		return result.toArray(new String[result.size()]);
	}

	private void drawLines(CanvasRenderer canvas) {
		for (int n = 0; n < lines.length; n++) {
			if (lines[n] != null) {
				this.canvas.setTextSize(font.textSize);
				this.canvas.setColor(textColor);

				float dx = 0;
				// Alignment 1 centres each line within width, and 2 right-aligns it; any other
				// value leaves it at x 0.
				switch (alignment) {
				case 1:
					dx = (width - font.measureText(lines[n])) / 2;
					break;
				case 2:
					dx = width - font.measureText(lines[n]);
					break;
				}

				// Baselines step down by lineHeight from the font ascent, shifted up by scrollY.
				this.canvas.drawText(lines[n], (int) dx,
						(int) (n * getLineHeight() + font.getAscent() - scrollY));
			}
		}

		canvas.drawBitmap(buffer, (int) x, (int) y);
	}

	private void drawSpriteFontLines(CanvasRenderer canvas) {
		for (int n = 0; n < lines.length; n++) {
			if (lines[n] != null) {
				float dx = 0;

				switch (alignment) {
				case 1:
					dx = (width - font.measureText(lines[n])) / 2;
					break;
				case 2:
					dx = width - font.measureText(lines[n]);
					break;
				}

				// Sprite-font lines are placed from the line top without adding the ascent, unlike
				// drawLines.
				this.canvas.drawFixedText((SpriteFont) font, lines[n],
						(int) dx, (int) (getLineHeight() * n - scrollY), 1);
			}
		}
		canvas.drawBitmap(buffer, (int) x, (int) y);
	}

	public TextSprite(TextStyle font, String text, int x, int y, int width,
			int height, float displayScale) {
		super(x * displayScale, y * displayScale, width * displayScale, height
				* displayScale);
		this.setFont(font);
		// Line spacing is 1.5 times the font's text height.
		this.lineHeight = font.getTextHeight() * 1.5f;
		this.text = text;

		this.dirty = false;
		this.scrollY = 0;
		this.lastY = -1;
		this.prevOffset = -1;
		this.boundsHeight = height * displayScale;
		this.buffer = Bitmap.createBitmap((int) (width * displayScale),
				(int) (height * displayScale), Bitmap.Config.ARGB_8888);
		this.canvas = new CanvasRenderer(buffer);
		this.canvas.clearCanvas();
		// Builds the initial lines, so font and text must already be set, since relayout reads
		// both.
		this.setWordWrap(false);
	}

	private void relayout() {
		if (text == null)
			this.lines = new String[0];
		else if (wordWrap)
			this.lines = wrapByWords(font, text, this.width);
		else
			this.lines = wrapByChars(font, text, this.width);
	}

	public float getLineHeight() {
		return this.lineHeight;
	}

	@Override
	public void update() {

	}

	public void setFont(TextStyle font) {
		this.font = font;
	}

	@Override
	public boolean hitTest(PointF point) {
		// Treats the touch as a 1x1 rectangle at the point and tests it against the widget's
		// rectangle, mapped into screen space through the parent's scale and offset; parent must
		// be set.
		float eventX = point.x - 0.5f;
		float eventY = point.y - 0.5f;
		float visualX = parent.offsetX + x * parent.scale;
		float visualY = parent.offsetY + y * parent.scale;
		float visualWidth = parent.scale * width;
		float visualHeight = parent.scale * height;
		return MathUtil.rectsIntersect(eventX, eventY, 1, 1, visualX, visualY,
				visualWidth, visualHeight);
	}

	@Override
	public void draw(CanvasRenderer canvas) {
		if (active) {
			// The buffer is wiped on every active draw, so all lines are repainted each time.
			this.canvas.clearCanvas();

			if (font instanceof SpriteFont)
				drawSpriteFontLines(canvas);
			else
				drawLines(canvas);
		}
	}

	@Override
	public void drawOver(CanvasRenderer canvas) {
		draw(canvas);
	}

	@Override
	public void onRelease() {
		// The null checks let onRelease run more than once without touching released objects.
		if ((buffer != null) && (!buffer.isRecycled())) {
			buffer.recycle();
			buffer = null;
		}
		if (canvas != null) {
			canvas.release();
			canvas = null;
		}
	}

	public void setText(String text) {
		this.text = text;
		this.relayout();
	}

	public void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
		this.relayout();
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void clearCanvas() {
		this.canvas.clearCanvas();
	}
}
