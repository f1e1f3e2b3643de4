package net.cachapa.libra.business.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnValueDeletedEvent;
import net.cachapa.libra.business.event.OnValuesModifiedEvent;
import net.cachapa.libra.business.repository.Settings;
import net.cachapa.libra.business.repository.ValuesDatabase;
import net.cachapa.libra.data.FileManager;
import net.cachapa.libra.util.BusHelper;
import net.cachapa.libra.util.FileHelper;
import net.cachapa.libra.util.PrefsManager;
import net.cachapa.libra.util.Util;

/**
 * A single shared instance keeps every Value keyed by time. The sorted list is rebuilt lazily
 * after any change marks it dirty.
 */
public class ValuesManager implements PrefsManager.OnPrefsChangeListener {

    public static final Pair LAST_SEND_TO_SERVER = new Pair<>("last_send_to_server", 0l);
    public static final String VALUES_CHANGED = "net.cachapa.libra.VALUES_CHANGED";

    public interface OnValuesChangeListener {
        void onValuesChanged(Value value);
    }

    private static ValuesManager instance = null;

    private Context c;
    private ValuesDatabase database;
    private HashMap<Long, Value> valuesById;
    private ArrayList<Value> values;
    private boolean valuesDirty;

    private PrefsManager prefs;

    private LinkedList<OnValuesChangeListener> listeners;

    /**
     * Loads all stored entries up front. The dirty flag makes the first getValues() sort them.
     */
    protected ValuesManager(Context c) {
        // Initialize required variables
        this.c = c;
        database = new ValuesDatabase(c);
        Settings.getInstance(c);
        List<Value> values = database.getAllEntries();
        valuesById = new HashMap<>(values.size());
        for(Value v : values) {
            valuesById.put(v.getId(), v);
        }
        valuesDirty = true;

        // Initialize prefs
        prefs = PrefsManager.getInstance(c);
        prefs.addPrefsListener(this);

        listeners = new LinkedList<>();
    }

    /* Recalculates trends starting from the given value up to the newest one, and returns
        the values whose trends were recalculated */
    private ArrayList<Value> recalculateTrends(Value changedValue) {
        // Marks the list dirty first, so the getValues() below reflects the latest map contents.
        valuesDirty = true;
        List<Value> values = getValues();
        // A value not found in the list gives -1, which clamps to 0 and recomputes every trend
        // from the oldest value.
        int changedIndex = Math.max(0, values.indexOf(changedValue));

        // Check if we have any older values to use in the calculation
        Value prevValue = null;
        if (changedIndex > 0) {
            // Reference previous entry to also calculate the trend for the changed entry
            prevValue = values.get(changedIndex - 1);
        }

        // Find the newest index with fat to consider when calculating trends starting from changedIndex
        Value prevFatValue = null;
        // Fat trends chain only through values that have fat, so the search walks back past
        // entries without it.
        for(int i = changedIndex - 1; i >= 0; i--) {
            Value v = values.get(i);
            if (v.isFatSet()) {
                prevFatValue = v;
                break;
            }
        }

        // Calculate trends
        ArrayList<Value> valuesToSave = new ArrayList<>();
        int smoothingDays = prefs.smoothingDays;

        // Calculate weight trend
        while (changedIndex < values.size()) {
            Value value = values.get(changedIndex);

            Util.calculateTrend(prevValue, value, true, smoothingDays);

            if (value.isFatSet()) {
                Util.calculateTrend(prevFatValue, value, false, smoothingDays);
                prevFatValue = value;
            }

            // Add it to the list that will be updated in the database
            valuesToSave.add(value);
            prevValue = value;
            changedIndex++;
        }

        return valuesToSave;
    }

    /**
     * The algorithm in this method assumes that this.values() is sorted
     * @param time A timestamp of interest
     * @return The Value right after the timestamp of interest
     */
    private Value findNextValue(long time) {
        List<Value> values = getValues();
        for(int i = 0; i < values.size(); i++) {
            Value value = values.get(i);
            // The comparison is strict, so a value exactly at time is skipped; callers check for
            // an exact match first.
            if (time < value.getTime()) {
                return value;
            }
        }
        return null;
    }

    /**
     * The algorithm in this method assumes that this.values() is sorted
     * @param time A timestamp of interest
     * @return The Value right before the timestamp of interest
     */
    private Value findPreviousValue(long time) {
        List<Value> values = getValues();
        for(int i = values.size() - 1; i >= 0; i--) {
            Value value = values.get(i);
            if (value.getTime() < time) {
                return value;
            }
        }
        return null;
    }

    /**
     * Runs the event bus post, then the listeners, then the broadcast, in that order. value may be
     * null.
     */
    private void notifyValuesChanged(Value value) {
        valuesDirty = true;

        // Publish event on the event bus
        BusHelper.post(new OnValuesModifiedEvent());

        // Call listeners
        for(OnValuesChangeListener l : listeners) {
            l.onValuesChanged(value);
        }

        // Broadcast intent
        Intent intent = new Intent(VALUES_CHANGED);
        c.sendBroadcast(intent);
    }

    private void recalculateTrendsAndSave() {
        if (valuesById.size() == 0) {
            return;
        }
        Value firstValue = getValues().get(0);
        ArrayList<Value> list = recalculateTrends(firstValue);
        database.insertValues(list);
    }

    /**
     * @return The only instance of the ValuesManager
     */
    public static ValuesManager getInstance(Context c) {
        if (instance == null) {
            instance = new ValuesManager(c);
        }
        return instance;
    }

    public void addValuesChangeListener(OnValuesChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The time must be present in the map.
     */
    public void delete(long time) {
        delete(valuesById.get(time));
    }

    public void delete(Value value) {
        // The index of the predecessor is taken before removal. Removing from the map does not
        // mark the list dirty, so the getValues() call below still returns the old ordering, where
        // this index holds the predecessor (or, for the oldest value, the deleted value itself,
        // from which every trend is recomputed).
        int deletedIndex = getValues().indexOf(value);
        int changedIndex = Math.max(0, deletedIndex - 1);
        valuesById.remove(value.getId());
        database.delete(value.getId());
        // Recalculation is needed only when a newer value follows. For example, deleting the
        // newest of 5 values gives index 4 against a new size of 4, so nothing is recomputed.
        if (deletedIndex < valuesById.size()) {
            Value firstChangedValue = getValues().get(changedIndex);
            ArrayList<Value> valuesToSave = recalculateTrends(firstChangedValue);
            database.insertValues(valuesToSave);
        }

        // Post an event to the event bus
        BusHelper.post(new OnValueDeletedEvent(value));

        // Call listeners
        notifyValuesChanged(null);
    }

    public void deleteDatabase() {
        database.deleteAllValues();
        valuesById.clear();

        // Call listeners
        notifyValuesChanged(null);
    }

    /**
     * The result of mkdirs() is ignored; a missing directory surfaces when the file is written.
     */
    public String exportDatabase(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name + ".csv");
        FileManager.writeValues(c, getValues(), file);
        return file.getPath();
    }

    public String exportTempDatabase(String name) throws IOException {
        return exportDatabase(FileHelper.getCacheDir(c), name);
    }

    public String[] getDistinctComments() {
        return database.getDistinctComments();
    }

    /**
     * The algorithm in this method assumes that this.values() is sorted
     */
    public Value getFirstValue(boolean fatOnly) {
        Value result = null;
        if (valuesById.isEmpty()) {
            return null;
        }
        if (!fatOnly) {
            return getValues().get(0);
        }
        List<Value> values = getValues();
        for(int i = 0; i < values.size(); i++) {
            Value v = values.get(i);
            if (v.isFatSet()) {
                result = v;
                break;
            }
        }
        return result;
    }

    /**
     * The algorithm in this method assumes that this.values() is sorted
     */
    public Value getLatestValue(boolean fatOnly) {
        Value result = null;
        if (valuesById.isEmpty()) {
            return null;
        }
        if (!fatOnly) {
            return getValues().get(getSize() - 1);
        }
        List<Value> values = getValues();
        for(int i = values.size() - 1; i >= 0; i--) {
            Value v = values.get(i);
            if (v.isFatSet()) {
                result = v;
                break;
            }
        }
        return result;
    }

    /**
     * The result includes values exactly at time. It returns null rather than an empty list when
     * nothing qualifies.
     */
    public List<Value> getLatestValuesSince(long time)
    {
        List<Value> values = getValues();

        // Get all values newer than @time (including the ones at time)
        LinkedList<Value> subset = new LinkedList<>();
        int i = values.size() - 1;
        while (i >= 0)
        {
            Value v = values.get(i);
            if (v.getTime() < time) {
                break;
            }
            subset.addFirst(v);
            i--;
        }

        if (subset.size() < 1) {
            return null;
        }

        return subset;
    }

    public List<Value> getModifiedValues(long since) {
        return database.getModifiedEntries(since);
    }

    public int getSize() {
        return valuesById.size();
    }

    public Value getValue(long time) {
        return valuesById.get(time);
    }

    /**
     * The same list instance is returned until the next change, so callers must not modify it.
     */
    public List<Value> getValues() {
        synchronized (this) {
            if (valuesDirty) {
                // Prepare a sorted list of values
                values = new ArrayList<>(valuesById.values());
                Collections.sort(values);
                valuesDirty = false;
            }
            return values;
        }
    }

    public boolean hasBodyFatValues() {
        return database.hasBodyFatValues();
    }

    public boolean hasValue(long time) {
        return valuesById.containsKey(time);
    }

    public void importFromFile(String path) throws Exception {
        List<Value> values = FileManager.readValues(c, path);
        insert(values);
    }

    public void importFromIntent(Uri uri) throws Exception {
        InputStream inputStream = c.getContentResolver().openInputStream(uri);
        List<Value> values = FileManager.readValues(c, new InputStreamReader(inputStream));
        insert(values);
    }

    /**
     * A time already stored is replaced only when the stored value has no fat. In that case its
     * fat is copied into the stored object; otherwise the entry is skipped. Trends are then
     * recomputed once, from the earliest changed time, and listeners get the newest recomputed
     * value. An empty list returns 0 and saves nothing.
     */
    public int insert(List<Value> values) {
        int numberOfInsertions = 0;
        Value firstValue = null;

        // Insert values into the map
        for (Value value : values) {
            boolean insertValue = true;
            Value oldValue = valuesById.get(value.getId());

            if (oldValue != null) {
                insertValue = false;
                // Value already in the datastore - insert it only if there's no fat value
                if (oldValue.getFat() == Value.UNDEFINED) {
                    oldValue.setFat(value.getFat());
                    value = oldValue;
                    insertValue = true;
                }
            }

            if (insertValue) {
                valuesById.put(value.getId(), value);
                if (firstValue == null || value.getTime() < firstValue.getTime()) {
                    firstValue = value;
                }
                numberOfInsertions++;
            }
        }

        if (numberOfInsertions > 0) {
            // Recalculate trends only if there were any changes and save values to the database
            ArrayList<Value> modifiedValues = recalculateTrends(firstValue);
            database.insertValues(modifiedValues);

            // Call listeners
            notifyValuesChanged(modifiedValues.get(modifiedValues.size() - 1));
        }

        return numberOfInsertions;
    }

    /**
     * Returns false without touching anything if a value already exists at this time.
     */
    public boolean insert(Value value) {
        // Don't insert repeated values
        if (valuesById.containsKey(value.getId())) {
            return false;
        }

        // Insert value into the map
        valuesById.put(value.getId(), value);

        // Recalculate trends each time we insert a value and save values to the database
        ArrayList<Value> valuesToSave = recalculateTrends(value);
        database.insertValues(valuesToSave);

        // Call listeners
        notifyValuesChanged(value);

        return true;
    }

    /**
     * An exact match or a time outside the stored range returns a stored object rather than a
     * copy. Fat is not interpolated, so the new Value has it UNDEFINED.
     */
    public Value interpolateValue(long time) {
        Value result = null;
        if (getSize() == 0) {
            return null;
        }

        // Try to find the exact match
        result = valuesById.get(time);
        if (result != null) {
            return result;
        }

        // Try to find value before the target
        Value leftValue = findPreviousValue(time);
        if (leftValue == null) {
            return getValues().get(0);
        }

        // Try to find value after the target
        Value rightValue = findNextValue(time);
        if (rightValue == null) {
            return getValues().get(getSize() - 1);
        }

        // Interpolate between two values
        float weightDiff = rightValue.getWeight() - leftValue.getWeight();
        float weightTrendDiff = rightValue.getWeightTrend() - leftValue.getWeightTrend();
        long timeDiff = rightValue.getTime() - leftValue.getTime();
        long myDiff = time - leftValue.getTime();
        // Linear interpolation. For example, with the left value at t=0 weighing 80, the right at
        // t=100 weighing 82 and time 25, the result is 80 + 25 * 2 / 100 = 80.5.
        float weight = leftValue.getWeight() + myDiff * weightDiff / timeDiff;
        float weightTrend = leftValue.getWeightTrend() + myDiff * weightTrendDiff / timeDiff;
        result = new Value(time, weight, weightTrend);

        // Done
        return result;
    }

    /**
     * A convenience method that follows a similar algorithm as interpolateValue, but only returns the weight value. This way no Value objects
     * need to be instantiated.
     * @param time A timestamp of interest
     * @return The weight at timestamp
     */
    public float interpolateWeight(long time) {
        // Returns UNDEFINED (-1) when empty. Before the first value or after the last, it returns
        // the nearest end value, in trend or raw form according to the preference.
        float result = -1f;
        if (getSize() == 0) {
            return Value.UNDEFINED;
        }

        // Try to find the exact match
        Value value = valuesById.get(time);
        if (value != null) {
            return value.getPreferredWeightValue(c);
        }

        // Try to find value before our target
        Value leftValue = findPreviousValue(time);
        if (leftValue == null) {
            return getValues().get(0).getPreferredWeightValue(c);
        }

        // Try to find value after our target
        Value rightValue = findNextValue(time);
        if (rightValue == null) {
            return getValues().get(getSize() - 1).getPreferredWeightValue(c);
        }

        // Interpolate between two values
        float valueDiff = rightValue.getPreferredWeightValue(c) - leftValue.getPreferredWeightValue(c);
        long timeDiff = rightValue.getTime() - leftValue.getTime();
        long myDiff = time - leftValue.getTime();
        result = leftValue.getPreferredWeightValue(c) + myDiff * valueDiff / timeDiff;

        // Done
        return result;
    }

    /**
     * Method for the OnPrefsChangeListener interface
     */
    @Override
    public void onPrefsChangeListener(String key) {
        // Only a smoothing change alters the trends, so only that key triggers a full recompute;
        // no listeners are notified.
        if (key.equals("smoothingDaysPreference")) {
            recalculateTrendsAndSave();
        }
    }

    public void removeValuesChangeListener(OnValuesChangeListener listener) {
        listeners.remove(listener);
    }

    public void update(Value value) {
        // Update value in map
        valuesById.put(value.getId(), value);

        // Recalculate trends and save values to the database
        ArrayList<Value> valuesToSave = recalculateTrends(value);
        database.insertValues(valuesToSave);

        // Call listeners
        notifyValuesChanged(value);
    }
}
