/*
 * Parses stored ranking bytes into parallel arrays. Lines are split on byte 10 and fields on byte
 * 9, in the order score, uid, name, country code. Ties share a rank and the next rank skips past
 * them. Mode 0 treats lower scores as better, mode 1 higher ones, and any other mode reads
 * nothing. Country codes map to a flag index through the lazily loaded, static FLAG line list.
 */
package net.talbera.android.kurukuru.engine;

import java.util.Locale;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.AssetLoader;

public class RankingTable
{
	public static String[] flagNames = null;
	public static AppLoop game;

	public int mode;
	public int variant;
	public String[] uids = null;
	public String[] names = null;
	public int[] scores = null;
	public int[] ranks = null;
	public String[] countryCodes = null;
	public int[] flagIndices = null;

	/**
	 * Upper-cases with Locale.US and matches whole lines, so the list must be upper case. Returns
	 * −1 for null input, a missing list or no match. Needs game set, which load does.
	 */
	public static int flagIndexOf( String cn )
	{
		if ( cn == null )
			return -1;

		if ( flagNames == null )
			flagNames = AssetLoader.readTextLines( game.appView.context, "FLAG", 0 );

		if ( flagNames == null )
			return -1;

		for ( int i = 0; i < flagNames.length; ++i )
			if ( flagNames[ i ] != null )
				if ( cn.toUpperCase( Locale.US ).equals( flagNames[ i ] ) )
					return i;

		return -1;
	}

	private String bytesToString( byte[] b )
	{
		return b == null ? "" : new String( b );
	}

	public int size()
	{
		return (ranks == null) ? 0 : ranks.length;
	}

	public void load( AppLoop appState, int slot, int offset, int mode, int variant )
	{
		RankingTable.game = appState;
		this.mode = mode;
		this.variant = variant;
		uids = null;
		names = null;
		scores = null;
		ranks = null;
		countryCodes = null;
		flagIndices = null;
		System.gc();

		boolean ascOrder = (this.mode == 0);
		byte[] data = (byte[]) null;
		switch ( this.mode )
		{
			case 0:
				data = RankingTable.game.saveData.readRecord( slot, offset );
				break;
			case 1:
				data = RankingTable.game.saveData.readRecord( slot, offset );
				break;
		}
		// data[0] == 0 はデータなし
		if ( data != null && data[ 0 ] != 0 )
		{
			byte[][] lines = Utils.splitBytes( data, (byte) 10 );

			uids = new String[ lines.length ];
			names = new String[ lines.length ];
			scores = new int[ lines.length ];
			ranks = new int[ lines.length ];
			countryCodes = new String[ lines.length ];
			flagIndices = new int[ lines.length ];
			for ( int i = 0; i < lines.length; ++i )
			{
				byte[][] n = Utils.splitBytes( lines[ i ], (byte) 9 );
				// A skipped line keeps null strings and score 0 but still counts in size(); a
				// non-numeric score throws NumberFormatException.
				if ( n[ 0 ][ 0 ] == 0 )
					continue; // no data;

				scores[ i ] = Integer.parseInt( bytesToString( n[ 0 ] ).trim() );
				names[ i ] = bytesToString( n[ 2 ] ).trim();
				uids[ i ] = bytesToString( n[ 1 ] ).trim();
				countryCodes[ i ] = bytesToString( n[ 3 ] ).trim();
				flagIndices[ i ] = flagIndexOf( countryCodes[ i ] );
			}
			int rank = 1;
			int equal = 0;
			int prevScore = scores[ 0 ];

			// Assumes lines arrive in rank order: descending 90, 80, 80, 70 gives ranks 1, 2, 2,
			// 4.
			for ( int i = 0; i < ranks.length; ++i )
			{
				if ( (ascOrder && prevScore < scores[ i ])
						|| (!ascOrder && prevScore > scores[ i ]) )
				{
					rank = rank + equal;
					prevScore = scores[ i ];
					equal = 0;
				}
				ranks[ i ] = rank;
				equal++;
			}
		}
		System.gc();
	}

	public boolean hasEntries()
	{
		return this.ranks != null;
	}
}
