/*
 * Circular touch area: draw centres the sprite on centerX, centerY and uses the hover frame while
 * a pointer is on it, and checkTouch tests pointers against radius.
 */
package net.talbera.android.game;

public class CircleTrigger extends Trigger {
	public float centerX;
	public float centerY;
	public float radius;

	public CircleTrigger(int type, int step) {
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
			renderer.drawImageRegionScaled(sprite, (int) (centerX - width / 2), (int) (centerY - height / 2), (int) (width), (int) (height), frameToDraw.x, frameToDraw.y, frameToDraw.width, frameToDraw.height, getAlpha());
		}
	}

	@Override
	public boolean checkTouch(TouchState touches) {
		boolean result = false;

		for (int i = 0; i < touches.points.length; i++) {
			if (touches.pointerDown[i]) {
				// Both points are cut to whole pixels before squaring. Centre (100,100), radius 20
				// and touch (112,116) give 144 + 256 = 400, which counts as inside.
				if (MathUtil.squaredDistance((long) centerX, (long) centerY, (long) touches.points[i].x, (long) touches.points[i].y) <= radius * radius) {
					touchX = touches.points[i].x;
					touchY = touches.points[i].y;

					// Only a new press returns true; during the same hold hitIndex is already set.
					if (hitIndex == -1) {
						hitIndex = i;
						result = true;
					}

					return result;
				} else {
					// A pointer down outside the circle clears shownIndex, so wasReleased stays
					// false until a hit sets it again.
					shownIndex = -1;
				}
			}
		}

		hitIndex = -1;

		return result;
	}

	@Override
	public void release() {
		super.release();
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public void setCenter(float x, float y) {
		this.centerX = x;
		this.centerY = y;
	}
}
