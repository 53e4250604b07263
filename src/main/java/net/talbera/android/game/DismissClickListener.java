/*
 * Button handler that reports result 1 through setResult and then calls unlock, whatever button
 * index is passed.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	DismissClickListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		messageBox.setResult(1);
		messageBox.unlock();
	}
}
