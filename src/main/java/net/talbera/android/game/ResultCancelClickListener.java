/*
 * Button handler that reports result 1 and then calls unlock, the same effect as
 * DismissClickListener, whichever button fired.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class ResultCancelClickListener implements DialogInterface.OnClickListener {
	
	ResultCancelClickListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		messageBox.setResult(1);
		messageBox.unlock();
	}
}
