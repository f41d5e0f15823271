/*
 * Takes the store selected through ConstantClass's shared list and index, fills five text views
 * with its name, address and contact fields, and routes the back image through the same back
 * handling as the hardware button.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.bean.StoreItem;
import in.taltanix.manyavarasm.utility.ConstantClass;

/**
 * The store at ConstantClass.storePosition of ConstantClass.storeList, with its contact.
 */
public class StoreContactDetailsActivity extends Activity {
    private ImageView imgViewBack;
    private TextView tvStoreName, tvStoreAddress, tvContactName, tvContactEmail, tvContactNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_store_contact_details);

        initialize();
        setStoreData();
        onClick();
    }

    @Override
    public void onBackPressed() {
        // The left-slide pair reverses the forward slide used to open screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void initialize() {
        imgViewBack = findViewById(R.id.imgViewBack);
        tvStoreName = findViewById(R.id.tvStoreName);
        tvStoreAddress = findViewById(R.id.tvStoreAddress);
        tvContactName = findViewById(R.id.tvContactName);
        tvContactEmail = findViewById(R.id.tvContactEmail);
        tvContactNumber = findViewById(R.id.tvContactNumber);
    }

    private void setStoreData() {
        // ConstantClass.storePosition must be set and lie within storeList before this screen
        // starts; otherwise get throws and onCreate fails.
        StoreItem storeItem = ConstantClass.storeList.get(ConstantClass.storePosition);
        tvStoreName.setText(storeItem.getName());
        tvStoreAddress.setText(storeItem.getAddress());
        tvContactName.setText(storeItem.getContactName());
        tvContactEmail.setText(storeItem.getContactEmail());
        tvContactNumber.setText(storeItem.getContactNumber());
    }

    private void onClick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending the back image through onBackPressed gives it the same animation and
                // finish as the hardware key.
                onBackPressed();
            }
        });
    }
}
