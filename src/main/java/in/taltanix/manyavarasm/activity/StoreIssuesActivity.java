/*
 * Shows one store's open issues from its last review and controls when a new survey can start. On
 * each resume the screen reads the selected store from ConstantClass.storeList. It then either
 * shows that store's issues already cached through DbAdapter or requests them from the server;
 * every server call goes through AsynctaskClass and comes back to onCompleted. The Start Review
 * button checks that the store has a location and that the device is within 1500 metres of it. It
 * then either asks for the answered issues to be uploaded or opens StoreReviewsActivity with a
 * cached or freshly downloaded survey. Three request types share one callback, so request_ws must
 * be set before each request for onCompleted to parse the response in the matching branch.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.adapter.SurveyIssueAdapter;
import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.database.DbAdapter;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsynctaskClass calls onStarted and onCompleted on this activity because each request sets its
 * taskInterface to this.
 */
public class StoreIssuesActivity extends Activity implements AsynctaskInterface {

    private ImageView imgViewBack, imgViewContact, imgViewRefresh;
    private TextView tvStoreName, tvLastReviewed;
    private Button btnStartReview;
    private ListView lvSurveyIssues;
    private ProgressBar progressBar;

    // classes
    private NetworkConnectionCheck _connectionCheck;
    /**
     * Opened just before each group of database calls and closed right after, so no connection
     * stays open between callbacks.
     */
    private DbAdapter _dbAdapter;
    private Pref _pref;
    /**
     * Used only for the survey-download and issue-submit requests; the issue-list request shows
     * the inline progressBar instead.
     */
    private ProgressDialog progressDialog;

    // variables
    private String store_id = "", startreview;
    /**
     * Holds the kind of request sent most recently ("getIssueList", "getSurveyList" or
     * "submitIssueReview"). Both setUpProgressDialog and onCompleted branch on it, so each request
     * method assigns it before anything else runs.
     */
    private String request_ws = "issue";
    /**
     * Stays 0 until issues have been shown from the database or the issue-list response has
     * arrived. While it is 0, Start Review only shows "Please Wait".
     */
    private int checkPreviousIssueflag = 0;
    /**
     * Result holder for checkCompleteSurvey; being a field, it keeps its last value between calls.
     */
    private int checkCompleteFlag = 0;
    /**
     * Issues for the current store as last read from the database. The Start Review checks and
     * submitSurveyIssueList both read it.
     */
    private ArrayList<SurveyItem> surveyIssueList = new ArrayList<>();
    private SurveyIssueAdapter surveyIssueAdapter;

    /**
     * Only the layout is set here; loading and listeners live in onResume, so they run again each
     * time the user comes back to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_store_issues);

    }

    /**
     * The activity has become visible (it is now "resumed").
     */
    @Override
    protected void onResume() {
        // The order matters: initialize binds the views and helpers that setStoreData and onclick
        // use, so it must run first.
        super.onResume();
        // setting the DbAdapter class instance.
        initialize();
        setStoreData();
        onclick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out-right reverses the slide-in-right used when this class opens other screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    /**
     * Runs on every resume, so fresh helper instances and view lookups replace the previous ones
     * each time.
     */
    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _dbAdapter = new DbAdapter(this);
        _pref = new Pref(this);

        imgViewBack = findViewById(R.id.imgViewBack);
        imgViewContact = findViewById(R.id.imgViewContact);
        imgViewRefresh = findViewById(R.id.imgViewRefresh);
        tvStoreName = findViewById(R.id.tvStoreName);
        tvLastReviewed = findViewById(R.id.tvLastReviewed);
        btnStartReview = findViewById(R.id.btnStartReview);
        lvSurveyIssues = findViewById(R.id.lvSurveyIssues);
        progressBar = findViewById(R.id.progressBar);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Fills the header for the store at ConstantClass.storePosition, then decides whether the
     * issue list comes from the local database or from the server.
     */
    private void setStoreData() {
        store_id = _pref.getStoreId();
        tvStoreName.setText(ConstantClass.storeList.get(ConstantClass.storePosition).getName());
        // The "Last reviewed" line is set only when a reviewer name exists; otherwise the TextView
        // keeps its layout text.
        if (!ConstantClass.storeList.get(ConstantClass.storePosition).getLastReviewedBy().equals("")) {

            String serverDateTime = ConstantClass.storeList.get(ConstantClass.storePosition).getLastReviewedOn();
            // Keeps the first ten characters, for example "YYYY-MM-DD hh:mm:ss" becomes
            // "YYYY-MM-DD"; a value shorter than ten characters makes substring throw
            // StringIndexOutOfBoundsException.
            String date = serverDateTime.substring(0, 10);
            Log.e("date", date);

            String text = "Last reviewed by "
                    + "<font color=\"#FF682D\">" + ConstantClass.storeList.get(ConstantClass.storePosition).getLastReviewedBy() + "</font>"
                    + " on "
                    + "<font color=\"#FF682D\">" + date + "</font>";
            tvLastReviewed.setText(Html.fromHtml(text));
        }

        _dbAdapter.open();
        // Cached issues are used as they are; only when none are stored for this store does the
        // server get asked.
        if (_dbAdapter.getIssueList(store_id).size() > 0) {
            // The survey-allowed value saved alongside the cached issues stands in for the one a
            // fresh response would provide.
            startreview = _pref.getSurveyAllow(store_id);
            setSurveyIssueList();
        } else {
            getSurveyIssueList();
        }
        _dbAdapter.close();
    }

    /**
     * Reloads the issues from the database instead of using a response directly, so the list
     * always shows what is stored.
     */
    private void setSurveyIssueList() {
        // Hides the inline progress bar that setUpProgressDialog shows for the issue-list request.
        progressBar.setVisibility(View.GONE);
        lvSurveyIssues.setVisibility(View.VISIBLE);
        _dbAdapter.open();
        surveyIssueList = _dbAdapter.getIssueList(store_id);
        _dbAdapter.close();
        if (surveyIssueList.size() > 0) {
            surveyIssueAdapter = new SurveyIssueAdapter(this, surveyIssueList);
            lvSurveyIssues.setAdapter(surveyIssueAdapter);
            // Marks the issues as loaded only when some exist. With an empty result, the flag
            // keeps whatever the issue-list response set.
            checkPreviousIssueflag = 1;
        } else {
            Toast.makeText(this, "No Previous Issues Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the header icons and Start Review; it runs on every resume, so each call replaces the
     * previous listeners.
     */
    private void onclick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoreIssuesActivity.this, StoreContactDetailsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        imgViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh always goes to the server. The response deletes this store's stored
                // issues and issue images and inserts the server's copy.
                getSurveyIssueList();
            }
        });

        btnStartReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The distance is computed before the location check below. Both preferences and
                // store coordinates must parse as floats, otherwise parseFloat throws
                // NumberFormatException.
                float distanceInMtr = calculateDistance(Float.parseFloat(_pref.getLatitude()), Float.parseFloat(_pref.getLongitude()),
                        Float.parseFloat(ConstantClass.storeList.get(ConstantClass.storePosition).getLatitude()), Float.parseFloat(ConstantClass.storeList.get(ConstantClass.storePosition).getLongitude()));
                // A store counts as having no location only when either coordinate string equals
                // "0.0000000" exactly. Another text such as "0" is not caught here.
                if (!ConstantClass.storeList.get(ConstantClass.storePosition).getLatitude().equals("0.0000000") && !ConstantClass.storeList.get(ConstantClass.storePosition).getLongitude().equals("0.0000000")) {
                    // 1500 metres is about 0.0135 degrees of latitude, following
                    // calculateDistance's 111195 m per degree.
                    if (distanceInMtr < 1500) {
                        if (checkPreviousIssueflag == 1) {
                            // When previous issues exist, all must be answered and uploaded before
                            // a new survey can start.
                            if (surveyIssueList.size() > 0) {
                                // Reads the answers back from the database, so answers saved since
                                // the list was drawn are included.
                                int flag = checkCompleteSurvey();
                                if (flag == 1) {

                                    new SweetAlertDialog(StoreIssuesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Confirmation...")
                                            .setContentText("Are you sure to upload previous issues review?")
                                            .setCancelText("No, Cancel")
                                            .setConfirmText("Yes, Sure")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {

                                                    // Starts the upload; its response decides what comes
                                                    // next, in the submitIssueReview branch of
                                                    // onCompleted.
                                                    submitSurveyIssueList();
                                                    sDialog.dismiss();
                                                }
                                            })
                                            .show();

                                } else {
                                    Toast.makeText(StoreIssuesActivity.this, "Please review all previous issues before start the survey", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // No previous issues: a survey already stored for this store is
                                // opened directly, without a network call.
                                _dbAdapter.open();
                                if (_dbAdapter.getSurveyList(store_id).size() > 0) {
                                    // Position 0 makes StoreReviewsActivity begin at the first
                                    // question.
                                    _pref.saveSurveyPosition(0);
                                    Intent intent = new Intent(StoreIssuesActivity.this, StoreReviewsActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                } else {
                                    // startreview is filled by a getIssueList response, or from
                                    // the value saved with the stored issues.
                                    if (startreview.equalsIgnoreCase("YES")) {
                                        getSurveyList(); // calling to API
                                    } else {
                                        Toast.makeText(StoreIssuesActivity.this, "This store is already reviewed by today.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                _dbAdapter.close();
                            }
                        } else {
                            // The issue list has not finished loading, either from the database or
                            // from a pending or failed request.
                            Toast.makeText(StoreIssuesActivity.this, "Please Wait", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Too far from the store: confirming the dialog leaves this screen through
                        // onBackPressed.
                        new SweetAlertDialog(StoreIssuesActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("You are not in store! Please retry after entering the store.")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                } else {
                    // The store has no location, so the user is offered
                    // UpdateStoreLocationActivity in its place.
                    new SweetAlertDialog(StoreIssuesActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Location not updated...")
                            .setContentText("You have to update location of the store first")
                            .setCancelText("No, Cancel")
                            .setConfirmText("Yes, Sure")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    sDialog.dismiss();
                                    Intent intent = new Intent(StoreIssuesActivity.this, UpdateStoreLocationActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    // This activity finishes, so returning from the location
                                    // screen does not land here with stale coordinates.
                                    finish();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Returns 1 only when every stored issue has a non-empty answer, else 0. For answers "Yes",
     * "", "No": i=0 sets 1, i=1 sets 0 and breaks, so 0 is returned. With no stored issues the
     * loop never runs, and the field's previous value is returned.
     */
    public int checkCompleteSurvey() {
        _dbAdapter.open();
        surveyIssueList = _dbAdapter.getIssueList(store_id);
        _dbAdapter.close();

        for (int i = 0; i < surveyIssueList.size(); i++) {
            if (surveyIssueList.get(i).getAnswer().equals("")) {
                checkCompleteFlag = 0;
                break;
            } else {
                checkCompleteFlag = 1;
            }
        }
        return checkCompleteFlag;
    }

    /**
     * Sends {"data":{"storeId":n}} to survey/issue with the access token as a query parameter. The
     * reply is handled by the getIssueList branch of onCompleted.
     */
    private void getSurveyIssueList() {
        if (_connectionCheck.isNetworkAvailable()) {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("storeId", Integer.parseInt(store_id));

                JSONObject mainObj = new JSONObject();
                mainObj.put("data", jsonObject);
                // Set before setUpProgressDialog, which reads it to pick the inline progress bar
                // over the dialog.
                request_ws = "getIssueList";
                setUpProgressDialog();

                AsynctaskClass asynctaskClass = new AsynctaskClass(StoreIssuesActivity.this);
                asynctaskClass.taskInterface = StoreIssuesActivity.this;
                asynctaskClass.requestVersionApi(mainObj, "survey/issue?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network nothing is sent, so checkPreviousIssueflag and the displayed list
            // stay as they were.
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    /**
     * Requests the survey questions for this store; the reply stores them and opens
     * StoreReviewsActivity.
     */
    private void getSurveyList() {
        if (_connectionCheck.isNetworkAvailable()) {

            try {
                JSONObject data = new JSONObject();
                data.put("storeId", Integer.parseInt(store_id));
                JSONObject mainObj = new JSONObject();
                mainObj.put("data", data);

                // This value makes setUpProgressDialog show the modal dialog, and onCompleted
                // dismisses it before parsing.
                request_ws = "getSurveyList";
                setUpProgressDialog();
                Log.e("data", mainObj.toString());
                AsynctaskClass asynctaskClass = new AsynctaskClass(this);
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(mainObj, "survey?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    /**
     * Uploads every cached issue with its answer, feedback and images as one request to
     * survey/update-issue. The reply is handled in the final branch of onCompleted.
     */
    private void submitSurveyIssueList() {
        if (_connectionCheck.isNetworkAvailable()) {
            request_ws = "submitIssueReview";
            // The dialog appears before the payload is built, because building it reads and
            // encodes every image file.
            setUpProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("storeId", Integer.parseInt(store_id));
                // surveyId comes from the first issue. Every cached issue was inserted with the
                // same survey_id from one issue-list response.
                jsonObject.put("surveyId", Integer.parseInt(surveyIssueList.get(0).getSurvey_id()));
                jsonObject.put("lat", _pref.getLatitude());
                jsonObject.put("long", _pref.getLongitude());

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < surveyIssueList.size(); i++) {
                    JSONObject issueObj = new JSONObject();
                    // Issue ids are stored as strings and sent back as integers, matching the int
                    // read from the response.
                    issueObj.put("id", Integer.parseInt(surveyIssueList.get(i).getQuestion_id()));
                    issueObj.put("answer", surveyIssueList.get(i).getAnswer());
                    issueObj.put("feedback", surveyIssueList.get(i).getFeedback_value());

                    _dbAdapter.open();
                    // Images are stored per store and question id, so each issue only gathers its
                    // own photos.
                    ArrayList<SurveyItem> mArrImage = _dbAdapter.getIssueImageList(store_id, surveyIssueList.get(i).getQuestion_id());
                    _dbAdapter.close();
                    JSONArray imageArray = new JSONArray();
                    for (int j = 0; j < mArrImage.size(); j++) {
                        JSONObject jsonImageObj = new JSONObject();
                        Bitmap bm = BitmapFactory.decodeFile(mArrImage.get(j).getImage_path());
                        if (bm == null) {
                            continue; // the file is gone or unreadable, so this photo is left out
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each photo is re-encoded as JPEG at quality 100 and then Base64 text.
                        // Base64.DEFAULT wraps the output with line breaks.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();
                        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
                        jsonImageObj.put("image", encImage);
                        imageArray.put(jsonImageObj);
                    }
                    issueObj.put("image_value", imageArray);

                    // Indexing by i keeps the array order the same as the stored issue order.
                    jsonArray.put(i, issueObj);
                }
                jsonObject.put("surveyIssueList", jsonArray);

                JSONObject mainObj = new JSONObject();
                mainObj.put("data", jsonObject);
                Log.v("data", mainObj.toString());
                AsynctaskClass asynctaskClass = new AsynctaskClass(this);
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(mainObj, "survey/update-issue?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }


    /**
     * The issue-list request swaps the list for the inline progressBar, and setSurveyIssueList
     * swaps them back. Every other request shows a non-dismissable modal dialog.
     */
    private void setUpProgressDialog() {
        if (request_ws.equals("getIssueList")) {
            progressBar.setVisibility(View.VISIBLE);
            lvSurveyIssues.setVisibility(View.GONE);
        } else {
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Nothing is needed here: each request method already shows its own progress indicator before
     * sending.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(JSONObject result) {
        Log.e("response", result.toString());
        // Only these two requests opened the modal dialog; the issue-list request's progress bar
        // is hidden later by setSurveyIssueList.
        if (request_ws.equals("getSurveyList") || request_ws.equals("submitIssueReview")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        try {

            JSONObject errNode = result.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            if (errCode == 0) {
                // Opened once for all success branches; each branch closes it on its own path.
                _dbAdapter.open();
                JSONObject data = result.getJSONObject("data");
                if (request_ws.equals("getIssueList")) {
                    // The store's old issues and images are deleted first, so a refresh replaces
                    // the cache and does not append to it.
                    _dbAdapter.deleteIssueList(store_id);
                    _dbAdapter.deleteIssueImageList(store_id);
                    // Set even when the response has no issues, so Start Review moves on to the
                    // survey checks.
                    checkPreviousIssueflag = 1;
                    JSONArray jsonArray = data.getJSONArray("surveyIssueList");
                    JSONObject jsonObject = data.getJSONObject("lastReviewDetails");
                    String survey_allow = jsonObject.getString("survey_allow");
                    // startreview is assigned here from the getIssueList response, and saved with
                    // the issues for setStoreData. A value of "YES" (any case) is what later lets
                    // the survey be fetched when no survey is stored locally.
                    startreview = survey_allow;
                    _pref.saveSurveyAllow(store_id, survey_allow);
                    // survey_id is read only when issues exist, so an empty list needs no
                    // survey_id in the response.
                    if (jsonArray.length() > 0) {
                        String survey_id = String.valueOf(data.getInt("survey_id"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject issueObject = jsonArray.getJSONObject(i);
                            String department_id, question_id, question, description, is_mailsend,
                                    create_at, follow_up;
                            department_id = String.valueOf(issueObject.getInt("department_id"));
                            question_id = String.valueOf(issueObject.getInt("id"));
                            question = issueObject.getString("question");
                            description = issueObject.getString("description");
                            is_mailsend = issueObject.getString("is_mailsend");
                            create_at = issueObject.getString("created_at");
                            follow_up = String.valueOf(issueObject.getInt("follow_up"));

                            _dbAdapter.insertIssueList(store_id, survey_id, department_id, question_id, question, description, is_mailsend, create_at, follow_up);
                        }
                    }
                    _dbAdapter.close();
                    // The list is redrawn from the database just written; with no issues this
                    // shows the "No Previous Issues Found" toast.
                    setSurveyIssueList();
                } else if (request_ws.equals("getSurveyList")) {
                    // Survey rows are inserted with the survey_id read here. StoreReviewsActivity
                    // opens even when the array is empty.
                    JSONArray jsonArray = data.getJSONArray("surveyList");
                    if (jsonArray.length() > 0) {
                        String survey_id = String.valueOf(data.getInt("survey_id"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String department_id, question_id, question,
                                    description, NA_applicable, feedback_show, feedback_text,
                                    feedback_is_mandate, feedback_is_mandate_if_no, image_show,
                                    image_is_mandate, image_is_mandate_if_no, is_mailsend,
                                    create_at, last_answer, sansar_ticket_show, sansar_ticket_text,
                                    sansar_ticket_is_mandate, sansar_ticket_is_mandate_if_no;

                            department_id = String.valueOf(jsonObject.getInt("department_id"));
                            question_id = String.valueOf(jsonObject.getInt("id"));
                            question = jsonObject.getString("question");
                            description = jsonObject.getString("description");
                            NA_applicable = jsonObject.getString("NA_applicable");
                            feedback_show = jsonObject.getString("feedback_show");
                            feedback_text = jsonObject.getString("feedback_text");
                            feedback_is_mandate = jsonObject.getString("feedback_is_mandate");
                            feedback_is_mandate_if_no = jsonObject.getString("feedback_is_mandate_if_no");
                            sansar_ticket_show = jsonObject.getString("sansar_ticket_show");
                            sansar_ticket_text = jsonObject.getString("sansar_ticket_text");
                            sansar_ticket_is_mandate = jsonObject.getString("sansar_ticket_is_mandate");
                            sansar_ticket_is_mandate_if_no = jsonObject.getString("sansar_ticket_is_mandate_if_no");
                            image_show = jsonObject.getString("image_show");
                            image_is_mandate = jsonObject.getString("image_is_mandate");
                            image_is_mandate_if_no = jsonObject.getString("image_is_mandate_if_no");
                            is_mailsend = jsonObject.getString("is_mailsend");
                            create_at = jsonObject.getString("created_at");
                            last_answer = jsonObject.getString("last_answer");

                            _dbAdapter.insertSurveyList(store_id, survey_id, department_id,
                                    question_id, question, description, NA_applicable,
                                    feedback_show, feedback_text, feedback_is_mandate, feedback_is_mandate_if_no,
                                    sansar_ticket_show, sansar_ticket_text, sansar_ticket_is_mandate,
                                    sansar_ticket_is_mandate_if_no, image_show, image_is_mandate, image_is_mandate_if_no,
                                    is_mailsend, create_at, last_answer);

                        }
                    }
                    _dbAdapter.close();
                    // Position 0 makes the new survey start at its first question.
                    _pref.saveSurveyPosition(0);
                    Intent intent = new Intent(StoreIssuesActivity.this, StoreReviewsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    // Closed here because this branch only reopens the database after the server
                    // confirms the upload.
                    _dbAdapter.close();
                    String success = data.getString("success");
                    String msg = data.getString("msg");
                    // The server reports success as the string "true" in data.success; anything
                    // else only shows the server's message.
                    if (success.equals("true")) {
                        Toast.makeText(StoreIssuesActivity.this, msg, Toast.LENGTH_SHORT).show();
                        _dbAdapter.open();
                        // Uploaded issues and their images are removed, so the next resume finds
                        // no previous issues and Start Review goes straight to the survey checks.
                        _dbAdapter.deleteIssueList(store_id);
                        _dbAdapter.deleteIssueImageList(store_id);
                        // Same decision as the Start Review path with no issues: open a stored
                        // survey, or fetch one when survey_allow is "YES".
                        if (_dbAdapter.getSurveyList(store_id).size() > 0) {
                            _pref.saveSurveyPosition(0);
                            Intent intent = new Intent(StoreIssuesActivity.this, StoreReviewsActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        } else {
                            if (startreview.equalsIgnoreCase("YES")) {
                                getSurveyList(); // calling to API
                            } else {
                                Toast.makeText(StoreIssuesActivity.this, "This store is already reviewed by today.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        _dbAdapter.close();
                    } else {
                        // A refused upload keeps the local issues and images, so the user can
                        // retry.
                        Toast.makeText(StoreIssuesActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A non-zero errCode shows only the server's message; no cached data is changed.
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A missing key or parse failure in any branch ends handling here, with only the stack
            // trace.
            e.printStackTrace();
        }
    }

    /**
     * Haversine great-circle distance between two latitude/longitude points in degrees, returned
     * in metres. For example, a one-degree latitude difference gives latDistance 0.017453 rad, a
     * about 7.615e-5, c about 0.017453, so 6371 × 0.017453 × 1000 is about 111195 m.
     */
    public static float calculateDistance(float startLatitude, float startLongitude,
                                          float endLatitude, float endLongitude) {
        // In kilometres, so the result is multiplied by 1000 below.
        final int R = 6371; // Radius of the earth

        double latDistance = Math.toRadians(endLatitude - startLatitude);
        double lonDistance = Math.toRadians(endLongitude - startLongitude);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(startLatitude)) * Math.cos(Math.toRadians(endLatitude))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // c is the central angle between the points in radians; atan2 keeps it accurate for very
        // close points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        return (float) distance;

    }
}
