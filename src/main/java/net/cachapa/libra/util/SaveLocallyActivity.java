/*
 * Moves a file whose path arrives in the CACHED_FILE_PATH intent extra into a Libra folder on
 * external storage, naming it Database_ plus today's ISO date with a .csv extension, and asks the
 * media scanner to index it. The activity shows no layout: it reports the saved path or the error
 * message in a toast and finishes at once.
 */
package net.cachapa.libra.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.cachapa.libra.R;

public class SaveLocallyActivity extends Activity {
	public final static String CACHED_FILE_PATH = "cachedFilePath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String message;
		try {
			String cachedFilePath = getIntent().getExtras().getString(CACHED_FILE_PATH);
			String destDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Libra/";
			String filename = "Database_" + new LDate().toIsoDateString() + ".csv";

			// Make sure directories exist
			new File(destDirectory).mkdirs();

			// Move file
			File source = new File(cachedFilePath);
			File dest = new File(destDirectory + filename);
			// renameTo reports failure only through its return value, so it is raised as an
			// exception to reach the error path.
			if (!source.renameTo(dest)) {
				throw new IOException("Could not move " + source + " to " + dest);
			}

			// Add file to MediaStore
			MediaScannerConnection.scanFile(this, new String[]{dest.getAbsolutePath()}, new String[] {"text/csv"}, null);

			message = String.format(getString(R.string.saved_to_path), dest.getCanonicalPath());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including missing intent extras, ends up here, and its message is shown
			// in place of the saved path.
			message = e.getLocalizedMessage();
		}

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();

		finish();
	}

}
