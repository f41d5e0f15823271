/*
 * Covers the menu's profile, attendance and support sections for a user logged in through logIn
 * before each test. The edit test follows a changed email from the edit screen through Pref and
 * the server, and back into the menu after a pause and resume. The attendance test shows that a
 * rejected token records nothing and a valid token records the chosen reason. The support test
 * checks that the query reaches the server and that the menu restarts itself.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import in.taltanix.manyavarasm.activity.EditMyProfileActivity;
import in.taltanix.manyavarasm.activity.MenuActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * My profile and its edit, attendance, contact support.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn("9830000001");
    }

    @Test
    public void editedEmailReachesTheServerAndTheProfile() throws Exception {
        // The controller is kept so the menu can later be paused and resumed, which makes it show
        // the edited profile.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        settle();
        click(menu.findViewById(R.id.llMyProfile));
        assertEquals("Rina Sen", text(menu, R.id.tvUserName));
        assertEquals("rina.sen@example.com", text(menu, R.id.tvUserEmailId));
        assertEquals("9830000001", text(menu, R.id.tvUserMobileNo));

        click(menu, R.id.btnEdit);
        Activity edit = next(menu);
        assertTrue(edit instanceof EditMyProfileActivity);
        assertEquals("rina.sen@example.com", text(edit, R.id.etEmailId));
        // An emptied email field is refused with a dialog.
        type(edit, R.id.etEmailId, "");
        click(edit, R.id.btnSubmit);
        assertEquals("Please Enter Email Id", dialog().getContentText());

        type(edit, R.id.etEmailId, "rina@stores.example.com");
        click(edit, R.id.btnSubmit);
        assertEquals("Profile updated successfully", toast());
        assertTrue(edit.isFinishing());
        assertEquals("rina@stores.example.com", pref.getEmailId());
        // The login reply includes the user's email, so it serves to read back what the server now
        // stores.
        assertEquals("rina@stores.example.com", post("authenticate/login", "", new JSONObject().put("mobileNo", "9830000001"))
                .getJSONObject("data").getString("email"));
        // The menu is expected to show the new email after a resume, not only when it is first
        // created.
        controller.pause().resume();
        assertEquals("rina@stores.example.com", text(menu, R.id.tvUserEmailId));
    }

    @Test
    public void attendanceIsRecordedWithTheChosenType() throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        click(menu.findViewById(R.id.llAttendance));
        Spinner reasons = menu.findViewById(R.id.spReason);
        // The reason spinner has three entries; the entry at position 1 is later sent as type_id
        // 2.
        assertEquals(3, reasons.getAdapter().getCount());
        click(menu, R.id.btnSubmit);
        assertEquals("Enter Reason and Remarks", dialog().getContentText());

        reasons.setSelection(1);
        settle();
        type(menu, R.id.etRemarks, "Visiting the Howrah store");
        String token = pref.getAccessToken();
        // The server refuses the invalid token, the app reports the session as expired, and
        // nothing is recorded.
        pref.saveAccessToken("expired");
        click(menu, R.id.btnSubmit);
        assertEquals("Session expired. Please log in again.", toast());
        assertEquals(0, server.attendance.size());

        pref.saveAccessToken(token);
        click(menu, R.id.btnSubmit);
        assertEquals(1, server.attendance.size());
        assertEquals(2, server.attendance.get(0).getInt("type_id"));
        assertEquals("Visiting the Howrah store", server.attendance.get(0).getString("remarks"));
        assertEquals("Attendance marked as Field Visit", toast());
        // On success the menu finishes and starts a new MenuActivity in its place.
        assertTrue(menu.isFinishing());
        assertEquals(MenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportQueryIsRecorded() throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        // The support section is opened through the activity's method rather than by a tap.
        menu.loadContactSupportFragment();
        settle();
        click(menu, R.id.btnSubmit);
        assertEquals("Please Enter Your Query", dialog().getContentText());

        type(menu, R.id.etQuery, "The store list does not refresh");
        click(menu, R.id.btnSubmit);
        assertEquals("The store list does not refresh", server.queries.get(0).getString("query"));
        assertEquals("Your query has been sent to support", toast());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
