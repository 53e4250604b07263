/*
 * Holds a list of names with optional groups of alternative strings. Whenever data is set, it
 * finds the widest strings as measured by the shared static keyScorer. bestIndex marks the widest
 * name; bestGroup and bestSlot mark the widest string across all groups.
 */
package net.talbera.android.kurukuru.engine;

import net.talbera.android.game.TextStyle;

/**
 * ラベル管理をするクラス。
 */

public class LabelBase
{
	public static TextStyle keyScorer = new TextStyle();

	public String[] names;
	public String[][] groups;
	public int[] groupIndices;
	public int selectedIndex;

	public int bestGroup;
	public int bestIndex;
	public int bestSlot;

	public LabelBase( String[] aNames, String[][] aGroups )
	{
		setData( aNames, aGroups );
	}

	/**
	 * Starts at 0 and moves only on a strictly wider string, so ties keep the earliest index.
	 */
	private int indexOfLargest( String[] s )
	{
		int v = 0;
		for ( int i = 0; i < s.length; ++i )
			if ( s[ i ] != null && keyScorer.measureText( s[ v ] ) < keyScorer.measureText( s[ i ] ) )
				v = i;
		return v;
	}

	private void chooseBest()
	{
		bestIndex = indexOfLargest( names );
		int[] best = chooseBestInGroups( names.length, groups );
		bestGroup = best[ 0 ];
		bestSlot = best[ 1 ];
	}

	// groupName中のラベルからより大きい幅を持つラベルを一つ探す
	private int[] chooseBestInGroups( int groupCount, String[][] groupName )
	{
		// indices is sized by names.length, so groups may not hold more entries than names. The
		// first pass keeps each group's widest slot, and the second keeps the group whose winner
		// is widest (width truncated to int, strictly greater). Null groups give {0, 0}.
		int groupIndex = 0;
		int[] nState = new int[2];
		int[] indices = new int[ groupCount ];
		if ( groupName != null )
		{
			for ( int j = 0; j < groupName.length; ++j )
			{
				int index = 0;
				if ( groupName[ j ] != null )
					for ( int i = 0; i < groupName[ j ].length; ++i )
						if ( groupName[ j ][ i ] != null
								&& keyScorer.measureText( groupName[ j ][ index ] ) < keyScorer.measureText( groupName[ j ][ i ] ) )
							index = i;
				indices[ j ] = index;
				groupIndex = index;
			}
			int v = 0;
			for ( int i = 0; i < groupName.length; ++i )
			{
				if ( groupName[ i ] != null && groupName[ i ][ indices[ i ] ] != null )
					if ( keyScorer.measureText( groupName[ i ][ indices[ i ] ] ) > v )
					{
						v = (int) keyScorer.measureText( groupName[ i ][ indices[ i ] ] );
						groupIndex = i;
					}
			}
		}

		nState[0] = groupIndex;
		nState[1] = indices[ groupIndex ];

		return nState;
	}

	public void setData( String[] aNames, String[][] aGroups )
	{
		selectedIndex = 0;
		names = aNames;
		groups = aGroups;
		groupIndices = new int[ names.length ];
		chooseBest();
	}
}
