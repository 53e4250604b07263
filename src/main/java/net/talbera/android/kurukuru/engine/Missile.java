/*
 * Runs a bouncing projectile thrown in an arc. launch gives it horizontal speed toward an aim
 * point, an upward verticalSpeed of 200000 and 8000 units of fuel. Each flying update looks up the
 * cell below, turns back at walls and edges, and then applyPhysics applies gravity. It bounces off
 * cells with a floor, where kind 0 may crack them, and falls through open ones. Once fuel is spent
 * it is deactivated and dropped from renderList. A missile set up with spawn stays in lane 0 and
 * only animates.
 */
package net.talbera.android.kurukuru.engine;

public class Missile extends PhysicsActor {
    public static final int[] SCORES = new int[] { 1, 3, 5 };
    /**
     * Flight time left, burned by delta each update and zeroed when the missile falls below the
     * board.
     */
    public int fuel;
    /**
     * Selects the sprite row; only kind 0 cracks cells.
     */
    public int kind;
    /**
     * Time left intangible after launch.
     */
    public int invulnerableTimer;
    private Cell currentCell;

    public Missile(int imageId, int frameTime) {
        super(imageId, frameTime, 22, 22, 8);
        this.setBounds(-3478, -6957, 6957, 22000);
        this.setState(1);
        super.layerOrder = -1;
        super.waiting = false;
        super.grounded = false;
        super.shadowSize = 1;
    }

    /**
     * Allows a hit only on a settled, empty cell: no item, no hidden item, delay finished and not
     * pathing. Falling at -280000 or faster hits any such cell, while from -100000 it hits only a
     * type 1 cell under the player. E.g. from launch at 200000, gravity needs 960 time units to
     * reach -280000.
     */
    private boolean canHit() {
        boolean hit = false;
        if (this.currentCell != null && this.currentCell.item == null && this.currentCell.hiddenItem == null
                && this.currentCell.delayTimer <= 0 && !this.currentCell.isPathing()) {
            if (super.verticalSpeed <= -280000) {
                hit = true;
            } else if (super.verticalSpeed <= -100000 && this.currentCell.type == 1) {
                Cell playerCell = BoardState.neighborCell(
                        BoardState.cellIndexAt(super.scene.playerObject.posX, super.scene.playerObject.posY),
                        0, 0);
                if (this.currentCell.equals(playerCell)) {
                    hit = true;
                }
            }
        }

        return hit;
    }

    @Override
    public int getCellIndex() {
        return BoardState.cellIndexAt(this.posX, this.posY);
    }

    @Override
    public void update() {
        if (!this.isActive()) {
            // Eight frames of 100 time units each, which advance in either lane.
            super.frame = super.animTime / 100 % 8;
            // Lane 1 is the flying state set by launch; lane 0 from spawn skips movement and fuel.
            if (this.lane == 1) {
                super.tick();
                this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
                // Edge check runs before physics, using the cell reached by the last move.
                this.turnBackAtEdge();
                this.applyPhysics();
                this.fuel -= super.delta;
                if (this.fuel < 0) {
                    this.fuel = 0;
                    this.setState(0);
                    super.scene.renderList.remove(this);
                }
            }

            if (this.invulnerableTimer > 0) {
                this.invulnerableTimer -= super.delta;
                if (this.invulnerableTimer <= 0) {
                    this.invulnerableTimer = 0;
                    super.intangible = false;
                }
            }

            super.animTime += super.delta;
            if (super.animTime < 0) {
                super.animTime = 0;
            }
        }

    }

    @Override
    public void spawn(int newX, int newY, int newZ, int newAngle) {
        this.posX = newX;
        this.posY = newY;
        super.posZ = newZ;
        this.setState(1);
        this.kind = 0;
        this.lane = 0;
        super.speed = 0;
        super.verticalSpeed = 0;
        super.grounded = false;
        super.shadowSize = 1;
        this.invulnerableTimer = 0;
        super.intangible = false;
    }

    public void launch(int startX, int startY, int startZ, int aimX, int aimY, int launchSpeed, int newKind) {
        this.posX = startX;
        this.posY = startY;
        super.posZ = startZ;
        this.setState(1);
        super.angle = MathUtil.angleTo(this.posX, this.posY, aimX, aimY, 800);
        super.speed = launchSpeed;
        // Rising at 200000 against gravity of 500 per time unit, the missile peaks after 400 time
        // units.
        super.verticalSpeed = 200000;
        super.grounded = false;
        this.lane = 1;
        this.kind = newKind;
        this.fuel = 8000;
        super.shadowSize = 1;
        super.launched = true;
        // Intangible for its first 500 time units; update clears the flag.
        this.invulnerableTimer = 500;
        super.intangible = true;
    }

    @Override
    public boolean tryLaunch() {
        return true;
    }

    @Override
    public int imageId() {
        return super.imageId;
    }

    @Override
    public int srcX() {
        return super.frame * super.spriteWidth;
    }

    @Override
    public int srcY() {
        return this.kind * super.spriteHeight;
    }

    public boolean cracksCells() {
        boolean cracks;
        switch (this.kind) {
            case 0:
                cracks = true;
                break;
            default:
                cracks = false;
        }

        return cracks;
    }

    public void applyPhysics() {
        // Gravity takes 500 per time unit off verticalSpeed, capped at -300000. E.g. a launch at
        // 200000 with delta 20 leaves verticalSpeed at 190000 and raises posZ by 3800.
        super.verticalSpeed -= super.delta * 500;
        if (super.verticalSpeed < -300000) {
            super.verticalSpeed = -300000;
        }

        super.posZ += super.verticalSpeed * super.delta / 1000;
        // Missing cells and types 0 and 9 have no floor, so the missile falls through them.
        if (this.currentCell != null && this.currentCell.type != 0 && this.currentCell.type != 9) {
            if (super.posZ < this.currentCell.getLevel()) {
                super.posZ = this.currentCell.getLevel();
                // Only kind 0 cracks, and only where canHit allows: type 1 becomes 6 and starts
                // crumbling, while 6 and 7 just crumble.
                if (this.cracksCells() && this.canHit()) {
                    switch (this.currentCell.type) {
                        case 1:
                            this.currentCell.type = 6;
                            this.currentCell.startCrumble();
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        default:
                            break;
                        case 6:
                        case 7:
                            this.currentCell.startCrumble();
                    }
                }

                // A bounce keeps two thirds of each speed: e.g. falling at -300000 becomes rising
                // at 200000.
                super.verticalSpeed = -super.verticalSpeed * 2 / 3;
                super.speed = super.speed * 2 / 3;
                // Half of all bounces also reverse the heading.
                if (Utils.randomBelow(2) == 0) {
                    super.angle = (super.angle + 400) % 800;
                }

            }
        } else {
            // Below -spriteHeight*1000 the fuel is zeroed, so the next update removes the missile. A
            // fuelled drop into a type 9 cell shows the splash there.
            if (super.posZ <= -super.spriteHeight * 1000) {
                if (this.fuel > 0 && this.currentCell != null && this.currentCell.type == 9) {
                    super.scene.splash.start(this.posX, this.posY, BoardState.waterStyle);
                    super.scene.renderList.add(super.scene.splash);
                }

                this.fuel = 0;
            }

        }
    }

    public void turnBackAtEdge() {
        // Entering a wall or edge block puts it back at x/y and reverses its heading.
        if (this.isOnDifferentBlock() && (BoardState.isWallFor(this.currentCell, this) || BoardState.isEdgeCell(this.currentCell))) {
            this.posX = this.prevX;
            this.posY = this.prevY;
            super.angle = (super.angle + 400) % 800;
            this.currentCell = BoardState.neighborCell(BoardState.cellIndexAt(this.posX, this.posY), 0, 0);
        }

    }
}
