/*
 * Wraps a SoundPool holding a fixed number of sounds loaded from consecutive resource ids starting
 * at baseResId. Playback is gated by the enabled, paused and static silent flags. Each sound keeps
 * its last stream id for stopping and volume changes, and a per-sound cooldown, counted down by
 * updateCooldowns, limits how often playIfReady can start it.
 */
package net.talbera.android.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
	
	private SoundPool soundPool;
	/**
	 * Static, so the most recently constructed player's context is the one loadAll uses.
	 */
	private static Context context;   
	private int baseResId;
	private int capacity;
	
	private int soundIds[];
	private int streamIds[];
	public int[] cooldowns;
 
	public int volume;
	public boolean paused;
	/**
	 * Static, so it mutes every player at once.
	 */
	static public boolean silent = false;
	private boolean enabled;

    public SoundPlayer(final Context context, final int capacity, int baseResId) {
    	super();
	    SoundPlayer.context = context;
	    this.baseResId = baseResId;
	    cooldowns = new int [capacity];
	    this.capacity = capacity;
	    soundIds = new int [capacity];
	    streamIds = new int [capacity];
	    volume = 100;
	    enabled = true;
	    paused = false;
	    soundPool = null;
    }

    public void release() {
    	if (this.soundPool != null) {
		    pauseAll();
	    	this.soundPool.release();
	    	this.soundPool = null;
	    }
    }
    
    public void updateCooldowns(int elapsed) {
    	for (int i = 0; i < cooldowns.length; i++) {
    		if (cooldowns[i] > 0) {
    			cooldowns[i] -= elapsed;
    			// Clamps at zero, the value playIfReady waits for, e.g. 50 remaining minus 80
    			// elapsed gives 0.
    			if (cooldowns[i] <= 0) {
    				cooldowns[i] = 0;
    			}
    		}
    	}
    }
    
    public void playIfReady(int soundIndex, int cooldownPeriod) {
    	if (cooldowns[soundIndex] == 0) {
    		cooldowns[soundIndex] = cooldownPeriod;
    		playSound(soundIndex);
    	}
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
       
    public boolean loadAll() {
	    try {
	    	soundPool = new SoundPool(capacity, AudioManager.STREAM_MUSIC, 0);
	    	if (soundPool != null) {
	    		// sounds use consecutive resource ids starting at baseResId
	    		for (int i = 0; i < soundIds.length; i++) {
	    			soundIds[i] = soundPool.load(context, baseResId + i, 1);
	    		}
	    	}
	    } catch(final Exception e) {
	    	GameException ge = new GameException(e, 6);
	    	ge.addDetailMessage("loadAll()");
	    	return false;
	    }
	    return (soundPool != null);
    }
   
    public void stopAll() {
	   if (soundPool != null) {
		   for (int i = 0; i < capacity; i++) {
		       soundPool.stop(streamIds[i]);
			   cooldowns[i] = 0;
		   }
	   }
    }
    
    public void playSound(int index) {
    	if (enabled && !paused && soundPool != null && !silent) {
	    	// The volume percent maps to both channel gains, e.g. 50 gives 0.5; the sound plays at
	    	// priority 3 with no loop at normal rate.
	    	streamIds[index] = soundPool.play(soundIds[index], volume / 100.0f, volume / 100.0f, 3, 0, 1.0f);
    	}
    }
   
    public void play(int index) {
    	playSound(index);
    }

    public void pauseAll() {
    	if (this.soundPool != null) {
    		this.soundPool.autoPause();
    	}
    }

   
    public void setVolume(int percent) {
    	this.volume = percent;
    	
    	if (soundPool != null) {
    		for (int i = 0; i < streamIds.length; i++) {
    			// play returns 0 when a sound could not start, so only streams that were started
    			// get the new volume.
    			if (streamIds[i] >= 1) {
    				soundPool.setVolume(streamIds[i], percent / 100.0f, percent / 100.0f);
    			}
    		}
		}
    }
   
    public void resumeAll() {
    	if ((this.soundPool != null) && enabled){
    		this.soundPool.autoResume();
   		}
    }
}
