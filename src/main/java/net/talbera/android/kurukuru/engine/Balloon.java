package net.talbera.android.kurukuru.engine;

/**
 * Waits unlaunched until tryLaunch or launchAt. After 10000 ms its pop timer runs out: it detaches
 * from its cell, and an unlaunched balloon also spawns an enemy. VANISH_TIME is 0 and serves as
 * the zero for every timer and speed here.
 */
public class Balloon extends PhysicsActor {
   private static final int VANISH_TIME = 0;
   public int popTimer;
   private Cell attachedBlock;
   public boolean launched;

   public Balloon( int i, int j ) {
      super(i, j, 22, 24, 5);
      setHitBox(-2530, -6641, 5060, 18000);
      setStatus(0);
      priority = -1;
   }

   public static boolean isLowLevel(int level) {
      return level < 7;
   }

   @Override
   public int getCellIndex() {
      return BoardState.cellIndexAt(posX, posY);
   }

   @Override
   public void update() {
      // A dying balloon only falls. A waiting one does nothing until tryLaunch clears waiting.
      if (!isRemoved()) {
         if (dying) {
            fall();
         } else if (!waiting) {
            if (launched) {
               super.tick();
               // Looked up after super.tick(), so applyPhysics tests the cell under the current
               // position.
               attachedBlock =
                  BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                          0, 0);
               applyPhysics();
            }
            if (launching) {
               launchDelay -= frameTime;
               if (launchDelay <= VANISH_TIME) {
                  launchDelay = VANISH_TIME;
                  launching = false;
               }
            }
            if (popTimer > VANISH_TIME) {
               popTimer -= frameTime;
               // blink during the last 3000 ms before popping
               visible = popTimer >= 3000 || popTimer / 100 % 2 == 0
                           ? true
                           : false;
               if (popTimer <= VANISH_TIME) {
                  popTimer = VANISH_TIME;
                  detachFromBlock();
                  if (!launched) {
                     // Lanes 0 to 6 pass their own lane to spawnEnemy. Higher lanes take whatever
                     // enemy comes next.
                     if (isLowLevel(lane)) {
                        GameScene.spawnEnemy(this, lane);
                     } else {
                        GameScene.spawnNextEnemy();
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public void spawn( int i, int j, int k, int l ) {
      setStatus(1);
      waiting = true;
      lane = l;
      posX = i;
      posY = j;
      posZ = k;
      moveSpeed = VANISH_TIME;
      grounded = false;
      launched = false;
      popTimer = VANISH_TIME;
      status = 1;
   }

   @Override
   public boolean tryLaunch() {
      boolean flag = false;
      if (waiting) {
         waiting = false;
         launching = true;
         launchDelay = 500;
         // 7000 ms of steady display, then 3000 ms of blinking.
         popTimer = 10000;
         flag = true;
      }
      return flag;
   }

   @Override
   public int getSpriteX() {
      // The sheet has five frames per row. Lane 7 gives column 2, row 1.
      return lane % 5 * frameWidth;
   }

   public void applyPhysics() {
      // Gravity grows with frame time, and the fall is capped at 160000.
      verticalSpeed -= 500 * frameTime;
      if (verticalSpeed < -160000) {
         verticalSpeed = -160000;
      }
      posZ += verticalSpeed * frameTime / 1000;
      if (attachedBlock == null || attachedBlock.kind == 0 ||
          attachedBlock.kind == 9) {
         // Over no cell, or a kind 0 or 9 cell, the balloon falls until it is a frame height below
         // zero. An unlaunched balloon then reappears over a random open cell. A launched one is
         // removed.
         if (posZ <= -frameHeight * 1000) {
            if (!launched) {
               GameScene.effectLayer.spawnEffect(posX, posY, posZ - 10000, 1,
                                                 VANISH_TIME);
               seekOpenBlock();
            } else {
               if (attachedBlock != null && attachedBlock.kind == 9) {
                  GameScene.gaugeSprite.placeAt(posX, posY,
                                                BoardState.hintCount);
                  GameScene.renderList.add(GameScene.gaugeSprite);
               }
               detachFromBlock();
            }
         }
      } else if (posZ < attachedBlock.surfaceZ()) {
         posZ = attachedBlock.surfaceZ();
         // The bounce keeps two thirds of the speed: -90000 becomes 60000. Each bounce also halves
         // the move speed.
         verticalSpeed = -verticalSpeed * 2 / 3;
         moveSpeed /= 2;
      }
   }

   @Override
   public int getSpriteHeight() {
      return lane / 5 * frameHeight;
   }

   @Override
   public int getSpriteIndex() {
      return depth;
   }

   /**
    * If no open cell is found, the position stays as it was.
    */
   public void seekOpenBlock() {
      int ai[] =
         Utils.shuffledRange(BoardState.columns * BoardState.rows,
                             VANISH_TIME);
      for (int i = 0; i < BoardState.columns * BoardState.rows; i++) {
         Cell cell =
            BoardState.neighborCell(ai[i], 0, 0);
         if (cell != null && cell.isOpen()) {
            posX = cell.posX + 5000;
            posY = cell.posY + 5000;
            posZ = cell.posZ + 200000;
            break;
         }
      }
   }

   public void launchAt( int i, int j, int k, int l, boolean flag ) {
      setStatus(1);
      waiting = false;
      posX = i;
      posY = j;
      posZ = k;
      moveSpeed = VANISH_TIME;
      verticalSpeed = 100000;
      grounded = false;
      launched = true;
      lane = l;
      status = 1;
      redraw = true;
      visible = true;
      launching = true;
      launchDelay = 500;
      // Without flag, popTimer keeps its old value. At 0 the balloon never pops.
      if (flag) {
         popTimer = 10000;
      }
   }
}
