/*
 * Bitmap font: glyphs come from a texture grid of cells columns pixels wide and cellHeight high,
 * 16 per row, starting at the space character. textSize is the target pixel width of one cell and
 * getScale = textSize / columns turns every cell metric into pixels. getCharWidth gives lowercase,
 * space, 'i' and 'l' narrower advances and adds 1 pixel after characters from '!' to '`';
 * measureText sums these pairwise widths, so centering by measureText matches the same character
 * pairs drawn by drawFixedText. setTextSize is overridden to store the size only, leaving the
 * inherited paint alone.
 */
package net.talbera.android.game;

/**
 * フォント管理のサブクラス
 * 1文字ごと分割された1枚のイメージからテキストを生成することを可能にする。
 * 通常のドットフォントだけでなく、プロポーショナルフォントも対応可能。
 *
 */
public class SpriteFont extends TextStyle {
	/**
	 * 1文字の幅
	 */
	public int columns;

	/**
	 * 1文字の高さ
	 */
	public int cellHeight;

	/**
	 * 1行に含まれる文字数
	 */
	public int glyphsPerRow;

	/**
	 * デフォルト時の描画横幅。
	 */
	public int defaultWidth;

	/**
	 * 小文字と空白の横幅。
	 */
	public int lowerWidth;

	/**
	 * iとlの横幅。
	 */
	public int narrowWidth;

	/**
	 * ベースラインからの高さ。
	 */
	public int ascentCells;

	/**
	 * ベースラインからの深さ。
	 */
	public int descentCells;

	/**
	 * コンストラクタ。
	 */
	public SpriteFont(BitmapLayer texture, int columns, int cellHeight, int defaultWidth,
			int lowerWidth, int narrowWidth, int ascentCells, int descentCells) {
		// The TextStyle constructor already called this override; this call sets the target cell
		// width again, e.g. 24 with columns 8 gives scale 3.
		setTextSize(24);

		this.texture = texture;
		this.columns = columns;
		this.cellHeight = cellHeight;
		this.ascentCells = ascentCells;
		this.descentCells = descentCells;
		this.defaultWidth = defaultWidth;
		this.lowerWidth = lowerWidth;
		this.narrowWidth = narrowWidth;
		
		// 元画像における1行の文字数(描画に直接影響なし)
		glyphsPerRow = 16;
	}

	/**
	 * ベースラインからの高さを取得する。
	 */
	@Override
	public float getAscent() {
		return (ascentCells * getScale());
	}

	/**
	 * 設定されているフォントでの指定された文字の長さを計測する。
	 * 前の文字によって表示幅を変更するプロポーショナルフォント対応。
	 * @param beforechar 元となる文字（プロポーショナルスペースの扱いのため、描画直前の文字を渡す）
	 * @param ch 幅を調べるキャラクタ。
	 */
	public float getCharWidth(char beforechar, char ch) {
		float result;
		
		// With defaultWidth 8, lowerWidth 6, narrowWidth 3 and scale 3: 'A' gives 24, 'a' after
		// 'A' gives 19, 'a' after 'a' gives 18, 'i' after '.' gives 10.
		result = defaultWidth * getScale();
		
		// 'i' and 'l' are lowercase too, so they must be tested before the a-z range.
		if ((ch == 'i') || (ch == 'l')) {
			result = narrowWidth * getScale();
			if (isPrintable(beforechar)) {
				// プロポーショナルスペースを入れる
				result = result + 1;
			}
		}
		else if ((ch >= 'a' && ch <= 'z') || (ch == ' ')) {
			result = lowerWidth * getScale();
			if (isPrintable(beforechar)) {
				// プロポーショナルスペースを入れる
				result = result + 1;
			}
		}
		
		return result;
	}

	/**
	 * 設定されているフォントで指定された文字列の長さを計測する。
	 * @param str 計測する文字列。
	 * @return 設定されているフォントで指定された文字列を描く際の長さ。
	 */
	@Override
	public float measureText(String str) {
		float result = 0;

		if (str != null) {
			char beforechar = 0;
			int index = 0;
			
			// プロポーショナルスペースを反映するため、前後の文字を一文字ずつ調べる
			while(index < str.length()) {
				char ch = str.charAt(index);
				// Each width depends on the previous character; with the numbers above, "Ab"
				// measures 24 + 19 = 43.
				result = result + getCharWidth(beforechar, ch);
				index++;
				beforechar = ch;
			}
		}
		return result;
	}

	/**
	 * 設定されているフォントで指定文字数だけ文字列を実際に描くときの範囲を計測する。
	 * @param text 文字列。
	 * @param start 開始インデックス。
	 * @param count 文字数。
	 * @param width 最大の横幅。
	 * @return 描画できる範囲の終端インデックス。
	 */
	@Override
	public int breakText(String text, int start, int count, int width) {
		int index = start;
		int compare = 0;

		while ((index < start + count) && (index < text.length())) {
			int charwidth;
			// Passing '\000' as the previous character means the extra pixel is never counted
			// here, and each width is cut to an int.
			charwidth = (int) getCharWidth('\000', text.charAt(index));

			// Stops before the first character that would overflow: width 50 with three 24-pixel
			// glyphs totals 24, 48, then 72 > 50, so start + 2 is returned.
			if (compare + charwidth > width) {
				break;
			}
			else {
				compare = compare + charwidth;
				index++;
			}
		}
		return index;
	}

	/**
	 * フォントの大きさを設定する。
	 * @param size フォントの大きさ。
	 */
	@Override
	public void setTextSize(float size) {
		// ターゲットとするテキストサイズを保存する
		textSize = size;
	}

	/**
	 * 文字が'!'以上'a'未満かどうかを判定する。
	 */
	public boolean isPrintable(char ch){
		// True for digits, uppercase letters and most punctuation; false for space, lowercase
		// letters and '\0'.
		return ((ch >= '!') && (ch < 'a'));
	}

	/**
	 * 現在設定されているフォントで描画するとき、ベースラインから一番深い文字までの長さを取得する。
	 */
	@Override
	public float getDescent() {
		return (descentCells * getScale());
	}

	/**
	 * テキストの高さを取得する。
	 */
	@Override
	public float getTextHeight() {
		// ascentCells 7 and descentCells 2 at scale 3 give 27 pixels.
		return ((ascentCells + descentCells) * getScale());
	}

	/**
	 * テキストサイズと1文字の幅の比率を取得する。
	 */
	public float getScale() {
		float result;
		
		// textSize 24 over columns 8 gives 3.0; every cell metric is multiplied by this factor.
		result = (float)(textSize / columns);
		return result;
	}
}
