/*
 * Lists stores ordered by distance in a ListView and opens a store's issues screen on tap. The
 * parsed list is cached in ConstantClass.storeListByDistance. When onCreateView finds that cache
 * non-empty, it shows the cache without any network call; otherwise it requests the "distance" tab
 * from the stores endpoint using the saved coordinates. A tapped row is recorded in
 * ConstantClass.storeList, storePosition and the saved store id before StoreIssuesActivity starts.
 */
package in.taltanix.manyavarasm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.activity.StoreIssuesActivity;
import in.taltanix.manyavarasm.adapter.StoreAdapter;
import in.taltanix.manyavarasm.bean.StoreItem;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreByDistanceFragment extends Fragment implements AsynctaskInterface {

    private View rootView;
    private ListView lvStoreByDistance;
    private StoreAdapter storeAdapter;
    private ProgressBar progressBar;
    private NetworkConnectionCheck _connectionCheck;
    private ArrayList<StoreItem> storeListByDistance;
    private ArrayList<StoreItem> storeListByPending;
    private Pref _pref;
    private ArrayList<StoreItem> storeListByLastReview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_by_distance, container, false);
        initialize();
        onClick();
        // A non-empty cache skips the request. An empty one, including a previous reply with no
        // stores, triggers a fresh fetch each time the view is created.
        if (ConstantClass.storeListByDistance.size() > 0) {
            progressBar.setVisibility(View.GONE);
            lvStoreByDistance.setVisibility(View.VISIBLE);
            storeAdapter = new StoreAdapter(getActivity(), ConstantClass.storeListByDistance);
            lvStoreByDistance.setAdapter(storeAdapter);
        } else {
            storeListByDistance();
            Log.e("map", _pref.getLatitude());
            Log.e("long", _pref.getLongitude());
        }
        return rootView;
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(getActivity());
        _pref = new Pref(getActivity());
        lvStoreByDistance = rootView.findViewById(R.id.lvStoreByDistance);
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    private void onClick() {
        lvStoreByDistance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The next screen reads the list and the position from ConstantClass, so both are
                // set before startActivity. The store id is also persisted through Pref.
                ConstantClass.storeList = ConstantClass.storeListByDistance;
                ConstantClass.storePosition = position;
                _pref.saveStoreId(ConstantClass.storeList.get(position).getId());
                Intent intent = new Intent(getActivity(), StoreIssuesActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Sends the user id as an integer parsed from the stored string, the saved latitude and
     * longitude as strings, and "distance" as the tab.
     */
    private void storeListByDistance() {
        if (_connectionCheck.isNetworkAvailable()) {
            JSONObject inputJson = new JSONObject();
            try {
                inputJson.put("userId", Integer.parseInt(_pref.getUserId()));
                inputJson.put("lat", _pref.getLatitude());
                inputJson.put("long", _pref.getLongitude());
                inputJson.put("tab", "distance");
                JSONObject inputObj = new JSONObject();
                inputObj.put("data", inputJson);
                Log.v("data", inputObj.toString());
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(inputObj, "stores?token=" + _pref.getAccessToken());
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
     * Unlike the other fragments, this uses the layout's inline ProgressBar: it shows the bar and
     * hides the list until onCompleted swaps them back.
     */
    private void setUpProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
        lvStoreByDistance.setVisibility(View.GONE);
    }

    @Override
    public void onCompleted(JSONObject response) {
        Log.e("responsedis", response.toString());
        // The list is made visible before parsing, so an error or an empty reply leaves an empty
        // list on screen instead of the spinner.
        progressBar.setVisibility(View.GONE);
        lvStoreByDistance.setVisibility(View.VISIBLE);
        try {
            JSONObject errNode = response.getJSONObject("errNode");
            int errCode = errNode.getInt("errCode");
            String errMsg = errNode.getString("errMsg");
            if (errCode == 0) {
                JSONObject dataNode = response.getJSONObject("data");
                // Each store needs every key read below, including the nested "contact" object.
                // One missing key jumps to the catch, and the cache and adapter are then left
                // unchanged.
                JSONArray jsonArray = dataNode.getJSONArray("distance");
                storeListByDistance = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StoreItem storeItem = new StoreItem();
                    // The numeric id is kept as a string in StoreItem.
                    storeItem.setId(String.valueOf(jsonObject.getInt("id")));
                    storeItem.setName(jsonObject.getString("store"));
                    storeItem.setAddress(jsonObject.getString("address"));
                    storeItem.setLatitude(jsonObject.getString("latitude"));
                    storeItem.setLongitude(jsonObject.getString("longitude"));
                    storeItem.setDistance(jsonObject.getString("distance"));
                    storeItem.setTotalReview(jsonObject.getString("total_review"));
                    storeItem.setLastReviewed(jsonObject.getString("last_reviewed"));
                    storeItem.setLastReviewedBy(jsonObject.getString("last_reviewed_by"));
                    storeItem.setLastReviewedOn(jsonObject.getString("last_reviewed_time"));
                    JSONObject contactObj = jsonObject.getJSONObject("contact");
                    storeItem.setContactName(contactObj.getString("name"));
                    storeItem.setContactEmail(contactObj.getString("email"));
                    storeItem.setContactNumber(contactObj.getString("number"));
                    storeListByDistance.add(storeItem);
                }
                // The cache is replaced only after every item parses, so later visits reuse this
                // list, even when it is empty.
                ConstantClass.storeListByDistance = storeListByDistance;
                // With zero stores no adapter is set, so any adapter from the cached path stays
                // attached.
                if (storeListByDistance.size() > 0) {
                    storeAdapter = new StoreAdapter(getActivity(), storeListByDistance);
                    lvStoreByDistance.setAdapter(storeAdapter);
                }
            } else {
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
