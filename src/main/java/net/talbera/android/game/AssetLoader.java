/*
 * Reads asset files named by an id plus a number and returns them as bitmaps, byte arrays or text
 * lines, wrapping read failures in a GameException with code 11 and the file name.
 * loadDecryptedBitmap and readTextLines both go through readAsset. loadDecryptedBitmap first
 * passes the bytes through injectChunk, which writes caller-supplied bytes into the PNG's PLTE
 * chunk and recomputes its CRC before decoding.
 */
package net.talbera.android.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class AssetLoader {

	public static Bitmap loadBitmap(final Context context, final String id, final int index) {
		// The file name is the id with the index appended, e.g. id "bg" and index 3 open asset
		// "bg3".
		final String fileName = id + index;
		InputStream i = null;
		try {
			AssetManager a = context.getResources().getAssets();
			i = a.open(fileName);
			Bitmap image = BitmapFactory.decodeStream(i);
			return image;
		} catch (Exception e) {
			GameException ge = new GameException(e, 11);
			ge.addDetailMessage(fileName);
			throw ge;
		} finally {
			try {
				if (i != null) {
					i.close();
				}
			} catch (Exception e) {
				;
			}
			System.gc();
		}
	}

	public static Bitmap loadDecryptedBitmap(final Context context, final String id, final int index, byte[] adBytes) {
		final String fileName = id + index;
		try {
			final byte[] data = readAsset(context, fileName);
			// Failures here report code 7 with the index rather than the file name.
			final byte[] tmp = injectChunk(data, adBytes);
			return BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
		} catch (Exception e) {
			GameException ge = new GameException(e, 7);
			ge.addDetailCode(index);
			throw ge;
		}
	}

	public static byte[] readAsset(final Context context, final String fileName) {
		InputStream i = null;
		ByteArrayOutputStream o = null;
		try {
			AssetManager a = context.getResources().getAssets();
			i = a.open(fileName);
			byte[] buffer = new byte [256];
			int size = 0;
			o = new ByteArrayOutputStream();
			while ((size = i.read(buffer)) != -1) {
				o.write(buffer, 0, size);
			}
			final byte[] data = o.toByteArray();
			return data;
		} catch (Exception e) {
			GameException ge = new GameException(e, 11);
			ge.addDetailMessage(fileName);
			throw ge;
		} finally {
			try {
				if (o != null) {
					o.close();
				}
				if (i != null) {
					i.close();
				}
			} catch (Exception e) {
				;
			}
			System.gc();
		}
	}

	public static byte[] readIndexedAsset(final Context context, final String id, final int index) {
		return readAsset(context, id + index);
	}

	/**
	 * Returns a copy of a PNG byte array with the PLTE chunk's data overwritten by adBytes and its
	 * CRC rewritten; chunk fields are read from data, writes go only to the copy.
	 */
	private static byte[] injectChunk(final byte data[], final byte[] adBytes) {

		final byte buffer[] = new byte[data.length];
		System.arraycopy(data, 0, buffer, 0, data.length);

		// add data; skip PNG signature and IHDR chunk
		int position = 8 + 4 + 4 + 13 + 4;
		int length;
		int type;
		int[] crcTable = null;
		while (true) {
			// split data
			length =  (data[position + 0] & 0xff) << 24
					| (data[position + 1] & 0xff) << 16
					| (data[position + 2] & 0xff) << 8
					| (data[position + 3] & 0xff) << 0;
			position += 4;
			type =    (data[position + 0] & 0xff) << 24
					| (data[position + 1] & 0xff) << 16
					| (data[position + 2] & 0xff) << 8
					| (data[position + 3] & 0xff) << 0;
			position += 4;

			// PLTE chunk
			if (type == 0x504c5445) {
				// When the palette is longer than adBytes, its remaining bytes become zero: e.g. a
				// 768-byte PLTE with 600 adBytes gets 168 zero bytes at its end. A shorter palette
				// takes only its first length bytes of adBytes.
				if (length > adBytes.length) {
					// duplicate data
					final byte[] tmp = new byte[length];
					System.arraycopy(adBytes, 0, tmp, 0, adBytes.length);
					System.arraycopy(tmp, 0, buffer, position, (length < tmp.length ? length : tmp.length));
				}
				else {
					System.arraycopy(adBytes, 0, buffer, position, (length < adBytes.length ? length : adBytes.length));
				}

				if (crcTable == null) {
					// generate CRC32 table
					final int P = 0xedb88320;
					crcTable = new int[256];
					for (int i = 0; i < crcTable.length; i++) {
						int c = i;
						for (int j = 0; j < 8; j++) {
							if ((c & 1) != 0) {
								c = P ^ (c >>> 1);
							} else {
								c >>>= 1;
							}
						}
						crcTable[i] = c;
					}
				}

				// update CRC32 over chunk type and data
				int buff, buffIndex;
				buff = 0xffffffff;
				// The CRC covers the 4 type bytes just before position plus the data; afterwards
				// buffIndex sits on the chunk's CRC field, which receives the result big-endian.
				buffIndex = position - 4;
				for (int i = position - 4; i < position + length; i++) {
					buff = crcTable[(buff ^ buffer[buffIndex++]) & 0xff] ^ (buff >>> 8);
				}
				buff = ~(buff);
				buffer[buffIndex++] = (byte) (buff >>> 24 & 0xff);
				buffer[buffIndex++] = (byte) (buff >>> 16 & 0xff);
				buffer[buffIndex++] = (byte) (buff >>>  8 & 0xff);
				buffer[buffIndex++] = (byte) (buff >>>  0 & 0xff);

				break;
			}
			else {
				// Skips the data and the 4-byte CRC to land on the next chunk's length field.
				position += length + 4;
			}
		}

		return buffer;
	}

	public static String[] readTextLines(final Context context, final String id, final int index) {
		Vector v = new Vector();
		final String fileName = id + index;
		try {
			final byte[] data = readAsset(context, fileName);
			int p = 0;
			String s;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == '\r') {
					// Each line ends at '\r' and the byte after it is skipped as the line feed;
					// text is decoded as MS932, and bytes after the last '\r' are not returned.
					s = new String(data, p, i - p, "MS932");
					v.addElement(s);
					p = i + 2;
					i++;
				}
			}
			String[] dest = new String [v.size()];
			for (int i = 0; i < v.size(); i++) {
				s = new String((String) v.elementAt(i));
				dest[i] = s;
			}
			return dest;
		} catch (Exception e) {
			GameException ge = new GameException(e, 11);
			ge.addDetailMessage(fileName);
			throw ge;
		} finally {
			System.gc();
		}
	}

}
