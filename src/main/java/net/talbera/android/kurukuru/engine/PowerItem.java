/*
 * Flies a collectable item over the board. spawn sets position, heading and a per-kind climb rate.
 * Each update then eases height toward the cell below, speeds up or turns by the state field, and
 * lets turnBackAtEdge undo a move into a blocked cell. Kind chooses the sprite source through srcX
 * and srcY. The state field is shared by update and turnBackAtEdge, and a bounce resets it to 0,
 * which cancels any turn.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Cruises at a fixed speed, holds a height of 3000 above the cell under it, and now and then turns
 * to face the player. Angles run 0 to 799, so adding 400 reverses the heading.
 */
public class PowerItem extends Actor {
   /**
    * Sprite source Y per kind, read alongside SOURCE_X, so kind 0 draws from (66, 24).
    */
   public static final int[] SOURCE_Y = new int[] {24, 72, 72};
   /**
    * Divided by 1000 in update, so kind 0 climbs or sinks 40 per time unit and kinds 1 and 2 move
    * 15.
    */
   public static final int[] CLIMB_RATES = new int[] {40000, 15000, 15000};
   public static final int[] SOURCE_X = new int[] {66, 44, 66};
   public int acceleration;
   public int kind;
   public int maxSpeed;
   /**
    * Cell under the item, re-read every update and after a bounce. When it is null, height easing
    * is skipped and a zone change bounces the item.
    */
   private Cell currentCell;
   /**
    * 0 cruises and may start a turn, 1 turns with rising angle and 2 turns with falling angle.
    */
   public int state;
   public int targetAngle;
   public int climbRate;

   public PowerItem(int imageId, int frameTime) {
      super(imageId, frameTime, 22, 24, 5);
      this.setBounds(-2846, -6957, 5692, 18000);
      this.setState(0);
      super.layerOrder = -1;
   }

   @Override
   int getCellIndex() {
      return BoardState.cellIndexAt(this.posX, this.posY);
   }

   @Override
   void update() {
      if(!this.isActive()) {
         // Defaults to the falling-angle turn, and the coin flip below may switch it to 1.
         int turnState = 2;
         super.tick();
         this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
         if(this.currentCell != null) {
            // Height eases by climbRate/1000 per time unit and is clamped at the goal so it never
            // overshoots. E.g. climbRate 15000 with delta 20 moves 300 per update.
            if(this.posZ > this.currentCell.getLevel() + 3000) {
               // The division runs first, so any climbRate below 1000 would move nothing.
               this.posZ -= this.climbRate / 1000 * super.delta;
               if(this.posZ <= this.currentCell.getLevel() + 3000) {
                  this.posZ = this.currentCell.getLevel() + 3000;
               }
            } else if(this.posZ < this.currentCell.getLevel() + 3000) {
               this.posZ += this.climbRate / 1000 * super.delta;
               if(this.posZ >= this.currentCell.getLevel() + 3000) {
                  this.posZ = this.currentCell.getLevel() + 3000;
               }
            }
         }

         switch(this.state) {
         case 0:
            // From spawn's 0 at 1000 per update, speed reaches the 10000 cap after ten cruising
            // updates.
            this.speed += this.acceleration;
            if(this.speed > this.maxSpeed) {
               this.speed = this.maxSpeed;
            }

            // One update in ten picks a turn toward the player, with even odds: state 1 turns with
            // rising angle, state 2 with falling angle.
            if(Utils.randomBelow(10) == 0) {
               if(Utils.randomBelow(2) != 0) {
                  turnState = 1;
               }

               this.state = turnState;
               // Taken once when the turn starts, so later player movement doesn't change this
               // turn.
               this.targetAngle = MathUtil.angleTo(this.posX, this.posY, super.scene.playerObject.posX, super.scene.playerObject.posY, 800);
            }
            break;
         case 1:
            // The turn step is delta*2/5, e.g. 8 units for delta 20. The turn ends and snaps to
            // targetAngle once the signed difference crosses zero.
            super.angle = (super.angle + super.delta * 2 / 5) % 800;
            if(MathUtil.angleDiff(super.angle, this.targetAngle, 800) <= 0) {
               super.angle = this.targetAngle;
               this.state = 0;
            }
            break;
         case 2:
            // Adding 800 keeps the value non-negative before the modulo while the step stays under
            // 800.
            super.angle = (super.angle - super.delta * 2 / 5 + 800) % 800;
            if(MathUtil.angleDiff(super.angle, this.targetAngle, 800) >= 0) {
               super.angle = this.targetAngle;
               this.state = 0;
            }
         }

         // Runs after turning, so a bounce overrides a turn in progress.
         this.turnBackAtEdge();
         super.animTime += super.delta;
         // Resets to 0 if the sum wraps past the int range.
         if(super.animTime < 0) {
            super.animTime = 0;
         }
      }

   }

   public void spawn(int newX, int newY, int newZ, int newAngle, int newKind) {
      this.kind = newKind;
      this.posX = newX;
      this.posY = newY;
      this.posZ = newZ;
      this.angle = newAngle;
      this.targetAngle = newAngle;
      this.state = 0;
      super.speed = 0;
      // The char literal is 10000.
      this.maxSpeed = '\u2710';
      this.acceleration = 1000;
      // kind indexes CLIMB_RATES, SOURCE_X and SOURCE_Y, so it must be 0, 1 or 2.
      this.climbRate = CLIMB_RATES[this.kind];
      super.grounded = false;
      super.shadowSize = 1;
   }

   /**
    * True when the current and previous positions fall in different cells, meaning a cell boundary
    * was crossed.
    */
   public boolean isOnNewZone() {
      int currentZone = BoardState.cellIndexAt(this.posX, this.posY);
      int previousZone = BoardState.cellIndexAt(this.prevX, this.prevY);
      return currentZone != previousZone;
   }

   public boolean trySpawn(int newX, int newY, int newZ, int newAngle, int newKind) {
      boolean spawned;
      // Spawns only when isActive() is true, and it calls setState(1) before resetting the fields.
      // A false return leaves this item untouched.
      if(this.isActive()) {
         this.setState(1);
         this.spawn(newX, newY, newZ, newAngle, newKind);
         spawned = true;
      } else {
         spawned = false;
      }

      return spawned;
   }

   @Override
   public int imageId() {
      return super.imageId;
   }

   @Override
   public int srcX() {
      // Kind 1 gives (44, 72) and kind 2 gives (66, 72).
      int x = SOURCE_X[this.kind];
      return x;
   }

   @Override
   public int srcY() {
      int y = SOURCE_Y[this.kind];
      return y;
   }

   public void turnBackAtEdge() {
      // Entering a cell that is missing, of type 17 or on the edge puts it back at x/y and
      // reverses its heading.
      if(this.isOnNewZone() && (this.currentCell == null || this.currentCell.type == 17 || BoardState.isEdgeCell(this.currentCell))) {
         this.posX = this.prevX;
         this.posY = this.prevY;
         super.angle = (super.angle + 400) % 800;
         // Re-read at the restored position so the next height easing uses the cell the item is
         // really over.
         this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
         this.state = 0;
      }

   }
}
