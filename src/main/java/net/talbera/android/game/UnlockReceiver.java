/*
 * Reacts to a screen-unlock broadcast by resuming the activity's media and lifting its locked
 * state. Unregistering the activity's screenUnlockReceiver means each registration handles only
 * one unlock.
 */
package net.talbera.android.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The context must be a BaseActivity. Resumes media, unregisters the activity's
 * screenUnlockReceiver and clears the screenLocked flag that FrameTimer polls.
 */
public class UnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseActivity activity = (BaseActivity) context;

		if (activity != null) {
			activity.resumeMedia();
			activity.unregisterReceiver(((BaseActivity) context).screenUnlockReceiver);
		}

		((BaseActivity) context).screenLocked = false;
	}
}
