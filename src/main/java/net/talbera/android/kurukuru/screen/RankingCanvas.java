/*
 * Draws one frame of the ranking screen for a RankingScene. It reads the scene's current Ranking,
 * draws the visible board rows for the pixel scroll offset it is given, then paints the headers,
 * the player's own row and a bottom fill over them, and finally the blinking arrows beside the
 * title. Every position is written in layout units and turned into pixels by the scale helpers, so
 * one layout fits any view size. getViewHeight and getContentHeight report the visible and total
 * list heights in pixels, and getBottomMargin repeats the bottom offset used while drawing.
 * animTick carries elapsed time from frame to frame for the arrow blink.
 */
package net.talbera.android.kurukuru.screen;

import android.graphics.Color;

import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.GameSurfaceView;
import net.talbera.android.game.SpriteFont;
import net.talbera.android.game.TextStyle;
import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BaseActivity;
import net.talbera.android.game.Utils;
import net.talbera.android.game.ViewHelper;
import net.talbera.android.kurukuru.engine.Ranking;

/**
 * Draws the ranking list for a RankingScene. Positions are given in a fixed layout of layoutWidth
 * by layoutHeight units and scaled to the view's pixel size on every draw.
 */
public class RankingCanvas extends BaseCanvas {
    public static final int BG_COLOR = Color.rgb(0, 16, 32);

    public static final int HEADER_COLOR = Color.rgb(0, 64, 128);

    /**
     * Even and odd row colours go by board index, not by screen slot, so each stripe stays with
     * its row while the list scrolls.
     */
    public static final int ROW_EVEN_COLOR = Color.rgb(0, 32, 64);

    public static final int ROW_ODD_COLOR = Color.rgb(0, 40, 80);

    public static final int LABEL_COLOR = Color.rgb(48, 96, 160);

    public TextStyle labelFont = null;

    /**
     * drawRanking casts this to SpriteFont for the English title, so it has to stay a SpriteFont.
     */
    public TextStyle rowFont = null;

    public RankingScene rankingScene = null;

    /**
     * Milliseconds added up from every drawRanking call; its value divided by 200 picks the arrow
     * frame.
     */
    public int animTick = 0;

    private GameSurfaceView renderView;

    /**
     * Size of the layout space that every unit position in this class is written in.
     */
    private int layoutWidth, layoutHeight;

    public RankingCanvas(RankingScene rankingScene, GameSurfaceView renderView, AppLoop mainLoop, int layoutWidth, int layoutHeight) {
        super(renderView, mainLoop, layoutWidth, layoutHeight);

        this.rankingScene = rankingScene;
        this.renderView = renderView;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;

        labelFont = new TextStyle();
        labelFont.setTextSize(12.0f);
        labelFont.setColor(Color.WHITE);

        rowFont = new SpriteFont(getSysImage(1), 10, 14, 10, 8, 8, 10, 4);
        rowFont.setTextSize(10.0f);
    }

    /**
     * Layout units to view pixels. The int versions multiply before dividing, so the result is
     * truncated only once. For example, 10 units with a 240-unit layout on a 480 px wide view
     * gives 20.
     */
    private float scaleWidthF(float value) {
        return value * renderView.getWidth() / layoutWidth;
    }

    private int scaleWidth(int value) {
        return value * renderView.getWidth() / layoutWidth;
    }

    /**
     * For example, 19 units with a 400-unit layout on an 800 px high view gives 38, the row height
     * used in the scroll examples below.
     */
    private int scaleHeight(int value) {
        return value * renderView.getHeight() / layoutHeight;
    }

    /**
     * Same arithmetic as scaleWidth; drawRanking uses the Px versions for sizes and the others for
     * positions.
     */
    private int scaleWidthPx(int value) {
        return value * renderView.getWidth() / layoutWidth;
    }

    private int scaleHeightPx(int value) {
        return value * renderView.getHeight() / layoutHeight;
    }

    /**
     * One button size plus a tenth of it, so a button size of 40 gives 44.0. It is the row's worth
     * of space kept free at the bottom and taken off the list height.
     */
    public float rowHeight() {
        return rankingScene.getButtonSize() + rankingScene.getButtonSize() / 10.0f;
    }

    /**
     * Positive ranks are padded to three digits. -1 shows "---", and 0 or any other negative value
     * shows "???".
     */
    public String formatRank(int value) {
        if (value > 0) {
            return Utils.padNumber(value, 3, false);
        } else if (value == 0) {
            return "???";
        } else if (value == -1) {
            return "---";
        }

        return "???";
    }

    /**
     * scrollY is the list scroll in pixels, type selects the title from mGameName, and
     * elapsedMillis advances the arrow animation. The list is drawn before the headers, the player
     * row and the bottom fill, so those later fills cover any row that scrolls under them.
     */
    public void drawRanking(CanvasRenderer g, int elapsedMillis, float scrollY, int type) {
        Ranking ranking = rankingScene.getCurrentRanking();
        // The lower header, player row and bottom fill are all lifted by one row height plus the
        // view's bottom offset.
        int bottomMargin = (int) rowHeight() + ViewHelper.getAdHeight(renderView);

        // The whole view is cleared first, so nothing from the previous frame shows between the
        // rows.
        g.fillBackground(BG_COLOR);

        // With x 0 and the full view width as the box, the title is centred across the whole view.
        int titleX = 0;

        //draw title.
        float titleWidth = 0;
        // The English title uses the sprite font and the other path uses labelFont. titleWidth is
        // measured with the same scale factor as the drawing, because the arrows are placed from
        // it at the end.
        if (((BaseActivity) renderView.context).isEnglishLanguage()) {
            g.drawFixedTextCentered((SpriteFont) rowFont, rankingScene.mGameName[type], titleX, scaleHeight(16), renderView.getWidth(), renderView.screenHeight / layoutWidth);
            titleWidth = rowFont.measureText(rankingScene.mGameName[type]) * renderView.screenHeight / layoutWidth;
        } else {
            g.drawStyledTextScaled(labelFont, rankingScene.mGameName[type], titleX, scaleHeight((int) labelFont.getTextHeight() + 13), renderView.getWidth(), renderView.screenHeight / layoutWidth);
            titleWidth = labelFont.measureText(rankingScene.mGameName[type]) * renderView.screenHeight / layoutWidth;
        }

        //draw ranks
        if (ranking.board.hasEntries()) {
            // A row is 19 layout units high, the same as the header bands and the row height used
            // by getContentHeight.
            int rowUnits = 19;

            int listH = getViewHeight();

            // Index of the first visible row. For example, with 38 px rows and scrollY 100, firstRow
            // is 2 and the leftover scroll is 24.
            int firstRow = (int) scrollY / scaleHeightPx(rowUnits);

            // Two extra rows cover the partly visible rows at the top and bottom edges.
            int rowCount = listH / scaleHeightPx(rowUnits) + 2;

            // Only a scroll above the top by at least one row gets here. The remaining negative
            // scroll then pushes the rows down.
            if (firstRow < 0) {
                firstRow = 0;
                rowCount -= 1;
            }

            // rank holds the last rank label drawn; a row shows its label only when its rank
            // differs from it.
            int index = 0;
            int rank = 0;
            // The rank starts at the row above the first visible one, so a tie with an off-screen
            // row does not repeat its rank label.
            if (firstRow > 0) {
                // The index is checked against the ranks array, which may be shorter than the
                // board.
                if (firstRow - 1 < ranking.board.ranks.length) {
                    rank = ranking.board.ranks[firstRow - 1];
                }
            }

            // The sub-row remainder is subtracted from every y so the list moves smoothly between
            // whole rows.
            int scroll = (int) scrollY % scaleHeightPx(rowUnits);

            // end is exclusive, and the loop also stops at the board size.
            int end = firstRow + rowCount;

            // At most 100 rows are ever drawn.
            if (end > 100) {
                end = 100;
            }

            // A first rank of 0 is treated as a board with nothing to list.
            for (int i = firstRow; i < end && i < ranking.board.size()
                    && ranking.board.ranks[0] != 0; i++) {
                index = i;

                if (index % 2 == 0) {
                    g.setColor(ROW_EVEN_COLOR);
                } else {
                    g.setColor(ROW_ODD_COLOR);
                }
                // The row's top is 59 units, just under the upper header, plus its slot. For
                // example, on a 400-unit layout shown at 800 px, the second visible slot with 24
                // px of scroll starts at scaleHeight(78) - 24 = 132 px.
                g.fillRect(0, scaleHeight(59
                        + (i - firstRow) * rowUnits)
                        - scroll, renderView.getWidth(), scaleHeightPx(rowUnits));

                // Rank ticker
                if ((i < ranking.board.ranks.length) && (rank != ranking.board.ranks[i])) {
                    // Tied rows share a rank value, so only the first of them gets a label and the
                    // rows below it are left blank in this column.
                    rank = ranking.board.ranks[i];

                    g.setColor(Color.WHITE);
                    g.setTextSize(scaleWidthF(10));

                    // The top rank is written as the word TOP instead of a number.
                    if (rank == 1) {
                        g.drawText("TOP", scaleWidth(12),
                                (int) (scaleHeight(59
                                        + (i - firstRow) * rowUnits)
                                        - scroll + g.textStyle.getTextHeight()));
                    } else {
                        g.drawText(net.talbera.android.kurukuru.engine.Utils.padNumber(rank, 3, false),
                                scaleWidth(12),
                                (int) (scaleHeight(59
                                        + (i - firstRow) * rowUnits)
                                        - scroll + g.textStyle.getTextHeight()));
                    }
                }

                // Name
                g.setColor(ranking.uploader.uid
                        .equals(ranking.board.uids[i]) ? Color.rgb(240, 80, 80)
                        : Color.WHITE);
                g.setTextSize(scaleWidthF(10));
                // The name is cut to fit 122 units and starts at x 48. The colour set just before
                // is red when the row's uid matches the uploader's uid, which marks the player's
                // own entry.
                g.drawText(Utils.truncateToWidth(
                        ranking.board.names[i],
                        scaleWidthPx(122), g.textStyle.paint),
                        scaleWidth(48),
                        (int) (scaleHeight(61 + (i - firstRow)
                                * rowUnits)
                                - scroll + g.textStyle.getTextHeight()));

                // Variant 0 boards hold points padded to seven characters; any other variant holds
                // times in milliseconds.
                if (ranking.board.variant == 0) {
                    g.drawText(net.talbera.android.kurukuru.engine.Utils
                                    .padNumber(ranking.board.scores[i], 7, false),
                            scaleWidth(186),
                            (int) (scaleHeight(61
                                    + (i - firstRow) * rowUnits)
                                    - scroll + g.textStyle.getTextHeight()));
                } else {
                    // Times under 100 minutes are shifted 7 units right to stay right-aligned with
                    // wider three-digit minute values. For example, 5,940,000 ms (99 min) is drawn
                    // at x 186, and 6,000,000 ms (100 min) at x 179.
                    g.drawText(net.talbera.android.kurukuru.engine.Utils
                                    .formatTime(ranking.board.scores[i]),
                            scaleWidth(179 + (ranking.board.scores[i] / 1000 / 60 >= 100 ? 0
                                    : 7)),
                            (int) (scaleHeight(61
                                    + (i - firstRow) * rowUnits)
                                    - scroll + g.textStyle.getTextHeight()));
                }

                // icon
                if (ranking.board.flagIndices[i] >= 0) {
                    // The icon sheet is laid out as 20 by 14 cells, 16 to a row, and is drawn at
                    // 14 by 10 units. For example, index 35 reads column 3, row 2, at source (60,
                    // 28).
                    g.drawImageRegionAt(getImage(83),
                            scaleWidth(170), scaleHeight(
                                    (i - firstRow)
                                            * rowUnits
                                            + 64) - scroll, scaleWidthPx(14), scaleHeightPx(10),
                            ((ranking.board.flagIndices[i] % 16) * 20),
                            ((ranking.board.flagIndices[i] / 16) * 14), 20, 14);
                }

                // rank
                if (rank <= 3) {
                    // The medal sheet has 9 by 8 cells side by side, picked by rank, so rank 2
                    // reads from x 9. rank is the last labelled rank, so tied rows below a medal
                    // row get the same medal.
                    g.drawImageRegionAt(getImage(6),
                            scaleWidth(2), scaleHeight(
                                    (i - firstRow)
                                            * rowUnits
                                            + 65) - scroll, scaleWidthPx(9), scaleHeightPx(8),
                            ((rank - 1) * 9), 0, 9, 8);
                }
            }
        } else {
            // An empty board shows one centred message where the list would be.
            g.setColor(Color.WHITE);
            g.setTextSize(scaleWidthF(12));
            // Centred vertically between the header bottom at 58 and the lower header.
            g.drawTextCentered("NO DATA...",
                    scaleWidth(0),
                    (int) (scaleHeight(58)
                            + (scaleHeight(layoutHeight - 38 - 58) - bottomMargin)
                            / 2
                            + g.textStyle.getTextHeight()), scaleWidthPx(layoutWidth));
        }

        // upper header
        g.setColor(HEADER_COLOR);
        // This band covers 39 to 58 units. It is drawn after the list, because the top row can
        // start up to one row above 59 while the list scrolls.
        g.fillRect(0, scaleHeight(39), renderView.getWidth(),
                scaleHeightPx(19));

        // lower header
        g.fillRect(0, scaleHeight(layoutHeight - 38)
                - bottomMargin, renderView.getWidth(),
                scaleHeightPx(19));

        // player row
        g.setColor(ROW_EVEN_COLOR);
        g.fillRect(0, scaleHeight(layoutHeight - 19)
                - bottomMargin, renderView.getWidth(),
                scaleHeightPx(19));

        // This covers everything below the player row, hiding list rows that scroll that far.
        g.setColor(BG_COLOR);
        g.fillRect(0,
                scaleHeight(layoutHeight)
                        - bottomMargin,
                renderView.getWidth(),
                renderView.getHeight()
                        - scaleHeight(layoutHeight - 32)
                        + bottomMargin);

        // Header text is white at 12 units; the player row below switches to 10 units to match the
        // list rows.
        g.setColor(Color.WHITE);
        g.setTextSize(scaleWidthF(12));

        // draw headers
        g.drawText("RANK", scaleWidth(3),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));
        g.drawText("NAME", scaleWidth(101),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));
        // The third column header follows the board variant, as the list values do.
        g.drawText(ranking.board.variant == 0 ? "SCORE" : "TIME",
                scaleWidth(200),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));

        g.drawText("YOUR RANK",
                scaleWidth(3), (int) (scaleHeight(layoutHeight - 38)
                        - bottomMargin + g.textStyle.getTextHeight()));

        g.setColor(Color.WHITE);
        g.setTextSize(scaleWidthF(10));
        // The player row drops one unit below its band top, like the list text, which starts two
        // units into the row.
        g.drawText(formatRank(ranking.playerRank),
                scaleWidth(3),
                (int) (scaleHeight(layoutHeight - 19 + 1)
                        - bottomMargin + g.textStyle.getTextHeight()));
        // The player's name is cut to the same 122-unit width as the list names.
        g.drawText(Utils.truncateToWidth(
                Ranking.playerName,
                scaleWidthPx(122), g.textStyle.paint), scaleWidth(48),
                (int) (scaleHeight(
                        layoutHeight - 19 + 1)
                        - bottomMargin + g.textStyle.getTextHeight()));

        // The country flag uses the same 16-per-row icon sheet. A negative number hides it.
        if (rankingScene.mFlagIndex >= 0)
            g.drawImageRegionAt(getImage(83),
                    scaleWidth(170), scaleHeight(
                            layoutHeight - 19
                                    + 3) - bottomMargin, scaleWidthPx(14), scaleHeightPx(10),
                    ((rankingScene.mFlagIndex % 16) * 20),
                    ((rankingScene.mFlagIndex / 16) * 14), 20, 14);
        // The player's score uses the same padding and x position as the list scores, so both
        // columns line up.
        if (ranking.board.variant == 0) {
            g.drawText(net.talbera.android.kurukuru.engine.Utils.padNumber(ranking.score, 7, false),
                    scaleWidth(186),
                    (int) (scaleHeight(
                            layoutHeight - 19 + 1)
                            - bottomMargin + g.textStyle.getTextHeight()));
        } else {
            // A player time of 0 means no time, so a placeholder is shown instead.
            if (ranking.score == 0) {
                g.drawText("--'--\"-",
                        scaleWidth(186),
                        (int) (scaleHeight(
                                layoutHeight - 19 + 1)
                                - bottomMargin + g.textStyle.getTextHeight()));

            } else {

                // This uses the same 7-unit shift for times under 100 minutes as the list rows.
                g.drawText(Utils.formatTime(ranking.score),
                        scaleWidth(
                                179 + (ranking.score / 1000 / 60 >= 100 ? 0
                                        : 7)),
                        (int) (scaleHeight(
                                layoutHeight - 19 + 1)
                                - bottomMargin + g.textStyle.getTextHeight()));
            }
        }

        // Arrows sit either side of the title, pushed out by half its width. The frame alternates
        // every 200 ms between source x 72 and 96.
        g.drawImageRegionAt(getImage(8), (int) (scaleWidth(
                (layoutWidth / 2 - 10) - 24) - titleWidth / 2.0f),
                scaleHeight(10), scaleWidthPx(24), scaleHeightPx(26), ((animTick / 200) % 2) * 24 + 72, 26, 24,
                26);
        // This mirrors the left arrow. With a 240-unit layout, the left arrow starts at 86 units
        // minus half the title width and the right one at 130 units plus half of it.
        g.drawImageRegionAt(getImage(9), (int) (scaleWidth(
                (layoutWidth / 2 + 10)) + titleWidth / 2.0f),
                scaleHeight(10), scaleWidthPx(24), scaleHeightPx(26), ((animTick / 200) % 2) * 24 + 72, 26, 24,
                26);
        // The time is added after drawing, so this frame shows the frame picked from the earlier
        // total.
        animTick += elapsedMillis;
        // Resets the counter once int overflow wraps it negative.
        if (animTick < 0)
            animTick = 0;
    }

    /**
     * Pixel height of the list area between y 59 and layoutHeight - 69, less one row height.
     */
    public int getViewHeight() {
        int top = (int) rowHeight();
        // For example, with a 400-unit layout on an 800 px high view and a row height of 44, this
        // is 662 - 44 - 118 = 500 px.
        return scaleHeight(layoutHeight - 69) - top - scaleHeight(59);
    }

    /**
     * Returns the pixel height of a 19-unit row for each rank, but never less than getViewHeight().
     */
    public int getContentHeight() {
        Ranking ranking = rankingScene.getCurrentRanking();

        // Without a board or rank array this stays a single row, and the clamp below raises it to
        // the view height.
        int height = scaleHeightPx(19);
        if ((ranking.board != null) && (ranking.board.ranks != null)) {
            // For example, 25 ranks at 38 px give 950 px.
            height *= ranking.board.ranks.length;
        }

        if (height < getViewHeight()) {
            height = getViewHeight();
        }
        return height;
    }

    /**
     * This uses the same formula as bottomMargin in drawRanking, so the two must change together.
     */
    public int getBottomMargin() {
        return (int) rowHeight() + ViewHelper.getAdHeight(renderView);
    }

    @Override
    public void releaseResources() {

    }
}
