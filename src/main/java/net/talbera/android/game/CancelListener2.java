package net.talbera.android.game;

import android.content.DialogInterface;

class CancelListener2 implements DialogInterface.OnCancelListener {
	final InputDialog owner;

	CancelListener2(InputDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.setResult(1);
		owner.unlock();
	}
}
