/*
 * Serializable base whose subclasses save themselves given a Context, plus one shared static
 * Serializable slot.
 */
package net.talbera.android.game;

import android.content.Context;

import java.io.Serializable;

public abstract class SaveableState implements Serializable {
	
	public static final long serialVersionUID = 1L;

	public abstract void save(Context context);
	
	public static Serializable mTopSerializableObj = null;

}
