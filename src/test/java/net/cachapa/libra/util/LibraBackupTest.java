/*
 * Checks that the backup agent's two helpers point at real data. It creates the agent, then reads,
 * through reflection, the helper map inside its dispatcher. From there it reads the
 * shared-preferences file name and the database export file. The test expects both files to exist
 * once the agent is created, and the export to hold the stored weight.
 */
package net.cachapa.libra.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraBackupTest {

	@Test
	public void theHelpersFindThePreferencesAndTheDatabaseExport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the preference synchronously, so the preferences file exists before the
		// check.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("heightPreference", 1.8f).commit();
		ValuesManager.getInstance(app).insert(new Value(1000L, 80.5f));

		LibraBackup agent = Robolectric.buildBackupAgent(LibraBackup.class).create().get();
		// Reads the agent's private dispatcher and then its helper map, keyed by the names the
		// helpers were added under.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");

		// The helpers read these paths when the backup runs
		String[] prefGroups = ReflectionHelpers.getField(helpers.get("default_prefs"), "mPrefGroups");
		// Only the first group is checked, against the file path for that preferences name.
		assertTrue(app.getSharedPreferencesPath(prefGroups[0]).isFile());

		BackupHelper database = helpers.get("database");
		String[] files = ReflectionHelpers.getField(database, "mFiles");
		// The file helper's names are relative to its files directory, so both are joined to find
		// the export.
		File export = new File((File) ReflectionHelpers.getField(database, "mFilesDir"), files[0]);
		// The export already holds the weight inserted above, as text.
		assertTrue(new String(Files.readAllBytes(export.toPath())).contains("80.5"));
	}
}
