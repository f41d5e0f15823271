/*
 * Runs the signed-in screen. It has a left sliding menu showing the stored user's picture, name
 * and address. The main area switches between a tabbed ViewPager module and a container that holds
 * one fragment at a time. onCreate runs initialize, then setUserData, then onClick; initialize
 * builds the image loader, display options and menu views that the other two need. Sign-out asks
 * for confirmation, then posts the user id to the logout endpoint through AsynctaskClass. The
 * reply arrives in onCompleted, which on success wipes the stored login values and app data and
 * opens LoginActivity.
 */
package in.taltanix.manyavarasm.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.astuetz.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.adapter.TabFragmentAdapter;
import in.taltanix.manyavarasm.fragment.AttendanceFragment;
import in.taltanix.manyavarasm.fragment.ContactSupportFragment;
import in.taltanix.manyavarasm.fragment.HomeFragment;
import in.taltanix.manyavarasm.fragment.MyProfileFragment;
import in.taltanix.manyavarasm.fragment.StoreLocatorFragment;
import in.taltanix.manyavarasm.interfaces.AsynctaskInterface;
import in.taltanix.manyavarasm.utility.AsynctaskClass;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.NetworkConnectionCheck;
import in.taltanix.manyavarasm.utility.Pref;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends SlidingFragmentActivity implements AsynctaskInterface {
    private NetworkConnectionCheck _connectionCheck;
    private Pref _pref;
    /**
     * Created anew by setUpProgressDialog for each logout request and dismissed in onCompleted, so
     * onCompleted depends on that call having run first.
     */
    private ProgressDialog progressDialog;
    private LinearLayout llHome, llMyProfile, llStoreLocator, llContactSupport, llAttendance, llSignOut;
    private ImageView imgViewMenu, imgViewMap, imgViewUser;
    private TextView tvUserName, tvUserAddress, tvHeading;
    private SlidingMenu slidingMenu;
    private LinearLayout llHomeModule, llContainerModule;
    private ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Static, so it is held at class level rather than per instance, and each onCreate overwrites
     * it with the pager of the newest MenuActivity.
     */
    public static ViewPager viewPager;
    public PagerSlidingTabStrip tabsStrip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        // On Lollipop and later the base frame gets bottom padding equal to the system navigation
        // bar height, which lifts its content above the bar; if the height cannot be found the
        // padding is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int height = getNavigationBarHeight();
            findViewById(R.id.base_frame).setPadding(0, 0, 0, height);
            Log.v("height", String.valueOf(height));
        }
        initialize();
        setUserData();
        onClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the avatar from the URL currently held in Pref each time the screen resumes. On
        // first start this repeats the load from setUserData, and the in-memory and on-disk cache
        // flags in options let the repeat reuse the earlier download.
        imageLoader.displayImage(_pref.getProfileImage(), imgViewUser, options);
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform defines no dimension by that name, so the
        // check falls through to a height of 0 instead of reading an invalid resource id.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    //initialize the initial components which is used
    private void initialize() {
        _connectionCheck = new NetworkConnectionCheck(this);
        _pref = new Pref(this);

        imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader singleton with default settings on every onCreate,
        // before any displayImage call in this class.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Uses the profile_pic drawable while loading, for an empty URI and on failure, so the
        // avatar slot always shows a picture even when no URL has been stored.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.profile_pic)
                .showImageForEmptyUri(R.drawable.profile_pic)
                .showImageOnFail(R.drawable.profile_pic)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // set the Behind View
        setBehindContentView(R.layout.sliding_menu);
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        // customize the SlidingMenu
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        // Sets how much of the main view stays visible when the menu is open, using the
        // slidingmenu_offset dimension.
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        // These views live in the sliding_menu layout, so they are found through slidingMenu and
        // only after setBehindContentView has inflated it; looking them up in the activity's own
        // layout would not find them.
        llHome = slidingMenu.findViewById(R.id.llHome);
        llMyProfile = slidingMenu.findViewById(R.id.llMyProfile);
        llStoreLocator = slidingMenu.findViewById(R.id.llStoreLocator);
        llContactSupport = slidingMenu.findViewById(R.id.llContactSupport);
        llAttendance = slidingMenu.findViewById(R.id.llAttendance);
        llSignOut = slidingMenu.findViewById(R.id.llSignOut);
        imgViewUser = slidingMenu.findViewById(R.id.imgViewUser);
        tvUserName = slidingMenu.findViewById(R.id.tvUserName);
        tvUserAddress = slidingMenu.findViewById(R.id.tvUserAddress);

        imgViewMenu = findViewById(R.id.imgViewMenu);
        imgViewMap = findViewById(R.id.imgViewMap);
        tvHeading = findViewById(R.id.tvHeading);

        llHomeModule = findViewById(R.id.llHomeModule);
        llContainerModule = findViewById(R.id.llContainerModule);

        viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before tabsStrip.setViewPager, because the tab strip builds its
        // tabs from the pager's adapter when it is bound.
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager()));
        tabsStrip = findViewById(R.id.tabs);
        tabsStrip.setShouldExpand(true);
        tabsStrip.setAllCaps(true);
        tabsStrip.setViewPager(viewPager);

        // Runs last in initialize because it toggles menu rows that were only just found above.
        userchecking();
    }

    //user type based checking
    private void userchecking() {
        // User type "10" hides store locator, contact support and attendance. Type "9" shows
        // attendance. Any other type hides attendance. Contact support is hidden in all three
        // branches. The store locator row is touched only for "10" and otherwise keeps its layout
        // visibility.
        if (_pref.getusertype().equalsIgnoreCase("10")) {
            llStoreLocator.setVisibility(View.GONE);
            llContactSupport.setVisibility(View.GONE);
            llAttendance.setVisibility(View.GONE);
        } else if (_pref.getusertype().equalsIgnoreCase("9")) {
            llAttendance.setVisibility(View.VISIBLE);
            llContactSupport.setVisibility(View.GONE);
        } else {
            llAttendance.setVisibility(View.GONE);
            llContactSupport.setVisibility(View.GONE);
        }
    }

    //set the user data
    private void setUserData() {
        // Fills the menu header from Pref values that OTPVerificationActivity saves after a
        // successful verification.
        imageLoader.displayImage(_pref.getProfileImage(), imgViewUser, options);

        tvUserName.setText(_pref.getName());
        tvUserAddress.setText(_pref.getAddress());
    }

    //clicking the view
    private void onClick() {
        imgViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });

        imgViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points storeList at the same list object as storeListByDistance; it is a
                // reference assignment, not a copy.
                ConstantClass.storeList = ConstantClass.storeListByDistance;

                // An empty list shows a "Please Wait" toast and does not open the map screen; a
                // non-empty list opens StoreListMapActivity.
                if (ConstantClass.storeList.size() == 0) {
                    Toast.makeText(MenuActivity.this, "Please Wait", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(MenuActivity.this, StoreListMapActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is the only item that shows the tabbed pager module and the map icon; it
                // loads no fragment into the container.
                llHomeModule.setVisibility(View.VISIBLE);
                llContainerModule.setVisibility(View.GONE);
                slidingMenu.toggle();
                tvHeading.setText("Manyavar Stores");
                imgViewMap.setVisibility(View.VISIBLE);
            }
        });

        llMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every other menu item follows the same pattern: hide the pager module and map
                // icon, show the container, close the menu, set the heading, and replace the
                // container's fragment.
                llHomeModule.setVisibility(View.GONE);
                llContainerModule.setVisibility(View.VISIBLE);
                slidingMenu.toggle();
                tvHeading.setText("My Profile");
                imgViewMap.setVisibility(View.GONE);
                loadMyProfileFragment();
            }
        });

        llStoreLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHomeModule.setVisibility(View.GONE);
                llContainerModule.setVisibility(View.VISIBLE);
                slidingMenu.toggle();
                tvHeading.setText("Store Locator");
                imgViewMap.setVisibility(View.GONE);
                loadStoreLocatorFragment();


            }
        });

        llContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHomeModule.setVisibility(View.GONE);
                llContainerModule.setVisibility(View.VISIBLE);
                slidingMenu.toggle();
                tvHeading.setText("Contact Support");
                imgViewMap.setVisibility(View.GONE);
                loadContactSupportFragment();
            }
        });

        llAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llHomeModule.setVisibility(View.GONE);
                llContainerModule.setVisibility(View.VISIBLE);
                slidingMenu.toggle();
                tvHeading.setText("Attendance");
                imgViewMap.setVisibility(View.GONE);
                loadAttendanceFragment();
            }
        });

        llSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the confirmation dialog appears; only "Yes, Sure" goes
                // on to logout, while cancel just dismisses the dialog.
                slidingMenu.toggle();
                new SweetAlertDialog(MenuActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Confirmation...")
                        .setContentText("Are you sure to sign out?")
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

                                sDialog.dismiss();
                                logout();
                            }
                        })
                        .show();

            }
        });
    }

    public void loadHomeFragment() {
        // Each load builds a fresh fragment and replaces whatever is in layoutContainer. No
        // back-stack entry is added, so pressing back does not return to the previous fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HomeFragment frag = new HomeFragment();
        transaction.replace(R.id.layoutContainer, frag);
        transaction.commit();
    }

    public void loadMyProfileFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MyProfileFragment frag = new MyProfileFragment();
        transaction.replace(R.id.layoutContainer, frag);
        transaction.commit();
    }

    public void loadStoreLocatorFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StoreLocatorFragment frag = new StoreLocatorFragment();
        transaction.replace(R.id.layoutContainer, frag);
        transaction.commit();
    }

    public void loadContactSupportFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ContactSupportFragment frag = new ContactSupportFragment();
        transaction.replace(R.id.layoutContainer, frag);
        transaction.commit();
    }

    public void loadAttendanceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AttendanceFragment frag = new AttendanceFragment();
        transaction.replace(R.id.layoutContainer, frag);
        transaction.commit();
    }

    //api for logout
    private void logout() {
        // With no network the request is never sent and the network alert appears instead; nothing
        // stored locally is changed.
        if (_connectionCheck.isNetworkAvailable()) {
            try {
                JSONObject userData = new JSONObject();
                // The stored user id must be a decimal integer string. parseInt throws
                // NumberFormatException otherwise, and only JSONException is caught here. The body
                // is {"data":{"userId":N}}.
                userData.put("userId", Integer.parseInt(_pref.getUserId()));

                JSONObject post_dict = new JSONObject();
                post_dict.put("data", userData);

                Log.e("DATA", post_dict.toString());
                // The progress dialog is shown before the request starts, and onCompleted
                // dismisses it.
                setUpProgressDialog();
                AsynctaskClass asyncTask = new AsynctaskClass(this);
                asyncTask.taskInterface = this;
                // The access token travels as a query parameter on the logout path, not in the
                // JSON body.
                asyncTask.requestVersionApi(post_dict, "authenticate/logout?token=" + _pref.getAccessToken());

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
        Log.e("response", response.toString());
        // The dialog is dismissed before parsing, so it closes even when the reply is malformed
        // and the catch below swallows the error.
        progressDialog.dismiss();

        try {
            // Expects {"errNode":{"errCode","errMsg"},"data":{"success","msg"}}. A non-zero
            // errCode shows errMsg. errCode 0 with success false shows msg and keeps the user
            // signed in.
            JSONObject jsonObjectErrNode = response.getJSONObject("errNode");
            int errCode = jsonObjectErrNode.getInt("errCode");
            String errMsg = jsonObjectErrNode.getString("errMsg");
            if (errCode == 0) {

                JSONObject jsonObjectData = response.getJSONObject("data");
                boolean success = jsonObjectData.getBoolean("success");
                String msg = jsonObjectData.getString("msg");

                if (success) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                    // Stored login values are overwritten with empty strings before the wider data
                    // clear, so they are blanked even if clearAppData fails.
                    _pref.saveEmailId("");
                    _pref.saveMobileNo("");
                    _pref.saveAccessToken("");
                    _pref.saveUserId("");
                    _pref.saveLoginFlag("");
                    clearAppData();

                    // Opens the login screen with a left-to-right slide and finishes this activity
                    // so it is not left behind it.
                    startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    finish();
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

    //application all saved datas are clearing here
    private void clearAppData() {
        // On KitKat and later the app's user data is cleared through ActivityManager. On older
        // versions a "pm clear" shell command is run on this package. Any exception from either
        // path is only logged.
        try {
            // clearing app data
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!

            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
