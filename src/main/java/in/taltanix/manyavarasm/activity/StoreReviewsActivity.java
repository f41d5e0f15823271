/*
 * Runs a store survey one question at a time. The questions for the store id held in Pref are read
 * from DbAdapter into surveyList, and setSurveyFields shows the one at position with its typed
 * text, answer highlight and attached photos. The Yes, No and NA buttons check the mandatory
 * fields, write the answer and photo paths to the database and step forward, while the arrows step
 * without answering. Camera photos go into files made by createImageFile, are held in dataT and
 * are merged into the database on the next refresh while flag is 0. Once every question has an
 * answer, the user is offered an upload that sends all answers and base64 photos as JSON and, on
 * success, deletes the local survey and returns to MenuActivity.
 */
package in.taltanix.manyavarasm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.adapter.GalleryAdapter;
import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.database.DbAdapter;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.CustomGallery;
import in.taltanix.manyavarasm.utility.ImageCompressCrop;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsynctaskInterface so that the AsynctaskClass started in submitSurveyList reports its
 * reply through onStarted and onCompleted.
 */
public class StoreReviewsActivity extends Activity implements AsynctaskInterface {

    /**
     * Created and shown by setUpProgressDialog when an upload starts, and dismissed in onCompleted
     * when the reply arrives.
     */
    private ProgressDialog progressDialog;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    private DbAdapter _dbAdapter;
    private LinearLayout llImgView, llFeedback, llSansarTicket, llBtnNA, ll_lastanswer;
    private TextView tvQuestion, tvQuestionNo, tvDescription, tv_lastanswer;
    private EditText etFeedback, etSansarTicket;
    private Button btnYES, btnNO, btnNA;
    private ImageView imgViewPrevious, imgViewNext, imgViewBack, imgView;
    /**
     * Holds every question row for the current store in the order the database returns them.
     * position indexes into it, and it is reloaded after each answer so that completion checks see
     * the new answer.
     */
    private ArrayList<SurveyItem> surveyList = new ArrayList<>();
    /**
     * Holds the stored image rows of the shown question. setSurveyFields reads them and uses only
     * their paths.
     */
    ArrayList<SurveyItem> surveyImageList = new ArrayList<>();
    /**
     * position is the index of the shown question and is saved to Pref so a resume returns to it.
     * flag chooses how setSurveyFields fills dataT: 1 after a move or an answer, which reloads
     * photos from the database, and 0 before the camera opens and after each resume, which keeps a
     * fresh capture in dataT and merges it.
     */
    private int position = 0, checkCompleteFlag = 1, flag = 0;
    /**
     * firstUpload is "true" from the start of an upload until the next onResume, and blocks a
     * second submitSurveyList in the meantime. The other strings mirror the shown question's
     * columns, where "yes" marks a field as shown or mandatory. The two drafts carry text typed
     * before the camera opened back into the fields.
     */
    private String firstUpload = "false", store_id = "", survey_id = "", department_id = "", question_id = "", question = "",
            description = "", na_applicable = "", feedback_show = "", feedback_text = "", feedback_is_mandate = "",
            feedback_is_mandate_if_no = "", sansar_ticket_show = "", sansar_ticket_text = "",
            sansar_ticket_is_mandate = "", sansar_ticket_is_mandate_if_no = "", image_show = "", image_is_mandate = "",
            image_is_mandate_if_no = "", created_at = "", answer = "", status = "", feedback_value = "",
            sansar_ticket_value = "", image_path = "", image_path1 = "", feedback_draft = "", sansar_ticket_draft = "";
    /**
     * Set by createImageFile to the file handed to the camera, and read by cameraAction when the
     * camera returns.
     */
    String currentPhotoPath;
    private Uri imageUri;

    //Image upload
    private GridView gridGallery;
    private GalleryAdapter adapter;
    ImageLoader imageLoader;
    private ImageCompressCrop _objCompressCrop;
    /**
     * Holds the photos attached to the shown question as gallery entries with file paths. The grid
     * displays them, the answer buttons write them to the database, and the grid refuses a capture
     * once three are held.
     */
    ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();


    /**
     * Built by checkCompleteSurvey as a comma-separated list of the 1-based numbers of unanswered
     * questions, for the error dialog.
     */
    private StringBuilder remaining_ques_no;


    /**
     * Both camera request codes are 0, so cameraAction accepts a result from either launch point,
     * the grid click or the permission grant.
     */
    protected static final int CAMERA_PICTURE = 0;
    protected static final int CAMERA_REQUEST = 0;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws. The
        // flags keep the screen on and wake it, and the keyboard starts hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.activity_store_reviews);
        // initialize must run first, because getSurveyList and onclick use the views it binds. The
        // first question is shown here at position 0 with flag 0, and onResume, which the
        // framework calls next, then moves to the saved position.
        initialize();
        getSurveyList();
        onclick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        firstUpload = "false";
        position = _pref.getSurveyPosition();
        // The position saved on each move, and the feedback and ticket drafts saved before the
        // camera opened, are restored. The pref drafts are blanked at once, so they apply to one
        // refresh only.
        feedback_draft = _pref.getFeedbackValue();
        sansar_ticket_draft = _pref.getSansarValue();
        _pref.saveFeedbackValue("");
        _pref.saveSansarValue("");
        setSurveyFields();
        // The reset happens after the refresh, so this refresh used whatever flag was left. After
        // the camera that flag is 0, which merges the capture; after a move and a plain resume it
        // is still 1, which reloads from the database. Any later refresh without a move starts
        // from 0.
        flag = 0;
    }

    /**
     * Makes an empty JPEG file in the app's own external pictures folder for the camera to write
     * into. The name is JPEG_ plus a yyyyMMdd_HHmmss stamp and an underscore, and createTempFile
     * adds further characters, so two captures in the same second still get distinct files. Throws
     * IOException if the file cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + '_';
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Resets the saved position to 0, so the next opening of this screen starts at the first
     * question rather than the last one viewed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        _pref.saveSurveyPosition(0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void onclick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Photos on a question left without an answer are removed from the database when
                // moving away from it, so only answered questions keep attachments.
                if (answer.equals("")) {

                    _dbAdapter.open();
                    _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);
                    _dbAdapter.close();

                }

                // position may become -1 here. setSurveyFields then clamps it back to 0 and only
                // shows a message or the upload offer, leaving the displayed question unchanged.
                position--;
                flag = 1;
                setSurveyFields();
            }
        });

        imgViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the same rule as the Previous arrow: an unanswered question loses its
                // stored photos when left.
                if (answer.equals("")) {

                    _dbAdapter.open();
                    _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);
                    _dbAdapter.close();

                }

                // Past the last question, setSurveyFields pulls position back to the last index
                // and either offers the upload or lists the unanswered question numbers.
                position++;
                flag = 1;
                setSurveyFields();
            }
        });


        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long id) {

                // The storage permission is checked on every grid click. If it has to be
                // requested, a grant opens the camera from onRequestPermissionsResult.
                checkCamPermission();
                // Only a click on the last cell of the grid starts a capture, and not when three
                // photos are already attached.
                if (position == adapter.getCount() - 1) {

                    if (dataT.size() >= 3) {

                        Toast.makeText(StoreReviewsActivity.this, "You cant attach more than 3 images", Toast.LENGTH_LONG).show();

                    } else {
                        // dataT is emptied and flag set to 0, so after the camera returns dataT
                        // holds only the new photo and setSurveyFields appends the stored ones
                        // behind it. The typed text and position go to Pref so that onResume can
                        // put them back after the camera.
                        flag = 0;
                        dataT.clear();
                        _pref.saveFeedbackValue(etFeedback.getText().toString());
                        _pref.saveSansarValue(etSansarTicket.getText().toString());
                        _pref.saveSurveyPosition(StoreReviewsActivity.this.position);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Nothing happens if no app can handle the capture intent.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // getUriForFile needs a FileProvider registered under this
                                // authority whose paths cover the pictures folder. The two grant
                                // flags let the camera app write the photo through the returned
                                // content URI.
                                Uri photoURI = FileProvider.getUriForFile(StoreReviewsActivity.this,
                                        "in.taltanix.manyavarasm",
                                        photoFile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                startActivityForResult(intent, CAMERA_REQUEST);
                            }
                        }
                    }

                }
            }
        });


        btnYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                feedback_value = etFeedback.getText().toString();
                sansar_ticket_value = etSansarTicket.getText().toString();


                // Checks run in a fixed order, image then ticket then feedback, and only the first
                // missing item is reported. Yes uses the plain mandate flags, and No uses the
                // _if_no ones.
                if (image_is_mandate.equals("yes") && dataT.size() == 0) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Attach Image", Toast.LENGTH_SHORT).show();
                } else if (sansar_ticket_is_mandate.equals("yes") && sansar_ticket_value.equals("")) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Enter " + sansar_ticket_text, Toast.LENGTH_SHORT).show();
                } else if (feedback_is_mandate.equals("yes") && feedback_value.equals("")) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Enter " + feedback_text, Toast.LENGTH_SHORT).show();
                } else {
                    _dbAdapter.open();
                    // Answer "yes" is stored with status "1"; No and NA use "2" and "3".
                    // image_path is the path of the last capture made on this screen, or the
                    // stored value if none was made.
                    _dbAdapter.updateSurveyList(store_id, question_id, "yes", "1", feedback_value, sansar_ticket_value, image_path);

                    // Stored rows are replaced only when dataT has photos. With none, the existing
                    // rows for the question stay as they are.
                    if (dataT.size() > 0) {

                        _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);

                    }
                    for (int i = 0; i < dataT.size(); i++) {
                        _dbAdapter.insertSurveyImageList(store_id, question_id, dataT.get(i).sdcardPath);

                    }

                    // Reloading surveyList lets checkCompleteSurvey, which runs inside
                    // setSurveyFields, see this answer.
                    surveyList = _dbAdapter.getSurveyList(store_id);
                    _dbAdapter.close();
                    btnYES.setBackgroundColor(Color.parseColor("#FF682D"));
                    btnNO.setBackgroundColor(Color.parseColor("#C0C0C0"));
                    btnNA.setBackgroundColor(Color.parseColor("#C0C0C0"));
                    // Moving forward with flag 1 shows the next question and loads its photos from
                    // the database instead of keeping these.
                    position++;
                    flag = 1;
                    setSurveyFields();
                }
            }
        });

        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback_value = etFeedback.getText().toString();
                sansar_ticket_value = etSansarTicket.getText().toString();

                // Follows the same flow as Yes but uses the if-no mandates. For example, a
                // question whose image is mandatory only on No can be answered Yes with no photo.
                if (image_is_mandate_if_no.equals("yes") && dataT.size() == 0) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Attach Image", Toast.LENGTH_SHORT).show();
                } else if (sansar_ticket_is_mandate_if_no.equals("yes") && sansar_ticket_value.equals("")) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Enter " + sansar_ticket_text, Toast.LENGTH_SHORT).show();
                } else if (feedback_is_mandate_if_no.equals("yes") && feedback_value.equals("")) {
                    Toast.makeText(StoreReviewsActivity.this, "Please Enter " + feedback_text, Toast.LENGTH_SHORT).show();
                } else {
                    _dbAdapter.open();
                    // Saved as answer "no" with status "2", then the photos are written the same
                    // way as for Yes.
                    _dbAdapter.updateSurveyList(store_id, question_id, "no", "2", feedback_value, sansar_ticket_value, image_path);

                    if (dataT.size() > 0) {

                        _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);

                    }
                    for (int i = 0; i < dataT.size(); i++) {
                        _dbAdapter.insertSurveyImageList(store_id, question_id, dataT.get(i).sdcardPath);

                    }

                    surveyList = _dbAdapter.getSurveyList(store_id);
                    _dbAdapter.close();

                    btnNO.setBackgroundColor(Color.parseColor("#FF682D"));
                    btnYES.setBackgroundColor(Color.parseColor("#C0C0C0"));
                    btnNA.setBackgroundColor(Color.parseColor("#C0C0C0"));
                    position++;
                    flag = 1;
                    setSurveyFields();
                }
            }
        });

        btnNA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback_value = etFeedback.getText().toString();
                sansar_ticket_value = etSansarTicket.getText().toString();

                // NA checks no mandatory field before saving and stores answer "na" with status
                // "3".
                _dbAdapter.open();
                _dbAdapter.updateSurveyList(store_id, question_id, "na", "3", feedback_value, sansar_ticket_value, image_path);
                if (dataT.size() > 0) {

                    _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);

                }
                for (int i = 0; i < dataT.size(); i++) {
                    _dbAdapter.insertSurveyImageList(store_id, question_id, dataT.get(i).sdcardPath);

                }

                surveyList = _dbAdapter.getSurveyList(store_id);
                _dbAdapter.close();

                btnNA.setBackgroundColor(Color.parseColor("#FF682D"));
                btnYES.setBackgroundColor(Color.parseColor("#C0C0C0"));
                btnNO.setBackgroundColor(Color.parseColor("#C0C0C0"));
                position++;
                flag = 1;
                setSurveyFields();
            }
        });
        // The keyboard is hidden whenever a text box loses focus.
        etSansarTicket.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        etFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
    }

    /**
     * Builds a new adapter from the current dataT on each refresh and replaces the old one, so the
     * grid shows exactly the shown question's photos.
     */
    private void setGridView() {
        adapter = new GalleryAdapter(StoreReviewsActivity.this, imageLoader);
        adapter.addAll(dataT);
        adapter.setMultiplePick(false);
        gridGallery.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void initialize() {
        // Creates the helpers the rest of the screen relies on: network check, database access,
        // stored preferences and image compression.
        _connectionCheck = new NetworkConnectionCheck(this);
        _dbAdapter = new DbAdapter(this);
        _pref = new Pref(this);
        _objCompressCrop = new ImageCompressCrop(this);
        imgViewBack = findViewById(R.id.imgViewBack);
        imgViewPrevious = findViewById(R.id.imgViewPrevious);
        imgViewNext = findViewById(R.id.imgViewNext);
        llImgView = findViewById(R.id.llImgView);
        llSansarTicket = findViewById(R.id.llSansarTicket);
        llFeedback = findViewById(R.id.llFeedback);
        llBtnNA = findViewById(R.id.llBtnNA);
        tvQuestion = findViewById(R.id.tvQuestion);
        tvQuestionNo = findViewById(R.id.tvQuestionNo);
        tvDescription = findViewById(R.id.tvDescription);
        etSansarTicket = findViewById(R.id.etSansarTicket);
        etFeedback = findViewById(R.id.etFeedback);
        btnYES = findViewById(R.id.btnYES);
        btnNO = findViewById(R.id.btnNO);
        btnNA = findViewById(R.id.btnNA);

        gridGallery = findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(true);
        // This first adapter is replaced by setGridView on every refresh, and setGridView passes
        // the loader configured below.
        adapter = new GalleryAdapter(this, imageLoader);
        adapter.setMultiplePick(false);
        gridGallery.setAdapter(adapter);


        // Photos are cached on disk, scaled exactly to the target view and decoded as RGB_565,
        // which uses two bytes per pixel instead of four.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        // ImageLoader is a process-wide singleton. init applies this configuration, including the
        // weak memory cache, which lets the garbage collector reclaim cached bitmaps.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);


        tv_lastanswer = findViewById(R.id.tv_lastanswer);
        ll_lastanswer = findViewById(R.id.ll_lastanswer);

    }

    /**
     * Reads the store id from Pref and loads that store's questions before showing the one at
     * position.
     */
    private void getSurveyList() {

        _dbAdapter.open();
        store_id = _pref.getStoreId();
        surveyList = _dbAdapter.getSurveyList(store_id);
        _dbAdapter.close();
        setSurveyFields();
    }

    /**
     * Hides the soft keyboard attached to the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE at run time only on Android 6.0 and later, and only when it
     * is not yet granted. The answer arrives in onRequestPermissionsResult.
     */
    private void checkCamPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_EXTERNAL_STORAGE);

            }
        }
    }

    /**
     * Shows the question at position, or handles a move past either end. Out of range, it clamps
     * position, shows a toast, then shows either the upload offer or the unanswered numbers, and
     * returns without touching the displayed question. In range, it copies the row into the fields
     * and redraws the text, photos and buttons.
     */
    @SuppressLint("SetTextI18n")
    private void setSurveyFields() {

        // For example, with 10 questions, Next on the last one makes position 10, which is pulled
        // back to 9.
        if (position >= surveyList.size()) {

            position = surveyList.size() - 1;
            Toast.makeText(StoreReviewsActivity.this, "No More Questions.", Toast.LENGTH_SHORT).show();
            if (checkCompleteSurvey() == 1) {
                new SweetAlertDialog(StoreReviewsActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Confirmation...")
                        .setContentText("Are you sure to upload the survey?")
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

                                sDialog.setCancelable(false);
                                sDialog.setCanceledOnTouchOutside(false);
                                sDialog.dismiss();
                                submitSurveyList();
                            }
                        })
                        .show();

            } else {
                new SweetAlertDialog(StoreReviewsActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Please answer to question no. " + remaining_ques_no.toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();

            }
            return;


        } else if (position < 0) {
            // Shows the same choice as the end of the list: the upload offer when all questions
            // are answered, otherwise the unanswered numbers.
            position = 0;

            Toast.makeText(StoreReviewsActivity.this, "No Previous Questions.", Toast.LENGTH_SHORT).show();

            if (checkCompleteSurvey() == 1) {
                new SweetAlertDialog(StoreReviewsActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Confirmation...")
                        .setContentText("Are you sure to upload the survey?")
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

                                sDialog.setCancelable(false);
                                sDialog.setCanceledOnTouchOutside(false);
                                sDialog.dismiss();
                                submitSurveyList();
                            }
                        })
                        .show();

            } else {

                new SweetAlertDialog(StoreReviewsActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Oops...")
                        .setContentText("Please answer to question no. " + remaining_ques_no.toString())
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .show();

            }
            return;

        } else {
            // The text boxes and button colours are reset first, so nothing from the previous
            // question carries over.
            etSansarTicket.setText("");
            etFeedback.setText("");
            llImgView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            btnYES.setBackgroundColor(Color.parseColor("#C0C0C0"));
            btnNO.setBackgroundColor(Color.parseColor("#C0C0C0"));
            btnNA.setBackgroundColor(Color.parseColor("#C0C0C0"));

            store_id = surveyList.get(position).getStore_id();
            survey_id = surveyList.get(position).getSurvey_id();
            department_id = surveyList.get(position).getDepartment_id();
            question_id = surveyList.get(position).getQuestion_id();
            question = surveyList.get(position).getQuestion();
            description = surveyList.get(position).getDescription();
            na_applicable = surveyList.get(position).getNa_applicable();
            feedback_show = surveyList.get(position).getFeedback_show();
            feedback_text = surveyList.get(position).getFeedback_text();
            feedback_is_mandate = surveyList.get(position).getFeedback_is_mandate();
            feedback_is_mandate_if_no = surveyList.get(position).getFeedback_is_mandate_if_no();
            sansar_ticket_show = surveyList.get(position).getSansar_ticket_show();
            sansar_ticket_text = surveyList.get(position).getSansar_ticket_text();
            sansar_ticket_is_mandate = surveyList.get(position).getSansar_ticket_is_mandate();
            sansar_ticket_is_mandate_if_no = surveyList.get(position).getSansar_ticket_is_mandate_if_no();
            image_show = surveyList.get(position).getImage_show();
            image_is_mandate = surveyList.get(position).getImage_is_mandate();
            image_is_mandate_if_no = surveyList.get(position).getImage_is_mandate_if_no();
            answer = surveyList.get(position).getAnswer();
            status = surveyList.get(position).getStatus();
            feedback_value = surveyList.get(position).getFeedback_value();
            sansar_ticket_value = surveyList.get(position).getSansar_ticket_value();
            image_path = surveyList.get(position).getImage_path();

            tvQuestion.setText(question);
            // For position 2 out of 10 questions, this shows 3/10.
            tvQuestionNo.setText(String.valueOf(position + 1) + "/" + String.valueOf(surveyList.size()));
            tvDescription.setText(description);


            // The answer from the previous review is shown only when the row has one. Otherwise
            // its row is hidden.
            if (!surveyList.get(position).getLastAnswer().equalsIgnoreCase("")) {
                ll_lastanswer.setVisibility(View.VISIBLE);
                tv_lastanswer.setText(surveyList.get(position).getLastAnswer());
            } else {
                ll_lastanswer.setVisibility(View.GONE);
            }


            if (flag == 1) {

                // The question moved to is saved, so a resume comes back to it.
                _pref.saveSurveyPosition(position);
                // With flag 1, dataT is rebuilt from the stored rows alone, each entry with
                // isSelected set.
                dataT.clear();
                surveyImageList.clear();
                _dbAdapter.open();
                surveyImageList = _dbAdapter.getSurveyImageList(store_id, question_id);
                _dbAdapter.close();
                for (int i = 0; i < surveyImageList.size(); i++) {

                    CustomGallery cs = new CustomGallery();
                    cs.isSelected = true;
                    cs.sdcardPath = surveyImageList.get(i).getImage_path();
                    dataT.add(cs);

                }
            } else {


                // With flag 0, dataT is kept, so a photo just added by cameraAction survives. The
                // stored rows not already in it are appended after it, and then every row for this
                // question is rewritten from dataT. This is how a new capture reaches the database.
                surveyImageList.clear();
                _dbAdapter.open();
                surveyImageList = _dbAdapter.getSurveyImageList(store_id, question_id);
                _dbAdapter.close();
                for (int i = 0; i < surveyImageList.size(); i++) {

                    CustomGallery cs = new CustomGallery();
                    cs.sdcardPath = surveyImageList.get(i).getImage_path();
                    boolean shown = false;
                    for (CustomGallery cg : dataT) {
                        // Paths are compared exactly, so a capture already in dataT is not added a
                        // second time.
                        shown = shown || cg.sdcardPath.equals(cs.sdcardPath);
                    }
                    if (!shown) {
                        dataT.add(cs);
                    }

                }
                // For example, dataT holding [new] and stored rows [a, b] becomes [new, a, b], and
                // those three rows replace a and b in the database.
                _dbAdapter.open();
                if (surveyImageList.size() > 0) {
                    _dbAdapter.deleteSurveyImageListQuestionWise(store_id, question_id);
                }
                for (int i = 0; i < dataT.size(); i++) {
                    _dbAdapter.insertSurveyImageList(store_id, question_id, dataT.get(i).sdcardPath);
                }
                _dbAdapter.close();
            }

            Log.v("dataT size", String.valueOf(dataT.size()));
            setGridView();


            // Text restored from Pref before the camera takes priority and is used only once.
            // Otherwise the saved value fills the box, or the label text appears as a hint when
            // the value is empty.
            if (feedback_show.equals("yes")) {
                llFeedback.setVisibility(View.VISIBLE);
                if (!feedback_draft.equals("")) {
                    etFeedback.setText(feedback_draft);
                    feedback_draft = "";
                } else {
                    if (feedback_value.equals("")) {
                        etFeedback.setHint(feedback_text);
                    } else {
                        etFeedback.setText(feedback_value);
                    }
                }


            } else {
                llFeedback.setVisibility(View.GONE);
            }
            // The ticket box follows the same order as feedback: one-time draft first, then the
            // saved value, then the label as a hint.
            if (sansar_ticket_show.equals("yes")) {
                llSansarTicket.setVisibility(View.VISIBLE);

                if (!sansar_ticket_draft.equals("")) {
                    etSansarTicket.setText(sansar_ticket_draft);
                    sansar_ticket_draft = "";
                } else {
                    if (sansar_ticket_value.equals("")) {
                        etSansarTicket.setHint(sansar_ticket_text);
                    } else {
                        etSansarTicket.setText(sansar_ticket_value);
                    }
                }


            } else {
                llSansarTicket.setVisibility(View.GONE);

            }

            // The photo area and the NA button row appear only when the question enables them.
            if (image_show.equals("yes")) {
                llImgView.setVisibility(View.VISIBLE);
            } else {
                llImgView.setVisibility(View.GONE);
            }
            if (na_applicable.equals("yes")) {
                llBtnNA.setVisibility(View.VISIBLE);
            } else {
                llBtnNA.setVisibility(View.GONE);
            }
            // The stored answer's button is painted orange over the grey set above; an empty
            // answer leaves all three grey.
            if (answer.equals("yes")) {

                btnYES.setBackgroundColor(Color.parseColor("#FF682D"));

            } else if (answer.equals("no")) {
                btnNO.setBackgroundColor(Color.parseColor("#FF682D"));

            } else if (answer.equals("na")) {
                btnNA.setBackgroundColor(Color.parseColor("#FF682D"));

            }


        }
        // This runs after every refresh that shows a question (the branches above offer it
        // themselves), so once every question has an answer, any navigation or answer offers the
        // upload.
        if (checkCompleteSurvey() == 1) {
            new SweetAlertDialog(StoreReviewsActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Confirmation...")
                    .setContentText("Are you sure to upload the survey?")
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

                            sDialog.setCancelable(false);
                            sDialog.setCanceledOnTouchOutside(false);
                            sDialog.dismiss();
                            submitSurveyList();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns 1 when every question has a non-empty answer and 0 otherwise, leaving the 1-based
     * numbers of the unanswered ones in remaining_ques_no. For example, with the second and fifth
     * unanswered the builder holds "2,5," and ends as "2,5". An empty list returns 1 with an empty
     * string.
     */
    public int checkCompleteSurvey() {
        checkCompleteFlag = 1;
        remaining_ques_no = new StringBuilder();
        for (int i = 0; i < surveyList.size(); i++) {
            if (surveyList.get(i).getAnswer().equals("")) {
                checkCompleteFlag = 0;
                remaining_ques_no.append(i + 1).append(",");

            }


        }

        // drop the trailing comma
        if(remaining_ques_no.length()>0){

            remaining_ques_no.replace(remaining_ques_no.length() - 1, remaining_ques_no.length(), "");

        }

        return checkCompleteFlag;
    }


    /**
     * Passes every activity result to cameraAction, which filters on request code and result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraAction(requestCode, resultCode, data);
    }

    /**
     * Compresses the bitmap to JPEG in memory, inserts it into the shared media store under the
     * title "Title" and returns the parsed content URI string. The path is also shown in a toast.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = null;
        try {
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        } catch (NullPointerException e) {

            Toast.makeText(inContext, "Path not generate", Toast.LENGTH_SHORT).show();
            Toast.makeText(inContext, e.toString(), Toast.LENGTH_SHORT).show();

        }
        Toast.makeText(inContext, path, Toast.LENGTH_SHORT).show();
        return Uri.parse(path);
    }

    /**
     * Queries the given URI, moves to its first row and returns the DATA column, the file path
     * recorded by the media store.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Accepts only a successful result for request code 0. The camera has already written the file
     * made by createImageFile, so only its path is taken: it becomes image_path, saved with the
     * next answer, and is appended to dataT. onResume then refreshes with flag 0, which writes it
     * to the database.
     */
    private void cameraAction(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                Uri.fromFile(new File(currentPhotoPath));
                image_path = currentPhotoPath;
                CustomGallery cg = new CustomGallery();
                cg.sdcardPath = image_path;
                dataT.add(cg);

            } catch (OutOfMemoryError e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the whole survey as JSON and posts it. Without a network, an alert is shown and
     * firstUpload stays "false", so the user can try again from the next offer.
     */
    private void submitSurveyList() {

        if (firstUpload.equals("false")) {
            if (_connectionCheck.isNetworkAvailable()) {
                firstUpload = "true";
                try {
                    JSONObject surveyData = new JSONObject();
                    // Store, survey, status, question and department ids must be decimal integer
                    // strings for parseInt. A survey without questions has no survey id, so
                    // nothing is sent.
                    surveyData.put("storeId", Integer.parseInt(store_id));
                    surveyData.put("surveyId", Integer.parseInt(survey_id));
                    // Latitude and longitude come from the values last stored in Pref.
                    surveyData.put("lat", _pref.getLatitude());
                    surveyData.put("long", _pref.getLongitude());
                    JSONArray surveyReviewList = new JSONArray();
                    // Each question becomes one object whose keys mirror its columns, with status
                    // and both ids sent as integers and the rest as strings.
                    for (int i = 0; i < surveyList.size(); i++) {
                        JSONObject surveyObject = new JSONObject();
                        surveyObject.put("answer",surveyList.get(i).getAnswer());
                        surveyObject.put("status", Integer.parseInt(surveyList.get(i).getStatus()));
                        surveyObject.put("id", Integer.parseInt(surveyList.get(i).getQuestion_id()));
                        surveyObject.put("department_id", Integer.parseInt(surveyList.get(i).getDepartment_id()));
                        surveyObject.put("question", surveyList.get(i).getQuestion());
                        surveyObject.put("description", surveyList.get(i).getDescription());
                        surveyObject.put("NA_applicable", surveyList.get(i).getNa_applicable());
                        surveyObject.put("feedback_show", surveyList.get(i).getFeedback_show());
                        surveyObject.put("feedback_text", surveyList.get(i).getFeedback_text());
                        surveyObject.put("feedback_is_mandate", surveyList.get(i).getFeedback_is_mandate());
                        surveyObject.put("feedback_is_mandate_if_no", surveyList.get(i).getFeedback_is_mandate_if_no());
                        surveyObject.put("feedback_value", surveyList.get(i).getFeedback_value());
                        surveyObject.put("sansar_ticket_show", surveyList.get(i).getSansar_ticket_show());
                        surveyObject.put("sansar_ticket_text", surveyList.get(i).getSansar_ticket_text());
                        surveyObject.put("sansar_ticket_is_mandate", surveyList.get(i).getSansar_ticket_is_mandate());
                        surveyObject.put("sansar_ticket_is_mandate_if_no", surveyList.get(i).getSansar_ticket_is_mandate_if_no());
                        surveyObject.put("sansar_ticket_value", surveyList.get(i).getSansar_ticket_value());
                        surveyObject.put("image_show", surveyList.get(i).getImage_show());
                        surveyObject.put("image_is_mandate", surveyList.get(i).getImage_is_mandate());
                        surveyObject.put("image_is_mandate_if_no", surveyList.get(i).getImage_is_mandate_if_no());
                        surveyObject.put("is_mailsend", surveyList.get(i).getIs_mail_send());
                        surveyObject.put("created_at", surveyList.get(i).getCreated_at());

                        // Image rows are read from the database for each question rather than
                        // taken from dataT, so the photos saved for every question are included.
                        _dbAdapter.open();
                        ArrayList<SurveyItem> surveyReviewImageList = _dbAdapter.getSurveyImageList(store_id, surveyList.get(i).getQuestion_id());
                        _dbAdapter.close();

                        JSONArray image_valueList = new JSONArray();
                        for (int j = 0; j < surveyReviewImageList.size(); j++) {

                            JSONObject object = new JSONObject();
                            // Each photo is decoded at reduced size, encoded to JPEG at quality
                            // 100 and then to base64; Base64.DEFAULT inserts line breaks into the
                            // string.
                            Bitmap bitmap = convertToBitmapWithOriginal(surveyReviewImageList.get(j).getImage_path());
                            if (bitmap == null) {
                                continue; // the file is gone or unreadable, so this photo is left out
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] imageBytes = baos.toByteArray();
                            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                            object.put("image", encodedImage);
                            image_valueList.put(object);
                        }

                        surveyObject.put("image_value", image_valueList);

                        surveyReviewList.put(surveyObject);

                    }
                    surveyData.put("surveyReviewList", surveyReviewList);

                    JSONObject jsonObject = new JSONObject();
                    // The server receives a single object whose data member holds the store,
                    // survey, position and question list.
                    jsonObject.put("data", surveyData);
                    Log.e("submitdata", jsonObject.toString());
                    // The dialog stays up until onCompleted dismisses it.
                    setUpProgressDialog();
                    AsynctaskClass ac = new AsynctaskClass(StoreReviewsActivity.this);
                    ac.taskInterface = StoreReviewsActivity.this;
                    // The request path carries the access token from Pref as a query parameter.
                    // AsynctaskClass sends it and reports back through taskInterface.
                    String url = "survey/store?token=" + _pref.getAccessToken();
                    ac.requestVersionApi(jsonObject, url);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                _connectionCheck.getNetworkActiveAlert().show();
            }

        }
    }


    /**
     * Decodes a stored photo, heavily downsampled and turned upright according to its EXIF
     * orientation, for upload. Returns null when the file is missing or cannot be decoded.
     */
    public Bitmap convertToBitmapWithOriginal(String filePath) {
        File imageFile = new File(filePath);
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {

            // The decoder rounds the sample size down to a power of two, so 20 acts as 16. A 4000
            // by 3000 photo then decodes to about 250 by 188 pixels.
            options.inSampleSize = 20;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // A file that is missing, cannot be decoded or runs out of memory gives null, which the
        // caller skips.
        if (bm == null) {
            return null;
        }

        try {
            // The orientation tag defaults to ORIENTATION_NORMAL when the file has none.
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Orientations other than these three turns, the default ORIENTATION_NORMAL among
            // them, leave the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }

            // Returns a rotated copy with filtering on. With an identity matrix the same size
            // results, and no turn is applied.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                    true); // rotating bitmap


        } catch (IOException e) {
            e.printStackTrace();


        }
        // The size is computed only for the log.
        @SuppressLint("ObsoleteSdkInt") int sizeOfBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sizeOfBitmap = bm.getAllocationByteCount();
            Log.e("bitmapsize", String.valueOf(sizeOfBitmap));
        } else {
            sizeOfBitmap = bm.getByteCount();
            Log.e("bitmapsize", String.valueOf(sizeOfBitmap));
        }
        return bm;
    }

    /**
     * Shows a modal wait message that a touch outside does not close.
     */
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Nothing is done when the request starts; the dialog is already shown by submitSurveyList.
     */
    @Override
    public void onStarted() {

    }

    /**
     * Expects errNode with errCode and errMsg, and data with success and msg. Only errCode 0
     * together with success "true" clears local data. Any other outcome only shows the message and
     * keeps the local survey, so it can be sent again after a resume.
     */
    @Override
    public void onCompleted(JSONObject response) {
        Log.e("response", response.toString());
        progressDialog.dismiss();
        try {
            JSONObject errNode = response.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            if (errCode == 0) {
                JSONObject data = response.getJSONObject("data");
                String success = data.getString("success");
                String msg = data.getString("msg");
                if (success.equals("true")) {

                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();


                    // The store's answers and photo rows are deleted, so a finished survey is not
                    // kept on the device.
                    _dbAdapter.open();
                    _dbAdapter.deleteSurveyList(store_id);
                    _dbAdapter.deleteSurveyImageList(store_id);
                    _dbAdapter.close();

                    // The three shared store lists are emptied after a successful upload.
                    ConstantClass.storeListByDistance.clear();
                    ConstantClass.storeListByLastReview.clear();
                    ConstantClass.storeListByPending.clear();

                    // CLEAR_TOP removes the activities above MenuActivity when it is already in
                    // the back stack.
                    Intent intent = new Intent(StoreReviewsActivity.this, MenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();


                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A missing key or a type mismatch in the reply lands here. The progress dialog has
            // already been dismissed, so the screen stays usable.
            e.printStackTrace();
        }
    }

    /**
     * Handles the answer to the storage request made by checkCamPermission.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
                // On grant, the camera is opened to write into a new file, as from the grid, and
                // flag 0 keeps the capture in dataT when the screen resumes.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    flag = 0;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                                "in.taltanix.manyavarasm", createImageFile()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, CAMERA_PICTURE);
                    } catch (IOException ex) {
                        // If the file cannot be created, the camera is not started.
                    }
                } else {
                    // On denial, the user is told and no camera is started.
                    Toast.makeText(this, "Until you grant the permission, we canot get Images", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

}
