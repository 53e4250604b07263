/*
 * Drives a companion sprite that, on each unpaused frame, turns toward the runner in
 * GameScene.playerObject by fixed steps and advances its own animation. While paused it only runs
 * the shared state update. reset places it grounded and at rest, facing a given heading.
 */
package net.talbera.android.kurukuru.engine;

public class Partner extends Ball {
	public Partner(int imageId, int frameTime) {
		super(imageId, frameTime, 24, 26, 8);
		setBounds(-1897, -5692,
				3795, 14000);
		setState(0);
		layerOrder = -1;
	}

	@Override
	public void update() {
		if (paused) {
			super.updateState();
		} else {
			// Turns a fixed 50 of the 800 steps per frame, and only when off by 50 or more, so it
			// does not jitter around the heading.
			int targetRot = MathUtil.angleTo(posX, posY,
					GameScene.playerObject.posX, GameScene.playerObject.posY, 800);
			int diff = MathUtil.angleDiff(angle, targetRot, 800);
			if (MathUtil.absValue(diff) >= 50) {
				if (diff >= 0)
					angle = (angle + 50) % 800;
				else
					angle = (angle - 50 + 800) % 800;
			}
			// animTime / frameLengths[state] counts the frames elapsed and the modulo wraps it
			// over that state's list. For example, a length of 100, animTime 350 and 4 frames give
			// index 3.
			frame = frameTable[state][animTime / frameLengths[state]
					% frameTable[state].length];
			animTime += delta;
			if (animTime < 0)
				animTime = 0;
		}
	}

	@Override
	int getCellIndex() {
		return BoardState.cellIndexAt(posX, posY);
	}

	/**
	 * angle, targetAngle and turnAngle all start at r, so no turn is pending.
	 */
	public void reset(int x, int y, int z, int r) {
		setState(1);
		posX = x;
		posY = y;
		posZ = z;
		angle = r;
		targetAngle = r;
		turnAngle = angle;
		speed = 0;
		grounded = true;
		// setState(1) runs first and state is then written to 0 directly, so the field ends at 0
		// whatever setState left in it.
		state = 0;
		shadowSize = 1;
	}
}
