/*
 * Keeps a fixed-size array of Actor slots, where an actor whose isActive() returns true counts as
 * free. add reuses slots round-robin from nextIndex. updateAll updates the other actors, clears
 * the free ones and fills one empty slot from pending. sort orders slots by cell index, then
 * layerOrder, with empty slots first, using an in-place quicksort built from findPivot, partition
 * and compareSlots.
 */
package net.talbera.android.kurukuru.engine;

public class EntityList {
	public Actor[] slots = null;
	public int nextIndex;
	public int capacity;
	public Actor pending = null;

	/**
	 * An empty slot gets a sentinel below any cell, so nulls sort first. Actors in the same cell
	 * are ordered by layerOrder.
	 */
	private int compareSlots(int i, int j) {
		int cellI;
		if (slots[i] == null) {
			cellI = -999999999;
		} else {
			cellI = slots[i].getCellIndex();
		}

		int cellJ;
		if (slots[j] == null) {
			cellJ = -999999999;
		} else {
			cellJ = slots[j].getCellIndex();
		}

		if (cellI == cellJ && slots[i] != null && slots[j] != null) {
			return slots[i].layerOrder - slots[j].layerOrder;
		}
		return cellI - cellJ;
	}

	private int partition(int left, int right, int pivot) {
		int leftPtr = left;
		int rightPtr = right;
		while (leftPtr <= rightPtr) {
			// Afterwards slots left..leftPtr-1 compare below the pivot and leftPtr..right compare
			// at or above it; the returned leftPtr is that boundary.
			while (leftPtr <= right && compareSlots(leftPtr, pivot) < 0)
				leftPtr++;
			while (rightPtr >= left && compareSlots(rightPtr, pivot) >= 0)
				rightPtr--;
			if (leftPtr > rightPtr) {
				break;
			}
			Actor temp = slots[leftPtr];
			slots[leftPtr] = slots[rightPtr];
			slots[rightPtr] = temp;
			// The pivot's entry may move in the swap; its index follows it.
			pivot = pivot == leftPtr ? rightPtr : pivot == rightPtr ? leftPtr : pivot;

			leftPtr++;
			rightPtr--;
		}
		return leftPtr;
	}

	private void quickSort(int left, int right) {
		if (left == right) {
			return;
		} else {
			int pivot = findPivot(left, right);
			if (pivot != -1) {
				int partition = partition(left, right, pivot);
				quickSort(left, partition - 1);
				quickSort(partition, right);
			}
		}
	}

	/**
	 * Returns the larger of slot left and the first slot that differs from it, so both partitions
	 * are nonempty and the recursion shrinks; -1 means the whole range compares equal and is
	 * already sorted.
	 */
	private int findPivot(int left, int right) {
		int j;
		for (j = left + 1; j <= right; j++) {
			if (compareSlots(left, j) != 0) {
				break;
			}
		}

		if (j > right) {
			return -1;
		} else if (compareSlots(left, j) < 0) {
			return j;
		} else {
			return left;
		}
	}

	public int countActive() {
		int n = 0;
		for (int i = 0; i < capacity; i++) {
			if (slots[i] != null && !slots[i].isActive()) {
				n++;
			}
		}
		return n;
	}

	public EntityList(int n) {
		slots = new Actor[n];
		nextIndex = 0;
		capacity = n;
	}

	public int add(Actor actor) {
		int ret = -1;
		for (int i = 0; i < capacity; i++) {
			if (slots[nextIndex] == null
					|| slots[nextIndex].isActive()) {
				slots[nextIndex] = actor;
				// Setting i ends the scan, but nextIndex still advances, so the next add starts
				// after the chosen slot. Example: capacity 4, nextIndex 3 occupied and slot 0
				// empty stores at 0 and leaves nextIndex at 1. Returns -1 when no slot is free.
				i = capacity;
				ret = nextIndex;
			}
			nextIndex = (nextIndex + 1) % capacity;
		}
		return ret;
	}

	public Actor get(int index) {
		return slots[index];
	}

	public void sort() {
		quickSort(0, capacity - 1);
	}

	public void resize(int size) {
		Actor[] newSlots = new Actor[size];
		// Entries beyond the new size are nulled in the old array before it is dropped; nextIndex
		// restarts at 0.
		for (int i = size; i < slots.length; i++) {
			slots[i] = null;
		}
		for (int i = 0; i < size && i < slots.length; i++) {
			newSlots[i] = slots[i];
		}
		slots = newSlots;
		nextIndex = 0;
		capacity = size;
	}

	public boolean containsType(Class klass) {
		boolean ret = false;
		for (int i = 0; i < capacity; i++) {
			if (slots[i] != null) {
				// Matches the exact class only; subclasses of klass do not count.
				if (!slots[i].isActive() && slots[i].getClass().equals(klass)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public boolean remove(Actor actor) {
		if (actor == null)
			return false;
		for (int i = 0; i < slots.length; i++) {
			// Only the first equal slot is cleared; this scan runs over slots.length rather than
			// capacity.
			if (actor.equals(slots[i])) {
				slots[i] = null;
				return true;
			}
		}
		return false;
	}

	public void updateAll() {
		for (int i = 0; i < capacity; i++) {
			if (slots[i] != null) {
				if (!slots[i].isActive()) {
					slots[i].update();
				} else {
					slots[i] = null;
				}
			}
			// A pending actor fills the first slot left empty in this pass and is not updated
			// until the next call; only one actor can wait at a time.
			if (slots[i] == null && pending != null) {
				slots[i] = pending;
				pending = null;
			}
		}
	}

	public void clearSlot(int index) {
		slots[index] = null;
	}
}
