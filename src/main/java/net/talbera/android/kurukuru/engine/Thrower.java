/*
 * Runs a flying enemy that hovers above the board, wanders, turns toward the player and lobs
 * Missiles at it. Each update, when isActive returns false, either only animates while paused or
 * runs the full step in this order: scene hold check, parent tick, cell lookup, the state switch,
 * height correction, turnBackAtEdge, firing and animation. trySpawn and reset prepare it, and
 * aimAt can point it at a spot with the speed to reach it in a set time. The state field,
 * currentCell and the parent's prevX and prevY are shared by these steps within one update.
 */
package net.talbera.android.kurukuru.engine;

/**
 * Hovers hoverHeight above the cell under it, wanders, turns toward the player and lobs Missiles
 * at it. States: 0 parked, 1 cruising, 2 and 3 turning, 4 held.
 */
public class Thrower extends Actor {
    /**
     * Seven entries, so update and animate take the index modulo 7 and srcX never reads past the
     * end.
     */
    public static final int[] FRAME_STEPS = new int[] { 0, 1, 2, 2, 1, 0, 0 };
    /**
     * Speed change per update while cruising; reset sets 1000, so from 0 it reaches cruiseSpeed
     * 17000 in 17 updates.
     */
    public int acceleration;
    /**
     * A nonzero value blocks firing; set to 2000 after ten shots in mode 1 and counted down only
     * after inCooldown clears.
     */
    public int cooldownTimer;
    /**
     * Time units left until the next missile; refilled with 300 to 2299 after each attempt.
     */
    public int fireTimer;
    /**
     * Cell under the current position, refreshed each update and again after a turn back; it can
     * be null, which the parking and height steps check for.
     */
    private Cell currentCell;
    public int cruiseSpeed;
    public int shotCount;
    public int state;
    public int hoverHeight;
    /**
     * Heading in the 800-per-turn angle units used throughout this class.
     */
    public int targetAngle;
    /**
     * True from the tenth shot in mode 1 until missileList has no active missile left.
     */
    public boolean inCooldown;

    public Thrower(int imageId, int frameTime) {
        super(imageId, frameTime, 42, 28, 4);
        this.setBounds(-3795, -7273, 7590, 18000);
        this.setState(0);
        super.layerOrder = -1;
    }

    @Override
    int getCellIndex() {
        return BoardState.cellIndexAt(this.posX, this.posY);
    }

    @Override
    void update() {
        if (!this.isActive()) {
            // While paused, only the animation and tick advance.
            if (super.paused) {
                this.animate();
            } else {
                // Scene states 0 and 1 hold it in state 4 with no speed. Any other scene state
                // releases a hold into cruising.
                if (super.scene.state != 0 && super.scene.state != 1) {
                    if (this.state == 4) {
                        this.state = 1;
                    }
                } else {
                    super.speed = 0;
                    this.state = 4;
                }

                // The parent's tick runs before the cell lookup and state switch on every unpaused
                // update, held or not.
                super.tick();
                this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
                switch (this.state) {
                    // Parked: speed stays 0; with no cell below it starts cruising, and the height
                    // step below also releases it once the gap closes.
                    case 0:
                        super.speed = 0;
                        if (this.currentCell == null) {
                            this.state = 1;
                        }
                        break;
                    case 1:
                        // Speed eases toward cruiseSpeed by acceleration per update and is clamped
                        // at it.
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

                        // Each cruising update has a one-in-ten chance to start a turn, with
                        // increasing (2) or decreasing (3) angle picked evenly, toward the
                        // player's position at that moment.
                        if (Utils.randomBelow(10) == 0) {
                            int turnState = 2;
                            if (Utils.randomBelow(2) != 0) {
                                turnState = 3;
                            }

                            this.state = turnState;
                            this.targetAngle = MathUtil.angleTo(this.posX, this.posY,
                                    super.scene.playerObject.posX, super.scene.playerObject.posY, 800);
                        }
                        break;
                    case 2:
                        // The turn rate is delta * 2 / 5 units per update, e.g. 8 for delta 20,
                        // wrapping at 800.
                        super.angle = (super.angle + super.delta * 2 / 5) % 800;
                        // Once angleDiff is no longer positive, the turn snaps to targetAngle and
                        // cruising resumes.
                        if (MathUtil.angleDiff(super.angle, this.targetAngle, 800) <= 0) {
                            super.angle = this.targetAngle;
                            this.state = 1;
                        }
                        break;
                    case 3:
                        // Adding 800 before % keeps the angle non-negative, since Java's % keeps
                        // the sign of the dividend.
                        super.angle = (super.angle - super.delta * 2 / 5 + 800) % 800;
                        // The mirror test of state 2: the turn ends once angleDiff is no longer
                        // negative.
                        if (MathUtil.angleDiff(super.angle, this.targetAngle, 800) >= 0) {
                            super.angle = this.targetAngle;
                            this.state = 1;
                        }
                        break;
                    case 4:
                        super.speed = 0;
                }

                if (this.state != 4 && this.currentCell != null) {
                    // Height moves 20 per time unit toward level plus hoverHeight, e.g. 400 for delta
                    // 20. Reaching it resumes cruising.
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

                // Runs after the height step, so a parking set here lasts until the next update's
                // height step closes the gap.
                this.turnBackAtEdge();
                if (this.state != 4) {
                    // A zero cooldownTimer allows firing. A running cooldown first waits, while
                    // inCooldown, for the missiles to clear.
                    if (this.cooldownTimer == 0) {
                        this.fireTimer -= super.delta;
                        if (this.fireTimer <= 0) {
                            Missile missile = new Missile(57, super.delta);
                            // The missile starts 20000 above this object and is launched with the
                            // player's position at this moment.
                            missile.launch(this.posX, this.posY, super.posZ + 20000,
                                    super.scene.playerObject.posX, super.scene.playerObject.posY, Utils.randomBelow(20000), 0);
                            // The missile must be in both missileList and renderList. After any failed
                            // add it is taken out of missileList, and only a fully added missile
                            // counts as a shot.
                            int added = super.scene.missileList.add(missile);
                            if (added >= 0) {
                                added = super.scene.renderList.add(missile);
                            }

                            if (added < 0) {
                                super.scene.missileList.remove(missile);
                            } else {
                                ++this.shotCount;
                                // In mode 1, ten shots start a 2000 cooldown.
                                if (super.scene.mode == 1 && this.shotCount >= 10) {
                                    this.shotCount = 0;
                                    this.cooldownTimer = 2000;
                                    this.inCooldown = true;
                                }
                            }

                            // The next shot comes in 300 to 2299 time units.
                            this.fireTimer = Utils.randomBelow(2000) + 300;
                        }
                    } else if (this.inCooldown) {
                        // onBossWaveEnd is called only once no active missile is left in missileList.
                        // After that the cooldown timer runs down.
                        if (super.scene.missileList.countActive() == 0) {
                            super.scene.onBossWaveEnd();
                            this.inCooldown = false;
                        }
                    } else {
                        // The countdown resumes only after inCooldown clears, and the clamp to 0
                        // reopens the firing branch.
                        this.cooldownTimer -= super.delta;
                        if (this.cooldownTimer <= 0) {
                            this.cooldownTimer = 0;
                        }
                    }
                }

                // Cycles the seven FRAME_STEPS entries, 80 time units each.
                super.frame = super.animTime / 80 % FRAME_STEPS.length;
                super.animTime += super.delta;
                if (super.animTime < 0) {
                    super.animTime = 0;
                }
            }
        }

    }

    /**
     * Sets every field update reads, so a reused object carries nothing over from before; trySpawn
     * calls it after setState(1).
     */
    public void reset(int newX, int newY, int newZ, int newAngle) {
        this.posX = newX;
        this.posY = newY;
        this.posZ = newZ;
        super.angle = newAngle;
        this.targetAngle = super.angle;
        this.hoverHeight = 50000;
        this.cruiseSpeed = 17000;
        super.speed = 0;
        this.acceleration = 1000;
        // Starts held; the first shot comes 300 time units after release.
        this.state = 4;
        super.intangible = true;
        this.fireTimer = 300;
        this.cooldownTimer = 0;
        this.inCooldown = false;
        this.shotCount = 0;
        super.grounded = false;
        super.shadowSize = 1;
        super.collidable = true;
    }

    public void setPosition(int newX, int newY, int newZ, int newAngle, boolean flag) {
        this.posX = newX;
        this.posY = newY;
        this.posZ = newZ;
    }

    /**
     * True when the latest move crossed into a different cell, judged from the prevX and prevY
     * kept by the parent class.
     */
    public boolean isOnNewZone() {
        int currentZone = BoardState.cellIndexAt(this.posX, this.posY);
        int previousZone = BoardState.cellIndexAt(this.prevX, this.prevY);
        return currentZone != previousZone;
    }

    /**
     * Claims the object only when isActive returns true; reset then leaves state 4, so it stays
     * held until the scene's state is neither 0 nor 1.
     */
    public boolean trySpawn(int newX, int newY, int newZ, int newAngle) {
        boolean spawned;
        if (this.isActive()) {
            this.setState(1);
            this.reset(newX, newY, newZ, newAngle);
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
        if (super.dying) {
            frame = super.frame;
        } else {
            // FRAME_STEPS plays frames 0,1,2,2,1,0,0 unless the frame index is used directly.
            frame = FRAME_STEPS[super.frame];
        }

        return frame * super.spriteWidth;
    }

    @Override
    public int srcY() {
        // The sheet has a single row, so y is always 0.
        return 0;
    }

    /**
     * Checked only on a move that changed cell: entering a missing, edge or type 17 cell is undone
     * by going back to the previous position and turning half of 800, e.g. 700 becomes 300, and
     * the cell is read again before cruising resumes.
     */
    public void turnBackAtEdge() {
        if (this.isOnNewZone()
                && (this.currentCell == null || BoardState.isEdgeCell(this.currentCell) || this.currentCell.type == 17)) {
            this.posX = this.prevX;
            this.posY = this.prevY;
            super.angle = (super.angle + 400) % 800;
            this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
            this.state = 1;
        }

        // Any height gap parks it until the climb above closes the gap. A held thrower is left as
        // it is.
        if (this.currentCell != null && this.currentCell.getLevel() + this.hoverHeight != super.posZ && this.state != 4) {
            this.state = 0;
            super.speed = 0;
        }

    }

    /**
     * Points straight at the destination and records it in targetX and targetY, fields of the
     * parent.
     */
    public void aimAt(int duration, int destX, int destY) {
        super.angle = MathUtil.angleTo(this.posX, this.posY, destX, destY, 800);
        this.targetAngle = super.angle;
        this.targetX = destX;
        this.targetY = destY;
        // Sets the speed needed to cover the distance in duration time units, with coordinates
        // dropped to hundreds before measuring. E.g. 30000 away over 1500 gives 300*100*1000/1500
        // = 20000. duration must be non-zero.
        super.speed = (int) MathUtil.distance(this.posX / 100, this.posY / 100, destX / 100, destY / 100) * 100 * 1000 / duration;
        // In state 1 the speed is eased back toward cruiseSpeed by acceleration from the next
        // update on.
        this.state = 1;
    }

    /**
     * Moves directly, without turnBackAtEdge or the hover-height step, which run only inside
     * update.
     */
    public void moveBy(int dx, int dy, int dz, int extra, boolean flag) {
        this.posX += dx;
        this.posY += dy;
        super.posZ += dz;
    }

    /**
     * The paused path of update: the same frame formula, then the parent's tick, then the clock
     * advance.
     */
    public void animate() {
        super.frame = super.animTime / 80 % FRAME_STEPS.length;
        super.tick();
        super.animTime += super.delta;
        if (super.animTime < 0) {
            super.animTime = 0;
        }

    }
}
