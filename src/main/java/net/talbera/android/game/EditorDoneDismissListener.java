/*
 * On IME Done, stores result 0 and the edit text, removes dialog 2 from the activity, dismisses
 * and clears the dialog reference, and calls unlock.
 */
package net.talbera.android.game;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorDoneDismissListener implements TextView.OnEditorActionListener {
	
	EditorDoneDismissListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		// Done returns false, so the editor's default Done handling still runs. Every other action
		// returns true and is consumed. appView.context must be a BaseActivity.
		boolean isUsed = true;
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			isUsed = false;
			messageBox.setResult(0);
			messageBox.mRetText = messageBox.mEditTextObj.getText().toString();
			((BaseActivity) messageBox.appView.context).removeDialog(2);
			if (messageBox.dialog != null) {
				messageBox.dialog.dismiss();
				messageBox.dialog = null;
			}
			messageBox.unlock();
			break;
		}
		return isUsed;
	}
}
