/*
 * Places a widget on a grid of stepX by stepY cells measured from a screen edge or the screen
 * middle, with align choosing the reference on each axis. setLayout sets align and the cell
 * indexes, and setMargins sets the offsets. getX and getY read the view's screenWidth and
 * screenHeight on every call, so positions follow size changes without another layout call.
 */
package net.talbera.android.game;

public class Anchor {
	public float stepX;
	public float stepY;

	public float marginLeft;
	public float marginRight;
	public float marginTop;
	public float marginBottom;

	public int indexX;
	public int indexY;

	// horizontal: 0, 1, 6 left; 2, 3, 7 right; 4, 5, 8 centered
	// vertical: 0, 2, 4 top; 1, 3, 5 bottom; 6, 7, 8 centered
	public int align;

	/**
	 * Shared by getX and getY, so one setCentered call switches both axes between cell corner and
	 * cell centre.
	 */
	private boolean centered = false;

	public Anchor(float stepX, float stepY) {
		setStep(stepX, stepY);
		setMargins(0, 0, 0, 0);
	}

	private void setStep(float stepX, float stepY) {
		this.stepX = stepX;
		this.stepY = stepY;
	}

	private int cornerX(GameSurfaceView view) {
		int result = 0;

		switch (align) {
		case 0:
		case 1:
		case 6:
			result = (int) (marginLeft + (indexX * stepX));
			break;

		case 2:
		case 3:
		case 7:
			// Index 0 sits one step inside the right margin. With screenWidth 480, marginRight 10
			// and stepX 64, x is 480 - 10 - 64 = 406, so the cell ends at 470.
			result = (int) (view.screenWidth - marginRight + ((indexX - 1) * stepX));
			break;

		case 4:
		case 5:
		case 8:
			// Index 0 puts the cell's right edge at the middle plus marginLeft, and index 1 starts
			// the cell there.
			result = (int) (view.screenWidth / 2.0f + marginLeft + ((indexX - 1) * stepX));
			break;
		}

		return result;
	}

	private int cornerY(GameSurfaceView view) {
		int result = 0;

		switch (align) {
		case 0:
		case 2:
		case 4:
			result = (int) (marginTop + (indexY * stepY));
			break;

		case 6:
		case 7:
		case 8:
			result = (int) (view.screenHeight / 2.0f + marginTop + ((indexY - 1) * stepY));
			break;

		case 1:
		case 3:
		case 5:
			result = (int) (view.screenHeight - marginBottom + ((indexY - 1) * stepY));
			break;
		}

		return result;
	}

	private int centeredX(GameSurfaceView view) {
		int result = 0;

		switch (align) {
		case 0:
		case 1:
		case 6:
			// Adding half a step gives the cell centre: marginLeft 8, indexX 2 and stepX 64 give 8
			// + 2.5 * 64 = 168.
			result = (int) (marginLeft + ((indexX + .5f) * stepX));
			break;

		case 2:
		case 3:
		case 7:
			result = (int) (view.screenWidth - marginRight + ((indexX - .5f) * stepX));
			break;

		case 4:
		case 5:
		case 8:
			// Middle alignment ignores indexX and stepX, so every centred cell in that column gets
			// the same x; centeredY does the same for middle rows.
			result = (int) (view.screenWidth / 2.0f + marginLeft);
			break;
		}

		return result;
	}

	private int centeredY(GameSurfaceView view) {
		int result = 0;

		switch (align) {
		case 0:
		case 2:
		case 4:
			result = (int) (marginTop + ((indexY + .5f) * stepY));
			break;

		case 6:
		case 7:
		case 8:
			result = (int) (view.screenHeight / 2.0f + marginTop);
			break;

		case 1:
		case 3:
		case 5:
			result = (int) (view.screenHeight - marginBottom + ((indexY - .5f) * stepY));
			break;
		}

		return result;
	}

	/**
	 * Centred anchors return the cell centre; the others return its corner.
	 */
	public int getX(GameSurfaceView view) {
		int result = 0;

		if (centered) {
			result = centeredX(view);
		} else {
			result = cornerX(view);
		}

		return result;
	}

	public void setCentered(boolean value) {
		this.centered = value;
	}

	public void setMargins(float left, float right, float top, float bottom) {
		this.marginLeft = left;
		this.marginRight = right;
		this.marginTop = top;
		this.marginBottom = bottom;
	}

	public void setLayout(int align, int indexX, int indexY) {
		this.align = align;
		this.indexX = indexX;
		this.indexY = indexY;
	}

	public int getY(GameSurfaceView view) {
		int result = 0;

		if (centered) {
			result = centeredY(view);
		} else {
			result = cornerY(view);
		}

		return result;
	}
}
