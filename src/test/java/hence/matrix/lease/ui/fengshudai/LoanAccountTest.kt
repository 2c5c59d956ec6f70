/*
 * Drives the loan screens against the test backend, reading and editing its JSON store both to set
 * up each case and to check what the screens wrote. Most tests first call loanLogin, which runs
 * FsdLoginHelper.ensureLogin on a bare BaseActivity and waits for its callback, so a loan-server
 * session exists before any loan screen is built. Screens are built with Robolectric and driven
 * through the testing helpers click, type and tap, and the activities they start are read back
 * from their shadows. Backend.await polls for asynchronous answers, and the Thread.sleep calls get
 * a repeated click past the screens' click guard.
 */
package hence.matrix.lease.ui.fengshudai

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.lease.R
import hence.matrix.lease.retrofit.RetrofitUtil
import hence.matrix.lease.ui.activity.RepaymentActivity
import hence.matrix.lease.ui.activity.WebViewActivity
import hence.matrix.library.base.AppConfig
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.utils.LocalData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.Backend
import testing.click
import testing.layOut
import testing.tap
import testing.type

@RunWith(RobolectricTestRunner::class)
class LoanAccountTest {

    private val server = Backend.fresh()

    /**
     * Every test starts signed in as the same user with AppConfig.tempString cleared, so no loan
     * session carries over from an earlier test; the last-but-one test shows that a loan screen
     * reports an expired login when it is null.
     */
    @Before
    fun signedIn() {
        Backend.loginAs("13800000002")
        AppConfig.tempString = null
    }

    /** The loan server's session, as the finance tab gets it before these screens. */
    private fun loanLogin() {
        // The callback flips done; await polls until the helper has finished signing in.
        var done = false
        FsdLoginHelper(Robolectric.buildActivity(BaseActivity::class.java).setup().get()).ensureLogin { done = true }
        Backend.await { done }
    }

    /**
     * The loan account record that the depository tests edit by adding or removing its depository
     * property.
     */
    private fun account() = server.store().find("fsdAccounts", "sid", "S0000002")

    /**
     * Every loan row as a JSON object in table order, so last() is the most recently added loan.
     */
    private fun loans() = server.store().table("fsdLoans").map { it.asJsonObject }

    /**
     * The borrow button only becomes visible once the screen's own checks come back;
     * withoutACreditApplicationThereIsNothingToBorrow shows it staying GONE when there is no
     * application.
     */
    private fun limitPage(): FsdLimitActivity {
        val page = Robolectric.buildActivity(FsdLimitActivity::class.java,
            Intent().putExtra("limit", 50000)).setup().get()
        Backend.await { page.findViewById<View>(R.id.btn_fsd_loan).visibility == View.VISIBLE }
        return page
    }

    /**
     * Builds the loan screen directly with the extras the limit screen would send, taking
     * creditStr from the stored credit application of user 2.
     */
    private fun loanPage(status: Int) = Robolectric.buildActivity(FSDLoanActivity::class.java, Intent()
        .putExtra("status", status).putExtra("limit", 50000).putExtra("isPersonal", true)
        .putExtra("creditStr", server.store().find("creditApplications", "UserID", "2").get("Content").asString))
        .setup().get()

    @Test
    fun theLimitLeadsToALoanThatIsPreviewedAndSubmitted() {
        loanLogin()
        val limit = limitPage()
        // The limit extra of 50000 is shown with grouping as 50,000.
        assertEquals("50,000", limit.findViewById<TextView>(R.id.tv_fsd_money_limit).text.toString())
        limit.click(R.id.btn_fsd_loan)
        // The start happens asynchronously, so the test waits for it before taking it. With the
        // seeded account state, the button leads to request 20 with status 1.
        Backend.await { shadowOf(limit).peekNextStartedActivityForResult() != null }
        val started = shadowOf(limit).nextStartedActivityForResult
        assertEquals(20, started.requestCode)
        assertEquals(1, started.intent.getIntExtra("status", 0))

        val loan = Robolectric.buildActivity(FSDLoanActivity::class.java, started.intent).setup().get()
        Backend.await { loan.findViewById<TextView>(R.id.tv_loan_bankcard).text.isNotEmpty() }
        Backend.await { loan.findViewById<TextView>(R.id.tv_loan_credit).text.isNotEmpty() }
        // The credit shown as available is 33,000.00, not the 50,000 limit, so an amount of 40000
        // is over it. The toast is asserted right after the click, so this check runs without
        // waiting on the backend.
        assertEquals("可借额度（元）33,000.00", loan.findViewById<TextView>(R.id.tv_loan_credit).text.toString())
        assertEquals("建设银行 **** 9011", loan.findViewById<TextView>(R.id.tv_loan_bankcard).text.toString())
        loan.type(R.id.et_loan_amount, "40000")
        loan.click(R.id.btn_loan_submit)
        assertEquals("额度不足哦", ShadowToast.getTextOfLatestToast())

        loan.type(R.id.et_loan_amount, "10000")
        // Period spinner index 1 is the choice that the preview reports as six periods.
        loan.findViewById<Spinner>(R.id.sp_loan_period).setSelection(1)
        Thread.sleep(1100) // past the click guard
        loan.click(R.id.btn_loan_preview)
        Backend.await { loan.findViewById<TextView>(R.id.tv_loan_preview).text.isNotEmpty() }
        // Worked example: 10000 + 468 interest = 10468. 468 = 10000 × 0.78% × 6, which is the same
        // per-period rate that the plan test's 93.6 on 12,000 fits.
        assertEquals("共6期，总利息¥468.00，应还总额¥10,468.00", loan.findViewById<TextView>(R.id.tv_loan_preview).text.toString())
        // Waits again, because a second click within the guard's window would be dropped.
        Thread.sleep(1100)
        loan.click(R.id.btn_loan_submit)
        // A successful submit finishes the screen with 200 and appends a loan in waitingsign
        // state. That loan has loanPeriod 180 for the six-period choice.
        Backend.await { loan.isFinishing }
        assertEquals(200, shadowOf(loan).resultCode)
        val added = loans().last()
        assertEquals("waitingsign", added.get("frontStatus").asString)
        assertEquals(180, added.get("loanPeriod").asInt)
    }

    @Test
    fun withoutADepositoryAccountTheBanksPageOpensOne() {
        loanLogin()
        // With no depository value the loan screen shows the bank-account fields, and its bank
        // spinner is filled asynchronously.
        account().remove("depository")
        val loan = loanPage(0)
        Backend.await { loan.findViewById<Spinner>(R.id.sp_bank).adapter != null }
        loan.type(R.id.et_bankcard, "622202123456789012")
        loan.click(R.id.btn_open_account)
        Backend.await { shadowOf(loan).peekNextStartedActivityForResult() != null }
        val bank = shadowOf(loan).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, bank.intent.component!!.className)
        // Opening the account starts WebViewActivity on the depository page of the loan server.
        assertEquals("http://testloan.example:10113/h5/depository/personal?channel=YOUR_CHANNEL_ID", bank.intent.getStringExtra("url"))
        // The store is set to doing as soon as the page opens, before any result comes back.
        assertEquals("doing", account().get("depository").asString)
        // A result of 200 from the bank page closes the loan screen with 200 as well.
        shadowOf(loan).receiveResult(bank.intent, 200, null)
        assertTrue(loan.isFinishing)
        assertEquals(200, shadowOf(loan).resultCode)
    }

    @Test
    fun theDepositoryStateDecidesWhereBorrowingGoes() {
        loanLogin()
        val limit = limitPage()
        // Each pair maps a depository state to the request code of the activity the button starts.
        // Missing and false both lead to request 10. Doing starts nothing, which the elvis
        // operator below turns into 0, and it shows a toast saying the account is still being
        // checked.
        for ((state, request) in listOf(null to 10, "false" to 10, "doing" to 0)) {
            if (state == null) account().remove("depository") else account().addProperty("depository", state)
            // The same button is clicked on each round, so each round first waits past the click
            // guard.
            Thread.sleep(1100)
            limit.click(R.id.btn_fsd_loan)
            Backend.settle()
            // nextStartedActivityForResult removes what it returns, so each round sees only its
            // own start.
            assertEquals(request, shadowOf(limit).nextStartedActivityForResult?.requestCode ?: 0)
        }
        assertEquals("银行存管开户认证中，请等待1~2个工作日", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutACreditApplicationThereIsNothingToBorrow() {
        // This user has no credit application, so the screen reports that there is none and the
        // borrow button stays GONE.
        Backend.loginAs("13800000001")
        val limit = Robolectric.buildActivity(FsdLimitActivity::class.java).setup().get()
        Backend.await { ShadowToast.getTextOfLatestToast() == "暂无授信申请" }
        assertEquals(View.GONE, limit.findViewById<View>(R.id.btn_fsd_loan).visibility)
    }

    @Test
    fun myLoansListTheRecordsAndEachStateOpensItsPage() {
        loanLogin()
        val products = Robolectric.buildActivity(MyLoanProductListActivity::class.java).setup().get()
        val productList = products.findViewById<RecyclerView>(R.id.rcv_my_credit)
        // One product row sums up three loan records and shows a total of 50,000.00.
        Backend.await { productList.adapter!!.itemCount == 1 }
        layOut(productList)
        val row = productList.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("共3笔记录", row.findViewById<TextView>(R.id.tv_loan_count).text.toString())
        assertEquals("¥50,000.00", row.findViewById<TextView>(R.id.tv_finance_percent).text.toString())
        row.performClick()
        // Robolectric records started activities without launching them, so the test builds the
        // records screen itself.
        assertEquals(LoanDetailListActivity::class.java.name, shadowOf(products).nextStartedActivityForResult.intent.component!!.className)

        val records = Robolectric.buildActivity(LoanDetailListActivity::class.java).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.rcv_my_credit)
        Backend.await { list.adapter!!.itemCount == 3 }
        // The three rows are in different states. The first opens nothing, the second opens the
        // repayment plan for order O1001, and the third opens the contract page after an
        // asynchronous call.
        tap(list, 0)
        Backend.settle()
        // Settling before the check means a late start from the first row would still be caught.
        assertNull(shadowOf(records).nextStartedActivityForResult)
        Thread.sleep(1100)
        tap(list, 1)
        val plan = shadowOf(records).nextStartedActivityForResult
        assertEquals(RepaymentActivity::class.java.name, plan.intent.component!!.className)
        assertEquals("O1001", plan.intent.getStringExtra("orderNo"))
        Thread.sleep(1100)
        tap(list, 2)
        // Unlike the plan screen, the contract page opens only after a backend answer, so the test
        // waits for it.
        Backend.await { shadowOf(records).peekNextStartedActivityForResult() != null }
        val contract = shadowOf(records).nextStartedActivityForResult.intent
        assertEquals(WebViewActivity::class.java.name, contract.component!!.className)
        assertEquals("A1002", contract.getStringExtra("applyId"))
        assertEquals("http://testloan.example:10113/openpage/ViewContract.page?contractId=C1002", contract.getStringExtra("url"))
    }

    /**
     * The contract page as the records list opens it for the third row, with its url built on
     * RetrofitUtil.FSD_URL.
     */
    private fun contractPage() = Robolectric.buildActivity(WebViewActivity::class.java, Intent()
        .putExtra("title", "合同预览").putExtra("id", "C1002").putExtra("applyId", "A1002")
        .putExtra("url", RetrofitUtil.FSD_URL + "openpage/ViewContract.page?contractId=C1002")).setup().get()

    @Test
    fun aContractIsSignedOnTheSigningPageUntilItReturns() {
        loanLogin()
        val page = contractPage()
        // The WebView is added to web_frame at runtime, so the test reaches it as the frame's
        // first child.
        val web = page.findViewById<FrameLayout>(R.id.web_frame).getChildAt(0) as WebView
        page.click(R.id.btn_sign)
        // Pressing sign loads the signing page, whose returnurl parameter is
        // RetrofitUtil.ReturnUrl URL-encoded as UTF-8.
        Backend.await { shadowOf(web).lastLoadedUrl.contains("getSignPageSignimagePc") }
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("returnurl=" + java.net.URLEncoder.encode(RetrofitUtil.ReturnUrl, "UTF-8")))
        // Simulates the web view starting to load ReturnUrl. The page treats that as the end of
        // signing and finishes with 200.
        shadowOf(web).webViewClient.onPageStarted(web, RetrofitUtil.ReturnUrl, null)
        assertTrue(page.isFinishing)
        assertEquals(200, shadowOf(page).resultCode)
    }

    @Test
    fun aRefusedContractIsRefusedOnce() {
        loanLogin()
        val page = contractPage()
        // Refusing first asks for confirmation in an AlertDialog, and its positive button sends
        // the refusal.
        page.click(R.id.btn_refuse_sign)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.await { server.store().find("fsdLoans", "applyId", "A1002").get("frontStatus").asString == "refused" }
        // A second dialog then reports the outcome while the page is still open, and confirming it
        // finishes the page with 200.
        Backend.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true && !page.isFinishing }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.settle(50)
        assertEquals(200, shadowOf(page).resultCode)

        // The same contract is refused again after the store has already marked it refused, so the
        // answer is that the contract cannot be refused.
        val again = contractPage()
        again.click(R.id.btn_refuse_sign)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "合同不可拒签" }
    }

    @Test
    fun theRepaymentPlanHasAPeriodEachMonth() {
        loanLogin()
        // The plan for O1001 has 6 rows totalling 12,000. Its first row shows 2000.0 of principal,
        // which is 12000 / 6, and 93.6 of interest.
        val plan = Robolectric.buildActivity(RepaymentActivity::class.java, Intent().putExtra("orderNo", "O1001")).setup().get()
        val list = plan.findViewById<RecyclerView>(R.id.rcv_repayment)
        Backend.await { list.adapter!!.itemCount == 6 }
        assertEquals("¥12,000.00", plan.findViewById<TextView>(R.id.tv_credit_totalmoney).text.toString())
        layOut(list)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2026-02-05", first.findViewById<TextView>(R.id.tv_repay_end_time).text.toString())
        assertEquals("2000.0元", first.findViewById<TextView>(R.id.tv_repay_money).text.toString())
        assertEquals("93.6元", first.findViewById<TextView>(R.id.tv_repay_interest).text.toString())
    }

    @Test
    fun aLoanNotYetRepaidHasNoPlanAndNoSessionMeansLoggingInAgain() {
        loanLogin()
        // Loan O1002 has not reached repayment, so the screen toasts that there is no repayment
        // plan.
        Robolectric.buildActivity(RepaymentActivity::class.java, Intent().putExtra("orderNo", "O1002")).setup()
        Backend.await { ShadowToast.getTextOfLatestToast() == "暂无还款计划" }

        // Clearing tempString drops the loan session. The next loan request is then answered as an
        // expired login, and the app's own token is cleared as well.
        AppConfig.tempString = null
        Robolectric.buildActivity(MyLoanProductListActivity::class.java).setup()
        Backend.await { ShadowToast.getTextOfLatestToast() == "登录过期" }
        assertNull(LocalData.getInstance().userInfo.token)
    }

    @Test
    fun theLenderClientSignsEachRequestOnce() {
        // The lender client is used directly rather than through a screen. Each of the two
        // getCustomerLoans calls adds one row to requestOnces, so the table holds 2 rows
        // afterwards.
        val lenders = RetrofitUtil.createRongZuApiService()
        assertEquals("北方设备金融", lenders.getCustomerLoans(2).blockingFirst().datas!!.data!![0].name)
        assertEquals(2, lenders.getCustomerLoans(2).blockingFirst().datas!!.data!!.size)
        assertEquals(2, server.store().table("requestOnces").size())
    }

    @Test
    fun aLoanShorterThanAMonthHasAnEmptyPlan() {
        loanLogin()
        // A loanPeriod of 15 gives a plan of 0 periods and an empty list, whereas 180 gives 6
        // periods.
        server.store().find("fsdLoans", "orderNo", "O1001")!!.addProperty("loanPeriod", 15)
        val plan = Robolectric.buildActivity(RepaymentActivity::class.java, Intent().putExtra("orderNo", "O1001")).setup().get()
        Backend.await { plan.findViewById<TextView>(R.id.tv_credit_des).text.startsWith("该笔金额将分0期") }
        assertEquals(0, plan.findViewById<RecyclerView>(R.id.rcv_repayment).adapter!!.itemCount)
    }
}
