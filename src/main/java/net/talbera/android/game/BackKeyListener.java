/*
 * Handles back key-down on an input view. It stores result 1 and the edit text, hides the soft
 * keyboard, removes the view from the activity's main layout, and calls unlock.
 */
package net.talbera.android.game;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class BackKeyListener implements View.OnKeyListener { //!< Back key pressed
	
	BackKeyListener(final InputDialog messageBox) {
		this.messageBox = messageBox;
	}
	/**
	 * appView.context must be a BaseActivity, or the cast when the view is removed fails.
	 */
	final InputDialog messageBox;
	
	@Override
	public boolean onKey(final View v, final int key, final KeyEvent event) {
		boolean isUsed = false;
		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// Only the back key is consumed. Other keys and key-up return false, so they reach the
			// next handler.
			if (key == KeyEvent.KEYCODE_BACK) {
				isUsed = true;
				messageBox.setResult(1);
				messageBox.mRetText = messageBox.mEditTextObj.getText().toString();
				((InputMethodManager)messageBox.appView.context.getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				((BaseActivity) messageBox.appView.context).mainLayout.removeView(v);
				messageBox.unlock();
			}
			break;
		}
		return(isUsed);
	}
}
