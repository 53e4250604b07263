package net.talbera.android.kurukuru.engine;

abstract class PhysicsActor extends Actor {
   public boolean waiting;
   public int launchDelay;
   public int lane;
   public boolean launched;

   /**
    * Arguments are passed unchanged to Actor.
    */
   public PhysicsActor( int imageId, int frameTime, int frameWidth, int frameHeight, int frameCount ) {
      super(imageId, frameTime, frameWidth, frameHeight, frameCount);
   }

   abstract void spawn( int i, int j, int k, int l );

   public void move( int i, int j, int k, int l, boolean flag ) {
      posX += i;
      posY += j;
      posZ += k;
      grounded = flag;
   }

   abstract boolean tryLaunch();

   public void setTarget( int i, int j, int k ) {
      angle = MathUtil.angleTo(posX, posY, j, k, 800);
      targetX = j;
      targetY = k;
      // Coordinates are divided by 100 before the distance is taken, then scaled back up. The
      // result is the speed that covers the distance in i ms: 20000 in 2000 ms gives 10000. i must
      // not be 0.
      speed =
         (int) MathUtil.distance(posX / 100, posY / 100, j / 100, k / 100) *
            100 * 1000 /
            i;
   }

   public void setPosition( int i, int j, int k, int i1, boolean flag ) {
      posX = i;
      posY = j;
      posZ = k;
      grounded = flag;
   }

   @Override
   public boolean hasShadow() {
      return state != 0 && !waiting;
   }

   public boolean isOnDifferentBlock() {
      return BoardState.cellIndexAt(posX, posY) !=
             BoardState.cellIndexAt(prevX, prevY);
   }

   public void detachFromBlock() {
      // Status is cleared first. Then whatever balloon the cell under this position holds leaves
      // the render list.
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
      animTime += delta;
      if (animTime < 0) {
         animTime = 0;
      }
   }

   public void applyFallGravity() {
      if (!grounded) {
         verticalSpeed -= 500 * delta;
         if (verticalSpeed < -160000) {
            verticalSpeed = -160000;
         }
         posZ += verticalSpeed * delta / 1000;
         // Hitting the floor sets a full upward speed instead of damping it, so the actor keeps
         // bouncing at the same height.
         if (posZ < 0) {
            posZ = 0;
            verticalSpeed = 160000;
         }
      }
   }
}
