/*
 * Moves a ball over a grid board. tick runs each frame: it ramps speed in state 1, moves by
 * moveMode (straight with snapping to the grid, an arc around a cell corner, or a spin-around),
 * and runs the sink-and-rise sequence of states 6 and 7 through type 10 cells. Input reaches it
 * through onTouch, updateDirection and setJumpMode, which set targetAngle and moveMode. animate
 * and updateState choose sprite frames from frameTable by state, and srcX and srcY turn the frame
 * and heading into a sprite-sheet cell. BoardState gives the board size and its cells, and flags
 * holds bits that exclude one another.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Base for the ball's movement logic. Angles run 0..799 for a full turn, and each board cell is
 * 10000 units on a side. moveMode is 0 for straight, 1 or 2 for the two arc directions, and 3 for
 * a turn-around.
 */
abstract class Ball extends Actor {
    /**
     * Hides Actor.state: Ball's methods read and write this field, while Actor's isActive and
     * setState use the inherited one.
     */
    public int state;
    public int moveMode;
    /**
     * Mode asked for by setJumpMode. commitMove swaps 1 and 2, and finishing a turn-around or
     * landing from a hole resets it to 0.
     */
    public int pendingMode;
    public boolean stunned;
    /**
     * Bit set changed only through addFlag and clearFlag, so the exclusion rules in
     * applyFlagEffect hold.
     */
    public int flags;
    /**
     * When true, updateState moves by autoDriftStep instead of Actor.tick. launch turns it on.
     */
    public boolean autoDrift;
    /**
     * Corner the arc steps orbit, set by updateAnchor. A table entry of 1000 times 5 puts the ball
     * 5000 units, half a cell, from it.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Sideways speed for autoDriftStep, kept within ±60000 and reversed at the margins.
     */
    public int driftSpeed;
    /**
     * Speed change per delta unit while state 1 ramps toward targetSpeed.
     */
    public int accel;
    /**
     * Heading that turn-arounds and spins stop at. angleClass and turnClass overwrite it on every
     * call.
     */
    public int targetAngle;
    /**
     * Heading saved by tryWarp so that state 7 lands facing the same way.
     */
    public int landingAngle;
    /**
     * While true tryWarp refuses, so the hole the ball comes out of does not swallow it again
     * before it has left.
     */
    public boolean warping;
    public boolean mirrored;
    public int targetSpeed;
    /**
     * 0 for no turn, 1 or 2 for the two sides, 3 for a reversal, as set by angleClass or
     * turnClass.
     */
    public int turnState;
    /**
     * Change to turnAngle on each turnStep, signed by the spin direction.
     */
    public int turnSpeed;
    /**
     * Spin still to go, counted down by the size of turnSpeed.
     */
    public int turnRemaining;
    /**
     * Heading used for spins and mirrored drawing, kept apart from the movement angle.
     */
    public int turnAngle;
    /**
     * Frame lists indexed by state. state must stay in 0..9 or animate() and updateState() index
     * past these tables.
     */
    public static final int[][] frameTable = {
        {3,4},{0,1,0,2},{5},{6},{6},{6},{0},{0},{3},{6}
    };
    /**
     * Time each frame is shown per state, in the same units as animTime. State 1 cycles {0,1,0,2}
     * at 100 per frame.
     */
    public static final int[] frameLengths = {200,100,1000,1000,1000,1000,1000,1000,1000,1000};
    public Ball(int imageId, int frameTime, int frameWidth, int frameHeight, int frameCount) {
        super(imageId, frameTime, frameWidth, frameHeight, frameCount);
        resetState();
    }
    /**
     * Clears motion and status but leaves position, angle and state as they are. The constructor
     * calls it, so a new ball starts at speed 0 with targetSpeed 30000 and accel 25.
     */
    public void resetState() {
        targetSpeed = 30000;
        accel = 25;
        verticalSpeed = 0;
        speed = 0;
        grounded = true;
        warping = false;
        stunned = false;
        shadowSize = 1;
        animTime = 0;
        frame = 0;
        moveMode = 0;
        flags = 0;
        autoDrift = false;
        driftSpeed = 0;
    }
    /**
     * Keeps the position inside columns*10000 by rows*10000. The maximum is size-1 so cellIndexAt
     * stays on the board.
     */
    public boolean clampBounds() {
        // Each axis is checked on its own. The result is true if either one was moved, for example
        // posX 80000 on 8 columns becomes 79999.
        boolean clamped = false;
        if (posX < 0) { posX = 0; clamped = true; }
        if (posY < 0) { posY = 0; clamped = true; }
        if (posX >= BoardState.columns * 10000) {
            posX = BoardState.columns * 10000 - 1;
            clamped = true;
        }
        if (posY >= BoardState.rows * 10000) {
            posY = BoardState.rows * 10000 - 1;
            clamped = true;
        }
        return clamped;
    }
    /**
     * Splits a heading into eight sectors of 100, centred on multiples of 100. For example 760
     * gives (810%800)/100 = 0, and 149 gives 1.
     */
    public int headingIndex(int heading) {
        // 100 / 2 shifts by half a sector so headings round to the nearest multiple of 100.
        return ((heading + 100 / 2) % 800) / (800 / 8);
    }
    /**
     * 0 means within 100 of the target (diff squared under 10000). 3 means more than 300 away, or
     * the current arc mode if one is active. Otherwise the sign gives 1 or 2.
     */
    private int angleClass(int newAngle) {
        // Stored before the comparison, so every caller gets targetAngle set to the raw direction.
        targetAngle = newAngle;
        int diff = MathUtil.angleDiff(angle, targetAngle, 800);
        if (diff * diff < 10000) return 0;
        if (diff * diff > 90000) return moveMode == 0 ? 3 : moveMode;
        return diff > 0 ? 1 : 2;
    }
    private int turnClass(int direction) {
        int result = 0;
        // Rounds the direction down to a quarter heading: below 200 gives 0, 200..399 gives 200,
        // and so on.
        if (direction < 400 / 2) targetAngle = 0;
        else if (direction < 400) targetAngle = 200;
        else if (direction < 600) targetAngle = 400;
        else targetAngle = 600;
        int diff = MathUtil.angleDiff(angle, targetAngle, 800);
        if (diff != 0) {
            // Only an exact half turn counts as a reversal here.
            if (diff == 400) {
                result = moveMode == 0 ? 3 : moveMode;
            } else {
                result = diff > 0 ? 1 : 2;
            }
        }
        return result;
    }
    public void updateDirection(int direction) {
        turnState = angleClass(direction);
        // A reversal aims at the opposite heading. For example angle 100 aims at 500.
        if (turnState == 3) {
            if (moveMode != 3) {
                targetAngle = (angle + 800 / 2) % 800;
                moveMode = 3;
            }
        } else if (targetAngle == (angle + 800 / 2) % 800)
            targetAngle = angle;
    }
    public void onTouch(int direction) {
        // -1 means no direction. The pending mode is dropped unless a turn-around is already
        // running.
        if (direction == -1) {
            if (moveMode != 3) {
                pendingMode = 0;
            }
            return;
        }
        if (moveMode != 3) {
            turnState = turnClass(direction);
            if (turnState == 3) {
                Cell cell = BoardState.neighborCell(
                    BoardState.cellIndexAt(posX, posY), 0, 0);
                // On the ground, a reversal starts only when the current cell exists and is not
                // type 8.
                if (!grounded || cell != null && cell.type != 8) {
                    moveMode = 3;
                }
            }
        }
        // Same rule as in updateDirection: an exact reversal that does not start a turn-around
        // becomes a request to keep the current heading.
        if (turnState != 3 && targetAngle == (angle + 800 / 2) % 800)
            targetAngle = angle;
    }
    public void setJumpMode(int direction) {
        if (direction == -1) {
            pendingMode = 0;
        } else {
            if (moveMode != 3) {
                // While a turn-around runs, pendingMode keeps its earlier value, but the reversal
                // check below still reads it.
                pendingMode = angleClass(direction);
            }
            if (pendingMode == 3) {
                if (moveMode != 3) {
                    targetAngle = (angle + 800 / 2) % 800;
                    moveMode = 3;
                }
            } else if (targetAngle == (angle + 800 / 2) % 800)
                targetAngle = angle;
        }
    }
    /**
     * Cell types other than 19 and 20 leave the ball unchanged.
     */
    public void bounceOff(Cell cell) {
        // Types 19 and 20 turn the heading by a quarter in opposite senses. Each also pushes the
        // ball 1000 units, a tenth of a cell, along the new heading.
        switch (cell.type) {
        case 19:
            // Quadrant of the heading, rounded: 700..99 gives 0, 100..299 gives 1, and so on.
            switch (((angle + 100) % 800) / (800 / 4)) {
            case 0:
                angle = 600;
                posY -= 1000;
                break;
            case 1:
                angle = 400;
                posX -= 1000;
                break;
            case 2:
                angle = 200;
                posY += 1000;
                break;
            case 3:
                angle = 0;
                posX += 1000;
                break;
            }
            break;
        case 20:
            switch (((angle + 100) % 800) / (800 / 4)) {
            case 0:
                angle = 200;
                posY += 1000;
                break;
            case 1:
                angle = 0;
                posX += 1000;
                break;
            case 2:
                angle = 600;
                posY -= 1000;
                break;
            case 3:
                angle = 400;
                posX -= 1000;
                break;
            }
            break;
        }
    }
    public void addFlag(int flag) {
        // The effect runs before the bit is set so the flag's rivals are cleared first. Exclusive
        // groups are {2,16,32}, {4,8,64} and {128,256}.
        applyFlagEffect(flag);
        // For example flags holding 16 followed by addFlag(2) leaves just 2. Bits outside the
        // groups, such as 1, are added without clearing anything.
        flags |= flag;
    }
    public void applyFlagEffect(int flag) {
        switch(flag) {
        case 2: clearFlag(16); clearFlag(32); break;
        case 4: clearFlag(8); clearFlag(64); break;
        case 8:
            clearFlag(4);
            clearFlag(64);
            // Setting 8 while 1 is held emits an effect and drops 1.
            if (hasFlag(1)) {
                GameScene.particles.emit(posX, posY, posZ, 1, 0);
                clearFlag(1);
            }
            break;
        case 16: clearFlag(2); clearFlag(32); break;
        case 32: clearFlag(2); clearFlag(16); break;
        case 64: clearFlag(8); clearFlag(4); break;
        case 128: clearFlag(256); break;
        case 256: clearFlag(128); break;
        }
    }
    public void clearFlag(int flag) {
        // Several bits can be cleared at once, since any set bit in the mask is removed.
        flags &= ~flag;
    }
    public boolean hasFlag(int flag) {
        // With a mask of several bits, true if any one of them is set.
        return (flags & flag) != 0;
    }
    public void setSpin(int duration, int amount) {
        if (amount == 0) {
            moveMode = 0;
            turnSpeed = 0;
            turnRemaining = 0;
            targetAngle = angle;
        } else {
            // turnSpeed is the per-tick share of amount over duration. duration must be nonzero.
            moveMode = amount > 0 ? 1 : 2;
            turnSpeed = amount * delta / duration;
            turnRemaining = MathUtil.absValue(amount);
            // Adding 800*100 keeps negative amounts non-negative before the modulo. For example
            // 100-300+80000 gives 600.
            targetAngle = (turnAngle + amount + 800 * 100) % 800;
        }
    }
    /**
     * Sets both angle and turnAngle. A placement on the ground leaves state as it was.
     */
    public void placeAt(int x, int y, int z, int heading, boolean onGround) {
        posX = x; posY = y; posZ = z;
        angle = heading; turnAngle = heading;
        grounded = onGround;
        // Placing off the ground always enters state 9.
        if (!grounded) state = 9;
    }
    /**
     * Moves relative to the current position. angle is left unchanged; only turnAngle is set.
     */
    public void nudge(int dx, int dy, int dz, int heading, boolean onGround) {
        posX += dx; posY += dy; posZ += dz;
        turnAngle = heading; grounded = onGround;
        if (!grounded) state = 9;
    }
    /**
     * Returns its input unchanged. Both arc steps pass their angle step through it, so an override
     * changes arc speed.
     */
    public int scaleValue(int value) {
        return value;
    }
    @Override
    public int srcY() {
        // Mirrored drawing uses turnAngle, shifted one sector back: (7+i)%8 is i-1 wrapped.
        if (mirrored) return (7 + headingIndex(turnAngle)) % 8 * spriteHeight;
        // Each of the eight heading sectors takes one row of the sheet.
        return headingIndex(angle) * spriteHeight;
    }
    @Override
    public int srcX() { return frame * spriteWidth; }
    @Override
    public int imageId() { return imageId; }
    /**
     * States 4 to 7 are the sinking and hole states.
     */
    public boolean isSinking() {
        switch (state) {
        case 4: case 5: case 6: case 7: return true;
        }
        return false;
    }
    public void animate() {
        // For example state 1 with animTime 250: 250/100=2, and entry 2 of {0,1,0,2} is frame 0.
        frame = frameTable[state][(animTime / frameLengths[state]) % frameTable[state].length];
        animTime += delta;
        // Resets the timer if the addition wraps negative.
        if (animTime < 0) animTime = 0;
    }
    public void updateState() {
        // Uses the same lookup as animate, before the clock moves on.
        frame = frameTable[state][(animTime / frameLengths[state]) % frameTable[state].length];
        switch (state) {
        // Gravity applies only in states 2 (rising) and 3 (falling).
        case 2: case 3: applyGravity(); break;
        }
        turnStep();
        // Actor.tick moves straight along angle. The moveMode steering and the state handling of
        // tick do not run on this path.
        if (autoDrift) autoDriftStep(); else super.tick();
        animTime += delta;
        if (animTime < 0) animTime = 0;
    }
    @Override
    public void tick() {
        // State 0 and stunned balls do not move at all.
        if (stunned || state == 0) return;
        if (warping) {
            Cell cell = BoardState.neighborCell(
                BoardState.cellIndexAt(posX, posY), 0, 0);
            // The warping flag ends once the ball is over an existing cell that is not type 10.
            if (cell != null && cell.type != 10) warping = false;
        }
        if (state == 1) {
            // Ramps speed by accel*delta toward targetSpeed without overshooting. With accel 25
            // and delta 16, 0 to 30000 takes 75 ticks.
            if (speed < targetSpeed) {
                speed += accel * delta;
                if (speed > targetSpeed) speed = targetSpeed;
            } else if (speed > targetSpeed) {
                speed -= accel * delta;
                if (speed < targetSpeed) speed = targetSpeed;
            }
        }
        switch (moveMode) {
        case 0: settle(); break;
        case 1: steerAlongArc(); break;
        case 2: steerArcReverse(); break;
        case 3: slideStraight(); break;
        }
        switch (state) {
        // For example delta 16 sinks 1920 per tick.
        case 4: case 5: posZ -= delta * 6 * 20; break;
        case 6:
            posZ -= delta * 1 * 20;
            // The ball spins 2 angle units per delta unit while it sinks.
            angle = (angle + delta * 2) % 800;
            // Once the sink passes -30000 the ball moves to another type 10 cell and starts coming
            // back up.
            if (posZ < -1500 * 20) {
                // Relocation comes before savePosition, so the previous position matches the new
                // cell and isOffCell reads false. warping then keeps tryWarp from starting again
                // at once.
                state = 7; relocateToOtherHole();
                savePosition(posX, posY, posZ);
                warping = true;
            }
            break;
        case 7:
            turnState = 0;
            // The ball stays hidden until the camera has arrived.
            if (Camera.isAtTarget()) {
                posZ += delta * 1 * 20;
                angle = (angle + delta * 2) % 800;
                if (posZ >= 0) {
                    posZ = 0;
                    // At height 0 it keeps spinning until within one step of landingAngle, then
                    // resumes rolling at full speed.
                    if (MathUtil.absValue(MathUtil.angleDiff(angle, landingAngle, 800)) < delta * 2) {
                        // Speed jumps straight to targetSpeed here, with no ramp.
                        angle = landingAngle; state = 1; speed = targetSpeed;
                        pendingMode = 0; moveMode = 0; updateAnchor();
                    }
                }
            }
            break;
        }
    }
    @Override
    public void die(int value) { super.die(value); grounded = false; speed = 70 * 1000; }
    /**
     * The heading snaps to a quarter and the ball is centred before it moves straight.
     */
    public void settle() { alignToGrid(); super.tick(); }
    public void slideStraight() {
        savePosition(posX, posY, posZ);
        // Speed is weighted by the target heading's component, so the slide moves along the target
        // axis while the body spins.
        posX += speed * MathUtil.cosTable[angle] / 1000 * MathUtil.absValue(MathUtil.cosTable[targetAngle]) / 1000 * delta / 1000;
        posY += speed * MathUtil.sinTable[angle] / 1000 * MathUtil.absValue(MathUtil.sinTable[targetAngle]) / 1000 * delta / 1000;
        // The turn-around always spins in the positive direction. It ends when the remaining gap
        // is under one step.
        angle = (angle + (int)(1.0f * delta)) % 800;
        if (MathUtil.absValue(MathUtil.angleDiff(angle, targetAngle, 800)) < (int)(1.0f * delta)) {
            angle = targetAngle; pendingMode = 0; moveMode = 0; turnState = 0;
            alignToGrid();
        }
    }
    public boolean isOffCell() {
        // True when the last move crossed into a different cell.
        return BoardState.cellIndexAt(posX, posY) != BoardState.cellIndexAt(prevX, prevY);
    }
    public boolean isFacingOpen() {
        // Unlike isFacingEdge, this tests the position before the last move.
        switch ((angle + 100) % 800 / (800 / 4)) {
        // Compares the goal's half of its cell with the heading. %10000/5000 gives 1 for the far
        // half and 0 for the near half.
        case 0: return prevX % 10000 / 5000 == 1;
        case 1: return prevY % 10000 / 5000 == 1;
        case 2: return prevX % 10000 / 5000 == 0;
        case 3: return prevY % 10000 / 5000 == 0;
        }
        return false;
    }
    public boolean isFacingEdge() {
        switch ((angle + 100) % 800 / (800 / 4)) {
        // For example posX 17000 gives 7000 / 5000 = 1, the far half, so heading 0 reads true.
        case 0: return posX % 10000 / 5000 == 1;
        case 1: return posY % 10000 / 5000 == 1;
        case 2: return posX % 10000 / 5000 == 0;
        case 3: return posY % 10000 / 5000 == 0;
        }
        return false;
    }
    public void startRoll(int duration, int x, int y) {
        // Aims straight at the target and records it in targetX and targetY.
        angle = MathUtil.angleTo(posX, posY, x, y, 800);
        turnAngle = angle; targetX = x; targetY = y;
        // Coordinates are scaled down by 100 before the distance and back up after. For example
        // one cell (10000) over duration 500 gives speed 20000. duration must be nonzero.
        speed = (int)MathUtil.distance(posX / 100, posY / 100, x / 100, y / 100) * 100 * 1000 / duration;
        // In state 1, tick then ramps speed toward targetSpeed by accel*delta per tick, so the
        // computed speed is only the starting value.
        state = 1;
    }
    public void startSlide(int duration, int x, int y) {
        // The old heading is kept in turnAngle before re-aiming at the target.
        turnAngle = angle; angle = MathUtil.angleTo(posX, posY, x, y, 800);
        targetX = x; targetY = y;
        speed = (int)MathUtil.distance(posX / 100, posY / 100, x / 100, y / 100) * 100 * 1000 / duration;
        // State 8 has no ramp in tick, so the computed speed is kept.
        state = 8;
    }
    public void launch(int riseSpeed) {
        // Speed here becomes the rise rate, since autoDriftStep adds it to posZ. turnAngle 200
        // fixes the heading used for drawing.
        turnAngle = 200; grounded = false; speed = riseSpeed;
        state = 9; autoDrift = true;
    }
    public void jumpWithPower(int power) {
        // power is in thousandths: 1000 gives vertical speed 250000. The jump starts only when
        // grounded.
        if (grounded) { verticalSpeed = 250 * 1000 * power / 1000; grounded = false; state = 2; }
    }
    public void applyGravity() {
        if (grounded) return;
        // For example verticalSpeed 250000 and delta 16 raise z by 4000 and take 9600 off the
        // speed, so the speed first goes negative on the 27th tick.
        posZ += verticalSpeed / 1000 * delta;
        verticalSpeed -= delta * 600;
        // Fall speed is capped at -250000. Landing needs both height 0 and a non-rising speed.
        if (verticalSpeed < -250 * 1000) verticalSpeed = -250 * 1000;
        if (verticalSpeed < 0) state = 3;
        if (posZ <= 0 && verticalSpeed <= 0) {
            // Landing sets state 0, in which tick does not move the ball.
            posZ = 0; verticalSpeed = 0; grounded = true; state = 0;
        }
    }
    public boolean tryWarp() {
        // landingAngle stores the heading so state 7 can land facing the same way.
        if (!warping && grounded) { warping = true; landingAngle = angle; state = 6; return true; }
        return false;
    }
    public void commitMove() {
        // Goes back to the position before the last move, which savePosition kept.
        posX = prevX; posY = prevY;
        // A blocked turn-around ends at once, facing its target.
        if (moveMode == 3) { moveMode = 0; pendingMode = 0; turnState = 0; angle = targetAngle; }
        else {
            // The ball arrives facing backwards, so the arc direction and turn side are swapped to
            // match.
            angle = (angle + 800 / 2) % 800;
            if (pendingMode != moveMode) {
                switch (pendingMode) {
                case 1: pendingMode = 2; moveMode = 2; break;
                case 2: pendingMode = 1; moveMode = 1; break;
                }
            }
            if (turnState != 0) {
                switch (turnState) {
                case 1: turnState = 2; break;
                case 2: turnState = 1; break;
                }
            }
        }
    }
    public boolean tryEnter(Cell cell) {
        // Returns true when the cell blocks the ball, after the move has been undone and the
        // heading turned back.
        if (BoardState.isWallFor(cell, this)) { commitMove(); return true; }
        return false;
    }
    public void steerAlongArc() {
        if (speed == 0) return;
        // Advances the angle around the anchor. For example speed 30000 and delta 16 give
        // 96000000/7855000 = 12 per tick.
        int arcAngle = (MathUtil.angleTo(anchorX, anchorY, posX, posY, 800) + scaleValue(speed * 200 * delta / 7855000)) % 800;
        // The current angle around the anchor is read before the position is saved and moved.
        savePosition(posX, posY, posZ);
        posX = anchorX + MathUtil.cosTable[arcAngle] * 5;
        posY = anchorY + MathUtil.sinTable[arcAngle] * 5;
        // The heading is the tangent, a quarter turn ahead of the radius. Reverse arcs use three
        // quarters.
        angle = (arcAngle + 800 / 4) % 800;
    }
    public void steerArcReverse() {
        if (speed == 0) return;
        // The step is subtracted, so this arc runs the other way. Adding 800 keeps the sum from
        // going negative.
        int arcAngle = (MathUtil.angleTo(anchorX, anchorY, posX, posY, 800) - scaleValue(speed * 200 * delta / 7855000) + 800) % 800;
        savePosition(posX, posY, posZ);
        posX = anchorX + MathUtil.cosTable[arcAngle] * 5;
        posY = anchorY + MathUtil.sinTable[arcAngle] * 5;
        angle = (arcAngle + 800 * 3 / 4) % 800;
    }
    public void turnStep() {
        // Only modes 1 and 2 spin turnAngle here. Mode 3 turns angle inside slideStraight.
        if (moveMode == 0) return;
        switch (moveMode) {
        case 1: case 2:
            // Adding 800 keeps negative steps in range. The spin ends at targetAngle once the
            // remaining amount is used up.
            turnAngle = (turnAngle + turnSpeed + 800) % 800;
            turnRemaining -= MathUtil.absValue(turnSpeed);
            if (turnRemaining <= 0) { turnRemaining = 0; turnAngle = targetAngle; moveMode = 0; }
            break;
        }
    }
    public void autoDriftStep() {
        // For example driftSpeed 60000 and delta 16 move x by 960.
        posX += driftSpeed * delta / 1000;
        // Bounces off margins of spriteWidth*500 on a fixed 24-cell width.
        if (posX < spriteWidth * 500) { posX = spriteWidth * 500; driftSpeed *= -1; }
        // For example spriteWidth 32 gives margins of 16000, so x stays within 16000..224000.
        if (posX > 24 * 10000 - spriteWidth * 500) { posX = 24 * 10000 - spriteWidth * 500; driftSpeed *= -1; }
        posZ += speed * delta / 1000;
        // One tick in four, drift changes by -10000, 0 or +10000, held within ±60000.
        if (Utils.randomBelow(4) == 0) {
            driftSpeed += (Utils.randomBelow(3) - 1) * 10 * 1000;
            if (driftSpeed < -60000) driftSpeed = -60000;
            if (driftSpeed > 60000) driftSpeed = 60000;
        }
    }
    public void updateAnchor() {
        // Arcs only. Straight and turn-around modes keep their anchor.
        if (moveMode == 0) return;
        int cell = BoardState.cellIndexAt(posX, posY);
        // Starts at the cell's low corner, using the same column and row decoding as alignToGrid.
        anchorX = cell % BoardState.columns * 10000;
        anchorY = cell / BoardState.columns * 10000;
        // Picks the cell corner that the arc pivots around, based on arc direction and heading.
        switch (moveMode) {
        case 1:
            // For example cell 10 on 8 columns starts at (20000, 10000). Mode 1 with angle 100
            // then moves the anchor to (20000, 20000).
            if (angle < 200) anchorY += 10000;
            else if (angle < 400) { }
            else if (angle < 600) anchorX += 10000;
            else { anchorX += 10000; anchorY += 10000; }
            break;
        case 2:
            if (angle == 0 || angle > 600) { }
            else if (angle > 400) anchorY += 10000;
            else if (angle > 200) { anchorX += 10000; anchorY += 10000; }
            else anchorX += 10000;
            break;
        }
    }
    public void alignToGrid() {
        switch (state) {
        // States 0, 6 and 7 keep their heading and position untouched.
        case 0: case 6: case 7: return;
        }
        // Rounds to the nearest quarter. For example 290 becomes 390 and then 200, and 750 becomes
        // 0.
        angle = (angle + 800 / 8) % 800;
        angle = (angle / (800 / 4)) * (800 / 4);
        // Quarters 0 and 2 travel along x, so y is centred. Quarters 1 and 3 travel along y, so x
        // is centred.
        switch (angle / (800 / 4)) {
        case 0: case 2:
            // Centres the coordinate across the travel axis on the cell's middle (+5000).
            posY = BoardState.cellIndexAt(posX, posY) / BoardState.columns * 10000 + 5000;
            break;
        case 1: case 3:
            posX = BoardState.cellIndexAt(posX, posY) % BoardState.columns * 10000 + 5000;
            break;
        }
    }
    public void relocateToOtherHole() {
        int current = BoardState.cellIndexAt(posX, posY);
        int target = 0;
        // Uses the lowest-indexed other cell of type 10.
        for (; target < BoardState.columns * BoardState.rows; target++) {
            // neighborCell with zero offsets looks up the cell at target itself. It can return
            // null.
            Cell cell = BoardState.neighborCell(target, 0, 0);
            if (target != current && cell != null && cell.type == 10) break;
        }
        // no other cell of type 10: stay in the current cell
        if (target >= BoardState.columns * BoardState.rows) target = current;
        // Places the ball at the centre of the chosen cell, 5000 units in from each edge.
        posX = (target % BoardState.columns * 10000) + 10000 / 2;
        posY = (target / BoardState.columns * 10000) + 10000 / 2;
    }
}
