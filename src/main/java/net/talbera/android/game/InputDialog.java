/*
 * Holds the parameters and outcome of one prompt and builds the matching Android UI for create's
 * state: 0 a one-button alert, 1 a two-button alert, 2 an alert holding an EditText, 3 an EditText
 * added straight to the activity's main layout. A waiting thread calls lock before the UI is shown
 * and polls isLock. unlock ends that wait, cancelEditBox calls it here, and the outcome is then
 * read through getResult and getText.
 */
package net.talbera.android.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.Serializable;

/**
 * View fields are transient, so after deserialization appView is null until setAppView sets it.
 */
public class InputDialog implements Serializable {
	public static final long serialVersionUID = 1L;
	
	/**
	 * While this is true, a caller polling isLock keeps waiting. Outside the constructor, only
	 * lock and unlock write it.
	 */
	private boolean mLockFlag = false;
	
	public String mTitle;
	public String mMessage;
	public int mIcon;
	
	public String mText;
	
	private int mResult;
	
	public String mButtonName1;
	public String mButtonName2;
	
	public transient EditText mEditTextObj;
	/**
	 * Selects the keyboard type: 0 is plain text, 1 is an email address and 2 is a phone number.
	 * Any other value keeps plain text.
	 */
	public int mImeType;
	
	transient GameSurfaceView appView;
	transient AlertDialog dialog;
	String mRetText;
	
	private transient AlertDialog.Builder builder;

	public InputDialog(GameSurfaceView appCtx) {
		appView = appCtx;
		mLockFlag = false;
	}
	
	private void buildOkDialog() {
		builder = new AlertDialog.Builder(appView.context);
		builder.setTitle(mTitle);
		builder.setMessage(mMessage);
	    builder.setIcon(mIcon);
	    builder.setCancelable(true);
		builder.setOnCancelListener(new CancelListener(this));
		builder.setPositiveButton(mButtonName1, new ResultOkClickListener(this));
		dialog = builder.create();
	}
	
	private void buildOkCancelDialog() {
		builder = new AlertDialog.Builder(appView.context);
	    builder.setTitle(mTitle);
	    builder.setMessage(mMessage);
	    builder.setIcon(mIcon);
	    builder.setCancelable(true);
	    builder.setOnCancelListener(new CancelListener(this));

	    builder.setPositiveButton(mButtonName1, new ConfirmClickListener(this));
	    builder.setNegativeButton(mButtonName2, new ResultCancelClickListener(this));
	    dialog = builder.create();
	}
	
	/**
	 * Unlike states 0 and 1, this dialog sets no title, message or icon. The EditText, prefilled
	 * with mText, is its only content, and ShowKeyboardListener is registered to run when the
	 * dialog appears.
	 */
	private void buildEditDialog() {
		builder = new AlertDialog.Builder(appView.context);
		builder.setCancelable(true);
	    builder.setOnCancelListener(new CancelDialogListener(this));
	    builder.setPositiveButton(mButtonName1, new ConfirmTextClickListener(this));
	    builder.setNegativeButton(mButtonName2, new DismissClickListener(this));
	    
	    dialog = builder.create();
	    
	    int inputType = InputType.TYPE_CLASS_TEXT;
	    
	    switch (mImeType) {
	    case 0: inputType = InputType.TYPE_CLASS_TEXT; break;
	    case 1: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
	    case 2: inputType = InputType.TYPE_CLASS_PHONE; break;
	    }
	    
	    mEditTextObj = new EditText(appView.context);
	    mEditTextObj.setText(mText);
	    mEditTextObj.setInputType(inputType);
	    mEditTextObj.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    mEditTextObj.setOnEditorActionListener(new EditorDoneDismissListener(this));
	    
	    dialog.setView(mEditTextObj);
	    dialog.setOnShowListener(new ShowKeyboardListener(this));
	}
	
	/**
	 * Builds no dialog. Instead, a screen-wide EditText is added to the activity's mainLayout, the
	 * soft keyboard is toggled and the field takes focus. Because dialog is not assigned here,
	 * create(3) returns any dialog left from an earlier build, or null.
	 */
	private void buildInlineEditor() {
		int inputType = InputType.TYPE_CLASS_TEXT;
	 
	    switch (mImeType) {
	    case 0: inputType = InputType.TYPE_CLASS_TEXT; break;
	    case 1: inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; break;
	    case 2: inputType = InputType.TYPE_CLASS_PHONE; break;
	    }
	    
	    mEditTextObj = new EditText(appView.context);
	    mEditTextObj.setText(mText);
	    mEditTextObj.setInputType(inputType);
	    mEditTextObj.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    mEditTextObj.setWidth((int) appView.screenWidth);
	    mEditTextObj.setOnKeyListener(new BackKeyListener(this));
	    mEditTextObj.setOnEditorActionListener(new EditorDoneListener(this));
	    
	    InputMethodManager inputMgr = (InputMethodManager) appView.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		((BaseActivity) appView.context).mainLayout.addView(mEditTextObj);
	    mEditTextObj.requestFocus();
	}
	
	/**
	 * Undoes buildInlineEditor: it sets result 1, hides the keyboard, removes the field from the
	 * layout and then unlocks so the waiting thread resumes. mEditTextObj must already exist, or
	 * getWindowToken throws NullPointerException.
	 */
	public void cancelEditBox() {
		setResult(1);
		
		InputMethodManager inputMgr = (InputMethodManager) appView.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(mEditTextObj.getWindowToken(), 0);
		((BaseActivity) appView.context).mainLayout.removeView(mEditTextObj);
		unlock();
	}
	
	/**
	 * A state outside 0 to 3 builds nothing and returns the current dialog field.
	 */
	public Dialog create(int state) {
		switch(state) {
		case 0: buildOkDialog(); break;
		case 1: buildOkCancelDialog(); break;
		case 2: buildEditDialog(); break;
		case 3: buildInlineEditor(); break;
		}
		
		return dialog;
	}
	
	public GameSurfaceView getAppView() {
		return appView;
	}
	
	public int getResult() {
		return mResult;
	}

	/**
	 * Returns the result text.
	 */
	public String getText() {
		return mRetText;
	}
	
	public boolean isLock() {
		return mLockFlag;
	}

	/**
	 * Marks the dialog as waiting for a result.
	 */
	public void lock() {
		mLockFlag = true;
	}
	
	public void setAppView(GameSurfaceView appView) {
		this.appView = appView;
	}
	
	/**
	 * Before any build, mEditTextObj is null and only mText matters, since each build reads it.
	 */
	public void setEditorText(String text) {
		if (mEditTextObj != null)
			mEditTextObj.setText(text);
	}

	/**
	 * After release appView is null, so create throws NullPointerException until setAppView is
	 * called again.
	 */
	public void release() {
		if (dialog != null) 
			dialog = null;
		
		appView = null;
	}
	
	/**
	 * Sets the result to be returned when this dialog is queried for results.
	 * 
	 * @param i the result
	 */
	public void setResult(int i) {
		mResult = i;
	}

	/**
	 * Sets the result text.
	 * @param aString the text
	 */
	public void setResultText(String aString) {
		mRetText = aString;
	}
	
	/**
	 * Clears the flag, ending the wait for a result.
	 */
	public void unlock() {
		mLockFlag = false;
	}
}
