/*
 * Robolectric tests for the settings host, Preferences, and its preference screens. open() starts
 * the host on a single screen and keeps it and its fragment in the activity and screen fields. The
 * helpers click, tape, pickDate and confirm all act on that screen and the AlertDialog it opens
 * last, so open() must come first. Each helper drains the main looper, so dialogs and saved values
 * are in place before the next step. The tests check that a change made in a dialog reaches
 * PrefsManager, UnitManager, Plan, ValuesManager's trends and Main's panel.
 */
package net.cachapa.libra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.data.Plan;
import net.cachapa.libra.fragment.preference.AdvancedFragment;
import net.cachapa.libra.fragment.preference.ChartFragment;
import net.cachapa.libra.fragment.preference.DietPlanFragment;
import net.cachapa.libra.fragment.preference.UserDetailsFragment;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.view.TapeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Context context;
	private Preferences activity;
	private PreferenceFragment screen;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsTheScreensAndOpensEach() {
		activity = Robolectric.buildActivity(Preferences.class).setup().get();
		ListView headers = activity.getListView();
		// The host lists seven headers. The loop clicks each one and checks that the fragment
		// shown is the class that header names, and that it built a view.
		assertEquals(7, headers.getAdapter().getCount());
		assertNotNull(activity.getActionBar());
		for (int i = 0; i < 7; i++) {
			shadowOf(headers).performItemClick(i);
			shadowOf(getMainLooper()).idle();
			// After an item click the only fragment held is the one just shown, so index 0 is that
			// screen.
			Fragment shown = activity.getFragmentManager().getFragments().get(0);
			assertEquals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragment,
					shown.getClass().getName());
			assertNotNull(shown.getView());
		}
	}

	@Test
	public void heightAndUnitsReachTheManagersAndMain() {
		long now = System.currentTimeMillis();
		ValuesManager.getInstance(context).insert(new Value(now - 7 * DAY, 82f));
		ValuesManager.getInstance(context).insert(new Value(now, 80f));
		open(UserDetailsFragment.class);
		click("heightPreference");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TapeView) dialog.findViewById(R.id.tapeView)).setValue(1.8f, false);
		confirm(dialog);
		assertEquals(1.8f, PrefsManager.getInstance(context).height, 0.001f);
		assertEquals("1.80 m", screen.findPreference("heightPreference").getSummary());

		click("weightUnitsPreference");
		// Item 1 is the second unit in each list. The asserts show it is lbs for weight and kJ for
		// energy.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click("energyUnitsPreference");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(getMainLooper()).idle();
		assertEquals("lbs", UnitManager.getInstance(context).getWeightUnit());
		assertEquals("kJ", UnitManager.getInstance(context).getEnergyUnit());
		assertEquals("Kilojoules (kJ)", screen.findPreference("energyUnitsPreference").getSummary());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// BMI uses the newest value, 80 kg: 80 / 1.8² = 24.69, shown as (24.7). It stays in kg
		// terms even though weights are now shown in lbs.
		assertTrue(((TextView) main.findViewById(R.id.bmiTextView)).getText().toString().endsWith("(24.7)"));
		assertTrue(((TextView) main.findViewById(R.id.weightTextView)).getText().toString().endsWith("lbs"));
		assertTrue(((TextView) main.findViewById(R.id.rateTextView)).getText().toString().endsWith("kJ/day)"));
	}

	@Test
	public void dietPlanShowsItsChangeAndIsDeletedAfterAsking() {
		open(DietPlanFragment.class);
		// DatePicker counts months from 0, so month 0 is January.
		pickDate("startDatePreference", 2024, 0, 1);
		tape("startWeightPreference", 80);
		tape("goalWeightPreference", 76);
		click("goalDatePreference");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, 0, 29);
		// The goal is 4 kg below the start, 28 days (four weeks) later, so the dialog shows a loss
		// of 1.0 kg a week.
		assertEquals("-1.0 kg/week", text(dialog, R.id.value1TextView));
		assertEquals("-1102 kcal/day", text(dialog, R.id.value2TextView));
		confirm(dialog);
		PrefsManager.getInstance(context).updateValue("energyUnitsPreference", "kJ");
		shadowOf(getMainLooper()).idle();
		click("goalDatePreference");
		// After the unit switch, the same goal date dialog shows the daily figure in kJ.
		assertEquals("-4614 kJ/day", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.value2TextView));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(new Plan(context).isValid());

		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_delete));
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		// The delete item only asks first. The plan is removed only once that question is
		// confirmed.
		assertTrue(new Plan(context).isValid());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new Plan(context).isValid());
		assertNull(screen.findPreference("goalDatePreference").getSummary());
	}

	@Test
	public void chartSwitchesChangeTheFlags() {
		open(ChartFragment.class);
		for (String key : new String[] {"showGoalLinePreference", "showBmiLinesPreference",
				"showDietPlanPreference", "showForecastLinePreference", "showZoomButtons"}) {
			// Each click flips one switch once. So the asserts show that the goal line starts off
			// and the other four start on.
			click(key);
		}
		PrefsManager prefs = PrefsManager.getInstance(context);
		assertTrue(prefs.showGoalLine);
		assertFalse(prefs.showBmiLines || prefs.showDietPlanLine || prefs.showForecastLine
				|| prefs.showZoomButtons);
	}

	@Test
	public void smoothingRecomputesTrendsAndRevertRestoresSevenDays() {
		ValuesManager values = ValuesManager.getInstance(context);
		// Two values one day apart, with a 2 kg drop, give the trend something to smooth.
		values.insert(new Value(DAY, 80f));
		values.insert(new Value(2 * DAY, 78f));
		float weeklyTrend = values.getLatestValue(false).getWeightTrend();

		open(AdvancedFragment.class);
		tape("smoothingDaysPreference", 14);
		tape("forecastDaysPreference", 30);
		PrefsManager prefs = PrefsManager.getInstance(context);
		assertEquals(14, prefs.smoothingDays);
		assertEquals(30, prefs.forecastDays);
		// Raising smoothing from 7 to 14 days is expected to make ValuesManager recompute the
		// stored trends, moving the latest one more than 0.05 above the 7-day figure.
		assertTrue(values.getLatestValue(false).getWeightTrend() > weeklyTrend + 0.05f);

		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_revert));
		shadowOf(activity).clickMenuItem(R.id.menu_revert);
		shadowOf(getMainLooper()).idle();
		assertEquals(7, prefs.smoothingDays);
		assertEquals(7, prefs.forecastDays);
		// Reverting sets both settings back to 7, and the trend comes back to the 7-day figure.
		assertEquals(weeklyTrend, values.getLatestValue(false).getWeightTrend(), 0.001f);
	}

	@Test
	public void forecastTapeEndsAtItsMaximumAfterItsStepsChange() {
		open(AdvancedFragment.class);
		click("forecastDaysPreference");
		TapeView tapeView = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tapeView);
		// Past the end, the tape stops at its maximum, 100000 days
		tapeView.setValue(1e7f, false);
		// The value is read back after a draw into a throwaway bitmap.
		tapeView.draw(new Canvas(Bitmap.createBitmap(tapeView.getWidth(), tapeView.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(100000f, tapeView.getValue(), 0f);
	}

	/** Opens one screen in the settings host, as its header does. */
	private void open(Class<? extends Fragment> fragment) {
		// EXTRA_SHOW_FRAGMENT makes the host open straight on that screen instead of the header
		// list.
		Intent intent = new Intent(context, Preferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
		activity = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		screen = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	private void click(String key) {
		// performClick needs the owning PreferenceScreen. The idle lets the dialog it opens
		// appear, so getLatestAlertDialog finds it.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		shadowOf(getMainLooper()).idle();
	}

	private void confirm(AlertDialog dialog) {
		// The positive button saves the dialog's choice. The idle lets the resulting updates run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Opens the preference's TapeView dialog, sets the value without going through the tape's
	 * drag, and saves it.
	 */
	private void tape(String key, float value) {
		click(key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TapeView) dialog.findViewById(R.id.tapeView)).setValue(value, false);
		confirm(dialog);
	}

	private void pickDate(String key, int year, int month, int day) {
		click(key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
		confirm(dialog);
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
