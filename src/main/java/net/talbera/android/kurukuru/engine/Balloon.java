/*
 * Runs one balloon through three phases: spawn parks it waiting with no timer, tryLaunch starts
 * its intangible window and pop countdown where it stands, and launchAt throws it upward as a
 * launched balloon. On each update, a launched balloon ticks, re-reads the cell under it into
 * attachedBlock and runs applyPhysics. Every balloon that has left waiting counts down launchDelay
 * and popTimer. applyPhysics and seekOpenBlock move it through the posX, posY and posZ inherited
 * from PhysicsActor, and detachFromBlock ends it by clearing the item of its cell.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Waits unlaunched until tryLaunch or launchAt. After 10000 ms its pop timer runs out: it detaches
 * from its cell, and an unlaunched balloon is hidden again. VANISH_TIME is 0 and serves as
 * the zero for every timer and speed here.
 */
public class Balloon extends PhysicsActor {
   private static final int VANISH_TIME = 0;
   public int popTimer;
   private Cell attachedBlock;

   public Balloon( int imageId, int frameTime ) {
      // Sprite frames are 22 by 24 with 5 of them; srcX and srcY pick one by lane.
      super(imageId, frameTime, 22, 24, 5);
      setBounds(-2530, -6641, 5060, 18000);
      setState(0);
      layerOrder = -1;
   }

   /**
    * Any lane below 7 counts, negative lanes included.
    */
   public static boolean isChainLane(int lane) {
      return lane < 7;
   }

   @Override
   public int getCellIndex() {
      return BoardState.cellIndexAt(posX, posY);
   }

   @Override
   public void update() {
      // A paused balloon only falls. A waiting one does nothing until tryLaunch clears waiting.
      if (!isActive()) {
         if (paused) {
            fall();
         } else if (!waiting) {
            if (launched) {
               super.tick();
               // Re-read before applyPhysics so bouncing and splashing use the current cell; it is
               // null off the board.
               attachedBlock =
                  BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                          0, 0);
               applyPhysics();
            }
            if (intangible) {
               // launchDelay is set to 500 by tryLaunch and launchAt, so the balloon stays
               // intangible for about 500 ms of delta.
               launchDelay -= delta;
               if (launchDelay <= VANISH_TIME) {
                  launchDelay = VANISH_TIME;
                  intangible = false;
               }
            }
            if (popTimer > VANISH_TIME) {
               popTimer -= delta;
               // blink during the last 3000 ms before popping
               visible = popTimer >= 3000 || popTimer / 100 % 2 == 0
                           ? true
                           : false;
               if (popTimer <= VANISH_TIME) {
                  popTimer = VANISH_TIME;
                  detachFromBlock();
                  if (!launched) {
                     // Lanes 0 to 6 hide this balloon again in their own lane. Higher lanes hide a
                     // new power item instead.
                     if (isChainLane(lane)) {
                        GameScene.hideItem(this, lane);
                     } else {
                        GameScene.hidePowerItem();
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void spawn( int x, int y, int z, int newLane ) {
      setState(1);
      waiting = true;
      lane = newLane;
      posX = x;
      posY = y;
      posZ = z;
      speed = VANISH_TIME;
      grounded = false;
      launched = false;
      // With popTimer at 0 the countdown in update does nothing until tryLaunch or launchAt sets
      // it.
      popTimer = VANISH_TIME;
      state = 1;
   }

   @Override
   public boolean tryLaunch() {
      boolean flag = false;
      if (waiting) {
         waiting = false;
         intangible = true;
         launchDelay = 500;
         popTimer = 10000;
         flag = true;
      }
      return flag;
   }

   @Override
   public int srcX() {
      // Sprites sit five to a row: lane 7 gives column 2 here and row 1 in srcY.
      return lane % 5 * spriteWidth;
   }

   public void applyPhysics() {
      // Gravity adds 500 * delta per update, capped at -160000; with delta 20 verticalSpeed drops
      // by 10000, then posZ moves by speed * delta / 1000.
      verticalSpeed -= 500 * delta;
      if (verticalSpeed < -160000) {
         verticalSpeed = -160000;
      }
      posZ += verticalSpeed * delta / 1000;
      // With no solid cell below, meaning none, type 0 or type 9, the balloon keeps dropping until
      // posZ reaches -spriteHeight * 1000, which is -24000.
      if (attachedBlock == null || attachedBlock.type == 0 ||
          attachedBlock.type == 9) {
         if (posZ <= -spriteHeight * 1000) {
            if (!launched) {
               // An unlaunched balloon is not removed here: it emits particles and is moved above
               // a free cell to drop again.
               GameScene.particles.emit(posX, posY, posZ - 10000, 1,
                                                 VANISH_TIME);
               seekOpenBlock();
            } else {
               if (attachedBlock != null && attachedBlock.type == 9) {
                  GameScene.splash.start(posX, posY,
                                                BoardState.waterStyle);
                  GameScene.renderList.add(GameScene.splash);
               }
               detachFromBlock();
            }
         }
      } else if (posZ < attachedBlock.getLevel()) {
         posZ = attachedBlock.getLevel();
         verticalSpeed = -verticalSpeed * 2 / 3;
         speed /= 2;
      }
   }

   @Override
   public int srcY() {
      return lane / 5 * spriteHeight;
   }

   @Override
   public int imageId() {
      return imageId;
   }

   public void seekOpenBlock() {
      // The cells are tried in the order held in ai, and the first free one wins. If none is free,
      // the position stays as it was.
      int ai[] =
         Utils.shuffledRange(BoardState.columns * BoardState.rows,
                             VANISH_TIME);
      for (int i = 0; i < BoardState.columns * BoardState.rows; i++) {
         Cell cell =
            BoardState.neighborCell(ai[i], 0, 0);
         if (cell != null && cell.isFree()) {
            posX = cell.posX + 5000;
            posY = cell.posY + 5000;
            // The balloon is placed at the middle of the cell, 200000 above it, so it falls in
            // again.
            posZ = cell.posZ + 200000;
            break;
         }
      }
   }

   public void launchAt( int x, int y, int z, int newLane, boolean startTimer ) {
      setState(1);
      waiting = false;
      posX = x;
      posY = y;
      posZ = z;
      speed = VANISH_TIME;
      // The upward start speed is worn down by the 500 * delta gravity in applyPhysics.
      verticalSpeed = 100000;
      grounded = false;
      launched = true;
      lane = newLane;
      state = 1;
      alwaysShadow = true;
      visible = true;
      intangible = true;
      launchDelay = 500;
      // Without startTimer, popTimer keeps its old value. At 0 the balloon never pops.
      if (startTimer) {
         popTimer = 10000;
      }
   }
}
