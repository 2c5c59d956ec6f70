package com.lorrinix.matrix

import androidx.recyclerview.widget.RecyclerView
import hence.matrix.library.utils.LiveDataBus
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.tap

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    init {
        Backend.fresh()
    }

    private fun open() = Robolectric.buildActivity(HelpActivity::class.java).setup().get()

    @Test
    fun aPickedHelpPageStartsItsDemoOnceSignedInAndTheListComesBackThere() {
        LiveDataBus.get().with("Demonstration").value = null
        Backend.logout()
        var help = open()
        tap(help.findViewById(R.id.rcv_help), 5)
        assertFalse(help.isFinishing)
        assertNull(LiveDataBus.get().with("Demonstration").value)
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        Backend.loginAs("13800000001")
        tap(help.findViewById(R.id.rcv_help), 0)
        assertFalse(help.isFinishing)
        tap(help.findViewById(R.id.rcv_help), 3)
        assertTrue(help.isFinishing)
        assertEquals(3, LiveDataBus.get().with("Demonstration").value)

        help = open()
        val list = help.findViewById<RecyclerView>(R.id.rcv_help)
        testing.layOut(list)
        assertEquals(3, (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(0, AppState.value)
    }
}
