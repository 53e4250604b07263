/*
 * Rectangular touch area: the drawn sprite and the hit box share the top-left corner x, y but have
 * separate sizes, width by height for drawing and hitWidth by hitHeight for touches.
 */
package net.talbera.android.game;

public class RectTrigger extends Trigger {
	public float x, y;
	public float hitWidth, hitHeight;

	public RectTrigger(int type, int step) {
		super(type, step);
	}

	@Override
	public void draw(CanvasRenderer renderer) {
		if (sprite != null) {
			Frame frameToDraw = null;
			if (hitThisFrame()) {
				frameToDraw = getHoverFrame();
			} else {
				frameToDraw = currentFrame();
			}
			renderer.drawImageRegionScaled(sprite, (int) x, (int) y, (int) width, (int) height, frameToDraw.x, frameToDraw.y, frameToDraw.width, frameToDraw.height, getAlpha());
		}
	}

	@Override
	public boolean checkTouch(TouchState touches) {
		boolean result = false;

		for (int i = 0; i < touches.points.length; i++) {
			// Each pointer counts as a 1 by 1 square centred on it, so a touch on the box's edge
			// still hits.
			if (touches.pointerDown[i] && MathUtil.rectsIntersect(touches.points[i].x - .5f, touches.points[i].y - .5f, 1f, 1f, x, y, hitWidth, hitHeight)) {
				touchX = touches.points[i].x;
				touchY = touches.points[i].y;

				// The first hitting pointer ends the scan, and the result is true only for a new
				// press. Unlike the circular trigger, misses leave shownIndex unchanged.
				if (hitIndex == -1) {
					hitIndex = i;
					result = true;
				}

				return result;
			}
		}

		hitIndex = -1;

		return result;
	}

	@Override
	public void release() {
		super.release();
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setHitBox(float w, float h) {
		this.hitWidth = w;
		this.hitHeight = h;
	}
}
