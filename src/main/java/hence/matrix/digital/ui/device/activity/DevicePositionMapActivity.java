/*
 * Hosts a full-screen device position map. It reads the device id and coordinates from its
 * launching intent and places a DevicePosMapFragment into map_frame.
 */
package hence.matrix.digital.ui.device.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.model.LatLng;

import hence.matrix.digital.R;
import hence.matrix.digital.ui.device.fragment.DevicePosMapFragment;
import hence.matrix.library.base.BaseActivityLight;

public class DevicePositionMapActivity extends BaseActivityLight {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitleBarName("设备位置");
        setBackClickListener(null);

        // Zoom 8 and a false scroll-view flag put the fragment in standalone mode, with zoom
        // controls and the pin's info window shown. A missing deviceId defaults to 0.
        DevicePosMapFragment fragment = DevicePosMapFragment.newInstance(getIntent().getIntExtra("deviceId", 0),
                (LatLng) getIntent().getParcelableExtra("latlng"), 8, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.map_frame, fragment);
        transaction.commit();

    }

}
