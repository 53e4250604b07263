/*
 * Static key state: updateKeys copies pressed into held and clears repeatTimer when nothing is
 * held.
 */
package net.talbera.android.kurukuru.engine;

public class KeyState
{
	public static int pressed;
	
	private static int held;
	private static int repeatTimer;
	
	public static void updateKeys()
	{
		held |= pressed;
		// After the OR, held ^ pressed is held without pressed, so this step leaves held equal to
		// pressed.
		held &= ~((held ^ pressed) & held);
		if (held == 0) 
		{
			repeatTimer = 0;
		}
	}
}
