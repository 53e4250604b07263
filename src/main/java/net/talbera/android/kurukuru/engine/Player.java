/*
 * Drives the player's runner on the cell grid. update runs one frame in a fixed order: it re-reads
 * the cell under the runner, then handles the tile, applies vertical motion, collects items,
 * handles enemy contact, checks falls and hazards, and animates, before counting down the power,
 * shield and fire timers. Power-ups are bit flags set by consumeItem and applyPowerup. Each flag
 * is tied to one of three shared timers whose expiry clears it. Score, sounds and stage outcomes
 * go to the shared scene and to the static board and renderer. placeAt fixes the spawn point that
 * resetToStart and respawn return to.
 */
package net.talbera.android.kurukuru.engine;

public class Player extends Ball {
    public static final int[] STEP_SPEEDS = new int[]{7, 5, 3};
    /**
     * transient keeps the cell out of Java serialization. It is re-read from the position at the
     * start of each frame.
     */
    transient Cell currentCell;
    /**
     * startX, startY, startZ and savedDir hold the spawn point. placeAt writes them and
     * resetToStart reads them back.
     */
    public int startX;
    public int startY;
    public int startZ;
    public int savedDir;
    /**
     * Changed by gainLives, which caps it at 12, and lowered by recoverStep after a stun.
     */
    public int lives;
    /**
     * Set to 1000 by startRecovery and counted down by recoverStep. Its expiry decides the restart
     * or the game over.
     */
    public int stunTimer;
    /**
     * Hit immunity in delta units. It is set to 3000 when flag 1 absorbs a hit, and hits only land
     * when it is 0.
     */
    public int cooldown;
    /**
     * Shared by flags 2, 16 and 32, so a later pickup overwrites the time left on an earlier one.
     */
    public int powerTimer;
    /**
     * Shared by flags 4, 8 and 64.
     */
    public int fireTimer;
    /**
     * Time left on the flag 128 or 256 shield, given by applyPowerup.
     */
    public int shieldTimer;
    /**
     * Lane 7 pickup multiplier, kept between 1 and 9. placeAt and resetToStart set it back to 1.
     */
    public int multiplier;
    /**
     * Chain multiplier for defeats in hitEnemy, 0 to 9. It is cleared when flag 1 absorbs a hit
     * and when a fire effect ends.
     */
    public int chainCount;
    /**
     * Counts flag 32 bonus pickups in onPickup and is cleared when that effect ends.
     */
    public int bonusCount;
    /**
     * Counts missiles picked up outside mode 1. The 24th ends the stage in collectItems.
     */
    public int dropCount;
    public boolean finished;
    /**
     * Set by taking a lane 14 balloon and cleared by delivering it to a type 22 cell in
     * updatePosition.
     */
    public boolean carrying;
    /**
     * While true, update skips the whole frame, unless the runner is stunned or paused.
     */
    public boolean held;
    /**
     * Heading that rotateHeading turns angle toward. startRolling only succeeds once angle has
     * reached it.
     */
    public int targetDir;
    /**
     * board and renderer are static, so every Player instance shares them.
     */
    static BoardState board;
    static SceneRenderer renderer;

    public Player(int imageId, int frameTime) {
        super(imageId, frameTime, 24, 26, 7);
        setBounds(-1897, -5692, 3795, 14000);
        setState(1);
        layerOrder = -1;
    }

    /**
     * Runs on landing off a live panel and in die, so a run of turnCell hits ends here.
     */
    public void flushScore() {
        if (scene.hitCount >= 5) {
            // The shot total is drawn only for 5 or more hits, 20800 above the runner.
            renderer.showHitsAt(scene.hitCount, board.projectX(this), board.projectY(this) + -20800);
        }
        // maxHitCount keeps the highest hitCount reached before each reset.
        if (scene.maxHitCount < scene.hitCount) {
            scene.maxHitCount = scene.hitCount;
        }
        scene.hitCount = 0;
    }

    /**
     * Cell reaction for one frame. Off the cell, the position and slide are resolved. On it, the
     * hole, water and warp checks run. A centre crossing then triggers the cell action, and types
     * 16, 18, 19 and 20 apply their launch, boost or bounce.
     */
    public void handleTile() {
        if (isOffCell()) {
            updatePosition();
            updateSlide();
        } else if (hasTileEvent()) {
            checkTileEvent();
        }
        if (isPastCellCentre()) {
            triggerAction(posX, posY);
        }
        if (currentCell != null) {
            switch (currentCell.type) {
                // Type 16 springs the runner. jump may still refuse by state, but the speed floor
                // and the flash happen either way.
                case 16:
                    if (grounded && isFacingEdge()) {
                        jump(2500);
                        // speed is only raised, never lowered, so a higher pending speed
                        // survives.
                        if (speed < 10000) {
                            speed = 10000;
                        }
                        currentCell.startFlash();
                    }
                    break;
                case 18:
                    // The sound plays only when the speed is raised, not every frame on the cell.
                    if (grounded && isFacingEdge() && speed < 70000) {
                        speed = 70000;
                        scene.soundPlayer.play(5);
                    }
                    break;
                // Types 19 and 20 bounce the runner back unless it faces an open side, and the
                // cell fades.
                case 19:
                case 20:
                    if (grounded && isFacingEdge() && !isFacingOpen()) {
                        bounceOff(currentCell);
                        currentCell.startFade();
                        // Any queued or running turn is dropped after a bounce.
                        pendingMode = 0;
                        moveMode = 0;
                        turnState = 0;
                    }
                    break;
            }
        }
        // The time marker uses the same !isActive() test as the items and enemies below.
        if (!scene.timeMarker.isActive() && touches(scene.timeMarker)) {
            scene.collectTimeMarker();
        }
        // The combo total is flushed whenever the runner is grounded on a cell that does not keep
        // the combo.
        if (currentCell != null && !currentCell.isLivePanel() && grounded) {
            flushScore();
        }
    }

    /**
     * Vertical motion for one frame. It integrates posZ from verticalSpeed, applies gravity, and
     * on contact with the cell's level it lands and applies the landing effects.
     */
    public void advanceMove() {
        if (!stunned) {
            if (!grounded) {
                // verticalSpeed is divided by 1000 before multiplying, so the fraction is dropped. For
                // example, 625000 gives 625 per ms, or 10000 over a 16 ms frame.
                posZ += (verticalSpeed / 1000) * delta;
                verticalSpeed -= delta * 600;
                // Descent is capped at 250 units per ms. Gravity removes 600 per ms, so at 16 ms
                // verticalSpeed drops by 9600 each frame until it reaches the cap.
                if (verticalSpeed < -250000) {
                    verticalSpeed = -250000;
                }
                // Once the arc turns downward the state becomes 3. A landing later replaces it
                // with 1 or 0.
                if (verticalSpeed < 0) {
                    state = 3;
                }
                // Landing needs verticalSpeed <= 0 so a runner still rising through a surface is not
                // caught by it.
                if (currentCell != null && currentCell.getLevel() >= posZ && verticalSpeed <= 0) {
                    posZ = currentCell.getLevel();
                    verticalSpeed = 0;
                    grounded = true;
                    // A runner still moving lands in the rolling state 1. A stopped one lands in
                    // state 0, unless it is sinking, in which case its current state is kept.
                    if (speed > 0) {
                        state = 1;
                    } else if (!isSinking()) {
                        state = 0;
                    }
                    // Type 6 and 7 cells react on landing. Type 9 makes a splash when flag 4 is
                    // set.
                    switch (currentCell.type) {
                        case 6:
                        case 7:
                            // Cells of type 6 and 7 crack on landing unless flag 128 or 256
                            // (together 384) is set.
                            if (!hasFlag(384)) {
                                currentCell.startCrumble();
                                break;
                            }
                            break;
                        case 9:
                            if (hasFlag(4)) {
                                scene.splash.start(posX, posY, board.waterStyle);
                                scene.renderList.add(scene.splash);
                                break;
                            }
                            break;
                    }
                }
            }
            // A grounded runner with flag 4 on a type 9 cell is pinned at -5000 every frame, not
            // just on landing.
            if (grounded && hasFlag(4) && currentCell != null && currentCell.type == 9) {
                posZ = -5000;
            }
        }
    }

    public boolean turnCell() {
        // No score is given when there is no cell, the cell is already turning (pathIndex != -1), or
        // beginPath fails.
        if (currentCell == null || currentCell.pathIndex != -1 || !currentCell.beginPath(headingIndex(angle) / 2, scene.renderList)) {
            return false;
        }
        // hitCount counts consecutive turned cells until flushScore resets it.
        if (scene.mode != 1) {
            // Consecutive hits add a growing score. The third adds 30. Mode 1 scores nothing here.
            scene.hitCount = scene.hitCount + 1;
            scene.addScore(scene.hitCount * 10);
        }
        return true;
    }

    public void applyPowerup(PowerItem item) {
        // Kinds 1 and 2 grant flags 128 and 256 with a 15000 shield. Other kinds give flag 1, or
        // only an effect if flag 8 is already set.
        if (item != null && !item.isActive() && touches(item)) {
            if (item.kind == 1) {
                scene.soundPlayer.play(3);
                addFlag(128);
                shieldTimer = 15000;
                scene.updateStageMusic();
            } else if (item.kind == 2) {
                scene.soundPlayer.play(3);
                addFlag(256);
                shieldTimer = 15000;
                scene.updateStageMusic();
            } else if (hasFlag(8)) {
                scene.soundPlayer.play(6);
                scene.particles.emit(posX, posY, posZ, 1, 0);
            } else {
                scene.soundPlayer.play(3);
                addFlag(1);
            }
            // The item is disabled and unlisted whatever its kind.
            item.setState(0);
            scene.renderList.remove(item);
        }
    }

    /**
     * Runs from handleTile on every frame the runner is past the cell centre. turnCell's pathIndex
     * test is what keeps a cell from being scored twice while it turns.
     */
    public void triggerAction(int x, int y) {
        if (currentCell != null) {
            switch (currentCell.type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // The result is ignored; only the scoring side effect matters here.
                    turnCell();
                    return;
                // Cracking cells start crumbling when crossed, with no flag check, unlike the
                // landing case.
                case 6:
                case 7:
                    currentCell.startCrumble();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Counts only while flag 32, from lane 15 in consumeItem, is set and the cell is the board's
     * focusCell.
     */
    public void onPickup(Cell cell) {
        if (hasFlag(32) && cell.equals(board.focusCell)) {
            bonusCount++;
            // Capped at 9. At stage 3 the fourth pickup adds 300 * 4 = 1200.
            if (bonusCount > 9) {
                bonusCount = 9;
            }
            int score = scene.stage * 100;
            scene.addScore(score * bonusCount);
            renderer.showScoreAt(score, bonusCount, board.projectX(this), board.projectY(this) + -13000);
            scene.particles.emit(cell.posX + 5000, cell.posY, cell.posZ - 10000, 1, 0);
        }
    }

    /**
     * Starts the runner rolling along its current heading. It fails while a turn is still under
     * way or in the air.
     */
    public boolean startRolling() {
        // This only works once the turn has finished and the runner is grounded.
        if (angle != targetDir || !grounded) {
            return false;
        }
        // A running speed is not replaced.
        if (speed <= 0) {
            speed = accel * delta;
        }
        state = 1;
        // Starting to roll drops any queued turn request.
        pendingMode = 0;
        turnState = 0;
        return true;
    }

    /**
     * Looks up the cell at the runner's own position, not one ahead.
     */
    public boolean canJump() {
        // Launch is refused on types 0 and 9, and on type 10 except in state 1.
        switch (board.neighborCell(board.cellIndexAt(posX, posY), 0, 0).type) {
            case 0:
            case 9:
                return false;
            // On type 10 the break leads to the final return true, so launching is allowed only
            // while rolling.
            case 10:
                if (state == 1) {
                    break;
                }
                return false;
        }
        return true;
    }

    /**
     * Reports whether a grounded runner has moved past the middle of its cell along its direction
     * of travel. handleTile uses this to fire the cell action.
     */
    public boolean isPastCellCentre() {
        if (!grounded) {
            return false;
        }
        switch (moveMode) {
            case 0:
                // angle / 200 gives the quarter of the 800-unit circle: 0 to 199 is 0, 200 to 399
                // is 1, and so on.
                switch (angle / 200) {
                    case 0:
                        // posX % 10000 is the offset inside a cell, and dividing by 1428 splits it
                        // into slices 0 to 7. Slice >= 4 means offset >= 5712. For example, posX
                        // 25800 gives 5800 / 1428 = 4, which returns true.
                        if (((posX % 10000) / 1428) >= 4) {
                            return true;
                        }
                        return false;
                    case 1:
                        if (((posY % 10000) / 1428) >= 4) {
                            return true;
                        }
                        return false;
                    case 2:
                        // In quarters 2 and 3 the coordinate falls, so slices 0 to 2 (offset below
                        // 4284) are past centre. For example, posX 12000 gives 2000 / 1428 = 1,
                        // which returns true. Slice 3, 4284 to 5711, counts in neither direction,
                        // so each trigger lies about 714 past the midpoint 5000.
                        if (((posX % 10000) / 1428) <= 2) {
                            return true;
                        }
                        return false;
                    case 3:
                        if (((posY % 10000) / 1428) <= 2) {
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            case 1:
                // In modes 1 and 2 the angle around the anchor is reduced to its place within a
                // 200-unit quarter, split into slices 0 to 7 of 28 units each.
                if (((MathUtil.angleBetween(anchorX, anchorY, posX, posY, 800) % 200) / 28) >= 4) {
                    return true;
                }
                return false;
            case 2:
                // Mode 2 travels the other way round the anchor, so slices 0 to 2 (below 84 of the
                // 200) are past centre, mirroring the 112 and above of mode 1.
                if (((MathUtil.angleBetween(anchorX, anchorY, posX, posY, 800) % 200) / 28) <= 2) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public void resetToStart() {
        // placeAt clears carrying, so it is kept across the reset. Flag 1, which placeAt keeps, is
        // still wiped by flags = 0 below.
        boolean savedCarrying = carrying;
        // placeAt also rewrites the start fields, but with the same stored values, so the spawn
        // point does not move.
        placeAt(startX, startY, startZ, savedDir);
        carrying = savedCarrying;
        // placeAt does not write pendingMode or turnState, so queued turns are cleared here.
        pendingMode = 0;
        turnState = 0;
        cooldown = 0;
        powerTimer = 0;
        fireTimer = 0;
        shieldTimer = 0;
        multiplier = 1;
        chainCount = 0;
        bonusCount = 0;
        flags = 0;
    }

    /**
     * Picks up missiles by two rules. With no marked cells it scans loose missiles in missileList.
     * Otherwise it takes the missile on the current cell and counts down the board's markedCount.
     */
    public void collectItems() {
        Actor item;
        int score;
        // With no marked cells, loose Missiles are collected from missileList instead of the
        // current cell's content.
        if (board.markedTotal == 0) {
            // The loop runs over every slot up to capacity, so empty slots come back null and are
            // skipped.
            for (int i = 0; i < scene.missileList.capacity; i++) {
                item = scene.missileList.get(i);
                if (item != null && !item.isActive() && (item instanceof Missile) && !item.intangible && touches(item)) {
                    if (scene.mode == 1) {
                        // In mode 1 the score comes from Missile.SCORES, indexed by the missile's
                        // kind.
                        score = Missile.SCORES[((Missile) item).kind];
                    } else {
                        dropCount = dropCount + 1;
                        // Outside mode 1, each drop is worth 100 more than the last, and the 24th
                        // drop ends the player at once.
                        score = dropCount * 100;
                        // The label shows 100 times dropCount, which equals the score. Subtracting
                        // posZ keeps the label above the runner's height.
                        renderer.showScoreAt(100, dropCount, board.projectX(this), board.projectY(this) - posZ - 13000);
                    }
                    scene.addScore(score);
                    scene.soundPlayer.play(2);
                    // Removing the missile from both lists stops it being collected or drawn
                    // again.
                    scene.missileList.remove(item);
                    scene.renderList.remove(item);
                    if (scene.mode != 1 && dropCount >= 24) {
                        scene.playerObject.die();
                        scene.onStageCleared();
                        // The return stops the scan, since the stage has ended.
                        return;
                    }
                }
            }
            return;
        }
        if ((currentCell.item instanceof Missile) && touches(currentCell.item)) {
            // Score grows as marked contents are taken. With markedTotal 5, the first pickup
            // scores 100 and the fifth scores 500. The last one ends the run through die and
            // onStageCleared.
            score = (board.markedTotal - board.markedCount) + 1;
            score *= 100;
            scene.addScore(score);
            scene.soundPlayer.play(2);
            renderer.showScoreAt(score, 1, board.projectX(this), board.projectY(this) - posZ - 13000);
            // Detaching the missile from the cell keeps the next frame from scoring it again.
            currentCell.item.detachFromBlock();
            board.markedCount = board.markedCount - 1;
            if (board.markedCount <= 0) {
                scene.playerObject.die();
                scene.onStageCleared();
            }
        }
    }

    /**
     * Contact handling in four passes: the balloon on the current cell, free balloons, bombs
     * (pushed away) and, when a clear target exists outside mode 1, lane 14 balloons to carry.
     */
    public void collideEntities() {
        if (currentCell != null && currentCell.item instanceof Balloon) {
            // A waiting balloon on the cell is not taken yet.
            if (!currentCell.item.waiting && !((PhysicsActor) currentCell.item).intangible) {
                consumeItem(currentCell.item);
            }
        }
        for (int i = 0; i < scene.balloonList.capacity; i++) {
            Actor item = scene.balloonList.get(i);
            if (item != null && !item.isActive() && !item.intangible && (item instanceof Balloon)) {
                // consumeItem does its own touches test, so untouched balloons are left alone.
                consumeItem((PhysicsActor) item);
            }
        }
        for (int i = 0; i < scene.spriteList.capacity; i++) {
            Actor item = scene.spriteList.get(i);
            if (!(item == null || item.isActive() || item.intangible || item.dying)) {
                if (item instanceof Bomb) {
                    if (!((Bomb) item).waiting) {
                        pushBack((Bomb) item);
                    }
                }
            }
        }
        if (board.clearTarget >= 0 && scene.mode != 1) {
            // Lane 14 balloons are picked up only when a clear target exists outside mode 1.
            for (int i = 0; i < scene.spriteList.capacity; i++) {
                Actor item = scene.spriteList.get(i);
                if (item != null && !item.isActive() && !item.intangible && (item instanceof Balloon)) {
                    if ((((Balloon) item).lane == 14) && touches(item)) {
                        carrying = true;
                        scene.soundPlayer.play(3);
                        item.setState(0);
                        scene.spriteList.remove(item);
                        scene.renderList.remove(item);
                    }
                }
            }
        }
    }

    /**
     * The bomb is sent off along the direction from the runner to the bomb, so it flies away from
     * the runner.
     */
    public void pushBack(Bomb bomb) {
        if (touches(bomb)) {
            bomb.die(MathUtil.angleBetween(posX, posY, bomb.posX, bomb.posY, 800));
            scene.particles.emit(posX, posY, posZ, 0, 0);
            scene.soundPlayer.play(5);
        }
    }

    /**
     * Called once with enemyList and once with bulletList. On contact, flag 1 absorbs the hit,
     * flag 8 destroys non-bullet enemies, and otherwise the runner loses a life if cooldown is 0.
     * With flag 1 set and cooldown running, a touch does nothing.
     */
    public void engageNearby(EntityList enemies) {
        if (!stunned && collidable) {
            // A runner in state 6 or 7 takes no part in contact.
            switch (state) {
                case 6:
                case 7:
                    return;
                default:
                    for (int i = 0; i < enemies.capacity; i++) {
                        // Enemies in states 6 or 7 cannot touch or be touched, matching the self
                        // check above.
                        if (!(enemies.get(i) == null || enemies.get(i).isActive() || enemies.get(i).dying || ((Actor) enemies.get(i)).intangible || ((enemies.get(i) instanceof Ball) && (((Ball) enemies.get(i)).state == 6 || ((Ball) enemies.get(i)).state == 7)))) {
                            // Bullets with owner 1 are skipped; fireBullet fires with 1.
                            if (!((enemies.get(i) instanceof Bullet) && ((Bullet) enemies.get(i)).variant == 1)) {
                                if (touches(enemies.get(i))) {
                                    if (hasFlag(1)) {
                                        // Flag 1 absorbs one hit only when cooldown is 0. It is
                                        // then consumed and grants 3000 of cooldown, and the hit
                                        // scores 0.
                                        if (cooldown == 0) {
                                            clearFlag(1);
                                            cooldown = 3000;
                                            scene.particles.emit(posX, posY, posZ, 1, 0);
                                            // The absorbed hit still destroys the enemy, with
                                            // pointValue 0 and sound 6.
                                            hitEnemy(enemies.get(i), this, 0, 6);
                                            chainCount = 0;
                                        }
                                    } else if (hasFlag(8) && !(enemies.get(i) instanceof Bullet)) {
                                        // In mode 1 this pointValue is 0, which makes hitEnemy
                                        // drop missiles instead of scoring.
                                        hitEnemy(enemies.get(i), this, scene.mode == 1 ? 0 : 100, 5);
                                    } else if (cooldown == 0) {
                                        scene.soundPlayer.play(4);
                                        startRecovery();
                                    }
                                    // only the first touching enemy is handled per frame
                                    break;
                                }
                            }
                        }
                    }
                    return;
            }
        }
    }

    /**
     * Sends the enemy off along the attacker-to-enemy direction. Scoring and the chain only apply
     * if die() left the enemy dying.
     */
    public void hitEnemy(Actor enemy, Actor attacker, int pointValue, int sound) {
        enemy.die(MathUtil.angleBetween(attacker.posX, attacker.posY, enemy.posX, enemy.posY, 800));
        scene.particles.emit(attacker.posX, attacker.posY, attacker.posZ, 0, 0);
        scene.soundPlayer.play(sound);
        if (enemy.dying) {
            chainCount++;
            // The chain multiplier is capped at 9. For example, stage 2 with pointValue 100 on the
            // 4th chain adds 200 * 4 = 800.
            if (chainCount > 9) {
                chainCount = 9;
            }
            // pointValue is scaled by the stage, so 0 stays 0 at every stage.
            int score = scene.stage * pointValue;
            if (score > 0) {
                scene.addScore(chainCount * score);
                renderer.showScoreAt(score, chainCount, board.projectX(this), board.projectY(this) + -13000);
            }
            if (scene.mode == 1 && score == 0) {
                // In mode 1 a zero-score defeat drops 1 to 3 missiles, each aimed 100
                // direction-table units away at speed 10000 to 19999.
                int count = Utils.randomBelow(3) + 1;
                while (count > 0) {
                    Missile missile = new Missile(57, delta);
                    int dir = Utils.randomBelow(800);
                    // This local speed shadows the runner's speed field, which is left unchanged.
                    int speed = Utils.randomBelow(10000) + 10000;
                    missile.launch(posX, posY, posZ + 20000, posX + MathUtil.cosTable[dir] * 100, posY + MathUtil.sinTable[dir] * 100, speed, 1);
                    int idx = scene.missileList.add(missile);
                    if (idx >= 0) {
                        // If the render list is full, the missile is also taken back out of
                        // missileList so neither list keeps a half-registered actor.
                        idx = scene.renderList.add(missile);
                    }
                    if (idx < 0) {
                        scene.missileList.remove(missile);
                    }
                    count--;
                }
            }
            // A destroyed bullet leaves both lists and is deactivated, so it is not checked again.
            if (enemy instanceof Bullet) {
                scene.renderList.remove(enemy);
                scene.bulletList.remove(enemy);
                ((Bullet) enemy).deactivate();
            }
        }
    }

    /**
     * Returns true whenever the item is touched, even for lanes no case takes. Lanes below 7 are
     * combo items scored by chainIndex and comboLevel. Lanes 7 and up grant points, timed flags or
     * cell effects.
     */
    public boolean consumeItem(PhysicsActor item) {
        if (!touches(item)) {
            return false;
        }
        if (item.lane < 7) {
            if (scene.mode != 1) {
                // Score grows with chainIndex: (chainIndex + 1) * 200. At chainIndex 6, score -1 is a
                // marker that adds no score and skips extraCount, but it is still passed to
                // showScoreAt.
                int score = (scene.chainIndex + 1) * 200;
                if (scene.chainIndex == 6) {
                    score = -1;
                    scene.soundPlayer.play(9);
                } else {
                    scene.extraCount++;
                }
                if (score > 0) {
                    // For example, chainIndex 2 with comboLevel 1 adds 600 * 2 = 1200.
                    scene.addScore((scene.comboLevel + 1) * score);
                    scene.soundPlayer.play(3);
                }
                renderer.showScoreAt(score, scene.comboLevel + 1, board.projectX(this), board.projectY(this) + -13000);
            } else {
                scene.soundPlayer.play(3);
            }
            // Both modes advance the combo and hide the collected chain item.
            scene.onComboIncrease();
            item.detachFromBlock();
            scene.hideItem(scene.chainItem, scene.chainIndex);
        } else {
            // lifeCount rises for every lane >= 7, including lanes the switch below does not list.
            // Those items are not collected.
            scene.lifeCount = scene.lifeCount + 1;
            int score;
            switch (item.lane) {
                case 7:
                    scene.soundPlayer.play(3);
                    // Mode 1 pays a small random amount. Other modes pay 1000 times the
                    // multiplier.
                    if (scene.mode == 1) {
                        score = 5;
                        // Odds are 10% for 30, 18% for 10 (90% * 1/5) and 72% for 5.
                        if (Utils.randomBelow(10) == 0) {
                            score = 30;
                        } else if (Utils.randomBelow(5) == 0) {
                            score = 10;
                        }
                        scene.addScore(score);
                        renderer.showScoreAt(score, 1, board.projectX(this), board.projectY(this) + -13000, true);
                    } else {
                        scene.addScore(multiplier * 1000);
                        // The shown multiplier is the value before the increment. The next pickup
                        // uses one more, capped at 9.
                        renderer.showScoreAt(1000, multiplier, board.projectX(this), board.projectY(this) + -13000);
                        multiplier = multiplier + 1;
                        if (multiplier > 9) {
                            multiplier = 9;
                        }
                    }
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
                case 9:
                    scene.soundPlayer.play(3);
                    // Flag 2 (12000 on powerTimer) makes update hold the shield and fire timers.
                    powerTimer = 12000;
                    addFlag(2);
                    scene.updateStageMusic();
                    // Marking type 11 cells pairs with the unmark in releaseCharge, which runs
                    // when this powerTimer runs out.
                    board.highlightCellsOfType(11);
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
                case 10:
                    scene.soundPlayer.play(3);
                    // Flag 4 protects against water: hasTileEvent and updatePosition let the
                    // runner cross type 9 cells, and advanceMove pins it at -5000 there.
                    fireTimer = 20000;
                    addFlag(4);
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
                case 11:
                    scene.soundPlayer.play(3);
                    fireTimer = 20000;
                    // Flag 8 lets engageNearby destroy non-bullet enemies on touch.
                    addFlag(8);
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
                case 12:
                    scene.soundPlayer.play(3);
                    powerTimer = 20000;
                    // Flag 16 shares powerTimer with flags 2 and 32, and the timer is reset to
                    // 20000.
                    addFlag(16);
                    item.detachFromBlock();
                    scene.updateStageMusic();
                    scene.hidePowerItem();
                    break;
                case 13:
                    board.startCellEffects();
                    // In mode 1 this item counts as a combo item, not a power item.
                    if (scene.mode == 1) {
                        scene.soundPlayer.play(9);
                        item.detachFromBlock();
                        scene.onComboIncrease();
                        scene.hideItem(scene.chainItem, scene.chainIndex);
                        break;
                    }
                    scene.soundPlayer.play(3);
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
                case 15:
                    scene.soundPlayer.play(3);
                    powerTimer = 20000;
                    addFlag(32);
                    item.detachFromBlock();
                    scene.updateStageMusic();
                    scene.hidePowerItem();
                    break;
                case 16:
                    scene.soundPlayer.play(3);
                    fireTimer = 20000;
                    // Flag 64 fires a bullet at each grounded jump, in jump.
                    addFlag(64);
                    item.detachFromBlock();
                    scene.hidePowerItem();
                    break;
            }
        }
        return true;
    }

    @Override
    public int scaleValue(int value) {
        // Integer scaling truncates, so 10 becomes 7.
        return (value * 3) / 4;
    }

    /**
     * Grounded only. It decides whether checkTileEvent should run for the cell under the runner.
     */
    public boolean hasTileEvent() {
        if (!grounded) {
            return false;
        }
        // Grid events apply on type 0, on type 9 unless flag 4 is set, and on type 10 only when
        // facing an edge.
        switch (board.typeAt(posX, posY)) {
            case 0:
                return true;
            case 9:
                return !hasFlag(4);
            case 10:
                return isFacingEdge();
            default:
                return false;
        }
    }

    public void jump(int power) {
        // The bullet is fired before the launch check, so a shot happens even when the cell
        // refuses the launch.
        if (hasFlag(64) && grounded) {
            fireBullet();
        }
        if (!canJump()) {
            return;
        }
        if ((state == 0 || state == 1) && grounded) {
            // verticalSpeed scales with power / 1000. The power of 2500 used by handleTile gives
            // 625000.
            verticalSpeed = 250000 * power / 1000;
            grounded = false;
            if (speed > 0) {
                // Launching cuts any running speed to two thirds, for example 10000 to 6666.
                speed = (speed * 2) / 3;
            }
            // State 2 is the rising jump, and advanceMove switches it to 3 on descent.
            state = 2;
            // Launching also tries to turn the cell being left, scoring like a centre crossing.
            turnCell();
        }
    }

    /**
     * Callers pass 17 with flag 128 and 18 otherwise. currentCell must be non-null.
     */
    public void applyTileEffect(int effect) {
        // The effect is not restarted while the cell is animating or its timer runs.
        if (!currentCell.isPathing() && currentCell.delayTimer == 0) {
            currentCell.startEffect(100, effect);
            scene.soundPlayer.play(11);
        }
    }

    public boolean isOnHazard() {
        if (currentCell == null || currentCell.type != 11) {
            return false;
        }
        // Phase 2 is always live. Phases 1 and 3 count only from level 2 up.
        switch (currentCell.phase) {
            case 1:
            case 3:
                if (currentCell.frameIndex < 2) {
                    return false;
                }
                break;
            case 2:
                break;
            default:
                return false;
        }
        // The hazard counts only when the level's height is above the runner's posZ.
        if (Cell.phaseThresholds[currentCell.frameIndex] > posZ) {
            return true;
        }
        return false;
    }

    public void gainLives(int n) {
        lives += n;
        // Lives are capped at 12.
        if (lives > 12) {
            lives = 12;
        }
        // The display is refreshed right away so the new count shows.
        scene.renderer.refresh();
    }

    @Override
    public int getCellIndex() {
        return board.cellIndexAt(posX, posY);
    }

    public void respawn() {
        // resetToStart restores the spawn state. The fall and finished flag are then layered on
        // top.
        resetToStart();
        // A respawn starts 200000 above the start point and falls in.
        posZ += 200000;
        grounded = false;
        finished = true;
    }

    public void die() {
        speed = 0;
        // With collidable false, engageNearby ignores all enemies afterwards.
        collidable = false;
        flushScore();
    }

    /**
     * From here update runs only recoverStep until stunTimer runs out.
     */
    public void startRecovery() {
        // The stun lasts 1000 of delta time before recoverStep acts.
        stunTimer = 1000;
        stunned = true;
        cooldown = 0;
        speed = 0;
        // Music stops when the last life is lost, only in gameMode 0 outside mode 2.
        if (lives == 1 && scene.mode != 2 && board.gameMode == 0) {
            scene.musicPlayer.stop();
        }
    }

    /**
     * Counts the stun down, then picks the outcome from board.gameMode and, in gameMode 0, from
     * scene.mode. For example, with lives 1 in mode 0, lives falls to 0 and the loop changes to
     * state 5.
     */
    public void recoverStep() {
        if (stunned) {
            stunTimer -= delta;
            if (stunTimer <= 0) {
                switch (board.gameMode) {
                    case 1:
                        scene.restartStage();
                        return;
                    case 2:
                        // gameMode 2 restores the music to full volume and resets the stage state,
                        // with no life lost.
                        scene.state = 7;
                        scene.musicPlayer.setVolume(scene.musicPlayer.maxVolume);
                        scene.resetStageState();
                        return;
                    default:
                        switch (scene.mode) {
                            case -1:
                                scene.state = 9;
                                return;
                            case 2:
                                // In mode 2, lives never go below 1, so the stage always restarts.
                                lives = lives - 1;
                                if (lives < 1) {
                                    lives = 1;
                                }
                                scene.restartStage();
                                return;
                            default:
                                lives = lives - 1;
                                // Otherwise running out of lives changes the loop to state 5
                                // instead of restarting.
                                if (lives <= 0) {
                                    scene.loopController.changeState(5);
                                    return;
                                } else {
                                    scene.restartStage();
                                    return;
                                }
                        }
                }
            }
        }
    }

    /**
     * Checks for losing a life: a fall with no cell below, an active type 11 hazard, or falling
     * far enough through a hole (state 4) or water (state 5).
     */
    public void updateTarget() {
        if (currentCell == null) {
            // With no cell under it, the runner is lost once it falls to -40000.
            if (posZ <= -40000) {
                scene.soundPlayer.play(4);
                startRecovery();
                return;
            }
            return;
        }
        // Hazard damage is skipped while cooldown runs.
        if (cooldown == 0) {
            switch (currentCell.type) {
                case 11:
                    if (isOnHazard()) {
                        // Standing on an active hazard with flag 1 spends the flag and gives 3000
                        // cooldown, so the next frames don't hit again.
                        if (hasFlag(1)) {
                            scene.soundPlayer.play(6);
                            clearFlag(1);
                            cooldown = 3000;
                            break;
                        } else {
                            scene.soundPlayer.play(4);
                            startRecovery();
                            // Marking type 11 cells after a hit matches the marking done when flag
                            // 2 starts.
                            board.highlightCellsOfType(11);
                            break;
                        }
                    }
                    break;
            }
        }
        switch (state) {
            case 4:
                // In state 4 the runner is lost after falling 40000 below its cell.
                if (posZ <= currentCell.posZ - 40000) {
                    scene.soundPlayer.play(4);
                    // A fall through a hole or water clears every power flag before the stun.
                    flags = 0;
                    startRecovery();
                    return;
                }
                return;
            case 5:
                // This fires only in the frame where posZ first passes the threshold. The window
                // is delta * 120 tall, 1920 at a 16 ms frame, so the sprite is not re-added
                // every frame while falling.
                if (posZ <= currentCell.posZ - 20000 && posZ > (currentCell.posZ - 20000) - (delta * 120)) {
                    scene.splash.start(posX, posY, board.waterStyle);
                    scene.renderList.add(scene.splash);
                }
                if (posZ <= currentCell.posZ - 30000 && posZ > (currentCell.posZ - 30000) - (delta * 120)) {
                    scene.soundPlayer.play(4);
                    flags = 0;
                    startRecovery();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Resolves entering a new cell: delivery on type 22, committing when a hole or water is first
     * entered, water splash and height on type 9, leaving the inner area, and losing ground
     * support.
     */
    public void updatePosition() {
        if (tryEnter(currentCell)) {
            switch (currentCell.type) {
                case 22:
                    if (carrying && grounded) {
                        // Delivering a carried item turns the cell from type 22 to 23, so it
                        // cannot be delivered twice.
                        currentCell.type = 23;
                        carrying = false;
                        commitMove();
                        scene.onStageCleared();
                        break;
                    }
            }
            // tryEnter may have moved the runner, so the cell is read again.
            currentCell = board.neighborCell(board.cellIndexAt(posX, posY), 0, 0);
        }
        // Over a hole there is no cell; the runner falls below.
        if (grounded && currentCell != null) {
            // Type 0 counts only inside the inner area. Outside it, the branch below handles the
            // move.
            if ((currentCell.type == 0 && board.isInnerPosition(posX, posY)) || (currentCell.type == 9 && !hasFlag(4))) {
                // A commit happens only on the frame the runner steps onto this tile type from a
                // different one.
                if (board.neighborCell(board.cellIndexAt(prevX, prevY), 0, 0).type != currentCell.type) {
                    commitMove();
                    // With a shield flag, stepping from a type 1 cell onto a cracked or empty one
                    // applies tile effect 17 or 18.
                    if (hasFlag(384) && currentCell.defaultType == 1 && (currentCell.type == 6 || currentCell.type == 7 || currentCell.type == 0)) {
                        applyTileEffect(hasFlag(128) ? 17 : 18);
                    }
                    currentCell = board.neighborCell(board.cellIndexAt(posX, posY), 0, 0);
                }
            }
            if (currentCell.type == 9) {
                if (hasFlag(4) && board.neighborCell(board.cellIndexAt(prevX, prevY), 0, 0).type != currentCell.type) {
                    scene.splash.start(posX, posY, board.waterStyle);
                    scene.renderList.add(scene.splash);
                }
            } else {
                Cell cell = board.neighborCell(board.cellIndexAt(prevX, prevY), 0, 0);
                if (cell.type == 9) {
                    // On leaving a type 9 cell, posZ takes that cell's height.
                    posZ = cell.posZ;
                }
            }
        }
        // Leaving the inner area commits the move, plays sound 6 and spawns a highlight on the
        // side that was crossed.
        if (!board.isInnerPosition(posX, posY)) {
            // Column and row are taken before commitMove so the splash side reflects where the
            // runner left the inner area. Recomputing them after the commit could pick a different
            // side.
            int col = posX / 10000;
            int row = posY / 10000;
            commitMove();
            currentCell = board.neighborCell(board.cellIndexAt(posX, posY), 0, 0);
            // For example, posX 5000 gives col 0 and side 2. The last branch covers every other
            // exit.
            if (col < 1) {
                scene.highlight.spawn(posX, posY, posZ, 2);
            } else if (row < 1) {
                scene.highlight.spawn(posX, posY, posZ, 0);
            } else if (col >= board.columns - 1) {
                scene.highlight.spawn(posX, posY, posZ, 3);
            } else {
                scene.highlight.spawn(posX, posY, posZ, 1);
            }
            scene.soundPlayer.play(6);
        }
        // The runner leaves the ground when there is no cell or the surface is below it.
        if (currentCell == null || currentCell.getLevel() < posZ) {
            grounded = false;
        }
    }

    public void updateSlide() {
        // A turn request is taken into pendingMode only when none is pending. turnState is cleared
        // at the end, so each request is used once.
        if (pendingMode == 0) {
            pendingMode = turnState;
        }
        if (currentCell == null) {
            pendingMode = 0;
            turnState = 0;
        } else {
            // Grounded on holes, water without flag 4, and bounce cells, a queued turn is
            // cancelled.
            switch (currentCell.type) {
                case 0:
                case 8:
                    if (grounded) {
                        pendingMode = 0;
                    }
                    moveMode = pendingMode;
                    break;
                case 9:
                    if (!hasFlag(4) && grounded) {
                        pendingMode = 0;
                    }
                    moveMode = pendingMode;
                    break;
                case 10:
                    // On type 10 a grounded runner always moves straight, but the pending mode is
                    // kept for later.
                    if (grounded) {
                        moveMode = 0;
                        break;
                    }
                    moveMode = pendingMode;
                    break;
                case 19:
                case 20:
                    if (grounded) {
                        pendingMode = 0;
                    }
                    moveMode = pendingMode;
                    break;
                default:
                    moveMode = pendingMode;
                    break;
            }
            // Only modes 1 and 2 move around an anchor, so 0 and 3 need no realignment.
            if (moveMode != 0 && moveMode != 3) {
                alignToGrid();
                updateAnchor();
            }
            turnState = 0;
        }
    }

    /**
     * Turns only in state 0. When angle already equals targetDir, a pending mode sets a new
     * targetDir and the turn starts. Otherwise the shorter way toward targetDir is taken.
     */
    public void rotateHeading() {
        if (state == 0) {
            int dir;
            if (angle == targetDir) {
                switch (pendingMode) {
                    case 1:
                        // A full turn is 800 units. Mode 1 turns a quarter one way (+200), mode 2
                        // a quarter the other way (+600, i.e. -200), and mode 3 a half turn
                        // (+400).
                        targetDir = (targetDir + 200) % 800;
                        break;
                    case 2:
                        targetDir = (targetDir + 600) % 800;
                        break;
                    case 3:
                        targetDir = (targetDir + 400) % 800;
                        break;
                }
                // pendingMode 0 gives dir 0, so the angle does not move. The snap below then sets
                // moveMode to 0 whenever a step of at least 1 is possible.
                dir = pendingMode;
            } else {
                dir = MathUtil.angleDiff(angle, targetDir, 800) > 0 ? 1 : 2;
            }
            switch (dir) {
                case 1:
                    // The turn step is delta * 8 / 10, so 12 units at a 16 ms frame. A
                    // quarter turn takes about 17 frames.
                    angle = (angle + ((delta * 8) / 10)) % 800;
                    break;
                case 2:
                // Mode 3 shares the decreasing direction with mode 2.
                case 3:
                    // With delta 1 the step (delta * 8) / 10 is 0, so the angle stays put that
                    // frame.
                    angle = ((angle - ((delta * 8) / 10)) + 800) % 800;
                    break;
            }
            // Snapping when the runner is within one step stops it from overshooting and
            // oscillating around targetDir. Reaching the target also ends the turn's moveMode.
            if (MathUtil.circularDistance(angle, targetDir, 800) < (delta * 8) / 10) {
                angle = targetDir;
                moveMode = 0;
            }
        }
    }

    public void animate() {
        if (!stunned) {
            // For example, frameLengths[state] 100, animTime 350 and 4 frames give frame 3.
            frame = frameTable[state][animTime / frameLengths[state] % frameTable[state].length];
        }
        if (currentCell != null) {
            switch (currentCell.type) {
                case 8:
                    // On a type 8 cell at height 0, frame 0 is forced over the animation.
                    if (posZ == 0) {
                        frame = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        switch (state) {
            case 6:
            case 7:
                // States 6 and 7 always show frame 0.
                frame = 0;
                break;
            default:
                break;
        }
        if (!stunned) {
            animTime += delta;
            // animTime would wrap negative after int overflow on a long run. It is clamped so the
            // frame index stays non-negative.
            if (animTime < 0) {
                animTime = 0;
            }
        }
    }

    /**
     * Runs when hasTileEvent holds. It switches to the falling states 4 (hole) or 5 (water) that
     * updateTarget watches, or warps on type 10, and stops the runner.
     */
    public void checkTileEvent() {
        if (!isSinking() && !stunned) {
            switch (board.typeAt(posX, posY)) {
                case 0:
                    state = 4;
                    break;
                case 9:
                    state = 5;
                    break;
                case 10:
                    if (tryWarp()) {
                        // A successful warp centres the runner in its cell, for example 23456 to
                        // 25000.
                        posX = ((posX / 10000) * 10000) + 5000;
                        posY = ((posY / 10000) * 10000) + 5000;
                        scene.soundPlayer.play(13);
                        break;
                    }
                    // A failed warp returns before speed is cleared.
                    return;
            }
            speed = 0;
        }
    }

    /**
     * Ends flag 2: it clears the timer, unmarks type 11 cells and returns the music to normal.
     */
    public void releaseCharge() {
        powerTimer = 0;
        clearFlag(2);
        scene.hidePowerItem();
        scene.updateStageMusic();
        board.unhighlightCellsOfType(11);
    }

    public void clearShieldEffect() {
        shieldTimer = 0;
        // 384 clears flags 128 and 256 together.
        clearFlag(384);
    }

    public void clearFireEffect() {
        fireTimer = 0;
        clearFlag(4);
        scene.hidePowerItem();
    }

    public void endTimedEffect(int flag) {
        powerTimer = 0;
        clearFlag(flag);
        // Clearing bonusCount restarts the flag 32 bonus run from 1 next time.
        bonusCount = 0;
        scene.hidePowerItem();
    }

    public void endFireEffect(int flag) {
        fireTimer = 0;
        clearFlag(flag);
        // Clearing chainCount restarts the defeat chain multiplier from 1.
        chainCount = 0;
        scene.hidePowerItem();
    }

    public void fireBullet() {
        // A free slot must exist in bulletList before a bullet is made.
        if (scene.bulletList.capacity - scene.bulletList.countActive() > 0) {
            Bullet bullet = new Bullet(56, delta);
            // Adding 100 before dividing by 200 rounds heading to the nearest quarter. For
            // example, 750 becomes 0 and 150 becomes 200.
            bullet.launch(1, posX, posY, posZ + 3000, ((((angle + 100) % 800) / 200) * 200));
            // Adding is checked against both lists. A bullet that could not be added is disposed
            // rather than left untracked.
            if (scene.bulletList.add(bullet) < 0 || scene.renderList.add(bullet) < 0) {
                bullet.deactivate();
            }
            // The sound plays even when the bullet could not be added.
            scene.soundPlayer.play(5);
        }
    }

    public void placeAt(int x, int y, int z, int dir) {
        // super.resetState clears flag 1, so it is saved here and set again afterwards.
        boolean shielded = hasFlag(1);
        super.resetState();
        if (shielded) {
            addFlag(1);
        }
        posX = x;
        posY = y;
        posZ = z;
        // savePosition records the start as the previous position, which updatePosition compares
        // against through prevX and prevY.
        savePosition(x, y, z);
        angle = dir;
        targetAngle = dir;
        turnAngle = angle;
        startX = x;
        startY = y;
        startZ = z;
        savedDir = targetDir = dir;
        stunTimer = 0;
        cooldown = 0;
        powerTimer = 0;
        fireTimer = 0;
        shieldTimer = 0;
        multiplier = 1;
        chainCount = 0;
        bonusCount = 0;
        // Rolling target speed starts at 28000, and speed starts at 0.
        targetSpeed = 28000;
        speed = 0;
        state = 0;
        collidable = true;
        dropCount = 0;
        finished = false;
        carrying = false;
        held = false;
    }

    /**
     * Order matters each frame: stunned runs only the recovery countdown, paused runs only
     * updateState, and held skips the whole update. Otherwise the current cell is re-read
     * after clampBounds, so every later step sees the clamped position.
     */
    @Override
    public void update() {
        if (stunned) {
            recoverStep();
        } else if (paused) {
            updateState();
        } else if (!held) {
            tick();
            clampBounds();
            currentCell = board.neighborCell(board.cellIndexAt(posX, posY), 0, 0);
            handleTile();
            advanceMove();
            // Each frame with a shield flag on a grounded cracked cell, tile effect 17 or 18 is
            // applied. applyTileEffect skips cells already animating.
            if (hasFlag(384) && grounded && (currentCell.type == 6 || currentCell.type == 7)) {
                applyTileEffect(hasFlag(128) ? 17 : 18);
            }
            collideEntities();
            collectItems();
            // Enemies are checked before bullets. Each call handles at most one touching entity.
            engageNearby(scene.enemyList);
            engageNearby(scene.bulletList);
            applyPowerup(scene.powerItem);
            updateTarget();
            animate();
            switch (scene.state) {
                case 1:
                    break;
                default:
                    // The cooldown only counts down while scene.state is not 1.
                    if (cooldown > 0) {
                        cooldown -= delta;
                        if (cooldown <= 0) {
                            cooldown = 0;
                            break;
                        }
                    }
                    break;
            }
            if (powerTimer > 0) {
                powerTimer -= delta;
                // The warning sound plays only in the one frame where the timer crosses below
                // 3000. The window [3000 - delta, 3000) holds exactly one post-decrement
                // value for a steady delta.
                if (powerTimer < 3000 && powerTimer >= 3000 - delta) {
                    scene.soundPlayer.play(14);
                }
                // Only one effect ends per expiry, checked in the order 2, 16, 32. powerTimer is
                // shared, so a second flag still set here is not cleared by this timer.
                if (powerTimer <= 0) {
                    if (hasFlag(2)) {
                        releaseCharge();
                    } else if (hasFlag(16)) {
                        endTimedEffect(16);
                    } else if (hasFlag(32)) {
                        endTimedEffect(32);
                    }
                }
            }
            // Shield and fire timers are paused while flag 2 is set, so a charge effect extends
            // them by its own length.
            if (shieldTimer > 0 && !hasFlag(2)) {
                shieldTimer -= delta;
                if (shieldTimer < 3000 && shieldTimer >= 3000 - delta) {
                    scene.soundPlayer.play(14);
                }
                if (shieldTimer <= 0 && hasFlag(384)) {
                    clearShieldEffect();
                }
            }
            // As with powerTimer, only the first of flags 4, 8 and 64 still set is cleared on
            // expiry.
            if (fireTimer > 0 && !hasFlag(2)) {
                fireTimer -= delta;
                if (fireTimer < 3000 && fireTimer >= 3000 - delta) {
                    scene.soundPlayer.play(14);
                }
                if (fireTimer <= 0) {
                    if (hasFlag(4)) {
                        clearFireEffect();
                    } else if (hasFlag(8)) {
                        endFireEffect(8);
                    } else if (hasFlag(64)) {
                        endFireEffect(64);
                    }
                }
            }
        }
    }
}
