/*
 * Holds a fixed number of BitmapLayer slots indexed by slot number. AssetLoader fills each slot
 * from resourcePrefix plus the slot number, or decodes it from a buffer read out of an index file.
 * preload loads the listed slots and frees all the others, while reload and loadSingle only fill
 * listed slots that are empty. clear recycles every slot and drops the array, so the cache cannot
 * be used after it.
 */
package net.talbera.android.game;

import android.content.Context;

public class ImageCache {
	public BitmapLayer[] slots = null;
	public String resourcePrefix = null;
	
	public ImageCache(String resourcePrefix, int cacheSize) {
		this.resourcePrefix = resourcePrefix;
		slots = new BitmapLayer[cacheSize];
	}
	
	public BitmapLayer get(int pos) {
		return pos < 0 || pos >= slots.length ? null : slots[pos];
	}
	
	public void clear() {
		if (slots == null) return;
		
		for (int i = 0; i < slots.length; i++) {
			releaseSlot(i);
		}
		
		slots = null;
	}
	
	public void releaseSlot(int slot) {
		if (slots[slot] != null) {
			slots[slot].recycle();
			slots[slot] = null;
		}
	}
	
	public void loadSingle(Context context, int slot) {
		int slotPos[] = {slot};
		reload(context, slotPos);
	}
	
	/**
	 * An indexOffset of -1 means there is no index file, and a null indexed read falls back to the
	 * plain resource. Only an empty slot is loaded. Unlike loadSlots, a slot outside the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void loadSlot(Context context, int slot, String indexFile, int indexOffset) {
		if (slots[slot] == null) {
			byte[] compressedImageBuffer = null;
			
			if (indexOffset != -1) 
				compressedImageBuffer = AssetLoader.readIndexedAsset(context, indexFile, indexOffset);
			
			if (compressedImageBuffer != null) {
				slots[slot] = new BitmapLayer(
					AssetLoader.loadDecryptedBitmap(context, resourcePrefix, slot, compressedImageBuffer)
				);
			} else {
				slots[slot] = new BitmapLayer(
					AssetLoader.loadBitmap(context, resourcePrefix, slot)
				);
			}
			
			if (slots[slot] != null)
				slots[slot].setAlpha(255);
		}
	}
	
	public void preload(Context context, int[] slots) {
		int[] offsets = new int[slots.length];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = -1;
		}
		
		loadSlots(context, slots, "", offsets);
	}
	
	/**
	 * Each cache slot is checked against slotsToLoad. The first match loads the slot if it is
	 * empty and resets its alpha; a slot with no match is freed once the whole list has been
	 * scanned. Example: with size 4 and slotsToLoad {2, 0}, slots 0 and 2 are loaded and slots 1
	 * and 3 are freed. An empty list frees nothing, and entries outside the cache are ignored.
	 */
	public void loadSlots(Context context, int[] slotsToLoad, String indexFile, int[] indexOffsets) {
		for (int slot = 0; slot < slots.length; slot++) {
			for (int set = 0; set < slotsToLoad.length; set++) {
				if (slotsToLoad[set] == slot) {
					if (slots[slot] == null) {
						System.gc();
						byte[] compressedImageBuffer = null;
						
						if (indexOffsets != null && indexOffsets[set] != -1) {
							compressedImageBuffer = AssetLoader.readIndexedAsset(
									context, indexFile, indexOffsets[set]);
							
							// A failed read writes -1 into the caller's indexOffsets entry, which
							// makes the next check load the plain resource.
							if (compressedImageBuffer == null) {
								// Can't use the index file, so fall back to the plain resource.
								indexOffsets[set] = -1;
							} else {
								slots[slot] = new BitmapLayer(
									AssetLoader.loadDecryptedBitmap(context, resourcePrefix, slot, compressedImageBuffer));
							}
						}
						
						if (indexOffsets == null || indexOffsets[set] == -1) {
							// Load the plain resource.
							slots[slot] = new BitmapLayer(
								AssetLoader.loadBitmap(context, resourcePrefix, slot));
						}
					}
					
					if (slots[slot] != null) {
						slots[slot].setAlpha(255);
					}
					
					break;
				} else if (set == slotsToLoad.length - 1) {
					// Slot is not requested, so free it.
					releaseSlot(slot);
				}
			}
		}
		
		// Do final memory cleanup.
		System.gc();
	}
	
	public void reload(Context context, int[] requestedSlots) {
		int[] requestedOffsets = new int[requestedSlots.length];
		for (int i = 0; i < requestedOffsets.length; i++) {
			requestedOffsets[i] = -1;
		}
		
		for (int i = 0; i < requestedSlots.length; i++) {
			loadSlot(context, requestedSlots[i], "", requestedOffsets[i]);
		}
		
		// Do final memory cleanup.
		System.gc();
	}
}
