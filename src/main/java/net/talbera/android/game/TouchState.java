/*
 * Tracks input for the game. It stores positions and down flags for pointer ids 0 to 4, the last
 * fling, a pressed key code, and menu, back and pending-key flags. onTouchEvent updates the
 * pointer arrays, and the other fields change only through the setters and clear methods.
 */
package net.talbera.android.game;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchState {
	public static final int MAX_POINTERS = 5;
	public static final int KEY_COUNT = 7;
	
	public PointF[] points;
	public boolean[] pointerDown;
	
	public float flingX;
	public float flingY;
	public int pressedKey;
	
	public boolean[] keys = new boolean[KEY_COUNT];
	public boolean menuPressed;
	public boolean backPressed;
	public boolean keyPending;
	public boolean flung;
	
	public TouchState() {
		reset();
	}
	
	/**
	 * points and pointerDown are replaced with new arrays, while keys is cleared in place.
	 * References taken earlier to the pointer arrays therefore stop seeing updates.
	 */
	public void reset() {
		points = new PointF[MAX_POINTERS];
		pointerDown = new boolean[MAX_POINTERS];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
			pointerDown[i] = false;
		}
		
		menuPressed = false;
		backPressed = false;
		keyPending = false;
		flung = false;
		pressedKey = -1;
		
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
		}
	}
	
	public void setFling(float x, float y) {
		// This is the only place flung becomes true; a new press clears it.
		flung = true;
		flingX = x;
		flingY = y;
	}
	
	public void setPressedKey(int keyCode) {
		pressedKey = keyCode;
	}	
	
	public void setPoint(int id, float x, float y){
		if (id < points.length) {
			points[id].x = x;
			points[id].y = y;
		}
		DebugLog.log("x:"+x+" y:"+y+" pid:"+id);
	}
	
	public void setMenuPressed(boolean menuPressed) {
		this.menuPressed = menuPressed;
	}
	
	public boolean isFlung() {
		return flung;
	}

	/**
	 * Pointer ids at or above MAX_POINTERS are ignored. On a press, the position is recorded only
	 * when the id is also below the pointer count, and any press clears flung. A move updates only
	 * pointers that are marked down. Returning true marks every event as consumed.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		int act = e.getAction();
		int aidx = e.getActionIndex();
		int pid = e.getPointerId(aidx);
		int pc = e.getPointerCount();
		int pid2;
		
		switch (act & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (pid < points.length){
				pointerDown[pid] = true;
				if (pid < pc)
					setPoint(pid, e.getX(pid), e.getY(pid));
			}
			flung = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (pid < points.length){
				pointerDown[pid] = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < pc; i++) {
				pid2 = e.getPointerId(i);
				if (pid2 < pointerDown.length) {
					if (pointerDown[pid2]) setPoint(pid2, e.getX(i), e.getY(i));
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Leaves flung and pressedKey unchanged.
	 */
	public void clearFlags() {
		menuPressed = false;
		backPressed = false;
		keyPending = false;
	}
	
	/**
	 * The argument is ignored; every call resets pressedKey to -1, the same value reset uses.
	 */
	public void clearPressedKey(int keyCode) {
		pressedKey = -1;
	}
	
	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}

	public boolean isKeyPending() {
		return keyPending;
	}

	public void setKeyPending(boolean keyPending) {
		this.keyPending = keyPending;
	}
}
