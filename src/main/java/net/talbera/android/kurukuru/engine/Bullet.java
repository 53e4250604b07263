/*
 * A projectile actor that flies from a launch point, is moved each frame by the Actor tick, and is
 * switched to state 0 once it leaves the board or the camera view, or ends inside a tall cell.
 * launch fixes speed and type, and steerTo replaces heading and speed so the bullet covers the
 * distance to a target in a given duration. The type in variant chooses both the sprite column and
 * which bounds checks update runs. die and deactivate both end in state 0.
 */
package net.talbera.android.kurukuru.engine;

public class Bullet extends Actor {

  public int variant;

  public Bullet(int imageId, int frameTime) {
    super(imageId, frameTime, 12, 12, 1);
    setBounds(-1581, -3478, 3162, 10000);
    setState(0);
    layerOrder = -1;
  }

  @Override
  public int imageId() {
    return imageId;
  }

  @Override
  public int srcY() {
    return 0;
  }

  @Override
  public int srcX() {
    return variant * spriteWidth;
  }

  /**
   * State 1 marks the bullet live. Every launch uses the same speed of 30000.
   */
  public void launch(int type, int x, int y, int z, int angle) {
    setState(1);
    posX = x;
    posY = y;
    posZ = z;
    this.angle = angle;
    variant = type;
    speed = 30000;
    grounded = false;
    // Shadow size 2 while in flight.
    shadowSize = 2;
  }

  public void place(int x, int y, int z, int angle, boolean landed) {
    posX = x;
    posY = y;
    posZ = z;
    this.grounded = landed;
  }

  public void deactivate() {
    setState(0);
  }

  public void steerTo(int duration, int targetX, int targetY) {
    angle = MathUtil.angleTo(posX, posY, targetX, targetY, 800);
    this.targetX = targetX;
    this.targetY = targetY;
    // The distance uses coordinates divided by 100 and is scaled back up, so a distance of 500
    // with a duration of 1000 gives 500*100*1000/1000 = 50000. A duration of 0 throws
    // ArithmeticException.
    speed = (int) MathUtil.distance(posX / 100, posY / 100, targetX / 100, targetY / 100)
          * 100 * 1000 / duration;
  }

  public void shift(int dx, int dy, int dz, int dAngle, boolean landed) {
    posX += dx;
    posY += dy;
    posZ += dz;
    this.grounded = landed;
  }

  public void updateDrop() {
    tick();
  }

  @Override
  public void update() {
    if (isActive()) {
      return;
    } else if (paused) {
      updateDrop();
    } else if (!GameScene.playerObject.hasFlag(2)
          || variant != 0) {
      // Variant 1 is checked against the camera and then falls into the board check. Variant 0
      // gets only the board check, and other variants get neither. Each bullet that reaches this
      // branch is ticked and then tested against tall cells.
      switch (variant) {
        case 1:
          if (!Camera.isVisible(this)) {
            deactivate();
          }
          // falls through to the board check
        case 0:
          if (!BoardState.isOnBoard(this)) {
            deactivate();
          }
          break;
        default:
          break;
      }
      tick();
      if (BoardState.isInsideTallCell(this)) {
        deactivate();
      }
      return;
    }
  }

  @Override
  public int getCellIndex() {
    return BoardState.cellIndexAt(posX, posY);
  }

  @Override
  public void die(int fromThisDirection) {
    super.die(fromThisDirection);
    // Clearing dying after the base call keeps the bullet from staying in a dying phase, so it
    // goes straight to state 0.
    dying = false;
    setState(0);
  }
}
