/*
 * Composes the game's frames: the board, the actors, the HUD strips, the result tables and the
 * credits, all drawn onto shared canvases. The board is pre-rendered as 30x10 tiles into the
 * off-screen boardPage. Scrolling shifts that page one grid step through boardBitmap and redraws
 * only the newly exposed column or row, and drawBackground copies a 240x290 window of it onto the
 * main canvas below a 15-px top strip. Actors are then drawn in list order from world positions in
 * thousandths, offset by Camera, followed by overlays, the fade, the HUD strips and the popups.
 * Most state lives in static fields, and timers such as animTimer, dialogTimer and popupTimer
 * advance by GameScene.deltaTime inside the draw methods, so each moves only while the method that
 * owns it is being called. createPages must run before any board or HUD drawing, and a load method
 * must run before anything reads imageSetCache.
 */
package net.talbera.android.kurukuru.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BitmapLayer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.game.ImageCache;
import net.talbera.android.kurukuru.screen.GameScreen;

/**
 * Overrides the text, number, fill and fade helpers of BaseRenderer. The pages, strips and image
 * caches are static, so they are shared by every instance and by static callers such as
 * showScoreAt. The instance holds the loop, view and context passed in through attach.
 */
public class SceneRenderer extends BaseRenderer {
    /**
     * Unlike the other timers it is private, and none of the reset methods clear it, so the
     * marker's blink phase carries over from one stage to the next.
     */
    private static int frameCounter; // target marker blink timer
    /**
     * When true, drawScorePopup puts an extra glyph 8 px left of the score. It is set only through
     * showScoreAt.
     */
    public static boolean popupPrefix;
    public static boolean resetFlag;
    /**
     * Shared animation clock in deltaTime units. drawTextRows, drawTimeAttackResult,
     * drawPlayerLabel, drawStageResult and drawLifeBonus advance it. prepareStage, resetAnim,
     * clearAnim, restartAnim, resetAll and startBonus zero it, so any of those resets also
     * restarts the blink phases that the others read from it.
     */
    public static int animTimer;
    /**
     * Countdown for the life-bonus banner. startBonus sets it to 2500, drawLifeBonus counts it
     * down to 0, and drawMainScene calls drawLifeBonus only while it is positive.
     */
    public static int bannerTimer;
    /**
     * Clock for the training hint gestures and the stage caption prompt. drawTrainingHint wraps it
     * back to 0 at 750 for kind 2 and at 1000 for kind 3, and showOk, resetAll, prepareStage and
     * loadTitleSet zero it.
     */
    public static int dialogTimer;
    /**
     * hitsValue, hitsX, hitsY and hitsTimer describe the floating hit counter. showHitsAt writes
     * them and drawFloatingHits reads and advances them. X and Y are in thousandths and relative
     * to the camera at the moment of the call.
     */
    public static int hitsValue;
    public static int hitsX;
    public static int hitsY;
    public static int hitsTimer;
    /**
     * The popup fields are filled by showScoreAt and consumed by drawScorePopup. Their positions
     * are fixed relative to the camera when the popup is created, so a popup does not follow later
     * camera movement.
     */
    public static int popupScore;
    public static int popupMultiplier;
    public static int popupX;
    public static int popupY;
    public static int popupMultiplierX;
    public static int popupTimer;
    public static int scoreFloatTimer;
    /**
     * colorShadow and hudColor have the same value, so the background behind the board and the HUD
     * strips are painted in one colour.
     */
    public final static int colorShadow = Color.rgb(0, 32, 64);
    /**
     * Black at alpha 160, used for the horizontal bars that drawPlayerLabel and drawLifeBonus put
     * behind their labels.
     */
    public final static int colorDim = Color.argb(160, 0, 0, 0);
    public final static int hudColor = Color.rgb(0, 32, 64);
    public final static int colorBrown = Color.rgb(167, 130, 84);
    /**
     * prepareStage uses colorDeepBlue as the minimap fill and colorLight as its border, and
     * drawMinimapDot paints dots in colorWhite.
     */
    public final static int colorDeepBlue = Color.rgb(16, 16, 48);
    public final static int colorLight = Color.rgb(240, 240, 240);
    public final static int colorWhite = Color.rgb(255, 255, 255);
    public final static int colorTeal = Color.rgb(0, 128, 128);
    /**
     * Translucent red used for the boss health bar in drawBoss.
     */
    public final static int colorRedDim = Color.argb(160, 240, 48, 48);
    public final static int colorRed = Color.rgb(255, 0, 0);
    public final static int colorBlue = Color.rgb(48, 48, 255);
    /**
     * Board page of 270x300 that holds the pre-rendered tiles. It is 30 px wider and 10 px taller
     * than the 240x290 window that drawBackground copies, which leaves one grid step in each
     * direction for the pending scroll offset.
     */
    public static BitmapLayer boardPage = null; // field image buffer
    public static CanvasRenderer boardCanvas = null; // field drawing canvas
    /**
     * Second 270x300 buffer, used only as scratch while a scroll step shifts boardPage.
     */
    public static BitmapLayer boardBitmap = null; // field render buffer
    public static CanvasRenderer boardCanvasAlt = null; // field render canvas
    /**
     * The two 240x15 strips are painted by drawScoreBar and drawLevelBar and pasted at the top and
     * bottom of the screen each frame. They change only when those methods or refresh are called.
     */
    public static BitmapLayer hudTop = null;
    public static CanvasRenderer hudTopCanvas = null;
    public static BitmapLayer hudBottom = null;
    public static CanvasRenderer hudBottomCanvas = null;
    /**
     * Minimap of 55x55, cleared by prepareStage. drawMinimapDot adds 4x4 dots on a 5-px grid of 11
     * columns and rows.
     */
    public static BitmapLayer minimapBitmap = null;
    public static CanvasRenderer minimapCanvas = null;
    public static ImageCache spriteCache = null;
    /**
     * Replaced by whichever load method ran last (loadImages, loadImagesAlt, loadSpriteSet or
     * loadMenuImages). Every draw method indexes it by image id, and alpha set on an image in it
     * persists for all later users of that image.
     */
    public static ImageCache imageSetCache = null; // image cache
    public static BitmapLayer buttonBitmap = null;
    /**
     * Scratch of 60x30 that drawPieceTrail uses to save part of boardPage and paste it back.
     */
    public static BitmapLayer stripBitmap = null;
    public static CanvasRenderer stripCanvas = null;
    public static BitmapLayer titleBitmap = null;
    public static CanvasRenderer titleCanvas = null;
    private final static int[] bonusTiles = { 8, 10 };
    private final static int[] bonusTiles2 = { 11, 10 };
    public static int tick = 0;
    public Context context;
    public GameSurfaceView surfaceView;
    /**
     * The main screen canvas that most instance draw methods target. attach does not set it, so it
     * must be non-null before those methods run.
     */
    public CanvasRenderer canvas;

    /**
     * Only wires in the loop. The pages and images still need createPages and one of the load
     * methods.
     */
    public SceneRenderer(AppLoop loop) {
        attach(loop);
    }

    /**
     * Draws the current frame of the highlight animation from image 81 near its start point. The
     * offsets -15 and -41 place the frame relative to that point, and +15 accounts for the board
     * sitting below the 15-px top strip. setAlpha changes the cached image 81 itself, so the alpha
     * stays in effect for later draws of that image.
     */
    private void drawHighlight() {
        // World and camera positions are each truncated to whole pixels before subtracting, so
        // sub-pixel parts are dropped separately rather than from the difference.
        int x = GameScene.highlight.startX / 1000 - Camera.camX / 1000 - 15;
        int y = GameScene.highlight.startY / 1000 - Camera.camY / 1000 - 41 + 15;
        imageSetCache.get(81).setAlpha(GameScene.highlight.alpha);

        canvas.drawImageRegion(imageSetCache.get(81), x, y, GameScene.highlight.srcX(),
                GameScene.highlight.srcY(), GameScene.highlight.getSpriteWidth(), GameScene.highlight.getSpriteHeight());
    }

    /**
     * Ignored while GameScene.mode is 2. x and y are in thousandths. The 48-px label is moved
     * left so that label and number are roughly centred on x.
     */
    public static void showHitsAt(int val, int x, int y) {
        if (GameScene.mode != 2) {
            hitsValue = val;
            int left = x - Camera.camX;
            // The shift widens by 4 px for each extra digit. Example: val 42 gives w = 28, so the
            // label starts 28 px left of x, and the two digits printed after the 48-px label end
            // 36 px right of x.
            int w = val / 100 > 0 ? 8 : val / 10 > 0 ? 4 : 0;
            w = 24 + w;
            hitsX = left - w * 1000;
            hitsY = y - Camera.camY;
            // Lasts 1200 deltaTime units, and drawFloatingHits counts it down.
            hitsTimer = 1200;
        }
    }

    /**
     * Ignored while GameScene.mode is 2. The x and y offsets stay in thousandths relative to the
     * camera, and popupTimer lets drawScorePopup show them for 1200 units.
     */
    public static void showScoreAt(int score, int multiplier, int x, int y, boolean prefix) {
        if (GameScene.mode != 2) {
            popupPrefix = prefix;
            popupScore = score;
            popupMultiplier = multiplier;
            popupX = x - Camera.camX;
            popupY = y - Camera.camY;
            popupTimer = 1200;
            // Centres score plus an optional "x multiplier" suffix. Example: score 250 and
            // multiplier 3 give w = 3*8 + 16 = 40, so the start moves 20 px left.
            // popupMultiplierX = start + (w-16)*1000 lands 24 px in, right after the three 8-px
            // digits, where drawScorePopup puts the separator glyph.
            if (score > 0) {
                int w = Utils.digitCount(score) * 8;
                if (multiplier >= 2) {
                    w = 16 + w;
                }
                popupX -= (w / 2) * 1000;
                int t = popupX;
                w = w - 16;
                popupMultiplierX = w * 1000 + t;
            } else {
                // For a non-positive score, shifts 12 px left to centre the 25-px label that
                // drawScorePopup draws for negative scores. Score 0 draws nothing, but its timer
                // still runs.
                popupX -= 12000;
            }
        }
    }

    /**
     * Draws one 30x10 tile of a cell image into boardPage at grid slot (gx, gy), since the slot is
     * multiplied by 30 and 10. A negative orient draws the cell's own width and height, starting
     * 60 px right of its source origin. Otherwise orient selects column orient%2 and row orient/2
     * of a two-column tile grid, for example orient 3 reads (srcX+30, srcY+10). A negative type
     * draws nothing.
     */
    public static void drawCellPiece(int type, int gx, int gy, Cell cell, int orient) {
        if (type >= 0) {
            if (orient < 0) {
                boardCanvas.drawImageRegion(imageSetCache.get(type), gx * 30, gy * 10,
                        cell.srcX() + 60, cell.srcY(), cell.width(), cell.height());
            } else {
                boardCanvas.drawImageRegion(imageSetCache.get(type), gx * 30, gy * 10,
                        cell.srcX() + orient % 2 * 30,
                        cell.srcY() + orient / 2 * 10, 30, 10);
            }
        }
    }

    /**
     * Works like drawCellPiece, but reads the tile grid from the image origin instead of the
     * cell's source rectangle and adds offsetY to the row. The cell argument is not read.
     */
    public static void drawCellSub(int type, int gx, int gy, Cell cell, int orient, int offsetY) {
        if (type >= 0) {
            boardCanvas.drawImageRegion(imageSetCache.get(type), gx * 30, gy * 10,
                    orient % 2 * 30, orient / 2 * 10 + offsetY, 30, 10);
        }
    }

    /**
     * Chooses an image and a tile lookup from the cell's type and draws one tile at (gx, gy) on
     * boardPage. A null cell and any type not listed, including 0, draw nothing. The palette-based
     * cases add BoardState.palette to a fixed base, so the palette selects among consecutive image
     * ids.
     */
    public static void drawSpriteCell(int gx, int gy, Cell cell, int orient) {
        int fallback = 27;
        if (cell != null) {
            switch (cell.type) {
                case 1:
                    // Type 1 follows the palette only in gameMode 0. In other modes it uses image
                    // 27.
                    drawCellOffset(BoardState.gameMode == 0 ? BoardState.palette + 15 : fallback, gx, gy, cell, orient);
                    break;

                case 2:
                    drawCellOffset(BoardState.palette + 15, gx, gy, cell, orient);
                    break;

                case 3:
                    drawCellOffset(BoardState.palette + 15, gx, gy, cell, orient);
                    break;

                case 4:
                    drawCellOffset(BoardState.palette + 19, gx, gy, cell, orient);
                    break;

                case 5:
                case 24:
                    drawCellOffset(BoardState.palette + 23, gx, gy, cell, orient);
                    break;

                case 6:
                case 7:
                    drawCellPiece(cell.imageId(), gx, gy, cell, orient);
                    break;

                case 8:
                    drawCellPiece(38, gx, gy, cell, orient);
                    break;

                case 9:
                    drawCellPiece(41, gx, gy, cell, orient);
                    break;

                case 10:
                    drawCellPiece(40, gx, gy, cell, orient);
                    break;

                // These types draw their base image through drawCellSub, which reads the tile from
                // the image origin and ignores the cell's source rectangle and frame.
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    drawCellSub(cell.baseImageId(), gx, gy, cell, orient, 0);
                    break;

                case 16:
                    drawCellPiece(39, gx, gy, cell, orient);
                    break;

                case 17:
                    // Type 17 picks the same image as type 1. Through offsetY 10 it reads the tile
                    // rows that type 1 uses at frameIndex 0, but without animation.
                    drawCellSub(BoardState.gameMode == 0 ? BoardState.palette + 15 : fallback, gx, gy, cell, orient, 10);
                    break;

                default:
                    break;
            }
        }
    }

    // Draws the raised cell at the given neighbour offset; returns false when nothing was drawn.
    public static boolean drawCellAt(int x, int y, int index, int dx, int dy, int offset) {
        // (dx, dy) goes straight to BoardState.neighborCell relative to index. offset uses the
        // same two-column layout as drawCellPiece, so offsets 6 to 9 reach the fourth and fifth
        // tile rows, at srcY+30 and srcY+40. The boolean result lets callers fall back to
        // drawSpriteCell for the same slot.
        Cell cell = BoardState.neighborCell(index, dx, dy);
        if (cell != null && cell.isPathing()) {
            int id = cell.imageId();
            if (id != -1) {
                boardCanvas.drawImageRegion(imageSetCache.get(id), x * 30, y * 10,
                        cell.srcX() + offset % 2 * 30,
                        cell.srcY() + offset / 2 * 10, 30, 10);
                return true;
            }
        }
        return false;
    }

    public static boolean isCellVisible(int x, int y, Cell cell) {
        // Bounding-box test in pixels against a window 240 wide whose vertical span is 15 to 305,
        // the 290 rows below the top strip. Example: a 60-px wide cell at x = -59 still overlaps
        // by 1 px, and at x = -60 it does not.
        return x < 240 && cell.width() + x > 0 && y < 305 && cell.height() + y > 15;
    }

    /**
     * Recycles each page bitmap, releases each page canvas, then drops the static references.
     * Every call is null-guarded, so it can run before createPages or twice in a row.
     */
    public static void releasePages() {
        if (boardPage != null)
            boardPage.recycle();
        if (boardBitmap != null)
            boardBitmap.recycle();
        if (hudTop != null)
            hudTop.recycle();
        if (hudBottom != null)
            hudBottom.recycle();
        if (minimapBitmap != null)
            minimapBitmap.recycle();
        if (stripBitmap != null)
            stripBitmap.recycle();

        if (boardCanvas != null)
            boardCanvas.release();
        if (boardCanvasAlt != null)
            boardCanvasAlt.release();
        if (hudTopCanvas != null)
            hudTopCanvas.release();
        if (hudBottomCanvas != null)
            hudBottomCanvas.release();
        if (minimapCanvas != null)
            minimapCanvas.release();
        if (stripCanvas != null)
            stripCanvas.release();

        boardPage = null;
        boardBitmap = null;
        hudTop = null;
        hudBottom = null;
        minimapBitmap = null;
        stripBitmap = null;
        boardCanvas = null;
        hudTopCanvas = null;
        hudBottomCanvas = null;
        minimapCanvas = null;
        stripCanvas = null;
        // Only asks the VM to reclaim the dropped bitmaps now.
        System.gc();
    }

    public static void showScoreAt(int score, int multiplier, int x, int y) {
        // Plain form with no prefix glyph.
        showScoreAt(score, multiplier, x, y, false);
    }

    /**
     * Animation frames are stacked 30 px apart below a 10-px band. Example: frameIndex 2, orient 3
     * reads (30, 10 + 60 + 10) = (30, 80).
     */
    public static void drawCellOffset(int type, int x, int y, Cell cell, int orient) {
        if (type >= 0) {
            boardCanvas.drawImageRegion(imageSetCache.get(type), x * 30, y * 10, orient % 2 * 30,
                    orient / 2 * 10 + cell.frameIndex * 10 * 3 + 10, 30, 10);
        }
    }

    /**
     * Splits a row-major board index into column and row, then centres boards smaller than 11 by
     * adding half the missing count. Example: with 7 columns, index 9 gives column 2 + (11-7)/2 =
     * 4, so the dot is at x 20. Dots stay on the bitmap until prepareStage repaints the map.
     */
    public static void drawMinimapDot(int index) {
        minimapCanvas.setColor(colorWhite);
        int x = index % BoardState.columns + (11 - BoardState.columns) / 2;
        int y = index / BoardState.columns + (11 - BoardState.rows) / 2;
        minimapCanvas.fillRect(x * 5, y * 5, 4, 4);
    }

    public static void drawPieceAt(Cell cell) {
        // rx and ry are the camera minus the pending scroll, which is the world point shown at
        // boardPage's origin. Subtracting it from the cell's world position gives page pixels, and
        // dividing by 30 and 10 gives the tile slot.
        int rx = Camera.camX - Camera.scrollX;
        int ry = Camera.camY - Camera.scrollY;
        int cx = (cell.pixelX - rx) / 1000 / 30;
        int cy = (cell.pixelY - ry) / 1000 / 10;
        if (isCellVisible(cx, cy, cell)) {
            // orient -1 makes drawSpriteCell use the cell's whole image region instead of a single
            // tile.
            drawSpriteCell(cx, cy, cell, -1);
        }
    }

    /**
     * Repaints a moving cell onto boardPage. It clears the area under the cell and then rebuilds a
     * block two tiles wide and four tiles tall, from (cx, cy) to (cx+1, cy+3), layer by layer from
     * back to front. In each slot, drawCellAt draws raised neighbours first; when it reports that
     * nothing was drawn, the flat tile of the same neighbour is drawn with drawSpriteCell instead.
     */
    public static void drawPieceCells(Cell cell) {
        int rx = Camera.camX - Camera.scrollX;
        int ry = Camera.camY - Camera.scrollY;
        // Overlap test in thousandths against the page rectangle that starts at (rx, ry), treating
        // the cell as 60000 wide and 30000 tall.
        if (cell.pixelX < boardPage.getWidth() * 1000 + rx && cell.pixelX + 60000 > rx
                && cell.pixelY < boardPage.getHeight() * 1000 + ry
                && cell.pixelY + 30000 > ry) {
            int cx = (cell.pixelX - rx) / 1000 / 30;
            int cy = (cell.pixelY - ry) / 1000 / 10;
            // Clears at the cell's exact pixel position, while the redrawn tiles snap to the 30x10
            // grid.
            boardCanvas.clearRect((cell.pixelX - rx) / 1000, (cell.pixelY - ry) / 1000, 60, 40);

            // Top-left slot: the farthest raised neighbour (-2,-1) has no fallback. Then come
            // neighbours (-1,-1) and (-1,0), each with its flat fallback, and finally the cell's
            // own tile 0 on top.
            drawCellAt(cx, cy, cell.index, -2, -1, 9);
            if (!drawCellAt(cx, cy, cell.index, -1, -1, 6)) {
                drawSpriteCell(cx, cy, BoardState.neighborCell(cell.index, -1, -1), 4);
            }
            if (!drawCellAt(cx, cy, cell.index, -1, 0, 5)) {
                drawSpriteCell(cx, cy, BoardState.neighborCell(cell.index, -1, 0), 3);
            }
            drawSpriteCell(cx, cy, cell, 0);

            // Top-right slot follows the same pattern with raised tiles 8, 7 and 4, flat tiles 5
            // and 2, and tile 1 of the cell last.
            drawCellAt(cx + 1, cy, cell.index, -1, -2, 8);
            if (!drawCellAt(cx + 1, cy, cell.index, -1, -1, 7)) {
                drawSpriteCell(cx + 1, cy, BoardState.neighborCell(cell.index, -1, -1), 5);
            }
            if (!drawCellAt(cx + 1, cy, cell.index, 0, -1, 4)) {
                drawSpriteCell(cx + 1, cy, BoardState.neighborCell(cell.index, 0, -1), 2);
            }
            drawSpriteCell(cx + 1, cy, cell, 1);

            // From the second row on, neighbour (0,0) goes through drawCellAt too, so a raised
            // cell shows its raised tile there, and only a flat one falls back to its own flat
            // tile.
            drawCellAt(cx, cy + 1, cell.index, -1, -1, 8);
            if (!drawCellAt(cx, cy + 1, cell.index, -1, 0, 7)) {
                drawSpriteCell(cx, cy + 1, BoardState.neighborCell(cell.index, -1, 0), 5);
            }
            if (!drawCellAt(cx, cy + 1, cell.index, 0, 0, 4)) {
                drawSpriteCell(cx, cy + 1, cell, 2);
            }

            // A neighbour that is missing or not raised gets its flat tile drawn over this slot. A
            // null neighbour reaches drawSpriteCell, which draws nothing for it.
            Cell rightCell = BoardState.neighborCell(cell.index, 0, 1);
            if (rightCell == null || !rightCell.isPathing()) {
                drawSpriteCell(cx, cy + 1, rightCell, 1);
            }

            drawCellAt(cx + 1, cy + 1, cell.index, -1, -1, 9);
            if (!drawCellAt(cx + 1, cy + 1, cell.index, 0, -1, 6)) {
                drawSpriteCell(cx + 1, cy + 1, BoardState.neighborCell(cell.index, 0, -1), 4);
            }
            if (!drawCellAt(cx + 1, cy + 1, cell.index, 0, 0, 5)) {
                drawSpriteCell(cx + 1, cy + 1, cell, 3);
            }

            Cell upCell = BoardState.neighborCell(cell.index, 1, 0);
            if (upCell == null || !upCell.isPathing()) {
                drawSpriteCell(cx + 1, cy + 1, upCell, 0);
            }

            // Third row: four layers from neighbour (-1,0) to (1,1), with each raised neighbour
            // taking precedence over its flat fallback.
            drawCellAt(cx, cy + 2, cell.index, -1, 0, 9);
            if (!drawCellAt(cx, cy + 2, cell.index, 0, 0, 6)) {
                drawSpriteCell(cx, cy + 2, cell, 4);
            }
            if (!drawCellAt(cx, cy + 2, cell.index, 0, 1, 5)) {
                drawSpriteCell(cx, cy + 2, BoardState.neighborCell(cell.index, 0, 1), 3);
            }
            if (!drawCellAt(cx, cy + 2, cell.index, 1, 1, 2)) {
                drawSpriteCell(cx, cy + 2, BoardState.neighborCell(cell.index, 1, 1), 0);
            }

            drawCellAt(cx + 1, cy + 2, cell.index, 0, -1, 8);
            if (!drawCellAt(cx + 1, cy + 2, cell.index, 0, 0, 7)) {
                drawSpriteCell(cx + 1, cy + 2, cell, 5);
            }
            if (!drawCellAt(cx + 1, cy + 2, cell.index, 1, 0, 4)) {
                drawSpriteCell(cx + 1, cy + 2, BoardState.neighborCell(cell.index, 1, 0), 2);
            }
            if (!drawCellAt(cx + 1, cy + 2, cell.index, 1, 1, 3)) {
                drawSpriteCell(cx + 1, cy + 2, BoardState.neighborCell(cell.index, 1, 1), 1);
            }

            // The bottom row ends with neighbours (1,2) and (2,1), drawn last so they can cover
            // the lower edge of the block.
            drawCellAt(cx, cy + 3, cell.index, 0, 0, 8);
            if (!drawCellAt(cx, cy + 3, cell.index, 0, 1, 7)) {
                drawSpriteCell(cx, cy + 3, BoardState.neighborCell(cell.index, 0, 1), 5);
            }
            if (!drawCellAt(cx, cy + 3, cell.index, 1, 1, 4)) {
                drawSpriteCell(cx, cy + 3, BoardState.neighborCell(cell.index, 1, 1), 2);
            }

            Cell bottomLeft = BoardState.neighborCell(cell.index, 1, 2);
            if (bottomLeft == null || !bottomLeft.isPathing()) {
                drawSpriteCell(cx, cy + 3, bottomLeft, 1);
            }

            drawCellAt(cx + 1, cy + 3, cell.index, 0, 0, 9);
            if (!drawCellAt(cx + 1, cy + 3, cell.index, 1, 0, 6)) {
                drawSpriteCell(cx + 1, cy + 3, BoardState.neighborCell(cell.index, 1, 0), 4);
            }
            if (!drawCellAt(cx + 1, cy + 3, cell.index, 1, 1, 5)) {
                drawSpriteCell(cx + 1, cy + 3, BoardState.neighborCell(cell.index, 1, 1), 3);
            }

            Cell bottomRight = BoardState.neighborCell(cell.index, 2, 1);
            if (bottomRight == null || !bottomRight.isPathing()) {
                drawSpriteCell(cx + 1, cy + 3, bottomRight, 0);
            }
        }
    }

    /**
     * Sets the cell's type to 0 so that drawSpriteCell, which draws nothing for type 0, leaves the
     * cell's own flat tiles blank while its neighbours are repainted. The type is then restored,
     * which does not happen if drawPieceCells throws.
     */
    public static void drawPieceTrailHelper(Cell cell) {
        int origType = cell.type;
        cell.type = 0;
        drawPieceCells(cell);
        cell.type = origType;
    }

    public static void drawPieceTrail(Cell cell) {
        // Works only for pathing cells. It erases the cell from boardPage, then draws the lower
        // part of its image one tile row down, with the page below that saved and pasted back.
        if (cell.isPathing()) {
            int rx = Camera.camX - Camera.scrollX;
            int ry = Camera.camY - Camera.scrollY;
            // Unlike drawPieceAt, cx and cy stay in boardPage pixels here. They become tile slots
            // only at col and row.
            int cx = (cell.pixelX - rx) / 1000;
            int cy = (cell.pixelY - ry) / 1000;
            if (isCellVisible(cx, cy, cell)) {
                drawPieceTrailHelper(cell);
                // stripBitmap (60×30) holds the page strip starting 20 px below the cell. That
                // strip is pasted back once the cell's lower half and its two front neighbours
                // have been drawn.
                stripCanvas.clearRect(0, 0, stripBitmap.getWidth(), stripBitmap.getHeight());
                // Negative positions are clamped to 0 so the copied region starts inside
                // boardPage. The paste later uses the same clamped point, so the saved pixels
                // return to where they came from.
                int px = cx >= 0 ? cx : 0;
                int py = cy >= 0 ? cy : 0;
                stripCanvas.drawImageRegion(boardPage, 0, 0, px, py + 20, 60, 30);

                int id = cell.imageId();
                if (id != -1) {
                    // Draws the 60x30 region of the cell image starting at srcY+20, 10 px below
                    // the cell. The flat tiles of neighbours (0,1) and (1,0) then go on the next
                    // tile row over it.
                    boardCanvas.drawImageRegion(imageSetCache.get(id), cx, cy + 10, cell.srcX(), cell.srcY() + 20, 60, 30);

                    int col = cx / 30;
                    int row = cy / 10;
                    drawSpriteCell(col, row + 1, BoardState.neighborCell(cell.index, 0, 1), 1);
                    drawSpriteCell(col + 1, row + 1, BoardState.neighborCell(cell.index, 1, 0), 0);

                    int ox = col * 30;
                    int oy = row * 10;

                    // The paste overwrites the 60x30 area starting 20 px below the cell and undoes
                    // anything drawn there since the copy.
                    boardCanvas.drawImageRegion(stripBitmap, px, py + 20, 0, 0, 60, 30);
                }
            }
        }
    }

    /**
     * Hides the floating hit counter at once by zeroing its timer. Its position and value stay as
     * they were.
     */
    public static void resetShake() {
        hitsTimer = 0;
    }

    /**
     * Hides the score popup at once. Its fields stay until the next showScoreAt.
     */
    public static void resetResult() {
        popupTimer = 0;
    }

    public void drawScoreLabel() {
        // Draws into the bottom strip, aligned from CANVAS_W. The stage is printed as two
        // zero-padded digits, so stage 4 shows 04 and values of 100 or more keep only their last
        // two digits.
        hudBottomCanvas.drawImageRegion(imageSetCache.get(48), GameScreen.CANVAS_W - 78, 3, 0, 20, 50, 10);
        drawNumber(hudBottomCanvas, imageSetCache.get(3), GameScene.stage, 2, GameScreen.CANVAS_W - 23, 3, 10, 10, 0, 8, 10, 1, true);
    }

    /**
     * Rebuilds all of boardPage from the camera position. It clears the page to transparent, then
     * fills 240000/marginX+1 columns and 290000/marginY+1 grid rows, one more of each than the
     * window needs. The steps are in thousandths and must be non-zero. Example: a 30000 step gives
     * 9 columns, matching the 270-px page width.
     */
    public void drawGrid() {
        boardCanvas.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < 240000 / Camera.marginX + 1; i++) {
            for (int i2 = 0; i2 < 290000 / Camera.marginY + 1; i2++) {
                drawGridCell(Camera.camX, Camera.camY, i, i2);
            }
        }
    }

    /**
     * Shifts boardPage one grid step once the pending scroll reaches a step in either direction,
     * and redraws only the exposed column. The shifted copy goes into boardBitmap first, then
     * boardPage is cleared and the copy drawn back at its origin, so source and destination are
     * never the same bitmap. With scrollX from 0 to just under marginX nothing happens.
     */
    public void drawHorizontalScroll() {
        if (Camera.scrollX < 0) { // scroll left
            boardCanvasAlt.clearCanvas();
            // Scrolling left moves the page content one step right, and column 0 is rebuilt from
            // the world point one step left of the page origin. Camera.scrollX is not changed
            // here, so the shift repeats on every call while scrollX stays negative.
            boardCanvasAlt.drawImageRegion(boardPage, Camera.marginX / 1000, 0, 0, 0, boardPage.getWidth() - Camera.marginX / 1000, boardPage.getHeight());
            boardCanvas.clearCanvas();
            boardCanvas.drawImage(boardBitmap, 0, 0);
            for (int i = 0; i < 290000 / Camera.marginY + 1; i++) {
                drawGridCell(Camera.camX - Camera.scrollX - Camera.marginX, Camera.camY, 0, i);
            }
            return;
        }
        if (Camera.scrollX >= Camera.marginX) { // scroll right
            boardCanvasAlt.clearCanvas();
            // Scrolling right moves the content one step left, and the last column, at index
            // 240000/marginX, is rebuilt from camX. Both directions use Camera.camY for the rows.
            boardCanvasAlt.drawImageRegion(boardPage, 0, 0, Camera.marginX / 1000, 0, boardPage.getWidth() - Camera.marginX / 1000, boardPage.getHeight());
            boardCanvas.clearCanvas();
            boardCanvas.drawImage(boardBitmap, 0, 0);
            for (int i = 0; i < 290000 / Camera.marginY + 1; i++) {
                drawGridCell(Camera.camX, Camera.camY, 240000 / Camera.marginX, i);
            }
        }
    }

    /**
     * Vertical counterpart of drawHorizontalScroll. It shifts by marginY and rebuilds row 0 when
     * scrolling up, or row 290000/marginY when scrolling down, across every column.
     */
    public void drawVerticalScroll() {
        if (Camera.scrollY < 0) { // scroll up
            boardCanvasAlt.clearCanvas();
            boardCanvasAlt.drawImageRegion(boardPage, 0, Camera.marginY / 1000, 0, 0, boardPage.getWidth(), boardPage.getHeight() - Camera.marginY / 1000);
            boardCanvas.clearCanvas();
            boardCanvas.drawImage(boardBitmap, 0, 0);
            for (int i = 0; i < 240000 / Camera.marginX + 1; i++) {
                drawGridCell(Camera.camX, Camera.camY - Camera.scrollY - Camera.marginY, i, 0);
            }
            return;
        }
        if (Camera.scrollY >= Camera.marginY) { // scroll down
            boardCanvasAlt.clearCanvas();
            boardCanvasAlt.drawImageRegion(boardPage, 0, 0, 0, Camera.marginY / 1000, boardPage.getWidth(), boardPage.getHeight() - Camera.marginY / 1000);
            boardCanvas.clearCanvas();
            boardCanvas.drawImage(boardBitmap, 0, 0);
            for (int i = 0; i < 240000 / Camera.marginX + 1; i++) {
                drawGridCell(Camera.camX, Camera.camY, i, 290000 / Camera.marginY);
            }
        }
    }

    /**
     * Clears only scoreFloatTimer and resetFlag. The animation and dialog clocks are reset by
     * resetAll, resetAnim and the like.
     */
    @Override
    public void reset() {
        scoreFloatTimer = 0;
        resetFlag = false;
    }

    public void createPages() {
        // Releases any earlier pages first, so calling it again drops the old bitmaps before
        // allocating new ones. It then creates the sizes that the drawing code assumes: a 270x300
        // board and scratch, 240x15 strips, a 55x55 minimap and a 60x30 strip.
        releasePages();
        boardPage = BitmapLayer.create(270, 300);
        boardCanvas = boardPage.getCanvas();
        boardBitmap = BitmapLayer.create(270, 300);
        boardCanvasAlt = boardBitmap.getCanvas();
        hudTop = BitmapLayer.create(240, 15);
        hudBottom = BitmapLayer.create(240, 15);
        hudTopCanvas = hudTop.getCanvas();
        hudBottomCanvas = hudBottom.getCanvas();
        minimapBitmap = BitmapLayer.create(55, 55);
        minimapCanvas = minimapBitmap.getCanvas();
        stripBitmap = BitmapLayer.create(60, 30);
        stripCanvas = stripBitmap.getCanvas();
    }

    public void loadImages(int palette) {
        // Adds the palette to the palette-dependent ids. When clearTarget is negative, -1 takes
        // the place of id 44.
        int[] baseIds = { 3, 4, 8, 9,
                palette + 10, palette + 15, palette + 19, palette + 23, palette + 28, palette + 33,
                38, 40, 41, 39, 45, 42, 43, 46, 47, 48, 49,
                palette + 50, 54, 56, 55, 57, 58, 59, 60, 61, 62, 70,
                BoardState.clearTarget >= 0 ? 44 : -1, 81, 73 };

        // Loads the list through the loop. imageSetCache is then pointed at the loop's cache, so
        // both refer to the same cache object.
        appLoop.loadImages(baseIds, "IMG", 85);
        imageSetCache = appLoop.imageCache;
    }

    public void drawScreenOverlay(int time, int total, int timeBonus, int rowBonus) {
        // Staged result table drawn over whatever is already on the canvas, without clearing it.
        // Rows appear as time passes 1500, 2400, 2700, 3000, 3600 and 4200, so rising time over
        // successive frames reveals them one by one. Each row is a 110x10 label, a glyph at x 134,
        // a count, a glyph at x 180 and a bonus value.
        if (time >= 1500) {
            drawCentered(canvas, imageSetCache.get(48), 50, 0, 80, 60, 10);
        }

        if (time >= 2400) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 100, 0, 90, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 100, 50, 20, 13, 10);

            int seconds = GameScene.playTime / 1000;
            // Mode 2 shifts the digits a full stride for each skipped leading zero, so 45 in three
            // slots at x 150 prints at 160 and 170, right-aligned.
            drawNumber(canvas, imageSetCache.get(3), seconds, 3, 150, 100, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 180, 100, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), timeBonus, 4, 190, 100, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 2700) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 130, 0, 110, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 130, 50, 20, 13, 10);

            // Values below 5 show as 0.
            int secs = GameScene.timeLeft < 5 ? 0 : GameScene.timeLeft;
            drawNumber(canvas, imageSetCache.get(3), secs, 3, 150, 130, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 180, 130, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), rowBonus, 4, 190, 130, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 3000) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 160, 0, 120, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 160, 50, 20, 13, 10);

            drawNumber(canvas, imageSetCache.get(3), GameScene.collectedCount, 3, 150, 160, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 180, 160, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), rowBonus, 4, 190, 160, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 3600) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 190, 0, 100, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 190, 50, 20, 13, 10);

            drawNumber(canvas, imageSetCache.get(3), GameScene.defeatedCount, 3, 150, 190, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 180, 190, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), rowBonus, 4, 190, 190, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 4200) {
            canvas.drawImageRegion(imageSetCache.get(48), 80, 240, 0, 130, 60, 10);
            drawNumber(canvas, imageSetCache.get(3), total, 6, 150, 240, 10, 10, 0, 8, 10, 1, false);

            // Nothing is drawn for an empty stage name. Otherwise the name is wrapped in literal
            // quote characters.
            if (BoardState.stageName.length() > 0) {
                drawText(canvas, font(1), "" + '"' + BoardState.stageName + '"', 80, 280, 10, 14, 10);
            }
        }
    }

    public void drawTextRows(int time, int first, int second, int stageIndex, int fifth, int sixth, int seventh, int eighth, int ninth, int total) {
        // Unlike drawScreenOverlay, it clears the canvas first, pastes the HUD strips last and
        // advances animTimer itself. Rows appear at 1500, 2000, 2500, 3000 and 3500, and at 4000
        // the total and two animated 24x26 frames appear.
        fillCanvas(canvas, hudColor);

        if (time >= 500)
            drawCentered(canvas, imageSetCache.get(48), 50, 0, 80, 60, 10);

        if (time >= 1500) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 90, 0, 90, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 90, 50, 20, 13, 10);

            int seconds = GameScene.playTime / 1000;
            drawNumber(canvas, imageSetCache.get(3), seconds, 2, 150, 90, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 170, 90, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), first, 4, 180, 90, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 2000) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 120, 0, 120, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 120, 50, 20, 13, 10);

            drawNumber(canvas, imageSetCache.get(3), GameScene.collectedCount, 2, 150, 120, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 170, 120, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), second, 4, 180, 120, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 2500) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 150, 0, 100, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 150, 50, 20, 13, 10);

            drawNumber(canvas, imageSetCache.get(3), GameScene.defeatedCount, 2, 150, 150, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 170, 150, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), second, 4, 180, 150, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 3000) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 180, 0, 170, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 180, 50, 20, 13, 10);

            // Lives are shown minus one, the same count of icons that drawLevelBar draws.
            // stageIndex must be a valid index into both stageRecords and stageTargets.
            int lives = GameScene.playerObject.lives - 1;
            int record = GameScene.stageRecords[stageIndex];
            drawNumber(canvas, imageSetCache.get(3), lives, 2, 150, 180, 10, 10, 0, 8, 10, 2, false);
            canvas.drawImageRegion(imageSetCache.get(3), 170, 180, 100, 8, 10, 10);
            drawNumber(canvas, imageSetCache.get(3), record, 5, 180, 180, 10, 10, 0, 8, 10, 1, false);
        }
        if (time >= 3500) {
            canvas.drawImageRegion(imageSetCache.get(48), 20, 210, 0, 180, 110, 10);
            canvas.drawImageRegion(imageSetCache.get(48), 134, 210, 50, 20, 13, 10);

            int target = GameScene.stageTargets[stageIndex];
            drawNumber(canvas, imageSetCache.get(3), target, 5, 160, 210, 10, 10, 0, 8, 10, 2, false);
        }
        if (time >= 4000) {
            canvas.drawImageRegion(imageSetCache.get(48), 80, 250, 0, 130, 60, 10);
            drawNumber(canvas, imageSetCache.get(3), total, 6, 150, 250, 10, 10, 0, 8, 10, 1, false);

            // animTimer/300 % 2 switches the source x between 72 and 96 every 300 units, which
            // animates both frames.
            canvas.drawImageRegion(imageSetCache.get(8), 164, 272, animTimer / 300 % 2 * 24 + 72, 26, 24, 26);
            canvas.drawImageRegion(imageSetCache.get(9), 194, 272, animTimer / 300 % 2 * 24 + 72, 26, 24, 26);
        }

        canvas.drawImage(hudTop, 0, 0);
        canvas.drawImage(hudBottom, 0, GameScreen.CANVAS_H - 15);
        // Advanced after drawing, and reset to 0 if it ever goes negative, for example after int
        // overflow or a negative deltaTime.
        animTimer += GameScene.deltaTime;
        if (animTimer < 0)
            animTimer = 0;
    }

    public void drawBonusRows(int time, int total, boolean cleared, int lifeBonus) {
        // Result rows for the bonus game modes, drawn over the scene without clearing. Before 1500
        // a different caption shows only while playTime is 0.
        if (time >= 1500) {
            drawCentered(canvas, imageSetCache.get(48), 50, 0, 80, 60, 10);
        } else if (GameScene.playTime == 0) {
            drawCentered(canvas, imageSetCache.get(48), 150, 0, 160, 70, 10);
        }

        // count is the number of icons to list: markedTotal minus markedCount in gameMode 1, the
        // player's dropCount in gameMode 2, and 0 otherwise.
        int count = 0;
        switch (BoardState.gameMode) {
            case 1:
                count = BoardState.markedTotal - BoardState.markedCount;
                break;
            case 2:
                count = GameScene.playerObject.dropCount;
                break;
            default:
                break;
        }

        // From 2500 the icons are revealed one per 50 units, eight per row at 23-px spacing.
        // Example: at time 2700 at most 4 show, and icon 9 would sit at (51, 113).
        if (time >= 2500) {
            if (count > (time - 2500) / 50) {
                count = (time - 2500) / 50;
            }

            for (int i = 0; i < count; ++i) {
                canvas.drawImageRegion(imageSetCache.get(57), i % 8 * 23 + 28, i / 8 * 23 + 90, 0, 0, 22, 22);
            }
        }

        // The later rows wait until every icon is out. With 12 icons the bonus line appears at
        // 3600 and the total at 4100.
        if (time >= count * 50 + 3000) {
            if (cleared) {
                switch (BoardState.gameMode) {
                    case 1: {
                        canvas.drawImageRegion(imageSetCache.get(48), 10, 180, 0, 90, 110, 10);
                        canvas.drawImageRegion(imageSetCache.get(48), 130, 180, 50, 20, 13, 10);
                        int seconds = GameScene.playTime / 1000;
                        // 1000 per full group of four stages, so stage 9 gives 2000. The value is
                        // only displayed here and not added to total.
                        int bonus = GameScene.stage / 4 * 1000;
                        drawNumber(canvas, imageSetCache.get(3), seconds, 3, 140, 180, 10, 10, 0, 8, 10, 2, false);
                        canvas.drawImageRegion(imageSetCache.get(3), 170, 180, 100, 8, 10, 10);
                        drawNumber(canvas, imageSetCache.get(3), bonus, 4, 180, 180, 10, 10, 0, 8, 10, 1, false);
                        break;
                    }
                    case 2: {
                        // 10000 per full group of four stages, drawn as text in the bitmap font.
                        int bonus = GameScene.stage / 4 * 10000;
                        drawTextCentered(canvas, font(1), "SPECIAL BONUS +" + bonus, 0, 180, 10, 14, 10, canvas.canvas.getWidth());
                        break;
                    }
                    default:
                        break;
                }
            } else if (lifeBonus > 0) {
                drawTextCentered(canvas, font(1), "LIFE BONUS +" + lifeBonus, 0, 200, 10, 14, 10, canvas.canvas.getWidth());
            } else {
                drawCentered(canvas, imageSetCache.get(48), 200, 0, 150, 80, 10);
            }
        }

        if (time >= count * 50 + 3500 && cleared) {
            canvas.drawImageRegion(imageSetCache.get(48), 80, 220, 0, 130, 60, 10);
            drawNumber(canvas, imageSetCache.get(3), total, 6, 150, 220, 10, 10, 0, 8, 10, 1, false);
        }

        // These blinking extras need time of at least 100000. The cleared label hides in one of
        // every three 400-unit slices of animTimer, the life icon switches frames every 300 units,
        // and alternateSkin picks image 9 over 8.
        if (time >= 100000) {
            if (cleared && animTimer / 400 % 3 != 2) {
                drawCentered(canvas, imageSetCache.get(48), 270, 0, 140, 80, 10);
            }

            if (lifeBonus > 0) {
                canvas.drawImageRegion(imageSetCache.get(GameScene.alternateSkin ? 9 : 8), 189, 261,
                        animTimer / 300 % 2 * 24 + 72, 26, 24, 26);
            }
        }
    }

    /**
     * Fills the target's full canvas size with one colour, and the target keeps that colour set
     * afterwards.
     */
    @Override
    public void fillCanvas(CanvasRenderer target, int color) {
        target.setColor(color);
        target.fillRect(0, 0, target.canvas.getWidth(), target.canvas.getHeight());
    }

    /**
     * Centres a w-wide source region by integer division, so an odd leftover puts the extra pixel
     * on the right. Example: width 240 and w 90 give x 75.
     */
    @Override
    public void drawCentered(CanvasRenderer target, BitmapLayer sprite, int y, int srcX,
            int srcY, int w, int h) {
        target.drawImageRegion(sprite, (target.canvas.getWidth() - w) / 2, y, srcX, srcY, w,
                h);
    }

    /**
     * Prints value as at most digitCount glyphs, where digit n is read from srcX + n*glyphW. div
     * starts at 10^(digitCount-1), so higher digits are dropped: 1234 in 3 slots prints 234. The
     * last slot always prints, so 0 shows as a single 0. mode decides how far skipped zeros shift
     * the rest: 0 by half a stride, 1 not at all (left-aligned), any other value by a full stride
     * (right-aligned).
     */
    @Override
    public void drawNumber(CanvasRenderer target, BitmapLayer sprite, int value, int digitCount,
            int x, int y, int glyphW, int glyphH, int srcX, int srcY,
            int stride, int mode, boolean padZero) {
        int div = 1;
        int leading = 1;
        int numWidth = mode == 0 ? 2 : 1;
        int offsetAccum = 0;

        for (int i = 0; i < digitCount - 1; i++) {
            div *= 10;
        }

        int printed = 0;
        for (int i = 0; i < digitCount; i++) {
            int num = value / div % 10;
            div /= 10;

            // leading zeros are skipped, shifting the rest unless mode is 1
            if (num == 0 && !padZero && leading != 0 && i < digitCount - 1) {
                if (mode != 1) {
                    // Integer division, so with stride 9 and mode 0 each skipped zero adds 4 px.
                    offsetAccum = stride / numWidth + offsetAccum;
                }
            } else {
                // printed counts only the glyphs drawn, so the digits pack together after the
                // accumulated offset.
                target.drawImageRegion(sprite, offsetAccum + x + stride * printed, y,
                        srcX + glyphW * num, srcY, glyphW, glyphH);
                printed++;
                leading = 0;
            }
        }
    }

    /**
     * Maps each character to a cell of a 16-column font sheet that starts at space (code 32):
     * index % 16 is the column and index / 16 the row. Example: 'A' (65) is index 33, column 1,
     * row 2. Glyphs sit at a fixed stride, and a null string draws nothing.
     */
    @Override
    public void drawText(CanvasRenderer target, BitmapLayer sprite, String text, int x, int y,
            int glyphW, int glyphH, int stride) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                int index = text.charAt(i) - 32;
                target.drawImageRegion(sprite, x + i * stride, y, index % 16 * glyphW, index / 16 * glyphH, glyphW, glyphH);
            }
        }
    }

    /**
     * Centres within w on the assumption that every character takes stride pixels, with x as the
     * left edge of the span. Example: 10 characters at stride 10 in a 240-px span start at x + 70.
     */
    @Override
    public void drawTextCentered(CanvasRenderer target, BitmapLayer sprite, String text, int x, int y,
            int glyphW, int glyphH, int stride, int w) {
        if (text != null) {
            drawText(target, sprite, text, x
                    + (w - text.length() * stride) / 2, y, glyphW, glyphH,
                    stride);
        }
    }

    /**
     * Same centring with the width scaled by scale/1000, so 2000 doubles it, and the glyphs are
     * drawn by drawHorizontalLabel at that scale. Example: "123" at stride 10, scale 2000 and w
     * 240 starts at x + 90.
     */
    @Override
    public void drawScaledTextCentered(CanvasRenderer target, BitmapLayer sprite, String text, int x, int y,
            int glyphW, int glyphH, int stride, int w, int scale) {
        if (text != null) {
            drawHorizontalLabel(target, sprite, text, x + (w - text.length() * stride
                    * scale / 1000) / 2, y, glyphW, glyphH, stride, scale);
        }
    }

    /**
     * Does nothing for a null buffer.
     */
    public void setAlpha(BitmapLayer alphaBuf, int alphaVal) {
        if (alphaBuf != null) {
            alphaBuf.setAlpha(alphaVal);
        }
    }

    /**
     * Reads the view and its context from the loop, so loop.appView must already be set.
     */
    public void attach(AppLoop loop) {
        appLoop = loop;
        surfaceView = loop.appView;
        context = loop.appView.context;
    }

    public void drawPieceByType(Cell cell) {
        // Dispatches a cell actor to the routine for its type, drawing on the main canvas rather
        // than boardPage. Types 6 to 10, 0 and any other type not listed draw nothing here.
        switch (cell.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 24:
                drawCellBlockAt(cell);
                break;

            case 11:
                drawCellMarker(cell);
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 21:
            case 22:
            case 23:
                drawCellPieceSide(cell);
                break;

            case 16:
                drawCellPieceGlow(cell);
                break;

            case 17:
                drawCellPieceBase(cell);
                break;

            case 18:
                drawCellPieceFront(cell);
                break;

            case 19:
            case 20:
                drawCellPieceBack(cell);
                break;

            default:
                break;
        }
    }

    public void drawPartner(Partner partner) {
        // Centres the sprite horizontally on the projected point and lifts it by posZ. The
        // sprite's bottom ends 3 px below the projected point, and +15 places it below the top
        // strip. Most of the actor draw methods below use this placement.
        int x = BoardState.projectX(partner) / 1000 - Camera.camX / 1000 - partner.spriteWidth / 2;
        int y = BoardState.projectY(partner) / 1000 - partner.posZ / 1000 - Camera.camY / 1000 - partner.spriteHeight + 3 + 15;
        canvas.drawImageRegion(imageSetCache.get(partner.imageId()), x, y, partner.srcX(), partner.srcY(),
                partner.spriteWidth, partner.spriteHeight);
    }

    public void drawThrower(Thrower thrower) {
        // Same placement as drawPartner, using the thrower's own frame.
        int x = BoardState.projectX(thrower) / 1000 - Camera.camX / 1000 - thrower.spriteWidth / 2;
        int y = BoardState.projectY(thrower) / 1000 - thrower.posZ / 1000 - Camera.camY / 1000 - thrower.spriteHeight
                + 3 + 15;

        canvas.drawImageRegion(imageSetCache.get(thrower.imageId()), x, y, thrower.srcX(),
                thrower.srcY(), thrower.spriteWidth, thrower.spriteHeight);
    }

    /**
     * Draws actors at their raw world position with no camera offset or projection, for the ending
     * credits. Only actors whose isActive() is false are drawn, and the HUD strips are pasted on
     * top at the end.
     */
    public void drawCast(EntityList actors) {
        for (int i = 0; i < actors.capacity; i++) {
            Actor actor = actors.get(i);
            if (actor != null && !actor.isActive()) {
                BitmapLayer actorImage = imageSetCache.get(actor.imageId());
                // Restores full alpha first, since the cached image may still carry alpha from an
                // earlier overlay.
                actorImage.setAlpha(255.0F);

                int x;
                int y;
                // scale is in thousandths. When it is not 1000 the sprite is stretched and
                // re-centred: a 24x32 sprite at 1500 draws 36x48, starting 18 px left of posX and
                // ending at its foot.
                if (actor.scale != 1000) {
                    x = actor.posX / 1000 - actor.spriteWidth * actor.scale / 2000;
                    y = actor.posY / 1000 - actor.posZ / 1000
                            - actor.spriteHeight * actor.scale / 1000;
                    canvas.drawImageRegionAt(actorImage, x, y, actor.spriteWidth * actor.scale / 1000,
                            actor.spriteHeight * actor.scale / 1000, actor.srcX(),
                            actor.srcY(), actor.spriteWidth, actor.spriteHeight);
                } else {
                    x = actor.posX / 1000 - actor.spriteWidth / 2;
                    y = actor.posY / 1000 - actor.posZ / 1000 - actor.spriteHeight;

                    canvas.drawImageRegion(actorImage, x, y, actor.srcX(),
                            actor.srcY(), actor.spriteWidth, actor.spriteHeight);
                }

                if (actor instanceof Ball) {
                    drawBallShield((Ball) actor, x, y);
                }

                // Hopper impact is stored ×1000. Its overlay frame sits one sprite width to the right
                // of the base frame.
                if (actor instanceof Hopper) {
                    actorImage.setAlpha(((Hopper) actor).impact / 1000);
                    if (actor.scale != 1000) {
                        canvas.drawImageRegionAt(actorImage, x, y,
                                actor.spriteWidth * actor.scale / 1000,
                                actor.spriteHeight * actor.scale / 1000,
                                actor.srcX() + actor.spriteWidth,
                                actor.srcY(), actor.spriteWidth, actor.spriteHeight);
                    } else {
                        canvas.drawImageRegion(actorImage, x, y,
                                actor.srcX() + actor.spriteWidth,
                                actor.srcY(), actor.spriteWidth, actor.spriteHeight);
                    }
                    actorImage.setAlpha(255.0F);
                }

                if (actor instanceof Pulse) {
                    actorImage.setAlpha(((Pulse) actor).charge / 1000);

                    if (actor.scale != 1000) {
                        canvas.drawImageRegionAt(actorImage, x, y,
                                actor.spriteWidth * actor.scale / 1000,
                                actor.spriteHeight * actor.scale / 1000,
                                actor.srcX(),
                                actor.srcY() + 26,
                                actor.spriteWidth, actor.spriteHeight);
                    } else {
                        canvas.drawImageRegion(
                                actorImage,
                                x,
                                y,
                                actor.srcX(),
                                actor.srcY() + 26,
                                actor.spriteWidth, actor.spriteHeight);
                    }
                    imageSetCache.get(actor.imageId()).setAlpha(255.0F);
                }
            }
        }

        canvas.drawImage(hudTop, 0, 0);
        canvas.drawImage(hudBottom, 0, GameScreen.CANVAS_H - 15);
    }

    /**
     * Draws one frame in this order: board, highlights of type 0 and 2, actors, particles, target
     * marker, level-up text, highlights of type 1 and 3, fade, HUD strips, score popup, minimap,
     * hit counter and life-bonus banner. Everything drawn after drawFade is not darkened by it.
     */
    public void drawMainScene(EntityList actors, int fade) {
        int mapY = 240;
        drawBackground();
        drawHighlightBehind();
        drawPieces(actors);
        drawParticles();
        if (GameScene.playerObject.hasFlag(48))
            drawTarget();

        if (GameScene.mode == 1 && GameScene.levelUpTimer > 0) {
            // The text slides from the right edge to 270 px left of the origin as levelUpTimer
            // goes from 2000 to 0. At scale 3000 the nine characters span exactly 270 px, so they
            // are fully off screen at 0.
            int offset = (canvas.canvas.getWidth() + 270)
                    * GameScene.levelUpTimer / 2000;
            drawHorizontalLabel(canvas, font(1), "LEVEL UP!",
                    offset - 270, 240, 10, 14, 10, 3000);
        }
        drawHighlightFront();
        drawFade(fade);

        // Mode -1 shows no HUD strip and mode 1 only the bottom one. All other modes show both.
        switch (GameScene.mode) {
            case -1:
                drawLevelLabel();
                break;

            case 1:
                drawLevelLabel();
                canvas.drawImage(hudBottom, 0, GameScreen.CANVAS_H - 15);
                break;

            default:
                canvas.drawImage(hudTop, 0, 0);
                canvas.drawImage(hudBottom, 0, GameScreen.CANVAS_H - 15);
                break;
        }

        drawScorePopup();

        // The minimap shows only in gameMode 0 with mapMode 1. With the 55-px map, a bottom bar
        // starting above row 295 moves the map up to CANVAS_H - 75.
        if (BoardState.gameMode == 0 && BoardState.mapMode == 1) {
            // keep the map above the bottom bar
            int mapTop = minimapBitmap.getHeight() + 240 > GameScreen.CANVAS_H - 15
                    ? GameScreen.CANVAS_H - 15 - minimapBitmap.getHeight() - 5 : mapY;
            canvas.drawImage(minimapBitmap, 10, mapTop);
        }

        drawFloatingHits();

        if (bannerTimer > 0)
            drawLifeBonus();
    }

    public void drawTimeAttackResult(EntityList actors, int time, int fade, boolean best, int record) {
        // Draws the scene, then the time-attack extras. Each of three 39x40 icons from image 73
        // turns solid (source x 0) once time reaches 2700, 2900 or 3100 for icon 0, 1 or 2,
        // provided the player has that many spare lives. Otherwise it shows the frame at x 39 at
        // half alpha.
        drawMainScene(actors, fade);
        if (time >= 1500) {
            drawCentered(canvas, imageSetCache.get(48), 50, 0, 80, 60, 10);
        }

        if (time >= 2500) {
            for (int i = 0; i < 3; ++i) {
                int srcX;
                if (GameScene.playerObject.lives - 1 > i && time >= i * 200 + 2700) {
                    srcX = 0;
                } else {
                    srcX = 39;
                }

                if (srcX > 0) {
                    // The alpha goes on the shared cached image and is restored to 255 right after
                    // each draw, so the next icon and later users start opaque.
                    imageSetCache.get(73).setAlpha(128.0F);
                }

                canvas.drawImageRegion(imageSetCache.get(73), i * 42 + 58, 90, srcX, 0, 39, 40);
                imageSetCache.get(73).setAlpha(255.0F);
            }
        }

        if (time >= 3500) {
            drawCentered(canvas, imageSetCache.get(48), 190, 0, 190, 90, 10);
            // The record is formatted by Utils.formatClamped with a limit of 59999999. When best
            // is set, the label below it shows in alternate 400-unit slices.
            drawTextCentered(canvas, font(1), Utils.formatClamped(record, 59999999), 0, 210, 10, 14, 10, canvas.canvas.getWidth());
            if (best && animTimer / 400 % 2 == 0) {
                drawCentered(canvas, imageSetCache.get(48), 255, 0, 200, 100, 10);
            }
        }

        animTimer += GameScene.deltaTime;
        if (animTimer < 0) {
            animTimer = 0;
        }

    }

    public void drawTrainingHint(EntityList actors, int fade, boolean showLabel, int kind) {
        // Draws the scene without HUD strips, plus a gesture hint from image 82. Kind 2 shows a
        // translucent 75x26 frame chosen by the player's direction, with a 52x52 frame moving
        // along it. Kind 3 shows two 52x52 frames near the centre. dialogTimer drives both and is
        // advanced at the end.
        drawBackground();
        drawHighlightBehind();
        if (kind == 2) {
            int baseX = canvas.canvas.getWidth() / 2 - 37;
            int baseY = canvas.canvas.getHeight() / 2 + 10;
            int handY = baseY + 26;
            int srcX = 52;
            int srcY = 0;
            // direction is clamped to 200..800 and divided by 200, so the switch sees a value from
            // 1 to 4. Example: 450 gives 2.
            int direction = MathUtil.clamp(GameScene.playerObject.direction, 200, 800) / 200;
            // dx grows from 0 to 75 px over the first 400 units and dy is a third of it, so the
            // frame moves diagonally. Each case flips the signs and sets the starting corner.
            int dx = dialogTimer * 75 / 400;
            int dy = -dx / 3;
            int handX;
            switch (direction) {
            case 0:
                srcX = 128;
                srcY = 0;
                dy *= -1;
                handY = baseY;
                handX = baseX;
                break;
            case 1:
                srcX = 52;
                srcY = 26;
                dy *= -1;
                dx *= -1;
                handY = baseY;
                handX = baseX + 75;
                break;
            case 2:
                srcX = 128;
                srcY = 26;
                dx *= -1;
                handY = baseY + 26;
                handX = baseX + 75;
                break;
            default:
                handX = baseX;
                break;
            }

            imageSetCache.get(82).setAlpha(128.0F);
            canvas.drawImageRegion(imageSetCache.get(82), baseX, baseY, srcX, srcY, 75,
                    26);

            // Visible for 400 units and fading linearly over the last 100, so dialogTimer 350
            // gives alpha 128. It stays hidden until the cycle restarts at 750.
            if (dialogTimer < 400) {
                int alpha = dialogTimer >= 300 ? 255 - (dialogTimer - 300) * 255 / 100 : 255;
                imageSetCache.get(82).setAlpha(alpha);
                canvas.drawImageRegion(imageSetCache.get(82), handX + dx, handY + dy,
                        0, 0, 52, 52);
            } else if (dialogTimer >= 750) {
                dialogTimer = 0;
            }
        } else if (kind == 3) {
            // Both frames show for 700 units, fade between 600 and 700, and the cycle restarts at
            // 1000.
            if (dialogTimer < 700) {
                int alpha = dialogTimer >= 600 ? 255 - (dialogTimer - 600) * 255 / 100 : 255;
                imageSetCache.get(82).setAlpha(alpha);
                int centerX = canvas.canvas.getWidth() / 2;
                int centerY = canvas.canvas.getHeight() / 2;
                canvas.drawImageRegion(imageSetCache.get(82), centerX, centerY, 0, 0, 52, 52);
                canvas.drawImageRegion(imageSetCache.get(82), centerX - 15, centerY + 17, 0, 0, 52, 52);
            } else if (dialogTimer >= 1000) {
                dialogTimer = 0;
            }
        }

        drawPieces(actors);

        drawParticles();

        drawHighlightFront();
        drawFade(fade);

        if (showLabel) {
            drawLevelLabel();
        }

        dialogTimer += GameScene.deltaTime;
        if (dialogTimer < 0) {
            dialogTimer = 0;
        }

    }

    public void drawPlayerLabel(EntityList actors, boolean flag, int fade) {
        // Unless state is 3, a dim bar grows 1 px per 20 units of animTimer, up to 14 px, centred
        // 5 px below barY, which is 20 px above the player's sprite top. Once the bar is full, a
        // label blinks on it, hidden in one of every four 200-unit slices, and flag picks between
        // two labels. animTimer advances only while fade is 255, so the bar waits for the fade to
        // finish.
        drawMainScene(actors, fade);
        if (GameScene.state != 3) {
            int barHeight = animTimer / 20 + 1;
            int barY = BoardState.projectY(GameScene.playerObject) / 1000 - Camera.camY / 1000
                    - GameScene.playerObject.spriteHeight + 3 + 15 - 20;
            if (fade == 255) {
                if (barHeight > 14) {
                    barHeight = 14;
                }

                canvas.setColor(colorDim);
                canvas.fillRect(0, barY + 5 - barHeight / 2, canvas.canvas.getWidth(), barHeight);
            }

            if (animTimer / 200 % 4 != 0 && barHeight >= 14) {
                if (flag) {
                    drawCentered(canvas, imageSetCache.get(48), barY, 0, 70, 120, 10);
                } else {
                    drawCentered(canvas, imageSetCache.get(48), barY, 0, 50, 60, 10);
                }
            }

            if (fade == 255) {
                animTimer += GameScene.deltaTime;
                if (animTimer < 0) {
                    animTimer = 0;
                }
            }

        }
    }

    public void drawStageResult(EntityList actors, boolean bonusMode, int time, int fade, int total, int timeBonus, int rowBonus, boolean cleared, int lifeBonus) {
        // Picks the bonus-mode table or the standard table over the scene, then advances
        // animTimer, which drawBonusRows reads for its blinking.
        drawMainScene(actors, fade);
        if (bonusMode) {
            drawBonusRows(time, total, cleared, lifeBonus);
        } else {
            drawScreenOverlay(time, total, timeBonus, rowBonus);
        }

        animTimer += GameScene.deltaTime;
        if (animTimer < 0) {
            animTimer = 0;
        }
    }

    /**
     * Once the last lines are due on screen, the stop position follows a Player actor, 30 px
     * above its head. If there are several, the last one in the list wins.
     */
    public void drawEndingCredits(EntityList actors, String[] lines) {
        drawCast(actors);
        int y = canvas.canvas.getHeight() / 2 - 14;
        // True once the first visible line, computed as in drawScrollingLines, plus the number of
        // lines that fit on screen reaches the second-last line. scrollPos/40 is the scroll in
        // pixels.
        if ((GameScene.scrollPos / 40 - canvas.canvas.getHeight() - 13) / 20 + 1
                + ((canvas.canvas.getHeight() + 13) / 20 + 1) >= lines.length - 1) {

            for (int i = 0; i < actors.capacity; ++i) {
                Actor actor = actors.get(i);
                if (actor != null && !actor.isActive()
                        && actor instanceof Player) {
                    y = actor.posY / 1000 - actor.posZ / 1000
                            - actor.spriteHeight - 30;
                }
            }
        }

        drawScrollingLines(lines, GameScene.scrollPos / 40, 20, 13, y, lines.length - 1, true);
    }

    public void drawChaser(Chaser chaser) {
        // Same placement as drawPartner.
        int x = BoardState.projectX(chaser) / 1000 - Camera.camX / 1000 - chaser.spriteWidth / 2;
        int y = BoardState.projectY(chaser) / 1000 - chaser.posZ / 1000 - Camera.camY / 1000 - chaser.spriteHeight + 3 + 15;
        canvas.drawImageRegion(imageSetCache.get(chaser.imageId()), x, y, chaser.srcX(), chaser.srcY(),
                chaser.spriteWidth, chaser.spriteHeight);
    }

    public void drawBomb(Bomb bomb) {
        // Skipped while waiting or invisible. Below its base height (negative posZ) the sprite is
        // cut off at the bottom: visibleHeight is spriteHeight + posZ/1000, capped at
        // spriteHeight, and nothing is drawn at 0 or below. Example: a 16-px sprite at posZ -6000
        // shows 10 rows.
        if (!bomb.waiting && bomb.visible) {
            int x = BoardState.projectX(bomb) / 1000 - Camera.camX / 1000 - bomb.spriteWidth / 2;
            int y = BoardState.projectY(bomb) / 1000 - bomb.posZ / 1000 - Camera.camY / 1000 - bomb.spriteHeight + 3 + 15;
            int visibleHeight = bomb.spriteHeight + bomb.posZ / 1000;
            if (visibleHeight > bomb.spriteHeight) {
                visibleHeight = bomb.spriteHeight;
            }
            if (visibleHeight > 0) {
                imageSetCache.get(bomb.imageId()).setAlpha(255.0F);
                canvas.drawImageRegion(imageSetCache.get(bomb.imageId()), x, y, bomb.srcX(), bomb.srcY(),
                        bomb.spriteWidth, visibleHeight);
                // The overlay fades with fuseTimer: it starts above 255 (clamped) and reaches 0 once
                // fuseTimer*400/fuse time hits 255, about 64% of the fuse. fuseTimes[lane] must
                // be non-zero.
                int alpha = (255 - bomb.fuseTimer * 400 / Bomb.fuseTimes[bomb.lane]) * 3 / 2;
                if (alpha < 0) {
                    alpha = 0;
                } else if (alpha > 255) {
                    alpha = 255;
                }
                imageSetCache.get(bomb.imageId()).setAlpha(alpha);
                canvas.drawImageRegion(imageSetCache.get(bomb.imageId()), x, y, bomb.srcX(),
                        bomb.srcY() + bomb.spriteHeight, bomb.spriteWidth, visibleHeight);
                imageSetCache.get(bomb.imageId()).setAlpha(255.0F);
            }
        }
    }

    public void drawPowerItem(PowerItem item) {
        // Its bottom sits right on the projected point, without the 3-px drop used elsewhere. A
        // stationary item (speed 0) is drawn at alpha 160, and full alpha is restored afterwards.
        if (!item.isActive()) {
            int x = BoardState.projectX(item) / 1000 - Camera.camX / 1000 - item.spriteWidth / 2;
            int y = BoardState.projectY(item) / 1000 - item.posZ / 1000 - Camera.camY / 1000 - item.spriteHeight + 15;
            if (item.speed == 0) {
                imageSetCache.get(item.imageId()).setAlpha(160.0F);
            }
            canvas.drawImageRegion(imageSetCache.get(item.imageId()), x, y, item.srcX(), item.srcY(),
                    item.spriteWidth, item.spriteHeight);
            imageSetCache.get(item.imageId()).setAlpha(255.0F);
        }
    }

    public void drawMissile(Missile missile) {
        int alpha = 255;
        // Uses the same bottom clipping as drawBomb.
        if (!missile.waiting && missile.visible) {
            int x = BoardState.projectX(missile) / 1000 - Camera.camX / 1000 - missile.spriteWidth / 2;
            int y = BoardState.projectY(missile) / 1000 - missile.posZ / 1000 - Camera.camY / 1000 - missile.spriteHeight + 3 + 15;
            int visibleHeight = missile.spriteHeight + missile.posZ / 1000;
            if (visibleHeight > missile.spriteHeight) {
                visibleHeight = missile.spriteHeight;
            }
            if (visibleHeight > 0) {
                // Fades out over the last 1000 units of fuel. Example: fuel 500 gives alpha 127.
                // Beyond about 1004 the value would exceed 255 and the 255 default is kept.
                int fadeAlpha = missile.fuel * 255 / 1000;
                if (fadeAlpha <= 255) {
                    alpha = fadeAlpha;
                }
                // A negative fuel gives a negative fadeAlpha, which is raised to 0 here.
                int clamped = alpha < 0 ? 0 : alpha;
                imageSetCache.get(missile.imageId()).setAlpha(clamped);
                canvas.drawImageRegion(imageSetCache.get(missile.imageId()), x, y, missile.srcX(), missile.srcY(),
                        missile.spriteWidth, visibleHeight);
                imageSetCache.get(missile.imageId()).setAlpha(255.0F);
            }
        }
    }

    public void drawBoss(Boss boss) {
        // Pattern 1 shows a 22x24 icon from image 49 centred above the sprite until the boss is
        // dying. Patterns 0 and 2 show another icon while in phase 2.
        int x = BoardState.projectX(boss) / 1000 - Camera.camX / 1000 - boss.spriteWidth / 2;
        int y = BoardState.projectY(boss) / 1000 - boss.posZ / 1000 - Camera.camY / 1000 - boss.spriteHeight + 3 + 15;
        if (boss.pattern == 1 && !boss.dying) {
            canvas.drawImageRegion(imageSetCache.get(49), boss.spriteWidth / 2 + x - 11, y - 10, 88, 48, 22, 24);
        }
        canvas.drawImageRegion(imageSetCache.get(boss.imageId()), x, y, boss.srcX(), boss.srcY(),
                boss.spriteWidth, boss.spriteHeight);
        switch (boss.pattern) {
            case 0:
            case 2:
                if (boss.phase == 2) {
                    canvas.drawImageRegion(imageSetCache.get(54), boss.spriteWidth / 2 + x - 9, y - 16, 0, 0, 19, 25);
                }
                break;
            default:
                break;
        }
        // health bar
        if (boss.maxHp > 1) {
            canvas.setColor(colorRedDim);
            int barWidth = boss.spriteWidth * boss.hp / boss.maxHp;
            if (barWidth > 0) {
                canvas.fillRect(x, y - 8, barWidth, 5);
            }
        }
    }

    public void drawBlast(Blast blast) {
        // Same placement as drawPartner.
        int x = BoardState.projectX(blast) / 1000 - Camera.camX / 1000 - blast.spriteWidth / 2;
        int y = BoardState.projectY(blast) / 1000 - blast.posZ / 1000 - Camera.camY / 1000 - blast.spriteHeight + 3 + 15;
        canvas.drawImageRegion(imageSetCache.get(blast.imageId()), x, y, blast.srcX(), blast.srcY(),
                blast.spriteWidth, blast.spriteHeight);
    }

    public void drawPhysics(PhysicsActor actor) {
        // Same clipping as drawBomb, without the overlay. drawPieces sends lane 0 missiles here.
        if (!actor.waiting && actor.visible) {
            int x = BoardState.projectX(actor) / 1000 - Camera.camX / 1000 - actor.spriteWidth / 2;
            int y = BoardState.projectY(actor) / 1000 - actor.posZ / 1000 - Camera.camY / 1000 - actor.spriteHeight + 3 + 15;
            int visibleHeight = actor.spriteHeight + actor.posZ / 1000;
            if (visibleHeight > actor.spriteHeight) {
                visibleHeight = actor.spriteHeight;
            }
            if (visibleHeight > 0) {
                canvas.drawImageRegion(imageSetCache.get(actor.imageId()), x, y, actor.srcX(), actor.srcY(),
                        actor.spriteWidth, visibleHeight);
            }
        }
    }

    public void drawBalloon(Balloon balloon) {
        // Drawn with drawPartner's placement, and only while visible.
        if (balloon.visible) {
            int x = BoardState.projectX(balloon) / 1000 - Camera.camX / 1000 - balloon.spriteWidth / 2;
            int y = BoardState.projectY(balloon) / 1000 - balloon.posZ / 1000 - Camera.camY / 1000 - balloon.spriteHeight + 3 + 15;
            canvas.drawImageRegion(imageSetCache.get(balloon.imageId()), x, y, balloon.srcX(), balloon.srcY(),
                    balloon.spriteWidth, balloon.spriteHeight);
        }
    }

    public void drawWanderer(Wanderer wanderer) {
        // Places the frame with a fixed 32 in place of spriteHeight and without the 3-px drop, so
        // a 32-px frame's bottom meets the projected point. Only while sinking is the sprite
        // clipped; mode 6 hides six more rows, and drawActorBase then redraws any higher neighbour
        // blocks over it.
        int extra = 0;
        int x = BoardState.projectX(wanderer) / 1000 - Camera.camX / 1000 - wanderer.spriteWidth / 2;
        int y = BoardState.projectY(wanderer) / 1000 - wanderer.posZ / 1000 - Camera.camY / 1000 - 32 + 15;
        if (wanderer.isSinking()) {
            switch (wanderer.mode) {
                case 6:
                    extra = -6;
                    break;
                default:
                    break;
            }
            int visibleHeight = extra + wanderer.spriteHeight + wanderer.posZ / 1000;
            if (visibleHeight > wanderer.spriteHeight) {
                visibleHeight = wanderer.spriteHeight;
            }
            if (visibleHeight > 0) {
                canvas.drawImageRegion(imageSetCache.get(wanderer.imageId()), x, y, wanderer.srcX(), wanderer.srcY(),
                        wanderer.spriteWidth, visibleHeight);
                drawActorBase(wanderer);
            }
        } else {
            canvas.drawImageRegion(imageSetCache.get(wanderer.imageId()), x, y, wanderer.srcX(), wanderer.srcY(),
                    wanderer.spriteWidth, wanderer.spriteHeight);
        }
    }

    public void drawHunter(Hunter hunter) {
        // While sinking or warping the sprite is clipped as in drawBomb, with state 4 keeping 10
        // extra rows and state 5 three. A held balloon adds a 22x24 icon 20 px above, picked from
        // image 49 by balloon.lane, five per row, so lane 7 reads (44, 24). drawActorBase always
        // runs last.
        int x = BoardState.projectX(hunter) / 1000 - Camera.camX / 1000 - hunter.spriteWidth / 2;
        int y = BoardState.projectY(hunter) / 1000 - hunter.posZ / 1000 - Camera.camY / 1000 - hunter.spriteHeight + 3 + 15;
        if (!hunter.isSinking() && !hunter.warping) {
            canvas.drawImageRegion(imageSetCache.get(hunter.imageId()), x, y, hunter.srcX(), hunter.srcY(),
                    hunter.spriteWidth, hunter.spriteHeight);
        } else {
            int extra = 0;
            switch (hunter.state) {
                case 4:
                    extra = 10;
                    break;
                case 5:
                    extra = 3;
                    break;
                default:
                    break;
            }
            int visibleHeight = extra + hunter.spriteHeight + hunter.posZ / 1000;
            if (visibleHeight > hunter.spriteHeight) {
                visibleHeight = hunter.spriteHeight;
            }
            if (visibleHeight > 0) {
                canvas.drawImageRegion(imageSetCache.get(hunter.imageId()), x, y, hunter.srcX(), hunter.srcY(),
                        hunter.spriteWidth, visibleHeight);
            }
        }
        if (hunter.balloon != null && !hunter.dying) {
            canvas.drawImageRegion(imageSetCache.get(49), x + hunter.spriteWidth / 2 - 11, y - 20,
                    hunter.balloon.lane % 5 * 22, hunter.balloon.lane / 5 * 24, 22, 24);
        }
        drawActorBase(hunter);
    }

    public void drawPulse(Pulse pulse) {
        // Phase 0 draws as a plain hunter. Otherwise a base frame is drawn, then a frame 26 px
        // lower at alpha charge/1000, so charge 128000 gives alpha 128.
        if (pulse.phase == 0) {
            drawHunter(pulse);
        } else {
            int x = BoardState.projectX(pulse) / 1000 - Camera.camX / 1000 - pulse.spriteWidth / 2;
            int y = BoardState.projectY(pulse) / 1000 - pulse.posZ / 1000 - Camera.camY / 1000 - pulse.spriteHeight + 3 + 15;
            imageSetCache.get(pulse.imageId()).setAlpha(255.0F);
            canvas.drawImageRegion(imageSetCache.get(pulse.imageId()), x, y, pulse.srcX(), pulse.srcY(),
                    pulse.spriteWidth, pulse.spriteHeight);
            imageSetCache.get(pulse.imageId()).setAlpha(pulse.charge / 1000);
            canvas.drawImageRegion(imageSetCache.get(pulse.imageId()), x, y, pulse.srcX(), pulse.srcY() + 26,
                    pulse.spriteWidth, pulse.spriteHeight);
            imageSetCache.get(pulse.imageId()).setAlpha(255.0F);
            drawActorBase(pulse);
        }
    }

    public void drawHopper(Hopper hopper) {
        // When not sinking, the base frame is drawn, then the impact overlay one sprite width to
        // the right, as in drawCast. When sinking, the sprite is clipped, with 5 extra rows in
        // mode 5 and no overlay.
        int extra = 0;
        int x = BoardState.projectX(hopper) / 1000 - Camera.camX / 1000 - hopper.spriteWidth / 2;
        int y = BoardState.projectY(hopper) / 1000 - hopper.posZ / 1000 - Camera.camY / 1000 - hopper.spriteHeight + 3 + 15;
        if (hopper.isSinking()) {
            switch (hopper.mode) {
                case 5:
                    extra = 5;
                    break;
                default:
                    break;
            }
            int visibleHeight = extra + hopper.spriteHeight + hopper.posZ / 1000;
            if (visibleHeight > hopper.spriteHeight) {
                visibleHeight = hopper.spriteHeight;
            }
            if (visibleHeight > 0) {
                canvas.drawImageRegion(imageSetCache.get(hopper.imageId()), x, y, hopper.srcX(), hopper.srcY(),
                        hopper.spriteWidth, visibleHeight);
                drawActorBase(hopper);
            }
        } else {
            imageSetCache.get(hopper.imageId()).setAlpha(255.0F);
            canvas.drawImageRegion(imageSetCache.get(hopper.imageId()), x, y, hopper.srcX(), hopper.srcY(),
                    hopper.spriteWidth, hopper.spriteHeight);
            imageSetCache.get(hopper.imageId()).setAlpha(hopper.impact / 1000);
            canvas.drawImageRegion(imageSetCache.get(hopper.imageId()), x, y, hopper.srcX() + hopper.spriteWidth,
                    hopper.srcY(), hopper.spriteWidth, hopper.spriteHeight);
            imageSetCache.get(hopper.imageId()).setAlpha(255.0F);
        }
    }

    public void drawShadow(Actor actor) {
        // Finds the cell under the actor and draws the shadow at that cell's level rather than the
        // actor's height, so the shadow stays on the surface while the actor rises. It is drawn
        // only for actors with shadows over a cell whose type is not 0, when the actor is above
        // the cell's posZ and not dying, or whenever alwaysShadow is set. shadowSize 1 and 2 pick
        // adjacent 18x9 frames and 3 a 40x15 frame; other sizes draw nothing.
        Cell cell = BoardState.neighborCell(BoardState.cellIndexAt(actor.posX, actor.posY), 0, 0);
        if (actor.hasShadow() && cell != null && cell.type != 0
                && (actor.posZ > cell.posZ && !actor.dying || actor.alwaysShadow)) {
            int x = BoardState.projectX(actor) / 1000 - Camera.camX / 1000;
            int y = BoardState.projectY(actor) / 1000 - cell.getLevel() / 1000 - Camera.camY / 1000 + 15;
            switch (actor.shadowSize) {
                case 1:
                case 2:
                    canvas.drawImageRegion(imageSetCache.get(47), x - 9, y - 3, (actor.shadowSize - 1) * 18, 0, 18, 9);
                    break;
                case 3:
                    canvas.drawImageRegion(imageSetCache.get(47), x - 20, y - 8, 0, 9, 40, 15);
                    break;
                default:
                    break;
            }
        }
    }

    public void drawSplash(Splash splash) {
        // Drawn from the fixed home point rather than the current position, only for frames 0 to 3
        // while not active, and with posZ added instead of subtracted. The 24x28 frame ends 13 px
        // below the point.
        if (!splash.isActive() && splash.frame <= 3) {
            int x = splash.homeX / 1000 - 12 - Camera.camX / 1000;
            int y = splash.homeY / 1000 + splash.posZ / 1000 - Camera.camY / 1000 + 15;
            canvas.drawImageRegion(imageSetCache.get(splash.imageId()), x, y + 13 - 28, splash.srcX(), splash.srcY(), 24, 28);
        }
    }

    public void drawBullet(Bullet bullet) {
        // Its bottom sits on the projected point, without the 3-px drop.
        int x = BoardState.projectX(bullet) / 1000 - Camera.camX / 1000 - bullet.spriteWidth / 2;
        int y = BoardState.projectY(bullet) / 1000 - bullet.posZ / 1000 - Camera.camY / 1000 - bullet.spriteHeight + 15;
        canvas.drawImageRegion(imageSetCache.get(bullet.imageId()), x, y, bullet.srcX(), bullet.srcY(),
                bullet.spriteWidth, bullet.spriteHeight);
    }

    public void drawBallShield(Ball ball, int x, int y) {
        // Flags 4, 8 and 64 select one of three 36x36 overlays, and the first match wins. Flag 1
        // adds a frame at alpha 184, and flags 2, 16 and 32 pick a 22x24 badge 18 px above. The
        // overlays start 6 px left and 5 px above the sprite corner.
        if (ball.hasFlag(4)) {
            canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 36, 0, 36, 36);
        } else if (ball.hasFlag(8)) {
            canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 72, 0, 36, 36);
        } else if (ball.hasFlag(64)) {
            canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 108, 0, 36, 36);
        }
        if (ball.hasFlag(1)) {
            imageSetCache.get(60).setAlpha(184.0F);
            canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 0, 0, 36, 36);
            imageSetCache.get(60).setAlpha(255.0F);
        }
        if (ball.hasFlag(2)) {
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 88, 24, 22, 24);
        } else if (ball.hasFlag(16)) {
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 44, 48, 22, 24);
        } else if (ball.hasFlag(32)) {
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 0, 72, 22, 24);
        }
    }

    public void drawPlayer(Player player) {
        // In the normal state the body blinks during cooldown, and the power overlays work as in
        // drawBallShield, each blinking near expiry. While sinking or warping, the body is clipped
        // as in drawHunter and the overlays lose the same number of rows, so they sink together.
        // Example: a 32-px body with 20 visible rows hides 12, leaving a 36-px overlay with 24.
        int x = BoardState.projectX(player) / 1000 - Camera.camX / 1000 - player.spriteWidth / 2;
        int y = BoardState.projectY(player) / 1000 - player.posZ / 1000 - Camera.camY / 1000 - player.spriteHeight + 3 + 15;
        if (!player.isSinking() && !player.warping) {
            // Visible while cooldown is 0 or in odd 120-unit slices, which makes it blink.
            if (player.cooldown == 0 || player.cooldown / 120 % 2 != 0) {
                canvas.drawImageRegion(imageSetCache.get(player.imageId()), x, y, player.srcX(), player.srcY(),
                        player.spriteWidth, player.spriteHeight);
                if (player.hasFlag(4)) {
                    // The overlay blinks every 100 units once fireTimer is below 3000, unless
                    // flag 2 is set.
                    if (player.fireTimer >= 3000 || player.fireTimer / 100 % 2 != 0 || player.hasFlag(2)) {
                        canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 36, 0, 36, 36);
                    }
                } else if (player.hasFlag(8)) {
                    if (player.fireTimer >= 3000 || player.fireTimer / 100 % 2 != 0 || player.hasFlag(2)) {
                        canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 72, 0, 36, 36);
                    }
                } else if (player.hasFlag(64)
                        && (player.fireTimer >= 3000 || player.fireTimer / 100 % 2 != 0 || player.hasFlag(2))) {
                    canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 108, 0, 36, 36);
                }
            }
            if (player.hasFlag(1)) {
                imageSetCache.get(60).setAlpha(184.0F);
                canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 0, 0, 36, 36);
                imageSetCache.get(60).setAlpha(255.0F);
            }
        } else {
            int extra = 0;
            switch (player.state) {
                case 4:
                    extra = 10;
                    break;
                case 5:
                    extra = 3;
                    break;
                default:
                    break;
            }
            int visibleHeight = extra + player.spriteHeight + player.posZ / 1000;
            if (visibleHeight > player.spriteHeight) {
                visibleHeight = player.spriteHeight;
            }
            // Keeps the body's visible height, because visibleHeight is reused for the overlay
            // below.
            int spriteRows = visibleHeight;
            if (visibleHeight > 0) {
                canvas.drawImageRegion(imageSetCache.get(player.imageId()), x, y, player.srcX(), player.srcY(),
                        player.spriteWidth, visibleHeight);
            }
            if (player.hasFlag(4)) {
                visibleHeight = 36 - (player.spriteHeight - visibleHeight);
                if (visibleHeight > 0) {
                    canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 36, 0, 36, visibleHeight);
                }
            } else if (player.hasFlag(8)) {
                visibleHeight = 36 - (player.spriteHeight - visibleHeight);
                if (visibleHeight > 0) {
                    canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 72, 0, 36, visibleHeight);
                }
            }
            if (player.hasFlag(1)) {
                int shieldHeight = 36 - (player.spriteHeight - spriteRows);
                if (shieldHeight > 0) {
                    imageSetCache.get(60).setAlpha(184.0F);
                    canvas.drawImageRegion(imageSetCache.get(60), x - 6, y - 5, 0, 0, 36, shieldHeight);
                    imageSetCache.get(60).setAlpha(255.0F);
                }
            }
        }
        // Badges above the head: carrying takes precedence, then flags 2, 16 and 32, each blinking
        // in the last 3000 units of powerTimer.
        if (player.carrying) {
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 14, 88, 48, 22, 24);
        } else if (player.hasFlag(2)) {
            // The badge blinks every 100 units once powerTimer is below 3000.
            if (player.powerTimer >= 3000 || player.powerTimer / 100 % 2 != 0) {
                canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 88, 24, 22, 24);
            }
        } else if (player.hasFlag(16)) {
            if (player.powerTimer >= 3000 || player.powerTimer / 100 % 2 != 0) {
                canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 44, 48, 22, 24);
            }
        } else if (player.hasFlag(32) && (player.powerTimer >= 3000 || player.powerTimer / 100 % 2 != 0)) {
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, y - 18, 0, 72, 22, 24);
        }
        if (player.hasFlag(384)
                && (player.shieldTimer >= 3000 || player.shieldTimer / 100 % 2 != 0 || player.hasFlag(2))) {
            // The second badge moves 20 px higher when hasFlag(50) holds and reads source x 44 or
            // 66 depending on flag 128.
            int iconY = (player.hasFlag(50) ? -20 : 0) + (y - 18);
            int iconSrcX = (player.hasFlag(128) ? 0 : 22) + 44;
            canvas.drawImageRegion(imageSetCache.get(49), x + 1, iconY, iconSrcX, 72, 22, 24);
        }
        drawActorBase(player);
    }

    public void prepareStage(boolean alternate, int palette) {
        // Loads the stage images, either the alternate set or the palette set, then the sprite
        // set, which points imageSetCache at the loop's cache again. It then sets fixed alphas on
        // shared images, repaints the minimap and zeroes the timers. It must run after
        // createPages, since it paints minimapCanvas.
        if (alternate) {
            loadImagesAlt(palette);
        } else {
            loadImages(palette);
        }
        loadSpriteSet();
        setAlpha(imageSetCache.get(41), 200);
        setAlpha(imageSetCache.get(38), 255);
        setAlpha(imageSetCache.get(46), 160);
        setAlpha(imageSetCache.get(47), 96);
        minimapCanvas.setColor(colorDeepBlue);
        minimapCanvas.fillRect(0, 0, minimapBitmap.getWidth(), minimapBitmap.getHeight());
        minimapCanvas.setColor(colorLight);
        // Width-1 and height-1 put the border's right and bottom edges on the last column and row.
        minimapCanvas.strokeRect(0, 0, minimapBitmap.getWidth() - 1, minimapBitmap.getHeight() - 1);
        minimapBitmap.setAlpha(255.0F);
        dialogTimer = 0;
        bannerTimer = 0;
        animTimer = 0;
    }

    public void drawStageCaption(boolean showPrompt, int fade, boolean flag) {
        // Draws the scene from GameScene.renderList with a 90x10 caption centred vertically. The
        // prompt 80 px below blinks in 400-unit slices of dialogTimer and stays steady once
        // dialogTimer reaches 3000.
        drawMainScene(GameScene.renderList, fade);
        drawCentered(canvas, imageSetCache.get(48), (canvas.canvas.getHeight() - 10) / 2, 0, 30, 90, 10);
        if (showPrompt && (dialogTimer / 400 % 2 == 0 || dialogTimer >= 3000)) {
            drawCentered(canvas, imageSetCache.get(48), (canvas.canvas.getHeight() - 10) / 2 + 80, 0, 40, 80, 10);
        }
        dialogTimer += GameScene.deltaTime;
        if (dialogTimer < 0) {
            dialogTimer = 0;
        }
    }

    // Returns true once the last line has scrolled into place.
    @Override
    public boolean drawScrollingLines(String[] lines, int scroll, int lineHeight, int margin, int stopY, int lastIndex,
            boolean visible) {
        if (scroll >= 0) {
            int first = 0;
            // first skips the lines that have already passed above the top plus margin, and count
            // is how many lines fit. Example: height 320, margin 13, lineHeight 20 and scroll 400
            // give first = (400-333)/20 + 1 = 4 and count = 333/20 + 1 = 17.
            if (scroll > canvas.canvas.getHeight() + margin) {
                first = (scroll - canvas.canvas.getHeight() - margin) / lineHeight + 1;
            }
            if (first > lastIndex) {
                first = lastIndex;
            }
            int count = (canvas.canvas.getHeight() + margin) / lineHeight + 1;
            boolean done = true;
            for (int i = first; i < first + count; i++) {
                if (i >= 0 && i < lines.length) {
                    int y = i * lineHeight - scroll + canvas.canvas.getHeight();
                    // Lines from lastIndex on stop at stopY, with later lines stacked below it,
                    // instead of scrolling further.
                    if (i >= lastIndex && y <= (i - lastIndex) * lineHeight + stopY) {
                        y = stopY + (i - lastIndex) * lineHeight;
                    }
                    if (visible) {
                        int alpha = 255;
                        // Alpha fades over 64 px at both edges at 4 per pixel, so y 40 gives 160.
                        if (y < 64) {
                            alpha = y * 4;
                        } else if (y > canvas.canvas.getHeight() - 64) {
                            alpha = (canvas.canvas.getHeight() - y) * 4;
                        }
                        if (alpha > 255) {
                            alpha = 255;
                        }
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        if (lines[i] != null) {
                            // The bitmap font only covers ASCII, so other lines use drawOutlinedText.
                            // The font's alpha is put back to 255.
                            if (Utils.isAsciiString(lines[i])) {
                                font(1).setAlpha(alpha);
                                drawTextCentered(canvas, font(1), lines[i], 0, y, 10, 14, 10, canvas.canvas.getWidth());
                                font(1).setAlpha(255.0F);
                            } else {
                                drawOutlinedText(canvas, lines[i], 0, y, COLOR_WHITE, COLOR_DARK_GRAY, true);
                            }
                        }
                    }
                    // Any line in range clears done, but it is forced back to true once first
                    // reaches the last line.
                    done = false;
                }
            }
            if (first >= lines.length - 1) {
                done = true;
            }
            return done;
        }
        return false;
    }

    /**
     * The first pass counts entries so the array is exact. Unlocked slot i maps to id 63+i and the
     * extra image to 70. One more slot is kept when clearTarget is non-negative or mode is 1.
     */
    public int[] collectSpriteIds() {
        // Counts the set foeFlags, plus one for hard mode.
        int count = 0;
        for (int i = 0; i < BoardState.foeFlags.length; i++) {
            if (BoardState.foeFlags[i]) {
                count++;
            }
        }
        if (BoardState.isHardMode()) {
            count++;
        }
        int[] ids = new int[BoardState.clearTarget >= 0 || GameScene.mode == 1 ? count + 1 : count];
        int next = 0;
        for (int i = 0; i < BoardState.foeFlags.length; i++) {
            if (BoardState.foeFlags[i]) {
                ids[next] = i + 63;
                next++;
            }
        }
        if (BoardState.isHardMode()) {
            ids[next] = 70;
            next++;
        }
        switch (BoardState.clearTarget) {
            case -1:
                // With clearTarget -1, id 68 is loaded only in mode 1.
                if (GameScene.mode == 1) {
                    ids[next] = 68;
                }
                break;
            case 0:
                ids[next] = 68;
                break;
            case 1:
                ids[next] = 69;
                break;
            default:
                break;
        }
        return ids;
    }

    public void loadImagesAlt(int palette) {
        // Fixed list in which the palette affects only palette+50. Ids 14, 27, 32 and 37 appear
        // where loadImages uses palette offsets, and ids 44, 70 and 73 are not requested.
        int[] baseIds = { 3, 4, 8, 9, 14, 27, 32, 37, 38, 40, 41, 39, 45, 42, 43, 46, 47, 48, 49,
                palette + 50, 54, 56, 55, 57, 58, 59, 60, 61, 62, 81 };
        appLoop.loadImages(baseIds, "IMG", 85);
        imageSetCache = appLoop.imageCache;
    }

    /**
     * Scaled form of drawText: each glyph is stretched to glyphW*scale/1000 by glyphH*scale/1000
     * and placed at stride*scale/1000 steps. Example: scale 3000 with 10x14 glyphs at stride 10
     * draws 30x42 glyphs 30 px apart.
     */
    @Override
    public void drawHorizontalLabel(CanvasRenderer target, BitmapLayer sprite, String text, int x, int y,
            int glyphW, int glyphH, int stride, int scale) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                int index = text.charAt(i) - 32;
                target.drawImageRegionAt(sprite, x + i * stride * scale / 1000, y, glyphW * scale / 1000,
                        glyphH * scale / 1000, index % 16 * glyphW, index / 16 * glyphH, glyphW, glyphH);
            }
        }
    }

    public void drawCellBlock(Cell cell) {
        // Draws a 60x20 region, from x 60 and baseSrcY of the cell's base image, at the cell's
        // pixel position without its offsets. Only cells that are not pathing are drawn.
        int cx = cell.pixelX / 1000 - Camera.camX / 1000;
        int cy = cell.pixelY / 1000 - Camera.camY / 1000 + 15;
        if (!cell.isPathing()) {
            int id = cell.baseImageId();
            if (id != -1) {
                canvas.drawImageRegion(imageSetCache.get(id), cx, cy, 60,
                        cell.baseSrcY(), 60, 20);
            }
        }
    }

    public void drawPieces(EntityList actors) {
        // Draws every visible actor whose isActive() is false, in list order, so the list order is
        // the depth order, and each actor gets its shadow first. Pulse is a Hunter, since
        // drawPulse passes it to drawHunter, so the Pulse test must stay before the Hunter test or
        // pulses would be drawn as plain hunters.
        for (int i = 0; i < actors.capacity; ++i) {
            Actor actor = actors.get(i);
            if (actor != null && !actor.isActive() && actor.visible) {
                drawShadow(actor);
                if (actor instanceof Cell) {
                    drawPieceByType((Cell) actor);
                } else if (actor instanceof Player) {
                    drawPlayer((Player) actor);
                } else if (actor instanceof Pulse) {
                    drawPulse((Pulse) actor);
                } else if (actor instanceof Hunter) {
                    drawHunter((Hunter) actor);
                } else if (actor instanceof Chaser) {
                    drawChaser((Chaser) actor);
                } else if (actor instanceof Wanderer) {
                    drawWanderer((Wanderer) actor);
                } else if (actor instanceof Hopper) {
                    drawHopper((Hopper) actor);
                } else if (actor instanceof Bullet) {
                    drawBullet((Bullet) actor);
                } else if (actor instanceof Bomb) {
                    drawBomb((Bomb) actor);
                } else if (actor instanceof Balloon) {
                    drawBalloon((Balloon) actor);
                } else if (actor instanceof PowerItem) {
                    drawPowerItem((PowerItem) actor);
                } else if (actor instanceof Blast) {
                    drawBlast((Blast) actor);
                } else if (actor instanceof Splash) {
                    drawSplash((Splash) actor);
                } else if (actor instanceof Missile) {
                    // Lane 0 missiles skip the fuel fade and go through drawPhysics, which
                    // compiles because Missile is a PhysicsActor.
                    if (((Missile) actor).lane == 0) {
                        drawPhysics((PhysicsActor) actor);
                    } else {
                        drawMissile((Missile) actor);
                    }
                } else if (actor instanceof Partner) {
                    drawPartner((Partner) actor);
                } else if (actor instanceof Boss) {
                    drawBoss((Boss) actor);
                } else if (actor instanceof Thrower) {
                    drawThrower((Thrower) actor);
                }
            }
        }
    }

    // Redraws neighbouring cells that stand higher than the actor so they cover it.
    public void drawActorBase(Actor actor) {
        int index = BoardState.cellIndexAt(actor.posX, actor.posY);

        // Checks the neighbours at (1,0), (0,1) and (1,1). Cells of type 9 are never redrawn.
        Cell cell = BoardState.neighborCell(index, 1, 0);
        if (cell != null && cell.type != 9
                && cell.posZ > actor.posZ) {

            drawCellBlock(cell);
        }

        cell = BoardState.neighborCell(index, 0, 1);
        if (cell != null && cell.type != 9
                && cell.posZ > actor.posZ) {

            drawCellBlock(cell);
        }

        cell = BoardState.neighborCell(index, 1, 1);
        if (cell != null && cell.type != 9
                && cell.posZ > actor.posZ) {

            drawCellBlock(cell);
        }
    }

    public void showOk() {
        // Zeroes dialogTimer before showing the message, so timed prompts start from zero.
        dialogTimer = 0;
        showMessage("", "OK");
    }

    public void drawGridCell(int x, int y, int col, int row) {
        // Turns the slot (col, row) into a world point one grid step per slot from (x, y), finds
        // its cell and draws the tiles that overlap there. phaseOf picks one of two combinations:
        // phase 0 draws neighbour tiles 4 and 3 and then the cell's tile 0, phase 1 tiles 5 and 2
        // and then tile 1. Other phases and negative indices draw nothing.
        int px = Camera.marginX * col + x;
        int py = Camera.marginY * row + y;
        int index = BoardState.cellIndexFromPoint(px, py);

        if (index >= 0) {
            switch (BoardState.phaseOf(px, py)) {
            case 0:
                drawSpriteCell(col, row, BoardState.neighborCell(index, -1, -1), 4);
                drawSpriteCell(col, row, BoardState.neighborCell(index, -1, 0), 3);
                drawSpriteCell(col, row, BoardState.neighborCell(index, 0, 0), 0);
                break;

            case 1:
                drawSpriteCell(col, row, BoardState.neighborCell(index, -1, -1), 5);
                drawSpriteCell(col, row, BoardState.neighborCell(index, 0, -1), 2);
                drawSpriteCell(col, row, BoardState.neighborCell(index, 0, 0), 1);
                break;

            default:
                break;
            }

        }
    }

    public void drawCellBlockAt(Cell cell) {
        // Main-canvas drawing for raised cells. The position includes the cell's own offsetX and
        // offsetY and the 15-px strip, and the 60x20 region is drawn only when visible and
        // pathing.
        int x = cell.pixelX / 1000 - Camera.camX / 1000
                + cell.offsetX();
        int y = cell.pixelY / 1000 - Camera.camY / 1000
                + cell.offsetY() + 15;

        if (isCellVisible(x, y, cell) && cell.isPathing()) {
            int id = cell.imageId();
            if (id != -1) {
                canvas.drawImageRegion(imageSetCache.get(id), x, y,
                        cell.srcX(), cell.srcY(),
                        60, 20);
            }
        }
    }

    /**
     * Builds a separate cache instead of using appLoop.imageCache.
     */
    public void loadMenuImages() {
        imageSetCache = new ImageCache("IMG", 85);
        // The list includes ids 63 to 70, the range collectSpriteIds uses for foes and extras.
        imageSetCache.reload(context, new int[] { 8, 9, 46, 49, 54, 56, 55, 57, 60, 62, 63, 64, 65, 66, 67, 68, 69, 70 });
    }

    // Darkens the whole screen; fade 255 leaves it untouched.
    @Override
    public void drawFade(int fade) {
        // Example: fade 192 draws black at alpha 63, and fade 0 blacks the screen out.
        canvas.setColor(Color.argb(255 - fade, 0, 0, 0));
        canvas.fillRect(0, 0, canvas.canvas.getWidth(), canvas.canvas.getHeight());
    }

    public void drawCellMarker(Cell cell) {
        // Only cells with a non-zero phase draw a 47x35 frame from image 45.
        if (cell.phase != 0) {
            int x = cell.pixelX / 1000 - Camera.camX / 1000
                    + cell.offsetX();
            int y = cell.pixelY / 1000 - Camera.camY / 1000
                    + cell.offsetY() + 15;
            if (isCellVisible(x, y, cell)) {
                canvas.drawImageRegion(imageSetCache.get(45), x, y, cell.srcX(),
                        cell.srcY(), 47, 35);
            }
        }
    }

    public void resetAnim() {
        animTimer = 0;
    }

    public void drawCellPieceSide(Cell cell) {
        // Draws the cell's own image region at its offset position when visible.
        int x = cell.pixelX / 1000 - Camera.camX / 1000
                + cell.offsetX();
        int y = cell.pixelY / 1000 - Camera.camY / 1000
                + cell.offsetY() + 15;

        if (isCellVisible(x, y, cell)) {
            canvas.drawImageRegion(imageSetCache.get(cell.imageId()), x, y, cell.srcX(),
                    cell.srcY(), cell.width(), cell.height());
        }
    }

    public void clearAnim() {
        animTimer = 0;
    }

    public void drawCellPieceBase(Cell cell) {
        // Draws a 73x138 region from image palette+50, which both loadImages and loadImagesAlt
        // request.
        int x = cell.pixelX / 1000 - Camera.camX / 1000
                + cell.offsetX();
        int y = cell.pixelY / 1000 - Camera.camY / 1000
                + cell.offsetY() + 15;

        if (isCellVisible(x, y, cell)) {
            canvas.drawImageRegion(imageSetCache.get(BoardState.palette + 50), x, y,
                    cell.srcX(), cell.srcY(), 73,
                    138);
        }
    }

    public void restartAnim() {
        animTimer = 0;
    }

    public void drawCellPieceGlow(Cell cell) {
        if (cell.phase != 0) {
            int x = cell.pixelX / 1000 - Camera.camX / 1000
                    + cell.offsetX();
            int y = cell.pixelY / 1000 - Camera.camY / 1000
                    + cell.offsetY() + 15;

            if (isCellVisible(x, y, cell)) {
                // flashFrames maps phase and frame to a 35-px column.
                canvas.drawImageRegion(imageSetCache.get(42), x, y,
                        Cell.flashFrames[cell.phase][cell.frameIndex] * 35, 0,
                        35,
                        33);
            }
        }
    }

    public void noop() {
    }

    public void drawCellPieceFront(Cell cell) {
        // Draws a 31x26 region from image 58 when visible.
        int x = cell.pixelX / 1000 - Camera.camX / 1000
                + cell.offsetX();
        int y = cell.pixelY / 1000 - Camera.camY / 1000
                + cell.offsetY() + 15;

        if (isCellVisible(x, y, cell)) {
            canvas.drawImageRegion(imageSetCache.get(58), x, y, cell.srcX(),
                    cell.srcY(), 31, 26);
        }
    }

    public void resetAll() {
        // Zeroes both clocks, so the blinks driven by dialogTimer and by animTimer restart
        // together.
        animTimer = 0;
        dialogTimer = 0;
    }

    public void drawCellPieceBack(Cell cell) {
        // Draws the base frame from image 59, then, while phase is non-zero, a shifted second copy
        // at reduced alpha.
        int x = cell.pixelX / 1000 - Camera.camX / 1000
                + cell.offsetX();
        int y = cell.pixelY / 1000 - Camera.camY / 1000
                + cell.offsetY() + 15;

        if (isCellVisible(x, y, cell)) {
            canvas.drawImageRegion(imageSetCache.get(59), x, y, cell.srcX(),
                    cell.srcY(), cell.width(), cell.height());

            if (cell.phase != 0) {
                // frameIndex doubles as the overlay alpha. The overlay is shifted 5 px down for
                // type 19 and 5 px right for type 20.
                imageSetCache.get(59).setAlpha(cell.frameIndex);
                switch (cell.type) {
                case 19:
                    canvas.drawImageRegion(imageSetCache.get(59), x, y,
                            cell.srcX(), cell.srcY() + 5,
                            cell.width(), cell.height());
                    break;

                case 20:
                    canvas.drawImageRegion(imageSetCache.get(59), x, y,
                            cell.srcX() + 5, cell.srcY(),
                            cell.width(), cell.height());
                    break;

                default:
                    break;
                }

                imageSetCache.get(59).setAlpha(255.0F);
            }

        }
    }

    public void loadPalette() {
        // Reloads ids 63 to 69 into the current cache using the surface view's context, without
        // replacing imageSetCache.
        int spriteSet[] = { 64, 65, 63, 67, 66, 68, 69 };
        imageSetCache.reload(surfaceView.context, spriteSet);
    }

    public void startBonus() {
        // Arms the life-bonus banner for 2500 units and restarts animTimer, so the bar grows from
        // 1 px.
        bannerTimer = 2500;
        animTimer = 0;
    }

    public void drawLifeBonus() {
        // A dim bar at y 155 grows as in drawPlayerLabel. Once it is full, a 90x10 banner slides
        // in from the right over the first 500 units, blinks (hidden in one of every three
        // 150-unit slices) between 2000 and 500, and slides out left in the last 500. Example:
        // bannerTimer 2250 on a 240-px canvas gives x = 75 + 250*165/500 = 157.
        int barHeight = animTimer / 20 + 1;
        if (barHeight > 14) {
            barHeight = 14;
        }
        canvas.setColor(colorDim);
        canvas.fillRect(0, 155 - barHeight / 2, canvas.canvas.getWidth(), barHeight);
        if (barHeight >= 14) {
            int bannerX = canvas.canvas.getWidth() / 2 - 45;
            if (bannerTimer > 2000) {
                bannerX += ((bannerTimer - 2000) * ((canvas.canvas.getWidth() / 2) + 45)) / 500;
            } else if (bannerTimer <= 500) {
                bannerX -= ((500 - bannerTimer) * ((canvas.canvas.getWidth() / 2) + 45)) / 500;
            }
            if (bannerTimer > 2000 || bannerTimer <= 500 || ((2000 - bannerTimer) / 150) % 3 != 1) {
                canvas.drawImageRegion(imageSetCache.get(48), bannerX, 150, 0, 60, 90, 10);
            }
        }
        // Both timers advance only in state 4 (play). bannerTimer starts counting only after
        // the bar is full.
        if (GameScene.state == 4) {
            animTimer += GameScene.deltaTime;
            if (animTimer < 0) {
                animTimer = 0;
            }
            if (barHeight == 14) {
                bannerTimer -= GameScene.deltaTime;
                if (bannerTimer <= 0) {
                    bannerTimer = 0;
                }
            }
        }
    }

    /**
     * hitsY is in thousandths and rises by 20 per deltaTime unit. Example: deltaTime 16 lifts it
     * 0.32 px per frame.
     */
    public void drawFloatingHits() {
        if (hitsTimer > 0) {
            canvas.drawImageRegion(imageSetCache.get(48), hitsX / 1000, hitsY / 1000,
                    74, 0, 48, 9);
            // The digits come from a 9x9 row at y 18 of image 3 with an 8-px stride, left-aligned
            // after the 48-px label.
            drawNumber(canvas, imageSetCache.get(3), hitsValue, 3,
                    hitsX / 1000 + 48, hitsY / 1000, 9, 9, 0, 18, 8, 1, false);

            hitsY -= GameScene.deltaTime * 20;
            hitsTimer -= GameScene.deltaTime;
            if (hitsTimer < 0) {
                hitsTimer = 0;
            }
        }
    }

    /**
     * The optional prefix glyph sits 8 px left of the score. The separator glyph goes at
     * popupMultiplierX with the two-digit multiplier 8 px after it.
     */
    public void drawScorePopup() {
        if (popupTimer > 0) {
            if (popupScore > 0) {
                if (popupPrefix) {
                    canvas.drawImageRegion(imageSetCache.get(3), popupX / 1000 - 8,
                            popupY / 1000, 99, 18, 9, 9);
                }
                drawNumber(canvas, imageSetCache.get(3), popupScore, 4, popupX / 1000,
                        popupY / 1000, 9, 9, 0, 18, 8, 1, false);
                if (popupMultiplier >= 2) {
                    canvas.drawImageRegion(imageSetCache.get(3), popupMultiplierX / 1000,
                            popupY / 1000, 90, 18, 9, 9);
                    drawNumber(canvas, imageSetCache.get(3), popupMultiplier, 2, popupMultiplierX / 1000 + 8,
                            popupY / 1000, 9, 9, 0, 18, 8, 1, false);
                }
            } else if (popupScore < 0) {
                // Negative scores pick a 9-px label row: -1 reads y 30, -2 y 39, -3 y 48.
                canvas.drawImageRegion(imageSetCache.get(48), popupX / 1000, popupY / 1000,
                        95, 30 - (popupScore + 1) * 9, 25, 9);
            }
            // Rises 20 thousandths per unit like the hit counter, and stops drawing when the timer
            // reaches zero.
            popupY -= GameScene.deltaTime * 20;
            popupTimer -= GameScene.deltaTime;
            if (popupTimer < 0) {
                popupTimer = 0;
            }
        }
    }

    public void loadSpriteSet() {
        // Unlike loadImages, it uses loadOrReloadImages with the ids from collectSpriteIds, then
        // points imageSetCache at the loop's cache again.
        int[] spriteSetIds = collectSpriteIds();

        appLoop.loadOrReloadImages(spriteSetIds, "IMG", 85);
        imageSetCache = appLoop.imageCache;
    }

    public void drawBackground() {
        // Clears the canvas to the shadow colour, then copies the 240x290 window of boardPage at
        // the pending scroll offset, 15 px down. For the copy to stay inside the 270x300 page,
        // scrollX/1000 must stay within 0..30 and scrollY/1000 within 0..10.
        fillCanvas(canvas, colorShadow);
        canvas.drawImageRegion(boardPage, 0, 15, Camera.scrollX / 1000,
                Camera.scrollY / 1000, 240, 290);
    }

    public void drawLevelLabel() {
        // Draws a 50x10 label at y 10 and the score below it at double size. Example: a five-digit
        // score spans 100 px and starts at x 70 on a 240-px canvas.
        drawCentered(canvas, imageSetCache.get(48), 10, 0, 0, 50, 10);
        drawScaledTextCentered(canvas, font(1), "" + GameScene.score, 0, 28,
                10, 14,
                10, canvas.canvas.getWidth(), 2000);
    }

    public synchronized void loadTitleSet() {
        // Synchronized, so two calls on one instance cannot interleave their cache loads. It loads
        // palette 0 and the sprite set, adds image 82, which drawTrainingHint uses, sets fixed
        // alphas and creates a new 240x80 title bitmap on every call.
        loadImages(0);
        loadSpriteSet();

        imageSetCache.loadSingle(surfaceView.context, 82);
        imageSetCache.get(46).setAlpha(160.0F);
        imageSetCache.get(47).setAlpha(96.0F);

        titleBitmap = BitmapLayer.create(240, 80);
        titleCanvas = titleBitmap.getCanvas();

        dialogTimer = 0;
    }

    public void drawParticles() {
        // Draws each slot whose active flag is 1 from image 62, 25 px left and 30 px above the
        // particle, with its life passed straight through as the alpha.
        for (int i = 0; i < GameScene.particles.maxParticles; i++) {
            if (GameScene.particles.active[i] == 1) {
                int x = GameScene.particles.posX[i] / 1000 - Camera.camX / 1000
                        - 25;
                int y = GameScene.particles.posY[i] / 1000 - Camera.camY / 1000
                        - 30 + 15;

                imageSetCache.get(62).setAlpha(GameScene.particles.life[i]);
                canvas.drawImageRegion(imageSetCache.get(62), x, y,
                        GameScene.particles.srcX(i), GameScene.particles.srcY(i),
                        GameScene.particles.getSpriteWidth(), GameScene.particles.getSpriteHeight());
            }

        }

    }

    public void drawHighlightBehind() {
        // Types 0 and 2 are drawn before the actors, so the actors cover them. Types 1 and 3 come
        // through drawHighlightFront after the particles.
        if (!GameScene.highlight.finished
                && (GameScene.highlight.type == 0 || GameScene.highlight.type == 2)) {

            drawHighlight();
        }
    }

    public void drawHighlightFront() {
        if (!GameScene.highlight.finished
                && (GameScene.highlight.type == 3 || GameScene.highlight.type == 1)) {

            drawHighlight();
        }
    }

    /**
     * The marker shows in two of every three 300-unit slices. With flag 16 it sits 30 px above the
     * held partner. Otherwise, with flag 32, it sits 20 px above BoardState.focusCell. frameCounter
     * advances even while the marker is hidden.
     */
    public void drawTarget() {
        if (frameCounter / 300 % 3 != 0) {
            Actor unit;
            int addY;
            if (GameScene.playerObject.hasFlag(16)) {
                // With flag 16 the marker appears only while chainItem is waiting. Otherwise
                // nothing is drawn.
                if (GameScene.chainItem.waiting) {
                    unit = GameScene.chainItem;
                    addY = -30;
                } else {
                    unit = null;
                    addY = 0;
                }
            } else if (GameScene.playerObject.hasFlag(32)) {
                unit = BoardState.focusCell;
                addY = -20;
            } else {
                unit = null;
                addY = 0;
            }

            if (unit != null) {
                int x = BoardState.projectX(unit) / 1000 - Camera.camX / 1000 - 25
                        + 0;

                int y = addY + (BoardState.projectY(unit) / 1000 - Camera.camY / 1000 + 15);

                canvas.drawImage(imageSetCache.get(61), x, y);
            }
        }
        frameCounter += GameScene.deltaTime;
        if (frameCounter < 0) {
            frameCounter = 0;
        }
    }

    public void drawScoreBar() {
        // Repaints the top strip. Modes -1 and 1 leave it blank, mode 2 shows a label and the
        // stage name, and the other modes show the score as seven zero-padded digits plus the play
        // time.
        hudTopCanvas.setColor(hudColor);
        hudTopCanvas.fillRect(0, 0, hudTop.getWidth(), hudTop.getHeight());
        switch (GameScene.mode) {
        case -1:
        case 1:
            break;

        case 2:
            hudTopCanvas.drawImageRegion(imageSetCache.get(48), 70, 3, 0, 10, 40, 10);
            drawText(hudTopCanvas, font(1), GameScene.stageName, 120, 3, 10, 14, 10);
            break;

        default:
            hudTopCanvas.drawImageRegion(imageSetCache.get(48), 3, 3, 0, 0, 50, 10);
            drawNumber(hudTopCanvas, imageSetCache.get(3), GameScene.score, 7, 58, 3, 10, 10, 0, 8, 10, 1, true);

            // The time label moves 10 px left for each extra digit of seconds: playTime under
            // 10000 puts it at 182, under 100000 at 172, and otherwise at 162. The seconds are
            // right-aligned in three slots ending at 237.
            hudTopCanvas.drawImageRegion(imageSetCache.get(48),
                    192
                            - (GameScene.playTime / 100000 > 0 ? 3 : GameScene.playTime / 10000 > 0 ? 2 : 1)
                            * 10, 3, 0, 10, 40, 10);

            drawNumber(hudTopCanvas, imageSetCache.get(3), GameScene.playTime / 1000, 3, 207, 3, 10,
                    10, 0, 8, 10, 2, false);
            break;
        }
    }

    // Repaints both HUD strips, e.g. after the lives change.
    public void refresh() {
        drawScoreBar();
        drawLevelBar();
    }

    public void drawLevelBar() {
        // Repaints the bottom strip. Mode -1 leaves it blank, and mode 1 shows a LEVEL caption and
        // the level as two digits. Mode 2 and the default show one icon per spare life (lives - 1)
        // at 14-px steps plus the stage number, so zero or one life draws no icons. The default
        // icons are 12x12 from source x 50, or 62 when alternateSkin is set.
        hudBottomCanvas.setColor(hudColor);
        hudBottomCanvas.fillRect(0, 0, hudBottom.getWidth(), hudBottom.getHeight());

        switch (GameScene.mode) {
        case -1:
            break;

        case 1:
            drawText(hudBottomCanvas, font(1), "LEVEL",
                    GameScreen.CANVAS_W - 78, 3, 10, 14, 10);

            drawNumber(hudBottomCanvas, imageSetCache.get(3), GameScene.level, 2,
                    GameScreen.CANVAS_W - 23, 3, 10, 10, 0,
                    8, 10, 1, true);
            break;

        case 2:
            drawScoreLabel();
            for (int i = 0; i < GameScene.playerObject.lives - 1; i++) {
                hudBottomCanvas.drawImageRegion(imageSetCache.get(48), i * 14 + 3, 0, 80, 40, 13, 14);
            }
            break;

        default:
            for (int i = 0; i < GameScene.playerObject.lives
                    - 1; i++) {
                hudBottomCanvas.drawImageRegion(
                        imageSetCache.get(48),
                        i * 14 + 3,
                        2,
                        (GameScene.alternateSkin ? 12 : 0) + 50,
                        0, 12, 12);
            }
            drawScoreLabel();
            break;
        }
    }

}
