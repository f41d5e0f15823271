/*
 * Walks the sign-in flow through the real screens against StubServer. Entering a number and
 * tapping Login saves the server's user fields and opens OTP verification. Submitting the texted
 * code opens the menu, and signing out clears the saved fields. Other tests cover the refusals
 * along the way: an empty or unregistered number, a closed port, no network, a wrong or replaced
 * code, and a denied location permission that is granted later. Several checks call the server
 * directly with the saved token to show that the app holds what the server issued.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import in.taltanix.manyavarasm.activity.LoginActivity;
import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.activity.OTPVerificationActivity;
import in.taltanix.manyavarasm.utility.ConstantClass;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launch, log in, OTP, resend OTP, device location, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginThenOtpFetchesAgentDetailsAndOpensTheMenu() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etMobileNo, "9830000001");
        click(login, R.id.btnLogin);

        // Login alone already saves the user fields and flag "1"; the name and address only arrive
        // with the OTP step.
        assertEquals("1", pref.getUserId());
        assertEquals("9830000001", pref.getMobileNo());
        assertEquals("rina.sen@example.com", pref.getEmailId());
        assertEquals("9", pref.getusertype());
        assertEquals("1", pref.getLoginFlag());
        Activity otp = next(login);
        assertTrue(otp instanceof OTPVerificationActivity);
        // the code is texted to the phone, not handed to the app; the token waits for it
        assertNull(otp.getIntent().getStringExtra("otpNumber"));
        // The same stores call is made before and after OTP: it must answer errCode 2 here and 0
        // afterwards, so the token only starts working once the code has been submitted.
        assertEquals(2, post("stores", pref.getAccessToken(), new JSONObject().put("tab", "distance"))
                .getJSONObject("errNode").getInt("errCode"));

        // sentOtps holds the code the server texted, and the test reads it the way a user would
        // read the message.
        type(otp, R.id.etOTP, server.sentOtps.get("9830000001"));
        click(otp, R.id.btnSubmit);
        assertEquals("Rina Sen", pref.getName());
        assertEquals("Salt Lake, Kolkata", pref.getAddress());
        assertEquals("2", pref.getLoginFlag());
        assertTrue(next(otp) instanceof MenuActivity);
        // the token the app holds is the server's
        assertEquals(0, post("stores", pref.getAccessToken(), new JSONObject().put("tab", "distance"))
                .getJSONObject("errNode").getInt("errCode"));
    }

    @Test
    public void loginRefusesAnEmptyOrUnknownNumber() {
        LoginActivity login = start(LoginActivity.class);
        // The empty field gets a dialog, while the unregistered number gets a toast and leaves no
        // token saved.
        click(login, R.id.btnLogin);
        assertEquals("Please Enter Mobile Number", dialog().getContentText());

        type(login, R.id.etMobileNo, "9000000000");
        click(login, R.id.btnLogin);
        assertEquals("This mobile number is not registered", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref.getAccessToken());
    }

    @Test
    public void loginReportsAnUnreachableServerOrNoNetwork() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etMobileNo, "9830000001");
        // Binding port 0 gets a free port, and closing the socket at the end of the block leaves
        // nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            ConstantClass.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        click(login, R.id.btnLogin);
        // The exception message reaches the toast, and the dialog shown during the call must be
        // dismissed even though the call failed.
        assertTrue(toast().contains("refused"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkAvailable false, so the no-connection alert appears
        // and the token stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.btnLogin);
        assertEquals("No internet connection. Please connect and try again.", dialog().getContentText());
        assertEquals("", pref.getAccessToken());
    }

    @Test
    public void verifiedUserGoesStraightToTheMenu() throws Exception {
        // logIn leaves flag "2" saved, so the launch screen finishes itself and opens the menu
        // directly.
        logIn("9830000001");
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof MenuActivity);
    }

    @Test
    public void resentOtpReplacesTheFirst() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etMobileNo, "9830000002");
        click(login, R.id.btnLogin);
        Activity otp = next(login);
        String firstOtp = server.sentOtps.get("9830000002");

        // An empty code gets a dialog and a wrong code gets a toast, and both carry the same
        // message.
        click(otp, R.id.btnSubmit);
        assertEquals("Please Enter Correct OTP Number", dialog().getContentText());
        type(otp, R.id.etOTP, "0000");
        click(otp, R.id.btnSubmit);
        assertEquals("Please Enter Correct OTP Number", toast());

        click(otp, R.id.llResendOTP);
        String newOtp = server.sentOtps.get("9830000002");
        // Resending replaces the stored code, and the first code must then be refused, which the
        // test checks by seeing that no screen opens.
        assertNotEquals(firstOtp, newOtp);
        type(otp, R.id.etOTP, firstOtp);
        click(otp, R.id.btnSubmit);
        assertNull(shadowOf(otp).getNextStartedActivity());
        type(otp, R.id.etOTP, newOtp);
        click(otp, R.id.btnSubmit);
        assertTrue(next(otp) instanceof MenuActivity);
    }

    @Test
    public void eachLocationFixIsSavedOnceThePermissionIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = start(LoginActivity.class);
        // Without the permission, the login screen starts the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by hand, as the system would deliver it after the user agrees.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The screen is finished before the location arrives, so the saved coordinates show that
        // updates are still stored after the login screen has closed.
        login.finish();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.553);
        fix.setLongitude(88.352);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
        // Pref keeps the coordinates as text, so they are parsed back and compared within 1e-9.
        assertEquals(22.553, Double.parseDouble(pref.getLatitude()), 1e-9);
        assertEquals(88.352, Double.parseDouble(pref.getLongitude()), 1e-9);
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        logIn("9830000001");
        String token = pref.getAccessToken();
        MenuActivity menu = start(MenuActivity.class);
        // Sign out sits in the sliding side menu, not in the main layout.
        click(menu.getSlidingMenu().findViewById(R.id.llSignOut));
        assertEquals("Are you sure to sign out?", dialog().getContentText());
        confirm();

        assertEquals("", pref.getAccessToken());
        assertEquals("", pref.getUserId());
        assertEquals("", pref.getEmailId());
        assertEquals("", pref.getMobileNo());
        assertEquals("", pref.getLoginFlag());
        assertTrue(next(menu) instanceof LoginActivity);
        // The old token is refused with errCode 2 afterwards, so signing out also ended the
        // session on the server.
        assertEquals(2, post("authenticate/agent-details", token, new JSONObject())
                .getJSONObject("errNode").getInt("errCode"));
    }
}
