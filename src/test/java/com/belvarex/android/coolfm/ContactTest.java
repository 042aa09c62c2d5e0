/*
 * Robolectric tests of the contact screen and the activities its rows open. Each test starts from
 * the activity built in setUp, which carries a Station extra. A row click is turned into the
 * Intent it starts, and that Intent is either checked or handed back to Robolectric to build the
 * next screen. The helpers always drain the main looper after an action and before reading
 * results, because the work a click or selection triggers is posted there. The partner form is
 * filled through its text fields plus a date and a time dialog, and a valid send must yield a mail
 * chooser.
 */
package com.belvarex.android.coolfm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarex.android.coolfm.model.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * Ids that must all show the required-field error after an empty send. The first seven pair by
     * index with VALUES. The date and time fields, the last two, are filled through pick instead
     * of setText.
     */
    private static final int[] FIELDS = {R.id.event_name, R.id.where, R.id.event_website, R.id.full_name,
            R.id.email, R.id.phone, R.id.about_you, R.id.date, R.id.time};
    /**
     * One value for each of the first seven FIELDS. The send test later checks that each value
     * appears in the mail body. Index 2 (website) and index 4 (email) are restored from here after
     * the invalid-value check.
     */
    private static final String[] VALUES = {"Winter Jam", "City Hall", "https://www.winterjam.example",
            "Mia Stone", "mia@winterjam.example", "+15555550123", "We run the city's winter festival."};

    /**
     * Rebuilt before every test, so state left by one test's clicks does not reach the next.
     */
    private ContactActivity mContact;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The Station is built from the same string resources that contactRowsOpenTheirTargets
        // later compares with the about screen's text views, so that check confirms the extra
        // reached the screen.
        Station station = new Station(app.getString(R.string.station_name), app.getString(R.string.station_about));
        mContact = Robolectric.buildActivity(ContactActivity.class,
                new Intent(app, ContactActivity.class).putExtra("station", station)).setup().get();
    }

    /**
     * Returns the Intent started by the click, or null when nothing was started.
     * getNextStartedActivity consumes the Intent, so each click must be read exactly once.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the started activity is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the Intent is an ACTION_CHOOSER, then returns the Intent it wraps, so callers
     * can assert on the real target.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /**
     * Clicks a row on mContact and builds the activity from exactly the Intent the row started, so
     * the opened screen gets the row's own extras.
     */
    private <T extends Activity> T open(Class<T> type, int row) {
        return Robolectric.buildActivity(type, click(mContact, row)).setup().get();
    }

    /**
     * first and second are the month (a zero-based Calendar constant) and the day for a date
     * dialog, or the hour and the minute for a time dialog. The year is fixed. The dialog is found
     * through its fragment by tag after the touch.
     */
    private static void pick(PartnerActivity partner, int id, String tag, int first, int second) {
        // Only an ACTION_UP event is sent, not a click. The arguments are down time, event time,
        // action, x, y and meta state, all zero except the action.
        field(partner, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) partner.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        // The same helper serves both pickers. The shown dialog's class decides which setter
        // receives first and second.
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(2026, first, second);
        } else {
            ((TimePickerDialog) dialog).updateTime(first, second);
        }
        // Pressing the positive button commits the choice. The idle that follows lets the set
        // listener write the formatted text into the field before the caller reads it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void contactRowsOpenTheirTargets() {
        // The advertise row must wrap a dial Intent with the station's fixed number in a chooser.
        Intent dial = chosen(click(mContact, R.id.advertise_relative_layout));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550100", dial.getDataString());
        assertEquals(PartnerActivity.class.getName(),
                click(mContact, R.id.partner_relative_layout).getComponent().getClassName());
        assertEquals(SupportActivity.class.getName(),
                click(mContact, R.id.contact_relative_layout).getComponent().getClassName());

        AboutActivity about = open(AboutActivity.class, R.id.about_relative_layout);
        assertEquals(about.getString(R.string.station_name),
                ((TextView) about.findViewById(R.id.station_name)).getText().toString());
        assertEquals(about.getString(R.string.station_about),
                ((TextView) about.findViewById(R.id.station_about)).getText().toString());
    }

    @Test
    public void othersEnablesItsFieldAndOtherTypesClearIt() {
        PartnerActivity partner = open(PartnerActivity.class, R.id.partner_relative_layout);
        Spinner type = (Spinner) partner.findViewById(R.id.event_type);
        EditText ifOthers = field(partner, R.id.if_others);
        assertFalse(ifOthers.isEnabled());

        // The position of the "others" label is looked up in the spinner's own array, so the test
        // does not depend on where that label sits.
        type.setSelection(Arrays.asList(partner.getResources().getStringArray(R.array.event_type_array))
                .indexOf(partner.getString(R.string.others)));
        // The spinner's selection callback is delivered through the looper, so the enabled state
        // only changes after idling.
        shadowOf(getMainLooper()).idle();
        assertTrue(ifOthers.isEnabled());
        ifOthers.setText("Market");

        // Position 0 must be a type other than "others". Leaving "others" must both disable the
        // field and clear the text typed into it.
        type.setSelection(0);
        shadowOf(getMainLooper()).idle();
        assertFalse(ifOthers.isEnabled());
        assertEquals("", ifOthers.getText().toString());
    }

    @Test
    public void partnerFormWithPickersRefusesBadValuesAndSendsAValidOne() throws Exception {
        PartnerActivity partner = open(PartnerActivity.class, R.id.partner_relative_layout);
        // With every field empty, send must start nothing and mark each of the nine fields.
        assertNull(click(partner, R.id.send));
        for (int id : FIELDS) {
            assertEquals(partner.getString(R.string.error_field_required), field(partner, id).getError());
        }

        for (int i = 0; i < VALUES.length; i++) {
            field(partner, FIELDS[i]).setText(VALUES[i]);
        }
        // Calendar.DECEMBER is zero-based (11). The expected text uses the default-locale date
        // format, so the check follows whatever locale the test runs in.
        pick(partner, R.id.date, "datePicker", Calendar.DECEMBER, 24);
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2026, Calendar.DECEMBER, 24).getTime()),
                field(partner, R.id.date).getText().toString());
        pick(partner, R.id.time, "timePicker", 20, 30);
        // The time text is parsed back rather than compared as a string, because the default time
        // format may be 12- or 24-hour. Minutes since midnight must be 20 * 60 + 30 = 1230.
        Calendar time = Calendar.getInstance();
        time.setTime(DateFormat.getTimeInstance().parse(field(partner, R.id.time).getText().toString()));
        assertEquals(20 * 60 + 30, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
        // Two fields are made invalid at once, so a single send must report each error on its own
        // field.
        field(partner, R.id.event_website).setText("not a website");
        field(partner, R.id.email).setText("mia@");
        assertNull(click(partner, R.id.send));
        assertEquals(partner.getString(R.string.error_invalid_website), field(partner, R.id.event_website).getError());
        assertEquals(partner.getString(R.string.error_invalid_email), field(partner, R.id.email).getError());

        field(partner, R.id.event_website).setText(VALUES[2]);
        field(partner, R.id.email).setText(VALUES[4]);
        Intent mail = chosen(click(partner, R.id.send));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + partner.getString(R.string.partner_email), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String value : VALUES) {
            assertTrue(value, body.contains(value));
        }
        // The spinner was never changed here, so the body is expected to carry its initial type,
        // Concert, together with the picked date and time text exactly as the fields show them.
        assertTrue(body.contains("Concert") && body.contains(field(partner, R.id.date).getText())
                && body.contains(field(partner, R.id.time).getText()));
    }

    @Test
    public void supportRefusesAnEmptyFormAndSendsAValidOne() {
        // The support form has only name, email and message. An empty send must flag all three,
        // and a filled form must mail the support address with the message text in the body.
        SupportActivity support = open(SupportActivity.class, R.id.contact_relative_layout);
        assertNull(click(support, R.id.send));
        for (int id : new int[] {R.id.name, R.id.email, R.id.message}) {
            assertEquals(support.getString(R.string.error_field_required), field(support, id).getError());
        }

        field(support, R.id.name).setText("Tom Reed");
        field(support, R.id.email).setText("tom@listener.example");
        field(support, R.id.message).setText("The stream stops at night.");
        Intent mail = chosen(click(support, R.id.send));
        assertEquals("mailto:" + support.getString(R.string.support_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The stream stops at night."));
    }
}
