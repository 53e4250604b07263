package net.talbera.android.game;

import android.graphics.Color;

/**
 * メッセージダイアログクラス
 */
public class MessageDialog {
	/**
	 * view, appLoop and input are handed to each Panel built here and are cleared when
	 * runDialog ends.
	 */
	private GameSurfaceView		view			= null;
	private AppLoop				appLoop		= null;
	private TouchState			input			= null;

	private BufferedRenderer	renderer		= null;
	private Panel					messageWindow	= null;
	private TextSprite			messageText		= null;
	private TextButton			leftButton		= null;
	private TextButton			rightButton		= null;
	private AnimatedSprite			portrait		= null;
	/**
	 * A fraction from 0 to 1, multiplied by 255 to get the draw opacity.
	 */
	private float					fadeAlpha;

	// 配色設定
	public static final int COLOR_NAVY = CanvasRenderer.rgb(32, 32, 64);
	public static final int COLOR_LIGHT_BLUE = CanvasRenderer.rgb(128, 128, 240);
	public static final int COLOR_WHITE = CanvasRenderer.rgb(255, 255, 255);
	public static final int COLOR_DARK_BLUE = CanvasRenderer.rgb(32, 32, 96);
	/**
	 * Button borders use the same light blue as the window border.
	 */
	public static final int COLOR_HIGHLIGHT = COLOR_LIGHT_BLUE;

	private int					backgroundColor	= COLOR_NAVY;
	private int					borderColor		= COLOR_LIGHT_BLUE;
	private int					textColor		= COLOR_WHITE;
	private int					buttonColor		= COLOR_DARK_BLUE;
	private int					buttonTextColor	= COLOR_HIGHLIGHT;

	/**
	 * Passed to appLoop.frameTimer.throttle on every dialog frame.
	 */
	private int					loopTime;

	/**
	 * コンストラクタ
	 * 
	 * @param view
	 * @param appLoop
	 * @param input
	 * @param renderer
	 * @param loopTime
	 */
	public MessageDialog(GameSurfaceView view, AppLoop appLoop, 
			TouchState input, BufferedRenderer renderer, int loopTime) {
		this.view = view;
		this.appLoop = appLoop;
		this.input = input;
		this.renderer = renderer;
		this.loopTime = loopTime;
	}

	/**
	 * ダイアログを開始する
	 * 
	 * @return 左のボタンが押された場合は0、右のボタンが押された場合は1、
	 *         isBackPressed()が真の場合は2、ループが終了した場合は-1。
	 */
	public int runDialog() {
		// Stays 0 when the left button ends the loop; the other exits overwrite it.
		int ret = 0;
		// Snapshots the current screen into the back buffer once. Each frame then restarts from
		// this copy, so the dark overlay and the fade never pile up on earlier frames.
		renderer.renderToBuffer();
		messageWindow.updateChildren();

		messageWindow.clearPresses();
		// The fade starts at 0.1 and adds 0.3 each frame, giving opacity of about 25, 102 and 178
		// before the window is drawn at full strength, so roughly three frames.
		fadeAlpha = 0.1f;
		appLoop.frameTimer.mark();
		// Leaves only through one of the four breaks: the loop stopped, button 1, button 2, or
		// BACK.
		while (true) {
			if (!appLoop.frameTimer.canProceed()) {
				ret = -1;
				break;
			}
			messageWindow.findActiveChild();
			// Child indices follow the show methods: 1 is the left button and 2 the right. The
			// left button is checked first.
			if (messageWindow.isChildReleased(1)) {
				messageWindow.clearPresses();
				break;
			}
			else if (messageWindow.isChildReleased(2)) {
				ret = 1;
				messageWindow.clearPresses();
				break;
			}
			else if (messageWindow.isBackPressed()) {
				messageWindow.clearPresses();
				ret = 2;
				break;
			}
			messageWindow.clearPresses();

			messageWindow.refreshChildren();
			renderer.drawBackBuffer();
			// 半透明の黒で画面全体を覆う
			renderer.setColor(Color.argb(160, 0, 0, 0));
			renderer.fillRect(0, 0, renderer.canvas.getWidth(),
					renderer.canvas.getHeight());
			if (fadeAlpha < 1) {
				messageWindow.drawScaled(renderer, 1, fadeAlpha * 255);
				fadeAlpha += 0.3f;
			}
			else {
				messageWindow.draw(renderer);
			}
			// postBuffer copies only into a locked canvas, so it must sit between lockCanvas and
			// unlockCanvas.
			renderer.lockCanvas();
			renderer.postBuffer();
			renderer.unlockCanvas(true);
			appLoop.frameTimer.throttle(loopTime);
		}
		// After this the instance holds no view, appLoop or input, so calling a show method
		// again builds a Panel from null references.
		clearReferences();
		return ret;
	}

	/**
	 * 参照をクリアする
	 */
	public void clearReferences() {
		view = null;
		appLoop = null;
		input = null;
		renderer = null;
		messageWindow = null;
		messageText = null;
		leftButton = null;
		rightButton = null;
		portrait = null;
	}

	/**
	 * ボタンが二つのメッセージダイアログを構築する
	 * 
	 * @param message 表示するメッセージ
	 * @param width(pixel) ウィンドウの幅
	 * @param height(pixel) ウィンドウの高さ
	 * @param scroll スケール計算に使用する値
	 * @param button1Name 左のボタンに表示する文字列
	 * @param button2Name 右のボタンに表示する文字列
	 * @param graphic 肖像を表示する場合はimageLayer、しない場合はnull
	 * @param srcRect graphicに対して表示する範囲の指定
	 * @param textStyle テキストスプライト描画に使用するTextStyle
	 * @param buttonTextStyle ボタンに表示するテキストスプライト描画に使用するTextStyle
	 */
	public void showTwoButtons(String message, int width, int height,
			float scroll, String button1Name, String button2Name,
			BitmapLayer graphic, Frame srcRect, TextStyle textStyle,
			TextStyle buttonTextStyle) {
		// Child positions below use unscaled pixels, and each child gets scale so it can apply it
		// itself.
		float scale = Panel.computeScale(view, width, height, scroll, true);
		messageWindow = new Panel(view, appLoop, input,
				(int) (width * scale), (int) (height * scale));
		messageWindow.setBackgroundColor(backgroundColor);
		messageWindow.setBorderColor(borderColor);
		messageWindow.setFitMode(1);

		// A portrait sits at 15,15 and is 20x20, so the text moves from x 20 to x 45 and narrows
		// by 20. With width 300 the text spans 20..280 without a portrait and 45..285 with one.
		if (graphic == null) {
			messageText = new TextSprite(textStyle, message, 20, 20,
					width - 40, height - 70, scale);
		}
		else {
			messageText = new TextSprite(textStyle, message, 45, 20,
					width - 60, height - 70, scale);
		}
		messageText.setTextColor(textColor);
		if (graphic != null) {
			portrait = new AnimatedSprite(graphic, new Frame[] { srcRect },
					15, 15, 20, 20, scale);
		}
		// Each button is width/2 - 30 wide, placed 50 above the bottom and 30 high. With width 300
		// the left button spans 20..140 and the right 165..285.
		leftButton = new TextButton(buttonTextStyle, button1Name, 20,
				height - 50, width / 2 - 30, 30, scale);
		leftButton.setBackgroundColor(buttonColor);
		leftButton.setBorderColor(buttonTextColor);

		rightButton = new TextButton(buttonTextStyle, button2Name,
				width / 2 + 15, height - 50, width / 2 - 30, 30, scale);
		rightButton.setBackgroundColor(buttonColor);
		rightButton.setBorderColor(buttonTextColor);

		messageWindow.addChild(0, messageText);
		messageWindow.addChild(1, leftButton);
		messageWindow.addChild(2, rightButton);
		// Index 3 is added even when no portrait was created in this call.
		messageWindow.addChild(3, portrait);
	}

	/**
	 * ボタンが一つのメッセージダイアログを構築する
	 * 
	 * @param message 表示するメッセージ
	 * @param width(pixel) 幅
	 * @param height(pixel) 高さ
	 * @param scroll スケール計算に使用する値
	 * @param button1Name ボタンに表示する文字列
	 * @param graphic 肖像を表示する場合はimageLayer、しない場合はnull
	 * @param srcRect graphicに対して表示する範囲の指定
	 * @param textStyle テキストスプライト描画に使用するTextStyle
	 * @param buttonTextStyle ボタンに表示するテキストスプライト描画に使用するTextStyle
	 */
	public void showOneButton(String message, int width, int height,
			float scroll, String button1Name, BitmapLayer graphic,
			Frame srcRect, TextStyle textStyle, TextStyle buttonTextStyle) {
		float scale = Panel.computeScale(view, width, height, scroll, true);
		messageWindow = new Panel(view, appLoop, input,
				(int) (width * scale), (int) (height * scale));
		messageWindow.setBackgroundColor(backgroundColor);
		messageWindow.setBorderColor(borderColor);
		messageWindow.setFitMode(1);
		if (graphic == null) {
			messageText = new TextSprite(textStyle, message, 20, 20,
					width - 40, height - 70, scale);
		}
		else {
			messageText = new TextSprite(textStyle, message, 45, 20,
					width - 60, height - 70, scale);
		}
		messageText.setTextColor(textColor);
		if (graphic != null) {
			portrait = new AnimatedSprite(graphic, new Frame[] { srcRect },
					15, 15, 20, 20, scale);
		}
		// Centered: with width 300 the button is 120 wide, at x = 150 - 60 = 90.
		leftButton = new TextButton(buttonTextStyle, button1Name, width / 2
				- (width / 2 - 30) / 2, height - 50, width / 2 - 30, 30, scale);
		leftButton.setBackgroundColor(buttonColor);
		leftButton.setBorderColor(buttonTextColor);
		messageWindow.addChild(0, messageText);
		messageWindow.addChild(1, leftButton);
		// Index 2 is never filled, so runDialog cannot return 1 for a one-button dialog.
		messageWindow.addChild(3, portrait);
	}

	/**
	 * ダイアログに肖像を描く
	 * @param imageLayer BitmapLayerインスタンス。描きたいイメージの描いてあるレイヤ。
	 * @param srcX 肖像を描く矩形のx座標。
	 * @param srcY 肖像を描く矩形のy座標。
	 * @param srcWidth 肖像を描く矩形の幅。
	 * @param srcHeight 肖像を描く矩形の高さ。
	 */
	public void drawPortrait(BitmapLayer imageLayer, int srcX, int srcY,
			int srcWidth, int srcHeight) {
		messageWindow.setSkin(imageLayer, srcX, srcY, srcWidth, srcHeight);
	}

	/**
	 * ボタンのイメージを変更する
	 * 
	 * @param imageLayer BitmapLayerインスタンス。描きたいイメージの描いてあるレイヤ。
	 * @param rect Frame型配列
	 * @param pushedRect Frame型配列。 ボタンが押されたときに表示されるイメージ。
	 */
	public void updateButtons(BitmapLayer imageLayer, Frame[] rect,
			Frame[] pushedRect) {
		// rightButton is only set by showTwoButtons, and both buttons are null before any show
		// method and after runDialog.
		if (leftButton != null) {
			leftButton.setImages(imageLayer, rect, pushedRect);
		}
		if (rightButton != null) {
			rightButton.setImages(imageLayer, rect, pushedRect);
		}
	}

	/**
	 * メッセージテキストのフラグを設定する
	 * 
	 * @param wordWrap メッセージテキストに設定するフラグ
	 */
	public void setWordWrap(boolean wordWrap) {
		// messageText exists only after a show method has run.
		messageText.setWordWrap(wordWrap);
	}
}
