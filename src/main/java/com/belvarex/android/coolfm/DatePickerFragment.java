/*
 * Date dialog that opens on today's date and passes the chosen year, month and day to the hosting
 * activity through OnDatePickerFragmentInteractionListener.
 */
package com.belvarex.android.coolfm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = DatePickerFragment.class.getSimpleName();

    private OnDatePickerFragmentInteractionListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Log.i(TAG, "Date set.");
        // The month is zero-based as DatePickerDialog gives it, so January arrives as 0, and the
        // listener receives it unchanged.
        mListener.onDatePickerFragmentInteraction(year, month, day);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other context makes this cast throw
        // ClassCastException at attach time.
        mListener = (OnDatePickerFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnDatePickerFragmentInteractionListener {
        void onDatePickerFragmentInteraction(int year, int month, int day);
    }
}
