/*
 * Shows an attendance form: a spinner of reasons loaded from the server, a remarks field and a
 * submit button. onCreateView finds the views, requests the reason list, then attaches listeners.
 * The fragment is the callback for both network calls, so the single onCompleted method handles
 * the reason list and the submit result. It tells them apart by whether the data node carries
 * "attendancetypes". Choosing a spinner entry stores the matching reason id in spinnerid, which
 * the submit request then sends as type_id.
 */
package in.taltanix.manyavarasm.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.activity.MenuActivity;
import in.taltanix.manyavarasm.bean.AttendanceReason;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment implements AsynctaskInterface {

    private View rootView;
    private Spinner spReason;
    private NetworkConnectionCheck _connectionCheck;
    private Button btnSubmit;
    private EditText etRemarks;
    private ProgressDialog progressDialog;
    private Pref _pref;
    private ArrayAdapter<String> spReasonAdapter;
    private String item;
    /**
     * Spinner labels, filled in the same order as attendanceReasons, so index i in both lists
     * refers to the same reason.
     */
    private ArrayList<String> categories;
    private ArrayList<AttendanceReason> attendanceReasons = new ArrayList<>();
    /**
     * Id of the selected reason; it stays 0 until a spinner selection matches an entry.
     */
    private int spinnerid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        // initialize must run before ReasonFetch, because the fetch uses _connectionCheck and
        // _pref and the response appends to categories.
        initialize();
        ReasonFetch();
        onClick();
        return rootView;
    }

    private void initialize() {
        spReason = rootView.findViewById(R.id.spReason);
        _connectionCheck = new NetworkConnectionCheck(getActivity());
        _pref = new Pref(getActivity());
        etRemarks = rootView.findViewById(R.id.etRemarks);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        categories = new ArrayList<>();
    }


    private void onClick() {
        spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Scans for the label equal to the selected text and takes the id at the same
                // index. With labels ["Leave", "Half Day"] and reasons {3, "Leave"}, {7, "Half
                // Day"}, picking "Half Day" matches at i = 1 and sets spinnerid to 7.
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).equals(spReason.getSelectedItem().toString())) {
                        if (categories.get(i).equals(attendanceReasons.get(i).getName())) {
                            spinnerid = attendanceReasons.get(i).getId();
                            Log.e("id", String.valueOf(spinnerid));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedItem is null while no adapter is set, which covers a failed or
                // pending reason fetch. Remarks are not trimmed, so text made only of spaces
                // passes this check.
                if (spReason.getSelectedItem() == null
                        || spReason.getSelectedItem().toString().equals("") || etRemarks.getText().toString().equals("")) {
                    SweetAlertDialog errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Oops..")
                            .setContentText("Enter Reason and Remarks")
                            .show();
                } else {
                    AttendanceSubmit();
                }
            }
        });
    }

    /**
     * Sends {"data": {"userId": ...}} with the access token as a URL parameter. The reply reaches
     * onCompleted, which fills the spinner.
     */
    private void ReasonFetch() {
        if (_connectionCheck.isNetworkAvailable()) {
            JSONObject inputJson = new JSONObject();
            try {
                inputJson.put("userId", _pref.getUserId());
                JSONObject input = new JSONObject();
                input.put("data", inputJson);
                Log.e("data", input.toString());
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(input, "attendance/get-attendancetype?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    @Override
    public void onStarted() {
    }

    /**
     * A new dialog is created for each request and stored in the single progressDialog field that
     * onCompleted dismisses.
     */
    private void setUpProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void AttendanceSubmit() {
        if (_connectionCheck.isNetworkAvailable()) {
            JSONObject inputJson = new JSONObject();
            try {
                inputJson.put("userId", _pref.getUserId());
                // Sends the id set by the spinner listener, or 0 if no selection matched.
                inputJson.put("type_id", spinnerid);
                inputJson.put("remarks", etRemarks.getText().toString());
                JSONObject input = new JSONObject();
                input.put("data", inputJson);
                Log.e("input", input.toString());
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(input, "attendance/store-attendance?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            _connectionCheck.getNetworkActiveAlert().show();
        }
    }

    /**
     * The dialog is dismissed before parsing, so a malformed response still clears it. When
     * errCode is nonzero, its errMsg is shown.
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
                JSONObject dataNode = response.getJSONObject("data");
                // A reason-list reply has "attendancetypes"; any other successful reply is treated
                // as the submit result.
                if (dataNode.has("attendancetypes")) {
                    JSONArray jsonArray = dataNode.getJSONArray("attendancetypes");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int attendanceId = jsonObject.getInt("id");
                        String attendanceName = jsonObject.getString("name");
                        categories.add(attendanceName);
                        AttendanceReason attendanceReason = new AttendanceReason();
                        attendanceReason.setId(attendanceId);
                        attendanceReason.setName(attendanceName);
                        attendanceReasons.add(attendanceReason);
                    }
                    // The adapter is built only after the loop, so the spinner receives the
                    // complete list at once.
                    spReasonAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories);
                    spReason.setAdapter(spReasonAdapter);
                } else {
                    // The flag is read as a string, so both a JSON true and the text "true" count
                    // as success. Any other value leaves the screen unchanged and shows nothing.
                    String flag=dataNode.getString("success");
                   if(flag.equals("true"))
                   {
                       String msg=dataNode.getString("msg");
                       Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                       // On success the menu screen opens and the host activity finishes, so Back
                       // does not return to the form.
                       Intent intent=new Intent(getActivity(),MenuActivity.class);
                       startActivity(intent);
                       getActivity().finish();
                   }
                }
            } else {
                // Shows the server's message for any nonzero errCode, whichever request produced
                // it.
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
