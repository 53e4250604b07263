/*
 * A bomb that is either placed dormant under a cell (spawn, lane 0) and started by tryLaunch, or
 * thrown (launch, lane 1) and moved each tick by tick, snapToGround and applyGravity. update burns
 * the fuse. When the fuse ends at or above ground, a Blast and four Bullet sparks join GameScene's
 * lists, sound 5 plays, and GameScene.hideBomb hides the next bomb. die sends the bomb drifting
 * upward through driftStep until it leaves the camera.
 */
package net.talbera.android.kurukuru.engine;

/**
 * lane 0 is a placed, dormant bomb; lane 1 is a thrown one that moves under gravity.
 */
public class Bomb extends PhysicsActor {
	/**
	 * Frame cycle and fuse length, each indexed by lane. Both lanes burn 3000.
	 */
	public static final int[] frames = { 0, 1 };
	public static final int[] fuseTimes = { 3000, 3000 };

	public Bomb(int imageId, int frameTime) {
		super(imageId, frameTime, 19, 25, 2);
		setBounds(-1897, -5692,
				3795, 16000);
		setState(0);
		layerOrder = -1;
	}

	@Override
	public int getCellIndex() {
		return BoardState.cellIndexAt(posX, posY);
	}

	@Override
	public void update() {
		if (isActive())
			return;
		if (paused) {
			fall();
			return;
		}
		// Placed bombs do nothing until tryLaunch clears waiting.
		if (waiting) {
			return;
		}
		if (dying) {
			driftStep();
			return;
		}
		// The warning countdown runs before the player-flag check, so it ends even while bit 1 is
		// set.
		if (intangible) {
			launchDelay -= delta;
			if (launchDelay <= 0) {
				launchDelay = 0;
				intangible = false;
			}
		}
		if (GameScene.playerObject.hasFlag(1 << 1)) {
			return;
		}

		// Only the thrown bomb moves. The cell is read from the new position, snapToGround may
		// undo the step, and gravity then works against whichever cell remains.
		if (lane == 1) {
			super.tick();
			int cellIndex = BoardState.cellIndexAt(posX, posY);
			currentTile = BoardState.neighborCell(cellIndex, 0, 0);
			snapToGround();

			applyGravity();
		}

		// With animTime 450: 450/200 = 2, and 2 % 2 = 0, so frame 0. The frame flips every 200.
		frame = frames[animTime / 200 % frames.length];
		fuseTimer -= delta;
		// Fires when the fuse ends and posZ is not below 0. The blast starts from at least 3000.
		if (fuseTimer < 0 && posZ >= 0) {
			fuseTimer = 0;
			// The placed bomb is detached from its block. The thrown one is switched off and taken
			// out of renderList.
			if (lane == 0) {
				detachFromBlock();
			} else {
				setState(0);
				GameScene.renderList.remove(this);
			}
			// For example, posZ 1200 gives a blast height of 3000, while posZ 5000 keeps 5000.
			int dropHeight = posZ >= 3 * 1000 ? posZ : 3 * 1000;
			Blast blast = new Blast(55, delta);
			blast.respawnAt(posX, posY, dropHeight);
			// If either list rejects the blast, it is reset and no sparks or sound follow. When
			// blastList rejects it, renderList.add is not tried.
			if (GameScene.blastList.add(blast) < 0
					|| GameScene.renderList.add(blast) < 0) {
				blast.reset();
			} else {
				// Four sparks, 200 apart, cover the full 800-step circle.
				for (int i = 0; i < 4; i++) {
					Bullet spark = new Bullet(56, delta);
					spark.launch(0, posX, posY, dropHeight, i * 200);
					if (GameScene.bulletList.add(spark) < 0
							|| GameScene.renderList.add(spark) < 0) {
						// A rejected spark is deactivated on its own, and the remaining sparks are
						// still tried.
						spark.deactivate();
					}
				}
				GameScene.soundPlayer.play(5);
			}
			// This runs whether or not the blast was accepted, so a new bomb is hidden after every
			// fuse end.
			GameScene.hideBomb();
		}
		animTime += delta;
		if (animTime < 0)
			animTime = 0;
	}

	public int fuseTimer;
	/**
	 * The cell under the thrown bomb, refreshed each lane 1 tick and read by snapToGround,
	 * applyGravity and canDrop. A null value counts as having no floor.
	 */
	private Cell currentTile;

	/**
	 * The fuse stays 0 until tryLaunch sets it from fuseTimes[lane].
	 */
	@Override
	public void spawn(int x, int y, int z, int r) {
		setState(1);
		waiting = true;
		posX = x;
		posY = y;
		posZ = z;
		speed = 0;
		grounded = false;
		lane = 0;
		fuseTimer = 0;
		shadowSize = 1;
	}

	/**
	 * Thrown upward at verticalSpeed 100000 with a 3000 fuse in lane 1.
	 */
	public void launch(int x, int y, int z, int tx, int ty) {
		setState(1);
		waiting = false;
		posX = x;
		posY = y;
		posZ = z;
		// The heading points toward the target on the 800-step circle used by the cos and sin
		// tables.
		angle = MathUtil.angleTo(posX, posY, tx, ty, 800);
		speed = 30000;
		verticalSpeed = 100000;
		grounded = false;
		lane = 1;
		fuseTimer = fuseTimes[lane];
		shadowSize = 1;
		launched = true;
	}

	/**
	 * Works once per placement: only a dormant bomb can be started. It gives a 500 warning.
	 */
	@Override
	public boolean tryLaunch() {
		if (!waiting)
			return false;
		waiting = false;
		fuseTimer = fuseTimes[lane];
		animTime = 0;
		intangible = true;
		launchDelay = 500;
		return true;
	}

	@Override
	public int srcX() {
		return frame * spriteWidth;
	}

	/**
	 * Rises 60*delta per frame and is dropped once off screen.
	 */
	public void driftStep() {
		savePosition(posX, posY, posZ);
		posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
		posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
		// Unlike the thrown path, the rise ignores gravity. With delta 50, posZ gains 3000 per
		// tick.
		posZ += 60 * delta;
		if (!Camera.isVisible(this))
			setState(0);
	}

	@Override
	public int imageId() {
		return imageId;
	}

	// A hard enough landing on a free tile can make it give way
	private boolean canDrop() {
		// Never on an occupied, delayed or moving tile. At -150000 or faster it always drops. At
		// -100000 it drops only a type 1 tile that the player stands on.
		if (currentTile == null || currentTile.hiddenItem != null
				|| currentTile.item != null || currentTile.delayTimer > 0
				|| currentTile.isPathing()) {
			return false;
		} else if (verticalSpeed <= -150000) {
			return true;
		} else if (verticalSpeed <= -100000 && currentTile.type == 1) {
			int cellIndex = BoardState.cellIndexAt(GameScene.playerObject.posX,
					GameScene.playerObject.posY);
			Cell playerTile = BoardState.neighborCell(cellIndex, 0, 0);
			// The player's cell is found the same way as the bomb's, so the two compare equal only
			// when both stand on that cell.
			if (currentTile.equals(playerTile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Terminal fall speed is 160000.
	 */
	public void applyGravity() {
		// With delta 50, speed drops 25000 per tick. The launch speed of 100000 therefore reaches
		// zero after four ticks, and the cap is reached eight ticks after that.
		verticalSpeed -= 500 * delta;
		if (verticalSpeed < -160000) {
			verticalSpeed = -160000;
		}
		// For example, 100000 * 50 / 1000 lifts posZ by 5000.
		posZ += verticalSpeed * delta / 1000;
		// Cells that are missing or of type 0 or 9 have no floor. It falls until below
		// -height*1000; type 9 also places the splash.
		if (currentTile == null || currentTile.type == 0
				|| currentTile.type == 9) {
			if (posZ <= -spriteHeight * 1000) {
				if (currentTile != null
						&& currentTile.type == 9) {
					GameScene.splash.start(posX, posY,
							BoardState.waterStyle);
					GameScene.renderList
							.add(GameScene.splash);
				}
				setState(0);
			}
		} else if (posZ < currentTile.getLevel()) {
			// The bomb is set onto the floor before canDrop and the bounce, so it never rests
			// below the tile level.
			posZ = currentTile.getLevel();
			// canDrop reads verticalSpeed before the bounce reverses it. A type 1 tile first becomes
			// type 6.
			if (canDrop()) {
				switch (currentTile.type) {
				case 1:
					currentTile.type = 6;
					currentTile.startCrumble();
					break;
				case 6:
				case 7:
					currentTile.startCrumble();
					break;
				default:
					break;
				}
			}
			// It bounces back at 2/3 of the speed (-150000 becomes 100000) and halves its
			// horizontal speed.
			verticalSpeed = -verticalSpeed * 2 / 3;
			// For example, the launch speed of 30000 becomes 15000 after the first bounce and 7500
			// after the second.
			speed /= 2;
		}
	}

	@Override
	public int srcY() {
		return 0;
	}

	/**
	 * Entering a new block that is a wall for it or at the edge restores the previous position and
	 * turns 400 of 800.
	 */
	public void snapToGround() {
		if (isOnDifferentBlock()
				&& (BoardState.isWallFor(currentTile,
						this) || BoardState.isEdgeCell(currentTile))) {
			posX = prevX;
			posY = prevY;
			// Half of the circle reverses the heading, so 100 becomes 500 and 600 becomes 200.
			angle = (angle + 400) % 800;
			int cellIndex = BoardState.cellIndexAt(posX, posY);
			// The cell is read again from the restored position, so applyGravity uses the cell the
			// bomb is really over.
			currentTile = BoardState.neighborCell(cellIndex, 0, 0);
		}
	}

	@Override
	public void die(int damage) {
		super.die(damage);
		grounded = false;
		// The speed driftStep uses comes from here, and grounded is cleared so the bomb leaves the
		// floor.
		speed = 70000;
	}
}
