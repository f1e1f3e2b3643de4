/*
 * Holds a plan of start and goal weight and date, backed by the default shared preferences. The
 * constructor and deletePlan fill the fields from preferences, while the setters change only the
 * fields until savePlan writes them back asynchronously with apply. getChange turns a plan into a
 * rate of change and first checks isValid, which requires both dates and a start date before the
 * goal date.
 */
package net.cachapa.libra.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.cachapa.libra.util.LDate;

public class Plan {
	private float startWeight;
	private LDate startDate;
	
	private float goalWeight;
	private LDate goalDate;
	
	private SharedPreferences preferences;
	
	public Plan(Context context) {
          preferences = PreferenceManager.getDefaultSharedPreferences(context);
          
          loadPlan();
	}
	
	public void deletePlan() {
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.remove("startWeightPreference");
		editor.remove("startDatePreference");
		
		editor.remove("goalWeightPreference");
		editor.remove("goalDatePreference");
		
		editor.apply();
		
		// Reloading after the keys are removed resets the weights to -1 and the dates to null, so
		// isValid then returns false.
		loadPlan();
	}
		
	/**
	 * Calculates changes needed to achieve plan's goal weight
	 * @return float array of changes, or null if the plan is not valid.
	 *         [0] weekly change in units of plan's weight. [1] daily change multiplied by 7716
	 */
	public float[] getChange() {
		if (!this.isValid())
			return null;

		// Example: going from 80 to 76 with differenceInDays returning 28 gives dayChange -4/28 ≈
		// -0.143, so the weekly change is about -1.0.
		int totalDays = startDate.differenceInDays(goalDate);
		float dayChange = (goalWeight - startWeight) / totalDays;
		
		float[] changeArray = {
			7 * dayChange, // Weekly change
			dayChange * 7716
		};
		
		return changeArray;
	}

	public LDate getGoalDate() {
		return goalDate;
	}

	public float getGoalWeight() {
		return goalWeight;
	}
	
	public LDate getStartDate() {
		return startDate;
	}

	public float getStartWeight() {
		return startWeight;
	}

	public boolean isValid() {
		// The -1 defaults from loadPlan fail the > 0 checks, and equal weights are rejected.
		return startWeight > 0 && startDate != null
			&& goalWeight > 0 && goalWeight != startWeight
			&& goalDate != null && startDate.isBefore(goalDate);
	}
	
	public void loadPlan() {
		startWeight = preferences.getFloat("startWeightPreference", -1);
		
		goalWeight = preferences.getFloat("goalWeightPreference", -1);
		
		long time = preferences.getLong("startDatePreference", -1);
		// Only positive stored times become dates, so a missing key, read as -1, gives null.
		startDate = time > 0 ? new LDate(time, 0) : null;
		
		time = preferences.getLong("goalDatePreference", -1);
		goalDate = time > 0 ? new LDate(time, 0) : null;
	}
	
	public void savePlan() {
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putFloat("startWeightPreference", startWeight);
		
		editor.putFloat("goalWeightPreference", goalWeight);
		
		// A null date removes its key so loadPlan reads it back as null, while weights are always
		// written, even -1.
		if (startDate != null)
			editor.putLong("startDatePreference", startDate.toLong());
		else
			editor.remove("startDatePreference");
				
		if (goalDate != null)
			editor.putLong("goalDatePreference", goalDate.toLong());
		else
			editor.remove("goalDatePreference");
		
		editor.apply();
	}
	
	public void setGoalDate(LDate goalDate) {
		this.goalDate = goalDate;
	}
	
	public void setGoalWeight(float goalWeight) {
		this.goalWeight = goalWeight;
	}

	public void setStartDate(LDate startDate) {
		this.startDate = startDate;
	}

	public void setStartWeight(float startWeight) {
		this.startWeight = startWeight;
	}
}
