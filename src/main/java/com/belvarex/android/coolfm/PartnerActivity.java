/*
 * Collects an event-partnership request through a form and hands it to an email app. Touching the
 * date or time field opens a picker dialog, and each picker reports back through its listener
 * interface. The listener updates the shared Calendar and writes a locale-formatted string into
 * the field. On send, errors are cleared, every field is copied into a string field, and each
 * value is checked; setError remembers the first failing field and raises a cancel flag. If any
 * check failed, that field gets focus; otherwise the values are joined line by line into a mailto
 * ACTION_SENDTO intent shown through a chooser.
 */
package com.belvarex.android.coolfm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity displaying the partner with us form.
 *
 */
public class PartnerActivity extends AppCompatActivity
        implements DatePickerFragment.OnDatePickerFragmentInteractionListener,
                   TimePickerFragment.OnTimePickerFragmentInteractionListener {
    private static final String TAG = PartnerActivity.class.getSimpleName();

    /**
     * Shared by both pickers, so setting a time keeps the chosen date and setting a date keeps the
     * time already in it.
     */
    private Calendar mCalendar;
    /**
     * Seeded with the current date and time in init; the month is Calendar's 0-based value.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHourOfDay;
    private int mMinute;

    private EditText mEventNameET;
    private Spinner mEventTypeSpinner;
    private EditText mIfOthersET;
    private EditText mWhereET;
    private EditText mDateET;
    private EditText mTimeET;
    private EditText mEventWebsiteET;
    private EditText mFullNameET;
    private EditText mEmailET;
    private EditText mPhoneET;
    private EditText mAboutYouET;

    /**
     * Snapshot of the text fields taken by getValues and read by validateValues and
     * composeMessage.
     */
    private String mEventName;
    private String mEventType;
    private String mWhere;
    private String mDate;
    private String mTime;
    private String mEventWebsite;
    private String mFullName;
    private String mEmail;
    private String mPhone;
    private String mAboutYou;

    /**
     * Reset by resetErrors at the start of each send and set by setError; mFocusView holds the
     * first invalid field.
     */
    private boolean mCancel;
    private View mFocusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner);

        // The Up arrow is enabled only when an action bar exists; onOptionsItemSelected handles
        // its press.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();
    }

    private void init() {
        mCalendar = Calendar.getInstance(Locale.getDefault());
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);

        initViews();
    }

    @SuppressWarnings("ConstantConditions")
    private void initViews() {
        mEventNameET = (EditText) findViewById(R.id.event_name);

        // The selection listener uses mIfOthersET, which is assigned just below; Spinner delivers
        // its selection callback after layout, by which point the field is set.
        initEventTypeSpinner();

        mIfOthersET = (EditText) findViewById(R.id.if_others);
        mWhereET = (EditText) findViewById(R.id.where);

        initDateET();
        initTimeET();

        mEventWebsiteET = (EditText) findViewById(R.id.event_website);
        mFullNameET = (EditText) findViewById(R.id.full_name);
        mEmailET = (EditText) findViewById(R.id.email);
        mPhoneET = (EditText) findViewById(R.id.phone);
        mAboutYouET = (EditText) findViewById(R.id.about_you);

        initSendButton();
    }

    @SuppressWarnings("ConstantConditions")
    private void initEventTypeSpinner() {
        // Displaying event type array
        mEventTypeSpinner = (Spinner) findViewById(R.id.event_type);
        // The choices come from a string-array resource and use the platform's stock spinner
        // layouts.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.event_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEventTypeSpinner.setAdapter(adapter);

        mEventTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = (String) mEventTypeSpinner.getItemAtPosition(position);
                Log.i(TAG, "Selected event type " + item);

                // The match against the "others" string ignores case; any other choice disables
                // and empties the free-text field, so getValues takes the spinner's text instead.
                if (!item.equalsIgnoreCase(getString(R.string.others))) {
                    mIfOthersET.setEnabled(false);
                    mIfOthersET.getText().clear();
                } else {
                    mIfOthersET.setEnabled(true);
                    // Choosing "others" enables the field and moves focus to it for typing.
                    mIfOthersET.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

    }

    private void initDateET() {
        mDateET = (EditText) findViewById(R.id.date);
        // The picker opens from a touch listener on ACTION_UP; returning true for that event keeps
        // the EditText from handling the tap itself.
        mDateET.setOnTouchListener(dateOnTouch);
    }

    private void initTimeET() {
        mTimeET = (EditText) findViewById(R.id.time);
        mTimeET.setOnTouchListener(timeOnTouch);
    }

    private void initSendButton() {
        Button sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendForm();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation returns to the parent activity within the same task.
                NavUtils.navigateUpFromSameTask(this);
                toReturn = true;
                break;

            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    @Override
    public void onDatePickerFragmentInteraction(int year, int month, int day) {
        Log.i(TAG, "Selected date: year=" + year + ", month=" + month + ", day=" + day);

        // Values are stored as received and passed to Calendar.set, which treats the month as
        // 0-based.
        mYear = year;
        mMonth = month;
        mDay = day;
        // The three-argument set leaves the hour and minute already in the calendar unchanged.
        mCalendar.set(mYear, mMonth, mDay);

        // Default-style date formatting in the default locale, so the text in the field varies by
        // device language.
        DateFormat df = DateFormat.getDateInstance();
        //noinspection ConstantConditions
        EditText date = (EditText) findViewById(R.id.date);
        date.setText(df.format(mCalendar.getTime()));
    }

    @Override
    public void onTimePickerFragmentInteraction(int hourOfDay, int minute) {
        Log.i(TAG, "Selected time: hourOfDay=" + hourOfDay + ", minute=" + minute);
        mHourOfDay = hourOfDay;
        mMinute = minute;
        // The stored date is reapplied with the new time, so a time picked before any date uses
        // the date read in init.
        mCalendar.set(mYear, mMonth, mDay, mHourOfDay, mMinute);

        DateFormat df = DateFormat.getTimeInstance();
        //noinspection ConstantConditions
        EditText time = (EditText) findViewById(R.id.time);
        time.setText(df.format(mCalendar.getTime()));
    }

    private View.OnTouchListener dateOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean consumed = false;
            // Only the release opens the dialog; other actions return false and fall through to
            // the EditText's own handling.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                DialogFragment dateFragment = new DatePickerFragment();
                // Shown with the tag "datePicker" through the support fragment manager.
                dateFragment.show(getSupportFragmentManager(), "datePicker");
                consumed = true;
            }
            return consumed;
        }
    };

    private View.OnTouchListener timeOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean consumed = false;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Show the time picker dialog
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getSupportFragmentManager(), "timePicker");
                consumed = true;
            }
            return consumed;
        }
    };

    private void sendForm() {
        // Errors and the cancel flag are cleared first, so a failure from an earlier send does not
        // block this one.
        resetErrors();
        getValues();
        validateValues();
        if (mCancel) {
            // Focus goes to the first field, in check order, that failed.
            mFocusView.requestFocus();
        } else {
            Log.d(TAG, "All values are valid.");
            // Reached only when every check in validateValues passed.
            composeMessage();
        }
    }

    private void resetErrors() {
        mEventNameET.setError(null);
        mIfOthersET.setError(null);
        mWhereET.setError(null);
        mDateET.setError(null);
        mTimeET.setError(null);
        mFullNameET.setError(null);
        mEmailET.setError(null);
        mPhoneET.setError(null);
        mAboutYouET.setError(null);

        mFocusView = null;
        mCancel = false;
    }

    private void getValues() {
        // TODO Check if getText() and toString() can trim spaces
        mEventName = mEventNameET.getText().toString();

        // A disabled free-text field means the spinner choice is not "others", so the spinner
        // supplies the type.
        if (!mIfOthersET.isEnabled()) {
            //noinspection ConstantConditions
            mEventType =  mEventTypeSpinner.getSelectedItem().toString();
        } else {
            mEventType = mIfOthersET.getText().toString();
        }

        mWhere = mWhereET.getText().toString();
        mDate = mDateET.getText().toString();
        mTime = mTimeET.getText().toString();
        mEventWebsite = mEventWebsiteET.getText().toString();
        mFullName = mFullNameET.getText().toString();
        mEmail = mEmailET.getText().toString();
        mPhone = mPhoneET.getText().toString();
        mAboutYou = mAboutYouET.getText().toString();
    }

    private void validateValues() {
        // Check for a valid event name.
        if (TextUtils.isEmpty(mEventName)) {
            setError(mEventNameET, getString(R.string.error_field_required));
        }

        // Check for a valid event type.
        if (TextUtils.isEmpty(mEventType)) {
            // An empty type can only come from the enabled "others" field, so the error is shown
            // there.
            setError(mIfOthersET, getString(R.string.error_field_required));
        }

        // Check for a valid where.
        if (TextUtils.isEmpty(mWhere)) {
            setError(mWhereET, getString(R.string.error_field_required));
        }

        // Check for a valid date.
        if (TextUtils.isEmpty(mDate)) {
            setError(mDateET, getString(R.string.error_field_required));
        }

        // Check for a valid time.
        if (TextUtils.isEmpty(mTime)) {
            setError(mTimeET, getString(R.string.error_field_required));
        }

        // Check for a valid event website.
        if (TextUtils.isEmpty(mEventWebsite)) {
            setError(mEventWebsiteET, getString(R.string.error_field_required));
        } else if (!Patterns.WEB_URL.matcher(mEventWebsite).matches()) {
            setError(mEventWebsiteET, getString(R.string.error_invalid_website));
        }

        // Check for a valid full name.
        if (TextUtils.isEmpty(mFullName)) {
            setError(mFullNameET, getString(R.string.error_field_required));
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            setError(mEmailET, getString(R.string.error_field_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            setError(mEmailET, getString(R.string.error_invalid_email));
        }

        // Check for a valid phone.
        if (TextUtils.isEmpty(mPhone)) {
            setError(mPhoneET, getString(R.string.error_field_required));
        }

        // Check for a valid about you.
        if (TextUtils.isEmpty(mAboutYou)) {
            setError(mAboutYouET, getString(R.string.error_field_required));
        }
    }

    /**
     * Every failing check ends here: the field shows its message and the send is cancelled.
     */
    private void setError(EditText et, String errMsg) {
        et.setError(errMsg);

        // Only the first call of a send records its field. For example, with both name and email
        // empty, focus goes to the event name field.
        if (mFocusView == null) {
            mFocusView = et;
        }

        mCancel = true;
    }

    private void composeMessage() {
        Log.i(TAG, "Entered composeMessage()");
        // ACTION_SENDTO with a mailto URI limits the choice to email handlers; the recipient comes
        // from a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.partner_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.partner_email_subject));
        // The body has ten lines in a fixed order with no labels, the event type being either the
        // spinner text or the "others" text.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", new String[] {mEventName, mEventType, mWhere,
                mDate, mTime, mEventWebsite, mFullName, mEmail, mPhone, mAboutYou}));
        // A chooser is always shown, with its title from a string resource.
        startActivity(Intent.createChooser(intent, getText(R.string.action_send_email)));
    }

}
