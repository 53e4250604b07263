/*
 * Base for touch areas. A subclass's checkTouch stores the touching pointer in hitIndex, and
 * isTriggered interprets it by type. hitThisFrame copies a hit into shownIndex, and wasReleased
 * uses that copy to see the lift. countdown, step and waiting time modes 1 and 2, and update
 * resets them each frame.
 */
package net.talbera.android.game;

public abstract class Trigger {
	public int type = 0;
	public boolean pressed = false;
	public boolean enabled = true;
	public int hitIndex;
	public int frameIndex;
	public int shownIndex;
	public Frame[] hoverFrames;
	public Frame[] frames;
	public float touchX, touchY;
	public float width, height;
	public float alpha = 255;

	public BitmapLayer sprite;
	private boolean waiting;
	private int countdown;
	private int step;

	public Trigger(int type, int step) {
		reset(step);
		this.type = type;
	}

	public float getWidth() { 
		return width;
	}

	public Frame currentFrame() {
		return frames[frameIndex];
	}

	public void update() {
		// After a release, the first update only clears waiting and the next one zeroes countdown.
		if (!waiting) {
			countdown = 0;
		}

		if (!hitThisFrame()) {
			waiting = false;
		}
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void reset(int step) {
		hitIndex = -1;
		shownIndex = -1;
		waiting = false;
		countdown = 0;
		this.step = step;
		touchX = 0;
		touchY = 0;

		pressed = false;
		frameIndex = 0;
	}

	public abstract void draw(CanvasRenderer renderer);

	public void setSprite(BitmapLayer image, Frame[] frames, Frame[] hoverFrames) {
		this.sprite = image;
		this.frames = frames;
		// Without hover frames the normal frames are reused, so getHoverFrame always has an array.
		this.hoverFrames = (hoverFrames == null) ? frames : hoverFrames;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public boolean isPressed() {
		return pressed;
	}

	protected abstract boolean checkTouch(TouchState touches);

	public float getHeight() {
		return height;
	}

	public Frame getHoverFrame() {
		return hoverFrames[frameIndex];
	}

	public void release() {
		sprite = null;
		frames = null;
		hoverFrames = null;
	}

	public void setFrame(int frameIndex) {
		if (frames != null) {
			this.frameIndex = frameIndex;
			if(this.frameIndex > frames.length - 1) {
				this.frameIndex = frames.length - 1;
			}
		}
	}

	public boolean isTriggered() {
		if (enabled) {
			switch (type) {
			case 0: // fires while touched
				return hitThisFrame();
			case 1: // fires on touch, then waits
				return advanceCountdown();
			case 2: // fires in pulses
				return tickPulse();
			}
		}

		return false;
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * draw calls this too, so drawing a held trigger also sets up wasReleased.
	 */
	public boolean hitThisFrame() {
		boolean r;
		r = (hitIndex != -1);

		if (r) {
			shownIndex = hitIndex;
		}

		return r;
	}

	public boolean advanceCountdown() {
		boolean r = false;

		if (countdown > 0) {
			countdown -= step;

			if (countdown <= 0) {
				countdown = 0;
			} else {
				waiting = true;
				return r;
			}
		}

		if (!waiting && hitThisFrame()) {
			// With step 20, the next five calls return false while 100 drains to 0. waiting then
			// blocks another fire until update sees no hit.
			countdown = 100;
			waiting = true;
			r = true;
		}

		return r;
	}

	public boolean tickPulse() {
		if (!hitThisFrame()) {
			return false;
		}
		boolean r = true;

		// While held, fires at once and loads 500, stays silent until step has drained it, then
		// fires on every call until update resets the countdown.
		if (countdown == 0 && !waiting) {
			countdown = 500;
			waiting = true;
		} else {
			countdown -= step;

			if (countdown < 1) {
				// Held at 1 so each later call drops below 1 again and fires.
				countdown = 1;
			} else {
				r = false;
			}
		}

		return r;
	}

	public boolean wasReleased() {
		boolean result = false;
		if (enabled) {
			// True once after the pointer lifts: hitIndex is gone but shownIndex still holds it.
			// Clearing shownIndex stops a repeat.
			result = (hitIndex == -1 && shownIndex != -1);
			if(result) {
				shownIndex = -1;	
			}
		}
		return result;
	}
}
