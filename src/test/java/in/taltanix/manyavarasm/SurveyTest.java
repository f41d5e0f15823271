/*
 * Robolectric tests that take a store's survey in StoreReviewsActivity from the store list through
 * answers, photos and upload. They check the rows DbAdapter keeps on the phone and what the server
 * received. The setup registers a camera activity for ACTION_IMAGE_CAPTURE so the app's capture
 * intent resolves, grants storage permission, empties FileProvider's path cache and logs in.
 * startReview has to run first in each test that uses the camera, because it sets the controller
 * and survey fields that takePhoto and photograph use. photograph plays the camera: it writes a
 * JPEG into the file the app offered, then walks the activity through leaving and returning and
 * hands back the result.
 */
package in.taltanix.manyavarasm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.activity.StoreReviewsActivity;
import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.database.DbAdapter;
import in.taltanix.manyavarasm.utility.ConstantClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The survey of a store: answering, the mandatory checks, photos by camera and the upload.
 * Question 1 needs a photo, a ticket and feedback when answered NO; question 2 has none of them;
 * question 3 needs a photo when answered YES, and may be NA.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends AppTestBase {
    /**
     * Kept so tests can pause, stop and resume the same survey activity, as a trip to the camera
     * does.
     */
    private ActivityController<StoreReviewsActivity> controller;
    private StoreReviewsActivity survey;

    @Before
    public void cameraAppAndLogin() throws Exception {
        // The package and class only need to exist so that the capture intent resolves to
        // something.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit startActivity calls match only filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the folders it read once per process; each test has new ones
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must make it accessible before it can be read.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        logIn("9830000001");
    }

    /** Opens the store at this place of the distance tab with the device at its coordinates and starts its review. */
    private void startReview(int position, String latitude, String longitude) throws Exception {
        // The coordinates decide the distance order. Gariahat's coordinates put store 13 at
        // position 0, and Park Street's put store 12 there.
        pref.saveLatitude(latitude);
        pref.saveLongitude(longitude);
        MenuActivity menu = start(MenuActivity.class);
        ListView stores = menu.findViewById(R.id.lvStoreByDistance);
        // This clicks the laid-out child row, which exists once the menu has settled.
        stores.performItemClick(stores.getChildAt(position), position, position);
        Activity issues = next(menu);
        click(issues, R.id.btnStartReview);
        // Robolectric records started activities without launching them, so the review screen is
        // built from the captured intent.
        Intent intent = shadowOf(issues).getNextStartedActivity();
        controller = Robolectric.buildActivity(StoreReviewsActivity.class, intent).setup();
        survey = controller.get();
        settle();
    }

    /** Taps the add-photo cell and takes the photo. */
    private void takePhoto() throws Exception {
        GridView grid = survey.findViewById(R.id.gridGallery);
        // The last cell is always the add-photo cell, so with no photos its index is 0.
        int addCell = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(addCell, null, grid), addCell, addCell);
        photograph(shadowOf(survey).getNextStartedActivityForResult().intent);
    }

    /** The camera writes a JPEG into the file the app offered, and returns. */
    private void photograph(Intent camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must carry the app's package as its FileProvider authority.
        assertEquals("in.taltanix.manyavarasm", output.getAuthority());
        // The Uri's last path segment is taken as a file name in the app's external pictures
        // folder.
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            // Any decodable JPEG will do; this one is 40 by 30 at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered between restart and resume, in the order a device uses when
        // returning from the camera.
        controller.pause().stop().restart();
        shadowOf(survey).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();
        settle();
    }

    private int photoCells() {
        // Subtracts the add-photo cell, so four cells mean three photos.
        return ((GridView) survey.findViewById(R.id.gridGallery)).getAdapter().getCount() - 1;
    }

    private List<SurveyItem> localSurvey(String storeId) {
        // Each read opens and closes its own adapter, so every check sees what the activity has
        // already written.
        DbAdapter dbAdapter = new DbAdapter(app).open();
        List<SurveyItem> items = dbAdapter.getSurveyList(storeId);
        dbAdapter.close();
        return items;
    }

    private int localPhotos(String storeId, String questionId) {
        DbAdapter dbAdapter = new DbAdapter(app).open();
        int size = dbAdapter.getSurveyImageList(storeId, questionId).size();
        dbAdapter.close();
        return size;
    }

    @Test
    public void surveyIsAnsweredWithPhotosAndUploaded() throws Exception {
        // With these coordinates position 0 is store 13.
        startReview(0, "22.5191000", "88.3660000");
        assertEquals("1/3", text(survey, R.id.tvQuestionNo));
        assertEquals("Is the store front clean?", text(survey, R.id.tvQuestion));
        assertEquals("Signage, glass and entrance", text(survey, R.id.tvDescription));
        assertEquals(View.GONE, survey.findViewById(R.id.llBtnNA).getVisibility());

        // A NO on question 1 checks the image, then the ticket, then the feedback, and reports the
        // first one missing.
        click(survey, R.id.btnNO);
        assertEquals("Please Attach Image", toast());
        takePhoto();
        assertEquals(1, photoCells());
        click(survey, R.id.btnNO);
        assertEquals("Please Enter Ticket Number", toast());
        type(survey, R.id.etSansarTicket, "TCK-42");
        click(survey, R.id.btnNO);
        assertEquals("Please Enter Feedback", toast());
        // The answer stays empty until every check passes.
        assertEquals("", localSurvey("13").get(0).getAnswer());
        type(survey, R.id.etFeedback, "Glass door smudged");
        click(survey, R.id.btnNO);
        SurveyItem first = localSurvey("13").get(0);
        // A NO is stored with answer "no" and status "2", along with the ticket and feedback text.
        assertEquals("no 2 TCK-42 Glass door smudged", first.getAnswer() + " " + first.getStatus() + " "
                + first.getSansar_ticket_value() + " " + first.getFeedback_value());
        assertEquals(1, localPhotos("13", "1"));

        assertEquals("2/3", text(survey, R.id.tvQuestionNo));
        // Question 2 asks for nothing, so YES moves straight on.
        click(survey, R.id.btnYES);
        assertEquals("3/3", text(survey, R.id.tvQuestionNo));
        click(survey, R.id.btnYES);
        assertEquals("Please Attach Image", toast());
        takePhoto();
        click(survey, R.id.btnYES);
        // Answering the last question raises the upload dialog.
        assertEquals("Are you sure to upload the survey?", dialog().getContentText());
        confirm();

        assertEquals("Survey uploaded successfully", toast());
        // After the upload the local answers, the photos and the cached distance list are all
        // cleared.
        assertEquals(0, localSurvey("13").size());
        assertEquals(0, localPhotos("13", "1"));
        assertEquals(0, ConstantClass.storeListByDistance.size());
        Intent menu = shadowOf(survey).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        JSONObject review = server.reviews.get(server.reviews.size() - 1);
        assertEquals(13, review.getInt("storeId"));
        // Two images: one from question 1 and one from question 3.
        assertEquals(2, review.getInt("images"));
        // Only question 1, answered NO, stays open for store 13.
        JSONArray issues = post("survey/issue", pref.getAccessToken(), new JSONObject().put("storeId", 13))
                .getJSONObject("data").getJSONArray("surveyIssueList");
        assertEquals(1, issues.length());
        assertEquals(1, issues.getJSONObject(0).getInt("id"));
    }

    @Test
    public void navigationStopsAtTheEndsAndNaSkipsTheChecks() throws Exception {
        // Park Street's open issues are cleared first; its last review answered 1 "no", 2 "yes", 3 "no"
        JSONArray cleared = new JSONArray().put(new JSONObject().put("id", 1).put("answer", "yes"))
                .put(new JSONObject().put("id", 3).put("answer", "yes"));
        post("survey/update-issue", pref.getAccessToken(), new JSONObject().put("storeId", 12).put("surveyIssueList", cleared));
        // Park Street's coordinates put store 12 at position 0.
        startReview(0, "22.5530000", "88.3520000");
        assertEquals(View.VISIBLE, survey.findViewById(R.id.ll_lastanswer).getVisibility());
        assertEquals("no", text(survey, R.id.tv_lastanswer));

        // Going back from question 1 shows a toast plus a dialog that lists every unanswered
        // question.
        click(survey, R.id.imgViewPrevious);
        assertEquals("No Previous Questions.", toast());
        assertEquals("Please answer to question no. 1,2,3", dialog().getContentText());
        assertEquals("1/3", text(survey, R.id.tvQuestionNo));

        click(survey, R.id.btnYES);
        assertEquals("2/3", text(survey, R.id.tvQuestionNo));
        assertEquals("yes", text(survey, R.id.tv_lastanswer));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.llFeedback).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.llSansarTicket).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.llImgView).getVisibility());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.llBtnNA).getVisibility());
        // The first tap moves to 3/3. The second finds no next question, and the dialog now leaves
        // out question 1.
        click(survey, R.id.imgViewNext);
        click(survey, R.id.imgViewNext);
        assertEquals("No More Questions.", toast());
        assertEquals("Please answer to question no. 2,3", dialog().getContentText());
        assertEquals("3/3", text(survey, R.id.tvQuestionNo));

        for (int i = 0; i < 3; i++) {
            takePhoto();
        }
        assertEquals(3, photoCells());
        GridView grid = survey.findViewById(R.id.gridGallery);
        // With three photos, cell 3 is the add-photo cell, and the tap is refused.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals("You cant attach more than 3 images", toast());
        assertEquals(3, localPhotos("12", "3"));
        // leaving an unanswered question drops its photos
        click(survey, R.id.imgViewPrevious);
        assertEquals(0, localPhotos("12", "3"));

        click(survey, R.id.imgViewNext);
        // NA on question 3 is stored as "na" with status "3" and needs no photo. Question 2 stays
        // unanswered.
        click(survey, R.id.btnNA);
        assertEquals("na", localSurvey("12").get(2).getAnswer());
        assertEquals("3", localSurvey("12").get(2).getStatus());
        assertEquals("", localSurvey("12").get(1).getAnswer());
    }

    @Test
    public void aResumedSurveyKeepsItsPlaceAndItsPhotos() throws Exception {
        // Store 13 again, from Gariahat's coordinates.
        startReview(0, "22.5191000", "88.3660000");
        takePhoto();
        // Leaving and returning without the camera keeps the photo in both the grid and the
        // database.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals(1, photoCells());
        assertEquals(1, localPhotos("13", "1"));
        // the storage permission, granted after the tap, opens the camera once more
        survey.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        photograph(shadowOf(survey).getNextStartedActivityForResult().intent);
        assertEquals(2, localPhotos("13", "1"));

        // YES on question 1 needs none of its checks, and the survey stays on 2/3 across the next
        // lifecycle cycle.
        click(survey, R.id.btnYES);
        controller.pause().stop().restart().resume();
        settle();
        assertEquals("2/3", text(survey, R.id.tvQuestionNo));
        click(survey, R.id.btnYES);
        // NA on the last question raises the upload dialog that confirm then accepts.
        click(survey, R.id.btnNA);
        // a photo no longer on the phone is left out of the upload
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DbAdapter dbAdapter = new DbAdapter(app).open();
        // Deletes the first of question 1's two photos, so only one can be sent.
        new File(dbAdapter.getSurveyImageList("13", "1").get(0).getImage_path()).delete();
        dbAdapter.close();
        confirm();
        assertEquals("Survey uploaded successfully", toast());
        assertEquals(1, server.reviews.get(server.reviews.size() - 1).getInt("images"));
    }

    @Test
    public void aSurveyWithoutQuestionsSendsNothing() {
        // Store 14 has no questions, so the review opens straight to the upload dialog.
        pref.saveStoreId("14");
        Robolectric.buildActivity(StoreReviewsActivity.class).setup();
        assertEquals("Are you sure to upload the survey?", dialog().getContentText());
        int reviews = server.reviews.size();
        confirm();
        // Confirming an empty survey adds no review on the server.
        assertEquals(reviews, server.reviews.size());
    }
}
