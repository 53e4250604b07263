/*
 * Robolectric tests that drive the game screen one frame at a time and check the static state it
 * shares through GameScene, BoardState and StageScript. open builds the activity, wires the
 * AppLoop fields by hand, sets the static mode and stage, and then creates and initialises a
 * GameScreen, so every test that plays must call open first. frame sets touch pointer 0 and runs
 * one gameMain. tap, swipe, startPlay and leaveResult are fixed sequences of frames. runUntilState
 * steps until GameScene.state matches or a frame cap runs out, then asserts, so a stuck scene
 * fails with the expected and actual state.
 */
package net.talbera.android.kurukuru.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.DataStore;
import net.talbera.android.game.FrameTimer;
import net.talbera.android.game.SceneStack;
import net.talbera.android.game.TouchState;
import net.talbera.android.kurukuru.KuruKuruActivity;
import net.talbera.android.kurukuru.QuietBitmap;
import net.talbera.android.kurukuru.screen.DialogScreen;
import net.talbera.android.kurukuru.screen.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietBitmap.class)
public class GameSceneTest {
	AppLoop app;
	GameScreen screen;
	TouchState touch;
	/**
	 * The screen centre, where every tap lands and every swipe starts.
	 */
	float cx;
	float cy;

	// The game screen as AppLoop.start sets it up, with the save file of a first run.
	void open(int mode, int stage) {
		KuruKuruActivity activity = Robolectric.buildActivity(KuruKuruActivity.class).setup().get();
		app = activity.sceneController;
		app.frameTimer = new FrameTimer(app.appView);
		app.sceneStack = new SceneStack();
		// 5 is the scene the tests expect to stay current while play goes on; they expect 6 or 7
		// after the screen hands over.
		app.sceneStack.push(5);
		app.touchState = app.appView.inputHandler;
		touch = app.touchState;
		app.loadSaveData();
		app.updateRenderer(false);
		// the system images the previous screen left loaded
		app.loadSysImages(new int[] { 0, 1, 2, 3, 4, 5, 11 }, "IMGSYS", 12);
		cx = app.appView.screenWidth / 2f;
		cy = app.appView.screenHeight / 2f;
		// These are static, so they carry over from the previous test until open sets them again;
		// a test that changes the stage after open (as the special-board test does) must do so
		// before startPlay.
		GameScene.mode = mode;
		GameScene.stage = stage;
		screen = new GameScreen();
		// Tests count time in frames at this rate: 10 frames are one second, so leaveResult's 45
		// frames are 4.5 s, enough for the 4 s result.
		screen.setFPS(10);
		screen.set(app.appView, app, app.sceneStack, touch);
		screen.init(false, false);
	}

	// One pass of the screen, with the finger down at (x, y) or up.
	void frame(boolean down, float x, float y) {
		// Only pointer 0 is set; the value stays in TouchState until the next frame overwrites it.
		touch.pointerDown[0] = down;
		touch.points[0].set(x, y);
		screen.gameMain();
	}

	/**
	 * A press and a release on two frames in a row, both at the centre.
	 */
	void tap() {
		frame(true, cx, cy);
		frame(false, cx, cy);
	}

	/**
	 * Press at the centre, move by (dx, dy) while held, then release at the new point: three
	 * frames.
	 */
	void swipe(float dx, float dy) {
		frame(true, cx, cy);
		frame(true, cx + dx, cy + dy);
		frame(false, cx + dx, cy + dy);
	}

	/**
	 * If the state already matches, no frame runs; otherwise at most frames passes run with the
	 * finger up.
	 */
	void runUntilState(int state, int frames) {
		for (int i = 0; i < frames && GameScene.state != state; i++) {
			frame(false, cx, cy);
		}
		assertEquals(state, GameScene.state);
	}

	// A rescue stage's cut-scene (a tap skips it), the caption, a tap, the start label, then play.
	void startPlay() {
		frame(false, cx, cy);
		// State 0 is only entered on a stage that has a cut-scene; other stages go straight to the
		// caption.
		if (GameScene.state == 0) {
			tap();
		}
		// State 1 is the caption, which must start within 5 frames.
		runUntilState(1, 5);
		// 15 frames (1.5 s) of caption before the tap that moves on to the start label.
		for (int i = 0; i < 15; i++) {
			frame(false, cx, cy);
		}
		tap();
		// State 4 is play; the start label gets up to 40 frames (4 s) to finish.
		runUntilState(4, 40);
	}

	// The result shows for at least 4 s before a tap leaves it.
	void leaveResult() {
		for (int i = 0; i < 45; i++) {
			frame(false, cx, cy);
		}
		tap();
	}

	@Test
	public void stageFileLoadsIntoBoardState() {
		BoardState.loadStage(RuntimeEnvironment.getApplication(), "RESCUE", 1);
		assertEquals("RESCUE 1", BoardState.stageName);
		assertEquals(6, BoardState.columns);
		assertEquals(5, BoardState.rows);
		// the start cell, three lives, a Hunter, the plain rule and no boss
		assertEquals(2, BoardState.startColumn);
		assertEquals(2, BoardState.startRow);
		assertEquals(3, BoardState.lifeCount);
		assertArrayEquals(new boolean[] { true, false, false, false, false }, BoardState.foeFlags);
		assertEquals(0, BoardState.gameMode);
		assertEquals(-1, BoardState.clearTarget);
		assertEquals(0, BoardState.cells[1][2].type);
		assertEquals(3, BoardState.cells[3][2].type);
		// cells is indexed [column][row], and index is row * columns + column: cells[3][2] is row
		// 2, column 3, so 2 * 6 + 3 = 15.
		assertEquals(2 * 6 + 3, BoardState.cells[3][2].index);
		// only the one collectable panel is left to clear, and it is the focus
		assertEquals(1, BoardState.livePanelCount);
		assertTrue(BoardState.focusCell == BoardState.cells[3][2]);
		assertEquals(0, BoardState.markedTotal);
	}

	@Test
	public void timeAttackStageIsClearedAndItsTimeAndStarsKept() {
		open(2, 1);
		startPlay();
		// a tap starts the runner along its row, over the stage's only panel
		tap();
		// State 6 is the cleared result; the run gets up to 100 frames (10 s).
		runUntilState(6, 100);
		int time = GameScene.playTime;
		// playTime is taken as state 6 is reached, and the saved record must hold that same value
		// one frame later.
		frame(false, cx, cy);
		assertTrue(time > 0 && time < 3000);
		DataStore data = app.saveData;
		// Record (2, 1) holds the best time as an int at byte offset 0.
		assertEquals(time, Utils.readInt(data.readRecord(2, 1), 0));
		byte[] flags = data.readRecord(2, 0);
		// three stars (no life lost) and the next stage open
		assertEquals(4, flags[0]);
		assertEquals(1, flags[1]);
		assertEquals(0, flags[2]);
		// after the result a tap goes back to the stage select
		for (int i = 0; i < 80; i++) {
			frame(false, cx, cy);
		}
		tap();
		// State 8 is set as the screen is left, and scene 7 is the stage select.
		assertEquals(8, GameScene.state);
		assertEquals(7, app.sceneStack.now());
	}

	@Test
	public void rescueRunThatLosesAllLivesEndsInGameOverAndRanking() {
		open(0, 1);
		startPlay();
		for (int life = 3; life > 0; life--) {
			assertEquals(life, GameScene.playerObject.lives);
			// turn round toward the pond behind, start rolling and jump into it
			swipe(-40, -13);
			// Waits up to 40 frames for the turn to finish at angle 400 before the taps.
			for (int i = 0; i < 40 && GameScene.playerObject.angle != 400; i++) {
				frame(false, cx, cy);
			}
			tap();
			tap();
			// Stops as soon as a life is lost or play is left, or after 200 frames (20 s).
			for (int i = 0; i < 200 && GameScene.state == 4 && GameScene.playerObject.lives == life; i++) {
				frame(false, cx, cy);
			}
			// After the last life there is no return to play, so only the earlier lives wait for
			// state 4 again.
			if (life > 1) {
				runUntilState(4, 80);
			}
		}
		assertEquals(0, GameScene.playerObject.lives);
		assertTrue(GameScene.loopController.hasFlag(5));
		// Up to 70 frames (7 s) for the game-over sequence to push the ranking scene.
		for (int i = 0; i < 70 && app.sceneStack.now() == 5; i++) {
			frame(false, cx, cy);
		}
		// game over hands the run to the ranking screen on the rescue board
		assertEquals(6, app.sceneStack.now());
		assertEquals(8, GameScene.state);
		assertEquals(0, app.saveData.readRecordInt(4, 0));
	}

	@Test
	public void rescueOpensWithItsCutSceneAndEndsWithTheEnding() {
		open(0, 1);
		// the first cut-scene plays in state 0 to its end, then the stage's caption follows
		frame(false, cx, cy);
		assertEquals(0, GameScene.state);
		// Script 0 is the opening cut-scene, which gets up to 70 frames to finish.
		assertEquals(0, StageScript.scriptIndex);
		runUntilState(1, 70);
		assertTrue(StageScript.isFinished());
		startPlay();
		// the last stage's goal is met: after its result the ending plays, then the ranking
		GameScene.stage = GameScene.RESCUE_STAGES;
		GameScene.onStageCleared();
		leaveResult();
		assertEquals(0, GameScene.state);
		// The ending is script 8, and it plays in state 0 like the opening.
		assertEquals(8, StageScript.scriptIndex);
		// Up to 1000 frames (100 s) for the ending to run out and hand over to the ranking.
		for (int i = 0; i < 1000 && app.sceneStack.now() == 5; i++) {
			frame(false, cx, cy);
		}
		assertTrue(StageScript.isFinished());
		assertEquals(6, app.sceneStack.now());
		// endless is open
		assertEquals(1, app.saveData.readRecord(0, 8)[2]);
	}

	@Test
	public void endlessLevelBringsBossAndThrowerAndEndsWithTheWave() {
		open(1, 1);
		// The difficulty is static, so it is set before startPlay builds the level and reset to 0
		// afterwards, so that later tests do not start on the hard setting.
		DialogScreen.mDifficulty = 2;
		startPlay();
		DialogScreen.mDifficulty = 0;
		// the level's Hunter, then the thrower and the boss
		assertTrue(GameScene.enemyList.get(0) instanceof Hunter);
		assertTrue(GameScene.enemyList.get(1) instanceof Thrower);
		// the hard setting gives the boss its most hits
		assertEquals(7, ((Boss) GameScene.enemyList.get(2)).maxHp);
		// the thrower's ten missiles land, and its wave over clears the level (lives kept up, as
		// the idle runner may be hit)
		GameScene.playerObject.lives = 99;
		// Up to 600 frames (60 s) for the thrower's wave to end.
		runUntilState(6, 600);
		assertEquals(1, GameScene.defeatedCount);
	}

	@Test
	public void crackedCellTicksToAPit() {
		open(2, 1);
		startPlay();
		Cell cell = BoardState.cells[3][2];
		// The stage's panel cell is forced to type 6 so that startCrumble has a cell to crack.
		cell.type = 6;
		// the first crack plays three frames, then the cell stays cracked (7)
		cell.startCrumble();
		// Five frames cover the three-frame crack with room to spare.
		for (int i = 0; i < 5; i++) {
			frame(false, cx, cy);
		}
		assertEquals(7, cell.type);
		// the second gives way: the cell becomes a pit
		cell.startCrumble();
		// Ends as soon as the cell leaves type 7, or after 5 frames.
		for (int i = 0; i < 5 && cell.type == 7; i++) {
			frame(false, cx, cy);
		}
		assertEquals(0, cell.type);
		// The board lookup by position must agree with the Cell object.
		assertEquals(0, BoardState.typeAt(cell.posX, cell.posY));
	}

	// A foe's bullet (as a Pulse or a bomb fires it) that reaches the idle runner.
	void shootAtPlayer() {
		// the power item could guard the runner (flag 1); it is taken off the board
		GameScene.powerItem.setState(0);
		Player player = GameScene.playerObject;
		Bullet bullet = new Bullet(56, 100);
		// Launched behind the runner on x and above it on z, so that it falls onto the idle
		// runner.
		bullet.launch(0, player.posX - 6000, player.posY, player.posZ + 3000, 0);
		GameScene.bulletList.add(bullet);
		GameScene.renderList.add(bullet);
	}

	@Test
	public void foeBulletCostsALifeOrTheSpecialBoard() {
		open(2, 1);
		startPlay();
		shootAtPlayer();
		// State 3 is the miss, which must come within 30 frames (3 s) of the shot.
		runUntilState(3, 30);
		assertEquals(3, GameScene.playerObject.lives);

		// on the special board (gameMode 2) a miss loses the board but no life, and play goes on
		open(0, 1);
		// Set after open and before startPlay, so stage 8's board is the one that loads.
		GameScene.stage = 8;
		startPlay();
		assertEquals(2, BoardState.gameMode);
		shootAtPlayer();
		// State 7 is the result shown for the lost special board; after it, play moves on to stage
		// 9 with the lives untouched.
		runUntilState(7, 30);
		leaveResult();
		runUntilState(1, 5);
		assertEquals(9, GameScene.stage);
		assertEquals(3, GameScene.playerObject.lives);
	}

	@Test
	public void rankingTableGivesTiesOneRank() {
		open(2, 1);
		DataStore data = app.saveData;
		// Rows are score, uid, name and country code, separated by tabs and joined by LF, the same
		// form getRank.php answers.
		data.writeRecord(4, 2, "300\tu1\tAKI\tJP\n200\tu2\tBEN\tUS\n200\tu3\tCAT\tjp\n100\tu4\tDAN\tZZ".getBytes());
		RankingTable table = new RankingTable();
		// board mode 1 (scores): higher first
		table.load(app, 4, 2, 1, 0);
		// Tied scores share a rank, and the next rank skips past them: 300 is 1, both 200s are 2,
		// and 100 is 4 (three entries above it).
		assertArrayEquals(new int[] { 1, 2, 2, 4 }, table.ranks);
		assertEquals("CAT", table.names[2]);
		assertEquals("u3", table.uids[2]);
		assertEquals(200, table.scores[2]);
		// JP and jp get the same flag index, so country codes are matched without regard to case;
		// ZZ has no flag and gives -1.
		assertEquals(table.flagIndices[0], table.flagIndices[2]);
		assertTrue(table.flagIndices[0] >= 0);
		assertEquals(-1, table.flagIndices[3]);
		// board mode 0 (times): lower first
		data.writeRecord(4, 2, "61000\tu1\tAKI\tJP\n61000\tu2\tBEN\tUS\n75000\tu3\tCAT\tJP".getBytes());
		table.load(app, 4, 2, 0, 1);
		// For times the lower one wins: the two 61000s share rank 1, and 75000 is 3.
		assertArrayEquals(new int[] { 1, 1, 3 }, table.ranks);
	}

}
