/*
 * Shows the stored weight values as a list under a toolbar and lets the user insert, edit, delete,
 * import, export or wipe them. onCreate registers the fragment with the shared ValuesManager and
 * onDestroy unregisters it. Building the view and each change callback start a DatabaseLoadTask,
 * which builds the adapter off the UI thread and then switches between the loading, empty and list
 * views. Toolbar items open dialogs or intents, row taps open the insert dialog, and tagged views
 * open a context popup. A file picked for import comes back through onActivityResult.
 */
package net.cachapa.libra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;
import net.cachapa.libra.adapter.DatabaseAdapter;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.dialog.ImportDialog;
import net.cachapa.libra.dialog.InsertDialog;
import net.cachapa.libra.util.FileHelper;
import net.cachapa.libra.util.LDate;
import net.cachapa.libra.view.ContextPopupMenu;

public class DatabaseFragment extends Fragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ValuesManager.OnValuesChangeListener,
        Toolbar.OnMenuItemClickListener {
    /**
     * Request code that importDatabase passes to startActivityForResult when it opens the content
     * picker.
     */
    public static final int IMPORT_REQUEST_CODE = 7235763;

    /**
     * Shared ValuesManager instance, set in onCreate. The delete actions and the listener removal
     * in onDestroy depend on it being set first.
     */
    private ValuesManager valuesManager;

    private Toolbar toolbar;
    private ListView listView;
    private View emptyView;
    private View loadingView;

    /**
     * Being static, it needs only a Context. It writes a temporary copy of the database named
     * after today's ISO date, turns that file into a shareable Uri with FileHelper, and attaches
     * it to an ACTION_SEND intent. On IOException it shows the message in a toast and returns
     * without starting any activity.
     */
    public static void exportDatabase(Context context) {
        ValuesManager valuesManager = ValuesManager.getInstance(context);
        Uri dbUri;
        try {
            dbUri = FileHelper.getFileUri(context,
                    valuesManager.exportTempDatabase("Libra_" + new LDate().toIsoDateString()));

        } catch (IOException e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/csv");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Libra Database: " + new LDate().toIsoDateString());
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=net.cachapa.libra");
        shareIntent.putExtra(Intent.EXTRA_STREAM, dbUri);

        // Wrapping the send intent in ACTION_CHOOSER shows the app picker under the export title.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, shareIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.export_database));
        context.startActivity(chooser);
    }

    /**
     * Putting the id under InsertDialog.KEY_VALUE_ID makes the dialog open an existing value. The
     * insert_value menu item shows the same dialog with no arguments instead.
     */
    private void showInsertDialog(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(InsertDialog.KEY_VALUE_ID, id);

        DialogFragment newFragment = new InsertDialog();
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "insert_dialog");
    }

    private void importDatabase() {
        // From KitKat on, the system content picker returns the chosen Uri to onActivityResult.
        // Older devices get ImportDialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, IMPORT_REQUEST_CODE);
        } else {
            new ImportDialog().show(getFragmentManager(), "import");
        }
    }

    /**
     * Only the positive button calls deleteDatabase. Cancel just shows a toast and leaves the data
     * untouched.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_warning_amber_36dp)
                .setTitle(R.string.delete_database)
                .setMessage(R.string.confirmation_msg)
                .setPositiveButton(R.string.boom, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valuesManager.deleteDatabase();
                        Toast.makeText(getActivity(), R.string.database_deleted, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), R.string.database_rescued, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker does nothing. The "importing" toast
        // appears only when importFromIntent returns normally. Any exception it throws is shown as
        // a toast instead.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                ValuesManager.getInstance(getActivity()).importFromIntent(uri);
                Toast.makeText(getActivity(), R.string.importing_database, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // View has a toolbar parent if it's not a list item
        if (view.getParent() == toolbar) {
            ((Main) getActivity()).closeDatabaseList();
        } else {
            // Any view reaching this branch must carry its value id as a Long tag.
            final long valueId = (Long) view.getTag();
            ContextPopupMenu popup = new ContextPopupMenu(view.getContext(), view, R.menu.context_database);
            // Edit reopens the insert dialog for this value id, and delete removes the value
            // through the manager.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit_value:
                            showInsertDialog(valueId);
                            break;
                        case R.id.delete_value:
                            valuesManager.delete(valueId);
                            break;
                    }
                    // Returns true for every item, including ids not matched above, so the popup
                    // always consumes the click.
                    return true;
                }
            });

            popup.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so the listener covers the whole
        // fragment life, not just the lifetime of its view.
        valuesManager = ValuesManager.getInstance(getActivity());
        valuesManager.addValuesChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_database, container, false);

        // The fragment is both the navigation click listener and the menu listener. onClick tells
        // the navigation button apart from other views by its parent.
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(this);
        toolbar.inflateMenu(R.menu.fragment_database);
        toolbar.setOnMenuItemClickListener(this);

        listView = (ListView) root.findViewById(R.id.list);
        emptyView = root.findViewById(R.id.empty);
        loadingView = root.findViewById(R.id.loading);

        listView.setOnItemClickListener(this);

        // The view references must be assigned before this call, because onPreExecute changes
        // their visibility right away.
        new DatabaseLoadTask().execute();

        return root;
    }

    @Override
    public void onDestroy() {
        valuesManager.removeValuesChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, final long id) {
        // The adapter's row id is used directly as the value id to edit.
        showInsertDialog(id);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for unknown items so the click stays unhandled here.
        switch (item.getItemId()) {
            case R.id.insert_value:
                new InsertDialog().show(getFragmentManager(), "insert_dialog");
                return true;
            case R.id.import_database:
                importDatabase();
                return true;
            case R.id.export_database:
                exportDatabase(getActivity());
                return true;
            case R.id.delete_database:
                showDeleteDialog();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onValuesChanged(Value dirtyValue) {
        // The reload is posted to the UI thread because AsyncTask.execute must be called from the
        // main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DatabaseLoadTask().execute();
            }
        });
    }


    /**
     * Builds a fresh adapter on each run. onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    private class DatabaseLoadTask extends AsyncTask<Void, Void, DatabaseAdapter> {

        @Override
        protected void onPreExecute() {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected DatabaseAdapter doInBackground(Void... voids) {
            // Constructing the adapter is the only work done in the background.
            return new DatabaseAdapter(getActivity(), DatabaseFragment.this);
        }

        @Override
        protected void onPostExecute(DatabaseAdapter adapter) {
            loadingView.setVisibility(View.GONE);

            // With no values, only the empty view is shown. The list stays hidden from
            // onPreExecute and keeps any adapter it had before.
            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);

            } else {
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
