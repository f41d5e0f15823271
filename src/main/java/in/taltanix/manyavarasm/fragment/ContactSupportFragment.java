/*
 * Sends a free-text support query to the server and reacts to the reply. The submit button checks
 * that the query is not empty, then contactSupport builds the request, shows a progress dialog and
 * registers this fragment as the callback. onCompleted dismisses the dialog and parses the reply.
 * On success it returns to the menu screen; otherwise it shows the server's message and stays on
 * the form.
 */
package in.taltanix.manyavarasm.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSupportFragment extends Fragment implements AsynctaskInterface {

    private View rootView;
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    private ProgressDialog progressDialog;
    private EditText etQuery;
    private Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        initialize();
        onClick();
        return rootView;
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(getActivity());
        _pref = new Pref(getActivity());
        etQuery = rootView.findViewById(R.id.etQuery);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
    }

    private void onClick() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; the text is not trimmed.
                if (etQuery.getText().toString().equals("")) {
                    SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Oops...")
                            .setContentText("Please Enter Your Query")
                            .show();
                } else {
                    contactSupport();
                }
            }
        });
    }

    /**
     * The body holds only the query text under "data". The access token goes in the URL, and no
     * user id is added here.
     */
    private void contactSupport() {
        if (_connectionCheck.isNetworkAvailable()) {
            JSONObject inputJson = new JSONObject();
            try {
                inputJson.put("query", etQuery.getText().toString());
                JSONObject inputObj = new JSONObject();
                inputObj.put("data", inputJson);
                // The dialog is shown only after the JSON is built, so a JSONException leaves no
                // dialog on screen.
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(inputObj, "user/contact-support?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.v("response", response.toString());
        // Dismissed before parsing, so any parse failure still removes the dialog.
        progressDialog.dismiss();
        try {
            JSONObject errNode = response.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            if (errCode == 0) {
                JSONObject dataNode = response.getJSONObject("data");
                // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value
                // throws and falls to the catch below.
                boolean success = dataNode.getBoolean("success");
                String msg = dataNode.getString("msg");
                if (success) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    etQuery.setText("");
                    Intent intent = new Intent(getActivity(), MenuActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a menu activity already in the task, closing
                    // the activities above it rather than stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing after the transition is set lets the slide animation apply as this
                    // screen closes.
                    getActivity().finish();
                } else {
                    // A reply with success false still shows its message and clears the field, but
                    // keeps the user on the form.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    etQuery.setText("");
                }
            } else {
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                etQuery.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
