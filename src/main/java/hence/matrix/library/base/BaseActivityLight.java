/*
 * Sets lightStatusBar before the base onCreate runs, because setStatusBarTransparent reads it
 * there.
 */
package hence.matrix.library.base;

import android.os.Bundle;

public class BaseActivityLight extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lightStatusBar = true;
        super.onCreate(savedInstanceState);
    }
}
