package net.talbera.android.kurukuru.engine;

/**
 * World coordinates are scaled by 1000; the view is 240000 by 290000 of them.
 */
public class Camera {
	public static int worldHeight;
	public static int worldWidth;
	public static int camX;
	public static int camY;
	public static int scrollX;
	public static int scrollY;
	public static int marginX;
	public static int marginY;
	public static int speed;
	public static int targetY;
	public static int targetX;
	public static int heading;
	public static int stepLength;

	/**
	 * Steps under 1000 in magnitude are dropped. Otherwise the step is clipped to keep camX in
	 * 0..worldWidth-240000 and added to scrollX. Returns the step applied.
	 */
	private static int moveHorizontal(int delta) {
		if (delta / 1000 == 0)
			delta = 0;
		else {
			if (camX + delta < 0)
				delta = -camX;
			else if (camX + delta > worldWidth - 240000)
				delta = worldWidth - 240000 - camX;
			camX += delta;
			scrollX += delta;
		}

		return delta;
	}

	/**
	 * While the target is at least stepLength away, moves stepLength along direction
	 * heading/1000. Nearer than that, it snaps to targetX. Distance is taken on coordinates
	 * divided by 100 and scaled back.
	 */
	public static void stepX() {
		if (MathUtil.distance(camX / 100, camY / 100, targetX / 100,
				targetY / 100)
				* 100L >= stepLength)
			moveHorizontal(stepLength * MathUtil.cosTable[heading / 1000] / 1000);
		else
			moveHorizontal(targetX - camX);
	}

	/**
	 * The clamp order matters: the world-edge clamps run last and override the margin clamps. The
	 * target is set to the position, so isAtTarget is true afterwards.
	 */
	public static void setPosition(int x, int y) {
		camX = x;
		camY = y;
		if (camX < marginX * 2)
			camX = marginX * 2;
		if (camY < 0)
			camY = 0;
		if (camX > worldWidth - 240000 - marginX * 2)
			camX = worldWidth - 240000 - marginX * 2;
		if (camY > worldHeight - 290000 - marginY * 0)
			camY = worldHeight - 290000 - marginY * 0;
		if (camX < 240000 - worldWidth)
			camX = 240000 - worldWidth;
		if (camY < 290000 - worldHeight)
			camY = 290000 - worldHeight;
		if (camX > worldWidth - 240000)
			camX = worldWidth - 240000;
		if (camY > worldHeight - 290000)
			camY = worldHeight - 290000;
		targetX = camX;
		targetY = camY;
		Camera.stepLength = speed * 320;
		scrollY = 0;
		scrollX = 0;
	}

	public static void configure(int worldWidth, int worldHeight, int marginX,
			int marginY, int actorSpeed) {
		Camera.worldWidth = worldWidth;
		Camera.worldHeight = worldHeight;
		Camera.marginX = marginX;
		Camera.marginY = marginY;
		Camera.speed = actorSpeed;
	}

	/**
	 * True when each axis is off by less than 1000.
	 */
	public static boolean isAtTarget() {
		return (camX - targetX) / 1000 == 0
				&& (camY - targetY) / 1000 == 0;
	}

	public static boolean overlapsScreen(int x, int y, int w, int h) {
		return x < camX + 240000 && x + w > camX
				&& y < camY + 290000 && y + h > camY;
	}

	public static boolean isVisible(Actor actor) {
		return overlapsScreen(BoardState.projectX(actor),
				BoardState.projectY(actor), actor.spriteWidth * 1000, actor.spriteHeight * 1000);
	}

	private static int moveVertical(int deltaY) {
		if (deltaY / 1000 == 0)
			deltaY = 0;
		else {
			if (camY + deltaY < 0)
				deltaY = -camY;
			else if (camY + deltaY > worldHeight - 290000)
				deltaY = worldHeight - 290000 - camY;
			camY += deltaY;
			scrollY += deltaY;
		}

		return deltaY;
	}

	public static void stepY() {
		if (MathUtil.distance(camX / 100, camY / 100, targetX / 100,
				targetY / 100)
				* 100L >= stepLength)
			moveVertical(stepLength * MathUtil.sinTable[heading / 1000] / 1000);
		else
			moveVertical(targetY - camY);
	}

	/**
	 * The given point is centred by subtracting half the view (120000, 145000), then clamped in
	 * the same order as setPosition. heading stores the 800-step direction times 1000; stepX and
	 * stepY divide it back into a table index.
	 */
	public static void setTarget(int targetX, int targetY) {
		Camera.targetX = targetX - 120000;
		Camera.targetY = targetY - 145000;
		if (Camera.targetX < marginX * 2)
			Camera.targetX = marginX * 2;
		if (Camera.targetY < 0)
			Camera.targetY = 0;
		if (Camera.targetX > worldWidth - 240000 - marginX * 2)
			Camera.targetX = worldWidth - 240000 - marginX * 2;
		if (Camera.targetY > worldHeight - 290000 - marginY * 0)
			Camera.targetY = worldHeight - 290000 - marginY * 0;
		if (Camera.targetX < 240000 - worldWidth)
			Camera.targetX = 240000 - worldWidth;
		if (Camera.targetY < 290000 - worldHeight)
			Camera.targetY = 290000 - worldHeight;
		if (Camera.targetX > worldWidth - 240000)
			Camera.targetX = worldWidth - 240000;
		if (Camera.targetY > worldHeight - 290000)
			Camera.targetY = worldHeight - 290000;
		heading = MathUtil.angleTo(camX, camY, Camera.targetX,
				Camera.targetY, 800) * 1000;
	}

	/**
	 * marginX and marginY must be nonzero here.
	 */
	public static void wrapOffsets() {
		scrollX = camX % marginX;
		scrollY = camY % marginY;
	}
}
