/*
 * Draws onto a CanvasRenderer: outlined system-font text, strings cut from bitmap glyph sheets,
 * digit strips, and a vertically scrolling column of labels that fades near the screen edges.
 * Glyph sheets hold 16 cells per row starting at character 32. The static fields are shared by
 * every instance. drawScrollingLines also needs the instance canvas and the static spriteSheet set
 * before it runs.
 */
package net.talbera.android.kurukuru.engine;

import android.graphics.Color;

import net.talbera.android.game.AppLoop;
import net.talbera.android.game.BitmapLayer;
import net.talbera.android.game.CanvasRenderer;
import net.talbera.android.game.ImageCache;
import net.talbera.android.game.TextStyle;

public class BaseRenderer
{
	public static final int COLOR_BLACK = Color.rgb( 0x00, 0x00, 0x00 );
	public static final int COLOR_GRAY = Color.rgb( 0x80, 0x80, 0x80 );
	public static final int COLOR_DARK_GRAY = Color.rgb( 0x50, 0x50, 0x50 );
	public static final int COLOR_SLATE = Color.rgb( 0x80, 0x80, 0xa0 );
	public static final int COLOR_WHITE = Color.rgb( 0xff, 0xff, 0xff );
	public static final int COLOR_NIGHT = Color.rgb( 0x20, 0x20, 0x30 );
	public static final int COLOR_NAVY_DARK = Color.rgb( 0x30, 0x30, 0x50 );
	public static final int COLOR_DEEP_NIGHT = Color.rgb( 0x10, 0x10, 0x20 );
	public static final int COLOR_TEAL = Color.rgb( 0x00, 0x80, 0x80 );
	public static final int COLOR_OLIVE = Color.rgb( 0x70, 0x70, 0x50 );
	public static final int COLOR_OFF_WHITE = Color.rgb( 0xf0, 0xf0, 0xf0 );
	public static final int COLOR_SILVER = Color.rgb( 0xa0, 0xa0, 0xa0 );
	public static final int COLOR_GRAY_SHADE = Color.rgb( 0x50, 0x50, 0x50 );
	public static final int COLOR_TRANSLUCENT_WHITE = Color.argb( 0x80, 0xff, 0xff, 0xff );
	public static final int COLOR_MIDNIGHT = Color.rgb( 0x00, 0x20, 0x40 );

	public static TextStyle stringScorer = new TextStyle();
	public static ImageCache spriteSheet = null;
	public static ImageCache overlaySheet = null;
	public static int scrollPos = 0;
	public static int tick = 0;
	public static boolean needsRedraw = false;
	private final static int[] keyCodes = {
		19, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 4, 1, 7, 3, 5
	};

	private static final int[] primaryKeys = {
		8, 10
	};

	private static final int[] secondaryKeys = {
		11, 10
	};

	public CanvasRenderer canvas;

	public static AppLoop appLoop;
	public String title = "";
	public String subtitle = "";

	public static final int COLOR_BRONZE_DARK = Color.rgb( 0x50, 0x47, 0x2e );
	public static final int COLOR_DARK_BROWN = Color.rgb( 0x2d, 0x27, 0x1a );
	public static final int COLOR_MOSS = Color.rgb( 0x5b, 0x68, 0x4f );
	public static final int COLOR_BRONZE = Color.rgb( 0x63, 0x58, 0x38 );
	public static final int COLOR_SLATE_LIGHT = Color.rgb( 0x80, 0x80, 0xa0 );

	private static final String[] localizedTexts = {
		"最新ランキングは、右ｿﾌﾄｷｰ[ﾒﾆｭｰ]の[ランキング更新]で取得してください。",
		"方向キー[←][→]でランキングのページが切り替わります。"
	};

	/**
	 * Draws the label in outlineColor at the eight one-pixel offsets of a 3-by-3 grid, then in
	 * color on top. i = 4 is the grid centre and is skipped; i = 0 gives (-1,-1). When centered,
	 * left is recomputed from the measured width. top becomes a baseline by adding the ascent.
	 */
	public static void drawOutlinedText( CanvasRenderer aCanvas, String label,
			int left, int top, int color, int outlineColor, boolean centered )
	{
		if ( centered )
			left = (aCanvas.canvas.getWidth() - (int) aCanvas.textStyle.measureText( label )) / 2;

		aCanvas.setColor( outlineColor );
		for ( int i = 0; i < 9; ++i )
			if ( i != 4 )
				aCanvas.drawText( label, left + (i % 3) - 1, top + (i / 3) - 1
						+ (int) aCanvas.textStyle.getAscent() );
		aCanvas.setColor( color );
		aCanvas.drawText( label, left, (int) aCanvas.textStyle.getAscent() + top );
	}

	/**
	 * tick and needsRedraw are static, so this resets them for every renderer.
	 */
	public void reset()
	{
		BaseRenderer.tick = 0;
		BaseRenderer.needsRedraw = false;
	}

	public void drawFade( int currentTick )
	{
	}

	public BitmapLayer font( int index )
	{
		return appLoop.sysImageCache.get( index );
	}

	public void showMessage( String title, String subtitle )
	{
		this.title = title;
		this.subtitle = subtitle;
	}

	public void fillCanvas( CanvasRenderer canvas, int color )
	{
		canvas.setColor( color );
		canvas.fillRect( 0, 0, canvas.canvas.getWidth(), canvas.canvas.getHeight() );
	}

	public void drawCentered( CanvasRenderer canvas, BitmapLayer image,
			int y, int sx, int sy, int width, int height )
	{
		canvas.drawImageRegion( image, (canvas.canvas.getWidth() - width) / 2, y, sx, sy, width, height );
	}

	/**
	 * Glyph cell: c = char − 32, column c % 16, row c / 16; 'A' (65) gives c = 33, column 1, row
	 * 2. Characters advance by step, not charWidth, and a null string draws nothing.
	 */
	public void drawText( CanvasRenderer canvas, BitmapLayer img, String s,
			int x, int y, int charWidth, int charHeight, int step )
	{
		if ( s == null )
			return;

		for ( int i = 0; i < s.length(); ++i )
		{
			int c = s.charAt( i ) - 32;
			int cx = c % 16 * charWidth;
			int cy = c / 16 * charHeight;

			canvas.drawImageRegion( img, x + i * step, y, cx, cy, charWidth, charHeight );
		}
	}

	/**
	 * Adds half the unused space: width 100 and four characters at step 10 move x by 30.
	 */
	public void drawTextCentered( CanvasRenderer canvas, BitmapLayer img,
			String s, int x, int y, int charWidth, int charHeight, int step,
			int width )
	{
		if ( s == null )
			return;

		x = x + (width - s.length() * step) / 2;

		drawText( canvas, img, s, x, y, charWidth, charHeight, step );
	}

	public void drawScaledTextCentered( CanvasRenderer canvas,
			BitmapLayer img, String s, int x, int y, int charWidth, int charHeight, int step,
			int width, int scale )
	{
		if ( s == null )
			return;

		x = x + (width - s.length() * step * scale / 1000) / 2;

		drawHorizontalLabel( canvas, img, s, x, y, charWidth, charHeight, step, scale );
	}

	/**
	 * Draws the lowest `digits` decimal digits, most significant first, taking digit d from sx +
	 * w·d. Leading zeros are skipped unless zeroFill, but the last digit always draws. Each
	 * skipped zero shifts later digits by step/2 if align is 0, not at all if align is 1, and by a
	 * full step otherwise. So 42 with four digits, step 10 and align 2 draws 4 at x+20 and 2 at
	 * x+30.
	 */
	public void drawNumber( CanvasRenderer canvas, BitmapLayer img, int number,
			int digits, int x, int y, int w, int h, int sx, int sy, int step,
			int align, boolean zeroFill )
	{
		int m = 1;
		boolean leftZero = true;
		int alignRate = (align == 0) ? 2 : 1;
		int offset = 0;

		for ( int i = 0; i < digits - 1; ++i )
			m *= 10;

		int col = 0;
		for ( int i = 0; i < digits; ++i )
		{
			int std = number / m % 10;

			m /= 10;

			if ( std == 0 && zeroFill == false && leftZero && i < digits - 1 )
			{
				if ( align != 1 )
					offset = offset + step / alignRate;
				continue;
			}
			leftZero = false;

			canvas.drawImageRegion( img, x + step * col + offset, y, sx + w * std, sy, w, h );

			col++;
		}
	}

	/**
	 * Same glyph lookup as drawText. scale is in thousandths and multiplies step and the
	 * destination size, while the source cell stays charWidth by charHeight.
	 */
	public void drawHorizontalLabel( CanvasRenderer canvas, BitmapLayer img, String s,
			int x, int y, int charWidth, int charHeight, int step, int scale )
	{
		if ( s == null )
			return;

		for ( int i = 0; i < s.length(); ++i )
		{
			int c = s.charAt( i ) - 32;
			int cx = c % 16 * charWidth;
			int cy = c / 16 * charHeight;

			canvas.drawImageRegionAt( img, x + i * step * scale / 1000, y, charWidth * scale / 1000,
					charHeight * scale / 1000, cx, cy, charWidth, charHeight );
		}
	}

	public boolean drawScrollingLines( String[] labels, int scroll, int spacing,
			int offset, int selected, int anchor, boolean active )
	{
		if ( scroll < 0 )
			return false;

		boolean finalize = false;
		int idx = 0;
		if ( scroll > canvas.canvas.getHeight() + offset )
			idx = (scroll - canvas.canvas.getHeight() - offset) / spacing + 1;

		if ( idx > anchor )
			idx = anchor;

		int count = (canvas.canvas.getHeight() + offset) / spacing + 1;

		finalize = true;
		for ( int i = idx; i < idx + count; ++i )
		{
			if ( i < 0 )
				continue;

			if ( i >= labels.length )
				continue;

			int y = i * spacing - scroll + canvas.canvas.getHeight();

			if ( i >= anchor )
				if ( y <= (i - anchor) * spacing + selected )
					y = selected + (i - anchor) * spacing;

			if ( active )
			{

				// Fades over 64 pixels at each edge; y = 32 gives alpha 128.
				int alpha = 255;
				if ( y < 64 )
					alpha = y * 4;
				else if ( y > canvas.canvas.getHeight() - 64 )
					alpha = (canvas.canvas.getHeight() - y) * 4;

				if ( alpha > 255 )
					alpha = 255;
				if ( alpha < 0 )
					alpha = 0;

				if ( labels[ i ] != null )
					if ( Utils.isAsciiString( labels[ i ] ) )
					{
						// Alpha is set on the shared sheet image, so it is restored to full after
						// drawing.
						spriteSheet.get( 0 ).setAlpha( alpha );
						drawTextCentered( canvas, spriteSheet.get( 0 ),
								labels[ i ], 0, y, 10, 10, 10, canvas.canvas.getWidth() );
						spriteSheet.get( 0 ).setAlpha( 255f );
					}
					else
						drawOutlinedText( canvas, labels[ i ], 0, y, COLOR_WHITE, COLOR_DARK_GRAY,
								true );
			}
			finalize = false;
		}
		if ( idx >= labels.length - 1 )
			finalize = true;

		return finalize;
	}
}
