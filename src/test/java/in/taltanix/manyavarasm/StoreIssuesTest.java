/*
 * Tests the store issues screen and its Start Review button for a logged-in user whose saved
 * location is Park Street before each test. openStore taps a row of the distance tab and opens the
 * screen it starts. localIssues and localSurveySize read the device database through DbAdapter,
 * and serverIssues reads the open issues back from the server. The tests check that issues come
 * from the server on the first visit and from the device after that until a refresh. They also
 * check that answers are stored locally and uploaded on confirmation, and that Start Review checks
 * location, loaded issues and today's review before it fetches the survey.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.activity.StoreIssuesActivity;
import in.taltanix.manyavarasm.activity.StoreReviewsActivity;
import in.taltanix.manyavarasm.activity.UpdateStoreLocationActivity;
import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.database.DbAdapter;
import in.taltanix.manyavarasm.utility.ConstantClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * A store's previous issues, answering and uploading them, the gates of Start Review, and
 * updating a store's location. The device stands in Park Street store (id 12), whose last review
 * answered questions 1 and 3 "no".
 */
@RunWith(RobolectricTestRunner.class)
public class StoreIssuesTest extends AppTestBase {
    /**
     * Row positions in the distance tab as seen from the saved Park Street location; they depend
     * on where the saved location puts the device.
     */
    private static final int PARK_STREET = 0, GARIAHAT = 1, SALT_LAKE = 2, HOWRAH = 3;

    @Before
    public void atParkStreet() throws Exception {
        logIn("9830000001");
        pref.saveLatitude("22.5530000");
        pref.saveLongitude("88.3520000");
    }

    /** Taps the store at this place of the distance tab. */
    private Activity openStore(int position) throws Exception {
        MenuActivity menu = start(MenuActivity.class);
        ListView stores = menu.findViewById(R.id.lvStoreByDistance);
        // performItemClick needs a row view, and getView builds one from the adapter, so the tap
        // works whether or not the list has laid out its rows.
        stores.performItemClick(stores.getAdapter().getView(position, null, stores), position, position);
        return next(menu);
    }

    private List<SurveyItem> localIssues(String storeId) {
        // Each helper opens its own DbAdapter and closes it before returning.
        DbAdapter dbAdapter = new DbAdapter(app).open();
        List<SurveyItem> issues = dbAdapter.getIssueList(storeId);
        dbAdapter.close();
        return issues;
    }

    private int localSurveySize(String storeId) {
        DbAdapter dbAdapter = new DbAdapter(app).open();
        int size = dbAdapter.getSurveyList(storeId).size();
        dbAdapter.close();
        return size;
    }

    private JSONArray serverIssues(int storeId) throws Exception {
        return post("survey/issue", pref.getAccessToken(), new JSONObject().put("storeId", storeId))
                .getJSONObject("data").getJSONArray("surveyIssueList");
    }

    private void answer(Activity issues, int row, int button, String feedback) {
        View rowView = ((ListView) issues.findViewById(R.id.lvSurveyIssues)).getChildAt(row);
        ((EditText) rowView.findViewById(R.id.etFeedback)).setText(feedback);
        // The feedback text is set before the tap, so the answer and its feedback are stored
        // together.
        click(rowView.findViewById(button));
    }

    @Test
    public void issuesComeFromTheServerOnceThenFromTheDevice() throws Exception {
        Activity issues = openStore(PARK_STREET);
        assertEquals("Park Street", text(issues, R.id.tvStoreName));
        assertEquals("Last reviewed by Joy Paul on 2026-12-01", text(issues, R.id.tvLastReviewed));
        // On the first visit the two open issues of store 12 are shown and also stored on the
        // device.
        assertEquals(2, ((ListView) issues.findViewById(R.id.lvSurveyIssues)).getChildCount());
        assertEquals("Is the store front clean?", text(issues, R.id.tvQuestion));
        assertEquals(2, localIssues("12").size());

        // the server clears issue 1; the stored issues are still shown until refresh
        post("survey/update-issue", pref.getAccessToken(), new JSONObject().put("storeId", 12)
                .put("surveyIssueList", new JSONArray().put(new JSONObject().put("id", 1).put("answer", "yes"))));
        // The screen is built without an Intent, so it finds its store through the shared
        // ConstantClass values; refresh then replaces the device copy, leaving only question 3.
        Activity again = Robolectric.buildActivity(StoreIssuesActivity.class).setup().get();
        settle();
        assertEquals(2, ((ListView) again.findViewById(R.id.lvSurveyIssues)).getChildCount());
        click(again, R.id.imgViewRefresh);
        assertEquals(1, ((ListView) again.findViewById(R.id.lvSurveyIssues)).getChildCount());
        assertEquals("3", localIssues("12").get(0).getQuestion_id());
    }

    @Test
    public void storeWithoutReviewsHasNoIssues() throws Exception {
        openStore(GARIAHAT);
        // Store 13 has no reviews, so a toast reports that there are no issues and nothing is
        // stored.
        assertEquals("No Previous Issues Found", toast());
        assertEquals(0, localIssues("13").size());
    }

    @Test
    public void answeredIssuesAreUploadedBeforeTheSurveyStarts() throws Exception {
        Activity issues = openStore(PARK_STREET);
        click(issues, R.id.btnStartReview);
        // Start Review is refused while any issue is unanswered, and it is still refused after
        // only the first issue is answered.
        assertEquals("Please review all previous issues before start the survey", toast());

        answer(issues, 0, R.id.btnYES, "Glass cleaned");
        View yes = ((ListView) issues.findViewById(R.id.lvSurveyIssues)).getChildAt(0).findViewById(R.id.btnYES);
        // The tapped button takes this background colour, and the answer and feedback reach the
        // database at once, without a Start Review tap.
        assertEquals(0xFFFF682D, ((ColorDrawable) yes.getBackground()).getColor());
        assertEquals("yes", localIssues("12").get(0).getAnswer());
        assertEquals("Glass cleaned", localIssues("12").get(0).getFeedback_value());
        click(issues, R.id.btnStartReview);
        assertEquals("Please review all previous issues before start the survey", toast());

        answer(issues, 1, R.id.btnNO, "");
        // The no answer is stored with status "2"; with both issues answered, Start Review now
        // asks before uploading.
        assertEquals("2", localIssues("12").get(1).getStatus());
        click(issues, R.id.btnStartReview);
        assertEquals("Are you sure to upload previous issues review?", dialog().getContentText());
        confirm();

        // After the upload the device issues are cleared, the server keeps only issue 3 open,
        // since it was answered no, and the three survey questions are stored for store 12.
        assertEquals(0, localIssues("12").size());
        JSONArray open = serverIssues(12);
        assertEquals(1, open.length());
        assertEquals(3, open.getJSONObject(0).getInt("id"));
        assertEquals(3, localSurveySize("12"));
        assertTrue(next(issues) instanceof StoreReviewsActivity);
    }

    @Test
    public void issuesAnsweredOnAnEarlierVisitAreUploadedAndTheSurveyStarts() throws Exception {
        Activity first = openStore(PARK_STREET);
        answer(first, 0, R.id.btnYES, "");
        answer(first, 1, R.id.btnNO, "");
        first.finish();
        // a photo stored for an issue whose file is no longer on the phone is left out
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DbAdapter dbAdapter = new DbAdapter(app).open();
        dbAdapter.insertIssueImageList("12", "1", "/sdcard/gone.jpg");
        dbAdapter.close();

        Activity issues = Robolectric.buildActivity(StoreIssuesActivity.class).setup().get();
        settle();
        // The answers saved on the earlier screen are already in the database, so this screen can
        // upload them right after the confirm.
        click(issues, R.id.btnStartReview);
        confirm();
        assertEquals(3, serverIssues(12).getJSONObject(0).getInt("id"));
        assertTrue(next(issues) instanceof StoreReviewsActivity);
    }

    @Test
    public void startReviewGatesInOrder() throws Exception {
        // no store location: offer to update it, even though the store is also far away
        Activity howrah = openStore(HOWRAH);
        click(howrah, R.id.btnStartReview);
        assertEquals("You have to update location of the store first", dialog().getContentText());
        confirm();
        assertTrue(howrah.isFinishing());
        assertTrue(next(howrah) instanceof UpdateStoreLocationActivity);

        // over 1500 m away
        Activity saltLake = openStore(SALT_LAKE);
        click(saltLake, R.id.btnStartReview);
        assertEquals("You are not in store! Please retry after entering the store.", dialog().getContentText());

        // issues not loaded
        String token = pref.getAccessToken();
        // With the token made invalid, the issues request fails, so the screen has no issues
        // loaded and Start Review only shows a wait toast.
        MenuActivity menu = start(MenuActivity.class);
        pref.saveAccessToken("expired");
        ListView stores = menu.findViewById(R.id.lvStoreByDistance);
        stores.performItemClick(stores.getChildAt(PARK_STREET), PARK_STREET, PARK_STREET);
        Activity parkStreet = next(menu);
        click(parkStreet, R.id.btnStartReview);
        assertEquals("Please Wait", toast());

        // reviewed today
        pref.saveAccessToken(token);
        JSONArray answers = new JSONArray();
        // Posting answers to all three questions records a review for today, and refresh then
        // makes the screen see it.
        for (int id = 1; id <= 3; id++) {
            answers.put(new JSONObject().put("id", id).put("answer", "yes").put("image_value", new JSONArray()));
        }
        post("survey/store", token, new JSONObject().put("storeId", 12).put("surveyReviewList", answers));
        click(parkStreet, R.id.imgViewRefresh);
        click(parkStreet, R.id.btnStartReview);
        assertEquals("This store is already reviewed by today.", toast());
    }

    @Test
    public void startReviewFetchesTheSurveyAtQuestionOne() throws Exception {
        // A leftover position of 2 must be reset, so that the survey opens at question one, shown
        // as "1/3".
        pref.saveSurveyPosition(2);
        Activity gariahat = openStore(GARIAHAT);
        // The device moves to Gariahat after the store screen has opened, so the distance check at
        // Start Review uses the new coordinates.
        pref.saveLatitude("22.5191000");
        pref.saveLongitude("88.3660000");
        click(gariahat, R.id.btnStartReview);
        assertEquals(3, localSurveySize("13"));
        assertEquals(0, pref.getSurveyPosition());
        Activity survey = next(gariahat);
        assertTrue(survey instanceof StoreReviewsActivity);
        assertEquals("1/3", text(survey, R.id.tvQuestionNo));
    }

    @Test
    public void updatedLocationLetsTheReviewStart() throws Exception {
        Activity howrah = openStore(HOWRAH);
        click(howrah, R.id.btnStartReview);
        confirm();
        // The coordinates change before the update screen opens, and that screen shows them and
        // sends them as the exact saved text.
        pref.saveLatitude("22.5850000");
        pref.saveLongitude("88.3400000");
        Activity update = next(howrah);
        assertEquals("Howrah Maidan", text(update, R.id.tvStoreName));
        assertEquals("Your latitude: 22.5850000", text(update, R.id.tvLatitude));
        click(update, R.id.btnUpdateLocation);

        assertEquals("Store location updated successfully", toast());
        // The update also writes the new latitude into the shared list item, not only to the
        // server.
        assertEquals("22.5850000", ConstantClass.storeList.get(ConstantClass.storePosition).getLatitude());
        // From the new position Howrah Maidan comes first, and its stored longitude is the string
        // that was sent.
        JSONArray byDistance = post("stores", pref.getAccessToken(), new JSONObject().put("tab", "distance")
                .put("lat", "22.5850000").put("long", "88.3400000")).getJSONObject("data").getJSONArray("distance");
        assertEquals("Howrah Maidan", byDistance.getJSONObject(0).getString("store"));
        assertEquals("88.3400000", byDistance.getJSONObject(0).getString("longitude"));

        // After a successful update the location screen opens the issues screen again, where Start
        // Review now passes.
        Activity issues = next(update);
        assertTrue(issues instanceof StoreIssuesActivity);
        click(issues, R.id.btnStartReview);
        assertTrue(next(issues) instanceof StoreReviewsActivity);
    }
}
