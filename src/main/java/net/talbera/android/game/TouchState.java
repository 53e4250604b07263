package net.talbera.android.game;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchState {
	/**
	 * Pointer ids at or above MAX_POINTERS are not tracked.
	 */
	public static final int MAX_POINTERS = 5;
	public static final int KEY_COUNT = 7;
	
	public PointF[] points;
	public boolean[] pointerDown;
	
	public float originX;
	public float originY;
	public int activePointer;
	
	public boolean[] keys = new boolean[KEY_COUNT];
	public boolean moved;
	public boolean held;
	public boolean pending;
	public boolean touched;
	
	public TouchState() {
		reset();
	}
	
	/**
	 * Allocates new arrays, so anything still holding the old points or pointerDown arrays stops
	 * seeing updates.
	 */
	public void reset() {
		points = new PointF[MAX_POINTERS];
		pointerDown = new boolean[MAX_POINTERS];
		for (int i = 0; i < points.length; i++) {
			points[i] = new PointF();
			pointerDown[i] = false;
		}
		
		moved = false;
		held = false;
		pending = false;
		touched = false;
		activePointer = -1;
		
		for (int i = 0; i < keys.length; i++) {
			keys[i] = false;
		}
	}
	
	public void setOrigin(float x, float y) {
		// This is the only place touched becomes true; a new press clears it.
		touched = true;
		originX = x;
		originY = y;
	}
	
	public void setActivePointer(int id) {
		activePointer = id;
	}	
	
	public void setPoint(int id, float x, float y){
		// Ids outside the array are not stored but are still logged.
		if (id < points.length) {
			points[id].x = x;
			points[id].y = y;
		}
		DebugLog.log("x:"+x+" y:"+y+" pid:"+id);
	}
	
	public void setMenuPressed(boolean moved) {
		this.moved = moved;
	}
	
	public boolean isTouched() {
		return touched;
	}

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
			touched = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (pid < points.length){
				pointerDown[pid] = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event carries every pointer. Coordinates are read by index i and stored by
			// pointer id, because ids stay stable while indices shift.
			for (int i = 0; i < pc; i++) {
				pid2 = e.getPointerId(i);
				if (pid2 < pointerDown.length) {
					if (pointerDown[pid2]) setPoint(pid2, e.getX(i), e.getY(i));
				}
			}
			break;
		}
		// Every event is reported as consumed.
		return true;
	}
	
	public void clearFlags() {
		moved = false;
		held = false;
		pending = false;
	}
	
	public void resetActivePointer(int mainPID) {
		activePointer = -1;
	}
	
	public void setBackPressed(boolean held) {
		this.held = held;
	}

	public boolean isKeyPending() {
		return pending;
	}

	public void setKeyPending(boolean pending) {
		this.pending = pending;
	}
}
