package com.belvarex.android.coolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.belvarex.android.coolfm.utils.Utils;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The account screen of a logged-in user against the running Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ParseUser mUser;
    private AccountActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mUser = TestSupport.newUser("account");
        mActivity = Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.resetParse();
    }

    @Test
    public void viewShowsTheUsersFields() {
        assertEquals("Ada Lovelace " + mUser.getUsername() + " " + mUser.getEmail() + " 5550100",
                text(R.id.first_name, R.id.last_name, R.id.username, R.id.email, R.id.phone));
    }

    @Test
    public void editIsSavedOnTheServerAndShown() throws Exception {
        final String email = "new" + mUser.getEmail();
        edit("Grace", "Hopper", email, "5550123");
        TestSupport.idleUntil("the view again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.logout) != null;
            }
        });
        assertEquals("Grace Hopper " + email + " 5550123", text(R.id.first_name, R.id.last_name, R.id.email, R.id.phone));
        JSONObject saved = TestSupport.master("GET", "/users/" + mUser.getObjectId(), null);
        assertEquals("Grace Hopper " + email + " 5550123", saved.getString("firstName") + " "
                + saved.getString("lastName") + " " + saved.getString("email") + " " + saved.getString("phone"));
    }

    @Test
    public void editRefusesAnEmptyFieldAndABadEmailOnTheirFields() {
        edit("Grace", "", "grace-at-example", "5550123");
        LoginTest.assertError(mActivity, R.id.last_name, R.string.error_field_required);
        LoginTest.assertError(mActivity, R.id.email, R.string.error_invalid_email);
    }

    @Test
    public void logOutLeadsToLoginOnTheNextGamesEntry() {
        mActivity.findViewById(R.id.logout).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        GamesDispatchActivity games = Robolectric.buildActivity(GamesDispatchActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(games).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheUserFromTheServer() throws Exception {
        mActivity.findViewById(R.id.delete_account).performClick();
        assertEquals(MainActivity.class.getName(), LoginTest.waitForStart(mActivity));
        assertNull(Utils.parseUser);
        assertEquals(101, TestSupport.master("GET", "/users/" + mUser.getObjectId(), null).getInt("code"));
    }

    private String text(int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) mActivity.findViewById(id)).getText());
        }
        return text.toString();
    }

    private void edit(String... values) {
        mActivity.findViewById(R.id.edit).performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        int[] ids = {R.id.first_name, R.id.last_name, R.id.email, R.id.phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) mActivity.findViewById(ids[i])).setText(values[i]);
        }
        mActivity.findViewById(R.id.save).performClick();
    }
}
