/*
 * Stand-in for lib_zxing's ZXingLibrary (see CodeUtils). The library sizes its camera preview from the display
 * here; without a camera there is nothing to size.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
