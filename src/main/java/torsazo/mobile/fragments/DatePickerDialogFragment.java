/*
 * Shows a date picker that starts on a stored Joda DateMidnight, and when the user picks a date it
 * stores that date and passes it to an optional listener.
 */
package torsazo.mobile.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.joda.time.DateMidnight;

public class DatePickerDialogFragment extends SherlockDialogFragment implements DatePickerDialog.OnDateSetListener {
	private DateMidnight date = DateMidnight.now();
	private DatePickerDialogListener datePickerDialogListener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the stored date as the default date in the picker
		int year = date.getYear();
		// Joda months run 1 to 12 and the picker's run 0 to 11, so March, 3 here, is passed as 2;
		// onDateSet adds the 1 back.
		int month = (date.getMonthOfYear() - 1);
		int day = date.getDayOfMonth();

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		date = new DateMidnight(year, (month + 1), day);
		onDatePickerDialogListener();
	}

	private void onDatePickerDialogListener() {
		// With no listener the picked date is only stored.
		if (datePickerDialogListener != null) {
			datePickerDialogListener.onFinishDialog(date);
		}
	}

	public void setDatePickerDialogListener(DatePickerDialogListener listener) {
		datePickerDialogListener = listener;
	}

	/**
	 * Takes effect only if called before onCreateDialog reads the date.
	 */
	public void setDate(DateMidnight date) {
		this.date = date;
	}

	public interface DatePickerDialogListener {
		void onFinishDialog(DateMidnight date);
	}
}
