/*
 * Displays the signed-in user's profile photo, name, address, email and mobile number, all read
 * from Pref rather than fetched over the network. initialize sets up the image loader and its
 * display options before setUserData fills the views. onResume then reloads the email and photo
 * each time the fragment comes back into view. The edit button opens EditMyProfileActivity.
 */
package in.taltanix.manyavarasm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.activity.EditMyProfileActivity;
import in.taltanix.manyavarasm.utility.Pref;

public class MyProfileFragment extends Fragment {

    private View rootView;
    private Button btnEdit;
    private ImageView imgViewUser;
    private TextView tvUserName, tvUserAddress, tvUserEmailId, tvUserMobileNo;
    private ImageLoader imageLoader;
    /**
     * Shared display settings. Images are cached in memory and on disk, and the profile_pic
     * drawable is shown while loading, for an empty URI and on failure.
     */
    DisplayImageOptions options;
    private Pref _pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        initialize();

        setUserData();

        onClick();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tvUserEmailId.setText(_pref.getEmailId());
        imageLoader.displayImage(_pref.getProfileImage(), imgViewUser, options);
    }

    private void initialize() {
        _pref = new Pref(getActivity());
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton and must be initialised before the first
        // displayImage call in setUserData.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.profile_pic)
                .showImageForEmptyUri(R.drawable.profile_pic)
                .showImageOnFail(R.drawable.profile_pic)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        imgViewUser = rootView.findViewById(R.id.imgViewUser);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvUserAddress = rootView.findViewById(R.id.tvUserAddress);
        tvUserEmailId = rootView.findViewById(R.id.tvUserEmailId);
        tvUserMobileNo = rootView.findViewById(R.id.tvUserMobileNo);
        btnEdit = rootView.findViewById(R.id.btnEdit);
    }

    private void setUserData() {
        imageLoader.displayImage(_pref.getProfileImage(), imgViewUser, options);
        tvUserName.setText(_pref.getName());
        tvUserAddress.setText(_pref.getAddress());
        tvUserEmailId.setText(_pref.getEmailId());
        tvUserMobileNo.setText(_pref.getMobileNo());
    }

    private void onClick() {
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editMyProfile = new Intent(getContext(), EditMyProfileActivity.class);
                startActivity(editMyProfile);
                // The button colour is changed after the activity is launched and is not reset
                // anywhere in this fragment.
                btnEdit.setBackgroundColor(Color.parseColor("#FF682D"));
            }
        });
    }
}
