/*
 * When the dialog is shown, asks the input method service to show the soft keyboard for the
 * dialog's edit text. The request is made on show, so the edit text already belongs to a visible
 * window.
 */
package net.talbera.android.game;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardListener implements DialogInterface.OnShowListener { //!< Show keyboard for input dialog
	
	ShowKeyboardListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public void onShow(final DialogInterface arg0) {
		((InputMethodManager)messageBox.appView.context.getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(
						messageBox.mEditTextObj, 0);
	}
}
