/*
 * Dialog for adding a break to a timetable: it loads the timetable whose id is passed in the
 * arguments, parses the breaks stored in its XML, and offers one spinner entry per session, a
 * title field and a time field filled by a time picker. Pressing OK runs saveBreak, which checks
 * the input and rejects a session that already has a break. On valid input it appends a new
 * BreakSlot, writes the whole list back as XML into the timetable's infoXml, and asks the hosting
 * BreakActivity to reload. onCreateDialog sets the break list, the chosen time and the view fields
 * that saveBreak reads, so saveBreak must run only after onCreateDialog.
 */
package info.selmevia.timetable;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class BreakDialog extends DialogFragment {
	// data
	private int timetableId = -1;
	/**
	 * Copied from the timetable's rowNum; it sets how many spinner entries are built.
	 */
	private long sessionCount = 0;

	/**
	 * Breaks already stored for this timetable, parsed in onCreateDialog; saveBreak checks it for
	 * a duplicate session and then appends to it.
	 */
	private ArrayList<BreakSlot> breaks = null;

	/**
	 * Last time chosen in the picker, and also the picker's starting time, so the picker opens at
	 * hour 0, minute 0 until a time is set.
	 */
	private int startHour = 0;
	private int startMinute = 0;

	private Timetable currentTimetable;

	private View contentView;
	private Spinner sessionSpinner;
	private EditText timeEdit;
	private EditText titleEdit;



	/**
	 * Kept so saveBreak can close the dialog after a successful save.
	 */
	private AlertDialog dialog;


	/**
	 * The hosting activity, used for database access, string lookups and toasts.
	 */
	private Context appContext;

	public BreakDialog() {
	}

	/**
	 * Static and handed the fragment, so both OK-button listeners can call it; it relies on the
	 * fields filled in by onCreateDialog.
	 */
	static void saveBreak(BreakDialog fragment) {
		Animation shake = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.shake);

		boolean isValidInput = true;
		String title = fragment.titleEdit.getText().toString();
		String time = fragment.timeEdit.getText().toString();


		// The 0-based spinner position becomes the slot's sessionIndex: position 0 is the first
		// entry, the one labelled with session 1.
		int selectedSessionIndex = fragment.sessionSpinner.getSelectedItemPosition();

		// Only one field shakes per attempt: the title if it is blank, otherwise the time.
		if (title.trim().equals("") || time.trim().equals("")) {
			if (fragment.getActivity() != null) {
				if (title.trim().equals("")) {
					fragment.titleEdit.startAnimation(shake);
				} else if (time.trim().equals("")) {
					fragment.timeEdit.startAnimation(shake);
				}
			}

			isValidInput = false;
		} else if (fragment.breaks != null) {
			for (BreakSlot slot : fragment.breaks) {
				if (slot.sessionIndex == selectedSessionIndex) {
					isValidInput = false;

					fragment.sessionSpinner.startAnimation(shake);
					Toast.makeText(fragment.appContext, fragment.appContext.getString(R.string.please_use_other_session), Toast.LENGTH_LONG).show();
				}

			}
		}

		if (isValidInput) {
			// The dialog is dismissed once the break is stored, so a failure inside the try below
			// leaves it open with its input.






			int selectedHour = fragment.startHour;
			int selectedMinute = fragment.startMinute;

			try {
				BreakSlot s = new BreakSlot();
				s.sessionIndex = selectedSessionIndex;
				s.startHour = selectedHour;
				s.startMinute = selectedMinute;
				s.title = title;

				fragment.breaks.add(s);

				// The whole list, including the new slot, is serialized, so the stored XML
				// replaces the old XML rather than extending it.
				String breaksXml = TimetableUtils.breaksToXml(fragment.breaks);

				TimetableDatabase database = new TimetableDatabase(fragment.appContext);
				// The timetable is read again here, so only infoXml changes compared with the row
				// as it is currently stored.
				fragment.currentTimetable = database.getTimetable(fragment.timetableId);

				fragment.currentTimetable.infoXml = breaksXml;

				database.updateTimetable(fragment.currentTimetable);
				database.close();
				fragment.dialog.dismiss();

				// The cast requires the host to be a BreakActivity; reloadBreaks runs after the
				// row has been updated, so it sees the new break.
				BreakActivity activity = (BreakActivity)fragment.getActivity();
				activity.reloadBreaks();
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		if (getArguments() != null) {
			this.timetableId = getArguments().getInt("timetableIdfk");
		}


		LayoutInflater inflator = LayoutInflater.from(getActivity());
		contentView = inflator.inflate(R.layout.break_add, null);



		titleEdit = contentView.findViewById(R.id.txtTitle);

		timeEdit = contentView.findViewById(R.id.txtTime);

		this.appContext = getActivity();

		TimetableDatabase database = new TimetableDatabase(this.appContext);

		currentTimetable = database.getTimetable(timetableId);
		// infoXml holds this timetable's breaks, and parseBreaks turns that XML into BreakSlot
		// objects.
		String breaksXml = currentTimetable.infoXml;

		breaks = TimetableUtils.parseBreaks(breaksXml);

		database.close();


		// Sessions
		ArrayList<String> spinnerList = new ArrayList<String>();
		if (currentTimetable != null) {
			sessionCount = currentTimetable.rowNum;
		// Builds one label per session from 1 to sessionCount; for example, rowNum 3 gives entries
		// for sessions 1, 2 and 3, and 0 sessions leave the list empty.
		for(long i = 1; i != sessionCount + 1; i++){
				spinnerList.add(this.appContext.getString(R.string.before_session, (Integer.valueOf((int)i))));
			}

			ArrayAdapter adapter = new ArrayAdapter(this.appContext, android.R.layout.simple_spinner_item, spinnerList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			sessionSpinner = contentView.findViewById(R.id.spinnerSessionIndex);
			sessionSpinner.setAdapter(adapter);
			// The selection callbacks do nothing, because saveBreak reads the selected position
			// directly.
			sessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}


		timeEdit.setOnClickListener(new View.OnClickListener() {
			private TimePickerDialog timePicker;

			@Override
			public void onClick(View v) {
				timePicker = new TimePickerDialog(appContext, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

						// The text and the time fields change only while the picker's view is
						// shown.
						if (view.isShown()) {

							// Hour and minute are each formatted by twoDigits and joined by a
							// colon; the numeric values are kept separately for saving.
							timeEdit.setText(TimetableUtils.twoDigits(hourOfDay) + ":" + TimetableUtils.twoDigits(minute));
							startHour = hourOfDay;
							startMinute = minute;

						}
					}
				}, startHour, startMinute, true);
				timePicker.setTitle(appContext.getString(R.string.set_time_label));
				timePicker.show();
			}
		});


		FragmentActivity f = getActivity();

		String cancelStr = getActivity().getResources().getString(R.string.cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(f);

		builder .setView(contentView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveBreak(BreakDialog.this);
					}

				})
				.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});


		// Create the AlertDialog object and return it
		dialog = builder.create();

		// show() runs before the return so that getButton below returns the created button.
		dialog.show();

		// Replacing the button's click handler stops AlertDialog from closing itself on OK, so
		// invalid input leaves the dialog open; saveBreak closes it only after a successful save.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveBreak(BreakDialog.this);
			}
		});



		return dialog;
	}

}
