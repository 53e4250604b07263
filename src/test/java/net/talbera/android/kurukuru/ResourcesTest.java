/*
 * Checks what the activity writes and resolves on its first launch. firstRun asserts that neither
 * data file exists, builds and resumes KuruKuruActivity, then calls onInit by hand. The English
 * test reads fixed records of the save store by (slot, index) and walks every string resource; the
 * ja-qualified test checks the language record, the language flag and a few translations.
 */
package net.talbera.android.kurukuru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import net.talbera.android.game.DataStore;
import net.talbera.android.game.FileStorage;
import net.talbera.android.kurukuru.engine.Ranking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * First run from an empty data directory: dat0 is seeded from res/raw/system, dat1 is joined from
 * assets/1/N.dat, the language follows the device locale, and the strings come in that language.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static KuruKuruActivity firstRun() {
		// Robolectric gives each test method a fresh application environment, so both tests start
		// with no files.
		assertFalse(FileStorage.fileExists(RuntimeEnvironment.getApplication(), "dat0"));
		assertFalse(FileStorage.fileExists(RuntimeEnvironment.getApplication(), "dat1"));
		KuruKuruActivity activity = Robolectric.buildActivity(KuruKuruActivity.class).setup().get();
		// the game's onInit imports the dat1 template
		activity.sceneController.onInit();
		return activity;
	}

	@Test
	public void firstRunValuesAndEnglishStrings() throws Exception {
		KuruKuruActivity activity = firstRun();

		// dat0: an en-US device stores English
		assertEquals(0, activity.preferences.readRecordInt(0, 9));
		assertTrue(activity.isEnglishLanguage());

		// dat1: settings, mode locks, tutorial not done, stage 1 open, no times, no name
		DataStore save = activity.sceneController.saveData;
		assertEquals(1, save.readRecordInt(0, 2));
		assertEquals(2, save.readRecordInt(0, 4));
		// Compared byte for byte, so the record must be exactly four bytes long.
		assertArrayEquals(new byte[] { 2, 0, 0, 0 }, save.readRecord(0, 8));
		assertEquals(0, save.readRecord(0, 9)[0]);
		byte[] stages = save.readRecord(2, 0);
		assertEquals(30, stages.length);
		assertEquals(1, stages[0]);
		assertEquals(0, stages[29]);
		assertArrayEquals(new byte[30 * 4], save.readRecord(2, 1));
		// Seeding "x" first shows that loadPlayerName overwrites the field with the stored empty
		// name rather than leaving it as it was.
		Ranking.playerName = "x";
		Ranking.loadPlayerName(save);
		assertEquals("", Ranking.playerName);
		// Forty-two characters, while the record stays 40 bytes long afterwards.
		Ranking.playerName = "0123456789012345678901234567890123456789AB";
		Ranking.savePlayerName(save);
		assertEquals(40, save.readRecord(3, 0).length);
		// rescue, endless, time attack: no best, not sent ("---"), empty table
		for (int slot = 4; slot <= 6; slot++) {
			assertEquals(0, save.readRecordInt(slot, 0));
			assertEquals(-1, save.readRecordInt(slot, 1));
			assertEquals(0, save.readRecord(slot, 2)[0]);
		}

		// the practice grade is read by id offset from RANK_S
		assertEquals("RANK S", activity.getString(R.string.MSG_GAMESELECT_RANK_S));
		// +3 giving RANK C, and +1 giving rank A in the ja test, means the rank ids from S
		// downwards are consecutive.
		assertEquals("RANK C", activity.getString(R.string.MSG_GAMESELECT_RANK_S + 3));
		// English goes through the sprite fonts, which hold printable ASCII only
		for (Field f : R.string.class.getFields()) {
			String s = activity.getString(f.getInt(null));
			// Each string must be non-empty and hold only space through tilde or newline; the
			// field name is put in the failure message.
			assertTrue(f.getName() + ": " + s, s.matches("[\\x20-\\x7e\\n]+"));
		}
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseDeviceStoresJapaneseAndGetsJapaneseStrings() {
		KuruKuruActivity activity = firstRun();

		assertEquals(1, activity.preferences.readRecordInt(0, 9));
		assertFalse(activity.isEnglishLanguage());
		assertEquals("ランク A", activity.getString(R.string.MSG_GAMESELECT_RANK_S + 1));
		assertEquals("はい", activity.getString(R.string.MSG_YES));
		// always drawn with the sprite font
		assertEquals("NOW LOADING", activity.getString(R.string.MSG_NOW_LOADING));
	}
}
