/*
 * Button handler that sets result 0 and copies the edit text into mRetText, then calls unlock, so
 * the text is in place before unlock runs.
 */
package net.talbera.android.game;

import android.content.DialogInterface;

class ConfirmTextClickListener implements DialogInterface.OnClickListener {
	
	ConfirmTextClickListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		messageBox.setResult(0);
		messageBox.mRetText = messageBox.mEditTextObj.getText().toString();
		messageBox.unlock();
	}
}
