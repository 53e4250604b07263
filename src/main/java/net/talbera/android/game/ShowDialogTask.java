/*
 * Runs on the UI thread and makes the activity show the dialog for the owner's current state.
 */
package net.talbera.android.game;

class ShowDialogTask implements Runnable {
	final TextInputPrompt owner;
	
	ShowDialogTask(TextInputPrompt owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		((BaseActivity)owner.dialog.getAppView().context).showDialog(owner.state);
	}
}
