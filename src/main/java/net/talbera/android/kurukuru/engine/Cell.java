/*
 * Models one board slot as a state machine in which the integer type selects behaviour, sprite
 * geometry and image, and static tables indexed by type or phase supply frame sequences and
 * timings. Each update dispatches on type to an animator that adds the inherited delta to
 * frameTick and picks frameIndex from a table. It then counts down delayTimer and, on expiry,
 * applies the action that startEffect scheduled. beginPath, startCrumble, startFlash and startFade
 * arm animations that later change type themselves: a finished path turns 2 into 4, or 3 and 4
 * into 5, and a finished crumble resets the slot to 0. The drawing queries (imageId, srcX, srcY,
 * width, height, offsets) read the same type, frameIndex and pathIndex fields, so they reflect
 * whatever state update last left.
 */
package net.talbera.android.kurukuru.engine;

public class Cell extends Actor {
	/**
	 * Slot in the grid: the column is index % BoardState.columns and the row is index /
	 * BoardState.columns.
	 */
	public int index;
	/**
	 * Current state code, 0..24. It indexes every per-type table, so any other value throws in
	 * getSurfaceOffset, getLevel and getLayerOrder.
	 */
	public int type;
	/**
	 * State restored by release and by a delay expiry whose actionCode is not 18. startEffect also
	 * uses it to decide which cells it accepts.
	 */
	public int defaultType;
	/**
	 * Time accumulated from delta by the running animator. It is reset to 0 when an animation
	 * starts or changes phase, and clamped to 0 if it goes negative.
	 */
	public int frameTick;
	/**
	 * Meaning depends on type: a path frame number 1..34 for moving panels, an entry of a frame
	 * table for animated states, or an alpha value 0..255 for states 19 and 20.
	 */
	public int frameIndex;
	/**
	 * Row of pathTables being played, 0..3, or -1 while the cell is not moving.
	 */
	public int pathIndex;
	/**
	 * Sub-state of the current animation. For states 6, 7, 16, 19 and 20, 0 means idle; state 11
	 * cycles it through 0..3.
	 */
	public int phase;
	/**
	 * Countdown armed by startEffect. While it is above 0, beginPath and startCrumble refuse to
	 * start.
	 */
	public int delayTimer;
	/**
	 * Action applied when delayTimer expires; 18 is the only code that gets special handling.
	 */
	public int actionCode;
	/**
	 * While true, update does nothing, not even the delay countdown. release clears it.
	 */
	public boolean busy;
	public int pixelX;
	public int pixelY;
	/**
	 * Item carried while the cell moves. advancePath launches it when the path ends and moves it
	 * into item.
	 */
	public PhysicsActor hiddenItem;
	/**
	 * Item resting on the cell. While either item field is set, isFree returns false.
	 */
	public PhysicsActor item;
	public boolean hitDisabled;
	public boolean marked;
	public boolean highlighted;
	public boolean needsRefresh;
	/**
	 * Indexed by type (0..24), like frameDelays, surfaceOffsets and layerOrders. A new state code
	 * needs an entry in every one of these tables.
	 */
	public static final int[][] frameSequences = {
		{ 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, new int[] { 1, 2, 3 },
		new int[] { 1, 2, 3 }, { 0 }, { 0, 1, 2, 1 }, { 0, 1, 2 }, { 0 },
		{ 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, 
		new int[] { 0, 1, 2, 3, 4, 5 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }
	};
	/**
	 * Length of each frame of frameSequences for the state, in delta units. Frame n shows while
	 * frameTick / delay equals n, so state 6 shows 1 until 100, 2 until 200 and 3 until 300.
	 */
	public static final int[] frameDelays = {
		1000, 1000, 1000, 1000, 1000, 1000, 100,
		100, 1000, 1000, 200, 1000, 1000, 1000,
		1000, 1000, 1000, 1000, 50, 1000, 1000,
		1000, 1000, 1000, 1000
	};
	/**
	 * Indexed [pathVariant(type)][pathIndex][step]. pathIndex must be 0..3. Each step lasts 50
	 * frameTick units, so a five-step path ends once frameTick reaches 250.
	 */
	public static final int[][][] pathTables = new int[][][] {
		{
			{ 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 }, { 5, 4, 3, 2, 1 }, { 10, 9, 8, 7, 6 }
		},
		{
			{ 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 }, { 17, 16, 15, 14, 13 }, { 22, 21, 20, 19, 18 }
		},
		{
			{ 1, 2, 3, 4, 5 }, { 6, 7, 8, 9, 10 }, { 29, 28, 27, 26, 25 }, { 34, 33, 32, 31, 30 }
		},
		{
			{ 13, 14, 15, 16, 17 }, { 18, 19, 20, 21, 22 }, { 29, 28, 27, 26, 25 }, { 34, 33, 32, 31, 30 }
		},
		{
			{ 25, 26, 27, 28, 29 }, { 30, 31, 32, 33, 34 }, { 29, 28, 27, 26, 25 }, { 34, 33, 32, 31, 30 }
		},
		{
			{ 25, 26, 27, 28, 29 }, { 30, 31, 32, 33, 34 }, { 5, 4, 3, 2, 1 }, { 10, 9, 8, 7, 6 }
		}
	};
	/**
	 * Frames for state 11 indexed by phase: hold frame 0, step from 0 to 3, hold frame 3, then
	 * step back to 0.
	 */
	public static final int[][] phaseFrames = {
		{ 0 }, new int[] { 0, 1, 2, 3 }, { 3 }, new int[] { 3, 2, 1, 0 }
	};
	/**
	 * Step length per phase. Phases 1 and 3 take four steps of 50 each (200), so one full cycle
	 * lasts 2500 + 200 + 1500 + 200 = 4400.
	 */
	public static final int[] phaseDelays = {
		2500, 50, 1500, 50
	};
	public static final int[] phaseThresholds = {
		0, 5000, 10000, 15000
	};
	/**
	 * Frames for state 16 indexed by phase. Phase 1 plays nine steps at 50 each, so a flash ends
	 * at frameTick 450.
	 */
	public static final int[][] flashFrames = {
		{ 0 }, new int[] { 0, 1, 2, 2, 2, 2, 2, 1, 0 }
	};
	public static final int[] flashDelays = {
		1000, 50
	};
	public boolean paused2 = false;
	/**
	 * Frame shown before the latest animator step; a redraw is requested only when the new frame
	 * differs from it.
	 */
	public int prevFrame;
	/**
	 * Horizontal step between neighbouring slots in pixels, half of the 60-pixel panel width.
	 */
	private static final int CELL_WIDTH = 30;
	/**
	 * Indexed by type, then by frameIndex. Every non-null entry has one element, so states
	 * 12-15, 17 and 21-23 must keep frameIndex at 0 or getSurfaceOffset and getLevel throw.
	 */
	public static final int[][] surfaceOffsets = {
		null, null, null, null, null, null, null, null, null, null, null, null, new int[] { 10000 }, new int[] { 19000 }, new int[] { 28000 }, new int[] { 37000 }, null, new int[] { 130000 }, null, null, null, new int[] { 109000 }, new int[] { 109000 }, new int[1], null
	};
	/**
	 * Draw-order value per state, copied to layerOrder in the constructor. activate overrides it
	 * with -2 for the path states.
	 */
	public static final int[] layerOrders = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3, -3, -3, -3, 0, -3, 0, -4, -4, -3, -3, -3, 0 };

	public Cell(int cellType, int slotIndex, int positionX, int positionY, int frameTime) {
		super(-1, frameTime, 0, 0, 0);
		type = cellType;
		defaultType = cellType;
		index = slotIndex;
		posX = positionX;
		posY = positionY;
		// Isometric screen position of the slot, in thousandths of a pixel
		pixelX = (((BoardState.rows - 1) + (slotIndex % BoardState.columns) - (slotIndex / BoardState.columns)) * CELL_WIDTH + BoardState.offsetX) * 1000;
		// Worked example with 5 rows and 4 columns: slot 6 is column 2, row 1. That gives pixelX =
		// ((4 + 2 - 1) * 30 + offsetX) * 1000 = (150 + offsetX) * 1000 and pixelY = ((2 + 1) * 10
		// + offsetY) * 1000.
		pixelY = (((slotIndex % BoardState.columns) + (slotIndex / BoardState.columns)) * 10 + BoardState.offsetY) * 1000;
		frameTick = 0;
		frameIndex = 0;
		delayTimer = 0;
		actionCode = 17;
		// -1 marks the cell as not moving, which beginPath requires before it starts a path.
		pathIndex = -1;
		busy = false;
		hiddenItem = null;
		item = null;
		hitDisabled = false;
		// Must come after type is set. State 11 starts in phase 2 (the 1500 hold) and every
		// other state starts in phase 0.
		phase = initialPhase();
		// Both calls read type and frameIndex, so they must run after those fields are set
		// above.
		surfaceHeight = getSurfaceOffset();
		layerOrder = getLayerOrder();
	}

	@Override
	public int getCellIndex() {
		return index;
	}

	/**
	 * Maps states 1..5 to pathTables rows 0..4 and any higher state (24 in practice) to row 5. It
	 * is only called with type.
	 */
	public int pathVariant(int cellType) {
		return cellType <= 5 ? type - 1 : 5;
	}

	@Override
	public void update() {
		if (!busy) {
			// States 0, 12-15, 17 and 21-23 have no per-tick behaviour here.
			switch (type) {
				case 1: // '\001'
				case 2: // '\002'
				case 3: // '\003'
				case 4: // '\004'
				case 5: // '\005'
				case 24: // '\030'
					advancePath();
					break;
				case 6: // '\006'
					animateSpin();
					break;
				case 7: // '\007'
					animateLoop();
					break;
				case 8: // '\b'
					tickNothing();
					break;
				case 9: // '\t'
					tickStatic();
					break;
				case 10: // '\n'
					animateCycle();
					break;
				case 11: // '\013'
					animatePhases();
					break;
                case 16: // '\020'
					animateFlash();
					break;
				case 18: // '\022'
					animateSequence();
					break;
				case 19: // '\023'
				case 20: // '\024'
					animateFade();
                    break;
                default:
                    break;
			}
			// The delay counts down by delta. On expiry the cell takes its scheduled state,
			// and the timer is clamped to 0 so startEffect and beginPath see it as idle.
			if (delayTimer > 0) {
				delayTimer -= delta;
				if (delayTimer <= 0) {
					delayTimer = 0;
					// Emits a particle burst at the cell, offset by -20000 from posZ.
					GameScene.particles.emit(posX, posY, posZ - 20000, 1, 0);
					switch (type) {
						// A pending crumble state (6 or 7) always expires into state 1, whatever
						// actionCode holds.
						case 6: // '\006'
						case 7: // '\007'
							type = 1;
                            break;
						default:
							// Action code 18 turns an empty cell (state 0) into state 9 and counts
							// it in specialCount. Any other code restores defaultType, and
							// specialCount drops only when a state-9 cell returns to default 1.
							if (actionCode == 18) {
								if (type == 0) {
									type = 9;
									BoardState.specialCount++;
								}
							} else {
								if (type == 9 && defaultType == 1)
									BoardState.specialCount--;
								type = defaultType;
							}
                            break;
					}
					// frameIndex 0 keeps lookups in range for the new state, since most per-type
					// tables have a single frame.
					frameIndex = 0;
					pathIndex = -1;
					SceneRenderer.drawPieceCells(this);
				}
			}
		}
	}

	/**
	 * True for states 11..23, the same set that activate adds to GameScene.renderList.
	 */
	public boolean isSpecial() {
		boolean special;
		switch (type) {
			case 11: // '\013'
			case 12: // '\f'
			case 13: // '\r'
			case 14: // '\016'
			case 15: // '\017'
			case 16: // '\020'
			case 17: // '\021'
			case 18: // '\022'
			case 19: // '\023'
			case 20: // '\024'
			case 21: // '\025'
			case 22: // '\026'
			case 23: // '\027'
				special = true;
				break;
			default:
				special = false;
		}
		return special;
	}

	/**
	 * Schedules targetState to run after holdDelay. It only does so for cells whose defaultType is
	 * 0, 1, 6 or 7, that are not moving, and whose state differs from that default; a failed test
	 * falls through to false. A later call overwrites a pending delay and code. A holdDelay of 0
	 * or less returns true but never fires, because update counts down only positive timers.
	 */
	public boolean startEffect(int holdDelay, int targetState) {
		boolean scheduled;
		switch (defaultType) {
			case 0: // '\0'
			case 1: // '\001'
			case 6: // '\006'
			case 7: // '\007'
				if (!isPathing() && type != defaultType) {
					delayTimer = holdDelay;
					actionCode = targetState;
					scheduled = true;
					break;
				}
			default:
				scheduled = false;
				break;
		}
		return scheduled;
	}

	/**
	 * Starts the cell moving along pathTableIndex when it is idle. States 1 and 5 start only while
	 * carrying a hiddenItem, and 2, 3, 4 and 24 always start. Starting calls setState(1),
	 * registers the cell with listManager and plays sound 11; advancePath then drives the move.
	 */
	public boolean beginPath(int pathTableIndex, EntityList listManager) {
		boolean started = false;
		if (pathIndex == -1 && delayTimer <= 0) {
			switch (type) {
				case 1: // '\001'
				case 5: // '\005'
					if (hiddenItem == null)
						return started;
				case 2: // '\002'
				case 3: // '\003'
				case 4: // '\004'
				case 24: // '\030'
					pathIndex = pathTableIndex;
					frameTick = 0;
					frameIndex = 0;
					setState(1);
					listManager.add(this);
					GameScene.soundPlayer.play(11);
					switch (type) {
						// Still reads the pre-path state, because advancePath changes type only
						// when the path ends. Collecting the last active cell (count at or below
						// 0) finishes the player.
						case 3: // '\003'
						case 4: // '\004'
							GameScene.playerObject.onPickup(this);
							BoardState.livePanelCount--;
							if (BoardState.livePanelCount <= 0) {
								GameScene.playerObject.die();
								GameScene.onStageCleared();
							}
							SceneRenderer.drawMinimapDot(index);
							break;
						case 24: // '\030'
							// Starting a state-24 path raises livePanelCount, the reverse of the 3
							// and 4 case.
							BoardState.livePanelCount++;
                            break;
                        default:
                            break;
					}
					started = true;
					break;
                default:
                    break;
			}
		}
		return started;
	}

	@Override
	public int srcX() {
		int offset = 0;
		switch (type) {
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
			case 24: // '\030'
				if (isPathing())
					offset = (frameIndex % 3) * 60;
				break;
			case 11: // '\013'
				offset = frameIndex * 47;
				break;
			case 22: 
				offset = 60;
				break;
			case 23: 
				offset = 120;
                break;
            default:
                break;
		}
		return offset;
	}

	/**
	 * Restores the current state only for defaults 1, 6 and 7. item is cleared only when
	 * it is a Bomb.
	 */
	public void release() {
		// Clearing busy lets update run again on the next tick.
		busy = false;
		hiddenItem = null;
		if (item instanceof Bomb)
			item = null;
		switch (defaultType) {
		case 1: // '\001'
			type = defaultType;
			break;
		case 6: // '\006'
		case 7: // '\007'
			type = defaultType;
			break;
		}
	}

	@Override
	public int imageId() {
		int imageId;
		switch (type) {
		case 1: // '\001'
			// Outside gameMode 0, state 1 uses the fixed images 27 (moving) or 14 and never
			// reaches the palette case below.
			if (BoardState.gameMode != 0) {
				imageId = isPathing() ? 27 : 14;
				break;
			}
		case 5: // '\005'
		case 24: // '\030'
			imageId = 10;
			imageId += BoardState.palette;
			if (isPathing())
				imageId = 15 + (frameIndex / 12) * 4 + BoardState.palette;
			break;
		case 6: // '\006'
			if (BoardState.gameMode != 0)
				imageId = 32;
			else
				imageId = 28 + BoardState.palette;
			break;
		case 7: // '\007'
			if (BoardState.gameMode != 0)
				imageId = 37;
			else
				imageId = 33 + BoardState.palette;
			break;
		case 8: // '\b'
			imageId = 38;
			break;
		case 9: // '\t'
			imageId = 41;
			break;
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
			imageId = 10;
			imageId += BoardState.palette;
			if (isPathing())
				imageId = 15 + (frameIndex / 12) * 4 + BoardState.palette;
			break;
		case 11: // '\013'
			imageId = 45;
			break;
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
			imageId = 43;
			break;
		case 16: // '\020'
			imageId = 39;
			break;
		case 10: // '\n'
			imageId = 40;
			break;
		case 17: // '\021'
			imageId = 50 + BoardState.palette;
			break;
		case 18: // '\022'
			imageId = 58;
			break;
		case 19: // '\023'
		case 20: // '\024'
			imageId = 59;
			break;
		case 21: 
		case 22: 
		case 23: 
			imageId = 44;
			break;
		default:
			imageId = -1;
            break;
		}
		return imageId;
	}

	/**
	 * Path states get layerOrder -2. States 11..23 enter Actor state 1 and join
	 * GameScene.renderList, and every other state is left unchanged.
	 */
	public void activate() {
		switch (type) {
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
			case 24: // '\030'
				layerOrder = -2;
				break;
			case 11: // '\013'
			case 12: // '\f'
			case 13: // '\r'
			case 14: // '\016'
			case 15: // '\017'
			case 16: // '\020'
			case 17: // '\021'
			case 18: // '\022'
			case 19: // '\023'
			case 20: // '\024'
			case 21: 
			case 22: 
			case 23:
				setState(1);
				GameScene.renderList.add(this);
                break;
                default:
                    break;
		}
	}

	/**
	 * A cell is not free while an effect is queued or running, or when it is the start
	 * cell (column startColumn, row startRow).
	 */
	public boolean isFree() {
		boolean free = false;
		if (hiddenItem == null && item == null && ((BoardState.startColumn != index % BoardState.columns
				|| BoardState.startRow != index / BoardState.columns)))
			switch (type) {
				case 1: // '\001'
				case 2: // '\002'
				case 3: // '\003'
				case 4: // '\004'
				case 5: // '\005'
				case 24: // '\030'
					free = true;
                    break;
                default:
                    break;
			}
		return free;
	}

	@Override
	public int srcY() {
		int sheetY = 0;
		switch (type) {
			case 1: // '\001'
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 5: // '\005'
			case 24: // '\030'
				if (isPathing()) {
					sheetY = ((frameIndex % 12) / 3) * 50;
				} else
					switch (type) {
						case 4: // '\004'
							sheetY = 30;
                            break;
						case 5: // '\005'
						case 24: // '\030'
							sheetY = 60;
                            break;
                        default:
                            break;
					}
                break;
			case 6: // '\006'
				sheetY = frameIndex * 30;
				break;
			case 7: // '\007'
				sheetY = frameIndex * 30;
				break;
			case 8: // '\b'
			case 10: // '\n'
				sheetY = frameIndex * 30;
				break;
			case 9: // '\t'
				// State 9 draws the row selected by BoardState.waterStyle.
				sheetY = BoardState.waterStyle * 30;
				break;
			case 13: // '\r'
				sheetY = 30;
				break;
			case 14: // '\016'
				sheetY = 69;
				break;
			case 15: // '\017'
				sheetY = 117;
				break;
			case 16: // '\020'
				// A state-16 cell that is flashing (phase not 0) draws from the second 30-pixel
				// row.
				if (phase != 0)
					sheetY = 30;
				break;
			case 18: // '\022'
				sheetY = frameIndex * 26;
				break;
			case 20: // '\024'
				sheetY = 10;
                break;
            default:
                break;
		}
		return sheetY;
	}

	/**
	 * Arms the crumble for states 6 and 7 by moving phase from 0 to 1, unless a delay is pending.
	 * State 6 then runs animateSpin and becomes 7; state 7 runs animateLoop and ends as state 0.
	 */
	public void startCrumble() {
		if (delayTimer <= 0)
			switch (type) {
				case 6: // '\006'
				case 7: // '\007'
					if (phase == 0)
						phase = 1;
                    break;
                default:
                    break;
			}
	}

	public int initialPhase() {
		int phaseIndex;
		switch (type) {
			case 11: // '\013'
				phaseIndex = 2;
				break;
			default:
				phaseIndex = 0;
				break;
		}
		return phaseIndex;
	}

	/**
	 * States 2, 3, 4 and 24 count as live. A finished path turns 3 and 4 into 5, which is not
	 * live.
	 */
	public boolean isLivePanel() {
		boolean live;
		switch (type) {
			case 2: // '\002'
			case 3: // '\003'
			case 4: // '\004'
			case 24: // '\030'
				live = true;
				break;
			default:
				live = false;
				break;
		}
		return live;
	}

	/**
	 * States 12..15 step by 9000, from 10000 to 37000, in line with the 9-pixel steps in their
	 * height and offsetY. Null entries give 0.
	 */
	public int getSurfaceOffset() {
		return surfaceOffsets[type] == null ? 0 : surfaceOffsets[type][frameIndex];
	}

	/**
	 * Restarts the flash for state 16 from its first frame, even if one is already running; other
	 * states are ignored.
	 */
	public void startFlash() {
		if (type == 16) {
			phase = 1;
			frameTick = 0;
			frameIndex = 0;
			SceneRenderer.drawPieceAt(this);
			GameScene.soundPlayer.play(12);
		}
	}

	public boolean isPathing() {
		return pathIndex >= 0;
	}

	/**
	 * Adds to posZ the same offset getSurfaceOffset returns; for example state 13 gives posZ +
	 * 19000.
	 */
	public int getLevel() {
		return surfaceOffsets[type] == null ? posZ : posZ + surfaceOffsets[type][frameIndex];
	}

	/**
	 * frameIndex is not reset here, because animateFade recomputes it from frameTick on the next
	 * tick.
	 */
	public void startFade() {
		switch (type) {
		case 19: // '\023'
		case 20: // '\024'
			frameTick = 0;
			phase = 1;
			GameScene.soundPlayer.play(6);
            break;
        default:
            break;
		}
	}

	public int getLayerOrder() {
		return layerOrders[type];
	}

	/**
	 * Phase and timers are left to the caller, as animateLoop shows right after its reset call.
	 */
	public void reset() {
		type = 0;
		SceneRenderer.drawPieceTrailHelper(this);
	}

	/**
	 * Unlike imageId, state 1 outside gameMode 0 gives 14 even while moving. States 17, 19 and 20
	 * map to the images an idle state 1 or 5 uses: 14, or 10 + palette in mode 0.
	 */
	public int baseImageId() {
		int id;
		switch (type) {
		case 1: // '\001'
			// Only when gameMode is 0 does state 1 fall through to imageId.
			if (BoardState.gameMode != 0) {
				id = 14;
				break;
			}
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 24: // '\030'
			id = imageId();
			break;
		case 6: // '\006'
			id = BoardState.gameMode != 0 ? 32 : 28 + BoardState.palette;
			break;
		case 7: // '\007'
			id = BoardState.gameMode != 0 ? 37 : 33 + BoardState.palette;
			break;
		case 8: // '\b'
		case 9: // '\t'
		case 10: // '\n'
			id = imageId();
			break;
		case 17: // '\021'
		case 19: // '\023'
		case 20: // '\024'
			id = BoardState.gameMode != 0 ? 14 : 10 + BoardState.palette;
			break;
		case 16: // '\020'
			id = 39;
			break;
		case 18: // '\022'
			id = 43;
			break;
		case 11: // '\013'
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 21: 
		case 22: 
		case 23:
			id = 43;
			break;
		default:
			id = -1;
			break;
		}
		return id;
	}

	/**
	 * Plays one path step per 50 units of frameTick, so frameTick 120 on row {6, 7, 8, 9, 10}
	 * gives step 2, frame 8. When the path ends, 2 becomes 4, 3 and 4 become 5, 24 returns to
	 * defaultType, and states 1 and 5 keep their state.
	 */
	public void advancePath() {
		if (pathIndex != -1) {
			int frameCount = frameTick / 50;
			if (frameCount >= pathTables[pathVariant(type)][pathIndex].length) {
				switch (type) {
				case 2: // '\002'
					type = 4;
					break;
				case 3: // '\003'
				case 4: // '\004'
					type = 5;
					break;
				case 24: // '\030'
					type = defaultType;
					break;
				}
				pathIndex = -1;
				frameIndex = 0;
				// pathIndex is cleared first, so isPathing is already false when pickFocusCell
				// runs.
				BoardState.pickFocusCell(false);
				GameScene.renderList.remove(this);
				SceneRenderer.drawPieceCells(this);
				// The hidden item is launched only after the path finishes, and it then becomes
				// item.
				if (hiddenItem != null) {
					hiddenItem.tryLaunch();
					GameScene.renderList.add(hiddenItem);
					item = hiddenItem;
					hiddenItem = null;
				}
			} else {
				prevFrame = frameIndex;
				frameIndex = pathTables[pathVariant(type)][pathIndex][frameCount];
				if (frameIndex != prevFrame)
					SceneRenderer.drawPieceTrail(this);
				frameTick += delta;
				// If the sum wraps past Integer.MAX_VALUE or delta is negative, frameTick
				// resets to 0, which keeps the table index non-negative.
				if (frameTick < 0)
					frameTick = 0;
			}
		}
	}

	/**
	 * States 18, 19 and 20 report row 0 here whatever their animation; every other state matches
	 * srcY.
	 */
	public int baseSrcY() {
		int y;
		switch (type) {
		case 18: 
		case 19:
		case 20:
			y = 0;
			break;
		default:
			y = srcY();
            break;
        }
		return y;
	}

	/**
	 * State 6 plays {1,2,3} at 100 per frame. When frameTick/100 exceeds 2 (from 300), the cell
	 * becomes state 7 with phase 0 and stays idle until startCrumble.
	 */
	public void animateSpin() {
		if (phase != 0) {
			if (frameTick / frameDelays[type] <= frameSequences[type].length - 1) {
				prevFrame = frameIndex;
				frameIndex = frameSequences[type][frameTick / frameDelays[type]];
				if (frameIndex != prevFrame)
					SceneRenderer.drawPieceAt(this);
				frameTick += delta;
				if (frameTick < 0)
					frameTick = 0;
			} else {
				type = 7;
				phase = 0;
				frameTick = 0;
				frameIndex = 0;
			}
		}
	}

	public int width() {
		int width;
		switch (type) {
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 24: // '\030'
			width = 60;
			if (isPathing())
				width = 60;
			break;
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
		case 9: // '\t'
		case 10: // '\n'
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 16: // '\020'
		case 21: 
		case 22: 
		case 23:
			width = 60;
			break;
		case 11: // '\013'
			width = 47;
			break;
		case 17: // '\021'
			width = 73;
			break;
		case 18: // '\022'
			width = 31;
			break;
		case 19: // '\023'
			width = 44;
			break;
		case 20: // '\024'
			width = 5;
            break;
		default:
			width = 0;
            break;
		}
		return width;
	}

	public void animateLoop() {
		if (phase != 0) {
			if (frameTick / frameDelays[type] <= frameSequences[type].length - 1) {
				prevFrame = frameIndex;
				frameIndex = frameSequences[type][(frameTick / frameDelays[type]) % frameSequences[type].length];
				if (frameIndex != prevFrame)
					SceneRenderer.drawPieceCells(this);
				frameTick += delta;
				if (frameTick < 0)
					frameTick = 0;
			} else {
				reset();
				phase = 0;
				frameTick = 0;
				frameIndex = 0;
			}
		}
	}

	/**
	 * Moving panels grow from 30 to 50 to fit the taller path frames, in step with the 50-pixel
	 * rows srcY uses and the -10 offsetY.
	 */
	public int height() {
		int height;
		switch (type) {
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 24: // '\030'
			height = 30;
			if (isPathing())
				height = 50;
			break;
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
		case 9: // '\t'
		case 10: // '\n'
		case 12: // '\f'
			height = 30;
			break;
		case 13: // '\r'
			height = 39;
			break;
		case 14: // '\016'
			height = 48;
			break;
		case 15: // '\017'
			height = 57;
			break;
		case 11: // '\013'
			height = 35;
			break;
		case 16: // '\020'
			height = 30;
			break;
		case 21: 
		case 22: 
		case 23:
			height = 129;
			break;
		case 18: // '\022'
			height = 26;
			break;
		case 20: // '\024'
			height = 20;
			break;
		case 17: // '\021'
			height = 138;
			break;
		case 19: // '\023'
			height = 5;
            break;
		default:
			height = 0;
            break;
		}
		return height;
	}

	public void tickNothing() {
	}

	public int offsetX() {
		int offsetX;
		switch (type) {
		case 17: // '\021'
			offsetX = -6;
			break;
		case 11: // '\013'
			offsetX = 7;
			break;
		case 12: // '\f'
		case 13: // '\r'
		case 14: // '\016'
		case 15: // '\017'
		case 21: 
		case 22: 
		case 23:
			offsetX = 0;
			break;
		case 18: // '\022'
			offsetX = 15;
			break;
		case 19: // '\023'
			offsetX = 9;
			break;
		case 20: // '\024'
			offsetX = 28;
			break;
		case 16: // '\020'
			offsetX = 13;
			break;
		default:
			offsetX = 0;
            break;
		}
		return offsetX;
	}

	public void tickStatic() {
	}

	/**
	 * Negative values lift taller sprites. Each stacked level 12..15 rises 9 more, from -9 to -36,
	 * while its height grows by 9.
	 */
	public int offsetY() {
		int offsetY = 0;
		switch (type) {
		case 12: // '\f'
			offsetY = -9;
			break;
		case 11: // '\013'
			offsetY = -17;
			break;
		case 13: // '\r'
			offsetY = -18;
			break;
		case 14: // '\016'
			offsetY = -27;
			break;
		case 15: // '\017'
			offsetY = -36;
			break;
		case 21: 
		case 22: 
		case 23:
			offsetY = -108;
			break;
		case 17: // '\021'
			offsetY = -122;
			break;
		case 16: // '\020'
			offsetY = -17;
			break;
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 24: // '\030'
			offsetY = 0;
			if (isPathing())
				offsetY = -10;
			break;
		case 18: // '\022'
			offsetY = -6;
			break;
		case 19: // '\023'
			offsetY = 7;
            break;
		default:
			offsetY = 0;
            break;
		}
		return offsetY;
	}

	/**
	 * Loops state 10's frames {0, 1, 2} at 200 each with no idle phase. frameTick 500 gives 500 /
	 * 200 = 2, frame 2, and 650 gives 3 % 3 = 0, frame 0 again.
	 */
	public void animateCycle() {
		prevFrame = frameIndex;
		frameIndex = frameSequences[type][(frameTick / frameDelays[type]) % frameSequences[type].length];
		if (frameIndex != prevFrame)
			SceneRenderer.drawPieceAt(this);
		frameTick += delta;
		if (frameTick < 0)
			frameTick = 0;
	}

	/**
	 * Cycles state 11 through phases 0, 1, 2, 3 and back to 0 while isActive() is false. Each
	 * phase ends once frameTick / phaseDelays[phase] passes its last frame, and frameTick then
	 * restarts at 0; for example phase 0 ends at 2500.
	 */
	public void animatePhases() {
		if (!isActive())
			if (frameTick / phaseDelays[phase] <= phaseFrames[phase].length - 1) {
				frameIndex = phaseFrames[phase][frameTick / phaseDelays[phase]];
				frameTick += delta;
				if (frameTick < 0)
					frameTick = 0;
			} else {
				switch (phase) {
					case 0: // '\0'
						phase = 1;
						break;
					case 1: // '\001'
						phase = 2;
						break;
					case 2: // '\002'
						phase = 3;
						break;
					case 3: // '\003'
						phase = 0;
                        break;
                    default:
                        break;
				}
				frameTick = 0;
			}
	}

	/**
	 * Runs only while phase is 1 and isActive() is false. frameTick 120 gives step 2, frame 2;
	 * past the last step the cell returns to phase 0 and frame 0.
	 */
	public void animateFlash() {
		if (!isActive() && phase != 0) {
			if (frameTick / flashDelays[phase] <= flashFrames[phase].length - 1) {
				prevFrame = frameIndex;
				frameIndex = flashFrames[phase][frameTick / flashDelays[phase]];
				if (frameIndex != prevFrame)
					SceneRenderer.drawPieceAt(this);
			} else {
				phase = 0;
				frameIndex = 0;
				SceneRenderer.drawPieceAt(this);
			}
			frameTick += delta;
			if (frameTick < 0)
				frameTick = 0;
		}
	}

	/**
	 * Loops state 18's six frames at 50 each, a cycle of 300. For example frameTick 320 gives 6 %
	 * 6 = 0, frame 0.
	 */
	public void animateSequence() {
		frameIndex = frameSequences[type][(frameTick / frameDelays[type]) % frameSequences[type].length];
		frameTick += delta;
		if (frameTick < 0)
			frameTick = 0;
	}

	/**
	 * Runs the fade started by startFade. For example frameTick 250 gives 255 - 63750 / 500 = 128.
	 * Once alpha reaches 0, phase returns to 0 and frameIndex stays 0.
	 */
	public void animateFade() {
		if (!isActive() && phase != 0) {
			// Alpha fades from 255 to 0 over 500 ms
			frameIndex = 255 - (frameTick * 255) / 500;
			if (frameIndex > 255)
				frameIndex = 255;
			if (frameIndex <= 0) {
				frameIndex = 0;
				phase = 0;
			}
			frameTick += delta;
			if (frameTick < 0)
				frameTick = 0;
		}
	}
}
