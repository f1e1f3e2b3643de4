/*
 * Holds a process-wide cache of the app's settings, read from the default SharedPreferences into
 * public fields, and keeps it current by listening for changes. getInstance creates the single
 * instance, whose constructor loads the cache and registers it as listener; each later change runs
 * onSharedPreferenceChanged, which reloads all fields, switches the daily reminder alarm when its
 * key changes, tells the backup manager, and then passes the key to the registered
 * OnPrefsChangeListener objects. The updateValue overloads only store a value; the cache is
 * refreshed afterwards by that change callback, not by updateValue itself.
 */
package net.cachapa.libra.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;

public class PrefsManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Kept in a static field, which also keeps the listener reachable, since SharedPreferences
	 * holds change listeners only weakly.
	 */
	private static PrefsManager instance;

	public interface OnPrefsChangeListener {
		void onPrefsChangeListener(String key);
	}

	/**
	 * Listeners are called in the order added; adding the same one twice makes it run twice per
	 * change, and remove drops only the first occurrence.
	 */
	private LinkedList<OnPrefsChangeListener> prefsListeners;
	private BackupManager backupManager;
	private Context context;

	protected PrefsManager(Context context) {
		this.context = context;
		prefsListeners = new LinkedList<>();
		backupManager = new BackupManager(context);
		reloadPreferences();
	}

	private void notifyListeners(String key) {
		// Chart position changes are not forwarded to listeners
		if (key.equals(CHART_POSITION)) return;

		for (OnPrefsChangeListener listener : prefsListeners) {
			listener.onPrefsChangeListener(key);
		}
	}

	/**
	 * The context passed on the first call is kept for the life of the process; later calls ignore
	 * their argument.
	 */
	public static PrefsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsManager(context);
		}
		return instance;
	}

	public void addPrefsListener(OnPrefsChangeListener listener) {
		prefsListeners.add(listener);
	}

	public void removePrefsListener(OnPrefsChangeListener listener) {
		prefsListeners.remove(listener);
	}

	/**
	 * 0 marks "no date", so a missing key and a stored 0 both return null. Dates are stored as the
	 * long yyyymmdd, as the plan and the date preferences store them.
	 */
	public LDate getDate(String key) {
		long packedDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
		return packedDate == 0 ? null : new LDate(packedDate, 0);
	}

	public float getFloat(String key) {
		// Returns 0 when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0);
	}

	public String getString(String key) {
		// Returns null when the key is missing.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Refreshing the cache first means the listeners notified below already see the new
		// values.
		reloadPreferences();

		if (key.equals("dailyNotificationPreference")) {
			// The alarm follows the new boolean, and a removed key counts as off.
			boolean enabled = sharedPreferences.getBoolean("dailyNotificationPreference", false);
			if (enabled) {
				DailyReminder.Companion.registerAlarm(context);
			} else {
				DailyReminder.Companion.unregisterAlarm(context);
			}
		}

		// When sharedPreference is changed, notify backup manager to backup the
		// new preferences to the cloud.
		backupManager.dataChanged();

		notifyListeners(key);
	}

	public void reloadPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Registering on each reload adds no duplicate, because SharedPreferences keeps its
		// listeners in a map keyed by the listener object.
		pref.registerOnSharedPreferenceChangeListener(this);

		version = pref.getString(VERSION, null);
		warnedAboutExternalStorage = pref.getBoolean(WARNED_ABOUT_EXTERNAL_STORAGE, false);

		chartPosition = pref.getFloat(CHART_POSITION, 100);
		chartZoom = pref.getFloat(CHART_ZOOM, 200);

		// Any stored height unit other than "meters" counts as non-metric.
		isMetricHeight = pref.getString(HEIGHT_UNITS, "meters").equals("meters");
		weightUnits = pref.getString(WEIGHT_UNITS, "kilograms");
		bodyFatTypes = pref.getString(BODY_FAT_TYPES, "percentage");
		energyUnits = pref.getString(ENERGY_UNITS, "kcal");
		// -1 when the key was never stored; goalWeight below uses the same default.
		height = pref.getFloat(HEIGHT, -1);

		goalWeight = pref.getFloat(GOAL_WEIGHT, -1);
		showExpectedDate = pref.getBoolean(SHOW_EXPECTED_DATE, true);
		showBmiLines = pref.getBoolean(SHOW_BMI_LINES, true);
		showGoalLine = pref.getBoolean(SHOW_GOAL_LINE, false);
		showDietPlanLine = pref.getBoolean(SHOW_DIET_PLAN_LINE, true);
		showForecastLine = pref.getBoolean(SHOW_FORECAST_LINE, true);
		showZoomButtons = pref.getBoolean(SHOW_ZOOM_BUTTONS, true);

		searchButtonAction = pref.getString(SEARCH_BUTTON_ACTION, "database_list");

		syncNotifications = pref.getBoolean(SYNC_NOTIFICATIONS, true);
		autoBackup = pref.getBoolean(AUTO_BACKUP, true);
		useTrend = pref.getBoolean(USE_TREND, false);
		autoSync = pref.getBoolean(AUTO_SYNC, true);

		// Values stored with another type are dropped and reset to the default
		try {
			// For example, a value stored as the string "7" makes getInt throw ClassCastException;
			// removing the key fires onSharedPreferenceChanged again, which reloads with the
			// default 7.
			smoothingDays = pref.getInt(SMOOTHING_DAYS, 7);
		} catch (Exception e) {
			pref.edit().remove(SMOOTHING_DAYS).apply();
			smoothingDays = 7;
		}

		try {
			forecastDays = pref.getInt(FORECAST_DAYS, 7);
		} catch (Exception e) {
			pref.edit().remove(FORECAST_DAYS).apply();
			forecastDays = 7;
		}
    }

	public void updateValue(String key, float value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public void updateValue(String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public void updateValue(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.apply();
	}

	public void updateValue(String key, LDate value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stored as the packed long that getDate reads back, and read back as null if that long is
		// 0.
		editor.putLong(key, value.toLong());
		editor.apply();
	}

	public void updateValue(String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	// Preference strings
	public static final String VERSION = "versionPreference";
	public static final String WARNED_ABOUT_EXTERNAL_STORAGE = "warnedAboutExternalStoragePreference";

	public static final String CHART_POSITION = "chartPositionPreference";
	public static final String CHART_ZOOM = "chartZoomPreference";

	public static final String HEIGHT_UNITS = "heightUnitsPreference";
	public static final String WEIGHT_UNITS = "weightUnitsPreference";
	public static final String BODY_FAT_TYPES = "bodyFatTypesPreference";
	public static final String ENERGY_UNITS = "energyUnitsPreference";
	public static final String HEIGHT = "heightPreference";

	public static final String GOAL_WEIGHT = "goalWeightPreference";

	/**
	 * Read with getInt, so these must be written with the int overload of updateValue.
	 */
	public static final String SMOOTHING_DAYS = "smoothingDaysPreference";
	public static final String FORECAST_DAYS = "forecastDaysPreference";

	public static final String SHOW_EXPECTED_DATE = "showExpectedDatePreference";
	public static final String SHOW_BMI_LINES = "showBmiLinesPreference";
	public static final String SHOW_GOAL_LINE = "showGoalLinePreference";
	public static final String SHOW_DIET_PLAN_LINE = "showDietPlanPreference";
	public static final String SHOW_FORECAST_LINE = "showForecastLinePreference";
	public static final String SHOW_ZOOM_BUTTONS = "showZoomButtons";

	public static final String SEARCH_BUTTON_ACTION = "searchButtonActionPreference";

	public static final String SYNC_NOTIFICATIONS = "syncNotificationsPreference";
	public static final String AUTO_BACKUP = "autoBackupPreference";
	public static final String LAST_BACKUP = "lastBackupPreference";

	public static final String USE_TREND = "useTrendPreference";
	public static final String AUTO_SYNC = "autoSyncPreference";

	// Cached preference values, refreshed by reloadPreferences()
	public boolean warnedAboutExternalStorage;

	public float chartPosition;
	public float chartZoom;

	public boolean isMetricHeight;
	public String weightUnits;
	public String bodyFatTypes;
	public String energyUnits;
	public float height;

	public float goalWeight;
	public int smoothingDays;
	public int forecastDays;

	public boolean showExpectedDate;
	public boolean showBmiLines;
	public boolean showGoalLine;
	public boolean showDietPlanLine;
	public boolean showForecastLine;
	public boolean showZoomButtons;

	public String searchButtonAction;

	public boolean syncNotifications;
	public boolean autoBackup;
	public String lastBackupDate;
	public float rateWeightChange;

	public boolean useTrend;
	public boolean autoSync;

    /**
     * null until a version string has been stored.
     */
    public String version;
}
