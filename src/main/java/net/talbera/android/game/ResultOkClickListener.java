/*
 * Button handler that reports result 0 and then calls unlock, with no text copied. It has the same
 * effect as ConfirmClickListener.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class ResultOkClickListener implements DialogInterface.OnClickListener {
	
	ResultOkClickListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		messageBox.setResult(0);
		messageBox.unlock();
	}
}
