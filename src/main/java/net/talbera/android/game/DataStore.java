package net.talbera.android.game;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The data file is a sequence of groups. Each group is a 4-byte length followed by records, and
 * each record is a 4-byte length followed by its bytes.
 */
public class DataStore {

	private byte buffer[];
	private String fileName;
	private int fileIndex;
	private Context context;

	public DataStore(final Context context, final int fileIndex) {
		this.context = context;
		this.buffer = null;
		this.fileIndex = fileIndex;
		this.fileName = "dat" + fileIndex;
	}

	/**
	 * Skips whole groups, then the target group's own length header, then the records before
	 * index. Returns the offset of that record's length header.
	 */
	private int findRecord(final int group, final int index) {
		// skip group, record
		int startIndex = 0;
		startIndex = skipRecords(startIndex, group);
		if (startIndex == -1) {
			throw new GameException(2);
		}
		startIndex += 4;
		startIndex = skipRecords(startIndex, index);
		if (startIndex == -1) {
			throw new GameException(2);
		}
		return startIndex;
	}

	public int skipRecords(int startIndex, int count) {
		int length;
		for (int i = 0; i < count; i++) {
			length = readInt(startIndex);
			if (length == -1) {
				return -1;
			}
			// Moves past the 4-byte header and the body. A length of 4 moves 8 bytes.
			startIndex += length + 4;
		}
		return startIndex;
	}

	public byte[] readRecord(final int group, final int index) {
		try {
			int startIndex = findRecord(group, index);

			// read record
			int length = readInt(startIndex);
			byte data[] = readBytes(startIndex + 4, length);
			
			return data;
		} catch (Exception e) {
			GameException ge = new GameException(e, 2);
			ge.addDetailCode(group);
			ge.addDetailCode(index);
			throw ge;
		}
	}

	public int readRecordInt(final int group, final int index) {
		final byte[] record = readRecord(group, index);
		return Utils.readInt(record, 0);
	}

	public String readRecordString(final int group, final int recordIndex) {
		final String value = new String(readRecord(group, recordIndex));
		return value;
	}

	public boolean readRecordBool(final int group, final int recordIndex) {
		return (readRecord(group, recordIndex)[0] == 1);
	}

	public void writeRecordInt(final int group, final int index, final int value) {
		writeRecord(group, index, Utils.toBytes(value));
	}

	public void writeRecordString(final int group, final int index, final String value) {
		writeRecord(group, index, value.getBytes());
	}
	
	public void writeRecordBool(final int group, final int index, final boolean value) {
		writeRecord(group, index, value ? new byte [] { (byte) 1 } : new byte [] { (byte) 0 });
	}

	public void writeRecord(final int group, final int index, final byte[] data) {
		try {
			// find record start index
			int startIndex = findRecord(group, index);

			// write record
			final byte[] buffer = new byte[readInt(startIndex)];
			System.arraycopy(data, 0, buffer, 0, (data.length > buffer.length ? buffer.length : data.length));
			writeBytes(startIndex + 4, buffer);
		} catch (Exception e) {
			GameException ge = new GameException(e, 3);
			ge.addDetailCode(group);
			ge.addDetailCode(index);
			throw ge;
		}
	}

	/**
	 * read integer value.
	 * @param startIndex number of byte start read.
	 * @return read integer value.
	 * @throws GameException If an error occurs.
	 */
	public int readInt(final int startIndex) {
		try {
			return Utils.readInt(readBytes(startIndex, 4), 0);
		} catch (Exception e) {
			throw new GameException(e, 2);
		}
	}

	/**
	 * read bytes items.
	 * @param startIndex number of byte start read.
	 * @param length number of bytes read.
	 * @return read record data.
	 * @throws GameException If an error occurs.
	 */
	public byte[] readBytes(final int startIndex, final int length) {
		final byte[] data = new byte[length];
		try {
			// When the file is not in memory, it is read again for every call.
			final byte[] buffer = isInMemory() ? this.buffer : FileStorage.readFile(context, fileName);
			System.arraycopy(buffer, startIndex, data, 0, data.length);
		} catch (Exception e) {
			throw new GameException(e, 2);
		}
		return data;
	}

	/**
	 * write bytes items.
	 * @param startIndex number of byte start write.
	 * @param data bytes array
	 * @throws GameException If an error occurs.
	 */
	public void writeBytes(final int startIndex, final byte[] data) {
		try {
			// The buffer is updated first and then written out whole, so memory and file hold the
			// same bytes.
			if (isInMemory()) {
				System.arraycopy(data, 0, buffer, startIndex, data.length);
				FileStorage.writeFile(context, buffer, fileName);
			} else {
				FileStorage.writeAt(context, startIndex, data, fileName);
			}
		} catch (Exception e) {
			throw new GameException(e, 3);
		}
	}

	/**
	 * Only runs when the data file is missing. It appends "<fileIndex>/0.dat", "<fileIndex>/1.dat"
	 * and so on until the first asset that cannot be read.
	 */
	public void importDataFiles() throws GameException { // concatenate the asset files into the data file
		if (!FileStorage.fileExists(context, fileName)) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try {
				byte[] data;
				int count = 0;
				while (true) {
					try {
						data = AssetLoader.readAsset(context, fileIndex + "/" + count + ".dat");
						count++;
					} catch (Exception e) {
						break;
					}
					o.write(data);
				}
				FileStorage.writeFile(context, o.toByteArray(), fileName);
			} catch (Exception e) {
				throw new GameException(e, 3);
			} finally {
				if (o != null) {
					try {
						o.close();
					}
					catch (Exception e) {}
				}
			}
		}
	}

	/**
	 * load the data file into memory.
	 */
	public void loadIntoMemory() throws GameException {
		try {
			buffer = FileStorage.readFile(context, fileName);
		} catch (Exception e) {
			throw new GameException(e, 2);
		}
	}

	public boolean isInMemory() {
		return buffer != null;
	}

	/**
	 * Copies the raw resource into the data file only when the file does not exist yet.
	 */
	public void loadFile() throws GameException {
		if (!FileStorage.fileExists(context, fileName)) {
			byte[] data = null;
			// load resource of raw
			InputStream i = null;
			ByteArrayOutputStream o = null;
			try {
				Resources r = context.getResources();
				i = r.openRawResource(R.raw.system);
				int size;
				data = new byte [i.available()];
				o = new ByteArrayOutputStream();
				while ((size = i.read(data)) != -1) {
					o.write(data, 0, size);
				}
				FileStorage.writeFile(context, o.toByteArray(), fileName);
			} catch (Exception e) {
				throw new GameException(e, 3);
			} finally {
				try {
					if (o != null) {
						o.close();
					}
					if (i != null) {
						i.close();
					}
				} catch (Exception e) {}
				System.gc();
			}
		}
	}

}
