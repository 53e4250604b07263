/*
 * Base for moving board objects. It holds position with a saved previous position, sprite and
 * animation data, draw and state flags, and hit boxes. tick moves along angle by speed scaled by
 * delta, after savePosition keeps the old spot. touches and overlaps test hit boxes picked through
 * hitValue, and subclasses supply update and the sprite lookups.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Base for board objects. In state 0, isActive is true and the object is free; setState(1) claims
 * it.
 */
abstract class Actor {

  /**
   * Index into MathUtil's cos and sin tables in tick, so it must stay within their range.
   */
  public int angle;
  /**
   * Distance per 1000 delta units. With a table entry of 1000 and delta 1000, tick moves exactly
   * speed.
   */
  public int speed;
  public int targetX;
  public int targetY;

  public int hitWidth;
  public int hitHeight;

  /**
   * Parallel hit-box arrays indexed by hitValue. They are null until setBounds runs.
   */
  public int[] boundsX;
  public int[] boundsY;
  public int[] boundsW;
  public int[] boundsH;

  /**
   * Running animation clock that frame lookups divide by a frame length.
   */
  public int animTime;
  public int frame;
  public int kind;
  public int direction;
  public int posX;
  public int posY;
  public int posZ;
  /**
   * Set by savePosition, which tick calls before each move.
   */
  public int prevX;
  public int prevY;
  public int prevZ;
  public int imageId;
  public int spriteWidth;
  public int spriteHeight;
  public int frameCount;
  public int surfaceHeight;
  public boolean grounded;
  public int depth;
  public boolean visible;
  public int alpha;
  public int state;
  public boolean paused;
  public boolean dying;
  public boolean solid;
  public int shadowSize;
  public boolean intangible;
  public int layerOrder;
  public boolean frozen;
  public boolean collidable;
  public boolean alwaysShadow;
  public int scale;
  /**
   * Time step given as frameTime in the constructor and multiplied into every move.
   */
  public int delta;
  public int verticalSpeed;
  public int id;
  /**
   * Shared by all actors, since it is static.
   */
  static GameScene scene;

  /**
   * Objects start landed, at alpha 255 and scale 1000, with no bounds until setBounds.
   */
  public Actor(int imageId, int frameTime, int frameWidth, int frameHeight, int frameCount) {
    this.imageId = imageId;
    this.delta = frameTime;
    this.spriteWidth = frameWidth;
    this.spriteHeight = frameHeight;
    this.frameCount = frameCount;
    surfaceHeight = 0;
    grounded = true;
    depth = 0;
    visible = true;
    alpha = 255;
    state = 0;
    paused = false;
    dying = false;
    solid = true;
    shadowSize = 0;
    intangible = false;
    layerOrder = 0;
    frozen = false;
    collidable = false;
    scale = 1000;
  }

  // Remembers the position held before a move.
  public void savePosition(int x, int y, int z) {
    prevX = x;
    prevY = y;
    prevZ = z;
  }

  /**
   * Picks which bounds entry to test. Kind 0 uses entry 0 and kind 1 uses imageId() as the
   * index. Null or any other kind gives -1, meaning no hit.
   */
  public int hitValue(Actor compare) {
    if (compare == null) {
      return -1;
    } else {
      switch (compare.kind) {
        case 0:
          return 0;
        case 1:
          return compare.imageId();
        default:
          return -1;
      }
    }
  }

  /**
   * x1, y1, z1 place the other box, and h2, h3, h4 are its y offset, width and height. For example
   * posZ 0, boundsY 0 and boundsH 100 give a span of -100..0. An other box with z1 50, h2 0 and h4
   * 100 spans -50..50, so both z tests pass.
   */
  public boolean overlaps(int x1, int y1, int z1, int h1, int h2, int h3, int h4) {
    int hi = hitValue(this);
    // The horizontal test treats both boxes as circles of half their width. The vertical test
    // needs the two z spans to overlap strictly.
    return hi == -1 ? false
          : withinRadius(posX, posY, boundsW[hi] / 2, x1, y1, h3 / 2)
                && posZ - boundsY[hi] > z1 - h2 - h4
                && posZ - boundsY[hi] - boundsH[hi] < z1 - h2;
  }

  /**
   * The other actor's kind picks its box, while overlaps picks this actor's box from its own kind.
   * Both must be valid for a hit.
   */
  public boolean touches(Actor other) {
    int hi = hitValue(other);
    return hi == -1 ? false
          : overlaps(other.posX, other.posY, other.posZ, other.boundsX[hi], other.boundsY[hi],
                other.boundsW[hi], other.boundsH[hi]);
  }

  abstract void update();

  public boolean isActive() {
    return state == 0;
  }

  public void setState(int mode) {
    state = mode;
  }

  /**
   * There is always exactly one entry, so kind is reset to 0 to index it.
   */
  public void setBounds(int offX, int offY, int width, int height) {
    boundsX = new int[1];
    boundsY = new int[1];
    boundsW = new int[1];
    boundsH = new int[1];
    boundsX[0] = offX;
    boundsY[0] = offY;
    boundsW[0] = width;
    boundsH[0] = height;
    kind = 0;
  }

  public void tick() {
    // Saved first so that prevX, prevY and prevZ hold the spot before this step.
    savePosition(posX, posY, posZ);
    // Divisions run left to right and each one truncates. Speed 30000 with table entry 1000 and
    // delta 20 moves 600.
    posX += speed * MathUtil.cosTable[angle] / 1000 * delta / 1000;
    posY += speed * MathUtil.sinTable[angle] / 1000 * delta / 1000;
  }

  /**
   * Only marks the actor. Nothing here removes it or stops its movement.
   */
  public void die(int fromThisDirection) {
    dying = true;
    direction = fromThisDirection;
  }

  public boolean hasShadow() {
    return shadowSize != 0;
  }

  /**
   * For example (0,0) with radius 5 and (6,0) with radius 1 give 36 < 36, which is false.
   */
  public static boolean withinRadius(int x1, int y1, int r1, int x2, int y2, int r2) {
    // The test is strict, so touching circles do not count. (r1+r2) squared overflows int once
    // r1+r2 passes 46340.
    return MathUtil.squaredDistance(x1, y1, x2, y2) < (r1 + r2) * (r1 + r2);
  }

  abstract int getCellIndex();

  abstract int imageId();

  abstract int srcY();

  abstract int srcX();
}
