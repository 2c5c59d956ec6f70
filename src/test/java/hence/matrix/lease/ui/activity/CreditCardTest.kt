/*
 * Covers the credit card pages: the card list on MakeCardActivity, the login check before a
 * platinum card, and the application form in DeclarationCardActivity. cards waits until the
 * platinum, today and hot sections are all visible before returning. The form test submits again
 * after each field it fills and reads the toast naming the next missing field, in the order city,
 * sex, company. The last test starts with a replaced token to see the form sign the user out.
 */
package hence.matrix.lease.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorlalin.datedialog.CustomBDFragment
import hence.matrix.lease.R
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.ui.view.CityChooseActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.user.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import testing.tap
import testing.type

@RunWith(RobolectricTestRunner::class)
class CreditCardTest {

    private val server = Backend.fresh()

    private fun cards(): MakeCardActivity {
        val page = Robolectric.buildActivity(MakeCardActivity::class.java).setup().get()
        Backend.await { page.findViewById<View>(R.id.layout_platinum).visibility == View.VISIBLE }
        Backend.await { page.findViewById<View>(R.id.layout_today).visibility == View.VISIBLE }
        Backend.await { page.findViewById<View>(R.id.layout_hot).visibility == View.VISIBLE }
        return page
    }

    @Test
    fun theCardsShowByKindAndApplyingOpensTheBanksPageOrTheForm() {
        Backend.loginAs("13800000001")
        val page = cards()
        val today = page.findViewById<RecyclerView>(R.id.rcv_today)
        layOut(today)
        // The today list holds four cards, and the indicator reads 1/2.
        assertEquals(4, today.adapter!!.itemCount)
        assertEquals("1/2", page.findViewById<TextView>(R.id.indicator).text.toString())
        val platinum = page.findViewById<RecyclerView>(R.id.rcv_platinum)
        layOut(platinum)
        // The fourth platinum card hides its rank label.
        assertEquals(View.GONE, platinum.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.tv_card_rank).visibility)

        // The first hot bank opens WebViewActivity with that bank's URL as "url".
        tap(page.findViewById(R.id.rcv_hotbank), 0)
        val web = shadowOf(page).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://bank.example/icbc", web.getStringExtra("url"))
        // With a user signed in, the fourth platinum card opens the application form.
        tap(platinum, 3)
        assertEquals(DeclarationCardActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPlatinumCardAsksForLoginFirst() {
        Backend.logout()
        val page = cards()
        // Signed out, tapping a platinum card starts LoginActivity, read here from the
        // application's shadow.
        tap(page.findViewById(R.id.rcv_platinum), 0)
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theApplicationIsSentOnceEveryFieldIsFilled() {
        Backend.loginAs("13800000001")
        val form = Robolectric.buildActivity(DeclarationCardActivity::class.java).setup().get()
        form.type(R.id.et_card_name, "张伟")
        form.type(R.id.et_card_phone, "13900000009")
        // Name and phone are typed, so the first missing field reported is the city.
        form.click(R.id.titlebar_right)
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast())

        form.click(R.id.tv_city)
        val picker = shadowOf(form).nextStartedActivityForResult
        assertEquals(CityChooseActivity::class.java.name, picker.intent.component!!.className)
        // The city picker answers with code 200 and the city under "city"; the next submit then
        // asks for the sex.
        shadowOf(form).receiveResult(picker.intent, 200, Intent().putExtra("city", "苏州市"))
        form.click(R.id.titlebar_right)
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())

        form.click(R.id.tv_sex)
        Backend.settle(50)
        // The sex sheet is the only CustomBDFragment; its row 1 sets the text to the second option
        // and is stored as Sex "1".
        val sexes = form.supportFragmentManager.fragments.filterIsInstance<CustomBDFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rcv_custom_dbf)
        layOut(sexes)
        sexes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("女", form.findViewById<TextView>(R.id.tv_card_sex).text.toString())
        form.click(R.id.titlebar_right)
        assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast())

        form.type(R.id.et_card_company, "华东机械厂")
        form.click(R.id.titlebar_right)
        // Once the company is typed the application is sent, one row is stored, and a dialog
        // confirms it.
        Backend.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == "申请已提交" }
        val stored = server.store().table("cardApplications").single().asJsonObject
        assertEquals("苏州市", stored.get("City").asString)
        assertEquals("1", stored.get("Sex").asString)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the dialog finishes the form.
        Backend.settle(50)
        assertTrue(form.isFinishing)
    }

    @Test
    fun anExpiredSessionLogsOutOfTheForm() {
        Backend.loginAs("13800000001")
        // The stored token is swapped for "gone" before the form opens, so the submit below meets
        // an expired session.
        LocalData.getInstance().userInfo = LocalData.getInstance().userInfo.apply { token = "gone" }
        val form = Robolectric.buildActivity(DeclarationCardActivity::class.java).setup().get()
        // type fills the city and sex labels directly, skipping their pickers.
        for ((id, text) in listOf(R.id.et_card_name to "张伟", R.id.et_card_phone to "13900000009",
                R.id.et_card_company to "华东机械厂", R.id.tv_card_city to "苏州市", R.id.tv_card_sex to "男")) form.type(id, text)
        form.click(R.id.titlebar_right)
        // The form shows the expired-login toast and the stored token becomes null.
        Backend.await { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(null, LocalData.getInstance().userInfo.token)
    }
}
