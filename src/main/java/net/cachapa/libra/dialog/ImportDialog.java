/*
 * Shows a dialog listing the CSV file names from FileManager.listCsvFiles and imports whichever
 * one is picked through ValuesManager. onCreateDialog fills the files field and onClick reads it
 * by position, so the list must be built before a pick can arrive. If listing fails, the dialog
 * shows the error text instead of the list.
 */
package net.cachapa.libra.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import net.cachapa.libra.R;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.FileManager;

/**
 * Lists the CSV files known to the media index and imports the one picked. Used where the system
 * file picker is not available.
 */
public class ImportDialog extends DialogFragment implements DialogInterface.OnClickListener {
	/**
	 * The item position passed to onClick indexes this array, which holds the same names in the
	 * same order as the list.
	 */
	private String[] files = new String[0];

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.import_database);
		builder.setNegativeButton(android.R.string.cancel, null);

		try {
			List<String> csvFiles = FileManager.listCsvFiles(getActivity());
			// toArray uses the empty array only for its type; with any files, it returns a new
			// array of the list's size.
			files = csvFiles.toArray(files);
		} catch (Exception e) {
			e.printStackTrace();
			// On a listing failure, only the message and the cancel button are shown.
			return builder.setMessage(e.getLocalizedMessage()).create();
		}

		if (files.length == 0) {
			builder.setMessage(R.string.no_csv_files);
		} else {
			builder.setItems(files, this);
		}
		return builder.create();
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			// The import error, if any, is shown as a long toast rather than closing silently.
			ValuesManager.getInstance(getActivity()).importFromFile(files[which]);
			Toast.makeText(getActivity(), R.string.database_imported, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
