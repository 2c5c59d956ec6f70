/*
 * Shows the device-maker binding screen: it inflates its layout, then sets the title bar text and
 * the back button.
 */
package hence.matrix.digital.ui.device.activity;

import android.os.Bundle;

import hence.matrix.digital.R;
import hence.matrix.library.base.BaseActivityLight;

public class BindCompanyActivity extends BaseActivityLight {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digital_activity_bind_company);
        setView();
    }

    private void setView() {
        setBackClickListener(null);
        setTitleBarName("绑定设备厂家");

    }



}
