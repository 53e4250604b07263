/*
 * Keeps one leaderboard's state: the local score, the player's last rank and a RankingTable,
 * stored in saveData record slot under fields 0, 1 and 2 (raw table bytes). Submitting ensures a
 * user id, uploads the score with the static player name and country, and saves the returned rank.
 * It then downloads the table bytes and parses them into board; receiving skips the upload.
 * playerRank −2 marks a missing user id, and the same value from uploadRank also counts as
 * failure.
 */
package net.talbera.android.kurukuru.engine;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.BufferedRenderer;
import net.talbera.android.game.DataStore;
import net.talbera.android.game.RankClient;

public class Ranking
{
	public RankClient uploader;

	public static int frameTime;
	public static String playerName = "";
	public int score;
	public int playerRank = 0;
	public int dataId;
	public int slot;
	public int tableMode;
	public int tableVariant;
	public AppLoop appLoop;
	public RankingTable board;

	public Ranking( RankClient aUploader, AppLoop aAppLoop, int aId,
			int recordId, int tableMode, int tableVariant, int frameTime )
	{
		uploader = aUploader;
		dataId = aId;
		slot = recordId;
		this.tableMode = tableMode;
		this.tableVariant = tableVariant;
		// This is static, so the most recently constructed Ranking sets the frame time for all.
		Ranking.frameTime = frameTime;
		appLoop = aAppLoop;
		this.board = new RankingTable();
	}

	/**
	 * The name lives in record 3, field 0, and is trimmed on load.
	 */
	public static void loadPlayerName( DataStore soundData )
	{
		Ranking.playerName = soundData.readRecordString( 3, 0 ).trim();

		if ( Ranking.playerName == null || Ranking.playerName.length() <= 0 )
			Ranking.playerName = "";
	}

	public static void savePlayerName( DataStore soundData )
	{
		soundData.writeRecordString( 3, 0, Ranking.playerName );
	}

	public void loadScore()
	{
		score = appLoop.saveData.readRecordInt( slot, 0 );
	}

	/**
	 * Only stores the downloaded bytes in field 2; a null reply returns false and leaves the
	 * stored table unchanged.
	 */
	public boolean fetchTable( BufferedRenderer br )
	{
		byte[] result = uploader.fetchRank( dataId );

		if ( result == null )
			return false;

		appLoop.saveData.writeRecord( slot, 2, result );
		System.gc();

		return true;
	}

	public boolean submitScore( BufferedRenderer br, AppLoop appState )
	{
		boolean result = true;
		if ( !uploader.ensureUid() )
		{
			playerRank = -2;
		}
		else
		{
			String[] names = {
				"type", "uid", "score", "name", "cn"
			};
			String[] vs = {
				String.valueOf( dataId ), uploader.uid, String.valueOf( score ), playerName,
				((BaseActivity) (appLoop.appView.context)).country
			};

			playerRank = uploader.uploadRank( names, vs );
		}

		saveRank();

		if ( playerRank == -2 )
			result = false;
		else if ( !fetchTable( br ) )
			result = false;
		else
		{
			// Reloads with the mode and variant of the table's last load (0 and 0 before any
			// load), not tableMode and tableVariant as loadTable uses.
			board.load( appLoop, slot, 2, board.mode, board.variant );
		}

		return result;
	}

	public void saveScore()
	{
		appLoop.saveData.writeRecordInt( slot, 0, score );
	}

	public boolean receiveRanking( BufferedRenderer br, AppLoop appState )
	{
		boolean result = true;
		if ( !fetchTable( br ) )
			result = false;
		else
		{
			board.load( appLoop, slot, 2, board.mode, board.variant );
		}
		return result;
	}

	public void loadRank()
	{
		playerRank = appLoop.saveData.readRecordInt( slot, 1 );
	}

	public void saveRank()
	{
		appLoop.saveData.writeRecordInt( slot, 1, playerRank );
	}

	public void loadTable()
	{
		board.load( appLoop, slot, 2, tableMode, tableVariant );
	}

}
