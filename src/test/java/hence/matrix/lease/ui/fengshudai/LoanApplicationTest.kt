/*
 * Walks the credit application for the loan through its pages: a personal page, then a company
 * page with its own sub-pages, then a success page. Each test checks what the form asks for and
 * what the backend stores. Each test reaches the form as a user would: open signs in, launches the
 * main screen, taps the first finance row, and builds the form from the intent that tap started,
 * adding the isPersonal flag. A picture counts as uploaded once its view's text holds a URL, so
 * tests mostly set that text directly; one test goes through picking a photo.
 */
package hence.matrix.lease.ui.fengshudai

import android.view.View
import android.widget.RadioGroup
import android.widget.Spinner
import com.lorrinix.matrix.MainActivity
import hence.matrix.lease.R
import hence.matrix.lease.view.RoundImageViewWithHintAndText
import hence.matrix.library.base.AppConfig
import hence.matrix.library.utils.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.launchToMain
import testing.photo
import testing.pick
import testing.tap
import testing.type

@RunWith(RobolectricTestRunner::class)
class LoanApplicationTest {

    private val server = Backend.fresh()
    /**
     * The URL a finished upload leaves in a picture view's text. Writing it there directly marks
     * that picture as uploaded.
     */
    private val uploaded = "http://api.industry.example/files/id.jpg"
    /**
     * These are the personal pictures that fillPersonal fills. The ID head picture is left out so
     * that tests can either upload it or check that it is asked for.
     */
    private val personalPictures = intArrayOf(R.id.iv_mycard_badge, R.id.iv_upload_credit, R.id.iv_hkb_home, R.id.iv_hkb_personal)

    @Before
    fun signedIn() {
        // Storage and camera permissions are granted before each test, ahead of any picture
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*Permission.STORAGE, *Permission.CAMERA)
        // Clearing the loan session means opening the form always goes through the loan sign-in
        // first.
        AppConfig.tempString = null
    }

    /** The application form, from the finance tab's 蜂数贷 row, which first signs in to the loan server. */
    private fun open(tel: String, personal: Boolean = true): ApplyForFengShuDaiActivity {
        Backend.loginAs(tel)
        // Page 0 holds the finance list. Its first row starts the form only after signing in to
        // the loan server, so the start is awaited.
        val main = (launchToMain() as MainActivity).apply { setCurrentPage(0) }
        tap(main.findViewById(com.lorrinix.matrix.R.id.rcv_finance), 0)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Backend.await { app.peekNextStartedActivity() != null }
        // The start made from the main screen is read from the application's shadow.
        return Robolectric.buildActivity(ApplyForFengShuDaiActivity::class.java,
            app.nextStartedActivity.putExtra("isPersonal", personal)).setup().get()
    }

    private fun ApplyForFengShuDaiActivity.picture(id: Int) = findViewById<RoundImageViewWithHintAndText>(id)

    private fun fillPersonal(apply: ApplyForFengShuDaiActivity, idNumber: String) {
        apply.type(R.id.et_fsd_name, "张伟")
        apply.type(R.id.et_fsd_code, idNumber)
        apply.type(R.id.et_fsd_name2, "王芳")
        apply.type(R.id.et_fsd_phone2, "13900000008")
        for (id in personalPictures) apply.picture(id).text = uploaded
    }

    /**
     * Each company sub-page is a fragment in FSDFragmentCompany.fragments with its own next
     * button, and step picks which one.
     */
    private fun footerButton(step: Int, fragment: FSDFragmentCompany): View =
        fragment.fragments[step].requireView().findViewById(R.id.btn_fsd_next)

    @Test
    fun anApplicationGoesFromPersonalToCompanyDetailsToTheSuccessPage() {
        val apply = open("13800000001")
        // Before the application the user's SID starts with S. The personal page then rewrites it
        // as the SID, the name and the ID number joined by underscores.
        val sid = server.store().find("users", "Tel", "13800000001").get("SID").asString
        assertTrue(sid, sid.startsWith("S"))
        fillPersonal(apply, "110101199003078515")
        apply.click(R.id.iv_mycard_head)
        // The picked photo uploads asynchronously, so the test waits for the view's text to become
        // an http URL.
        pick(apply, photo("head.jpg"))
        Backend.await { apply.picture(R.id.iv_mycard_head).text.startsWith("http://") }
        apply.click(R.id.btn_fsd_personal)
        Backend.await { apply.viewPager.currentItem == 1 }
        assertEquals(sid + "_张伟_110101199003078515", server.store().find("users", "Tel", "13800000001").get("SID").asString)

        apply.picture(R.id.iv_upload_prove).text = uploaded
        // Sub-page 0's next button moves to sub-page 1. Sub-page 1's next button submits the
        // application and moves the pager to page 2.
        footerButton(0, apply.companyFragment).performClick()
        Backend.await { apply.companyFragment.currentPage == 1 }
        footerButton(1, apply.companyFragment).performClick()
        Backend.await { apply.viewPager.currentItem == 2 }
        val content = server.store().find("creditApplications", "UserID", "1").get("Content").asString
        // The stored application content holds the sub-product code and the uploaded URLs, and the
        // loan under this SID is left in the auditing state.
        assertTrue(content, content.contains("\"subProductCode\":\"FDFSD002\"") && content.contains(uploaded))
        assertEquals("auditing", server.store().find("fsdLoans", "sid", sid).get("frontStatus").asString)
    }

    @Test
    fun aRefusedCreditApplicationSubmitsNoLoan() {
        val apply = open("13800000001")
        fillPersonal(apply, "110101199003078515")
        apply.picture(R.id.iv_mycard_head).text = uploaded
        apply.click(R.id.btn_fsd_personal)
        Backend.await { apply.viewPager.currentItem == 1 }
        apply.picture(R.id.iv_upload_prove).text = uploaded
        footerButton(0, apply.companyFragment).performClick()
        Backend.await { apply.companyFragment.currentPage == 1 }
        val loans = server.store().table("fsdLoans").size()
        // Changing the stored Token means the app's token no longer matches, so the backend
        // answers that the login is no longer valid. No loan is added and the pager stays on page
        // 1.
        server.store().find("users", "Tel", "13800000001").addProperty("Token", "signed-in-elsewhere")
        footerButton(1, apply.companyFragment).performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        Backend.settle()
        assertEquals(loans, server.store().table("fsdLoans").size())
        assertEquals(1, apply.viewPager.currentItem)
    }

    @Test
    fun theIdNumberIsCheckedHereAndByTheLoanServerWhichKnowsWhoIsVerified() {
        val apply = open("13800000001")
        // A 10-digit ID is refused by the form itself; the toast is asserted immediately.
        fillPersonal(apply, "1101011990")
        apply.picture(R.id.iv_mycard_head).text = uploaded
        apply.click(R.id.btn_fsd_personal)
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast())
        // This ID differs from the accepted one only in its last digit. It passes the form's own
        // check but is refused by an asynchronous answer, so the page stays at 0.
        apply.type(R.id.et_fsd_code, "110101199003078514")
        apply.click(R.id.btn_fsd_personal)
        Backend.await { ShadowToast.getTextOfLatestToast() == "身份证号码有误" }
        assertEquals(0, apply.viewPager.currentItem)

        // This user is already verified, so the ID field is disabled and the form goes on to the
        // company page.
        val verified = open("13800000002")
        assertTrue(!verified.findViewById<View>(R.id.et_fsd_code).isEnabled)
        fillPersonal(verified, "110105198506120026")
        verified.type(R.id.et_fsd_name, "李娜")
        verified.picture(R.id.iv_mycard_head).text = uploaded
        verified.click(R.id.btn_fsd_personal)
        Backend.await { verified.viewPager.currentItem == 1 }
    }

    @Test
    fun everyRequiredPictureIsAskedForAndMarriageAsksForTheSpouses() {
        val apply = open("13800000001")
        fillPersonal(apply, "110101199003078515")
        apply.click(R.id.btn_fsd_personal)
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast())
        apply.picture(R.id.iv_mycard_head).text = uploaded
        // Marriage spinner index 1 shows the spouse section, which makes the spouse's ID picture
        // required too.
        apply.findViewById<Spinner>(R.id.spinner_marry).setSelection(1)
        Backend.settle(50)
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.ll_hasmarried).visibility)
        apply.click(R.id.btn_fsd_personal)
        assertEquals("请上传配偶身份证人像面", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCompanyNeedsAValidCreditCodeItsLicenceAndTheProofThatIsChosen() {
        val apply = open("13800000001", personal = false)
        // Jumps straight to the company page and settles so that its fragment views exist before
        // footerButton reads them.
        apply.viewPager.currentItem = 1
        Backend.settle(50)
        val next = footerButton(0, apply.companyFragment)
        // Two credit codes that differ only in their last character: the first is refused and the
        // second passes.
        apply.type(R.id.et_fsd_communitycode, "91350100M000100Y44")
        next.performClick()
        assertEquals("请输入正确的统一社会信用代码", ShadowToast.getTextOfLatestToast())
        apply.type(R.id.et_fsd_communitycode, "91350100M000100Y43")
        next.performClick()
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast())
        apply.picture(R.id.iv_yyzz).text = uploaded
        apply.picture(R.id.iv_gzsmj).text = uploaded
        val proofs = apply.findViewById<RadioGroup>(R.id.rg_fsd_prove)
        // Choosing proof option index 1 makes the lease contract the required proof.
        proofs.getChildAt(1).performClick()
        next.performClick()
        assertEquals("请上传经营场地租赁合同", ShadowToast.getTextOfLatestToast())
    }
}
