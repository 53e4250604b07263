/*
 * Tracks the current key and keeps the values it replaced in a five-slot ring; advance pushes the
 * old current before storing the new one.
 */
package net.talbera.android.kurukuru.engine;

public class KeyHistory
{
	public int[] history = new int[5];
	public int[] tempBuffer = new int[3];
	public int current = 0;
	private int head;

	private void push( int lastKey )
	{
		this.history[this.head] = lastKey;
		this.head = ((this.head + 1) % this.history.length);
	}

	/**
	 * head is the next slot to overwrite, so ago 1 is the latest pushed value and ago 0 the
	 * oldest.
	 */
	public int valueAgo( int ago )
	{
		if ( ago >= this.history.length )
			return 0;
		return this.history[ ((this.head - ago + this.history.length) % this.history.length) ];
	}

	public void advance(int newKey) {
		this.push(this.current);
		this.current = newKey;
	}

	public boolean isCurrent( int key )
	{
		return key == this.current;
	}

	public boolean matchesAgo( int ago, int key )
	{
		return key == valueAgo( ago );
	}
}
