/*
 * Links a child widget to its lookup index and owning Panel.
 */
package net.talbera.android.game;

class Slot {
	public Widget widget;
	public int index;
	final Panel owner;

	public Slot(Panel owner, int index, Widget widget) {
		this.owner = owner;
		this.index = index;
		this.widget = widget;
	}
}
