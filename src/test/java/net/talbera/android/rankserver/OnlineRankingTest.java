/*
 * Runs RankClient and Ranking over HTTP against an in-process RankServer on 127.0.0.1. startApp
 * builds the activity and its save data and sets the static player name. stopServer clears the
 * name and stops the server, if one was started. send uploads an entry and asserts the rank the
 * server answers. board builds a Ranking, loads the stored table, writes the player's score into
 * record (slot, 0) and then calls loadScore, so the Ranking holds that score to submit. The second
 * test points the client at a closed port to check the failure values and that the stored board is
 * left alone.
 */
package net.talbera.android.rankserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.RankClient;
import net.talbera.android.kurukuru.KuruKuruActivity;
import net.talbera.android.kurukuru.engine.Ranking;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RankClient and Ranking against the ranking server's stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRankingTest {
	private RankServer server;
	private KuruKuruActivity activity;
	private AppLoop game;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(KuruKuruActivity.class).setup().get();
		game = activity.sceneController;
		game.loadSaveData();
		// playerName is static; stopServer resets it so that the name does not carry into other
		// tests.
		Ranking.playerName = "ALICE";
	}

	@After
	public void stopServer() {
		Ranking.playerName = "";
		if (server != null) {
			server.stop();
		}
	}

	private static void send(int type, int score, String name, int rank, RankClient c) {
		// Field names and values are paired by position; the uid is the one the client already
		// holds.
		assertEquals(rank, c.uploadRank(new String[] { "type", "uid", "score", "name", "cn" },
				new String[] { String.valueOf(type), c.uid, String.valueOf(score), name, "JP" }));
	}

	private Ranking board(RankClient c, int type, int slot, int order, int variant, int score) {
		Ranking r = new Ranking(c, game, type, slot, order, variant, 25);
		r.loadTable();
		game.saveData.writeRecordInt(slot, 0, score);
		r.loadScore();
		return r;
	}

	@Test
	public void rankingSendsAndFetchesBoardsBestFirst() throws Exception {
		server = new RankServer();
		// Port 0 lets the server take a free port, and the URL is built from the port it returns.
		String url = "http://127.0.0.1:" + server.start("127.0.0.1", 0) + "/kurukuru/android/";
		// own keeps its uid in the activity's preferences; bob is given none, so its uid lives
		// only in the object.
		RankClient own = new RankClient(url, activity.preferences), bob = new RankClient(url, null);
		own.loadUid();
		assertEquals("", own.uid);
		Ranking rescue = board(own, 0, 4, 1, 0, 500);
		// own.uid is empty before this call and set after it, so submitScore obtains a uid before
		// it uploads.
		assertTrue(rescue.submitScore(null, game));
		assertEquals(1, rescue.playerRank);
		// the new uid is upper case and kept in the preferences
		RankClient again = new RankClient(url, activity.preferences);
		again.loadUid();
		assertEquals(own.uid.toUpperCase(), own.uid);
		assertEquals(own.uid, again.uid);

		assertTrue(bob.ensureUid());
		send(0, 700, "BOB", 1, bob);
		RankClient carol = new RankClient(url, null);
		assertTrue(carol.ensureUid());
		// a name with the form's own characters arrives whole
		send(0, 500, "A&B C+%41=x", 2, carol);
		// a lower score keeps the best one
		send(0, 300, "BOB", 1, bob);
		assertTrue(rescue.receiveRanking(null, game));
		assertArrayEquals(new String[] { "BOB", "ALICE", "A&B C+%41=x" }, rescue.board.names);
		// ALICE and the form-character name tie at 500 and share rank 2; ALICE is listed first
		// because she registered first.
		assertArrayEquals(new int[] { 700, 500, 500 }, rescue.board.scores);
		assertArrayEquals(new int[] { 1, 2, 2 }, rescue.board.ranks);
		assertEquals(own.uid, rescue.board.uids[1]);
		assertEquals("US", rescue.board.countryCodes[1]);
		assertTrue(rescue.submitScore(null, game));
		rescue.loadRank();
		// On the second submit the rank is 2, because BOB's 700 is now on the board.
		assertEquals(2, rescue.playerRank);

		// time attack: the lower time first
		send(2, 25000, "BOB", 1, bob);
		// Type 2 is time attack, with order 0, where the lower time wins: BOB's 25000 beats 30000.
		Ranking time = board(own, 2, 6, 0, 1, 30000);
		assertTrue(time.submitScore(null, game));
		assertEquals(2, time.playerRank);
		assertArrayEquals(new int[] { 25000, 30000 }, time.board.scores);
		assertArrayEquals(new int[] { 1, 2 }, time.board.ranks);

		// endless has no entries
		Ranking endless = board(own, 1, 5, 1, 0, 0);
		assertTrue(endless.receiveRanking(null, game));
		assertFalse(endless.board.hasEntries());
	}

	@Test
	public void noServerFailsAndKeepsTheStoredBoard() throws Exception {
		// The port is bound and then closed at once, so nothing listens on the URL.
		ServerSocket s = new ServerSocket(0);
		String url = "http://127.0.0.1:" + s.getLocalPort() + "/";
		s.close();
		RankClient c = new RankClient(url, activity.preferences);
		assertNull(c.fetchRank(0));
		game.saveData.writeRecord(4, 2, "900\tB0B\tBOB\tJP".getBytes());
		Ranking rescue = board(c, 0, 4, 1, 0, 500);
		assertFalse(rescue.submitScore(null, game));
		rescue.loadRank();
		// -2 is the rank a failed submit leaves.
		assertEquals(-2, rescue.playerRank);
		assertFalse(rescue.receiveRanking(null, game));
		rescue.loadTable();
		// The board stored before the failed calls is unchanged.
		assertArrayEquals(new String[] { "BOB" }, rescue.board.names);
		c.uid = "ABC";
		// Even with a uid set, an upload with no server answers -2.
		assertEquals(-2, c.uploadRank(new String[] { "type" }, new String[] { "0" }));
	}
}
