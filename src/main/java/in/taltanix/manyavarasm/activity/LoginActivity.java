/*
 * Starts location tracking, then skips to MenuActivity when Pref's login flag is "2"; otherwise it
 * waits for a mobile number. login posts the number through AsynctaskClass. onCompleted, reached
 * through AsynctaskInterface, stores the returned user id, token, e-mail and user type, together
 * with the typed number, in Pref. It then sets the flag to "1" and opens OTPVerificationActivity.
 * On Android 6.0 and later the location permission is asked for first, and
 * onRequestPermissionsResult runs startLocationUpdates again once it is granted.
 */
package in.taltanix.manyavarasm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * The launcher. Starts the device location source, goes straight to the menu once the OTP was
 * verified (login flag "2"), else sends the mobile number and opens the OTP screen.
 */
public class LoginActivity extends Activity implements AsynctaskInterface {
    private EditText etMobileNo;
    private Button btnLogin;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    private ProgressDialog progressDialog;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        initialize();
        // Runs before the flag check, so tracking starts on every launch, including the direct
        // jump to the menu.
        startLocationUpdates();
        // Only "2" skips the form; the "1" that onCompleted writes still leads to the form on a
        // later launch.
        if (_pref.getLoginFlag().equals("2")) {
            startActivity(new Intent(LoginActivity.this, MenuActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            // Returning here keeps onClick from wiring the button of a screen that is already
            // finishing.
            return;
        }
        onClick();
    }

    //initialize the initial components which is used
    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _pref = new Pref(this);

        etMobileNo = findViewById(R.id.etMobileNo);
        btnLogin = findViewById(R.id.btnLogin);
    }

    //each location fix is saved for the store lists and the store check-in
    private void startLocationUpdates() {
        // Below API 23 permissions are granted at install, so the runtime check is made only from
        // 23 up. When the permission is missing, the method asks for it and returns, and
        // onRequestPermissionsResult calls back in.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        // the application context keeps the listener alive after this screen finishes
        final Pref pref = new Pref(getApplicationContext());
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Coordinates are stored as strings, e.g. 12.5 becomes "12.5";
                // StoreListMapActivity parses them back with Double.parseDouble.
                pref.saveLatitude(String.valueOf(location.getLatitude()));
                pref.saveLongitude(String.valueOf(location.getLongitude()));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Every provider the manager knows is asked for updates with zero minimum time and
        // distance, so each fix from any of them overwrites the last saved one.
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check covers a cancelled request, which returns empty arrays; on denial,
        // tracking stays off until onCreate runs again.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    //clicking the view
    private void onClick() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobileNo.getText().toString().equals("")) {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please Enter Mobile Number")
                            .show();
                } else {
                    login();
                }
            }
        });
    }

    //api to log in with the mobile number
    private void login() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject userData = new JSONObject();
                // The number is sent exactly as typed, without trimming or a format check.
                userData.put("mobileNo", etMobileNo.getText().toString());

                JSONObject post_dict = new JSONObject();
                post_dict.put("data", userData);

                setUpProgressDialog();
                AsynctaskClass asyncTask = new AsynctaskClass(this);
                asyncTask.taskInterface = this;
                // This endpoint takes no token, because the token is only issued in this response.
                asyncTask.requestVersionApi(post_dict, "authenticate/login");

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
        // Dismissed first, so the dialog closes whether the response parses or not.
        progressDialog.dismiss();

        try {
            JSONObject jsonObjectErrNode = response.getJSONObject("errNode");
            int errCode = jsonObjectErrNode.getInt("errCode");
            String errMsg = jsonObjectErrNode.getString("errMsg");
            // errCode 0 means success. A missing key in data throws into the catch, which only
            // logs, and the remaining Pref writes and the navigation are skipped.
            if (errCode == 0) {
                JSONObject jsonObjectData = response.getJSONObject("data");

                // userId arrives as an int and is stored as a string; EditMyProfileActivity parses
                // it back before sending.
                _pref.saveUserId(String.valueOf(jsonObjectData.getInt("userId")));
                _pref.saveAccessToken(jsonObjectData.getString("token"));
                // The mobile number comes from the input field, not from the response.
                _pref.saveMobileNo(etMobileNo.getText().toString());
                _pref.saveEmailId(jsonObjectData.getString("email"));
                _pref.saveusertype(jsonObjectData.getString("usertype"));
                _pref.saveLoginFlag("1");

                Intent intent = new Intent(LoginActivity.this, OTPVerificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish removes the login screen, so back from the OTP screen does not return
                // here.
                finish();
            } else {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
