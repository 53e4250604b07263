/*
 * Base class for panel children: it holds the box, the active flag and press tracking driven by
 * the parent panel's TouchState. pressedIndex is the pointer holding the widget or -1, and
 * lastPressedIndex its previous value, which lets a release be detected on the next check. pressed
 * is a one-shot flag set by tryPress and cleared by releasePress only after the pointer lifts.
 * Subclasses supply drawing, hit testing and release behavior, and parent must be set before any
 * touch method runs.
 */
package net.talbera.android.game;

import android.graphics.PointF;

public abstract class Widget {
	public float x;
	public float y;
	public float width;
	public float height;
	public float touchX;
	public float touchY;
	public Panel parent = null;
	public boolean hapticEnabled = true;
	public boolean active = true;
	public boolean pressed;
	public int pressedIndex;
	public int lastPressedIndex;

	public Widget(float xpos, float ypos, float width, float height) {
		setPosition(xpos, ypos);
		setSize(width, height);
		this.pressed = false;
		this.pressedIndex = -1;
		this.lastPressedIndex = -1;
	}

	public abstract void update();

	public void setPosition(float xpos, float ypos) {
		this.x = xpos;
		this.y = ypos;
	}

	public abstract void draw(CanvasRenderer renderer);

	public void setActive(boolean flag) {
		this.active = flag;
	}

	public boolean isHapticEnabled() {
		return this.hapticEnabled;
	}

	public abstract boolean hitTest(PointF point);

	public abstract void onRelease();

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public abstract void drawOver(CanvasRenderer renderer);

	// Returns true only for the pointer that newly touches this widget.
	public boolean checkTouch() {
		boolean pressed = false;
		for (int i = 0; i < parent.input.points.length; i++) {
			if (!parent.input.pointerDown[i] || !active || !hitTest(parent.input.points[i])) continue;
			touchX = parent.input.points[i].x;
			touchY = parent.input.points[i].y;
			// Already held: returns false without changing the indices, so one hold yields true
			// only once.
			if (pressedIndex != -1) return pressed;
			lastPressedIndex = pressedIndex;
			pressedIndex = i;
			if (isHapticEnabled()) {
				parent.view.vibrate(30L);
			}
			pressed = true;
			return pressed;
		}
		// No pointer hits: the holding pointer moves to lastPressedIndex so isReleasedOnSelf can
		// see it, until the next call sets it to -1.
		lastPressedIndex = pressedIndex;
		pressedIndex = -1;
		return pressed;
	}

	public void releasePress() {
		boolean down = pressedIndex != -1;
		// Cleared only once no pointer holds the widget, so tryPress cannot fire twice during one
		// hold.
		if (!down) {
			pressed = false;
		}
	}

	public boolean isPressed() {
		return (pressedIndex != -1);
	}

	public boolean tryPress() {
		boolean result = false;
		if ((!pressed) && (pressedIndex != -1)) {
			pressed = true;
			result = true;
		}
		return result;
	}

	public boolean isReleasedOnSelf() {
		// True on the check right after release, when the stored point for the pointer that held
		// it still hits the widget.
		return (pressedIndex == -1)
				&& (lastPressedIndex != -1)
				&& (hitTest(parent.input.points[lastPressedIndex]));
	}
}
