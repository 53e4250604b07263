/*
 * Keeps a fixed-size history of scene ids that can be saved and rebuilt. push and pop move mPos
 * forward and back around the ring, and getHistory reads relative to mPos. getHistoryArray with
 * getPos give exactly what the second constructor takes.
 */
package net.talbera.android.game;

import java.io.Serializable;

/**
 * Ring buffer of the last HISTORY_SIZE scene ids, with -1 marking an empty slot. mPos is the next slot
 * to write, and push overwrites the oldest entry once full.
 */
public class SceneStack implements Serializable {
	public static final int HISTORY_SIZE = 20;
	public static final long serialVersionUID = 1L;
	private int[] mHistory;
	/**
	 * Always in 0..HISTORY_SIZE-1 after push or pop, because both wrap modulo the array length.
	 */
	private int mPos;

	public SceneStack() {
		mPos = 0;
		mHistory = new int[SceneStack.HISTORY_SIZE];

		for (int i = 0; i < SceneStack.HISTORY_SIZE; i++) {
			mHistory[i] = -1;
		}
	}

	/**
	 * Rebuilds a stack from a saved array and position, as returned by getHistoryArray and getPos.
	 */
	public SceneStack(int[] history, int pos) {
		restore(history, pos);
	}

	/**
	 * Copies HISTORY_SIZE entries, so history must hold at least that many.
	 */
	private void restore(int[] history, int pos) {
		mHistory = new int[SceneStack.HISTORY_SIZE];

		for (int i = 0; i < SceneStack.HISTORY_SIZE; i++) {
			mHistory[i] = history[i];
		}

		this.mPos = pos;
	}

	public int getHistory(int i) {
		// i counts back from the newest entry. With mPos 3, i=0 reads slot (3+20-1)%20 = 2.
		return i >= mHistory.length ? -1 : mHistory[(mPos + mHistory.length - (i + 1)) % mHistory.length];
	}

	public int[] getHistoryArray() {
		// Returns the internal array itself, so writes to it change this history.
		return mHistory;
	}

	public int getPos() {
		return mPos;
	}

	public int now() {
		return getHistory(0);
	}

	public int pop() {
		// Steps back and clears that slot. On an empty history it returns -1 but still moves mPos.
		mPos = (mPos + mHistory.length - 1) % mHistory.length;
		int r = mHistory[mPos];
		mHistory[mPos] = -1;
		return r;
	}

	public void push(int sceneId) {
		mHistory[mPos] = sceneId;
		mPos = (mPos + 1) % mHistory.length;
	}
}
