/*
 * Exercises the game's actors against hand-built static state, since the actors read and write
 * BoardState and GameScene directly. setUp lays a 7x7 grid of type-1 cells 10000 units apart and
 * gives GameScene fresh lists, effects, a sound player and a Player. The tests then step actors by
 * calling update() themselves, each call standing for D time units. Because the statics are
 * shared, each test relies on setUp running again before it.
 */
package net.talbera.android.kurukuru.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.talbera.android.game.SoundPlayer;
import net.talbera.android.game.BgmPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActorsTest {
	/**
	 * Passed to every actor and used as the time step, so a 1000 stun is 1000 / 20 = 50 updates.
	 */
	static final int D = 20;

	Player player;

	// A 7x7 board of plain floor (type 1), drawn far off the page so cell animations skip drawing.
	@Before
	public void setUp() {
		BoardState.columns = 7;
		BoardState.rows = 7;
		BoardState.offsetX = 100000;
		BoardState.cells = new Cell[7][7];
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				// The index is row-major (y * 7 + x), so cell (1,3) is 22. The position is the
				// cell's corner, and its centre lies 5000 further on each axis.
				BoardState.cells[x][y] = new Cell(1, y * 7 + x, x * 10000, y * 10000, D);
			}
		}
		GameScene.mode = 0;
		GameScene.state = 2;
		GameScene.renderList = new EntityList(40);
		GameScene.spriteList = new EntityList(8);
		GameScene.balloonList = new EntityList(8);
		GameScene.bulletList = new EntityList(8);
		GameScene.blastList = new EntityList(8);
		GameScene.missileList = new EntityList(8);
		GameScene.enemyList = new EntityList(8);
		GameScene.particles = new ParticleEmitter(16, 1, 1);
		GameScene.highlight = new Effect(0, D);
		GameScene.soundPlayer = new SoundPlayer(RuntimeEnvironment.getApplication(), 15, 0);
		GameScene.timeMarker = new Blast(55, D);
		player = new Player(8, D);
		GameScene.playerObject = player;
		// centre of cell (1,3), facing +x
		player.placeAt(15000, 35000, 0, 0);
		player.lives = 3;
	}

	/**
	 * Steps the player only; actors in GameScene's lists are not updated.
	 */
	void roll(int updates) {
		for (int i = 0; i < updates; i++) {
			player.update();
		}
	}

	@Test
	public void listUpdatesSortsByCellAndFreesSlots() {
		EntityList list = new EntityList(3);
		Blast far = new Blast(55, D);
		far.respawnAt(35000, 35000, 0);
		Blast near = new Blast(55, D);
		near.respawnAt(5000, 5000, 0);
		Balloon balloon = new Balloon(49, D);
		balloon.launchAt(15000, 15000, 0, 2, true);
		// add returns the slot it used, and -1 once every slot is live.
		assertEquals(0, list.add(far));
		assertEquals(1, list.add(near));
		assertEquals(2, list.add(balloon));
		// every slot holds a live actor, the balloon included
		assertEquals(-1, list.add(new Blast(55, D)));
		// Sorted by cell index: near at (0,0) is 0, the balloon at (1,1) is 8, and far at (3,3) is
		// 24.
		list.sort();
		assertSame(near, list.get(0));
		assertSame(balloon, list.get(1));
		assertSame(far, list.get(2));
		// a blast plays its five frames once and then frees its slot
		for (int i = 0; i < 15; i++) {
			list.updateAll();
		}
		// After 15 updates both blasts have freed their slots, and the next add reuses the lowest
		// free slot, 0.
		assertEquals(1, list.countActive());
		assertNull(list.get(0));
		assertSame(balloon, list.get(1));
		Blast next = new Blast(55, D);
		next.respawnAt(25000, 5000, 0);
		assertEquals(0, list.add(next));
		assertEquals(2, list.countActive());
		// cells 2, 3, 1, 0: the pivot's entry moves in the first swap
		EntityList row = new EntityList(4);
		for (int cell : new int[] { 2, 3, 1, 0 }) {
			Blast blast = new Blast(55, D);
			// On row 0, x = cell * 10000 + 5000 puts each blast in the centre of the cell whose
			// index equals cell.
			blast.respawnAt(cell * 10000 + 5000, 5000, 0);
			row.add(blast);
		}
		row.sort();
		for (int i = 0; i < 4; i++) {
			assertEquals(i, row.get(i).getCellIndex());
		}
	}

	@Test
	public void playerRollsAlongTheRowAndTurnsAtATouch() {
		assertTrue(player.startRolling());
		roll(40);
		assertEquals(0, player.angle);
		assertEquals(35000, player.posY);
		assertTrue(player.posX > 20000);
		// a touch toward +y is taken on entering the next cell, where the runner arcs round
		player.onTouch(200);
		// The index of the column ahead of the player, where the turn is expected.
		int cell = player.posX / 10000 + 1;
		// The cap of 40 makes a missed turn fail the test instead of looping forever.
		for (int i = 0; i < 40 && player.moveMode == 0; i++) {
			player.update();
		}
		assertEquals(cell, player.posX / 10000);
		assertEquals(1, player.moveMode);
		// released, it leaves the arc straight along +y, centred on its column
		player.onTouch(-1);
		roll(40);
		assertEquals(200, player.angle);
		assertEquals(0, player.moveMode);
		// Snapped to the column centre, cell * 10000 + 5000.
		assertEquals(cell * 10000 + 5000, player.posX);
		assertTrue(player.posY > 45000);
		assertTrue(player.grounded);
	}

	@Test
	public void playerRollingIntoAHoleFalls() {
		// A null cell is a hole; (3,3) lies two cells ahead of the player on row 3.
		BoardState.cells[3][3] = null;
		assertTrue(player.startRolling());
		roll(60);
		assertEquals(3, player.posX / 10000);
		assertFalse(player.grounded);
		assertTrue(player.posZ < 0);
	}

	@Test
	public void chaserTouchingThePlayerStunsItAndTakesTheLastLife() {
		// a chaser set down at its settled height (5000 above the floor) starts moving at once
		Chaser settled = new Chaser(46, D);
		// (55000, 15000) is the centre of cell (5,1), and z is that cell's level plus 5000.
		assertTrue(settled.tryRespawn(55000, 15000, BoardState.cells[5][1].getLevel() + 5000, 0));
		settled.update();
		assertEquals(1, settled.state);
		Chaser chaser = new Chaser(46, D);
		// Placed on the player's own point at floor height, so the first player update touches it.
		assertTrue(chaser.tryRespawn(15000, 35000, 0, 400));
		GameScene.enemyList.add(chaser);
		// Created here because only this test's path reaches the loop controller and the music
		// player.
		GameScene.loopController = new GameScene.LoopController();
		GameScene.musicPlayer = new BgmPlayer(RuntimeEnvironment.getApplication(), 0);
		BoardState.gameMode = 0;
		player.lives = 1;
		player.update();
		assertTrue(player.stunned);
		// the stun lasts 1000; then the last life is gone and the loop turns to game over
		roll(49);
		assertEquals(1, player.lives);
		assertFalse(GameScene.loopController.hasFlag(5));
		player.update();
		assertEquals(0, player.lives);
		assertTrue(GameScene.loopController.hasFlag(5));
	}

	// Speeds are a distance over a time: the distance is the whole root, rounded down.
	@Test
	public void distanceIsTheRootRoundedDown() {
		assertEquals(3, MathUtil.distance(0, 0, 3, 0));
		assertEquals(10, MathUtil.distance(0, 0, 6, 8));
		// The root of 8 is about 2.83, which rounds down to 2.
		assertEquals(2, MathUtil.distance(0, 0, 2, 2));
	}

	@Test
	public void launchedBalloonRisesFallsBackOntoItsCellAndPops() {
		Cell cell = BoardState.cells[2][2];
		Balloon balloon = new Balloon(49, D);
		balloon.launchAt(25000, 25000, 20000, 3, true);
		cell.item = balloon;
		GameScene.renderList.add(balloon);
		int top = 0;
		boolean bounced = false;
		boolean blinked = false;
		// 10000 / 20 = 500 updates. isActive is asserted false before each one and true after the
		// loop, so the balloon pops on exactly the 500th update.
		for (int t = 0; t < 10000; t += D) {
			assertFalse(balloon.isActive());
			balloon.update();
			top = Math.max(top, balloon.posZ);
			// A bounce is a pass that leaves the balloon at its cell's level while moving upwards.
			bounced |= balloon.posZ == cell.getLevel() && balloon.verticalSpeed > 0;
			blinked |= !balloon.visible;
		}
		assertTrue(top > 20000);
		assertTrue(bounced);
		assertTrue(blinked);
		assertEquals(25000, balloon.posX);
		// popped: its slot is free and the cell no longer holds it
		assertTrue(balloon.isActive());
		assertNull(cell.item);
		assertEquals(0, GameScene.renderList.countActive());
	}

	@Test
	public void springCellThrowsThePlayerUp() {
		// Type 16 at index 24 with its corner at (30000, 30000) replaces the floor at (3,3).
		Cell spring = new Cell(16, 3 * 7 + 3, 30000, 30000, D);
		BoardState.cells[3][3] = spring;
		assertTrue(player.startRolling());
		int t = 0;
		// Steps until the player leaves the ground, capped at 200 updates.
		while (player.grounded && t++ < 200) {
			player.update();
		}
		assertEquals(3, player.posX / 10000);
		// Takes off in the second half of the cell, at or past its centre.
		assertTrue(player.posX % 10000 >= 5000);
		assertTrue(player.verticalSpeed > 0);
		assertTrue(player.speed >= 10000);
		assertEquals(1, spring.phase);
		int z = player.posZ;
		player.update();
		assertTrue(player.posZ > z);
	}
}
