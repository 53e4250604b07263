/*
 * Base for actors that wait, launch and fall. It holds the waiting, launchDelay, lane and launched
 * flags that subclasses drive through spawn and tryLaunch. It provides position helpers, a timed
 * setTarget, a shadow rule, detachFromBlock and a gravity-driven fall with a floor at posZ 0.
 */
package net.talbera.android.kurukuru.engine;

abstract class PhysicsActor extends Actor {
   public boolean waiting;
   public int launchDelay;
   public int lane;
   public boolean launched;

   public PhysicsActor( int imageId, int frameTime, int frameWidth, int frameHeight, int frameCount ) {
      super(imageId, frameTime, frameWidth, frameHeight, frameCount);
   }

   abstract void spawn( int x, int y, int z, int lane );

   public void move( int dx, int dy, int dz, int heading, boolean flag ) {
      // move adds offsets, while setPosition below sets absolute values; both overwrite grounded
      // with flag.
      posX += dx;
      posY += dy;
      posZ += dz;
      grounded = flag;
   }

   abstract boolean tryLaunch();

   public void setTarget( int duration, int x, int y ) {
      angle = MathUtil.angleTo(posX, posY, x, y, 800);
      targetX = x;
      targetY = y;
      // Coordinates are divided by 100 before the distance is taken, then scaled back up. The
      // result is the speed that covers the distance in duration ms: 20000 in 2000 ms gives 10000.
      // duration must not be 0.
      speed =
         (int) MathUtil.distance(posX / 100, posY / 100, x / 100, y / 100) *
            100 * 1000 /
            duration;
   }

   public void setPosition( int x, int y, int z, int heading, boolean flag ) {
      posX = x;
      posY = y;
      posZ = z;
      grounded = flag;
   }

   @Override
   public boolean hasShadow() {
      // A removed (state 0) or waiting actor casts no shadow.
      return state != 0 && !waiting;
   }

   public boolean isOnDifferentBlock() {
      // Compares the cell at the current position with the one at the saved previous position.
      return BoardState.cellIndexAt(posX, posY) !=
             BoardState.cellIndexAt(prevX, prevY);
   }

   public void detachFromBlock() {
      // Removes the actor and takes the item of the cell under it out of renderList and the cell.
      setState(0);
      Cell cell =
         BoardState.neighborCell(BoardState.cellIndexAt(posX, posY), 0, 0);
      if (cell != null) {
         GameScene.renderList.remove(cell.item);
         cell.item = null;
      }
   }

   public void fall() {
      applyFallGravity();
      super.tick();
      // animTime is kept non-negative after overflow.
      animTime += delta;
      if (animTime < 0) {
         animTime = 0;
      }
   }

   public void applyFallGravity() {
      if (!grounded) {
         // Same gravity as Balloon.applyPhysics, 500 * delta per update capped at -160000.
         // Reaching posZ 0 sets the speed to +160000, so the actor bounces back up at full speed.
         verticalSpeed -= 500 * delta;
         if (verticalSpeed < -160000) {
            verticalSpeed = -160000;
         }
         posZ += verticalSpeed * delta / 1000;
         if (posZ < 0) {
            posZ = 0;
            verticalSpeed = 160000;
         }
      }
   }
}
