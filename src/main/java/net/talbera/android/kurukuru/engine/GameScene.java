/*
 * Runs a game session as static state. startScene wires the AppLoop and GameScreen and picks the
 * first state, then the screen calls one run* method per frame according to state and
 * loopController.flag. setupStage builds the board and the actor lists that actors reach through
 * these static fields. stepWorld ticks those actors, the cells and the camera, and present shows
 * the frame and ticks the triggers. Results, time attack records and unlocks go to DataStore
 * records, and leave stops the music and pushes the next scene id.
 */
package net.talbera.android.kurukuru.engine;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.DataStore;
import net.talbera.android.game.SoundPlayer;
import net.talbera.android.game.BgmPlayer;
import net.talbera.android.game.TriggerGroup;
import net.talbera.android.game.TypewriterText;
import net.talbera.android.kurukuru.R;
import net.talbera.android.kurukuru.screen.DialogScreen;
import net.talbera.android.kurukuru.screen.GameScreen;

/**
 * Game controller. Holds the play world (board, actor lists, player, score) and runs one frame of
 * the state GameScreen.gameMain asks for: 0 stage set-up (after a rescue cut-scene; the
 * ending), 1 stage caption, 2 start label, 3 respawn after a miss, 4 play, 5 pause, 6 stage
 * clear, 7 special board lost, 8 idle, 9 training miss, 10 training intro. The loop flags run
 * beside it: 5 game over, 10 ranking hand-off, 11 boss wave over.
 */
public class GameScene
{
	/**
	 * The loop the screen runs besides the state switch: 5 game over, 10 ranking, 11 boss.
	 */
	public static class LoopController
	{
		/**
		 * -1 means no loop flag is set.
		 */
		public int flag = -1;

		public boolean hasFlag(int f)
		{
			return flag == f;
		}

		public void changeState(int f)
		{
			flag = f;
			// loopTime is shared: runTimeAttackLoop and runBossLoop measure their waits from this
			// reset.
			loopTime = 0;
		}
	}

	// Stages shipped per mode. Endless level a (0-based) loads one of four layouts a*4..a*4+3.
	public static final int TRAINING_STAGES = 3;
	public static final int RESCUE_STAGES = 10;
	public static final int ENDLESS_LEVELS = 5;
	public static final int TIME_ATTACK_STAGES = 30;
	/**
	 * Indexed by mode + 1, so training (-1) reads TRAIN and time attack (2) reads STAGE.
	 */
	private static final String[] STAGE_FILES = { "TRAIN", "RESCUE", "ENDLESS", "STAGE" };
	/**
	 * hidePowerItem picks one of these lanes at random.
	 */
	private static final int[] ITEM_LANES = { 7, 9, 10, 11, 12, 13, 15, 16 };

	// -1 training, 0 rescue, 1 endless, 2 time attack
	public static int mode;
	public static int stage;
	public static int level;
	public static int state;
	public static boolean resumeFlag;
	public static boolean retryFlag;
	public static boolean replayFlag;
	public static LoopController loopController = new LoopController();

	public static int score;
	public static int playTime;
	public static int timeLeft;
	public static int collectedCount;
	public static int defeatedCount;
	public static int hitCount;
	public static int maxHitCount;
	public static int comboLevel;
	public static int lifeCount;
	public static int extraCount;
	public static int chainIndex;
	public static String stageName;
	public static int[] stageRecords = new int[TIME_ATTACK_STAGES];
	public static int[] stageTargets = new int[TIME_ATTACK_STAGES];
	public static int deltaTime;
	public static int scrollPos;
	public static int levelUpTimer;
	public static boolean alternateSkin;

	public static Player playerObject;
	public static EntityList renderList;
	public static EntityList spriteList;
	public static EntityList balloonList;
	public static EntityList bulletList;
	public static EntityList blastList;
	public static EntityList missileList;
	public static EntityList enemyList;
	public static ParticleEmitter particles;
	public static Effect highlight;
	public static Splash splash;
	public static Actor timeMarker;
	public static PhysicsActor chainItem;
	public static PowerItem powerItem;
	public static SceneRenderer renderer;
	public static TriggerGroup input;

	public static SoundPlayer soundPlayer;
	public static BgmPlayer musicPlayer;
	public static AppLoop appLoop;
	public static GameScreen gameScreen;

	// the state the clock runs for, time spent in it and in the current loop flag
	private static int shownState = -1;
	private static int stateTime;
	private static int loopTime;
	private static int fade;
	// misses in the training run, which set the practice rank
	private static int trainingMisses;
	// result values worked out once when a stage ends
	private static boolean newRecord;
	private static int record;
	// swipe tracking on the full-screen trigger
	private static boolean touching;
	private static int touchStartX;
	private static int touchStartY;
	private static int touchX;
	private static int touchY;
	// a swipe asked the idle runner to turn before it starts rolling
	private static boolean launchPending;
	// rescue stages 1 to 8 open with a cut-scene; the ending follows the last one
	private static final int SCRIPTED_STAGES = 8;
	private static boolean ending;
	private static EntityList cast;
	private static String[] credits;

	/**
	 * Builds the renderer on the game canvas. A fresh start resets the run of the chosen mode; a
	 * resume keeps the run and rebuilds the board pages, then waits in the pause state.
	 */
	public static void startScene(AppLoop loop, GameScreen screen, boolean resume)
	{
		appLoop = loop;
		gameScreen = screen;
		soundPlayer = loop.sePlayer;
		musicPlayer = loop.bgmPlayer;
		input = screen.mVPad;
		deltaTime = screen.mLoopTime;
		resumeFlag = resume;
		renderer = new SceneRenderer(loop);
		renderer.canvas = screen.mCanvas.getCanvas();
		renderer.createPages();
		touching = false;
		// A resume only holds when a world already exists; otherwise a fresh run starts even if
		// resume is true.
		if (resume && renderList != null) {
			if (cast != null) {
				// A cut-scene goes on where it was; the stage is set up after it.
				renderer.loadMenuImages();
				return;
			}
			prepareRenderer();
			// A resumed run opens on the pause dialog instead of live play.
			state = 5;
			return;
		}
		score = 0;
		comboLevel = 0;
		chainIndex = 0;
		extraCount = 0;
		lifeCount = 0;
		trainingMisses = 0;
		ending = false;
		cast = null;
		// This also zeroes loopTime.
		loopController.changeState(-1);
		// Time attack plays the stage chosen on the stage select; the other modes start at 1.
		if (mode != 2) {
			stage = 1;
		}
		if (mode == 1) {
			level = 1;
			// These seeds choose the layout index that setupStage reads as seedValues[level - 1].
			BoardState.generateSeedValues(ENDLESS_LEVELS, 0);
		}
		playerObject = null;
		// Training opens on its intro (10); the other modes go through state 0, which may play a
		// cut-scene first.
		changeState(mode == -1 ? 10 : 0);
	}

	private static void changeState(int newState)
	{
		state = newState;
		// Clearing shownState makes the next enter reset stateTime even when newState equals the
		// old state, as with 0 followed by 0 for the next rescue stage.
		shownState = -1;
	}

	// Restarts the state clock and the renderer's timers on the first frame of a state, also of
	// one an actor set (7, 9).
	private static void enter()
	{
		// The flags are refreshed before any isHit check of the frame.
		input.updateFlags();
		if (state != shownState) {
			shownState = state;
			stateTime = 0;
			SceneRenderer.animTimer = 0;
			SceneRenderer.dialogTimer = 0;
		}
	}

	/**
	 * Loads the board of the current mode and stage and puts the player, items and enemies on it.
	 */
	private static void setupStage()
	{
		// For endless, level 1 loads seedValues[0]; other modes load the stage number.
		int index = mode == 1 ? BoardState.seedValues[level - 1] : stage;
		// Cells and items take the frame time through BoardState.stage.
		BoardState.setStage(deltaTime);
		BoardState.loadStage(appLoop.appView.context, STAGE_FILES[mode + 1], index);
		stageName = BoardState.stageName;

		// The lists are new for every stage, so actors of the previous stage are dropped.
		renderList = new EntityList(64);
		spriteList = new EntityList(16);
		balloonList = new EntityList(16);
		bulletList = new EntityList(16);
		blastList = new EntityList(16);
		missileList = new EntityList(32);
		enemyList = new EntityList(8);
		// The tall cell types join renderList, which ticks and draws them; the rest tick in stepWorld.
		BoardState.updateCells();
		particles = new ParticleEmitter(32, 1, deltaTime);
		highlight = new Effect(0, deltaTime);
		// The splash frames sit on the water sheet of the stage palette, like the type 9 cells.
		splash = new Splash(50 + BoardState.palette, deltaTime);
		chainItem = new Balloon(49, deltaTime);
		timeMarker = new Blast(55, deltaTime);

		// The player keeps its lives through a rescue or endless run; time attack and training
		// take them from each stage.
		int lives = BoardState.lifeCount;
		// At a fresh start playerObject is null, so the board's life count is used.
		if (playerObject != null && (mode == 0 || mode == 1)) {
			lives = playerObject.lives;
		}
		playerObject = new Player(alternateSkin ? 9 : 8, deltaTime);
		// Cells are 10000 wide, and 5000 is the centre, so column 3 gives x 35000.
		playerObject.placeAt(BoardState.startColumn * 10000 + 5000, BoardState.startRow * 10000 + 5000, 0, 0);
		playerObject.lives = lives;
		renderList.add(playerObject);

		BoardState.placeMarkedItems();
		hitCount = 0;
		maxHitCount = 0;
		collectedCount = 0;
		defeatedCount = 0;
		playTime = 0;
		timeLeft = BoardState.timeLimit;
		if (BoardState.gameMode == 0) {
			hideItem(chainItem, chainIndex);
			hidePowerItem();
			hideBomb();
		}
		// The power item flies over the board until the player catches it (Player.applyPowerup):
		// kind 0 guards against one hit, 1 and 2 are the floor shields (flags 128 and 256).
		powerItem = new PowerItem(49, deltaTime);
		Cell start = freeCell();
		// The item appears 3000 above the cell's centre with a random kind from 0 to 2.
		if (start != null && powerItem.trySpawn(start.posX + 5000, start.posY + 5000, 3000, 0, Utils.randomBelow(3))) {
			renderList.add(powerItem);
		}
		for (int i = 0; i < BoardState.foeFlags.length; i++) {
			if (BoardState.foeFlags[i]) {
				spawnFoe(i);
			}
		}
		// Hard boards and endless levels bring the missile thrower, and a rescue goal or an endless
		// level the boss, as SceneRenderer.collectSpriteIds loads their sheets; the difficulty
		// setting (0-2) picks the boss's hits.
		if (BoardState.isHardMode()) {
			spawnFoe(5);
		}
		if (BoardState.clearTarget >= 0 || mode == 1) {
			// The boss sheet is 68 plus the pattern. An endless level without a target uses
			// pattern 0, which is sheet 68.
			int pattern = BoardState.clearTarget >= 0 ? BoardState.clearTarget : 0;
			Boss boss = new Boss(68 + pattern, deltaTime);
			Cell cell = freeCell();
			if (cell != null && boss.trySpawn(cell.posX + 5000, cell.posY + 5000, 0, 0, pattern, DialogScreen.mDifficulty)
					&& enemyList.add(boss) >= 0 && renderList.add(boss) < 0) {
				enemyList.remove(boss);
			}
		}

		// For example, offsetX 20 with 8 columns and 8 rows gives a width of 40 + 480 = 520. With
		// offsetY 20 the height is 40 + 160 + 40 = 240, which is raised to 290 below.
		int worldWidth = BoardState.offsetX * 2 + (BoardState.columns + BoardState.rows) * 30;
		int worldHeight = BoardState.offsetY * 2 + (BoardState.columns + BoardState.rows) * 10 + 40;
		Camera.configure((worldWidth > 240 ? worldWidth : 240) * 1000, (worldHeight > 290 ? worldHeight : 290) * 1000,
				30000, 10000, deltaTime);
		// The offsets are half of the 240 by 290 minimum view in thousandths, which puts the
		// player at the view's centre.
		Camera.setPosition(BoardState.projectX(playerObject) - 120000,
				BoardState.projectY(playerObject) - 145000);
		prepareRenderer();
		launchPending = false;
		updateStageMusic();
	}

	// Loads the stage images and bakes the board and HUD pages at the camera position.
	private static void prepareRenderer()
	{
		if (mode == -1) {
			renderer.loadTitleSet();
		} else {
			renderer.prepareStage(BoardState.gameMode != 0, BoardState.palette);
		}
		renderer.drawGrid();
		renderer.refresh();
	}

	// A random cell the player may roll over, or null when the board has none.
	private static Cell freeCell()
	{
		int[] order = Utils.shuffledRange(BoardState.columns * BoardState.rows, 0);
		for (int a = 0; a < order.length; a++) {
			// Shuffled indices map row-major: with 8 columns, index 19 is column 3, row 2.
			Cell cell = BoardState.cells[order[a] % BoardState.columns][order[a] / BoardState.columns];
			if (cell != null && cell.isFree() && BoardState.isInnerPosition(cell.posX, cell.posY)) {
				return cell;
			}
		}
		return null;
	}

	// Puts the enemy of sheet 63+i (5: the thrower, sheet 70) on a free cell.
	private static void spawnFoe(int i)
	{
		Cell cell = freeCell();
		if (cell == null) {
			// On a board with no free cell, the foe is not created.
			return;
		}
		int x = cell.posX + 5000;
		int y = cell.posY + 5000;
		Actor foe;
		switch (i) {
		case 0:
			Hunter hunter = new Hunter(63, deltaTime);
			hunter.trySpawn(x, y, 0, 0);
			foe = hunter;
			break;
		case 1:
			Chaser chaser = new Chaser(64, deltaTime);
			chaser.tryRespawn(x, y, 0, 0);
			foe = chaser;
			break;
		case 2:
			Wanderer wanderer = new Wanderer(65, deltaTime);
			wanderer.trySpawn(x, y, 0);
			foe = wanderer;
			break;
		case 3:
			Hopper hopper = new Hopper(66, deltaTime);
			hopper.tryPlace(x, y, 0);
			foe = hopper;
			break;
		case 5:
			Thrower thrower = new Thrower(70, deltaTime);
			thrower.trySpawn(x, y, 0, 0);
			foe = thrower;
			break;
		default:
			Pulse pulse = new Pulse(67, deltaTime);
			pulse.trySpawn(x, y, 0, 0);
			foe = pulse;
			break;
		}
		// This uses the same pairing rule as for the boss.
		if (enemyList.add(foe) >= 0 && renderList.add(foe) < 0) {
			enemyList.remove(foe);
		}
	}

	/**
	 * States 0-3: loads the stage, shows its caption until a tap, the start label, and the
	 * respawn after a miss.
	 */
	public static void runStageLoop()
	{
		enter();
		switch (state) {
		case 0:
			// While the cut-scene plays, the stage is not built. Once it ends or is tapped away,
			// playCutScene returns false and setup happens in the same frame.
			if (playCutScene()) {
				break;
			}
			// ending is set only after the last rescue stage, so reaching here means the ending
			// script is done.
			if (ending) {
				// After the ending the run goes to the ranking hand-off.
				changeState(8);
				loopController.changeState(10);
				break;
			}
			setupStage();
			fade = 0;
			changeState(1);
			break;
		case 1:
			// With deltaTime 50, fade reaches 300 on the sixth frame and is held at 255.
			fade += deltaTime;
			if (fade > 255) {
				fade = 255;
			}
			renderer.drawStageCaption(fade == 255, fade, false);
			// A tap counts only once the caption is fully shown.
			if (fade == 255 && input.isHit(GameScreen.CTRL_TEXTBOX)) {
				changeState(2);
			}
			break;
		case 2:
			renderer.drawPlayerLabel(renderList, false, 255);
			if (stateTime >= 1000) {
				changeState(4);
			}
			break;
		default:
			// The respawned player falls back onto its start cell.
			stepWorld();
			renderer.drawMainScene(renderList, 255);
			// The respawn waits for both landing and 1000 of state time.
			if (playerObject.grounded && stateTime >= 1000) {
				changeState(4);
			}
			break;
		}
		// State time advances after the frame's work, so a check for stateTime == 0 elsewhere runs
		// exactly once per state.
		stateTime += deltaTime;
		present();
	}

	/**
	 * The cut-scene of state 0, true while it plays: script k-1 before rescue stage k (1 to 8),
	 * and the ending (script 8, with the credits scrolling over it) after the last rescue stage.
	 * A tap skips it.
	 */
	private static boolean playCutScene()
	{
		// Rescue stage k from 1 to 8 plays script k - 1, and the ending plays script 8. The list
		// is made only on the first frame of state 0.
		if (stateTime == 0 && (ending || (mode == 0 && stage <= SCRIPTED_STAGES))) {
			cast = new EntityList(32);
			scrollPos = 0;
			renderer.loadMenuImages();
			StageScript.startScript(ending ? SCRIPTED_STAGES : stage - 1, musicPlayer, soundPlayer, deltaTime);
		}
		if (cast == null) {
			return false;
		}
		StageScript.runUntil(stateTime, cast);
		renderer.fillCanvas(renderer.canvas, SceneRenderer.hudColor);
		if (ending) {
			scrollPos += deltaTime;
			renderer.drawEndingCredits(cast, credits);
		} else {
			renderer.drawCast(cast);
		}
		if (StageScript.isFinished() || input.isHit(GameScreen.CTRL_TEXTBOX)) {
			// Clearing cast also lets a resume fall back to the normal path.
			cast = null;
		}
		return cast != null;
	}

	/**
	 * States 4-5 outside training: one frame of play, or the pause dialog.
	 */
	public static void runTimeAttackFrame()
	{
		enter();
		if (state == 5) {
			pause();
			return;
		}
		// Pause takes effect on the next frame, which shows the dialog.
		if (input.isHit(GameScreen.BUTTON_ID_PAUSE) || input.isBackPressed()) {
			changeState(5);
			return;
		}
		steer();
		stepWorld();
		playTime += deltaTime;
		if (playTime > GameScreen.MAX_GAMETIME) {
			playTime = GameScreen.MAX_GAMETIME;
		}
		// A second is taken each time playTime crosses a multiple of 1000. For example, 950 to
		// 1000 with delta 50 gives 1 against 0. Time attack leaves timeLeft alone.
		if (mode != 2 && timeLeft > 0 && (playTime / 1000) != ((playTime - deltaTime) / 1000)) {
			timeLeft--;
		}
		if (levelUpTimer > 0) {
			levelUpTimer -= deltaTime;
		}
		renderer.drawScoreBar();
		renderer.drawMainScene(renderList, 255);
		stateTime += deltaTime;
		present();
	}

	// Shows the pause dialog: resume goes back to play, quit leaves the game.
	private static void pause()
	{
		int r = gameScreen.showPauseDialog(gameScreen.mDisplay);
		// Any other result leaves the state at 5, so the dialog is shown again next frame.
		if (r == 0) {
			changeState(4);
		} else if (r == 1) {
			// The time attack run pushes scene 7, and the other modes push scene 4.
			leave(mode == 2 ? 7 : 4);
		}
	}

	/**
	 * States 4-5 in training: plays the step like any stage. A miss goes to state 9 (Player),
	 * clearing the step to state 6.
	 */
	public static void runTrainingLoop()
	{
		runTimeAttackFrame();
	}

	/**
	 * States 6-7: the result of a cleared or lost stage, then the next stage or the exit.
	 */
	public static void runMainLoop()
	{
		enter();
		// The result values are computed once, on the first frame of state 6 or 7.
		if (stateTime == 0) {
			finishStage(state == 6);
		}
		stepWorld();
		if (mode == 2) {
			renderer.drawTimeAttackResult(renderList, stateTime, 255, newRecord, record);
		} else {
			renderer.drawStageResult(renderList, BoardState.gameMode != 0, stateTime, 255, score, 0, 0, state == 6, 0);
		}
		stateTime += deltaTime;
		present();
		// The result stays for at least 4000 and then waits for a tap.
		if (stateTime < 4000 || !input.isHit(GameScreen.CTRL_TEXTBOX)) {
			return;
		}
		// A lost special board (state 7, set by Player on gameMode 2) takes no life: its result
		// shows the failure line and play goes on to the next stage, as after a clear.
		switch (mode) {
		case -1:
			if (stage < TRAINING_STAGES) {
				stage++;
				// The next training step opens through its intro (10), not through state 0.
				changeState(10);
			} else {
				saveTraining();
				// retryFlag picks between scene 8 and scene 4.
				leave(retryFlag ? 8 : 4);
			}
			break;
		case 0:
			if (stage < RESCUE_STAGES) {
				stage++;
				changeState(0);
			} else {
				unlockMode(2);
				ending = true;
				// Credit lines are split on newlines, and the next state 0 plays the ending script
				// with them.
				credits = appLoop.appView.context.getString(R.string.MSG_INFO_CREDIT).split("\n");
				changeState(0);
			}
			break;
		case 1:
			if (level < ENDLESS_LEVELS) {
				level++;
				// runTimeAttackFrame counts this 2000 down during play.
				levelUpTimer = 2000;
				changeState(0);
			} else {
				unlockMode(3);
				changeState(8);
				loopController.changeState(10);
			}
			break;
		default:
			leave(7);
			break;
		}
	}

	// Works out and stores what the result screen shows and what the other screens read back.
	private static void finishStage(boolean cleared)
	{
		newRecord = false;
		// A lost stage or a mode other than time attack shows this stage's own time.
		record = playTime;
		if (!cleared) {
			return;
		}
		soundPlayer.playSound(9);
		switch (BoardState.gameMode) {
		case 1:
			// Integer division makes stages 1 to 3 give nothing. In mode 1, stage 4 gives 1000; in
			// mode 2, stage 9 gives 20000.
			score += stage / 4 * 1000;
			break;
		case 2:
			score += stage / 4 * 10000;
			break;
		default:
			break;
		}
		if (mode != 2) {
			return;
		}
		DataStore data = appLoop.saveData;
		// Record (2, 0) holds one byte per stage, and record (2, 1) holds 4 bytes of time per
		// stage.
		byte[] flags = data.readRecord(2, 0);
		byte[] times = data.readRecord(2, 1);
		// Stage 5 reads offset 16. A stored 0 means no time yet, so any time beats it.
		int best = Utils.readInt(times, (stage - 1) * 4);
		if (best == 0 || playTime < best) {
			best = playTime;
			newRecord = true;
			System.arraycopy(Utils.intToBytes(best), 0, times, (stage - 1) * 4, 4);
			data.writeRecord(2, 1, times);
		}
		record = best;
		// 1 is open, 2 to 4 are one to three stars: one star per life left beside the one in play.
		int stars = playerObject.lives - 1 > 3 ? 3 : playerObject.lives - 1;
		// A flag is only ever raised, so a worse run keeps the earlier stars.
		if (flags[stage - 1] < stars + 1) {
			flags[stage - 1] = (byte) (stars + 1);
		}
		// This opens the next stage if it is still locked.
		if (stage < TIME_ATTACK_STAGES && flags[stage] == 0) {
			flags[stage] = 1;
		}
		data.writeRecord(2, 0, flags);
		// The total counts once every stage has a time.
		int total = 0;
		for (int i = 0; i < TIME_ATTACK_STAGES; i++) {
			int time = Utils.readInt(times, i * 4);
			if (time == 0) {
				// The loop leaves at the first stage without a time, so the ranking is only
				// touched once all 30 stages have times.
				return;
			}
			total += time;
		}
		Ranking ranking = new Ranking(null, appLoop, 2, 6, 0, 1, deltaTime);
		ranking.loadScore();
		// A lower total is better here, and 0 means none is stored.
		if (ranking.score == 0 || total < ranking.score) {
			ranking.score = total;
			ranking.saveScore();
			ranking.playerRank = 0;
			ranking.saveRank();
		}
	}

	// Practice done: rank from the misses, tutorial flag set and rescue opened.
	private static void saveTraining()
	{
		DataStore data = appLoop.saveData;
		// 0 misses give rank 0, 1 to 2 give 1, 3 to 5 give 2, and 6 or more give 3.
		int rank = trainingMisses == 0 ? 0 : trainingMisses <= 2 ? 1 : trainingMisses <= 5 ? 2 : 3;
		data.writeRecordInt(0, 7, rank);
		byte[] tutorial = data.readRecord(0, 9);
		tutorial[0] = 1;
		data.writeRecord(0, 9, tutorial);
		unlockMode(1);
	}

	// Marks a locked mode OPEN, so the mode select plays its unlock.
	private static void unlockMode(int slot)
	{
		DataStore data = appLoop.saveData;
		byte[] lock = data.readRecord(0, 8);
		// Only a zero slot is written, so a slot already set is kept.
		if (lock[slot] == 0) {
			lock[slot] = 1;
			data.writeRecord(0, 8, lock);
		}
	}

	private static void leave(int sceneId)
	{
		// State 8 keeps the frame runners idle while the pushed scene takes over.
		changeState(8);
		musicPlayer.stop();
		gameScreen.mSceneStack.push(sceneId);
	}

	/**
	 * State 9: a training miss. The step starts again after the label.
	 */
	public static void runTrainingResult()
	{
		enter();
		if (stateTime == 0) {
			// A miss is counted once, on the first frame of state 9.
			trainingMisses++;
		}
		renderer.drawPlayerLabel(renderList, true, 255);
		stateTime += deltaTime;
		present();
		if (stateTime >= 1500) {
			// In training, state 0 plays no cut-scene, so the step is rebuilt and goes to its
			// caption.
			changeState(0);
		}
	}

	/**
	 * State 10: shows the training step with its hint and message until NEXT is pressed.
	 */
	public static void runTrainingIntro()
	{
		enter();
		GameScreen screen = gameScreen;
		TypewriterText message = (TypewriterText) screen.mMenuWindow.getChild(1);
		if (stateTime == 0) {
			// The step is built before its name is loaded as the message text.
			setupStage();
			message.reset();
			message.loadText(stageName, ((BaseActivity) appLoop.appView.context).isEnglishLanguage(), true, 10);
		}
		screen.mMenuWindow.findActiveChild();
		// The message draws its current character, then moves on to the next.
		screen.mMenuWindow.updateChildren();
		message.update();
		// Odd steps show hint 3 and even steps hint 2.
		renderer.drawTrainingHint(renderList, 255, false, stage % 2 == 1 ? 3 : 2);
		stateTime += deltaTime;
		present();
		if (screen.mMenuWindow.isChildReleased(GameScreen.CTRL_BUTTON_NEXT) || input.isHit(GameScreen.CTRL_TEXTBOX)) {
			changeState(1);
			// The caption starts fully shown, so no fade-in follows the intro.
			fade = 255;
		}
	}

	/**
	 * Flag 5: game over. After the label the run goes to the ranking hand-off.
	 */
	public static void runTimeAttackLoop()
	{
		// Forcing state 8 stops the stage runners while the game over label shows.
		if (state != 8) {
			changeState(8);
		}
		enter();
		renderer.drawPlayerLabel(renderList, true, 255);
		loopTime += deltaTime;
		present();
		// The hand-off comes by itself after 3000, or by a tap once 1000 has passed.
		if (loopTime >= 3000 || (loopTime >= 1000 && input.isHit(GameScreen.CTRL_TEXTBOX))) {
			loopController.changeState(10);
		}
	}

	/**
	 * Flag 10: stores the run's best score through Ranking and opens the ranking screen on it.
	 */
	public static void runRankingLoop()
	{
		Ranking ranking = new Ranking(null, appLoop, mode, mode == 0 ? 4 : 5, 1, 0, deltaTime);
		ranking.loadScore();
		// Here a higher score is better, unlike the time attack total.
		if (score > ranking.score) {
			ranking.score = score;
			ranking.saveScore();
			ranking.playerRank = 0;
			ranking.saveRank();
		}
		// This tells the ranking screen which mode's table to show.
		DialogScreen.mRankingCurrentType = mode;
		// The flag is cleared before leaving, so this hand-off runs once.
		loopController.changeState(-1);
		leave(6);
	}

	/**
	 * Flag 11: a boss wave is over. Play goes on; two seconds later the stage is cleared.
	 */
	public static void runBossLoop()
	{
		loopTime += deltaTime;
		if (loopTime >= 2000) {
			loopController.changeState(-1);
			// The boss counts as defeated, and onStageCleared only acts during play or respawn.
			defeatedCount++;
			onStageCleared();
		}
	}

	/**
	 * After a miss: the stage's board stays, the player falls back in at its start (state 3).
	 */
	public static void restartStage()
	{
		// State 3 then steps the world until the player is grounded and 1000 has passed.
		playerObject.respawn();
		touching = false;
		launchPending = false;
		renderer.refresh();
		changeState(3);
	}

	/**
	 * Clears what the lost stage left running; the result of state 7 follows. The player is also
	 * held still (held), so it neither re-runs its stun nor falls into a second miss meanwhile.
	 */
	public static void resetStageState()
	{
		playerObject.stunned = false;
		playerObject.held = true;
		hitCount = 0;
		levelUpTimer = 0;
		SceneRenderer.resetResult();
	}

	// The runner touched the time marker: it is taken away and gives ten seconds.
	public static void collectTimeMarker()
	{
		timeMarker.setState(0);
		renderList.remove(timeMarker);
		timeLeft += 10;
		soundPlayer.playSound(9);
	}

	// Music 2 runs while a power flag (2, 16, 32, 128 or 256) is on, otherwise the stage music 1.
	public static void updateStageMusic()
	{
		musicPlayer.play(playerObject.hasFlag(2 | 16 | 32 | 128 | 256) ? 2 : 1, true, false);
	}

	// The stage's goal is met: the cleared result follows.
	public static void onStageCleared()
	{
		// Calls in other states are ignored, so a repeated goal does not restart the result.
		if (state == 4 || state == 3) {
			changeState(6);
			// The player is held, as resetStageState does for a lost stage, so a stun still
			// running cannot restart the cleared stage.
			playerObject.stunned = false;
			playerObject.held = true;
		}
	}

	// A boss wave ended; runBossLoop finishes the stage.
	public static void onBossWaveEnd()
	{
		// A repeated wave end does not reset loopTime, so the 2000 wait is not extended.
		if (!loopController.hasFlag(11)) {
			loopController.changeState(11);
		}
	}

	/**
	 * An item of the chain was taken: the next one is worth more. The seventh gives a life instead
	 * of points, and the chain starts over one combo level up.
	 */
	public static void onComboIncrease()
	{
		collectedCount++;
		// chainIndex runs from 0 to 6. Items at indices 0 to 5 advance it, and index 6 gives the
		// life and wraps to 0.
		if (chainIndex == 6) {
			playerObject.gainLives(1);
			renderer.startBonus();
			chainIndex = 0;
			comboLevel++;
		} else {
			chainIndex++;
		}
	}

	public static void addScore(int points)
	{
		score += points;
		// The score is held to seven digits.
		if (score > 9999999) {
			score = 9999999;
		}
		renderer.drawScoreBar();
	}

	/**
	 * Hides an item with the given lane under a free cell; it pops up when that cell is turned.
	 */
	public static void hideItem(PhysicsActor item, int lane)
	{
		Cell cell = freeCell();
		// With no free cell or no item, nothing is hidden.
		if (item == null || cell == null) {
			return;
		}
		item.spawn(cell.posX + 5000, cell.posY + 5000, cell.getLevel(), lane);
		// The cell keeps the item, and Bomb.canDrop reads this field to refuse to crumble such a
		// cell.
		cell.hiddenItem = item;
	}

	// Hides a new power item: the lanes Player.consumeItem handles beside the chain (0-6) and
	// the carried partner (14).
	public static void hidePowerItem()
	{
		// A new Balloon is made on each call, with a lane drawn from ITEM_LANES.
		hideItem(new Balloon(49, deltaTime), ITEM_LANES[Utils.randomBelow(ITEM_LANES.length)]);
	}

	// Hides a bomb: one at set-up, the next after each explosion.
	public static void hideBomb()
	{
		hideItem(new Bomb(54, deltaTime), 0);
	}

	/**
	 * Swipes on the full-screen trigger turn the runner toward their direction; a tap starts the
	 * idle runner or makes the rolling one jump.
	 */
	private static void steer()
	{
		if (input.isHit(GameScreen.CTRL_BUTTON_NEXT)) {
			int x = gameScreen.getCanvasPosX(input.getTriggerX(GameScreen.CTRL_BUTTON_NEXT));
			int y = gameScreen.getCanvasPosY(input.getTriggerY(GameScreen.CTRL_BUTTON_NEXT));
			// The first frame of a press records where the swipe starts.
			if (!touching) {
				touching = true;
				touchStartX = x;
				touchStartY = y;
			}
			touchX = x;
			touchY = y;
		} else if (touching) {
			touching = false;
			int dx = touchX - touchStartX;
			int dy = touchY - touchStartY;
			// A release that moved less than 10 px counts as a tap. For example, dx 6 and dy 7
			// give 85, which is under 100.
			if (dx * dx + dy * dy < 10 * 10) {
				if (playerObject.state == 0) {
					launchPending = true;
				} else {
					playerObject.jump(2500);
				}
			} else {
				// Screen x runs along board x minus board y at 3 px per unit, screen y along their
				// sum, so this turns a screen vector into a board heading.
				int direction = MathUtil.angleTo(0, 0, (dy * 3 + dx) * 1000, (dy * 3 - dx) * 1000, 800);
				if (playerObject.state == 0) {
					playerObject.setJumpMode(direction);
				} else {
					playerObject.onTouch(direction);
				}
			}
		}
		// An idle runner turns a step toward targetDir each frame, and the turn mode is cleared
		// once none is pending or the heading is reached.
		if (playerObject.state == 0) {
			playerObject.rotateHeading();
			if (playerObject.pendingMode == 0 || playerObject.angle == playerObject.targetDir) {
				playerObject.setJumpMode(-1);
			}
			// A tap stays pending until startRolling accepts it.
			if (launchPending && playerObject.startRolling()) {
				launchPending = false;
			}
		}
	}

	// Advances every listed actor, the effects and the camera by one frame.
	private static void stepWorld()
	{
		// Actors move before the cells tick, and the list is sorted afterwards so the drawing
		// order matches the new positions.
		renderList.updateAll();
		BoardState.tickAllCells();
		renderList.sort();
		particles.advance();
		highlight.update();
		Camera.setTarget(BoardState.projectX(playerObject), BoardState.projectY(playerObject));
		Camera.stepX();
		Camera.stepY();
		// When the scroll leaves its margin, the renderer draws the new strip and the offsets wrap
		// back inside the margin.
		if (Camera.scrollX < 0 || Camera.scrollX >= Camera.marginX) {
			renderer.drawHorizontalScroll();
			Camera.wrapOffsets();
		}
		if (Camera.scrollY < 0 || Camera.scrollY >= Camera.marginY) {
			renderer.drawVerticalScroll();
			Camera.wrapOffsets();
		}
	}

	// Puts the canvas and the pad on the display, as the other screens do.
	private static void present()
	{
		GameScreen screen = gameScreen;
		// Music fades (the boss's fadeOut) step once a frame.
		musicPlayer.update(deltaTime);
		screen.mDisplay.drawFrame(screen.mCanvas);
		// The training intro also draws the menu window with its message and NEXT button.
		if (state == 10) {
			screen.mDisplay.drawFrame(screen.mMenuWindow);
		}
		screen.mVPad.draw(screen.mDisplay);
		screen.mDisplay.lockCanvas();
		screen.mDisplay.postBuffer();
		screen.mDisplay.unlockCanvas(true);
		// Every trigger ticks after the frame is shown, so the isHit checks of the next frame read
		// the new state.
		for (int i = 0; i < GameScreen.BUTTON_MAX_NUM; i++) {
			input.tickTrigger(i);
		}
	}
}
