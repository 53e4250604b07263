/*
 * Moves a creature one 10000-unit cell at a time in four directions, chosen at random among
 * enterable neighbours. On each update a paused wanderer sinks to posZ 0, a dying one flies off
 * through moveStep, and otherwise it ticks, re-reads targetBlock, lets adjustForBlock settle its
 * height and mode, then runs its mode. mode selects both the behaviour and the FRAMES row. A move
 * mode ends back in MODE_WAIT once the actor passes targetX or targetY, and MODE_FALL and
 * MODE_SINK end by removal.
 */
package net.talbera.android.kurukuru.engine;

public class Wanderer extends Actor {
   public int mode;
   private Cell targetBlock;
   public int frameDelay;
   public int searchRange;
   public int targetX;
   public int targetY;
   /**
    * Indexed by mode. Each value is a cell on a sheet four frames wide. srcX uses value % 4
    * and srcY uses value / 4, so 9 is column 1, row 2.
    */
   public static final int[][] FRAMES = {
      { 0, 1 }, { 2, 3, 4, 5, 6 }, { 7, 8, 9, 10, 11 }, { 6, 5, 4, 3, 2 },
      { 11, 10, 9, 8, 7 }, { 1 }, { 1 }, { 0, 1, 2, 3, 4, 5 }
   };
   /**
    * Indexed by mode: modes 1 to 4 face 0, 200, 400 and 600 out of 800 angle units.
    */
   public static final int[] ANGLES = { 0, 0, 200, 400, 600 };
   /**
    * DX and DY are indexed by mode - 1: right is +X, up is +Y, left is -X, down is -Y.
    */
   public static final int[] DX = { 1, 0, -1, 0 };
   public static final int[] DY = { 0, 1, 0, -1 };
   public static final int SPEED_WAIT = 0;
   public static final int MODE_WAIT = 0;
   public static final int MODE_MOVE_R = 1;
   public static final int MODE_MOVE_U = 2;
   public static final int MODE_MOVE_L = 3;
   public static final int MODE_MOVE_D = 4;
   public static final int MODE_FALL = 5;
   public static final int MODE_SINK = 6;
   public static final int MODE_KNOCKED = 7;

   public Wanderer( int imageId, int frameTime ) {
      super(imageId, frameTime, 44, 40, 4);
      setBounds(-2213, -10120, 4427, 14000);
      setState(0);
      layerOrder = -1;
   }

   @Override
   public int getCellIndex() {
      return BoardState.cellIndexAt(posX, posY);
   }

   @Override
   void update() {
      if (!isActive()) {
         if (paused) {
            animateWait();
         } else if (dying) {
            moveStep();
         } else if (!GameScene.playerObject.hasFlag(2)) {
            super.tick();
            targetBlock =
               BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                       0, 0);
            // Must run before the switch. With no cell under the actor it forces MODE_FALL, so
            // MODE_SINK always has a non-null targetBlock.
            adjustForBlock();
            switch (mode) {
               default:
                  frame = 0;
               break;

               case MODE_WAIT:
                  frame = animTime / 200 % FRAMES[mode].length;
                  // Each grounded update has one chance in 60 to start a step, but not while
                  // sharing a cell with the player.
                  if (grounded && Utils.randomBelow(60) == 0 &&
                      BoardState.cellIndexAt(posX, posY) != BoardState.cellIndexAt(
                         GameScene.playerObject.posX, GameScene.playerObject.posY)) {
                     mode = chooseStepDirection();
                     if (mode >= MODE_MOVE_R && mode <= MODE_MOVE_D) {
                        // searchRange is used as the step speed; spawnAt sets it to 20000.
                        speed = searchRange;
                        angle = ANGLES[mode];
                        targetX = posX + DX[mode - 1] * 10000;
                        targetY = posY + DY[mode - 1] * 10000;
                     }
                  }
               break;

               case MODE_MOVE_R:
                  // Passing the target snaps posX onto it and returns to MODE_WAIT, so the FRAMES
                  // row used just below is MODE_WAIT's and frame is clamped to 1.
                  if (targetX < posX) {
                     posX = targetX;
                     mode = MODE_WAIT;
                     speed = SPEED_WAIT;
                  }
                  // targetX is the start plus 10000, so posX + 10000 - targetX is the distance
                  // covered; each 2000 advances one frame, so 4000 covered gives frame 2.
                  frame = (posX + 10000 - targetX) / 2000;
                  if (frame < 0) {
                     frame = 0;
                  }
                  if (frame > FRAMES[mode].length - 1) {
                     frame = FRAMES[mode].length - 1;
                  }
               break;

               case MODE_MOVE_U:
                  if (targetY < posY) {
                     posY = targetY;
                     mode = MODE_WAIT;
                     speed = SPEED_WAIT;
                  }
                  frame = (posY + 10000 - targetY) / 2000;
                  if (frame < 0) {
                     frame = 0;
                  }
                  if (frame > FRAMES[mode].length - 1) {
                     frame = FRAMES[mode].length - 1;
                  }
               break;

               case MODE_MOVE_L:
                  if (targetX > posX) {
                     posX = targetX;
                     mode = MODE_WAIT;
                     speed = SPEED_WAIT;
                  }
                  // Mirrors the right case: targetX is the start minus 10000, so the distance
                  // covered is targetX + 10000 - posX.
                  frame = (targetX + 10000 - posX) / 2000;
                  if (frame < 0) {
                     frame = 0;
                  }
                  if (frame > FRAMES[mode].length - 1) {
                     frame = FRAMES[mode].length - 1;
                  }
               break;

               case MODE_MOVE_D:
                  if (targetY > posY) {
                     posY = targetY;
                     mode = MODE_WAIT;
                     speed = SPEED_WAIT;
                  }
                  frame = (targetY + 10000 - posY) / 2000;
                  if (frame < 0) {
                     frame = 0;
                  }
                  if (frame > FRAMES[mode].length - 1) {
                     frame = FRAMES[mode].length - 1;
                  }
               break;

               case MODE_FALL:
                  frame = 0;
                  if (targetBlock == null) {
                     // Removed once 40000 below zero with no cell, or 40000 below the cell's posZ.
                     if (posZ <= -40000) {
                        setState(0);
                     }
                  } else if (posZ <= targetBlock.posZ - 40000) {
                     setState(0);
                  }
               break;

               case MODE_SINK:
                  frame = 0;
                  // adjustForBlock lowers posZ by delta * 130 each update, and the window has
                  // that same width. So the splash is placed in exactly one update, as posZ crosses
                  // 20000 below the cell. The 30000 removal works the same way.
                  if (posZ <= targetBlock.posZ - 20000 &&
                      posZ > targetBlock.posZ - 20000 - delta * 130) {
                     GameScene.splash.start(posX, posY,
                                                   BoardState.waterStyle);
                     GameScene.renderList.add(GameScene.splash);
                  }
                  if (posZ <= targetBlock.posZ - 30000 &&
                      posZ > targetBlock.posZ - 30000 - delta * 130) {
                     setState(0);
                  }
               break;
            }
            animTime += delta;
            if (animTime < 0) {
               animTime = 0;
            }
         }
      }
   }

   public void setModeAndDelay( int delay, int newMode ) {
      // Only stores the values; animateWait reads frameDelay on paused updates.
      frameDelay = delay;
      mode = newMode;
   }

   public void move( int x, int y, int z, int heading, boolean flag ) {
      posX = x;
      posY = y;
      posZ = z;
      grounded = flag;
   }

   public boolean isSinking() {
      boolean flag = false;
      switch (mode) {
         default:
         break;

         case MODE_FALL:
         case MODE_SINK:
            flag = true;
         break;
      }
      return flag;
   }

   public boolean trySpawn( int x, int y, int z ) {
      // Returns true only if the actor was removed and has now been restarted at (x, y, z).
      boolean flag = true;
      if (!isActive()) {
         flag = false;
      } else {
         setState(1);
         spawnAt(x, y, z);
      }
      return flag;
   }

   public boolean isEnterable( Cell cell ) {
      boolean flag = false;
      // A null cell is never enterable.
      if (cell != null) {
         switch (cell.type) {
            default:
               flag = true;
            break;

            // Types 0, 9, 10 and 17 are never enterable. Types 12 to 15 and 21 to 23 are only when posZ
            // is at or above their top. Every other type always is.
            case 0:
            case 9:
            case 10:
            case 17:
            break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 21:
            case 22:
            case 23:
               // getSurfaceOffset gives the top of the cell above its posZ.
               if (posZ >= cell.posZ + cell.getSurfaceOffset()) {
                  flag = true;
               }
            break;
         }
      }
      return flag;
   }

   @Override
   public int srcX() {
      return FRAMES[mode][frame] % 4 * spriteWidth;
   }

   public void moveStep() {
      // Knocked flight after die: 70000 along direction, rising 60 * delta, cycling the six
      // MODE_KNOCKED frames until off camera.
      savePosition(posX, posY, posZ);
      posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
      posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
      posZ += delta * 60;
      frame = (frame + 1) % FRAMES[mode].length;
      if (!Camera.isVisible(this)) {
         setState(0);
      }
   }

   public void spawnAt( int x, int y, int z ) {
      posX = x;
      posY = y;
      posZ = z;
      targetX = x;
      targetY = y;
      angle = 0;
      // searchRange becomes the step speed in MODE_WAIT, and frameDelay 200 sets the paused
      // animation rate.
      searchRange = 20000;
      speed = SPEED_WAIT;
      mode = MODE_WAIT;
      grounded = true;
      alwaysShadow = true;
      collidable = true;
      frameDelay = 200;
   }

   public void shift( int dx, int dy, int dz, int heading, boolean flag ) {
      posX += dx;
      posY += dy;
      posZ += dz;
      grounded = flag;
   }

   @Override
   public int imageId() {
      return imageId;
   }

   public void adjustForBlock() {
      // No cell, or kind 0, starts MODE_FALL. Kind 9 starts MODE_SINK. Any other kind leaves
      // the mode alone.
      if (targetBlock != null && targetBlock.type != 0) {
         if (targetBlock != null &&
             targetBlock.type == 9) {
            mode = MODE_SINK;
            grounded = false;
         }
      } else {
         mode = MODE_FALL;
         grounded = false;
      }
      // Grounded is cleared on every update and posZ drops 130 * delta (2600 at delta 20). Only a
      // solid cell below, not type 0 or 9, lifts it back to the surface and grounds it.
      grounded = false;
      posZ -= delta * 130;
      if (targetBlock != null && targetBlock.type != 0 &&
          targetBlock.type != 9) {
         if (posZ < targetBlock.posZ + targetBlock.getSurfaceOffset()) {
            posZ = targetBlock.posZ + targetBlock.getSurfaceOffset();
            grounded = true;
         }
      }
   }

   public void setTarget( int duration, int x, int y ) {
      angle = MathUtil.angleTo(posX, posY, x, y, 800);
      // These are the inherited fields, not the Wanderer targetX and targetY that the move cases
      // compare against.
      super.targetX = x;
      super.targetY = y;
      // Same speed rule as PhysicsActor.setTarget: 20000 in 2000 ms gives 10000; duration must not
      // be 0.
      speed =
         (int) MathUtil.distance(posX / 100, posY / 100, x / 100, y / 100) *
            100 * 1000 /
            duration;
      mode = MODE_WAIT;
   }

   @Override
   public int srcY() {
      return FRAMES[mode][frame] / 4 * spriteHeight;
   }

   public void animateWait() {
      // Frames advance once per frameDelay ms of animTime.
      frame = animTime / frameDelay % FRAMES[mode].length;
      sink();
      super.tick();
      animTime += delta;
      if (animTime < 0) {
         animTime = 0;
      }
   }

   // picks a random enterable neighbour and returns its move mode (1-4), or 0
   public int chooseStepDirection() {
      int i = MODE_WAIT;
      // Directions 0 to 3 are tried in shuffled order; ai[k] + 1 turns the first enterable one
      // into MODE_MOVE_R to MODE_MOVE_D.
      int ai[] = Utils.shuffledRange(4, 0);
      int j = BoardState.cellIndexAt(posX, posY);
      for (int k = 0; k < 4; k++) {
         Cell cell =
            BoardState.neighborCell(j, DX[ai[k]], DY[ai[k]]);
         if (cell != null && isEnterable(cell)) {
            i = ai[k] + 1;
            break;
         }
      }
      return i;
   }

   @Override
   public void die( int direction ) {
      super.die(direction);
      grounded = false;
      // moveStep reads this speed and the MODE_KNOCKED frames while dying.
      speed = 70000;
      mode = MODE_KNOCKED;
   }

   public void sink() {
      if (!grounded) {
         // Paused sinking floors at posZ 0 and grounds there, at 130 * delta per update.
         posZ -= delta * 130;
         if (posZ < 0) {
            posZ = 0;
            grounded = true;
         }
      }
   }
}
