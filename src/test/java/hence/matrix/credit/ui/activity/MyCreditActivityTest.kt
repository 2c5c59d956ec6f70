/*
 * Checks the user's credit page: the two percentage rings, product rows with their tier pager and
 * interest, expandable content, the score explanation link, the slider that previews higher tiers,
 * and the no-record and expired-session cases. open builds the activity with an optional intent,
 * waits on a readiness check, idles two seconds and lays out the window. row reads a bound row by
 * position from that layout and fails on !! if the row was not bound.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.xw.repo.BubbleSeekBar
import hence.matrix.credit.R
import hence.matrix.library.utils.LocalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import testing.tap
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyCreditActivityTest {

    init {
        // Resets the fake backend for each test; the instance is not kept because these tests
        // never inspect it.
        Backend.fresh()
    }

    /**
     * By default waits for the loading dialog to close; the stale-session test waits for its toast
     * instead.
     */
    private fun open(intent: Intent? = null, done: (MyCreditActivity) -> Boolean = { !it.getLoadingDialog().isShowing }): MyCreditActivity {
        val page = Robolectric.buildActivity(MyCreditActivity::class.java, intent).setup().get()
        Backend.await { done(page) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        layOut(page.window.decorView)
        return page
    }

    private fun MyCreditActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun row(page: MyCreditActivity, position: Int) =
        page.findViewById<RecyclerView>(R.id.rcv_my_credit).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun theScoreTheValuePredictionAndTheProductsAtTheirGradesShow() {
        Backend.loginAs("13800000001")
        val page = open(Intent().putExtra("pos", 2))
        // devices scored 400 and 238 of 500; 150,000 of 600,000 used
        assertEquals("63%", page.text(R.id.credit_percent1))
        assertEquals("25%", page.text(R.id.credit_percent2))
        val leasing = row(page, 0)
        assertEquals("融资租赁", leasing.text(R.id.tv_credit_title))
        assertEquals("300,000.00", leasing.text(R.id.tv_credit_maxmoney))
        // The pos extra of 2 shows up as the leasing row's pager item.
        assertEquals(2, leasing.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("7%", leasing.text(R.id.tv_credit_interest))
        assertEquals("4元", row(page, 3).text(R.id.tv_credit_interest))
        // Before any tap only the third row shows its content.
        assertEquals(listOf(false, false, true, false), (0..3).map { row(page, it).shown(R.id.tv_credit_content) })

        tap(page.findViewById(R.id.rcv_my_credit), 0)
        assertEquals(true, row(page, 0).shown(R.id.tv_credit_content))
        tap(page.findViewById(R.id.rcv_my_credit), 1, R.id.btn_credit_applyfor)
        // The apply button on the second row dials the number as a tel: intent.
        assertEquals("tel:4008008000", shadowOf(page).nextStartedActivity.dataString)

        page.click(R.id.iv_titlebar_right)
        val understand = shadowOf(page).nextStartedActivity
        assertEquals(UnderstandScoreActivity::class.java.name, understand.component!!.className)
        // The score passed on is 319, the mean of the device scores 400 and 238.
        assertEquals(319, understand.getIntExtra("score", 0))
        page.click(R.id.btn_add_credit)
        assertEquals(AddCreditActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    /**
     * Sends down, move and up at x on the bar's vertical middle with one timestamp, moving the
     * thumb straight to x.
     */
    private fun drag(bar: BubbleSeekBar, x: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bar.height / 2f, 0))
        }
    }

    @Test
    fun theSliderShowsAHigherTierForAWhileAndNeverGoesBelowTheGrade() {
        Backend.loginAs("13800000001")
        val page = open()
        val chain = row(page, 1) // supply-chain finance, grade 1
        val bar = chain.findViewById<BubbleSeekBar>(R.id.seekbar_item_credit)
        val pager = chain.findViewById<ViewPager>(R.id.pager)

        // Dragging to the right end previews tier 4 with its rate and content; after three seconds
        // the pager falls back to item 1 and the content hides.
        drag(bar, bar.width.toFloat())
        assertEquals(4, pager.currentItem)
        assertEquals("0.8%", chain.text(R.id.tv_credit_interest))
        assertEquals(true, chain.shown(R.id.tv_credit_content))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, pager.currentItem)
        assertEquals("1.2%", chain.text(R.id.tv_credit_interest))
        assertEquals(false, chain.shown(R.id.tv_credit_content))

        drag(bar, 0f)
        // Dragging to 0 leaves the pager at the row's grade of 1, never below it.
        assertEquals(1, pager.currentItem)
        assertEquals(false, chain.shown(R.id.tv_credit_content))
    }

    @Test
    fun withoutACreditRecordOrWithAStaleSessionTheServersWordIsShown() {
        // This number has no credit record: the server's message shows as a toast, the list gets
        // no adapter, and the first ring reads "59%".
        Backend.loginAs("13800000002")
        val page = open()
        assertEquals("暂无授信信息", ShadowToast.getTextOfLatestToast())
        assertEquals(null, page.findViewById<RecyclerView>(R.id.rcv_my_credit).adapter)
        assertEquals("59%", page.text(R.id.credit_percent1))

        LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply { token = "expired" }
        // A toast predicate replaces the load check, since the expired session never finishes
        // loading.
        open { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertNull(LocalData.getInstance().userInfo.token)
    }
}
