/*
 * Stand-in for RichText (com.zzhoujay.richtext), which no registry here serves: renders the HTML into the TextView
 * with the platform's Html (no image loading).
 */
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String source;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText fromHtml(String source) {
        return new RichText(source);
    }

    @SuppressWarnings("deprecation")
    public RichText into(TextView textView) {
        textView.setText(Html.fromHtml(source));
        return this;
    }
}
