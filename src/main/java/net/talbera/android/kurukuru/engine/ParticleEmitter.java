/*
 * Keeps a fixed pool of particles in parallel arrays indexed by slot, with active flagging the
 * slots in use. emit projects a board position to the screen and claims slots for a burst. advance
 * moves each live particle and frees it when its life runs out, and srcX picks its sprite column.
 */
package net.talbera.android.kurukuru.engine;

public class ParticleEmitter {
    /**
     * The two tables pair by index: burst k starts with velocity (burstVelX[k], burstVelY[k]).
     * Entries come in mirrored pairs that share a negative vertical speed.
     */
    public static final int[] burstVelY = {-150,-150,-75,-75,-120,-120};
    public static final int[] burstVelX = {100,-100,50,-50,125,-125};
    public int[] posX;
    public int[] posY;
    public int[] velX;
    public int[] velY;
    public int[] life;
    public int[] hue;
    public int[] size;
    public int[] active;
    public int maxParticles;
    public int nextSlot;
    public int spawnRate;
    public int timeScale;
    public ParticleEmitter(int maxParticles, int spawnRate, int timeScale) {
        this.maxParticles = maxParticles; this.spawnRate = spawnRate; this.timeScale = timeScale;
        posX = new int[maxParticles]; posY = new int[maxParticles];
        velX = new int[maxParticles]; velY = new int[maxParticles];
        life = new int[maxParticles]; hue = new int[maxParticles];
        size = new int[maxParticles]; active = new int[maxParticles];
        for (int index = 0; index < maxParticles; index++) active[index] = 0;
        nextSlot = 0;
    }
    /**
     * Probes at most three slots starting at nextSlot and drops the particle if all three are
     * active. The cursor moves past each probed slot, including the one it claims.
     */
    private void spawnParticle(int x, int y, int particleSize, int particleHue, int burst) {
        for (int attempt = 0; attempt < 3; attempt++) {
            if (active[nextSlot] == 0) {
                active[nextSlot] = 1;
                posX[nextSlot] = x; posY[nextSlot] = y;
                size[nextSlot] = particleSize; hue[nextSlot] = particleHue;
                life[nextSlot] = 255;
                velX[nextSlot] = burstVelX[burst];
                velY[nextSlot] = burstVelY[burst];
                attempt = 3;
            }
            nextSlot = (nextSlot + 1) % maxParticles;
        }
    }
    public void emit(int x, int y, int z, int particleSize, int mode) {
        int screenX = BoardState.projectX(x, y);
        // Subtracting z raises the particle on screen by its height.
        int screenY = BoardState.projectY(x, y) - z;
        // Mode 0 spawns bursts 0 to 3 and mode 1 all six. The mode is also stored as the hue, and
        // any other mode spawns nothing.
        switch (mode) {
        case 0:
            for (int burst = 0; burst <= 3; burst++)
                spawnParticle(screenX, screenY, particleSize, mode, burst);
            break;
        case 1:
            for (int burst = 0; burst <= 5; burst++)
                spawnParticle(screenX, screenY, particleSize, mode, burst);
            break;
        }
    }
    public void advance() {
        for (int index = 0; index < maxParticles; index++) {
            if (active[index] == 0) continue;
            posX[index] += velX[index] * timeScale;
            posY[index] += velY[index] * timeScale;
            // Acts as gravity: velY grows by timeScale each step and is capped at 20 times
            // timeScale.
            velY[index] += timeScale * 1;
            if (velY[index] > timeScale * 20) velY[index] = timeScale * 20;
            // Life starts at 255, so at 15 per step a particle lasts exactly 17 advances.
            life[index] -= 15;
            if (life[index] <= 0) { life[index] = 0; active[index] = 0; }
        }
    }
    public int getSpriteWidth() { return 21; }
    public int getSpriteHeight() { return 21; }
    /**
     * Even sizes read sprite column 0 and odd sizes read column 21.
     */
    public int srcX(int index) { return (size[index] % 2) * 21; }
    public int srcY(int index) { return 0; }
}
