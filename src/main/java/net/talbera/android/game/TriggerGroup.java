/*
 * Holds up to capacity triggers and their anchors in parallel slots and polls them against one
 * shared TouchState. updateFlags runs checkTouch, isTriggered and wasReleased on each trigger in
 * that order and stores bit 1 for triggered and bit 2 for released, which isHit and isPressed read
 * back. tickTrigger updates one trigger's timing and clears the shared touch flags.
 */
package net.talbera.android.game;

public class TriggerGroup {
	public int tag;
	public GameSurfaceView view = null;
	public TouchState touches = null;
	public Trigger[] triggers = null;
	public Anchor[] anchors = null;
	/**
	 * Copied from the trigger's size when it is added; a later setSize on the trigger leaves these
	 * unchanged.
	 */
	public int[] triggerWidths = null;
	public int[] triggerHeights = null;
	public int count = 0;

	public boolean hapticEnabled = false;

	private int[] flags;
	public int capacity;

	public TriggerGroup(GameSurfaceView view, TouchState touches, int capacity, int tag) {
		this.view = view;
		this.touches = touches;
		this.tag = tag;
		this.capacity = capacity;
		this.triggers = new Trigger[capacity];
		this.anchors = new Anchor[capacity];
		this.flags = new int[capacity];
		this.triggerWidths = new int[capacity];
		this.triggerHeights = new int[capacity];
		this.count = 0;
	}

	public float getFlingX() {
		return touches.flingX;
	}

	public float getTriggerX(int index) {
		return triggers[index].touchX;
	}

	public int countTouches() {
		int result = 0;
		// Counts every pointer that is down, whether or not it hits a trigger.
		for (int i = 0; i < touches.pointerDown.length; i++) {
			if (touches.pointerDown[i]) {
				result++;
			}
		}
		return result;
	}

	public Trigger getTrigger(int index) {
		return triggers[index];
	}

	public void clear() {
		if (triggers != null) {
			// Walks every slot up to triggers.length, not just count.
			for (int i = 0; i < triggers.length; i++) {
				if (triggers[i] != null) {
					triggers[i].release();
				}
				triggers[i] = null;
				anchors[i] = null;
			}
		}

		count = 0;
	}

	public void tickTrigger(int index) {
		if (triggers[index] != null) {
			triggers[index].update();
		}

		touches.clearFlags();
	}

	public void setTriggerAlpha(int index, float alpha) {
		if (triggers[index] != null) {
			triggers[index].setAlpha(alpha);
		}
	}

	public void setTriggerFrame(int index, int frame) {
		if (triggers[index] != null) {
			triggers[index].setFrame(frame);
		}
	}

	public void add(Trigger trigger, Anchor anchor) {
		triggers[count] = trigger;
		anchors[count] = anchor;
		triggerWidths[count] = (int) trigger.getWidth();
		triggerHeights[count] = (int) trigger.getHeight();
		if (count < capacity) {
			count++;
		}
	}

	public void draw(CanvasRenderer renderer) {
		for (int i = 0; i < count; i++) {
			// Expects the first count slots to be filled; disabled triggers are not drawn but
			// updateFlags still checks them.
			if (triggers[i].enabled) {
				triggers[i].draw(renderer);
			}
		}
	}

	public boolean isBackPressed() {
		return touches.backPressed;
	}

	public boolean isHit(int index) {
		return (flags[index] & 1) != 0;
	}

	public float getFlingY() {
		return touches.flingY;
	}

	public float getTriggerY(int index) {
		return triggers[index].touchY;
	}

	public void updateFlags() {
		boolean hapticHit = false;
		for (int i = 0; i < count; i++) {
			if (triggers[i] != null) {
				if (triggers[i].checkTouch(touches)) {
					if(hapticEnabled) {
						// At most one 30 ms vibration per call, for the first new hit whose
						// pressed field is set.
						if(!hapticHit) {
							if(triggers[i].isPressed()) {
								view.vibrate(30L);
								hapticHit = true;	
							}
						}
					}
				}
				
				// Reset before each trigger's bits are set, so flags hold only this call's
				// results.
				flags[i] = 0;

				if (triggers[i].isTriggered()) {
					flags[i] |= 1;
				}

				if (triggers[i].wasReleased()) {
					flags[i] |= 2;
				}
			}
		}
	}

	public boolean advance(int trigger) {
		// Runs the mode-1 countdown outside updateFlags; used alongside isTriggered, it drains
		// twice per frame.
		return triggers[trigger].advanceCountdown();
	}

	public void dispose() {
		this.clear();
		this.view = null;
		this.touches = null;
		this.anchors = null;
		this.triggers = null;
	}

	public boolean isPressed(int index) {
		return (flags[index] & 2) != 0;
	}

	public boolean isFlung(int index) {
		// The index is ignored; every trigger shares the one fling state.
		return touches.isFlung();
	}
}
