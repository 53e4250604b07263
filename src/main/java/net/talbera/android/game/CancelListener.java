/*
 * Cancel handler that sets result 1 and then calls unlock, so the result is stored before unlock
 * runs.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	
	CancelListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onCancel(final DialogInterface arg0) {
		messageBox.setResult(1);
		messageBox.unlock();
	}
}
