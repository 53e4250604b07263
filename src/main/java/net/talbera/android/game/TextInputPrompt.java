/*
 * Blocks its calling thread while an edit dialog is shown on the UI thread. prompt fills the
 * InputDialog, sets the result to -1, locks it and posts a ShowDialogTask. It then polls every 25
 * ms until the dialog unlocks or the view's thread has stopped.
 */
package net.talbera.android.game;

public class TextInputPrompt {
	public InputDialog dialog;
	
	int state;
	
	public TextInputPrompt(InputDialog di) {
		dialog = di;
	}
	
	public int prompt(String aText, String name1, String name2, int type) {
		state = 2;
		
		dialog.mText = aText;
		dialog.setEditorText(aText);
		dialog.mButtonName1 = name1;
		dialog.mButtonName2 = name2;
		dialog.mImeType = type;
		dialog.setResultText(null);
	    
	    dialog.setResult(-1);
	    dialog.lock();
	    postShowDialog();

	    waitForDialog(dialog.getAppView());
	    
	    int val = dialog.getResult();
	    return val;
	}
	
	public String getText() {
		return dialog.getText();
	}
	
	private void postShowDialog() {
	    dialog.setResult(-1);
	    dialog.lock();
	    ((BaseActivity)dialog.getAppView().context).runOnUiThread(new ShowDialogTask(this));
	}

	private void waitForDialog(GameSurfaceView appView) {
	    // busy wait for the dialog to finish
	    while (dialog.isLock()) {
	    	try {
	            Thread.sleep(25);
	        } catch (Exception e) {
	        	appView.clearThread();
	        }
	    	
	    	// A stopped thread ends the wait early, so prompt can return -1 while getText returns
	    	// null.
	    	if (appView.isThreadStopped()) break;
	    }
	}
}
