/*
 * Sets the osmdroid user agent, inflates the map, and centres it at zoom 13 on the coordinates
 * Pref holds. It then adds one titled marker per store. onResume and onPause are forwarded to the
 * MapView so that its tile work follows the activity lifecycle.
 */
package in.taltanix.manyavarasm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.bean.StoreItem;
import in.taltanix.manyavarasm.utility.ConstantClass;
import in.taltanix.manyavarasm.utility.Pref;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Every store of ConstantClass.storeList as a marker, on a map centred on the user.
 */
public class StoreListMapActivity extends Activity {
    private ImageView imgViewBack;
    private MapView mapView;
    private Pref _pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // the tile server asks every app to name itself
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_store_list_map);

        initialize();
        setMarkers();
        onClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // osmdroid's MapView expects these lifecycle calls to be forwarded, so it can start its
        // tile work here and stop it in onPause.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void initialize() {
        _pref = new Pref(this);
        imgViewBack = findViewById(R.id.imgViewBack);
        mapView = findViewById(R.id.mapView);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(13.0);
        // Double.parseDouble throws on an empty or non-numeric string, so Pref must already hold a
        // saved fix when this screen opens.
        mapView.getController().setCenter(new GeoPoint(Double.parseDouble(_pref.getLatitude()),
                Double.parseDouble(_pref.getLongitude())));
    }

    private void setMarkers() {
        for (StoreItem storeItem : ConstantClass.storeList) {
            Marker marker = new Marker(mapView);
            // Each store needs parseable coordinate strings for the same reason; one bad entry
            // stops onCreate.
            marker.setPosition(new GeoPoint(Double.parseDouble(storeItem.getLatitude()),
                    Double.parseDouble(storeItem.getLongitude())));
            // Anchoring at the bottom centre puts the pin's tip, not its middle, on the
            // coordinate.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setTitle(storeItem.getName());
            // The title and snippet appear in the marker's info window when it is tapped.
            marker.setSnippet(storeItem.getAddress());
            mapView.getOverlays().add(marker);
        }
        // Redraws once after all markers are added, not after each one.
        mapView.invalidate();
    }

    private void onClick() {
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
