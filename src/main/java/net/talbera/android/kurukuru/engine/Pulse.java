/*
 * Drives a ground enemy that walks between charge cycles and fires four bullets at the peak of
 * each. update picks one path per frame: updateState while paused, driftStep while dying, and
 * otherwise the parent's movement steps plus animate and a countdown of timer. timer is shared
 * state: while positive it counts down a rest and makes animate use frameTable, and at 0 it makes
 * tick run updatePhase instead of walking. updatePhase steps phase 1 to 4 and ends by calling
 * resetTimer, which makes timer positive again.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Idles in state 0 until trySpawn claims it. Then it walks, and while phase is nonzero it runs a
 * charge, burst and discharge cycle driven by updatePhase.
 */
public class Pulse extends Hunter {

  /**
   * Rows are picked by state and stepped every frameDurations[state] units of animTime.
   * frameTable and frameDurations each need one entry per state value (10 here).
   */
  public static final int[][] frameTable = new int[][] {

    new int[] { 0, 1 }, new int[] { 0, 1 }, new int[] { 0, 1 }, new int[] { 0, 1 },
    new int[] { 0, 1 }, new int[] { 0, 1 }, new int[] { 0, 1 }, new int[] { 0, 1 },
    new int[] { 0 }, new int[] { 0 }
  };

  /**
   * Rows are picked by phase. Phase 2 climbs 2,3,4 and phase 3 runs 4,3,2, and updatePhase waits
   * for frame 4 and then frame 2 to see each ramp end.
   */
  public static final int[][] patternTable = new int[][] {

    new int[] { 0, 1 },
    new int[] { 0, 1 },
    new int[] { 2, 3, 4 },
    new int[] { 4, 3, 2 },
    new int[] { 0, 1 },
    new int[] { 11 }
  };

  /**
   * One duration per state, all 200, so every walk sequence steps a frame every 200 time units,
   * and a two-frame loop lasts 400.
   */
  public static final int[] frameDurations = new int[] {
    
    200, 200, 200, 200, 200, 200, 200, 200, 200, 200
  };

  /**
   * At 100 per step, phase 2 reaches frame 4 once animTime passes 200, so the burst comes about 200
   * units after the charge peaks.
   */
  public static final int[] patternDurations = new int[] {

    200, 200, 100, 100, 200, 1000
  };

  /**
   * Kept between 0 and 255000; updatePhase fills it in phase 1 and drains it in phase 4.
   */
  public int charge;
  /**
   * Selects both the patternTable row and the updatePhase step, so it must stay within 0 to 5;
   * updatePhase never assigns 5, which only updateState treats specially.
   */
  public int phase;
  /**
   * Rest countdown in time units, set to 5000 to 9900 by resetTimer; a positive value also makes
   * animate use frameTable.
   */
  public int timer;

  public Pulse(int imageId, int frameTime) {
    super(imageId, frameTime);
    setBounds(-1897, -6641, 3795, 18000);
    setState(0);
    layerOrder = -1;
  }

  /**
   * Resets motion and the charge cycle so a reused object starts at rest: phase 0, charge 0, a
   * fresh 5000 to 9900 timer, speed 0 and targetSpeed 10000.
   */
  @Override
  public void spawn(int x, int y, int z, int direction) {
    super.resetState();
    posX = x;
    posY = y;
    posZ = z;
    angle = direction;
    targetAngle = direction;
    targetSpeed = 10000;
    speed = 0;
    state = 3;
    grounded = false;
    phase = 0;
    charge = 0;
    resetTimer();
    collidable = true;
  }

  @Override
  public boolean trySpawn(int x, int y, int z, int direction) {
    // Only an object still in state 0 can be claimed. One already in use makes this return false
    // without touching it.
    if (!isActive()) {
      return false;
    }
    setState(1);
    spawn(x, y, z, direction);
    return true;
  }

  @Override
  public int srcX() {
    // Frames sit six to a row, so frame 11 is column 5 of row 1.
    return frame % 6 * spriteWidth;
  }

  @Override
  public int imageId() {
    return imageId;
  }

  @Override
  public int srcY() {
    return frame / 6 * spriteHeight;
  }

  @Override
  public void animate() {
    // A positive timer means resting, so the walk row for state plays; at 0 the charge-cycle row
    // for phase plays instead.
    if (timer > 0) {
      // Sequences 6 and 7 are then pinned to frame 0 whatever the table says.
      frame = frameTable[state][animTime / frameDurations[state] % frameTable[state].length];
      switch (state) {
        case 6:
        case 7:
          frame = 0;
          break;
        default:
          break;
      }
    } else {
      // E.g. phase 2 at animTime 150: 150 / 100 = 1, 1 % 3 = 1, so frame 3.
      frame = patternTable[phase][animTime / patternDurations[phase] % patternTable[phase].length];
    }
    animTime += delta;
    // animTime grows without bound. Once the int wraps negative, it restarts at 0 so the table index
    // stays non-negative.
    if (animTime < 0) {
      animTime = 0;
    }
  }

  /**
   * update calls this while paused; gravity and turning still run, and position moves by
   * autoDriftStep or directly along angle.
   */
  @Override
  public void updateState() {
    applyGravity();
    turnStep();
    if (autoDrift) {
      autoDriftStep();
    } else {
      savePosition(posX, posY, posZ);
      // speed is per 1000 time units and table values are divided by 1000; e.g. speed 10000, a
      // table value of 1000 and delta 20 give 10000 * 1000 / 1000 * 20 / 1000 = 200.
      posX += speed * MathUtil.cosTable[angle] / 1000 * delta / 1000;
      posY += speed * MathUtil.sinTable[angle] / 1000 * delta / 1000;
    }
    animate();
    // Phase 5 replaces animate's choice with patternTable row 5, whose only frame is 11.
    if (phase == 5) {
      frame = patternTable[phase][animTime / patternDurations[phase]
          % patternTable[phase].length];
    }
    // Phase 0 keeps timer at 1 so animate stays on frameTable. Any other phase zeroes it and
    // advances the charge cycle.
    if (phase == 0) {
      timer = 1;
    } else {
      timer = 0;
      updatePhase();
    }
  }

  @Override
  public void update() {
    // Work runs only once state is off 0. paused takes priority over dying.
    if (!isActive()) {
      if (paused) {
        updateState();
      } else if (dying) {
        driftStep();
      } else if (!GameScene.playerObject.hasFlag(2)) {
        tick();
        // currentBlock is refreshed for this frame's position before applyDescent,
        // checkBlockLanding and handleBlock run.
        currentBlock = BoardState.neighborCell(BoardState.cellIndexAt(posX, posY), 0, 0);
        applyDescent();
        checkBlockLanding();
        handleBlock();
        animate();
        // The countdown floors at 0, where move switches from walking to updatePhase while
        // state is 1.
        timer -= delta;
        if (timer < 0) {
          timer = 0;
        }
      }
    }
  }

  /**
   * super.tick is skipped for the whole cycle, because timer stays 0 until phase 4 ends and
   * resetTimer refills it.
   */
  @Override
  public void tick() {
    if (timer == 0 && state == 1) {
      updatePhase();
    } else {
      super.tick();
    }
  }

  @Override
  public void driftStep() {
    savePosition(posX, posY, posZ);
    // This uses direction, set by die, not angle. posZ climbs 60 per time unit until the sprite
    // leaves the camera and its slot is released.
    posX += speed * MathUtil.cosTable[direction] / 1000 * delta / 1000;
    posY += speed * MathUtil.sinTable[direction] / 1000 * delta / 1000;
    posZ += delta * 60;
    frame = 5;
    phase = 0;
    if (!Camera.isVisible(this)) {
      setState(0);
    }
  }

  public void resetTimer() {
    // This is 5000 plus a multiple of 100, the rest before the next charge cycle.
    timer = Utils.randomBelow(50) * 100 + 5000;
  }

  public void updatePhase() {
    switch (phase) {
      case 0:
        phase = 1;
        animTime = 0;
        // falls through to start charging right away
      case 1:
        // At 400 per time unit, the 255000 cap is reached after about 638 units.
        charge += delta * 400;
        if (charge > 255000) {
          charge = 255000;
          phase = 2;
          animTime = 0;
        }
        break;
      // Waits on animate's frame rather than on time: at 100 units per frame the peak frame 4
      // shows once animTime reaches 200.
      case 2:
        if (frame == 4) {
          // Fires four bullets at angles 0, 200, 400 and 600, raised 5000 above this object.
          for (int i = 0; i < 4; i++) {
            Bullet bullet = new Bullet(56, delta);
            bullet.launch(0, posX, posY, posZ + 5000, i * 200);
            // If either list refuses the bullet, it goes back to state 0 so its update returns
            // early.
            if (GameScene.bulletList.add(bullet) < 0
                  || GameScene.renderList.add(bullet) < 0) {
              bullet.deactivate();
            }
          }
          phase = 3;
          animTime = 0;
        }
        break;
      case 3:
        // Frame 2 ends the ramp down and shows from animTime 200.
        if (frame == 2) {
          phase = 4;
          animTime = 0;
        }
        break;
      case 4:
        // Discharges at the same rate it charged. At 0 it rests again with a fresh timer.
        charge -= delta * 400;
        // Once below 0 the cycle ends; resetTimer makes timer positive, so animate returns to
        // frameTable and tick to walking.
        if (charge < 0) {
          charge = 0;
          phase = 0;
          resetTimer();
          animTime = 0;
        }
        break;
      default:
        break;
    }
  }
}
