/*
 * Tests the finance tab, page 0 of the main screen. Signed in, the test waits for the banner to
 * load its one page, then taps a product row, a button inside another row and the card image, and
 * checks each intent they start. Signed out, the same kinds of entry and the loan list all lead to
 * login. started() takes the next start the application recorded, so each check sees only the
 * latest tap.
 */
package com.lorrinix.matrix

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.yyydjk.library.BannerLayout
import hence.matrix.credit.ui.activity.MyCreditActivity
import hence.matrix.lease.ui.activity.MakeCardActivity
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.Backend
import testing.click
import testing.launchToMain
import testing.tap

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class FinancePlatFragmentTest {

    init {
        Backend.fresh()
    }

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun finance(): MainActivity = (launchToMain() as MainActivity).apply { setCurrentPage(0) }

    @Test
    fun theBannersAndProductsOpenMyCreditAtTheProductTheServiceLineAndTheCards() {
        Backend.loginAs("13800000001")
        val main = finance()
        // The banner's pages arrive from the server, so the test waits until its adapter holds one
        // page.
        Backend.await { main.findViewById<BannerLayout>(R.id.banner_finacy).pager?.adapter?.count == 1 }

        val products = main.findViewById<RecyclerView>(R.id.rcv_main_finance1)
        // Tapping row 3 opens MyCreditActivity with pos 2, one less than the row tapped.
        tap(products, 3)
        val credit = started()
        assertEquals(MyCreditActivity::class.java.name, credit.component!!.className)
        assertEquals(2, credit.getIntExtra("pos", -1))
        // Taps the apply button inside row 1 rather than the row itself; this dials the service
        // number from the app's strings.
        tap(products, 1, R.id.btn_credit_applyfor)
        val call = started()
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:" + main.getString(R.string.service_tel_finacy), call.dataString)
        // Keeps the next tap a second after the last one, so it is not taken as a double tap.
        Thread.sleep(1000)
        main.click(R.id.iv_credit_card)
        assertEquals(MakeCardActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun signedOutTheProductsTheCardsAndTheLoanAskForLoginFirst() {
        Backend.logout()
        val main = finance()
        tap(main.findViewById(R.id.rcv_main_finance1), 1)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        Thread.sleep(1000)
        main.click(R.id.iv_credit_card)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        // The separate loan list also asks for login, even from its first row.
        tap(main.findViewById(R.id.rcv_finance), 0)
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }
}
