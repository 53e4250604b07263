/*
 * Button handler that sets result 0 and calls unlock. Unlike ConfirmTextClickListener, it copies
 * no text into mRetText.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	ConfirmClickListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		messageBox.setResult(0);
		messageBox.unlock();
	}
}
