/*
 * Handles IME Done on an inline text view. It stores result 0 and the text, hides the soft
 * keyboard, removes the view from the activity's main layout, and calls unlock, the same steps as
 * BackKeyListener's back handling.
 */
package net.talbera.android.game;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorDoneListener implements TextView.OnEditorActionListener { //!< Editor action done pressed
	
	EditorDoneListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	final InputDialog messageBox;
	
	
	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		// Done returns false. Every other action returns true and is swallowed.
		boolean isUsed = true;
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			isUsed = false;
			messageBox.setResult(0);
			// The text is copied before the view is removed, and appView.context must be a
			// BaseActivity for the removal cast.
			messageBox.mRetText = messageBox.mEditTextObj.getText().toString();
			((InputMethodManager)messageBox.appView.context.getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						v.getWindowToken(), 0);
			((BaseActivity) messageBox.appView.context).mainLayout.removeView(v);
			messageBox.unlock();
			break;
		}
		return isUsed;
	}
}
