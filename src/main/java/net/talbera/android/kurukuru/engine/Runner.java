package net.talbera.android.kurukuru.engine;

public class Runner extends Ball {
	public Runner(int x, int y) {
		super(x, y, 24, 26, 8);
		setCollisionBox(-1897, -5692,
				3795, 14000);
		setState(0);
		sortOrder = -1;
	}

	@Override
	public void advanceFrame() {
		if (falling) {
			super.updateState();
		} else {
			// Turns a fixed 50 of the 800 steps per frame, and only when off by 50 or more, so it
			// does not jitter around the heading.
			int targetRot = MathUtil.angleTo(posX, posY,
					GameScene.playerObject.posX, GameScene.playerObject.posY, 800);
			int diff = MathUtil.angleDiff(angle, targetRot, 800);
			if (MathUtil.abs(diff) >= 50) {
				if (diff >= 0)
					angle = (angle + 50) % 800;
				else
					angle = (angle - 50 + 800) % 800;
			}
			frame = stateFrames[state][animTime / frameDurations[state]
					% stateFrames[state].length];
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
		moveSpeed = 0;
		solid = true;
		state = 0;
		life = 1;
	}
}
