/*
 * Shows the personal center screen: it inflates its layout on create, then calls setView, which
 * does no view setup.
 */
package hence.matrix.manual.ui.activity;

import android.os.Bundle;

import hence.matrix.library.base.BaseActivity;
import hence.matrix.manual.R;

public class MyCenterActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity_my_center);
        setView();
    }

    private void setView()
    {

    }
}
