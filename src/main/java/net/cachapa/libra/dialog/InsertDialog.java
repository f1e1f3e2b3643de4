/*
 * Builds an alert dialog that adds a new weight entry or edits an existing one. It has date and
 * time pickers, two tape controls for weight and fat, and a comment field with auto-completion.
 * onCreateDialog fills the controls from saved state, from the entry whose id is in the arguments,
 * or from the latest stored values, and then wires the listeners. The shared dateHelper holds the
 * chosen time. The picker callbacks change it and then refresh the labels and the duplicate-day
 * warning. Pressing the positive button converts the tape values to universal units and hands a
 * new Value to the ValuesManager.
 */
package net.cachapa.libra.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.UnitManager;
import net.cachapa.libra.view.TapeView;

public class InsertDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnClickListener,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, TapeView.OnValueChangedListener {
	public static final String KEY_VALUE_ID = "ValueId";

	/**
	 * Set when the dialog opens for an existing entry or is restored with "EditMode". It locks
	 * date and time, hides the duplicate warning and labels the positive button "update".
	 */
	private boolean editMode = false;
	/**
	 * Only when this is true does a fat reading go into the saved Value. The fat button sets it
	 * and the remove-fat button clears it.
	 */
	private boolean fatSet = false;
	private DateHelper dateHelper;
	private AlertDialog.Builder builder;

	private TextView dateTextView;
	private TextView timeTextView;
	private TextView warningTextView;
	private TextView weightTextView;
	private TapeView weightTapeView;
	private TextView fatTextView;
	private TapeView fatTapeView;
	private AutoCompleteTextView commentTextView;

	private ViewGroup dateButton;
	private ViewGroup timeButton;
	private ViewGroup weightButton;
	private ViewGroup fatButton;

	private UnitManager unitManager;
	private ValuesManager valuesManager;

	/**
	 * The Value is built from the current tapes and the current time, not looked up by id. Fat is
	 * converted with the weight tape's value because the fat conversion depends on weight.
	 */
	private void saveValue() {
		        Value value = new Value(dateHelper.getTime(), 
		                unitManager.toUniversalWeight(weightTapeView.getValue()));
		        
		        if (fatSet) {
		            float fat = unitManager.toUniversalFat(weightTapeView.getValue(), 
		                    fatTapeView.getValue());
		            value.setFat(fat);
		        }
		        
		        // An empty comment field leaves the Value's comment unset instead of storing an
		        // empty string.
		        if (commentTextView.getText().length() > 0) {
		            value.setComment(commentTextView.getText().toString());
		        }
		        
		        if (editMode) {
		            valuesManager.update(value);
		            Toast.makeText(getActivity(), R.string.value_updated, Toast.LENGTH_SHORT).show();
		        } else {
		            valuesManager.update(value);
		            Toast.makeText(getActivity(), R.string.value_inserted, Toast.LENGTH_SHORT).show();
		        }
	}

	private void showFatTape() {
		weightTapeView.setVisibility(View.GONE);
		fatTapeView.setVisibility(View.VISIBLE);
	}

	private void showWeightTape() {
		weightTapeView.setVisibility(View.VISIBLE);
		fatTapeView.setVisibility(View.GONE);
	}
	
	/**
	 * Called after every date or time change so the labels and the warning match dateHelper.
	 */
	private void updateDateTimeViews() {
		dateTextView.setText(dateHelper.toLongString());
		timeTextView.setText(dateHelper.getClockString());
		
		// Check if there is already a Value for the selected day
		if (valuesManager.hasValue(dateHelper.getTime()) && !editMode) {
			// The warning shows only for new entries whose day already has a stored value.
			warningTextView.setVisibility(View.VISIBLE);
		} else {
			warningTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the positive button reaches here, because the negative button has a null listener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		saveValue();
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dateButton:
			// DatePickerDialog wants a zero-based month, hence the minus one. onDateSet adds it
			// back.
			new DatePickerDialog(getActivity(), this, dateHelper.getYear(), dateHelper.getMonth()-1, dateHelper.getDay()).show();
			break;
		case R.id.timeButton:
			TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), this,
					dateHelper.getHour(), dateHelper.getMinute(), DateFormat.is24HourFormat(getActivity()));
			timeDialog.show();
			break;
		case R.id.weightButton:
			showWeightTape();
			break;
		case R.id.fatButton:
			// The fat label is filled in when fat is first switched on, because onValueChanged
			// updates it only when a tape moves.
			fatTextView.setText(unitManager.toFatUnit(weightTapeView.getValue(), fatTapeView.getValue(), false));
			fatSet = true;
			showFatTape();
			break;
		case R.id.removeCommentButton:
			commentTextView.setText(null);
			break;
		case R.id.removeFatButton:
			// Clears the label, returns to the weight tape and drops the flag, so saveValue stores
			// no fat.
			fatTextView.setText(null);
			showWeightTape();
			fatSet = false;
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// There is no parent view when inflating for an alert dialog, so null is passed.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_insert, null);

		builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		valuesManager = ValuesManager.getInstance(getActivity());
		unitManager = UnitManager.getInstance(getActivity());
		String comment = null;
		dateButton = (ViewGroup) view.findViewById(R.id.dateButton);
		dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		timeButton = (ViewGroup) view.findViewById(R.id.timeButton);
		timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		warningTextView = (TextView) view.findViewById(R.id.warningTextView);
		weightButton = (ViewGroup) view.findViewById(R.id.weightButton);
		weightTextView = (TextView) view.findViewById(R.id.weightTextView);
		weightTapeView = (TapeView) view.findViewById(R.id.weightTapeView);
		fatButton = (ViewGroup) view.findViewById(R.id.fatButton);
		fatTextView = (TextView) view.findViewById(R.id.fatTextView);
		fatTapeView = (TapeView) view.findViewById(R.id.fatTapeView);
		commentTextView = (AutoCompleteTextView) view.findViewById(R.id.commentTextView);
		
		// The formatters give the large readout a medium unit string and the tape ticks a short
		// one.
		weightTapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override public String formatDisplayValue(float value) {
				return unitManager.toMediumWeightUnit(value, false);
			}
			@Override public String formatTapeValue(float value) {
				return unitManager.toShortWeightUnit(value, false);
			}
		});
		fatTapeView.setValueFormatter(new TapeView.ValueFormatter() {
			@Override public String formatDisplayValue(float value) {
				return unitManager.toMediumFatUnit(value, false);
			}
			@Override public String formatTapeValue(float value) {
				return unitManager.toShortFatUnit(value, false);
			}
		});

		// Initialize with proper values
		dateHelper = new DateHelper();
		// Resetting the clock to the current hour and minute zeroes seconds and milliseconds. This
		// keeps stored times on whole minutes.
		dateHelper.setClock(dateHelper.getHour(), dateHelper.getMinute());	// Initialize with seconds and millis to 0
		
		if (savedInstanceState != null) {
			// If restoring state, retrieve values from there and ignore everything else
			dateHelper.setTime(savedInstanceState.getLong("time"));
			editMode = savedInstanceState.getBoolean("EditMode");
			fatSet = savedInstanceState.getBoolean("FatSet");
			// Only the tape visibility is restored here. The time, mode and fat flag were read
			// just above, under the keys that onSaveInstanceState writes.
			if (savedInstanceState.getBoolean("FatVisible", false)) {
				showFatTape();
			}
		} else {
			// With no fat on record anywhere, the fat tape starts at 15. With no previous entry at
			// all, weight starts at 80.
			float weight, fat = 15;	// Default fat value
			
			if (getArguments() != null) {
				// Gather information of the value being edited
				editMode = true;
				// A Bundle with no "ValueId" key yields 0, so callers must always set it when
				// passing arguments.
				long id = getArguments().getLong(KEY_VALUE_ID);
				Value value = valuesManager.getValue(id);
				dateHelper.setTime(value.getTime());
				weight = value.getWeight();
				comment = value.getComment();
				
				if (value.isFatSet()) {
					fatSet = true;
					fat = value.getFat();
				} else {
					// If no fat information is available, use the latest one available
					Value lastValueWithFat = valuesManager.getLatestValue(true);
					// For an entry without fat, the fat tape is seeded from the latest entry that
					// has fat, but fatSet stays false. Saving therefore adds no fat unless the
					// user opens the fat tape.
					if (lastValueWithFat != null) {
						fat = lastValueWithFat.getFat();
					}
				}
			} else {
				// Set initial values based on last value inserted, if exists
				Value value = valuesManager.getLatestValue(false);
				weight = value == null ? 80 : value.getWeight();
				
				// Insertion of fat is dependent on inserting weight, but default should
				// be based on the latest fat inserted
				Value lastValueWithFat = valuesManager.getLatestValue(true);
				if (lastValueWithFat != null) {
					fat = lastValueWithFat.getFat();
				}
			}
			
			// Tapes hold values in the user's locale units. The fat conversion takes the weight
			// because it depends on it.
			weightTapeView.setValue(unitManager.toLocaleWeight(weight), false);
			fatTapeView.setValue(unitManager.toLocaleFat(weight, fat), false);
			commentTextView.setText(comment);
			weightTextView.setText(unitManager.toWeightUnit(weightTapeView.getValue(), false));
			if (fatSet) {
				fatTextView.setText(unitManager.toFatUnit(weightTapeView.getValue(), fatTapeView.getValue(), false));
			}
		}

		updateDateTimeViews();
		
		// In edit mode the date and time buttons get no listener, so the entry's time cannot
		// change.
		if (!editMode) {
			dateButton.setOnClickListener(this);
			timeButton.setOnClickListener(this);
		}
		weightButton.setOnClickListener(this);
		fatButton.setOnClickListener(this);
		view.findViewById(R.id.removeFatButton).setOnClickListener(this);
		view.findViewById(R.id.removeCommentButton).setOnClickListener(this);

		// The positive button label follows editMode, which has already been settled above.
		builder.setPositiveButton(editMode ? R.string.update : R.string.insert, this);
		builder.setNegativeButton(android.R.string.cancel, null);

		weightTapeView.setOnValueChangedListener(this);
		fatTapeView.setOnValueChangedListener(this);
		
		// Setup comment auto-completion
		String[] allComments = valuesManager.getDistinctComments();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,
				allComments);
		commentTextView.setAdapter(adapter);
		// 200 dp is converted to pixels. At a density of 2.0 the drop-down is 400 px tall.
		float dpRatio = getActivity().getResources().getDisplayMetrics().density;
		commentTextView.setDropDownHeight((int) (dpRatio*200));
		int inputType = commentTextView.getInputType();
		// Clears only the auto-complete flag bit and keeps the rest of the field's input type.
		commentTextView.setRawInputType(inputType & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		return builder.create();
	}

	/**
	 * The picker's zero-based month is turned back into DateHelper's form, so 2 becomes March (3).
	 */
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Update time with selected values
		dateHelper.setDate(year, month+1, day);
		updateDateTimeViews();
	}
	
	/**
	 * Writes the keys that onCreateDialog reads when savedInstanceState is not null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putLong("time", dateHelper.getTime());
		outState.putBoolean("EditMode", editMode);
		outState.putBoolean("FatSet", fatSet);
		outState.putBoolean("FatVisible", fatTapeView.getVisibility() == View.VISIBLE);
	}

	/**
	 * Only hour and minute change. The date part of dateHelper is kept.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Update time with selected values
		dateHelper.setClock(hourOfDay, minute);
		updateDateTimeViews();
	}

	/**
	 * The fat label is built from both tapes because the fat display depends on the current
	 * weight.
	 */
	public void onValueChanged(View view, float value) {
		if (view == weightTapeView) {
			weightTextView.setText(unitManager.toWeightUnit(weightTapeView.getValue(), false));
		} else {
			fatTextView.setText(unitManager.toFatUnit(weightTapeView.getValue(), fatTapeView.getValue(), false));
		}
	}
}
