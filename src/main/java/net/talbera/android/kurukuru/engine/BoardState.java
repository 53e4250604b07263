/*
 * Static model of the current stage's board, shared by every caller through class fields.
 * loadStage parses one indexed binary asset into stage settings and a columns-by-rows grid of
 * Cell, where null marks a hole, and sets the counts and screen offsets. It must run before the
 * other board methods, which read cells, columns and rows. World positions use 10000 units per
 * cell. The projectX and projectY methods turn these into screen units of 1000 per pixel, and
 * cellIndexFromPoint and phaseOf map screen points back to cells.
 */
package net.talbera.android.kurukuru.engine;

import android.content.Context;

import net.talbera.android.game.AssetLoader;

public class BoardState
{
	public static String stageName;
	public static int stage;
	public static int timeLimit;
	public static boolean[] foeFlags;
	public static int scoreGoal;
	
	/**
	 * Indexed [x][y] with x below columns and y below rows; a null entry is a hole in the board.
	 */
	public static Cell[][] cells;
	public static boolean dirty;
	
	/**
	 * Recomputed by loadStage from the board size; a multiple of 30 and never negative.
	 */
	public static int offsetX = 0;
	
	/**
	 * Recomputed by loadStage; a multiple of 10 and never negative.
	 */
	public static int offsetY = 0;
	
	public static int columns;
	
	public static int rows;
	
	public static int moveLimit;

	public static int mapMode;

	public static int dropRate;
	
	public static int spawnRate;
	public static int startColumn;
	public static int startRow;
	public static int palette;
	public static int clearTarget;
	
	public static int lifeCount;
	
	public static int gameMode;
	
	public static int markedCount;
	
	public static int livePanelCount;
	
	public static int hazardCount;
	
	public static int specialCount;
	
	/**
	 * The live panel count right after loading, kept while livePanelCount changes during play.
	 */
	public static int initialLivePanelCount;
	
	public static Cell focusCell;
	
	public static int[] seedValues;
	
	public static int waterStyle;
	
	/**
	 * The number of marked cells at load time; countMarked recounts the current marks from the
	 * cells.
	 */
	public static int markedTotal;
	
	public static int comboCount;

	public static void loadSeedValues()
	{
		// Reads the bytes that generateSeedValues stored in record 1, field 0.
		byte[] bytes = GameScene.appLoop.saveData.readRecord(1, 0);
		seedValues = new int[bytes.length];
		for (int a = 0; a < bytes.length; a++)
		{
			// Masking with 255 undoes the sign of the byte, so a stored -96 reads back as 160.
			seedValues[a] = bytes[a] & 255;
		}
	}

	public static void setStage(int selected)
	{
		stage = selected;
	}

	public static void generateSeedValues(int count, int algorithm)
	{
		
		// Any algorithm other than 0 leaves count zeros and writes nothing.
		seedValues = new int[count];
		switch (algorithm)
		{
			case 0:
				for (int a = 0; a < seedValues.length; a++)
				{
					// Each value starts at a*4 and adds Utils.randomBelow(4); for a = 2 it starts
					// at 8.
					seedValues[a] = a * 4 + Utils.randomBelow(4);
				}
				
				byte[] bytes = new byte[seedValues.length];
				for (int a = 0; a < bytes.length; a++)
				{
					// The cast keeps only the low 8 bits. A value such as 161 is stored as -95 and
					// loadSeedValues turns it back into 161, but values above 255 wrap.
					bytes[a] = (byte) seedValues[a];
				}
				GameScene.appLoop.saveData.writeRecord(1, 0, bytes);
				break;
		}
	}

	public static void loadStage(Context context, String assetName, int index)
	{
		// The layout is: a 4-byte name length and the name, 5 foe flag bytes, 16 signed setting
		// bytes, 4 skipped bytes, columns*rows cell bytes, a 4-byte mark length, and then, if that
		// length is positive, columns*rows mark bytes.
		byte[] data = AssetLoader.readIndexedAsset(context, assetName, index);
		int ptr = 0;
		
		// length-prefixed stage name
		int len = Utils.readInt(data, ptr);
		byte[] bytes = new byte[len];
		ptr += 4;
		
		if (len > 0)
		{
			System.arraycopy(data, ptr, bytes, 0, len);
		}
		
		ptr += len;
		
		// The name bytes are decoded with the platform default charset.
		stageName = new String(bytes);
		
		foeFlags = new boolean[5];
		for (int a = 0; a < foeFlags.length; a++)
		{
			foeFlags[a] = data[ptr] > 0;
			ptr++;
		}
		
		// Each setting is one signed byte, so it lies between -128 and 127.
		moveLimit = (int) (data[ptr]);
		ptr++;
		
		timeLimit = (int) (data[ptr]);
		ptr++;
		
		scoreGoal = (int) (data[ptr]);
		ptr++;
		
		startColumn = (int) (data[ptr]);
		ptr++;
		
		startRow = (int) (data[ptr]);
		ptr++;
		
		comboCount = (int) (data[ptr]);
		ptr++;

		lifeCount = (int) (data[ptr]);
		ptr++;
		
		spawnRate = (int) (data[ptr]);
		ptr++;
		
		dropRate = (int) (data[ptr]);
		ptr++;
		
		mapMode = (int) (data[ptr]);
		ptr++;
		
		gameMode = (int) (data[ptr]);
		ptr++;
		
		clearTarget = (int) (data[ptr]);
		ptr++;
		
		waterStyle = (int) (data[ptr]);
		ptr++;
		
		palette = (int) (data[ptr]);
		ptr++;
		
		columns = (int) (data[ptr]);
		ptr++;
		
		rows = (int) (data[ptr]);
		ptr++;
		
		// For 4 columns and 3 rows this gives (240 - 90) / 2 - 60 = 15, which rounds down to 0.
		// For 3 columns and 3 rows it gives 30.
		offsetX = (int) ((240 - (columns + rows - 4) * 30) / 2) - 60;
		offsetX -= offsetX % 30;
		
		if (offsetX < 0)
		{
			offsetX = 0;
		}
		
		// For 4 columns and 4 rows this gives 125 - 20 = 105, which rounds down to 100.
		offsetY = (int) ((290 - (columns + rows - 4) * 10) / 2) - 20;
		offsetY -= offsetY % 10;
		
		if (offsetY < 0)
		{
			offsetY = 0;
		}

		// These four bytes are skipped without being read.
		ptr = ptr + 4;
		
		specialCount = 0;
		livePanelCount = 0;
		hazardCount = 0;

		cells = new Cell[columns][rows];

		// negative cell bytes leave a hole in the board
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < columns; x++)
			{
				// The byte is consumed even for a hole, so the pointer stays aligned with the
				// grid.
				if (data[ptr] < 0) { ptr++; continue; }
				if (true)
				{
					int cellIndex = y * columns + x;
					// Cell (x, y) gets index y*columns + x and its corner at (x*10000, y*10000) in
					// world units.
					cells[x][y] = new Cell(data[ptr], cellIndex, x * 10000, y * 10000, stage);
					
					
					if (cells[x][y].isLivePanel())
					{
						livePanelCount++;
					}
					
					if (cells[x][y].type == 9)
					{
						specialCount++;
					}
					
					if (cells[x][y].type == 6 || cells[x][y].type == 7)
					{
						hazardCount++;
					}
				}
				
				ptr++;
			}
		}
		
		initialLivePanelCount = livePanelCount;
		
		// The focus is picked after every cell exists, so it can only land on a live panel of this
		// stage.
		pickFocusCell(true);
		
		int markLength = Utils.readInt(data, ptr);
		ptr += 4;
		
		markedCount = 0;
		
		if (markLength > 0)
		{
			for (int y = 0; y < rows; y++)
			{
				for (int x = 0; x < columns; x++)
				{
					// A hole still takes one mark byte, so the mark bytes cover the whole grid.
					if (cells[x][y] == null) { ptr++; continue; }
					
					if (data[ptr] > 0)
					{
						markedCount++;
						cells[x][y].marked = true;
					}
					
					ptr++;
				}
			}
		}
		
		markedTotal = markedCount;
		
		dirty = false;
	}

	/**
	 * The class must match exactly, so items of a subclass stay. Each match is detached, dropped
	 * from the list and cleared from its cell.
	 */
	public static void removeSprites(Class spriteClass, EntityList list)
	{
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < columns; x++)
			{
				if (cells[x][y] == null) continue;
				
				if (cells[x][y].item == null) continue;
				
				if (cells[x][y].item.getClass().equals(spriteClass))
				{
					cells[x][y].item.detachFromBlock();
					list.remove(cells[x][y].item);
					cells[x][y].item = null;
				}
			}
		}
	}

	/**
	 * Unless force is set, a focus that is still a live panel is kept. Otherwise the first live
	 * panel in Utils.shuffledRange order becomes the focus, and focusCell stays null if there is
	 * none.
	 */
	public static void pickFocusCell(boolean force)
	{
		if (!force && focusCell != null && focusCell.isLivePanel())
		{
			return;
		}
		
		
	
		focusCell = null;
		
		int[] centeredOrder = Utils.shuffledRange(columns * rows, 0); 
		
		for (int a = 0; a < centeredOrder.length; a++)
		{
			// The index splits into a column (index % columns) and a row (index / columns); with 5
			// columns, index 12 is cell (2, 2).
			if (cells[centeredOrder[a] % columns][centeredOrder[a] / columns] != null && cells[centeredOrder[a] % columns][centeredOrder[a] / columns].isLivePanel())
			{
				focusCell = cells[centeredOrder[a] % columns][centeredOrder[a] / columns];
				focusCell.needsRefresh = true;
				return;
			}
		}
	}
	
	public static boolean isHardMode()
	{
		return gameMode == 2 || GameScene.mode == 1;
	}

	/**
	 * Only cells off the outer ring count; on a 5 by 5 board that means columns 1 to 3 and rows 1
	 * to 3.
	 */
	public static boolean isInnerPosition(int x, int y)
	{
		int cellX = x / 10000;
		int cellY = y / 10000;

		return (cellX > 0 && cellX < columns - 1 && cellY > 0 && cellY < rows - 1);
	}
	
	public static boolean isEdgeCell(Cell cell)
	{
		if (cell != null)
		{
			int x = cell.index % columns;
			int y = cell.index / columns;
		
			return (x == 0 || x == columns - 1 || y == 0 || y == rows - 1);
		}
		else
		{
			return false;
		}
	} 
	
	/**
	 * The cell types 12 to 15, 17 and 21 to 23 block the actor while it is below the cell's top.
	 */
	public static boolean isWallFor(Cell cell, Actor actor)
	{
		return isBelowTopOf(cell, actor, 17) || isBelowTopOf(cell, actor, 12) || isBelowTopOf(cell, actor, 13)
			|| isBelowTopOf(cell, actor, 14) || isBelowTopOf(cell, actor, 15) 
			|| isBelowTopOf(cell, actor, 21) || isBelowTopOf(cell, actor, 22)
			|| isBelowTopOf(cell, actor, 23);
	} 

	public static boolean isBelowTopOf(Cell cell, Actor actor, int spriteType)
	{
		// A null cell never matches. The actor must also be below the cell's top, cell.posZ +
		// cell.surfaceHeight.
		if (cell != null && cell.type == spriteType && actor.posZ < cell.posZ + cell.surfaceHeight)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isInsideTallCell(Actor actor)
	{
		int cellIndex = cellIndexAt(actor.posX, actor.posY);
		
		// Off the board the index is -1, so neighborCell yields null and no wall is reported.
		Cell cell = neighborCell(cellIndex, 0, 0);
		
		return isBelowTopOf(cell, actor, 17) || isBelowTopOf(cell, actor, 12) || isBelowTopOf(cell, actor, 13)
			|| isBelowTopOf(cell, actor, 14) || isBelowTopOf(cell, actor, 15) 
			|| isBelowTopOf(cell, actor, 21) || isBelowTopOf(cell, actor, 22)
			|| isBelowTopOf(cell, actor, 23);
	}

	public static int countLivePanels()
	{
		int count = 0;
		for (int x = 0; x < cells.length; x++)
		{
			for (int y = 0; y < cells[x].length; y++)
			{     
				// Holes have no cell, here and in resetAllCells.
				count = cells[x][y] != null && cells[x][y].isLivePanel() ? count + 1 : count;
			}
		}
		
		return count;
	} 
	
	// maps a screen point back to the index of the isometric cell under it
	public static int cellIndexFromPoint(int x, int y)
	{ 
		// Both constants are 300, so one cell spans 600 in the en value computed below.
		int offsetI = 30 * 10; 
		int offsetJ = 10 * 30;
		
		// Screen x is snapped down to a multiple of 30 pixels and screen y to a multiple of 10.
		int i = x / 1000;
		i /= 30;
		i *= 30;
		
		int j = y / 1000;
		j /= 10;
		j *= 10;
		
		// With zero offsets and 4 rows, cell (1, 0) projects to pixel (150, 10). That gives en =
		// 1500 + 300 - 1200 + 300 = 900, so cellX = 1, cellSpread = 0, cellY = 0 and the index is
		// 1.
		int en = i * 10 + j * 30 - offsetX * 10 - offsetY * 30 - rows * 30 * 10 + offsetI;
		
		if (en < 0) return -1;
		
		int cellX = en / (offsetI + offsetJ); 
		
		if (cellX >= columns)
		{
			return -1;
		}
		
		int screenY = y / 1000;
		screenY /= 10;
		screenY *= 10;
		
		int cellSpread = screenY - (cellX * 10) - offsetY;
		
		if (cellSpread < 0)
		{
			return -1;
		}
		
		int cellY = cellSpread / 10;
		
		if (cellY >= rows)
		{
			return -1;
		}
		
		return columns * cellY + cellX;
	} 
		
	/**
	 * Integer division truncates toward zero, so any x from -9999 to 9999 falls in column 0.
	 * Points off the board return -1.
	 */
	public static int cellIndexAt(int x, int y)
	{
		int cellX = x / 10000;
		int cellY = y / 10000;
		
		if (cellX < 0 || cellX >= columns || cellY < 0 || cellY >= rows)
		{
			return -1;
		}
		
		int index = columns * cellY + cellX;
		return index;
	}

	public static int projectX(Actor actor)
	{
		int x = actor.posX;
		int y = actor.posY;
		
		// The local shadows the field; shifting by rows*10000 keeps the term non-negative for any
		// point whose y is within the board.
		int columns = rows;
		
		// With 4 rows, x = 10000 and y = 0, this gives offsetX*1000 + 150000, which is pixel 150
		// past the offset.
		return offsetX * 1000 + ((columns * 10000 + x - y) * 30) / 10;
	}
	
	public static int projectY(Actor actor)
	{
		int x = actor.posX;
		int y = actor.posY;
		
		// Multiplying by 10 and dividing by 10 leaves x + y, so one cell step moves 10 pixels
		// down.
		return offsetY * 1000 + (x + y) * 10 / 10;
	}
	
	public static int projectX(int x, int y)
	{
		int columns = rows;
		
		return offsetX * 1000 + ((columns * 10000 + x - y) * 30) / 10;
	}
	
	public static int projectY(int x, int y)
	{
		return offsetY * 1000 + (x + y) * 10 / 10;
	}

	// starts each cell's effect, delaying every started one by a further 200
	public static void startCellEffects()
	{
		// Only cells whose startEffect returns true raise order, so the started effects get delays
		// of 200, 400, 600 and so on, with no gaps for holes.
		int order = 1;
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < columns; x++)
			{
				if (cells[x][y] != null && cells[x][y].startEffect(order * 200, 17))
				{
					order++;
				}
			}
		}
	}
	
	public static void updateCells()
	{
		for (int x = 0; x < columns; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				if (cells[x][y] == null) continue;
				cells[x][y].activate();
			}
		}
	}

	public static void highlightCellsOfType(int cellType)
	{
		for (int x = 0; x < columns; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				if (cells[x][y] == null) continue;
				if (cells[x][y].type != cellType) continue;
				
				cells[x][y].highlighted = true;
			}
		}
	}

	public static boolean isOnBoard(Actor actor)
	{
		return cellIndexAt(actor.posX, actor.posY) >= 0;
	} 

	public static Cell neighborCell(int index, int offsetX, int offsetY)
	{
		// The bounds are checked on the column and row, not only on the index. So with 5 columns,
		// index 9 at (4, 1) with offsetX +1 returns null instead of wrapping onto the next row.
		if (index < 0 || index >= columns * rows || index % columns + offsetX < 0 || index % columns + offsetX >= columns 
				|| index / columns + offsetY < 0 || index / columns + offsetY >= rows)
		{
			return null;
		}
		
		return cells[index % columns + offsetX][index / columns + offsetY];
	}

	public static void placeMarkedItems()
	{
		for (int x = 0; x < cells.length; x++)
		{
			for (int y = 0; y < cells[x].length; y++)
			{ 
				if (cells[x][y] != null && cells[x][y].marked)
				{
					// The effect is spawned for every marked cell, and the cell stores it in item.
					Missile effect = new Missile(57, stage);
					// The effect is spawned 5000 units in, at the middle of the cell, and 8000
					// above cell.posZ plus getOffset().
					effect.spawn(cells[x][y].posX + 5000, cells[x][y].posY + 5000, cells[x][y].posZ + cells[x][y].getSurfaceOffset() + 8000, 0);
					// Joins missileList, then renderList; a full renderList leaves it in neither. The
					// cell keeps its reference either way.
					if (GameScene.missileList.add(effect) >= 0)
					{
						if (GameScene.renderList.add(effect) < 0)
						{
							GameScene.missileList.remove(effect);
						}
					}
					
					cells[x][y].item = effect;
				} 
				
			}
		}
	}

	public static void unhighlightCellsOfType(int cellType)
	{
		for (int x = 0; x < columns; x++)
		{
			for (int y = 0; y < rows; y++)
			{
				if (cells[x][y] == null) continue;
				if (cells[x][y].type != cellType) continue;
				
				cells[x][y].highlighted = false;
			}
		}
	}

	public static int phaseOf(int x, int y)
	{
		int offsetI = 30 * 10; 
		int offsetJ = 10 * 30;
		
		int i = x / 1000;
		i /= 30;
		i *= 30;
		
		int j = y / 1000;
		j /= 10;
		j *= 10;
		
		// This en is the same value that cellIndexFromPoint divides by 600.
		int en = i * 10 + j * 30 - offsetX * 10 - offsetY * 30 - rows * 30 * 10 + offsetI;

		// The result is 0 in the first 300 units of a cell's span and 1 in the rest; en = 900
		// gives 1. Java's % keeps the sign, so a negative en gives 0.
		return (en % (offsetI + offsetJ)) < offsetJ ? 0 : 1;
	} 

	public static void releaseAllSprites()
	{
		for (int y = 0; y < rows; y++)
		{
			for (int x = 0; x < columns; x++)
			{ 
				if (cells[x][y] == null) continue; 
				if (cells[x][y].item == null) continue; 
				// Unlike removeSprites, this only detaches the items and clears the cells; they
				// stay in whatever lists hold them.
				cells[x][y].item.detachFromBlock();
				cells[x][y].item = null;
			}
		}

		
	}

	public static int countMarked()
	{
		int markCount = 0;
		
		for (int j = 0; j < rows; j++)
		{
			for (int i = 0; i < columns; i++)
			{
				if (cells[i][j] == null) continue;
				
				if (cells[i][j].marked)
				{
					markCount++;
				}
			}
		}

		return markCount;
	}

	public static int typeAt(int x, int y)
	{
		// This gives -1 both off the board and over a hole.
		Cell cell = neighborCell(cellIndexAt(x, y), 0, 0);
		return cell == null ? -1 : cell.type;
	}

	public static void tickAllCells()
	{
		for (int x = 0; x < cells.length; x++)
		{
			for (int y = 0; y < cells[x].length; y++)
			{ 
				// Holes have no cell. Turning panels and the tall types 11-23 sit in renderList
				// (beginPath, activate), which ticks them.
				if (cells[x][y] == null || cells[x][y].isPathing() || cells[x][y].isSpecial()) continue;
				cells[x][y].update();
			}
		}
	} 
	
	public static void resetAllCells()
	{
		for (int x = 0; x < cells.length; x++)
		{
			for (int y = 0; y < cells[x].length; y++)
			{
				if (cells[x][y] != null) cells[x][y].reset();
			}
		}
	}
	

}
