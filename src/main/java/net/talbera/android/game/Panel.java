/*
 * An off-screen canvas sprite that holds child widgets in Slot entries keyed by a caller-chosen
 * index, and can frame itself with a tiled skin. updateChildren paints background, border and each
 * child; refreshChildren paints background, then calls drawOver and update on each child. The
 * index-based queries look a child up through getChild and read the press state Widget keeps from
 * the shared TouchState. releaseResources drops children, skin and input, after which input
 * queries cannot be used.
 */
package net.talbera.android.game;

import android.graphics.PorterDuff;

public class Panel extends CanvasSprite {
	public int backgroundColor;
	public int borderColor;
	public boolean visible = true;
	public TouchState input = null;
	private BitmapLayer skin = null;
	private int tileWidth;
	private int tileHeight;
	private int insetLeft;
	private int insetTop;
	private Slot[] children = null;

	public Panel(GameSurfaceView view,
			AppLoop appLoop, TouchState inputHandler,
			int width, int height) {
		this(view, appLoop, inputHandler, width, height,
				1.0F);
	}

	public Panel(GameSurfaceView view, AppLoop appLoop,
			TouchState inputHandler, int width, int height, float scale) {
		super(view, appLoop, width, height, scale);

		this.input = inputHandler;
		fitMode = 1;
		layout();
		// Starts with no children even after layout().
		this.children = null;
	}

	private void growChildren() {
		if (this.children != null) {
			// Grows by exactly one entry per addChild, copying every existing slot.
			Slot[] tmpSlots = new Slot[this.children.length + 1];
			for (int i = 0; i < tmpSlots.length - 1; ++i) {
				tmpSlots[i] = this.children[i];
			}
			this.children = tmpSlots;
		} else {
			this.children = new Slot[1];
		}
	}

	public Widget findActiveChild() {
		if (this.children != null) {
			for (int i = 0; i < this.children.length; i++) {
				if ((this.children[i] == null)
						|| (this.children[i].widget == null)) {
					continue;
				}
				// Stops at the first child that reports a new touch, so later children get no
				// checkTouch call this time.
				if (this.children[i].widget.checkTouch()) {
					return this.children[i].widget;
				}
			}
		}
		return null;
	}

	public Widget getChild(int index) {
		if (this.children != null) {
			for (int i = 0; i < this.children.length; ++i) {
				// The first slot with a matching index wins; a later child added with the same
				// index is never found.
				if ((this.children[i] == null)
						|| (this.children[i].index != index)) {
					continue;
				}
				return this.children[i].widget;
			}
		}
		return null;
	}

	// Tiles the skin's edges along the panel, then draws the four corners.
	public void drawBorder(int offsetX, int offsetY, int panWidth, int panHeight) {
		// Skin layout: edge tiles sit in columns 0 (top row 0, bottom row 1) and 1 (left row 0,
		// right row 1); corners in columns 2 and 3. Example: width 100, tile 16 draws top tiles at
		// 16..80 plus 4 px at 80, then the right corner covers 84..100; a width of 96 skips the
		// zero-width last tile.
		for (int i = 1; i < panWidth / tileWidth; i++) {
			int k = tileWidth;
			if (i == panWidth / tileWidth - 1) {
				k = panWidth % tileWidth;
			}
			if (k <= 0)
				continue;
			canvas.drawImageRegion(skin, tileWidth * i + offsetX, offsetY, 0,
					0, k, tileHeight);
			canvas.drawImageRegion(skin, tileWidth * i + offsetX, offsetY
					+ panHeight - tileHeight, 0, tileHeight, k, tileHeight);
		}
		for (int i = 1; i < panHeight / tileHeight; i++) {
			int k = tileHeight;
			if (i == panHeight / tileHeight - 1) {
				k = panHeight % tileHeight;
			}
			if (k <= 0)
				continue;
			canvas.drawImageRegion(skin, offsetX, offsetY + tileHeight * i,
					tileWidth, 0, tileWidth, k);
			canvas.drawImageRegion(skin, offsetX + panWidth - tileWidth, offsetY
					+ tileHeight * i, tileWidth, tileHeight, tileWidth, k);
		}
		// Corners are drawn last so they sit over the ends of the edge tiles.
		canvas.drawImageRegion(skin, offsetX, offsetY, tileWidth * 2, 0,
				tileWidth, tileHeight);
		canvas.drawImageRegion(skin, offsetX + panWidth - tileWidth, offsetY,
				tileWidth * 3, 0, tileWidth, tileHeight);
		canvas.drawImageRegion(skin, offsetX, offsetY + panHeight - tileHeight,
				tileWidth * 2, tileHeight, tileWidth, tileHeight);
		canvas.drawImageRegion(skin,
				offsetX + panWidth - tileWidth, offsetY + panHeight - tileHeight,
				tileWidth * 3, tileHeight, tileWidth, tileHeight);
	}

	public void addChild(int slotIndex, Widget widget) {
		if (widget != null) {
			growChildren();
			children[(children.length - 1)] = new Slot(this, slotIndex, widget);
			// checkTouch and hitTest read the parent's input, view, offset and scale, so the
			// parent must be set here.
			widget.parent = this;
		}
	}

	public void draw(CanvasRenderer renderer) {
		renderer.drawSprite(this, offsetX, offsetY, drawWidth, drawHeight, 0, 0,
				sourceWidth, sourceHeight);
	}

	public void drawScaled(CanvasRenderer renderer, float scale, float alpha) {
		int centerX = offsetX + drawWidth / 2;
		int centerY = offsetY + drawHeight / 2;
		int scaleWidth = (int) (drawWidth * scale);
		int scaleHeight = (int) (drawHeight * scale);
		// Scales about the center: drawWidth 200 at offset 0 with scale 0.5 draws 100 px wide at x
		// 50.
		renderer.drawSpriteScaled(this, centerX - scaleWidth / 2, centerY
				- scaleHeight / 2, scaleWidth, scaleHeight, 0, 0, sourceWidth,
				sourceHeight, alpha);
	}

	public void setSkin(BitmapLayer texture, int tileWidth, int tileHeight,
			int insetLeft, int insetTop) {
		this.skin = texture;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.insetLeft = insetLeft;
		this.insetTop = insetTop;
	}

	public boolean isBackPressed() {
		return input.backPressed;
	}

	public boolean isChildPressed(int index) {
		Widget childWidget = getChild(index);
		return (childWidget != null) && (childWidget.isPressed());
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isChildDown(int index) {
		Widget childWidget = getChild(index);
		// Reports a press once per hold, because tryPress marks the child pressed until
		// releasePress.
		return (childWidget != null) && (childWidget.tryPress());
	}

	/**
	 * After this, input is null, so clearPresses() and isBackPressed() must not be called.
	 */
	@Override
	public void releaseResources() {
		releaseChildren();
		skin = null;
		input = null;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isChildReleased(int index) {
		Widget widget = getChild(index);
		return (widget != null) && (widget.isReleasedOnSelf());
	}

	public void releaseChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if ((children[i] != null) && (children[i].widget != null)) {
					// Each child gets onRelease before its slot is cleared.
					children[i].widget.onRelease();
					children[i].widget = null;
					children[i] = null;
				}
			}
		}
		children = null;
	}

	public void updateChildren() {
		fillBackground();
		drawSkinBorder();
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if ((children[i] != null) && (children[i].widget != null)) {
					children[i].widget.draw(canvas);
				}
			}
		}
	}

	public void refreshChildren() {
		fillBackground();
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if ((children[i] != null) && (children[i].widget != null)) {
					children[i].widget.drawOver(canvas);
					children[i].widget.update();
				}
			}
		}
	}

	public void fillBackground() {
		canvas.setColor(backgroundColor);
		if (this.skin == null) {
			canvas.fillRect(0, 0, drawWidth, drawHeight);
		} else {
			// Insets apply on both sides, leaving the border strip for the skin tiles.
			canvas.fillRect(insetLeft, insetTop, drawWidth - 2 * insetLeft,
					drawHeight - 2 * insetTop);
		}

	}

	public void drawSkinBorder() {
		if (skin != null) {
			drawBorder(0, 0, drawWidth, drawHeight);
		}
	}

	public void clearCanvas() {
		this.canvas.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
	}

	public void clearPresses() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if ((children[i] != null) && (children[i].widget != null)) {
					children[i].widget.releasePress();
				}
			}
		}
		// Throws if called after releaseResources, since input is then null.
		input.clearFlags();
	}
}
