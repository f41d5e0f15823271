/*
 * Base for the Robolectric tests. Before each test it starts a StubServer on a port the system
 * chooses, points ConstantClass.BASE_URL at it and resets the static store lists, so every test
 * starts with them empty. Every AsyncTask runs through an executor that counts running tasks, and
 * settle uses that count to drive the paused main looper until the app's calls have been answered.
 * The helpers act as a user does: start and next open screens, click taps and then settles, and
 * type fills a field. logIn and post talk to the server directly, to set up state or check it.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.Pref;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stand-in server on a free port, and drives the app's screens as
 * a user does: taps, typing, and waiting for the server calls the taps start.
 */
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;
    protected Pref pref;
    private final AtomicInteger runningCalls = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; start returns the port it picked, which goes
        // into BASE_URL.
        server = new StubServer(0);
        ConstantClass.BASE_URL = "http://127.0.0.1:" + server.start() + "/";
        // The lists are static, so without this reset they can still hold stores from an earlier
        // test in the same JVM.
        ConstantClass.storeList = new ArrayList<>();
        ConstantClass.storeListByDistance = new ArrayList<>();
        ConstantClass.storeListByLastReview = new ArrayList<>();
        ConstantClass.storeListByPending = new ArrayList<>();
        ConstantClass.storeListBySearch = new ArrayList<>();
        ConstantClass.storePosition = 0;
        app = RuntimeEnvironment.getApplication();
        pref = new Pref(app);
        // Location permission is granted up front so that screens asking for it start without the
        // system request; a test that needs the request denies the permission again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // counts the app's server calls, so that settle() knows when their replies are in
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runningCalls.incrementAndGet();
            // The count goes up before the task is queued and down only after it has run, even
            // when it throws, so zero means no background step is pending; onPostExecute is still
            // waiting on the main looper at that point, and settle drives the looper.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    runningCalls.decrementAndGet();
                }
            });
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until every server call the app started has been answered and handled. */
    protected void settle() {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor moves the paused looper clock on by 20 ms and runs whatever is due, so
            // delayed posts inside the app also fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (runningCalls.get() == 0) {
                // Handling a reply on the main thread can start another call, so the looper is
                // drained once more and the count is checked again before returning.
                shadowOf(Looper.getMainLooper()).idle();
                if (runningCalls.get() == 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                fail("the server calls did not finish");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in at the server as the user of this mobile number, and saves it as OTP verification does. */
    protected void logIn(String mobileNo) throws Exception {
        // Login returns the user id, token and email; agent-details then needs the code the server
        // recorded in sentOtps for this number, sent together with the new token.
        JSONObject data = post("authenticate/login", "", new JSONObject().put("mobileNo", mobileNo)).getJSONObject("data");
        pref.saveUserId(String.valueOf(data.getInt("userId")));
        pref.saveAccessToken(data.getString("token"));
        pref.saveMobileNo(mobileNo);
        pref.saveEmailId(data.getString("email"));
        pref.saveusertype(data.getString("usertype"));
        JSONObject agent = post("authenticate/agent-details", data.getString("token"),
                new JSONObject().put("otpNumber", server.sentOtps.get(mobileNo))).getJSONObject("data");
        pref.saveName(agent.getString("first_name") + " " + agent.getString("last_name"));
        pref.saveAddress(agent.getString("address"));
        // "2" is the value the login test expects after OTP, so the launch screen treats this user
        // as already verified.
        pref.saveLoginFlag("2");
    }

    /** A call to the server as the app makes it, for checking what the server holds. */
    protected JSONObject post(String path, String token, JSONObject data) throws Exception {
        // The token goes in the query string and the body is wrapped as {"data": ...}; an HTTP
        // error code makes getInputStream throw, so an error reply fails the test instead of being
        // returned.
        HttpURLConnection connection = (HttpURLConnection) new URL(ConstantClass.BASE_URL + path + "?token=" + token).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that this one started, as Android does. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // The screen class is taken from the started Intent and built with that Intent, so any
        // extras the app added reach the new screen.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the confirm button ("Yes, Sure" or "OK") of the latest dialog. */
    protected void confirm() {
        click(dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }
}
