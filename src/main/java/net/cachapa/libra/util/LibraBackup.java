package net.cachapa.libra.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import java.io.IOException;

import net.cachapa.libra.business.manager.ValuesManager;

public class LibraBackup extends BackupAgentHelper {
    @Override
    public void onCreate() {
        // Backup preferences
        addHelper("default_prefs", new SharedPreferencesBackupHelper(this, "net.cachapa.libra_preferences"));

        // Backup database
        try {
            // FileBackupHelper takes file names inside the files folder: the export is written there.
            ValuesManager.getInstance(this).exportDatabase(getFilesDir(), "Libra_Backup");
            // Keep helper keys unchanged; restore matches stored data to helpers by key.
            addHelper("database", new FileBackupHelper(this, "Libra_Backup.csv"));
        } catch (IOException e) {
            // If export fails, no database helper is added, so only preferences get backed up.
            e.printStackTrace();
        }
    }
}
