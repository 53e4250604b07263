package net.talbera.android.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * テキストスタイル管理クラス
 */
public class TextStyle {
	// 状態
	public Paint paint = null;

	public float textSize;

	// フォントテクスチャ
	public BitmapLayer texture = null;
	
	/**
	 * コンストラクタ
	 */
	public TextStyle() {
		// The Paint must exist before setTextSize and setColor, which write to it.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		setTextSize(24);
		setColor(Color.rgb(255, 255, 255));
		
	}

	/**
	 * 設定されているフォントで描画する文字列トップからのベースラインの深さを
	 * 取得する
	 * @return ベースラインの深さ
	 */
	public float getAscent() {
		// Paint.ascent is negative because it lies above the baseline, so the sign is dropped.
		return Math.abs(paint.ascent());
	}

	/**
	 * 設定されているフォントで指定された文字列の長さを計測する
	 * @param str 計測する文字列
	 * @return 設定されているフォントで指定された文字列を描く際の長さ
	 */
	public float measureText(String str) {
		return paint.measureText(str);
	}

	/**
	 * 色の設定を取得する
	 * @return 色の設定のintタイプの値
	 */
	public int getColor() {
		// Falls back to white when no Paint is set.
		if (paint == null){
			return CanvasRenderer.rgb(255,255,255);
		}else{
			return paint.getColor();
		}
	}

	/**
	 * 設定されているフォントで指定文字数だけ 文字列を実際に描くときの範囲を計測する
	 * @param text 文字列
	 * @param start 開始インデックス
	 * @param count 文字数
	 * @param width 最大の横幅
	 * @return 描画できる範囲の終端インデックス
	 */
	public int breakText(String text, int start, int count, int width) {
		// Paint.breakText counts within the subsequence, so start is added back. For example,
		// start 10 with 5 characters fitting returns 15. start + count must not exceed
		// text.length().
		return start
				+ paint.breakText(text.subSequence(start, start + count), 0,
						count, true, width, null);
	}

	/**
	 * フォントの大きさを設定する
	 * @param size フォントの大きさ
	 */
	public void setTextSize(float size) {
		textSize = size;
		paint.setTextSize(textSize);
	}

	/**
	 * 色を設定する
	 * @param color 色の設定（intタイプ）
	 */
	public void setColor(int color) {
		if (paint != null) {
			paint.setColor(color);
		}
	}

	/**
	 * 現在設定されているフォントで描画するとき、 ベースラインから一番深い文字までの長さを取得する
	 * @return ベースラインから一番深い文字までの長さ
	 */
	public float getDescent() {
		return Math.abs(paint.descent());
	}

	/**
	 * テキストの高さを取得する
	 * @return アセントとディセントの和
	 */
	public float getTextHeight() {
		return getAscent() + getDescent();
	}
}
