package net.cachapa.libra.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.Util;

/**
 * Holds every stored Value in memory, keyed by id, and keeps each value's weight and fat trends in
 * step with the database and the current smoothing period.
 */
public class ValuesManager implements PrefsManager.OnPrefsChangeListener {
	public static final String VALUES_CHANGED = "net.cachapa.libra.VALUES_CHANGED";

	public interface OnValuesChangeListener {
		void onValuesChanged(Value latestValue);
	}

	private static ValuesManager instance = null;

	private Context context;

	private PrefsManager prefsManager;

	private ValuesDatabase database;

	// Using a HashMap to quickly check if a value exists in the database
	private HashMap<Long, Value> values;

	private boolean isSortedValuesCacheDirty;
	private ArrayList<Value> sortedValuesCache;

	private LinkedList<OnValuesChangeListener> listeners;

	/**
	 * The full table is loaded here, so every later lookup, insert check and sort works from
	 * memory.
	 */
	protected ValuesManager(Context context) {
		this.context = context;

		database = new ValuesDatabase(context);

		// Getting all values immediately to quickly check if values exist
		ArrayList<Value> dbValues = database.getAllEntries();
		values = new HashMap<Long, Value>(dbValues.size());
		for (Value value : dbValues) {
			values.put(value.getId(), value);
		}
		isSortedValuesCacheDirty = true;

		prefsManager = PrefsManager.getInstance(context);
		// Registered so that a change of smoothing period can recalculate trends.
		prefsManager.addPrefsListener(this);

		listeners = new LinkedList<OnValuesChangeListener>();
	}

	/**
	 * The first caller's context is kept for every later call.
	 */
	public static ValuesManager getInstance(Context context) {
		if (instance == null) {
			instance = new ValuesManager(context);
		}
		return instance;
	}

	/**
	 * Returns all values in ascending order by Value's natural ordering. Callers index into this
	 * list, so its size must always equal getSize().
	 */
	public ArrayList<Value> getValues() {
		if (isSortedValuesCacheDirty) {
			sortedValuesCache = new ArrayList<Value>(values.values());
			Collections.sort(sortedValuesCache);
		}
		return sortedValuesCache;
	}

	/**
	 * Convenience method that queries a value by date
	 * 
	 * @param date
	 *            The date from which a value is requested
	 * @return A Value object matching the provided date
	 */
	public Value getValue(LDate date) {
		return getValue(date.toLong());
	}

	public Value getValue(long valueId) {
		return values.get(valueId);
	}

	/**
	 * Returns null when there are no values, or when withFat is true and no value has fat set.
	 */
	public Value getFirstValue(boolean withFat) {
		Value value = null;
		if (!values.isEmpty()) {
			if (withFat) {
				ArrayList<Value> sortedValues = getValues();
				for (int i = 0; i<sortedValues.size(); i++) {
					if (sortedValues.get(i).isFatSet()) {
						value = sortedValues.get(i);
						break;
					}
				}
			} else {
				value = getValues().get(0);
			}
		}
		return value;
	}

	/**
	 * Same null cases as getFirstValue, searching from the newest value backwards.
	 */
	public Value getLatestValue(boolean withFat) {
		Value value = null;
		if (!values.isEmpty()) {
			if (withFat) {
				ArrayList<Value> sortedValues = getValues();
				for (int i = sortedValues.size()-1; i>=0; i--) {
					if (sortedValues.get(i).isFatSet()) {
						value = sortedValues.get(i);
						break;
					}
				}
			} else {
				value = getValues().get(getSize() - 1);
			}
		}
		return value;
	}

	public boolean hasValue(LDate date) {
		return values.containsKey(date.toLong());
	}

	/**
	 * Walks back from the newest value and stops at the first one before the date, so the result
	 * is in ascending order. Returns null rather than an empty list.
	 */
	public LinkedList<Value> getLatestValuesSince(LDate date) {
		ArrayList<Value> values = getValues();
		LinkedList<Value> latestValues = new LinkedList<Value>();

		for (int i = values.size() - 1; i >= 0; i--) {
			Value value = values.get(i);

			if (value.getDate().isBefore(date)) {
				break;
			}

			latestValues.addFirst(value);
		}

		if (latestValues.size() < 1) {
			latestValues = null;
		}

		return latestValues;
	}

	public String[] getDistinctComments() {
		return database.getDistinctComments();
	}

	public int getSize() {
		return values.size();
	}

	/**
	 * Inserts a value into the database and recalculates all subsequent
	 * values' trends in order to keep data consistent. Calls the
	 * onValuesChanged method for all listeners.
	 * 
	 * @param value
	 *            The value to be added.
	 * @return false if a value with the same date already exists.
	 */
	public boolean insert(Value value) {
		if (values.containsKey(value.getId())) {
			return false;
		}

		// The value must be in the map before calculateTrends runs, because that method finds it
		// by position in the sorted list.
		values.put(value.getId(), value);
		ArrayList<Value> newValues = calculateTrends(value);
		database.insertValues(newValues);
		notifyDataChanged(value);
		return true;
	}

	/**
	 * Inserts multiple values into the database, recalculating trends after the
	 * earliest added value. Failed attempts to insert two values with the same
	 * date are ignored.
	 * 
	 * @param toBeAdded
	 *            The list of values to be added.
	 * @return The number of values that were actually inserted (total of given
	 *         values minus possible duplicates in this and/or the existing
	 *         database).
	 */
	public int insert(ArrayList<Value> toBeAdded) {
		Value earliestValue = null;
		int addedCount = 0;

		for (Value value : toBeAdded) {
			// A duplicate within the same batch is also skipped, because the first copy was
			// already put.
			if (!values.containsKey(value.getId())) {
				values.put(value.getId(), value);
				if (earliestValue == null
						|| value.getDate().isBefore(earliestValue.getDate())) {
					earliestValue = value;
				}
				addedCount++;
			}
		}

		if (addedCount == 0) {
			return 0;
		}

		ArrayList<Value> newValues = calculateTrends(earliestValue);
		database.insertValues(newValues);
		// The last recalculated value is the newest value overall.
		notifyDataChanged(newValues.get(newValues.size() - 1));
		
		return addedCount;
	}

	public void update(Value value) {
		values.put(value.getId(), value);
		ArrayList<Value> newValues = calculateTrends(value);
		database.insertValues(newValues);
		notifyDataChanged(value);
	}

	/**
	 * Recalculation starts at the deleted value's predecessor, which gives its successor a new
	 * previous value. For example, deleting index 3 of 6 recalculates from index 2. Deleting index
	 * 5 of 6 gives 4 < 4, which is false, so nothing is recalculated. An unknown value gives
	 * max(0, -2) = 0.
	 */
	public void delete(Value value) {
		int valueIndex = Math.max(0, getValues().indexOf(value) - 1);

		values.remove(value.getId());
		database.delete(value.getId());
		// Only recalculate if a value before the graph's final value was
		// deleted.
		if (valueIndex < values.size() - 1) {
			ArrayList<Value> newValues = calculateTrends(getValues()
					.get(valueIndex));
			database.insertValues(newValues);
		}

		notifyDataChanged(null);
	}

	public void delete(long valueId) {
		delete(values.get(valueId));
	}

	/**
	 * Deletes all values in the database and calls the onValuesChanged method
	 * for all listeners.
	 */
	public void deleteDatabase() {
		database.deleteAllValues();
		values.clear();
		notifyDataChanged(null);
	}

	private void recalculateTrends() {
		if (values.size() == 0)
			return;

		ArrayList<Value> updatedValues = calculateTrends(getValues().get(0));
		database.insertValues(updatedValues);
	}

	public void importFromFile(String fileName)
			throws IllegalArgumentException, IOException {

		ArrayList<Value> newValues = FileManager.readValues(context, fileName);
		insert(newValues);
	}

	public void importFromIntent(Uri uri) throws IllegalArgumentException,
			IOException {

		InputStream is = context.getContentResolver().openInputStream(uri);
		ArrayList<Value> newValues = FileManager.readValues(context,
				new InputStreamReader(is));
		insert(newValues);
	}

	public String exportTempDatabase(String fileName) throws IOException {
		return exportDatabase(context.getExternalCacheDir().getAbsolutePath(),
				fileName);
	}

	public String exportDatabase(String dstPath, String fileName)
			throws IOException {

		File dir = new File(dstPath);
		dir.mkdirs();
		String fullPath = dstPath + "/" + fileName;
		FileManager.writeValues(context, getValues(), fullPath);
		return fullPath;
	}

	/**
	 * Recalculates values' trends from a given value until the end of the list.
	 * 
	 * @param fromValue
	 *            The Value with the new weight value.
	 * @return A list with the updated Value objects, starting with the given
	 *         Value and followed by all later ones.
	 */
	private ArrayList<Value> calculateTrends(Value fromValue) {
		ArrayList<Value> sortedValues = getValues();
		int i;

		int fromIndex = sortedValues.indexOf(fromValue);

		// Get previous weight values. Obviously, null if from the first value
		Value prevWeightValue = null;
		if (fromIndex > 0) {
			prevWeightValue = sortedValues.get(fromIndex - 1);
		}
		// Get previous fat values. Only null if no other fat values exist
		// before the given one
		Value prevFatValue = null;
		for (i = fromIndex-1; i>=0; i--) {
			Value value = sortedValues.get(i);
			if (value.isFatSet()) {
				prevFatValue = value;
				break;
			}
		}
		

		ArrayList<Value> updatedValues = new ArrayList<Value>();
		int smoothingDays = prefsManager.smoothingDays;

		for (i=fromIndex; i<sortedValues.size(); i++) {
			Value value = sortedValues.get(i);
			
			// Calculate the weight trend
			Util.calculateTrend(prevWeightValue, value, true, smoothingDays);
			prevWeightValue = value;
			// Calculate fat trend only if the current value has a fat value set
			if (value.isFatSet()) {
				Util.calculateTrend(prevFatValue, value, false, smoothingDays);
				prevFatValue = value;
			}
			updatedValues.add(value);
		}

		return updatedValues;
	}

	/**
	 * Finds the closest Value before a given date.
	 * 
	 * @param date
	 *            Date from which to look for a previous value.
	 * @return A matching Value or 'null' if not present.
	 */
	private Value getValueBefore(LDate date) {
		ArrayList<Value> sortedValues = getValues();
		for (int i = sortedValues.size() - 1; i >= 0; i--) {
			Value value = sortedValues.get(i);
			if (value.getDate().isBefore(date)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Finds the closest Value after a given date.
	 * 
	 * @param date
	 *            Date from which to look for the following value.
	 * @return A matching Value or 'null' if not present.
	 */
	private Value getValueAfter(LDate date) {
		ArrayList<Value> sortedValues = getValues();
		for (int i = 0; i < sortedValues.size(); i++) {
			Value value = sortedValues.get(i);
			if (date.isBefore(value.getDate())) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Gets an interpolated weight value for a given date.
	 * 
	 * @param date
	 *            The date from which an interpolated value is required.
	 * @return A interpolated value for the requested date.
	 */
	public float interpolateWeight(LDate date) {
		if (getSize() == 0) {
			return -1;
		}

		// First try to get the value from the HashMap for a quick lookup
		Value value = values.get(date.toLong());
		if (value != null) {
			return value.getPreferredWeightValue(context);
		}

		Value prevValue = getValueBefore(date);
		if (prevValue == null) {
			// Requested date is before the weight history
			return getValues().get(0).getPreferredWeightValue(context);
		}
		Value nextValue = getValueAfter(date);
		if (nextValue == null) {
			// Requested date is after the weight history
			return getValues().get(getSize() - 1)
					.getPreferredWeightValue(context);
		}

		float dWeight = nextValue.getPreferredWeightValue(context)
				- prevValue.getPreferredWeightValue(context);
		int dDaysValue = prevValue.getDate().differenceInDays(
				nextValue.getDate());
		int dDaysDate = prevValue.getDate().differenceInDays(date);

		return prevValue.getPreferredWeightValue(context) + dDaysDate
				* dWeight / dDaysValue;
	}

	/**
	 * Gets an interpolated value for a given date.
	 * 
	 * @param date
	 *            The date from which an interpolated value is required.
	 * @return A interpolated Value for the requested date.
	 */
	public Value interpolateValue(LDate date) {
		if (getSize() == 0) {
			return null;
		}

		// First try to get the value from the HashMap for a quick lookup
		Value value = values.get(date.toLong());
		if (value != null) {
			return value;
		}

		Value prevValue = getValueBefore(date);
		if (prevValue == null) {
			// Requested date is before the weight history
			return getValues().get(0);
		}
		Value nextValue = getValueAfter(date);
		if (nextValue == null) {
			// Requested date is after the weight history
			return getValues().get(getSize() - 1);
		}

		float dWeight = nextValue.getWeight() - prevValue.getWeight();
		float dTrend = nextValue.getWeightTrend() - prevValue.getWeightTrend();
		int dDaysValue = prevValue.getDate().differenceInDays(
				nextValue.getDate());
		int dDaysDate = prevValue.getDate().differenceInDays(date);

		float weight = prevValue.getWeight() + dDaysDate * dWeight
				/ dDaysValue;
		float trend = prevValue.getWeightTrend() + dDaysDate * dTrend
				/ dDaysValue;
		value = new Value(new LDate(date), weight, trend);

		return value;
	}

	@Override
	public void onPrefsChangeListener(String key) {
		// If smoothing period changed, trigger recalculation of trends
		if (key.equals("smoothingDaysPreference")) {
			recalculateTrends();
		}
	}

	public void addValuesChangeListener(OnValuesChangeListener listener) {
		listeners.add(listener);
	}

	public void removeValuesChangeListener(OnValuesChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyDataChanged(Value latestValue) {
		// Null is passed after deletions. The broadcast reaches receivers that are not registered
		// listeners.
		isSortedValuesCacheDirty = true;
		
		for (OnValuesChangeListener listener : listeners) {
			listener.onValuesChanged(latestValue);
		}
		
		Intent i = new Intent(ValuesManager.VALUES_CHANGED);
		context.sendBroadcast(i);
	}
}
