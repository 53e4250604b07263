/*
 * On dialog cancel, sets result 1 and calls unlock. This has the same effect as CancelListener,
 * DismissClickListener and ResultCancelClickListener.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
	
	CancelDialogListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onCancel(final DialogInterface arg0) {
		messageBox.setResult(1);
		messageBox.unlock();
	}
}
