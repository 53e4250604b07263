/*
 * Drives a rolling hunter that picks random turns, rides special cells, falls into holes, sinks in
 * water and can carry a balloon. Each update is one of three paths: paused calls updateState,
 * dying drifts away, and otherwise (unless the player has flag 2) tick picks a turn, currentBlock
 * is re-read, applyDescent moves it vertically, checkBlockLanding removes it after a fall or sink,
 * handleBlock reacts to the cell, and animate picks a frame. The state field carries the phase
 * between these methods: 2 after jump, 3 while descending, 1 on landing, 4 after entering a hole
 * cell and 5 after entering water. A balloon made by ensureBalloon stays held until die releases
 * it through updateBalloon.
 */
package net.talbera.android.kurukuru.engine;

public class Hunter extends Ball {
   /**
    * The rolling speed that spawn sets as targetSpeed; speed itself starts at 0.
    */
   private static final int ROLL_SPEED = 10000;
   public Cell currentBlock;
   public Balloon balloon;

   public Hunter( int imageId, int frameTime ) {
      super(imageId, frameTime, 24, 26, 7);
      setBounds(-1897, -6641, 3795, 18000);
      setState(0);
      layerOrder = -1;
   }

   @Override
   int getCellIndex() {
      return BoardState.cellIndexAt(posX, posY);
   }

   @Override
   public void update() {
      if (!isActive()) {
         if (paused) {
            updateState();
         } else if (dying) {
            driftStep();
         } else if (!GameScene.playerObject.hasFlag(2)) {
            tick();
            currentBlock =
               BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                       0, 0);
            applyDescent();
            checkBlockLanding();
            handleBlock();
            animate();
         }
      }
   }

   public void spawn( int x, int y, int z, int heading ) {
      // resetState runs first so the fields below override whatever it resets; a held balloon is
      // dropped by setting it to null.
      super.resetState();
      posX = x;
      posY = y;
      posZ = z;
      angle = heading;
      targetAngle = heading;
      turnAngle = angle;
      targetSpeed = ROLL_SPEED;
      speed = 0;
      state = 3;
      grounded = false;
      balloon = null;
      collidable = true;
   }

   public boolean trySpawn( int x, int y, int z, int heading ) {
      boolean flag = true;
      // spawn is reached only when isActive() holds, and the result reports that case.
      if (!isActive()) {
         flag = false;
      } else {
         setState(1);
         spawn(x, y, z, heading);
      }
      return flag;
   }

   // random turn choice: 1 or 2 with one chance in six each, otherwise 0
   @Override
   public void tick() {
      // j is 0 to 5: 0 gives 1, 2 keeps 2, and 1, 3, 4 or 5 give 0.
      int i = 2;
      int j = Utils.randomBelow(6);
      if (j == 0) {
         i = 1;
      } else if (j != 2) {
         i = 0;
      }
      pendingMode = i;
      super.tick();
   }

   @Override
   public void die( int direction ) {
      super.die(direction);
      // A held balloon is released at the point of death.
      updateBalloon();
   }

   public boolean hasTileEvent() {
      boolean flag = false;
      // Only a grounded hunter gets a tile event; hole and water cells trigger one at once.
      if (grounded) {
         switch (BoardState.typeAt(posX, posY)) {
            default:
            break;

            case 0:
            case 9:
               flag = true;
            break;

            case 10:
               // angle runs 0 to 799, so angle / 200 gives the facing quarter: 0 +X, 1 +Y, 2 -X, 3
               // -Y. On type 10, hasTileEvent is true only once the hunter is in the half of its 10000
               // cell that it faces. posX 17000 facing +X gives 7000 / 5000 = 1, which is true.
               switch (angle / 200) {
                  case 0:
                     if (posX % 10000 / 5000 == 1) {
                        flag = true;
                     }
                  break;

                  case 1:
                     if (posY % 10000 / 5000 == 1) {
                        flag = true;
                     }
                  break;

                  case 2:
                     if (posX % 10000 / 5000 == 0) {
                        flag = true;
                     }
                  break;

                  case 3:
                     if (posY % 10000 / 5000 == 0) {
                        flag = true;
                     }
                  break;
               }
            break;
         }
      }
      return flag;
   }

   public void ensureBalloon( int lane ) {
      if (balloon == null) {
         // The balloon takes image 49 and the current delta as its frame time, and keeps the lane
         // it is later launched with. An existing balloon keeps its lane.
         balloon = new Balloon(49, delta);
         balloon.lane = lane;
      }
   }

   public void jump( int power ) {
      // Only states 0 and 1 can jump, and only when grounded.
      switch (state) {
         case 0:
         case 1:
            if (grounded) {
               // power is in thousandths: 1000 gives 250000 and the 2000 used by type 16 cells
               // gives 500000.
               verticalSpeed = 250000 * power / 1000;
               grounded = false;
               if (speed > 0) {
                  // Jumping keeps two thirds of a forward speed: 9000 becomes 6000.
                  speed = speed * 2 / 3;
               }
               state = 2;
            }
         break;

         default:
         break;
      }
   }

   public void updateBalloon() {
      if (balloon != null) {
         // The balloon starts 20000 above the hunter with its pop timer running.
         balloon.launchAt(posX, posY, posZ + 20000, balloon.lane, true);
         int i = GameScene.balloonList.add(balloon);
         if (i >= 0) {
            i = GameScene.renderList.add(balloon);
         }
         // If either list rejects the balloon, it is taken back out of balloonList. So a failed
         // add leaves it in neither list.
         if (i < 0) {
            GameScene.balloonList.remove(balloon);
         }
      }
   }

   public void driftStep() {
      savePosition(posX, posY, posZ);
      // The cos and sin tables are scaled by 1000, so a speed of 10000 and delta 20 move 200 units
      // along direction.
      posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
      posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
      posZ += delta * 60;
      // Spins 100 of the 800 angle units per step and climbs 60 * delta, until the camera no
      // longer sees it.
      angle = (angle + 100) % 800;
      frame = 6;
      if (!Camera.isVisible(this)) {
         setState(0);
      }
   }

   public void applyDescent() {
      if (!grounded) {
         // posZ moves before gravity is applied: at 250000 with delta 20 it rises 5000, then
         // verticalSpeed falls to 238000. The cap of -120000 means at most 120 * delta down per
         // update.
         posZ += verticalSpeed / 1000 * delta;
         verticalSpeed -= 600 * delta;
         if (verticalSpeed < -120000) {
            verticalSpeed = -120000;
         }
         if (verticalSpeed < 0) {
            state = 3;
         }
         if (currentBlock != null && currentBlock.getLevel() >= posZ &&
             verticalSpeed <= 0) {
            posZ = currentBlock.getLevel();
            verticalSpeed = 0;
            grounded = true;
            state = 1;
         }
      }
   }

   public void handleBlock() {
      // Cell changes are handled first. Then a tile event. Only then the effects of the cell
      // it stands on.
      if (isOffCell()) {
         updateCurrentBlock();
         updateDirection();
      } else if (hasTileEvent()) {
         enterTile();
      } else if (currentBlock != null) {
         // Type 16 launches a grounded hunter facing its edge with a 2000 jump and at least speed
         // 10000. Types 19 and 20 bounce it back when the edge it faces is not open, and clear
         // every pending turn.
         switch (currentBlock.type) {
            default:
            break;

            case 16:
               if (grounded && isFacingEdge()) {
                  jump(2000);
                  if (speed < 10000) {
                     speed = 10000;
                  }
                  currentBlock.startFlash();
               }
            break;

            case 19:
            case 20:
               if (grounded && isFacingEdge() && !isFacingOpen()) {
                  bounceOff(currentBlock);
                  currentBlock.startFade();
                  pendingMode = 0;
                  moveMode = 0;
                  turnState = 0;
               }
            break;
         }
      }
   }

   public void checkBlockLanding() {
      if (currentBlock == null) {
         // With no cell below, it is removed once 40000 below zero. In state 4 the same depth is
         // measured from the cell's posZ.
         if (posZ <= -40000) {
            setState(0);
         }
      } else {
         switch (state) {
            default:
            break;

            case 4:
               if (posZ <= currentBlock.posZ - 40000) {
                  setState(0);
               }
            break;

            case 5:
               if (posZ <= currentBlock.posZ - 20000 &&
                   posZ > currentBlock.posZ - 20000 - delta * 120) {
                  GameScene.splash.start(posX, posY,
                                                BoardState.waterStyle);
                  GameScene.renderList.add(GameScene.splash);
               }
               if (posZ <= currentBlock.posZ - 30000 &&
                   posZ > currentBlock.posZ - 30000 - delta * 120) {
                  setState(0);
               }
            break;
         }
      }
   }

   public void enterTile() {
      // Nothing happens while isSinking() or stunned, so a sinking hunter is not sent into a new
      // state.
      if (!isSinking() && !stunned) {
         switch (BoardState.typeAt(posX, posY)) {
            default:
            break;

            case 0:
               state = 4;
            break;

            case 10:
               if (tryWarp()) {
                  // Snaps to the centre of its 10000 cell: 23456 becomes 25000. If tryWarp fails,
                  // the method returns before the speed is cleared.
                  posX = posX / 10000 * 10000 + 5000;
                  posY = posY / 10000 * 10000 + 5000;
               } else {
                  return;
               }
            break;

            case 9:
               state = 5;
            break;
         }
         // Speed is cleared for a hole, water or a completed warp, and for cells that match no
         // case.
         speed = 0;
      }
   }

   public void updateCurrentBlock() {
      // When tryEnter accepts the move, currentBlock is re-read from the new position.
      if (tryEnter(currentBlock)) {
         currentBlock =
            BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                    0, 0);
      }
      // Off the board or over a hole there is no cell; the check below takes the hunter back.
      if (currentBlock != null && (currentBlock.type == 0 ||
           currentBlock.type == 9 || currentBlock.type == 11 &&
           currentBlock.phase != 0) &&
          BoardState.neighborCell(BoardState.cellIndexAt(prevX, prevY),
                                  0, 0).type != currentBlock.type) {
         commitMove();
         currentBlock =
            BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                    0, 0);
      }
      // A position with no cell index (-1) also calls commitMove and re-reads the cell.
      if (BoardState.cellIndexAt(posX, posY) == -1) {
         commitMove();
         currentBlock =
            BoardState.neighborCell(BoardState.cellIndexAt(posX, posY),
                                    0, 0);
      }
      // Standing above the cell level, or over no cell, ends grounding so applyDescent takes over
      // next update.
      if (currentBlock == null || currentBlock.getLevel() < posZ) {
         grounded = false;
      }
   }

   public void updateDirection() {
      // With no random turn pending, a stored turnState is used. No turn is taken with no cell or
      // on types 0, 8, 9 and 10.
      if (pendingMode == 0) {
         pendingMode = turnState;
      }
      if (currentBlock == null) {
         pendingMode = 0;
         turnState = 0;
      } else {
         switch (currentBlock.type) {
            default:
            break;

            case 0:
            case 8:
            case 9:
            case 10:
               pendingMode = 0;
            break;
         }
         moveMode = pendingMode;
         // A turn snaps the hunter to the grid before updateAnchor.
         if (moveMode != 0) {
            alignToGrid();
            updateAnchor();
         }
         turnState = 0;
      }
   }

   public void animate() {
      // animTime / frameLengths[state] steps through frameTable[state] and wraps at its length.
      // States 6 and 7 then force frame 0.
      frame =
         frameTable[state][animTime / frameLengths[state] %
                           frameTable[state].length];
      if (currentBlock != null) {
         int kind = currentBlock.type;
      }
      switch (state) {
         default:
         break;

         case 6:
         case 7:
            frame = 0;
         break;
      }
      animTime += delta;
      // If animTime overflows to a negative value it restarts at 0, which keeps the frame index
      // non-negative.
      if (animTime < 0) {
         animTime = 0;
      }
   }
}
