/*
 * A one-shot explosion sprite. respawnAt places it in state 1, update derives the frame from
 * animTime until it returns to state 0, and srcX takes that frame's column from a single sheet
 * row.
 */
package net.talbera.android.kurukuru.engine;

public class Blast extends Actor {

    public Blast(int imageId, int frameTime) {
        super(imageId, frameTime, 19, 19, 5);
        setBounds(-1897, -4743, 3795, 11000);
        setState(0);
        layerOrder = -1;
    }

    @Override
    public int getCellIndex() {
        return BoardState.cellIndexAt(posX, posY);
    }

    @Override
    public void update() {
        // Nothing advances while the player has flag 2.
        if (isActive() || scene.playerObject.hasFlag(2))
            return;

        // Five frames of 50 time units each, so a blast lasts 250 before going idle.
        frame = animTime / 50;
        // the animation plays once, then the blast goes away
        if (frame >= 5) {
            reset();
        }
        // Time is added only after the frame is chosen, so the first tick always shows frame 0.
        // The clamp stops a negative delta from taking animTime below 0.
        animTime += delta;
        if (animTime < 0)
            animTime = 0;
    }

    @Override
    public int imageId() {
        return imageId;
    }

    @Override
    public int srcX() {
        return frame * spriteWidth;
    }

    @Override
    public int srcY() {
        return 0;
    }

    public void reset() {
        this.setState(0);
    }

    public void respawnAt(int newX, int newY, int newZ) {
        setState(1);
        posX = newX;
        posY = newY;
        posZ = newZ;
    }
}
