/*
 * Shows one branch on a Google map. onCreate checks Google Play services, and only when they are
 * usable does init request the map asynchronously and read the Branch passed in the launching
 * intent. When the map is ready, onMapReady drops a marker at the branch's coordinates and zooms
 * in on it. If services were unavailable, the map is never requested and no marker appears.
 */
package com.drateto.trade.secarea;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drateto.trade.R;
import com.drateto.variable.utility.ToastUtility;

import java.io.Serializable;

public class ShowBranchMapV2 extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Request code handed to the Play services error dialog so that its result can be told apart.
     */
    private static final int ERROR_DIALOG_REQUEST = 9001;

    Branch branch;

    private void init() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The key is Branch's fully qualified class name, so the caller must put the extra under
        // that same key; a missing extra leaves branch null.
        branch = (Branch) getIntent().getSerializableExtra(Branch.class.getName());
    }

    /**
    * Checks Google Play services; shows a resolution dialog or a message when unavailable.
    */
    public boolean isServicesOK() {
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (available == ConnectionResult.SUCCESS) {
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        } else {
            ToastUtility.showMessage(this, "無法使用地圖");
        }

        // Both non-success paths return false, so onCreate skips init.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_v4);

        if (isServicesOK()) {
            init();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Null when the extra was missing; the map then stays at its default view.
        if(branch != null) {
            // Latitude and longitude are strings and must parse as doubles; null or non-numeric
            // text makes parseDouble throw here.
            LatLng latLng = new LatLng(Double.parseDouble(branch.mLatitude), Double.parseDouble(branch.mLongitude));
            googleMap.addMarker(new MarkerOptions().position(latLng).title(branch.mName).snippet(branch.mAddress));
            // Zoom level 17 is close enough to show individual streets around the marker.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
        }
    }

    /**
     * Serializable so that an instance can travel as an intent extra; mNumber and mTelephone are
     * not read in this class.
     */
    public static class Branch implements Serializable {
        public String mAddress;
        public String mLatitude;
        public String mLongitude;
        public String mName;
        public String mNumber;
        public String mTelephone;
    }
}
