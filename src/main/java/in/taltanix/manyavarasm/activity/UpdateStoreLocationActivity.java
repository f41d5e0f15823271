/*
 * Shows the selected store and the user's last saved coordinates, and on a tap posts those
 * coordinates with the store id to the store location endpoint. The store is fetched once in
 * initialize from ConstantClass, while the shown coordinates are re-read from Pref in each
 * onResume. updateLocation copies the coordinates into fields before sending. On success
 * onCompleted writes exactly those copies into the shared StoreItem, so the in-memory list matches
 * what the server received even if Pref changed meanwhile. It then opens StoreIssuesActivity and
 * finishes.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.bean.StoreItem;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the user's current coordinates as the location of the selected store, then returns to
 * the store's issues.
 */
public class UpdateStoreLocationActivity extends Activity implements AsynctaskInterface {
    private ImageView imgViewBack;
    private TextView tvStoreName, tvStoreAddress, tvLatitude, tvLongitude;
    private Button btnUpdateLocation;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    private ProgressDialog progressDialog;
    /**
     * The same object held in ConstantClass.storeList, so setting its coordinates changes the list
     * that the other screens read.
     */
    private StoreItem storeItem;
    /**
     * Snapshot of the coordinates sent with the last request; both stay empty until the first tap.
     */
    private String latitude = "", longitude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_store_location);

        initialize();
        onClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so a newer fix saved to Pref shows after the user comes back to
        // this screen.
        setStoreData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _pref = new Pref(this);
        // Requires a valid ConstantClass.storePosition at creation; a later change of the index
        // does not affect this screen.
        storeItem = ConstantClass.storeList.get(ConstantClass.storePosition);

        imgViewBack = findViewById(R.id.imgViewBack);
        tvStoreName = findViewById(R.id.tvStoreName);
        tvStoreAddress = findViewById(R.id.tvStoreAddress);
        tvLatitude = findViewById(R.id.tvLatitude);
        tvLongitude = findViewById(R.id.tvLongitude);
        btnUpdateLocation = findViewById(R.id.btnUpdateLocation);
    }

    private void setStoreData() {
        tvStoreName.setText(storeItem.getName());
        tvStoreAddress.setText(storeItem.getAddress());
        tvLatitude.setText("Your latitude: " + _pref.getLatitude());
        tvLongitude.setText("Your longitude: " + _pref.getLongitude());
    }

    private void onClick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnUpdateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no confirmation step; each tap sends a new request.
                updateLocation();
            }
        });
    }

    //api to save the user's position as the store's location
    private void updateLocation() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                // Copied before sending so that onCompleted stores the values that were sent, not
                // whatever Pref holds when the reply arrives.
                latitude = _pref.getLatitude();
                longitude = _pref.getLongitude();
                JSONObject data = new JSONObject();
                // The store id is sent as a number, so getId's string is parsed; lat and long go
                // out as the strings kept in Pref.
                data.put("storeId", Integer.parseInt(storeItem.getId()));
                data.put("lat", latitude);
                data.put("long", longitude);

                JSONObject mainObj = new JSONObject();
                mainObj.put("data", data);

                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(this);
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(mainObj, "stores/update-location?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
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
        // Dismissed first, so the dialog closes even when parsing fails below.
        progressDialog.dismiss();
        try {
            JSONObject errNode = response.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            if (errCode == 0) {
                JSONObject data = response.getJSONObject("data");
                String success = data.getString("success");
                String msg = data.getString("msg");
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                // success is read as a string and compared with "true"; Android's getString turns
                // a JSON boolean true into "true", so both forms pass.
                if (success.equals("true")) {
                    storeItem.setLatitude(latitude);
                    storeItem.setLongitude(longitude);
                    // Opens StoreIssuesActivity anew instead of returning to an earlier screen,
                    // and finish removes this screen from the stack.
                    startActivity(new Intent(UpdateStoreLocationActivity.this, StoreIssuesActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
