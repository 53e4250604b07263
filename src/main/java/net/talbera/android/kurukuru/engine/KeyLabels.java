/*
 * Passes five fixed label strings to LabelBase and exposes a table of bit values.
 */
package net.talbera.android.kurukuru.engine;

public class KeyLabels extends LabelBase 
{
	private static final String[] labels = new String[] {
		"[→]:右",
		"[←]:左",
		"[↑]:上",
		"[↓]:下",
		"ジャンプ",
	};
	
	public KeyLabels()
	{
		super(labels, null);
	}

	/**
	 * Seventeen distinct powers of two, from 2 to 131072, not in ascending order.
	 */
	public final static int[] tileValues = new int[] {
		256, 512, 1024, 2048,
		4096, 8192, 16384, 32768,
		65536, 131072, 64, 128,
		32, 8, 16, 2,
		4
	};
	
}
