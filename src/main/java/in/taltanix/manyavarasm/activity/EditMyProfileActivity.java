/*
 * Shows the saved e-mail in an editable field and, when a non-empty value is submitted, posts it
 * with the user id to the profile endpoint through AsynctaskClass. AsynctaskClass reports back to
 * onCompleted through the AsynctaskInterface callback. The steps run in order: initialize, then
 * onClick wires the buttons, then updateProfile opens a progress dialog that onCompleted
 * dismisses. Pref is the shared state. It supplies the user id, token and current e-mail, and it
 * receives the new e-mail only after the server reports success, so a failed call leaves the
 * stored value as it was.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's e-mail on the server and in Pref; MyProfileFragment shows it on return.
 */
public class EditMyProfileActivity extends Activity implements AsynctaskInterface {
    private ImageView imgViewBack;
    private EditText etEmailId;
    private Button btnSubmit;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    /**
     * Created fresh by setUpProgressDialog for each request and dismissed in onCompleted; it stays
     * null until the first submit.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_my_profile);

        initialize();
        onClick();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-slide pair reverses the slide_in_right/slide_out_left pair that these
        // activities use when moving forward.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _pref = new Pref(this);

        imgViewBack = findViewById(R.id.imgViewBack);
        etEmailId = findViewById(R.id.etEmailId);
        btnSubmit = findViewById(R.id.btnSubmit);
        // Prefilled from Pref, so submitting unchanged text resends the current address.
        etEmailId.setText(_pref.getEmailId());
    }

    private void onClick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected; text of spaces passes and is sent as
                // typed.
                if (etEmailId.getText().toString().equals("")) {
                    new SweetAlertDialog(EditMyProfileActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please Enter Email Id")
                            .show();
                } else {
                    updateProfile();
                }
            }
        });
    }

    //api to update the e-mail
    private void updateProfile() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject data = new JSONObject();
                // The server gets the user id as a JSON number, so the string kept in Pref is
                // parsed first.
                data.put("userId", Integer.parseInt(_pref.getUserId()));
                data.put("email", etEmailId.getText().toString());

                JSONObject mainObj = new JSONObject();
                mainObj.put("data", data);

                // The dialog is shown before the request starts, so onCompleted has a dialog to
                // dismiss.
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(this);
                asynctaskClass.taskInterface = this;
                // The access token travels in the query string, not in the JSON body.
                asynctaskClass.requestVersionApi(mainObj, "user/update-profile?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network nothing is sent and no dialog is opened.
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(JSONObject response) {
        // The response must hold errNode with errCode and errMsg. If any key is missing or has the
        // wrong type, the catch only logs it and the screen stays open.
        progressDialog.dismiss();
        try {
            JSONObject errNode = response.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            // errCode 0 means the call went through; data.msg is then shown whatever data.success
            // says.
            if (errCode == 0) {
                JSONObject data = response.getJSONObject("data");
                String msg = data.getString("msg");
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                // Only when success is true is the field's text copied into Pref and the screen
                // closed; on false the user stays and can edit again.
                if (data.getBoolean("success")) {
                    _pref.saveEmailId(etEmailId.getText().toString());
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
                }
            } else {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
