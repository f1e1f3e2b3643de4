/*
 * Shows a non-cancellable, indeterminate progress dialog while a background task runs, then closes
 * it and shows any error the task returns. newInstance stores the message and the task in static
 * fields, so they are shared by every instance and the latest call wins. show starts the task,
 * onCreateDialog links the task back to this fragment, and the task dismisses the fragment when it
 * finishes.
 */
package net.cachapa.libra.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

public class ProgressDialogFragment extends DialogFragment {
	/**
	 * Subclasses do the work in doInBackground and return null on success or an error message to
	 * show as a long toast.
	 */
	public static abstract class ProgressTask extends AsyncTask<Void, Void, String> {
		private ProgressDialogFragment dialogFragment;
		
		public void setDialogFragment(ProgressDialogFragment dialogFragment) {
			this.dialogFragment = dialogFragment;
		}
		
		@Override
	    protected void onPostExecute(String error) {
	        // The task may end after the activity saved its state, e.g. in the background.
	        dialogFragment.dismissAllowingStateLoss();
	        if (error != null) {
	        	Toast.makeText(dialogFragment.getActivity(), error, Toast.LENGTH_LONG).show();
	        }
	    }
	}
	
	/**
	 * These are static, so a second newInstance before the first dialog is created replaces the
	 * message and task used by both.
	 */
	private static int messageResId;
	private static ProgressTask task;
	public static final String TAG = "ProgressDialog";
	 
	/**
	 * A fresh task is needed for each call, since an AsyncTask can execute only once.
	 */
	public static ProgressDialogFragment newInstance(int messageResId, ProgressTask task) {
		ProgressDialogFragment.messageResId = messageResId;
		ProgressDialogFragment.task = task;
		
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setCancelable(false);
		return fragment;
	}
 
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getActivity().getText(messageResId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		
		// This link is what lets onPostExecute dismiss the dialog and find an activity for the
		// toast.
		task.setDialogFragment(this);
		
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		
		// The task starts right after the show transaction is queued, so it may begin before
		// onCreateDialog runs.
		task.execute();
	}
}
