/*
 * Plays one background track at a time from app resources, using a single MediaPlayer that is
 * reset and reused for every track. play stops the current track, loads the new one by resource id
 * and prepares it, and onPrepared then starts it. update must be called every frame. It moves any
 * fade by one step and carries out the restart that onCompletion only flags. currentIndex -1 means
 * nothing is loaded: stop clears it, and load sets it again after a successful setDataSource.
 */
package net.talbera.android.game;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Volumes run from 0 to 100 and reach MediaPlayer divided by 100. fadeMode 1 fades out; 2 ends
 * only through cancelFadeIn.
 */
public class BgmPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Used for the package name and cast to Activity in load, so it must be an Activity.
	 */
	private Context context;
	/**
	 * Last loop flag given to prepare; setEnabled passes it back to play when music is turned on
	 * again.
	 */
	private boolean looping;
	private boolean enabled;
	/**
	 * 0 means no fade. update checks the value every call.
	 */
	private int fadeMode;
	/**
	 * Added to volume on every update while a fade runs. fadeOut stores it negated, so a fade-out
	 * counts down.
	 */
	private float fadeStep;
	/**
	 * Added to the track index to form the resource id that load plays.
	 */
	private int resourceBase;

	/**
	 * Current level, 0 to 100. Fades change it through applyVolume without touching maxVolume.
	 */
	public float volume;
	public float maxVolume;
	/**
	 * Index of the loaded track, or -1 when stopped or when load failed.
	 */
	public int currentIndex;
	/**
	 * Track to restart when the current one completes, or -1 for none. play always clears it.
	 */
	public int queuedIndex;
	public boolean repeat;
	/**
	 * Set by onCompletion and consumed by the next update.
	 */
	public boolean restartPending;
	private MediaPlayer player;

	public BgmPlayer(Context context, int resBase) {
		this.context = context;
		this.resourceBase = resBase;
		this.maxVolume = 100;
		this.volume = maxVolume;
		this.currentIndex = -1;
		this.queuedIndex = -1;
		this.repeat = true;
		this.restartPending = false;
		this.looping = true;
		this.enabled = true;
		this.fadeMode = 0;
		// The listeners are attached once here and survive the reset() that load does before each
		// new track.
		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
	}

	/**
	 * Drops any running fade and restores full volume. MediaPlayer's prepare blocks until ready,
	 * and onPrepared then starts playback. looping is stored even when disabled, so re-enabling
	 * can replay.
	 */
	private void prepare(boolean loop) {
		if (this.fadeMode != 0)
			this.fadeMode = 0;

		if (this.enabled) {
			try {
				if (player != null) {
					volume = maxVolume;
					applyVolume(volume);
					player.prepare();
				}
			} catch (Throwable e) {
				DebugLog.logError(e);
				DebugLog.log("play()");
			}
		}
		this.looping = loop;
	}

	public void release() {
		if (player != null) {
			// After release the field is null, so the null checks in stop, prepare and the volume
			// setters skip the player.
			this.player.reset();
			this.player.release();
			this.player = null;
		}
	}

	/**
	 * Also sets maxVolume, the level that prepare restores and a fade-in stops at.
	 */
	public void setVolume(float volume) {
		this.volume = volume;
		this.maxVolume = volume;
		if (this.player != null)
			player.setVolume(volume / 100, volume / 100);
	}

	/**
	 * Each call moves the volume by one fadeStep, whatever elapsed is. fadeOut(5) from 100 reaches
	 * 0 after 20 calls.
	 */
	public void update(int elapsed) {
		if (this.fadeMode != 0) {
			this.volume += this.fadeStep;
			switch (fadeMode) {
			case 1:
				if (this.volume <= 0.0F) {
					// Returns before applyVolume, so the player keeps its last applied level while
					// volume holds the overshoot. The next prepare restores maxVolume.
					finishFadeOut();
					return;
				}
				break;
			case 2:
				if (this.volume >= this.maxVolume) {
					// Also returns early, so the level last sent to the player stays just below
					// maxVolume.
					cancelFadeIn();
					return;
				}
				break;
			}

			applyVolume(this.volume);
		}

		// Restarts queued by onCompletion run here, outside the player callback.
		if (this.restartPending) {
			this.restartPending = false;
			// The argument is read before play clears queuedIndex, so the queued track is the one
			// that loads.
			play(this.queuedIndex, this.repeat, true);
		}
	}

	/**
	 * Track id is resourceBase plus index. context must be an Activity. Throws are logged, so
	 * calls after release() fail quietly.
	 */
	public void load(int index, boolean loop) {
		try {
			try {
				// reset returns the player to its idle state so setDataSource can be called again.
				// A failure here is logged and loading still goes on.
				player.reset();
			} catch (Exception e) {
				DebugLog.logError(e);
				DebugLog.log("load:" + index);
			}

			// For example resourceBase 1000 and index 2 make the path end in the id 1002.
			String uri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
					+ context.getPackageName() + "/"
					+ (this.resourceBase + index);
			player.setDataSource((Activity) context, Uri.parse(uri));
			player.setLooping(loop);
			// Set only after setDataSource succeeded. If it throws, currentIndex stays -1 from the
			// stop() that play ran first.
			this.currentIndex = index;
		} catch (Throwable e) {
			DebugLog.logError(e);
			DebugLog.log("load:" + index);
		}
	}

	/**
	 * For example, playing track 2 and calling play(2, true, false) returns at once, while play(2,
	 * true, true) reloads it from the start.
	 */
	public void play(int index, boolean loop, boolean forceStart) {
		this.queuedIndex = -1;
		this.restartPending = false;
		// Asking for the current track without forceStart does nothing, so the track does not
		// restart.
		if ((this.currentIndex == index) && (!forceStart)) {
			return;
		}
		// stop clears currentIndex, and load then sets it to the new index.
		stop();
		load(index, loop);
		prepare(loop);
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;

		this.enabled = enabled;

		// Disabling pauses but keeps currentIndex. Enabling replays that track from the start.
		if (currentIndex >= 0) {
			if (!this.enabled) {
				pause();
			} else {
				play(this.currentIndex, this.looping, true);
			}
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void resume() {
		if ((currentIndex == -1) || (!enabled))
			return;

		// Calls start on the player as it stands, so a paused track continues from where it
		// stopped.
		startPlayback();
	}

	/**
	 * Unlike setVolume, maxVolume is left alone, so a fade can change the level and prepare can
	 * still restore the full level afterwards.
	 */
	public void applyVolume(float volume) {
		this.volume = volume;
		if (this.player != null)
			player.setVolume(volume / 100, volume / 100);
	}

	/**
	 * currentIndex is cleared before pausing so the state reads stopped even if pause throws.
	 * resume() then does nothing.
	 */
	public void stop() {
		try {
			currentIndex = -1;
			if (player != null) {
				if (player.isPlaying())
					player.pause();
			}
		} catch (Throwable e) {
			DebugLog.logError(e);
			DebugLog.log("stop()");
		}
	}

	public void fadeOut(float rate) {
		// A second call during a fade-out keeps the first rate.
		if (fadeMode != 1) {
			fadeStep = -rate;
			fadeMode = 1;
		}
	}

	public void pause() {
		try {
			if (player.isPlaying())
				player.pause();
		} catch (Throwable e) {
			DebugLog.logError(e);
			DebugLog.log("pause()");
		}
	}

	public void startPlayback() {
		try {
			player.start();
		} catch (Throwable e) {
			DebugLog.logError(e);
			DebugLog.log("cancelPause()");
		}
	}

	public void finishFadeOut() {
		if (this.fadeMode == 1) {
			stop();
			// stop runs first, so currentIndex is -1 by the time the fade is marked over.
			this.fadeMode = 0;
		}
	}

	public void cancelFadeIn() {
		if (this.fadeMode == 2) {
			this.fadeMode = 0;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		try {
			// Only sets a flag. The restart itself runs in update.
			if ((this.queuedIndex >= 0) && (this.enabled))
				this.restartPending = true;
		} catch (Throwable e) {
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Starts as soon as the player is ready. prepare is only reached when the player is
		// enabled.
		player.start();
	}

}
