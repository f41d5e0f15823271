/*
 * Shows the stores the user last reviewed as a tappable list. onCreateView inflates the layout,
 * looks up the views and attaches the tap handler. It then reuses
 * ConstantClass.storeListByLastReview when that list is non-empty; otherwise storeListByLastReview
 * posts a request with tab "reviewed" through AsynctaskClass, with this fragment as the callback.
 * onCompleted turns the data.last_reviewed array into StoreItem objects, caches them in
 * ConstantClass and binds a StoreAdapter. A tap publishes the cached list and the position to
 * ConstantClass, saves the store id in Pref and opens StoreIssuesActivity.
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

/**
 * Implements AsynctaskInterface so AsynctaskClass can report back, since storeListByLastReview
 * hands it this fragment. onStarted is empty, so all reply handling happens in onCompleted.
 */
public class StoreByLastReviewFragment extends Fragment implements AsynctaskInterface {
    private ArrayList<StoreItem> storeListByLastReview, storeListByPending, storeListByDistance;
    private Pref _pref;
    private ListView lvStoreByLastReview;
    private StoreAdapter storeAdapter;
    private NetworkConnectionCheck _connectionCheck;
    private View rootView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_store_by_last_review, container, false);
        // initialize must run before onClick and before the cache check, because both use the
        // views it looks up.
        initialize();
        onClick();
        // ConstantClass.storeListByLastReview must not be null here. A cached empty list, for
        // example from a reply with zero stores, counts as no cache, so every new view triggers a
        // fresh request.
        if (ConstantClass.storeListByLastReview.size() > 0) {
            progressBar.setVisibility(View.GONE);
            lvStoreByLastReview.setVisibility(View.VISIBLE);
            // The adapter wraps the same shared list that the tap handler indexes, so positions
            // match.
            storeAdapter = new StoreAdapter(getActivity(), ConstantClass.storeListByLastReview);
            lvStoreByLastReview.setAdapter(storeAdapter);
        } else
            storeListByLastReview();
        return rootView;
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(getActivity());
        _pref = new Pref(getActivity());
        lvStoreByLastReview = rootView.findViewById(R.id.lvStoreByLastReview);
        progressBar = rootView.findViewById(R.id.progressBar);
    }

    private void onClick() {
        lvStoreByLastReview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both fill paths set ConstantClass.storeListByLastReview to the list the adapter
                // shows, so position N is the Nth visible store. The list and index are published
                // before the activity starts.
                ConstantClass.storeList = ConstantClass.storeListByLastReview;
                ConstantClass.storePosition = position;
                // The id is kept as a string, for example server id 42 is saved as "42".
                _pref.saveStoreId(ConstantClass.storeList.get(position).getId());
                startActivity(new Intent(getActivity(), StoreIssuesActivity.class));
                // getActivity() is non-null only while the fragment is attached, which holds while
                // its list can receive taps.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Sends {"data":{"userId":..,"lat":..,"long":..,"tab":"reviewed"}} to stores, with the access
     * token in the query string. Only JSONException is caught.
     */
    private void storeListByLastReview() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject object = new JSONObject();
                // The stored user id must be a decimal string, for example "17" is sent as the
                // number 17. A non-numeric value throws NumberFormatException, which the catch
                // below does not handle.
                object.put("userId", Integer.parseInt(_pref.getUserId()));
                object.put("lat", _pref.getLatitude());
                object.put("long", _pref.getLongitude());
                object.put("tab", "reviewed");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", object);
                // The list is hidden before the request goes out and stays hidden until
                // onCompleted runs.
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(jsonObject, "stores?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            _connectionCheck.getNetworkActiveAlert().show();
    }

    /**
     * Swaps the list for the inline progress bar; onCompleted swaps them back.
     */
    private void setUpProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
        lvStoreByLastReview.setVisibility(View.GONE);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(JSONObject jsonObject) {
        Log.v("response", jsonObject.toString());
        // Visibility is restored before parsing, so an error reply or a parse failure still hides
        // the spinner.
        progressBar.setVisibility(View.GONE);
        lvStoreByLastReview.setVisibility(View.VISIBLE);
        try {
            // An errCode of 0 means success. Any other code shows errMsg as a toast and leaves the
            // list and the cache untouched.
            JSONObject errNode = jsonObject.getJSONObject("errNode");
            int errorCode = errNode.getInt("errCode");
            String errorMessage = errNode.getString("errMsg");
            if (errorCode == 0) {
                JSONObject dataNode = jsonObject.getJSONObject("data");
                JSONArray jsonArray = dataNode.getJSONArray("last_reviewed");
                Log.e("review", jsonArray.toString());
                // A new list is built for each reply, so old items are never merged in. A missing
                // key or a wrong type throws inside the loop, and the partial list is dropped
                // without touching the cache or the adapter.
                storeListByLastReview = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject storeObj = jsonArray.getJSONObject(i);
                    StoreItem storeItem = new StoreItem();
                    storeItem.setId(String.valueOf(storeObj.getInt("id")));
                    storeItem.setName(storeObj.getString("store"));
                    storeItem.setAddress(storeObj.getString("address"));
                    storeItem.setLatitude(storeObj.getString("latitude"));
                    storeItem.setLongitude(storeObj.getString("longitude"));
                    storeItem.setDistance(storeObj.getString("distance"));
                    storeItem.setTotalReview(storeObj.getString("total_review"));
                    storeItem.setLastReviewed(storeObj.getString("last_reviewed"));
                    storeItem.setLastReviewedBy(storeObj.getString("last_reviewed_by"));
                    storeItem.setLastReviewedOn(storeObj.getString("last_reviewed_time"));
                    // Contact
                    JSONObject contactObj = storeObj.getJSONObject("contact");
                    storeItem.setContactName(contactObj.getString("name"));
                    storeItem.setContactEmail(contactObj.getString("email"));
                    storeItem.setContactNumber(contactObj.getString("number"));

                    storeListByLastReview.add(storeItem);
                }
                // The cache is replaced even when the reply is empty, so the next onCreateView
                // fetches again.
                ConstantClass.storeListByLastReview = storeListByLastReview;
                // An empty reply binds nothing, so any adapter bound earlier keeps showing its
                // items.
                if (storeListByLastReview.size() > 0) {
                    storeAdapter = new StoreAdapter(getActivity(), storeListByLastReview);
                    lvStoreByLastReview.setAdapter(storeAdapter);
                }
            } else
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Every failure is only logged. The user sees the list as it was, with the spinner
            // already hidden.
            e.printStackTrace();
        }
    }
}
