/*
 * Runs a hovering enemy that wanders the board, turns toward the player and fires Bombs in timed
 * bursts. Each update drives two machines. The state field governs movement: 0 parked, 1 cruising,
 * 2 and 3 turning toward aimAngle, and 4 held while the scene state is 0 or 1. The phase field
 * paces the attack through phaseTimer. reset, called by trySpawn, leaves the boss held in phase 1
 * until the scene releases it. die spends one hp per hit, stunning and lifting the boss while hp
 * remains; the last hit scatters Missiles, freezes the player or drops a Balloon. Angles run 0 to
 * 799 for a full turn, so adding 400 reverses a heading.
 */
package net.talbera.android.kurukuru.engine;

/**
 * A hovering enemy like Thrower that fires Bombs in timed bursts. It takes several hits, their
 * number taken from MAX_HP by pattern and level.
 */
public class Boss extends Actor {
    /**
     * Animation sequence of sprite columns, stepped every 80 time units. srcX multiplies the
     * chosen column by the 42-pixel sprite width: e.g. animTime 250 gives step 250/80 % 7 = 3,
     * which is column 2 and srcX 84.
     */
    public static final int[] FRAME_STEPS = new int[] { 0, 1, 2, 2, 1, 0, 0 };
    /**
     * Length of the phase 2 wind-up, indexed by scene.mode, so mode must be 0 to 2.
     */
    public static final int[] STAGE_DELAYS = new int[] { 1000, 3000, 1000 };
    /**
     * Hit counts indexed [pattern][level]: e.g. pattern 1 at level 2 gets 4 hits. Both indexes
     * must be 0 to 2.
     */
    public static final int[][] MAX_HP = new int[][] { { 3, 5, 7 }, { 2, 3, 4 }, { 5, 5, 5 } };
    public int acceleration;
    private Cell currentCell;
    /**
     * Movement state: 0 parked with speed 0, 1 cruising toward cruiseSpeed, 2 turning with angle
     * rising, 3 turning with angle falling, 4 held with speed 0.
     */
    public int state;
    /**
     * Time left during which die ignores hits; intangible stays set until it runs out.
     */
    public int recoverTimer;
    /**
     * Heading at which a turn in state 2 or 3 stops.
     */
    public int aimAngle;
    public int maxHp;
    public int windUpCount;
    public int hp;
    public int cruiseSpeed;
    /**
     * Shots since the last pause; the third sends the boss to phase 4.
     */
    public int bursts;
    /**
     * While above zero, update forces state 1 each tick and skips both the phase targets and
     * parking.
     */
    public int stunTimer;
    /**
     * Attack stage: 0 waiting, 2 winding up while stopped and raised, 4 cruising low between
     * bursts, 5 waiting for the wave to clear. reset sets 1, which nothing advances until the
     * release sets 0.
     */
    public int phase;
    public int pattern;
    public int phaseTimer;
    /**
     * Target height above the current cell's level that posZ is eased toward.
     */
    public int hoverHeight;

    public Boss(int imageId, int frameTime) {
        super(imageId, frameTime, 42, 27, 4);
        this.setBounds(-3795, -7273, 7590, 18000);
        this.setState(0);
        super.layerOrder = -1;
    }

    public static int maxHpFor(int row, int column) {
        // Row is the pattern and column the level; values outside 0 to 2 throw
        // ArrayIndexOutOfBoundsException.
        return MAX_HP[row][column];
    }

    @Override
    int getCellIndex() {
        return BoardState.cellIndexAt(this.posX, this.posY);
    }

    @Override
    void update() {
        // Works only while isActive() is false. A paused boss only animates, and a dying one flies
        // off through moveForward.
        if (!this.isActive()) {
            if (super.paused) {
                this.animate();
            } else if (super.dying) {
                this.moveForward();
            } else {
                // Scene states 0 and 1 pin the boss in state 4. Any other scene state releases a
                // held boss into cruising with phase 0 and a cleared timer, which starts the
                // attack cycle.
                if (super.scene.state != 0 && super.scene.state != 1) {
                    if (this.state == 4) {
                        this.state = 1;
                        this.phase = 0;
                        this.phaseTimer = 0;
                    }
                } else {
                    super.speed = 0;
                    this.state = 4;
                }

                super.tick();
                // Phase targets are skipped while stunned, so the raised hoverHeight set by die is
                // not overwritten until the stun ends.
                if (this.stunTimer == 0) {
                    switch (this.phase) {
                        case 0:
                            // Phase 0 only arms a 1000 wait; the countdown further down moves it
                            // on.
                            if (this.phaseTimer == 0) {
                                this.phaseTimer = 1000;
                            }
                            break;
                        case 2:
                        case 3:
                            // Winding up: the boss stops and rises to 30000 above the cell.
                            this.cruiseSpeed = 0;
                            this.hoverHeight = 30000;
                            break;
                        case 4:
                            // Between bursts the boss cruises at 17000, 5000 above the cell.
                            this.cruiseSpeed = 17000;
                            this.hoverHeight = 5000;
                    }
                }

                // Pattern 2 keeps the high hover in every phase and also overrides the stun height
                // from die.
                if (this.pattern == 2) {
                    this.hoverHeight = 30000;
                }

                // The cell under the boss may be null, which every later use checks.
                this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
                // A stun cancels parking or any turn in progress.
                if (this.stunTimer > 0) {
                    this.state = 1;
                }

                switch (this.state) {
                    case 0:
                        super.speed = 0;
                        // Parked: waits with speed 0 until there is no cell below, or until the
                        // height easing below reaches its target and sets state 1.
                        if (this.currentCell == null) {
                            this.state = 1;
                        }
                        break;
                    case 1:
                        // Speed moves toward cruiseSpeed by acceleration per update, not per time
                        // unit, and is clamped so it never overshoots. E.g. from 0 with
                        // acceleration 1000 it takes 17 updates to reach 17000.
                        if (super.speed < this.cruiseSpeed) {
                            super.speed += this.acceleration;
                            if (super.speed > this.cruiseSpeed) {
                                super.speed = this.cruiseSpeed;
                            }
                        } else if (super.speed > this.cruiseSpeed) {
                            super.speed -= this.acceleration;
                            if (super.speed < this.cruiseSpeed) {
                                super.speed = this.cruiseSpeed;
                            }
                        }

                        // Each cruising update has a one-in-ten chance to start a turn toward the
                        // player's current position. The turn direction is random, so the boss may
                        // turn the long way round.
                        if (Utils.randomBelow(10) == 0) {
                            int turnState = 2;
                            if (Utils.randomBelow(2) != 0) {
                                turnState = 3;
                            }

                            this.state = turnState;
                            this.aimAngle = MathUtil.angleTo(this.posX, this.posY,
                                    super.scene.playerObject.posX, super.scene.playerObject.posY, 800);
                        }
                        break;
                    case 2:
                        // Turns delta*2/5 per update, e.g. 8 for delta 20, and snaps to aimAngle
                        // once angleDiff shows it has reached or passed it.
                        super.angle = (super.angle + super.delta * 2 / 5) % 800;
                        if (MathUtil.angleDiff(super.angle, this.aimAngle, 800) <= 0) {
                            super.angle = this.aimAngle;
                            this.state = 1;
                        }
                        break;
                    case 3:
                        // Adding 800 keeps the value non-negative before the modulo.
                        super.angle = (super.angle - super.delta * 2 / 5 + 800) % 800;
                        if (MathUtil.angleDiff(super.angle, this.aimAngle, 800) >= 0) {
                            super.angle = this.aimAngle;
                            this.state = 1;
                        }
                        break;
                    case 4:
                        super.speed = 0;
                }

                // Eases posZ toward the cell level plus hoverHeight at 20 per time unit, e.g. 400
                // for delta 20. On arrival it snaps and resumes cruising; a held boss does not
                // move vertically.
                if (this.state != 4 && this.currentCell != null) {
                    if (super.posZ > this.currentCell.getLevel() + this.hoverHeight) {
                        super.posZ -= super.delta * 20;
                        if (super.posZ <= this.currentCell.getLevel() + this.hoverHeight) {
                            super.posZ = this.currentCell.getLevel() + this.hoverHeight;
                            this.state = 1;
                        }
                    } else if (super.posZ < this.currentCell.getLevel() + this.hoverHeight) {
                        super.posZ += super.delta * 20;
                        if (super.posZ >= this.currentCell.getLevel() + this.hoverHeight) {
                            super.posZ = this.currentCell.getLevel() + this.hoverHeight;
                            this.state = 1;
                        }
                    }
                }

                // Runs after movement and height easing, so the parking check sees this update's
                // final height.
                this.turnBackAtEdge();
                if (this.state != 4) {
                    // recoverTimer, stunTimer and phaseTimer run only while not held. The end of
                    // recovery clears intangible.
                    if (this.recoverTimer > 0) {
                        this.recoverTimer -= super.delta;
                        if (this.recoverTimer <= 0) {
                            this.recoverTimer = 0;
                            super.intangible = false;
                        }
                    }

                    if (this.stunTimer > 0) {
                        this.stunTimer -= super.delta;
                        if (this.stunTimer <= 0) {
                            this.stunTimer = 0;
                        }
                    }

                    if (this.phaseTimer > 0) {
                        this.phaseTimer -= super.delta;
                        if (this.phaseTimer <= 0) {
                            this.phaseTimer = 0;
                            switch (this.phase) {
                                case 0:
                                case 4:
                                    this.phase = 2;
                                    // Enters the wind-up. Patterns 0 and 2 emit a particle effect
                                    // 5000 along x from the boss.
                                    this.phaseTimer = STAGE_DELAYS[super.scene.mode];
                                    switch (this.pattern) {
                                        case 0:
                                        case 2:
                                            super.scene.particles.emit(this.posX + 5000, this.posY, super.posZ, 1, 0);
                                    }
                                    break;
                                case 2:
                                    this.phase = 0;
                                    switch (this.pattern) {
                                        case 0:
                                        case 2: {
                                            // The Bomb starts 20000 above the boss and is aimed at
                                            // the player's position; pattern 1 winds up without
                                            // firing.
                                            Bomb shot = new Bomb(54, super.delta);
                                            shot.launch(this.posX, this.posY, super.posZ + 20000,
                                                    super.scene.playerObject.posX, super.scene.playerObject.posY);
                                            // If renderList refuses the bomb, it is taken out of
                                            // spriteList again, so it is never kept in only one of
                                            // the lists.
                                            if (super.scene.spriteList.add(shot) >= 0 && super.scene.renderList.add(shot) < 0) {
                                                super.scene.spriteList.remove(shot);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    // Example in mode 0: three shots spaced 2000 apart (1000
                                    // waiting plus 1000 winding up), then a 3000 cruise in phase 4
                                    // before the next wind-up.
                                    this.phaseTimer = 1000;
                                    ++this.bursts;
                                    if (this.bursts >= 3) {
                                        this.phaseTimer = 3000;
                                        this.phase = 4;
                                        this.bursts = 0;
                                    }

                                    // windUpCount counts finished wind-ups, whether a shot was fired
                                    // or not. In mode 1 the sixteenth moves to phase 5.
                                    ++this.windUpCount;
                                    if (super.scene.mode == 1 && this.windUpCount >= 16) {
                                        this.phase = 5;
                                    }
                                    break;
                                case 5:
                                    // Phase 5 checks every 1000 time units and calls onBossWaveEnd
                                    // once no sprite is active. The check keeps repeating.
                                    this.phaseTimer = 1000;
                                    if (super.scene.spriteList.countActive() == 0) {
                                        super.scene.onBossWaveEnd();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                // The frame is chosen before animTime advances. animTime is reset to 0 if the
                // addition wraps negative.
                super.frame = super.animTime / 80 % FRAME_STEPS.length;
                super.animTime += super.delta;
                if (super.animTime < 0) {
                    super.animTime = 0;
                }
            }
        }

    }

    public void reset(int newX, int newY, int newZ, int newAngle, int newPattern, int level) {
        this.posX = newX;
        this.posY = newY;
        super.posZ = newZ;
        super.angle = newAngle;
        this.aimAngle = newAngle;
        this.hoverHeight = 5000;
        this.cruiseSpeed = 17000;
        super.speed = 0;
        this.acceleration = 1000;
        // Starts held in phase 1, so nothing moves or fires until the scene state leaves 0 and 1.
        this.state = 4;
        this.phase = 1;
        this.recoverTimer = 0;
        this.phaseTimer = 0;
        this.bursts = 0;
        this.windUpCount = 0;
        this.stunTimer = 0;
        super.dying = false;
        super.intangible = false;
        super.grounded = false;
        this.pattern = newPattern;
        // hp starts full from MAX_HP, so pattern and level must both be 0 to 2.
        this.maxHp = maxHpFor(newPattern, level);
        this.hp = this.maxHp;
        super.shadowSize = 1;
        super.collidable = true;
    }

    public void setPosition(int newX, int newY, int newZ, int newAngle, boolean flag) {
        this.posX = newX;
        this.posY = newY;
        super.posZ = newZ;
    }

    public boolean isOnNewZone() {
        // True only on an update that crosses into another cell, so the edge test in
        // turnBackAtEdge runs once per crossing.
        return BoardState.cellIndexAt(this.posX, this.posY) != BoardState.cellIndexAt(this.prevX, this.prevY);
    }

    public boolean trySpawn(int newX, int newY, int newZ, int newAngle, int newPattern, int level) {
        boolean spawned;
        // Reuses this object only when isActive() is true; otherwise it returns false and changes
        // nothing.
        if (this.isActive()) {
            this.setState(1);
            this.reset(newX, newY, newZ, newAngle, newPattern, level);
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
        int frame;
        // While dying, the frame is used directly as a column: frame 3 from moveForward gives srcX
        // 126. Otherwise the frame indexes FRAME_STEPS.
        if (super.dying) {
            frame = super.frame;
        } else {
            frame = FRAME_STEPS[super.frame];
        }

        return frame * super.spriteWidth;
    }

    @Override
    public int srcY() {
        return 0;
    }

    public void turnBackAtEdge() {
        // Entering a missing cell, an edge cell or a type 17 cell undoes this update's move,
        // reverses the heading and resumes cruising.
        if (this.isOnNewZone()
                && (this.currentCell == null || BoardState.isEdgeCell(this.currentCell) || this.currentCell.type == 17)) {
            this.posX = this.prevX;
            this.posY = this.prevY;
            super.angle = (super.angle + 400) % 800;
            this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
            this.state = 1;
        }

        // Height gaps park it as in Thrower, except while it is stunned or held.
        if (this.currentCell != null && this.currentCell.getLevel() + this.hoverHeight != super.posZ && this.stunTimer == 0
                && this.state != 4) {
            this.state = 0;
            super.speed = 0;
        }

    }

    // Flies off along its heading while rising; once out of view it is removed.
    public void moveForward() {
        // Saves the old position first, so prevX and prevY trail one update behind.
        this.savePosition(this.posX, this.posY, super.posZ);
        // The horizontal step follows direction rather than angle, scaled through the trig tables
        // and delta, while height rises 60 per time unit.
        this.posX += super.speed * MathUtil.cosTable[super.direction] / 1000 * super.delta / 1000;
        this.posY += super.speed * MathUtil.sinTable[super.direction] / 1000 * super.delta / 1000;
        super.posZ += super.delta * 60;
        super.frame = 3;

        if (!Camera.isVisible(this)) {
            this.setState(0);
            // Pattern 0 ends with onStageCleared, pattern 2 with onBossWaveEnd, and pattern 1 with
            // nothing.
            switch (this.pattern) {
                case 0:
                    super.scene.onStageCleared();
                case 1:
                default:
                    break;
                case 2:
                    super.scene.onBossWaveEnd();
            }
        }

    }

    public void aimAt(int duration, int destX, int destY) {
        super.angle = MathUtil.angleTo(this.posX, this.posY, destX, destY, 800);
        this.aimAngle = super.angle;
        this.targetX = destX;
        this.targetY = destY;
        // Uses the same speed rule as Thrower.aimAt: e.g. 30000 away over 1500 gives 20000.
        // duration must be non-zero.
        super.speed = (int) MathUtil.distance(this.posX / 100, this.posY / 100, destX / 100, destY / 100) * 100 * 1000 / duration;
        this.state = 1;
    }

    public void moveBy(int dx, int dy, int dz, int extra, boolean flag) {
        this.posX += dx;
        this.posY += dy;
        super.posZ += dz;
    }

    public void animate() {
        // Advances only the animation while paused, without moving or running timers.
        super.frame = super.animTime / 80 % FRAME_STEPS.length;
        super.tick();
        super.animTime += super.delta;
        if (super.animTime < 0) {
            super.animTime = 0;
        }

    }

    @Override
    public void die(int hitAngle) {
        // Hits during the 2000 recovery window are ignored.
        if (this.recoverTimer <= 0) {
            // Turns the hit angle by 100 less a random offset; adding 800 keeps it non-negative
            // before the modulo.
            hitAngle = (hitAngle + 100 - Utils.randomBelow(50) + 800) % 800;
            super.die(hitAngle);
            super.grounded = false;
            // Knockback at 50000. With hp left, the stun keeps state 1, so speed falls back by
            // acceleration per update: e.g. 33 updates at 1000 to return to 17000.
            super.speed = 50000;
            --this.hp;
            // With hp left, it is stunned for 2000 and hovers at 60000, the value of the char
            // literal.
            if (this.hp > 0) {
                this.state = 1;
                // dying is cleared, so update keeps taking the normal path instead of moveForward.
                super.dying = false;
                this.recoverTimer = 2000;
                super.intangible = true;
                this.stunTimer = 2000;
                this.hoverHeight = '\uea60';
            } else {
                this.phase = 0;
                if (super.scene.mode == 1) {
                    super.scene.musicPlayer.fadeOut(5);

                    // Ten kind 2 missiles fly off in random directions at launch speeds of 10000
                    // and up. Each aim point lies the trig table value times 100 from the boss,
                    // and a missile refused by renderList is taken out of missileList again.
                    for (int remaining = 10; remaining > 0; --remaining) {
                        Missile missile = new Missile(57, super.delta);
                        int direction = Utils.randomBelow(800);
                        int launchSpeed = Utils.randomBelow(10000) + 10000;
                        int startZ = super.posZ + 20000;
                        int aimX = this.posX + MathUtil.cosTable[direction] * 100;
                        int aimY = MathUtil.sinTable[direction] * 100 + this.posY;
                        missile.launch(this.posX, this.posY, startZ, aimX, aimY, launchSpeed, 2);
                        if (super.scene.missileList.add(missile) >= 0 && super.scene.renderList.add(missile) < 0) {
                            super.scene.missileList.remove(missile);
                        }
                    }
                } else {
                    // clearTarget 0 freezes and shields the player, which requires playerObject to
                    // be a Player. A value of 1 drops a Balloon unless the player is carrying;
                    // other values do nothing.
                    switch (BoardState.clearTarget) {
                        case 0:
                            super.scene.musicPlayer.fadeOut(5);
                            super.scene.playerObject.held = true;
                            ((Player) super.scene.playerObject).finished = true;
                            break;
                        case 1:
                            if (!super.scene.playerObject.carrying) {
                                Balloon balloon = new Balloon(49, super.delta);
                                balloon.launchAt(this.posX, this.posY, super.posZ, 14, false);
                                if (super.scene.spriteList.add(balloon) >= 0 && super.scene.renderList.add(balloon) < 0) {
                                    super.scene.spriteList.remove(balloon);
                                }
                            }
                    }
                }
            }
        }

    }
}
