/*
 * Robolectric tests that drive the database list screen through Main. Each test opens the list
 * from the menu and uses the toolbar actions, the insert dialog, row menus and the import picker.
 * Results are checked both in the values manager and in the list adapter. AsyncTask work runs
 * inline and posted work runs on idle(), so every action is followed by an idle before anything is
 * asserted. A stub content provider stands in for the media index, so the import dialog has one
 * CSV file to list.
 */
package net.cachapa.libra.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import java.nio.file.Files;
import net.cachapa.libra.dialog.ImportDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.Calendar;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.FileHelper;
import net.cachapa.libra.view.TapeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFragmentTest {
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * A fixed base instant, so row ids and values never depend on the clock.
	 */
	private static final long T = 1700000000000L;

	private ValuesManager values;
	private Activity activity;
	private DatabaseFragment fragment;

	@Before
	public void setUp() {
		// The AsyncTask background step runs inline on the caller's thread; its results still
		// reach the main looper, which idle() then drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		values = ValuesManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Opens the list from Main's menu, over the chart. */
	private void open() {
		activity = Robolectric.buildActivity(Main.class).setup().get();
		// The menu click only queues the fragment transaction, so idle() must run before the
		// fragment can be found by its "database" tag.
		shadowOf(activity).clickMenuItem(R.id.database_list);
		idle();
		fragment = (DatabaseFragment) activity.getFragmentManager().findFragmentByTag("database");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return fragment.getView().findViewById(R.id.list);
	}

	/**
	 * The action goes through the fragment's own toolbar menu, not the activity's, and its effects
	 * are drained right away.
	 */
	private void toolbarAction(int id) {
		Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	/**
	 * The dialog fragment is looked up by its tag; its dialog exists only once the transaction has
	 * run, so callers idle before this.
	 */
	private AlertDialog insertDialog() {
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("insert_dialog");
		return (AlertDialog) dialog.getDialog();
	}

	@Test
	public void listShowsValuesNewestFirstOrItsEmptyView() {
		open();
		// With no values, the empty view shows and the list is hidden.
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, list().getVisibility());

		values.insert(new Value(T, 80f));
		values.insert(new Value(T + DAY, 79f));
		// The values are inserted straight through the manager, yet the open list shows them after
		// idle, so the fragment picks up the manager's changes.
		idle();
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(2, list().getAdapter().getCount());
		// The item id is the value's time, and the newest value sits at position 0.
		assertEquals(T + DAY, list().getAdapter().getItemId(0));
	}

	@Test
	public void insertStoresWeightFatAndComment() {
		open();
		toolbarAction(R.id.insert_value);
		AlertDialog dialog = insertDialog();
		((TapeView) dialog.findViewById(R.id.weightTapeView)).setValue(72.5f, false);
		// The fat tape is used only after this button is pressed.
		dialog.findViewById(R.id.fatButton).performClick();
		((TapeView) dialog.findViewById(R.id.fatTapeView)).setValue(20f, false);
		((TextView) dialog.findViewById(R.id.commentTextView)).setText("after run");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Value value = values.getLatestValue(false);
		assertEquals(72.5f, value.getWeight(), 0.001f);
		// A fat entry of 20 is stored as a weight of fat: 72.5 × 0.20 = 14.5.
		assertEquals(14.5f, value.getFat(), 0.001f);
		assertEquals("after run", value.getComment());
		assertEquals(1, list().getAdapter().getCount());
		// Main's weight display updates too, in the kilogram format.
		assertEquals("72.5 kg", ((TextView) activity.findViewById(R.id.weightTextView)).getText().toString());
	}

	@Test
	public void rowsAreEditedAndDeleted() {
		values.insert(new Value(T, 80f));
		values.insert(new Value(T + DAY, 79f));
		open();

		// Rows are newest first, so position 1 is the value at T, and saving the dialog changes T
		// without adding a value.
		shadowOf(list()).performItemClick(1);
		idle();
		AlertDialog dialog = insertDialog();
		((TapeView) dialog.findViewById(R.id.weightTapeView)).setValue(78f, false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(78f, values.getValue(T).getWeight(), 0.001f);
		assertEquals(2, values.getSize());

		View row = list().getAdapter().getView(0, null, list());
		// The row's menu button opens a popup. Its click listener is called directly with the
		// delete item, deleting the newest value, T + DAY.
		row.findViewById(R.id.menuButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_value));
		idle();
		assertEquals(1, values.getSize());
		assertEquals(T, values.getLatestValue(false).getTime());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void deleteDatabaseAsksFirst() {
		values.insert(new Value(T, 80f));
		open();

		toolbarAction(R.id.delete_database);
		// The negative button leaves the data alone; only the positive one below empties the
		// database and brings back the empty view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, values.getSize());

		toolbarAction(R.id.delete_database);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, values.getSize());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void exportSharesTheCsvThroughAChooser() {
		values.insert(new Value(T, 80f));
		open();
		toolbarAction(R.id.export_database);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent, which carries the CSV as a stream Uri.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/csv", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The Uri comes from the app's FileProvider, and its last segment names a non-empty file
		// in the cache directory.
		assertEquals("net.cachapa.libra.fileprovider", uri.getAuthority());
		assertTrue(new File(activity.getCacheDir(), uri.getLastPathSegment()).length() > 0);
	}

	@Test
	public void importReadsThePickedCsv() throws Exception {
		open();
		toolbarAction(R.id.import_database);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// The picker answers with a content:// Uri, here one of the app's own FileProvider
		File csv = new File(activity.getCacheDir(), "weights.csv");
		// A kg header, then a line with a date and time, the weight, the same number again and
		// empty trailing fields.
		Files.write(csv.toPath(), "#Units:kg\n2024-01-02 08:00:00;81.5;81.5;;;\n".getBytes());
		Uri uri = FileHelper.getFileUri(activity, csv.getPath());
		assertEquals("content", uri.getScheme());
		// Delivers the picked Uri as the picker's result, as if the user had chosen the file.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();

		assertEquals(1, values.getSize());
		assertEquals(81.5f, values.getLatestValue(false).getWeight(), 0.001f);
		assertEquals(1, list().getAdapter().getCount());
	}

	/** The media index, as far as FileManager.listCsvFiles asks it: one CSV file. */
	public static class MediaIndex extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; the test must set it before
		 * registering the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void importDialogListsTheCsvFilesAndImportsThePickedOne() throws Exception {
		File csv = new File(RuntimeEnvironment.getApplication().getFilesDir(), "weights.csv");
		Files.write(csv.toPath(), "2024-01-02;81.5\n".getBytes());
		MediaIndex.path = csv.getPath();
		// Registers the stub under the "media" authority, so queries to that authority reach it.
		Robolectric.setupContentProvider(MediaIndex.class, "media");
		open();

		new ImportDialog().show(activity.getFragmentManager(), "import");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first item is the file's path, as the stub returned it.
		assertEquals(csv.getPath(), dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(0);
		idle();
		assertEquals(81.5f, values.getLatestValue(false).getWeight(), 0.001f);
		// A date without a time is taken at noon
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(values.getLatestValue(false).getTime());
		// The hour is read in the default time zone, the same one Calendar.getInstance uses.
		assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
	}
}
