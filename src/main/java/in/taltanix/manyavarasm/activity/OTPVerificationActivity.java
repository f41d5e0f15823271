/*
 * Checks the one-time password the user types in. Submit posts the code with the stored user id to
 * the agent-details endpoint, and the resend link asks the server for a new code. Both requests go
 * through AsynctaskClass with this activity as callback. reqWebService records which request was
 * sent last so onCompleted parses the reply for that request. A successful check saves the name,
 * address and picture URL, sets the login flag to "2" and opens MenuActivity.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerificationActivity extends Activity implements AsynctaskInterface {
    private EditText etOTP;
    private Button btnSubmit;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    private ProgressDialog progressDialog;
    private LinearLayout llResendOTP;
    /**
     * Set just before each request is sent, so it always holds the kind of the most recent
     * request.
     */
    int reqWebService = 0; //0- get user details; 1- resend otp

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_otp_verification);

        initialize();
        onClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //initialize the initial components which is used
    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _pref = new Pref(this);

        etOTP = findViewById(R.id.etOTP);
        btnSubmit = findViewById(R.id.btnSubmit);
        llResendOTP = findViewById(R.id.llResendOTP);
    }

    //clicking the view
    private void onClick() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any other text, spaces included, is sent for
                // the server to check.
                if (!etOTP.getText().toString().equals("")) {
                    getUserDetails(); //the server checks the otp number and sends the user details to store in preference
                } else {
                    new SweetAlertDialog(OTPVerificationActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please Enter Correct OTP Number")
                            .show();
                }
            }
        });

        llResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP();
            }
        });
    }

    //api to get the agent details
    private void getUserDetails() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject userData = new JSONObject();
                // userId must be a decimal integer string, because parseInt throws otherwise and
                // only JSONException is caught. The OTP itself is sent as the raw entered text.
                userData.put("userId", Integer.parseInt(_pref.getUserId()));
                userData.put("otpNumber", etOTP.getText().toString());

                JSONObject post_dict = new JSONObject();
                post_dict.put("data", userData);

                // Must be set before the request is sent so that onCompleted takes the
                // verification branch.
                reqWebService = 0;
                setUpProgressDialog();
                AsynctaskClass asyncTask = new AsynctaskClass(this);
                asyncTask.taskInterface = this;
                asyncTask.requestVersionApi(post_dict, "authenticate/agent-details?token=" + _pref.getAccessToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    //api to resend the OTP
    private void resendOTP() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject userData = new JSONObject();
                userData.put("userId", Integer.parseInt(_pref.getUserId()));

                JSONObject post_dict = new JSONObject();
                post_dict.put("data", userData);

                // Value 1 sends the reply to the resend branch of onCompleted.
                reqWebService = 1;
                setUpProgressDialog();
                AsynctaskClass asyncTask = new AsynctaskClass(this);
                asyncTask.taskInterface = this;
                asyncTask.requestVersionApi(post_dict, "authenticate/resend-otp?token=" + _pref.getAccessToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    //showing the progress dialog
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onStarted() {

    }

    // reading the response from the api
    @Override
    public void onCompleted(JSONObject response) {
        // Assumes setUpProgressDialog ran for this request; the dialog closes before parsing,
        // whichever branch is taken.
        progressDialog.dismiss();

        if (reqWebService == 0) { //get the user details from API
            try {
                JSONObject jsonObjectErrNode = response.getJSONObject("errNode");
                int errCode = jsonObjectErrNode.getInt("errCode");
                String errMsg = jsonObjectErrNode.getString("errMsg");
                if (errCode == 0) {
                    JSONObject jsonObjectData = response.getJSONObject("data");
                    String first_name = jsonObjectData.getString("first_name");
                    String last_name = jsonObjectData.getString("last_name");
                    String address = jsonObjectData.getString("address");
                    String picture = jsonObjectData.getString("picture");

                    // first_name and last_name are joined with one space; an empty last_name
                    // leaves a trailing space.
                    _pref.saveName(first_name + " " + last_name);
                    _pref.saveAddress(address);
                    _pref.saveProfileImage(picture);
                    // Login flag "2" is written only after the server accepts the OTP, after name,
                    // address and picture are stored.
                    _pref.saveLoginFlag("2");

                    startActivity(new Intent(OTPVerificationActivity.this, MenuActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishes so that back from MenuActivity does not return to the OTP screen.
                    finish();
                } else {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { //resend the otp number from API
            try {
                JSONObject jsonObjectErrNode = response.getJSONObject("errNode");
                int errCode = jsonObjectErrNode.getInt("errCode");
                String errMsg = jsonObjectErrNode.getString("errMsg");
                if (errCode == 0) {
                    JSONObject jsonObjectData = response.getJSONObject("data");
                    boolean success = jsonObjectData.getBoolean("success");
                    String msg = jsonObjectData.getString("msg");
                    // On success the fixed "Please wait you will receive OTP in message" toast is
                    // shown instead of the server's msg; on failure the server's msg is shown.
                    if (success) {
                        Toast.makeText(this, "Please wait you will receive OTP in message", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
