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
 * Draws the ranking list for a RankingScene. Positions are given in a fixed layout of screenWidth
 * by screenHeight units and scaled to the view's pixel size on every draw.
 */
public class RankingPanel extends BaseScene {
    public static final int BG_COLOR = Color.rgb(0, 16, 32);

    public static final int FOOTER_COLOR = Color.rgb(0, 64, 128);

    public static final int ROW_EVEN_COLOR = Color.rgb(0, 32, 64);

    public static final int ROW_ODD_COLOR = Color.rgb(0, 40, 80);

    public static final int LABEL_COLOR = Color.rgb(48, 96, 160);

    public TextStyle labelFont = null;

    public TextStyle rowFont = null;

    public RankingScene gameScreen = null;

    public int animTick = 0;

    private GameSurfaceView renderView;

    private int screenWidth, screenHeight;

    public RankingPanel(RankingScene gameScreen, GameSurfaceView renderView, AppLoop mainLoop, int screenWidth, int screenHeight) {
        super(renderView, mainLoop, screenWidth, screenHeight);

        this.gameScreen = gameScreen;
        this.renderView = renderView;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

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
        return value * renderView.getWidth() / screenWidth;
    }

    private int scaleWidth(int value) {
        return value * renderView.getWidth() / screenWidth;
    }

    private int scaleHeight(int value) {
        return value * renderView.getHeight() / screenHeight;
    }

    private int scaleWidthPx(int value) {
        return value * renderView.getWidth() / screenWidth;
    }

    private int scaleHeightPx(int value) {
        return value * renderView.getHeight() / screenHeight;
    }

    public float rowHeight() {
        return gameScreen.getButtonSize() + gameScreen.getButtonSize() / 10.0f;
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

    public void drawRanking(CanvasRenderer g, int elapsedMillis, float scrollY, int mode) {
        Ranking ranking = gameScreen.getCurrentRanking();
        // The lower header, player row and bottom fill are all lifted by one row height plus the
        // view's bottom offset.
        int rankingH = (int) rowHeight() + ViewHelper.getOrientation(renderView);

        g.fillBackground(BG_COLOR);

        int rankingView = 0;

        //draw title.
        float offsetPixel = 0;
        if (((BaseActivity) renderView.context).isEnglishLanguage()) {
            g.drawFixedTextCentered((SpriteFont) rowFont, gameScreen.mGameName[mode], rankingView, scaleHeight(16), renderView.getWidth(), renderView.screenHeight / screenWidth);
            offsetPixel = rowFont.measureText(gameScreen.mGameName[mode]) * renderView.screenHeight / screenWidth;
        } else {
            g.drawStyledTextScaled(labelFont, gameScreen.mGameName[mode], rankingView, scaleHeight((int) labelFont.getTextHeight() + 13), renderView.getWidth(), renderView.screenHeight / screenWidth);
            offsetPixel = labelFont.measureText(gameScreen.mGameName[mode]) * renderView.screenHeight / screenWidth;
        }

        //draw ranks
        if (ranking.board.hasEntries()) {
            int clip = 19;

            int listH = getViewHeight();

            // Index of the first visible row. For example, with 38 px rows and scrollY 100, ranks
            // is 2 and the leftover scroll is 24.
            int ranks = (int) scrollY / scaleHeightPx(clip);

            // Two extra rows cover the partly visible rows at the top and bottom edges.
            int num = listH / scaleHeightPx(clip) + 2;

            // Only a scroll above the top by at least one row gets here. The remaining negative
            // scroll then pushes the rows down.
            if (ranks < 0) {
                ranks = 0;
                num -= 1;
            }

            int index = 0;
            int rank = 0;
            // The rank starts at the row above the first visible one, so a tie with an off-screen
            // row does not repeat its rank label.
            if (ranks > 0) {
                if (ranks - 1 < ranking.board.ranks.length) {
                    rank = ranking.board.ranks[ranks - 1];
                }
            }

            // The sub-row remainder is subtracted from every y so the list moves smoothly between
            // whole rows.
            int scroll = (int) scrollY % scaleHeightPx(clip);

            int end = ranks + num;

            // At most 100 rows are ever drawn.
            if (end > 100) {
                end = 100;
            }

            // A first rank of 0 is treated as a board with nothing to list.
            for (int i = ranks; i < end && i < ranking.board.size()
                    && ranking.board.ranks[0] != 0; i++) {
                index = i;

                if (index % 2 == 0) {
                    g.setColor(ROW_EVEN_COLOR);
                } else {
                    g.setColor(ROW_ODD_COLOR);
                }
                g.fillRect(0, scaleHeight(59
                        + (i - ranks) * clip)
                        - scroll, renderView.getWidth(), scaleHeightPx(clip));

                // Rank ticker
                if ((i < ranking.board.ranks.length) && (rank != ranking.board.ranks[i])) {
                    rank = ranking.board.ranks[i];

                    g.setColor(Color.WHITE);
                    g.setTextSize(scaleWidthF(10));

                    if (rank == 1) {
                        g.drawText("TOP", scaleWidth(12),
                                (int) (scaleHeight(59
                                        + (i - ranks) * clip)
                                        - scroll + g.textStyle.getTextHeight()));
                    } else {
                        g.drawText(net.talbera.android.kurukuru.engine.Utils.padNumber(rank, 3, false),
                                scaleWidth(12),
                                (int) (scaleHeight(59
                                        + (i - ranks) * clip)
                                        - scroll + g.textStyle.getTextHeight()));
                    }
                }

                // Name
                g.setColor(ranking.uploader.uid
                        .equals(ranking.board.uids[i]) ? Color.rgb(240, 80, 80)
                        : Color.WHITE);
                g.setTextSize(scaleWidthF(10));
                g.drawText(Utils.truncateToWidth(
                        ranking.board.names[i],
                        scaleWidthPx(122), g.textStyle.paint),
                        scaleWidth(48),
                        (int) (scaleHeight(61 + (i - ranks)
                                * clip)
                                - scroll + g.textStyle.getTextHeight()));

                if (ranking.board.variant == 0) {
                    g.drawText(net.talbera.android.kurukuru.engine.Utils
                                    .padNumber(ranking.board.scores[i], 7, false),
                            scaleWidth(186),
                            (int) (scaleHeight(61
                                    + (i - ranks) * clip)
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
                                    + (i - ranks) * clip)
                                    - scroll + g.textStyle.getTextHeight()));
                }

                // icon
                if (ranking.board.flagIndices[i] >= 0) {
                    g.drawImageRegionAt(getImage(83),
                            scaleWidth(170), scaleHeight(
                                    (i - ranks)
                                            * clip
                                            + 64) - scroll, scaleWidthPx(14), scaleHeightPx(10),
                            ((ranking.board.flagIndices[i] % 16) * 20),
                            ((ranking.board.flagIndices[i] / 16) * 14), 20, 14);
                }

                // rank
                if (rank <= 3) {
                    g.drawImageRegionAt(getImage(6),
                            scaleWidth(2), scaleHeight(
                                    (i - ranks)
                                            * clip
                                            + 65) - scroll, scaleWidthPx(9), scaleHeightPx(8),
                            ((rank - 1) * 9), 0, 9, 8);
                }
            }
        } else {
            g.setColor(Color.WHITE);
            g.setTextSize(scaleWidthF(12));
            // Centred vertically between the header bottom at 58 and the lower header.
            g.drawTextCentered("NO DATA...",
                    scaleWidth(0),
                    (int) (scaleHeight(58)
                            + (scaleHeight(screenHeight - 38 - 58) - rankingH)
                            / 2
                            + g.textStyle.getTextHeight()), scaleWidthPx(screenWidth));
        }

        // upper header
        g.setColor(FOOTER_COLOR);
        g.fillRect(0, scaleHeight(39), renderView.getWidth(),
                scaleHeightPx(19));

        // lower header
        g.fillRect(0, scaleHeight(screenHeight - 38)
                - rankingH, renderView.getWidth(),
                scaleHeightPx(19));

        // player row
        g.setColor(ROW_EVEN_COLOR);
        g.fillRect(0, scaleHeight(screenHeight - 19)
                - rankingH, renderView.getWidth(),
                scaleHeightPx(19));

        // This covers everything below the player row, hiding list rows that scroll that far.
        g.setColor(BG_COLOR);
        g.fillRect(0,
                scaleHeight(screenHeight)
                        - rankingH,
                renderView.getWidth(),
                renderView.getHeight()
                        - scaleHeight(screenHeight - 32)
                        + rankingH);

        g.setColor(Color.WHITE);
        g.setTextSize(scaleWidthF(12));

        // draw headers
        g.drawText("RANK", scaleWidth(3),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));
        g.drawText("NAME", scaleWidth(101),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));
        g.drawText(ranking.board.variant == 0 ? "SCORE" : "TIME",
                scaleWidth(200),
                (int) (scaleHeight(39) + g.textStyle.getTextHeight()));

        g.drawText("YOUR RANK",
                scaleWidth(3), (int) (scaleHeight(screenHeight - 38)
                        - rankingH + g.textStyle.getTextHeight()));

        g.setColor(Color.WHITE);
        g.setTextSize(scaleWidthF(10));
        g.drawText(formatRank(ranking.playerRank),
                scaleWidth(3),
                (int) (scaleHeight(screenHeight - 19 + 1)
                        - rankingH + g.textStyle.getTextHeight()));
        g.drawText(Utils.truncateToWidth(
                Ranking.playerName,
                scaleWidthPx(122), g.textStyle.paint), scaleWidth(48),
                (int) (scaleHeight(
                        screenHeight - 19 + 1)
                        - rankingH + g.textStyle.getTextHeight()));

        // The country flag uses the same 16-per-row icon sheet. A negative number hides it.
        if (gameScreen.mCountryCodeNumber >= 0)
            g.drawImageRegionAt(getImage(83),
                    scaleWidth(170), scaleHeight(
                            screenHeight - 19
                                    + 3) - rankingH, scaleWidthPx(14), scaleHeightPx(10),
                    ((gameScreen.mCountryCodeNumber % 16) * 20),
                    ((gameScreen.mCountryCodeNumber / 16) * 14), 20, 14);
        if (ranking.board.variant == 0) {
            g.drawText(net.talbera.android.kurukuru.engine.Utils.padNumber(ranking.score, 7, false),
                    scaleWidth(186),
                    (int) (scaleHeight(
                            screenHeight - 19 + 1)
                            - rankingH + g.textStyle.getTextHeight()));
        } else {
            // A player time of 0 means no time, so a placeholder is shown instead.
            if (ranking.score == 0) {
                g.drawText("--'--\"-",
                        scaleWidth(186),
                        (int) (scaleHeight(
                                screenHeight - 19 + 1)
                                - rankingH + g.textStyle.getTextHeight()));

            } else {

                g.drawText(Utils.formatTime(ranking.score),
                        scaleWidth(
                                179 + (ranking.score / 1000 / 60 >= 100 ? 0
                                        : 7)),
                        (int) (scaleHeight(
                                screenHeight - 19 + 1)
                                - rankingH + g.textStyle.getTextHeight()));
            }
        }

        // Arrows sit either side of the title, pushed out by half its width. The frame alternates
        // every 200 ms between source x 72 and 96.
        g.drawImageRegionAt(getImage(8), (int) (scaleWidth(
                (screenWidth / 2 - 10) - 24) - offsetPixel / 2.0f),
                scaleHeight(10), scaleWidthPx(24), scaleHeightPx(26), ((animTick / 200) % 2) * 24 + 72, 26, 24,
                26);
        g.drawImageRegionAt(getImage(9), (int) (scaleWidth(
                (screenWidth / 2 + 10)) + offsetPixel / 2.0f),
                scaleHeight(10), scaleWidthPx(24), scaleHeightPx(26), ((animTick / 200) % 2) * 24 + 72, 26, 24,
                26);
        animTick += elapsedMillis;
        // Resets the counter once int overflow wraps it negative.
        if (animTick < 0)
            animTick = 0;
    }

    /**
     * Pixel height of the list area between y 59 and screenHeight - 69, less one row height.
     */
    public int getViewHeight() {
        int top = (int) rowHeight();
        return scaleHeight(screenHeight - 69) - top - scaleHeight(59);
    }

    /**
     * Returns the pixel height of a 19-unit row for each rank, but never less than getViewHeight().
     */
    public int getContentHeight() {
        Ranking ranking = gameScreen.getCurrentRanking();

        int height = scaleHeightPx(19);
        if ((ranking.board != null) && (ranking.board.ranks != null)) {
            height *= ranking.board.ranks.length;
        }

        if (height < getViewHeight()) {
            height = getViewHeight();
        }
        return height;
    }

    public int getBottomMargin() {
        return (int) rowHeight() + ViewHelper.getOrientation(renderView);
    }

    @Override
    public void update() {

    }
}
