/*
 * Searches stores by keyword and lists the matches. Tapping the search row hides the keyboard,
 * then either posts the keyword, user id and saved coordinates to stores/search through
 * AsynctaskClass, or shows an error dialog when the box is empty. onCompleted turns data.storeList
 * into StoreItem objects, binds them and caches them in ConstantClass.storeListBySearch. A tap on
 * a result publishes that cache and the position to ConstantClass and opens
 * StoreContactDetailsActivity with intentFrom set to "Search". Nothing is fetched when the view is
 * created; the list stays empty until the first search.
 */
package in.taltanix.manyavarasm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.activity.StoreContactDetailsActivity;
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
 * This fragment is AsynctaskClass's callback for each search. onStarted is a no-op, so onCompleted
 * does all the UI work.
 */
public class StoreLocatorFragment extends Fragment implements AsynctaskInterface {
    private ArrayList<StoreItem> storeListBySearch;
    private Pref _pref;
    private ListView lvStoreBySearch;
    private StoreAdapter storeAdapter;
    private NetworkConnectionCheck _connectionCheck;
    private View rootView;
    private ProgressBar progressBar;
    private LinearLayout llSearch;
    private EditText etSearchKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_store_locator, container, false);
        // onClick needs the views that initialize finds, so the order matters.
        initialize();
        onClick();
        return rootView;
    }

    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(getActivity());
        _pref = new Pref(getActivity());
        lvStoreBySearch = rootView.findViewById(R.id.lvStoreBySearch);
        progressBar = rootView.findViewById(R.id.progressBar);
        etSearchKeyword = rootView.findViewById(R.id.etSearchKeyword);
        llSearch = rootView.findViewById(R.id.llSearch);
    }

    private void onClick() {
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden even when the search is then rejected as empty.
                hideKeyboard(view);
                // Only an exactly empty box is rejected. A keyword of spaces passes and is sent
                // unchanged.
                if (!etSearchKeyword.getText().toString().equals(""))
                    storeListBySearch();
                else
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please Enter Search keyword")
                            .show();
            }
        });
        // Results are only reachable through this handler after onCompleted has bound them.
        lvStoreBySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // onCompleted sets ConstantClass.storeListBySearch to the very list it binds, so
                // the tapped position indexes the right store. No store id is saved to Pref on
                // this path; the shared list and position carry the selection.
                ConstantClass.storeList = ConstantClass.storeListBySearch;
                ConstantClass.storePosition = position;
                Intent intent = new Intent(getActivity(), StoreContactDetailsActivity.class);
                // This string is the only extra. The chosen store travels through
                // ConstantClass.storeList and storePosition.
                intent.putExtra("intentFrom", "Search");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    public void hideKeyboard(View view) {
        // The window token comes from the clicked view. The fragment must be attached, because
        // getActivity() is used here.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard to be hidden with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends {"data":{"userId":..,"searchKeyword":..,"lat":..,"long":..}} with no tab field, and
     * the token in the query string.
     */
    private void storeListBySearch() {
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject object = new JSONObject();
                // The saved user id must be numeric, for example "17" becomes 17. A
                // NumberFormatException is not caught by the JSONException handler.
                object.put("userId", Integer.parseInt(_pref.getUserId()));
                object.put("searchKeyword", etSearchKeyword.getText().toString());
                object.put("lat", _pref.getLatitude());
                object.put("long", _pref.getLongitude());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", object);
                Log.e("data", jsonObject.toString());
                // The results are hidden behind the spinner until onCompleted shows them again.
                setUpProgressDialog();
                AsynctaskClass asynctaskClass = new AsynctaskClass(getActivity());
                asynctaskClass.taskInterface = this;
                asynctaskClass.requestVersionApi(jsonObject, "stores/search?token=" + _pref.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            _connectionCheck.getNetworkActiveAlert().show();
    }

    /**
     * Hides the result list behind the progress bar; onCompleted swaps them back.
     */
    private void setUpProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
        lvStoreBySearch.setVisibility(View.GONE);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCompleted(JSONObject jsonObject) {
        Log.v("response", jsonObject.toString());
        // Reset before parsing, so a bad reply cannot leave the spinner showing.
        progressBar.setVisibility(View.GONE);
        lvStoreBySearch.setVisibility(View.VISIBLE);
        try {
            JSONObject errNode = jsonObject.getJSONObject("errNode");
            int errorCode = errNode.getInt("errCode");
            // errMsg is read before the code is checked, so a reply whose errNode lacks it fails
            // here even when errCode is 0.
            String errorMessage = errNode.getString("errMsg");
            if (errorCode == 0) {
                JSONObject dataNode = jsonObject.getJSONObject("data");
                // The array key here is storeList, not a tab name.
                JSONArray jsonArray = dataNode.getJSONArray("storeList");
                // Each search builds a new list. One malformed item throws and drops the whole
                // reply.
                storeListBySearch = new ArrayList<>();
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

                    storeListBySearch.add(storeItem);
                }
                // Both branches bind the new list and cache it, so a search with no matches clears
                // earlier results. For example, five results followed by a search with zero leaves
                // an empty list, an empty cache and a "No Records Found!" toast.
                if (storeListBySearch.size() > 0) {
                    storeAdapter = new StoreAdapter(getActivity(), storeListBySearch);
                    lvStoreBySearch.setAdapter(storeAdapter);
                    ConstantClass.storeListBySearch = storeListBySearch;
                } else {
                    storeAdapter = new StoreAdapter(getActivity(), storeListBySearch);
                    lvStoreBySearch.setAdapter(storeAdapter);
                    ConstantClass.storeListBySearch = storeListBySearch;
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // On any failure the previous results and the cache stay unchanged, and nothing is
            // shown to the user.
            e.printStackTrace();
        }
    }
}
