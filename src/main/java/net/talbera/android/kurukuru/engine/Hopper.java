/*
 * An actor that hops from cell to cell on the board. While unpaused it finds the cell under it and
 * applies gravity against that cell's top. When grounded, it takes a random enterable neighbour
 * and moves 10000 units toward it, snapping to the target if it overshoots. Losing its cell (mode
 * 5) or standing on a type 9 cell (mode 6, which adds a splash) makes it fall and end below the
 * cell. die switches to mode 7, and stepForward then flies it off until the camera loses it. While
 * paused it only bounces on a floor at z 0.
 */
package net.talbera.android.kurukuru.engine;

public class Hopper extends Actor {

  /**
   * There is one row per mode, 0 to 7. Each entry is a sprite cell index, with two columns per
   * sheet row.
   */
  public static final int[][] animFrames = new int[][] {

    { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 1 }
  };
  /**
   * Index i is a side, and the hop mode for that side is i+1. Mode 1 is +x, 2 is +y, 3 is -x and 4
   * is -y.
   */
  public static final int[] dxTable = new int[] {

    1, 0, -1, 0
  };
  public static final int[] dyTable = new int[] {

    0, 1, 0, -1
  };
  /**
   * Indexed by mode, so slot 0 serves the idle mode and slots 1 to 4 serve the hops.
   */
  public static final int[] angles = new int[] { 0, 0, 200, 400, 600 };

  public int mode;
  private Cell target;
  public int hopSpeed;
  public int hopTargetX;
  public int hopTargetY;
  public int velocityY;
  public int impact;

  public Hopper(int imageId, int frameTime) {
    super(imageId, frameTime, 26, 26, 2);
    setBounds(-1897, -6008, 3795, 12000);
    setState(0);
    layerOrder = -1;
  }

  @Override
  public int imageId() {
    return imageId;
  }

  @Override
  public int srcX() {
    // Entry 1 (mode 7) gives column 1 on row 0. Entry 0 gives column 0.
    return animFrames[mode][frame] % 2 * spriteWidth;
  }

  @Override
  public int srcY() {
    return animFrames[mode][frame] / 2 * spriteHeight;
  }

  public boolean isSinking() {
    switch (mode) {
      case 5:
      case 6:
        return true;
      default:
        return false;
    }
  }

  /**
   * Returns false and changes nothing when isActive() is false. Otherwise it goes to state 1 and
   * resets through placeAt.
   */
  public boolean tryPlace(int x, int y, int z) {
    if (!isActive()) {
      return false;
    } else {
      setState(1);
      placeAt(x, y, z);
      return true;
    }
  }

  /**
   * The hop target equals the position, so no hop is pending. The vertical speed starts at 0, so
   * the first frames fall onto the cell.
   */
  public void placeAt(int x, int y, int z) {
    posX = x;
    posY = y;
    posZ = z;
    hopTargetX = x;
    hopTargetY = y;
    angle = 0;
    hopSpeed = 8000;
    speed = 0;
    velocityY = 0;
    mode = 0;
    grounded = false;
    impact = 0;
    shadowSize = 1;
    collidable = true;
  }

  public void aimAt(int duration, int targetX, int targetY) {
    angle = MathUtil.angleTo(posX, posY, targetX, targetY, 800);
    this.targetX = targetX;
    this.targetY = targetY;
    speed = (int) MathUtil.distance(posX / 100, posY / 100, targetX / 100, targetY / 100)
        * 100 * 1000 / duration;
    // Like the bullet steering, the speed covers the distance in the given duration. Setting mode
    // 0 drops any hop in progress.
    mode = 0;
  }

  @Override
  void update() {
    if (isActive()) {
      return;
    } else if (paused) {
      updateGrounded();
    } else if (dying) {
      stepForward();
    } else if (!GameScene.playerObject.hasFlag(2)) {
      super.tick();
      // target must be set before applyGravity, which reads it to pick modes 5 and 6 and to land.
      target = BoardState.neighborCell(BoardState.cellIndexAt(posX, posY), 0, 0);
      applyGravity();
      switch (mode) {
        case 0:
          frame = animTime / 500 % animFrames[mode].length;
          if (grounded) {
            mode = chooseStepDirection();
            if (mode >= 1 && mode <= 4) {
              speed = hopSpeed;
              angle = angles[mode];
              // For mode 1, hopTargetX = posX + 10000. Mode 1 ends when posX passes that value.
              hopTargetX = posX + dxTable[mode - 1] * 10000;
              hopTargetY = posY + dyTable[mode - 1] * 10000;
            }
          }
          break;
        case 1:
          if (hopTargetX < posX) {
            posX = hopTargetX;
            mode = 0;
            speed = 0;
          }
          // The frame counts progress through the 10000-unit hop, in steps of 1666. Halfway gives
          // 5000/1666 = 3, but it is clamped to the last entry of the mode's row, which is 0 here.
          frame = (posX + 10000 - hopTargetX) / 1666;
          if (frame < 0) {
            frame = 0;
          }
          if (frame > animFrames[mode].length - 1) {
            frame = animFrames[mode].length - 1;
          }
          break;
        case 2:
          if (hopTargetY < posY) {
            posY = hopTargetY;
            mode = 0;
            speed = 0;
          }
          frame = (posY + 10000 - hopTargetY) / 1666;
          if (frame < 0) {
            frame = 0;
          }
          if (frame > animFrames[mode].length - 1) {
            frame = animFrames[mode].length - 1;
          }
          break;
        case 3:
          if (hopTargetX > posX) {
            posX = hopTargetX;
            mode = 0;
            speed = 0;
          }
          frame = (hopTargetX + 10000 - posX) / 1666;
          if (frame < 0) {
            frame = 0;
          }
          if (frame > animFrames[mode].length - 1) {
            frame = animFrames[mode].length - 1;
          }
          break;
        case 4:
          if (hopTargetY > posY) {
            posY = hopTargetY;
            mode = 0;
            speed = 0;
          }
          frame = (hopTargetY + 10000 - posY) / 1666;
          if (frame < 0) {
            frame = 0;
          }
          if (frame > animFrames[mode].length - 1) {
            frame = animFrames[mode].length - 1;
          }
          break;
        case 5:
          if (target == null) {
            if (posZ <= -40000) {
              setState(0);
            }
            break;
          } else {
            // With no cell, the limit is absolute at -40000. Otherwise it is 40000 below the
            // cell's height.
            if (posZ <= target.posZ - 40000) {
              setState(0);
            }
          }
          break;
        // applyGravity ran first and sets mode 5 whenever target is null, so target here is never
        // null.
        case 6:
          // The window spans one frame of fall at the 160000 cap (delta*160), so at that speed
          // the splash starts once while passing 20000 below the cell.
          if (posZ <= target.posZ - 20000
                && posZ > target.posZ - 20000 - delta * 160) {
            GameScene.splash.start(posX, posY, BoardState.waterStyle);
            GameScene.renderList.add(GameScene.splash);
          }
          if (posZ <= target.posZ - 30000
                && posZ > target.posZ - 30000 - delta * 160) {
            setState(0);
          }
          break;
        default:
          frame = 0;
          break;
      }
      if (impact > 0) {
        // At a delta of 16 this removes 9600 per frame, so 255000 falls to 0 in about 27 frames.
        impact -= delta * 600;
        if (impact < 0) {
          impact = 0;
        }
      }
      animTime += delta;
      // If the sum wraps past the int range, the animation restarts at 0.
      if (animTime < 0) {
        animTime = 0;
      }
    }
  }

  public boolean isEnterable(Cell cellData) {
    if (cellData == null) {
      return false;
    } else {
      // A type of 0, 9 ('\t'), 10 ('\n') or 17 ('\021') is not enterable.
      switch (cellData.type) {
        case 0:
        case '\t':
        case '\n':
        case '\021':
          return false;
        default:
          return true;
      }
    }
  }

  public void applyGravity() {
    // No cell or type 0 means mode 5, and type 9 means mode 6. Either one replaces a hop in
    // progress.
    if (target == null || target.type == 0) {
      mode = 5;
      grounded = false;
    } else if (target != null && target.type == 9) {
      mode = 6;
      grounded = false;
    }
    grounded = false;
    // delta*5000/25 is delta*200, which is 3200 at a delta of 16. Downward speed is capped at
    // 160000.
    velocityY -= delta * 5000 / 25;
    if (velocityY < -160000) {
      velocityY = -160000;
    }
    posZ += velocityY * delta / 1000;
    // Landing snaps to the cell top, sets full impact and bounces back up at 160000. Cells with
    // type 0 or 9 never catch the hopper.
    if (target != null && target.type != 0 && target.type != 9
          && posZ < target.posZ + target.getSurfaceOffset()) {
      posZ = target.posZ + target.getSurfaceOffset();
      grounded = true;
      impact = 255000;
      velocityY = 160000;
    }
  }

  @Override
  public void die(int direction) {
    super.die(direction);
    grounded = false;
    speed = 70000;
    mode = 7;
  }

  /**
   * This is the paused path. It uses applyFall, which uses the z 0 floor instead of the board.
   */
  public void updateGrounded() {
    frame = animTime / 500 % animFrames[mode].length;
    applyFall();
    super.tick();
    if (impact > 0) {
      impact -= delta * 600;
      if (impact < 0) {
        impact = 0;
      }
    }
    animTime += delta;
    if (animTime < 0) {
      animTime = 0;
    }
  }

  public int chooseStepDirection() {
    int result = 0;
    // Neighbours are tried in shuffled order, so the first enterable side is random. The result is
    // index+1, or 0 when none is.
    int[] shuffledIndices = Utils.shuffledRange(4, 0);
    int playerCellIndex = BoardState.cellIndexAt(posX, posY);
    for (int i = 0; i < 4; i++) {
      Cell neighborCell = BoardState.neighborCell(playerCellIndex, dxTable[shuffledIndices[i]],
            dyTable[shuffledIndices[i]]);
      if (neighborCell != null && isEnterable(neighborCell)) {
        result = shuffledIndices[i] + 1;
        break;
      }
    }
    return result;
  }

  public void stepForward() {
    savePosition(posX, posY, posZ);
    // direction comes from Actor and is taken as an index into the sine and cosine tables. The
    // table values are scaled by 1000, and speed is 70000 after die. posZ rises by delta*60 each
    // frame.
    posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
    posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
    posZ += delta * 60;
    frame = (frame + 1) % animFrames[mode].length;
    if (!Camera.isVisible(this)) {
      setState(0);
    }
  }

  void applyFall() {
    grounded = false;
    velocityY -= delta * 5000 / 25;
    if (velocityY < -160000) {
      velocityY = -160000;
    }
    posZ += velocityY * delta / 1000;
    // The floor is fixed at 0. The bounce matches applyGravity: full impact and an upward speed of
    // 160000.
    if (posZ < 0) {
      posZ = 0;
      grounded = true;
      impact = 255000;
      velocityY = 160000;
    }
  }

  @Override
  public int getCellIndex() {
    return BoardState.cellIndexAt(posX, posY);
  }
}
