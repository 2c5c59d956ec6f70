package com.lorrinix.matrix

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {

    @Test
    fun theTestPageShowsThePieChartPageOfTheAssets() {
        val page = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val loaded = shadowOf(page.findViewById<WebView>(R.id.webview_test)).lastLoadDataWithBaseURL
        assertEquals("http://localhost", loaded.baseUrl)
        assertTrue(loaded.data.contains("<canvas id=\"pie\""))
    }
}
