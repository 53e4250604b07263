/*
 * Drives one actor through a state machine inside update, which player flag bit 1 can freeze.
 * State 0 eases posZ to 5000 above the current cell's level. State 1 accelerates and sometimes
 * picks a turn toward the player. States 2 and 3 rotate the angle until targetAngle is reached.
 * turnBackAtEdge runs after each step: it undoes moves onto missing or type 0 or 17 cells, and it
 * drops back to state 0 when the height no longer matches. Once killed, die and driftStep take
 * over.
 */
package net.talbera.android.kurukuru.engine;

public class Chaser extends Actor {
	/**
	 * Seven steps per cycle; entries 0, 5 and 6 are 0. srcX reads from this table except
	 * while dying.
	 */
	public static final int[] frames = new int[7];

	static {
		frames[1] = 1;
		frames[2] = 2;
		frames[3] = 2;
		frames[4] = 1;
	}

	public Chaser(int imageId, int frameTime) {
		super(imageId, frameTime, 42, 27, 4);
		setBounds(-1897, -6325,
				3795, 15000);
		setState(0);
		// Within a shared cell, EntityList.sort places lower layerOrder first, so this actor sorts
		// ahead of actors with higher layerOrder in the same cell.
		layerOrder = -1;
	}

	@Override
	int getCellIndex() {
		return BoardState.cellIndexAt(posX, posY);
	}

	/**
	 * paused and dying run before the player-flag check, so they continue while bit 1 is set;
	 * everything else freezes.
	 */
	@Override
	void update() {
		// EntityList treats an actor whose isActive() is true as free, so nothing runs for it
		// here.
		if (isActive())
			return;
		if (paused) {
			animate();
			return;
		}
		if (dying) {
			driftStep();
			return;
		}
		if (GameScene.playerObject.hasFlag(1 << 1)) {
			return;
		}

		super.tick();
		int cellIndex = BoardState.cellIndexAt(posX, posY);
		currentTile = BoardState.neighborCell(cellIndex, 0, 0);

		switch (state) {
		case 0:
			speed = 0;
			if (currentTile == null) {
				state = 1;
			} else if (posZ > currentTile.getLevel() + 5000) {
				// Sinks by 80*delta per update and snaps exactly to the level, so turnBackAtEdge's
				// equality test on posZ then holds.
				posZ -= 8 * 10 * delta;
				if (posZ <= currentTile.getLevel() + 5000) {
					posZ = currentTile.getLevel() + 5000;
					state = 1;
				}
			} else {
				posZ += 8 * 10 * delta;
				if (posZ >= currentTile.getLevel() + 5000) {
					posZ = currentTile.getLevel() + 5000;
					state = 1;
				}
			}
			break;

		case 1:
			speed += chargeRate;
			if (speed > 10000) {
				speed = 10000;
			}
			// About one update in 50 picks a turn direction at random and aims targetAngle at the
			// player on the 800-step circle.
			if (Utils.randomBelow(50) == 0) {
				if (Utils.randomBelow(2) == 0) {
					state = 2;
				} else {
					state = 3;
				}
				targetAngle = MathUtil.angleTo(posX, posY,
						GameScene.playerObject.posX, GameScene.playerObject.posY,
						800);
			}
			break;

		case 2:
			// With delta 50 this turns 2*50/5 = 20 of 800 steps per update before angleDiff is
			// checked.
			angle = (angle + 2 * delta / 5) % 800;
			if (MathUtil.angleDiff(angle, targetAngle, 800) <= 0) {
				angle = targetAngle;
				state = 1;
			}
			break;

		case 3:
			angle = (angle - 2 * delta / 5 + 800) % 800;
			if (MathUtil.angleDiff(angle, targetAngle, 800) >= 0) {
				angle = targetAngle;
				state = 1;
			}
			break;
		default:
			break;
		}

		turnBackAtEdge();
		// Example: animTime 400 gives 400/80 % 7 = 5, which frames maps to 0.
		frame = animTime / 80 % frames.length;
		animTime += delta;
		if (animTime < 0)
			animTime = 0;
	}

	public int energy;
	public int chargeRate;
	public int state;
	public int targetAngle;
	private Cell currentTile;

	public void reset(int x, int y, int z, int r) {
		posX = x;
		posY = y;
		posZ = z;
		angle = r;
		targetAngle = r;
		energy = 10000;
		speed = 0;
		chargeRate = 1000;
		state = 0;
		grounded = false;
		shadowSize = 1;
		collidable = true;
	}

	public void setPosition(int x, int y, int z, int r,
			boolean inherit) {
		posX = x;
		posY = y;
		posZ = z;
	}

	public boolean hasMoved() {
		// Compares cells, not coordinates, so motion within one cell does not count as moving.
		return BoardState.cellIndexAt(posX, posY) != BoardState.cellIndexAt(prevX, prevY);
	}

	public boolean tryRespawn(int x, int y, int z, int r) {
		// Only a freed actor (isActive() true) can be reused; reset leaves state 0, so it first
		// settles its height.
		if (!isActive()) {
			return false;
		}
		setState(1);
		reset(x, y, z, r);
		return true;
	}

	@Override
	public int srcX() {
		return (dying ? frame : frames[frame]) * spriteWidth;
	}

	/**
	 * Moves along direction and rises 60*delta per frame. frame 3 is used directly because
	 * srcX skips the table while dying. It is dropped once off screen.
	 */
	public void driftStep() {
		savePosition(posX, posY, posZ);
		posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
		posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
		posZ += 60 * delta;
		frame = 3;
		if (!Camera.isVisible(this))
			setState(0);
	}

	/**
	 * duration must be nonzero. speed is the distance times 1000 / duration.
	 */
	public void aimAt(int duration, int targetX, int targetY) {
		angle = MathUtil.angleTo(posX, posY, targetX, targetY, 800);
		targetAngle = angle;
		this.targetX = targetX;
		this.targetY = targetY;
		// Example: a target 50000 units away with duration 1000 gives distance 500, then 500 * 100
		// * 1000 / 1000 = 50000.
		this.speed = (int) MathUtil.distance(posX / 100, posY / 100,
				targetX / 100, targetY / 100) * 100 * 1000 / duration;
		state = 1;
	}

	public void nudge(int dx, int dy, int dz, int dr,
			boolean inherit) {
		posX += dx;
		posY += dy;
		posZ += dz;
	}

	@Override
	public int imageId() {
		return imageId;
	}

	public void turnBackAtEdge() {
		if (hasMoved()
				&& (currentTile == null
						|| currentTile.type == 0 || currentTile.type == 17)) {
			posX = prevX;
			posY = prevY;
			// Adding 400 of 800 steps reverses the heading; the cell is looked up again because
			// the position was restored.
			angle = (angle + 400) % 800;
			int cellIndex = BoardState.cellIndexAt(posX, posY);
			currentTile = BoardState.neighborCell(cellIndex, 0, 0);
			state = 1;
		}
		// Any mismatch between posZ and the cell's level plus 5000, such as after stepping onto a
		// cell at another level, stops the actor and sends it back to state 0 to settle.
		if (currentTile != null && currentTile.getLevel() + 5000 != posZ) {
			state = 0;
			speed = 0;
		}
	}

	@Override
	public int srcY() {
		return 0;
	}

	public void animate() {
		// Used while paused: keeps the frame, tick and animTime advancing without the state
		// machine or edge checks.
		frame = animTime / 80 % frames.length;
		super.tick();
		animTime += delta;
		if (animTime < 0)
			animTime = 0;
	}

	/**
	 * Becomes non-solid and gets the speed driftStep moves with.
	 */
	@Override
	public void die(int direction) {
		super.die(direction);
		grounded = false;
		speed = 70000;
	}
}
