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
            String dbPath = ValuesManager.getInstance(this).exportTempDatabase("Libra_Backup.csv");
            // Keep helper keys unchanged; restore matches stored data to helpers by key.
            addHelper("database", new FileBackupHelper(this, dbPath));
        } catch (IOException e) {
            // If export fails, no database helper is added, so only preferences get backed up.
            e.printStackTrace();
        }
    }
}
