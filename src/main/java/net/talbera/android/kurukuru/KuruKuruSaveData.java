/*
 * Save-state type that the activity returns from createSaveState; its save override does nothing
 * with the context.
 */
package net.talbera.android.kurukuru;

import android.content.Context;

import net.talbera.android.game.SaveableState;

public class KuruKuruSaveData extends SaveableState
{
	public static final long serialVersionUID = 1L;

	@Override
	public void save(Context context)
	{
		
	}

}
