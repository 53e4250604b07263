/*
 * Checks DataStore file 0 from a first run. loadFile creates dat0 when it is missing, and values
 * are read both straight from the file and after loadIntoMemory. Writes must reach the file, which
 * a second DataStore confirms, and a missing record or group fails with a GameException whose code
 * tells loading from saving.
 */
package net.talbera.android.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	@Test
	public void firstRunFileIsCopiedReadAndWrittenBack() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(FileStorage.fileExists(context, "dat0"));
		DataStore store = new DataStore(context, 0);
		store.loadFile();
		assertTrue(FileStorage.fileExists(context, "dat0"));

		// the first values of file 0 read through the file, then through memory
		assertEquals(0, store.readRecordInt(0, 3));
		store.loadIntoMemory();
		assertTrue(store.readRecordBool(0, 4));
		assertEquals(1, store.readRecordInt(0, 7));
		assertEquals(-1, store.readRecordInt(0, 9));
		assertEquals(0, store.readRecordInt(0, 11));
		assertEquals("", store.readRecordString(0, 12).trim());

		// writes keep each record's size: long data is cut, short data zero-filled
		store.writeRecordInt(0, 3, 1);
		store.writeRecordBool(0, 4, false);
		// This 35-character string is longer than the record, so it is cut. The shorter write
		// after it then replaces it completely.
		store.writeRecordString(0, 12, "0123456789abcdef0123456789abcdefXYZ");
		store.writeRecordString(0, 12, "uid");
		DataStore reread = new DataStore(context, 0);
		reread.loadFile();
		assertEquals(1, reread.readRecordInt(0, 3));
		assertFalse(reread.readRecordBool(0, 4));
		// Record 9 was never written and still reads -1, so the writes left the records around
		// them alone.
		assertEquals(-1, reread.readRecordInt(0, 9));
		assertEquals(32, reread.readRecord(0, 12).length);
		// String.trim removes every char up to U+0020, NUL included, so it strips the zero fill.
		assertEquals("uid", reread.readRecordString(0, 12).trim());

		// a record or group that does not exist
		for (int[] missing : new int[][] { { 0, 13 }, { 1, 0 } }) {
			try {
				reread.readRecordInt(missing[0], missing[1]);
				fail();
			} catch (GameException e) {
				assertEquals(GameException.ERR_FILE_LOAD_ERROR, e.errorCode);
			}
		}
		try {
			// A write to the missing record reports the save code instead of the load code.
			store.writeRecordInt(0, 13, 1);
			fail();
		} catch (GameException e) {
			assertEquals(GameException.ERR_FILE_SAVE_ERROR, e.errorCode);
		}
	}
}
