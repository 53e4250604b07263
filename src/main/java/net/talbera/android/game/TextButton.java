/*
 * A rectangular button widget that draws either a flat box with a three-line frame or a skin
 * frame, then its label centered on top. Press state comes from Widget, so the box fills with the
 * border color or switches to the pressed frame while a pointer holds it. hitTest moves the box
 * from the parent's canvas into screen coordinates using the parent's offset and scale.
 */
package net.talbera.android.game;

import android.graphics.Color;
import android.graphics.PointF;

public class TextButton extends Widget {
	public static final int BLACK = Color.rgb(0, 0, 0);
	public static final int WHITE = Color.rgb(255, 255, 255);
	public static final int HIGHLIGHT_COLOR = Color.rgb(255, 255, 255);
	private BitmapLayer skin;
	public String text;
	public int backgroundColor;
	public int borderColor;
	private Frame[] frames;
	private Frame[] pressedFrames;
	private int frameIndex;
	private TextStyle font = null;
	private int alpha = 255;
	public int textColor;

	public TextButton(TextStyle font, String text, int x, int y, int width, int height, float scale) {
		// Position and size are multiplied by scale.
		super(x * scale, y * scale, width * scale, height * scale);
		this.font = font;
		this.text = text;
		this.backgroundColor = BLACK;
		this.borderColor = WHITE;
		// Also sets the color on the given TextStyle object, which changes it for anyone else
		// using that object.
		setTextColor(HIGHLIGHT_COLOR);
		this.frameIndex = 0;
	}

	private void drawLabel(CanvasRenderer renderer) {
		float f = this.font.measureText(this.text);
		renderer.setTextSize(this.font.textSize);
		renderer.setColor(this.textColor);
		// Horizontal centering: width 100 and text width 40 draw from x + 30; vertically the box
		// is centered on the text height, then the ascent is added to get the drawing position.
		renderer.drawText(this.text, (int) (this.x + (this.width - f) / 2.0F),
				(int) (this.y + (this.height - this.font.getTextHeight()) / 2.0F
						+ this.font.getAscent()));
	}

	private void drawStyledLabel(CanvasRenderer renderer) {
		SpriteFont spriteFont = (SpriteFont) this.font;
		float f = spriteFont.measureText(this.text);
		// Sprite fonts center on the ascent alone and draw at scale 1.
		renderer.drawFixedText(spriteFont, this.text,
				(int) (this.x + (this.width - f) / 2.0F),
				(int) (this.y + (this.height - spriteFont.getAscent()) / 2.0F),
				1.0F);
	}

	@Override
	public void update() {
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void draw(CanvasRenderer renderer) {
		if (this.active) {
			if (this.skin == null) {
				// Without a skin, a pressed button fills with the border color for an inverted
				// look.
				if (isPressed()) {
					renderer.setColor(this.borderColor);
				} else {
					renderer.setColor(this.backgroundColor);
				}
				renderer.fillRect((int) this.x, (int) this.y,
						(int) this.width, (int) this.height);
				// A black outer line, then two border-colored lines inset by 1 and 2 px.
				renderer.setColor(CanvasRenderer.COLOR_BLACK);
				renderer.strokeRect((int) this.x, (int) this.y,
						(int) this.width, (int) this.height);
				renderer.setColor(this.borderColor);
				renderer.strokeRect((int) this.x + 1, (int) this.y + 1,
						(int) this.width - 2, (int) this.height - 2);
				renderer.strokeRect((int) this.x + 2, (int) this.y + 2,
						(int) this.width - 4, (int) this.height - 4);
			} else if (isPressed()) {
				// frameIndex is never changed from 0, so with a skin both frame arrays need an
				// element at that index.
				renderer.drawImageRegionAlpha(this.skin, (int) this.x,
						(int) this.y, (int) this.width, (int) this.height,
						this.pressedFrames[this.frameIndex].x, this.pressedFrames[this.frameIndex].y,
						this.pressedFrames[this.frameIndex].width, this.pressedFrames[this.frameIndex].height,
						this.alpha);
			} else {
				renderer.drawImageRegionAt(this.skin, (int) this.x, (int) this.y,
						(int) this.width, (int) this.height,
						this.frames[this.frameIndex].x, this.frames[this.frameIndex].y, this.frames[this.frameIndex].width, this.frames[this.frameIndex].height);
			}
			if (this.text != null) {
				if ((this.font instanceof SpriteFont)) {
					drawStyledLabel(renderer);
				} else {
					drawLabel(renderer);
				}
			}
		}
	}

	public void setImages(BitmapLayer skin, Frame[] frames,
			Frame[] pressedFrames) {
		this.skin = skin;
		this.frames = frames;
		if (pressedFrames == null) {
			// With no pressed frames, pressing draws the normal frames through the alpha path.
			pressedFrames = frames;
		}
		this.pressedFrames = pressedFrames;
		this.alpha = 255;
	}

	@Override
	public boolean hitTest(PointF point) {
		// The touch is a 1×1 square centered on the point; the box is mapped to the screen, e.g.
		// parent offset 100, scale 2 and x 10 give left 120.
		float pointX = point.x - 0.5F;
		float pointY = point.y - 0.5F;
		float left = (this.parent.offsetX + this.parent.scale * this.x);
		float top = (this.parent.offsetY + this.parent.scale * this.y);
		float scaledWidth = this.parent.scale * this.width;
		float scaledHeight = this.parent.scale * this.height;
		return MathUtil.rectsIntersect(pointX, pointY, 1.0F, 1.0F, left, top, scaledWidth, scaledHeight);
	}

	@Override
	public void onRelease() {
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	@Override
	public void drawOver(CanvasRenderer renderer) {
		draw(renderer);
	}

	public void setTextColor(int color) {
		this.textColor = color;
		this.font.setColor(color);
	}
}
