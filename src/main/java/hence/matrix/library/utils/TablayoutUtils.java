/*
 * Reaches into a Material TabLayout by reflection to get the LinearLayout holding its tab views,
 * then gives every tab view new layout params with content width, full height and dp-based side
 * margins, and clears its padding. Any reflection or cast failure is printed and ignored, leaving
 * the tabs as they were.
 */
package hence.matrix.library.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

/**
 * 备注：改变指示器宽度
 */
public class TablayoutUtils {

    /**
     * 通过反射将 TabLayout里的指示器宽度改为边框的宽度
     */
    public static void setIndicator(Context context, TabLayout tabLayout, int leftMax, int rightMax) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            try {
                // The strip field is looked up under two names, mTabStrip first and
                // slidingTabIndicator if that one is absent.
                tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            } catch (NoSuchFieldException e) {
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            }
            tabStrip.setAccessible(true);

            LinearLayout ll_tab = null;
            try {
                ll_tab = (LinearLayout) tabStrip.get(tabLayout);

                // Margins arrive in dp and are scaled by display density, e.g. 8 at density 3.0
                // gives 24 px; the cast drops any fraction.
                int left = (int) (leftMax * context.getResources().getDisplayMetrics().density);
                int right = (int) (rightMax * context.getResources().getDisplayMetrics().density);
                for (int i = 0; i < ll_tab.getChildCount(); i++) {
                    View child = ll_tab.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.leftMargin = left;
                    params.rightMargin = right;
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
