/*
 * Covers the remaining manuals screens with a signed-in user and a fresh Backend. These are the
 * home page and where its entries lead, opening a book from a scanned QR code, messages, a news
 * article and feedback. The tests also cover deleting a downloaded chapter, sharing the app's
 * link, and the personal-center and about pages. started() pops the next intent an activity
 * started, so each assertion reads the intent produced by the latest tap or click.
 */
package hence.matrix.manual.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.GsonBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.yyydjk.library.BannerLayout
import hence.matrix.library.base.AppConfig
import hence.matrix.library.bean.DownloadBookInfo
import hence.matrix.library.bean.NewsInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.manual.R
import hence.matrix.manual.ui.activity.AboutUsActivity
import hence.matrix.manual.ui.activity.BookDetailActivity
import hence.matrix.manual.ui.activity.BookLibarayActivity
import hence.matrix.manual.ui.activity.DownloadCache
import hence.matrix.manual.ui.activity.FeedBackActivity
import hence.matrix.manual.ui.activity.MainActivityMaual
import hence.matrix.manual.ui.activity.MessageDetailActivity
import hence.matrix.manual.ui.activity.MyCenterActivity
import hence.matrix.manual.ui.activity.MyCollectionActivity
import hence.matrix.manual.ui.activity.MyMessageActivity
import hence.matrix.manual.ui.activity.NewsDetailActivity
import hence.matrix.manual.ui.activity.ScanActivity
import hence.matrix.manual.ui.activity.SearchManualActivity
import hence.matrix.manual.ui.activity.ShareActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ManualScreensTest {

    private val server = Backend.fresh()

    @Before
    fun signedIn() = Backend.loginAs("13800000001")

    private fun started(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun theManualsHomeShowsItsBannersHotAndNewBooksAndLeadsToSearchLibraryCollectionAndScanner() {
        val home = Robolectric.buildActivity(MainActivityMaual::class.java).setup().get()
        val hot = home.findViewById<RecyclerView>(R.id.rcv_main_hot)
        val new = home.findViewById<RecyclerView>(R.id.rcv_main_new)
        val banner = home.findViewById<BannerLayout>(R.id.banner)
        // The home page is ready once the hot and newest lists hold five books each and the banner
        // pager has two pages.
        Backend.await { hot.adapter!!.itemCount == 5 && new.adapter!!.itemCount == 5 && banner.pager?.adapter?.count == 2 }
        assertEquals(View.VISIBLE, (hot.parent as View).visibility)
        layOut(new)
        assertEquals("KT-3空压机使用说明", new.getChildAt(0).findViewById<TextView>(R.id.tv_book_title).text.toString())

        tap(hot, 0)
        assertEquals("1", started(home).getStringExtra("id"))
        home.click(R.id.tv_home_search)
        assertEquals(SearchManualActivity::class.java.name, started(home).component!!.className)
        Thread.sleep(1100) // past the click guard
        home.click(R.id.tv_main_new_all)
        val library = started(home)
        assertEquals(BookLibarayActivity::class.java.name, library.component!!.className)
        // The newest list's "all" link opens the library with type 2, while the hot list uses type
        // 1.
        assertEquals(2, library.getIntExtra("type", 0))
        Thread.sleep(1100)
        home.click(R.id.iv_home_history)
        assertEquals(MyCollectionActivity::class.java.name, started(home).component!!.className)
        home.click(R.id.titlebar_end)
        assertEquals(ScanActivity::class.java.name, started(home).component!!.className)
    }

    @Test
    fun aScannedManualCodeOpensItsBook() {
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        // Encodes a book link as a 200 by 200 QR code. The bitmap built below is passed straight
        // to the capture fragment rather than coming from the camera.
        val matrix = QRCodeWriter().encode("http://manual.example/book?3", BarcodeFormat.QR_CODE, 200, 200)
        // The BitMatrix is read as [x, y], so pixel index i maps to x = i % 200 and y = i / 200,
        // the row-major order that createBitmap expects; for example, index 201 is x 1, y 1.
        val pixels = IntArray(200 * 200) { if (matrix[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        (scan.supportFragmentManager.findFragmentById(R.id.fl_my_container) as CaptureFragment)
            .decodeFrame(Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888))
        val book = started(scan)
        assertEquals(BookDetailActivity::class.java.name, book.component!!.className)
        assertEquals("3", book.getStringExtra("id"))
        // After it starts the book's page, the scanner finishes itself.
        assertTrue(scan.isFinishing)
    }

    @Test
    fun myMessagesListNewestFirstAndOneOpensInFull() {
        val messages = Robolectric.buildActivity(MyMessageActivity::class.java).setup().get()
        val list = messages.findViewById<RecyclerView>(R.id.rcv_msg)
        Backend.await { list.adapter!!.itemCount >= 2 }
        layOut(list)
        // Row 0 holds the newest message, so checking its title confirms the newest-first order.
        assertEquals("报修已受理", list.getChildAt(0).findViewById<TextView>(R.id.tv_msg_title).text.toString())

        tap(list, 1)
        // The detail screen is built from the intent that the tap started, so it shows what the
        // list passed along.
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, started(messages)).setup().get()
        assertEquals("保养提醒", detail.findViewById<TextView>(R.id.tv_msgdt_title).text.toString())
        assertEquals("2026-06-10 09:00", detail.findViewById<TextView>(R.id.tv_msgdt_time).text.toString())
    }

    @Test
    fun aStaleSessionSignsOutOfMyMessages() {
        LocalData.getInstance().userInfo.token = "stale-token"
        Robolectric.buildActivity(MyMessageActivity::class.java).setup()
        Backend.await { LocalData.getInstance().userInfo.token == null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewsArticleShowsItsTitleTimeAndRenderedText() {
        val row = server.store().table("news")[0].toString()
        // Parses the first stored news row as the app's NewsInfo, with timestamps in the
        // 'T'-separated form followed by an RFC 822 zone offset.
        val info = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(row, NewsInfo::class.java)
        val news = Robolectric.buildActivity(NewsDetailActivity::class.java, Intent().putExtra("info", info)).setup().get()
        assertEquals(info.title, news.findViewById<TextView>(R.id.tv_new_title).text.toString())
        // The time is shown as the date and then hours and minutes, separated by two spaces.
        assertTrue(news.findViewById<TextView>(R.id.tv_news_time).text.matches(Regex("\\d{4}-\\d{2}-\\d{2}  \\d{2}:\\d{2}")))
        // Only the first 14 characters of the rendered text are compared, which is its opening
        // sentence.
        assertEquals("挖掘机、起重机销量双双上扬。", news.findViewById<TextView>(R.id.tv_new_content).text.toString().trim().take(14))
    }

    @Test
    fun feedbackIsRefusedEmptyAndStoredOtherwise() {
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        feedback.type(R.id.et_feedback, "   ")
        // Whitespace-only text must be refused before any request is sent, so the Backend records
        // no calls.
        feedback.click(R.id.btn_feedback)
        Backend.settle()
        assertTrue(server.calls().isEmpty())

        feedback.type(R.id.et_feedback, "  希望增加更多机型的说明书 ")
        feedback.click(R.id.btn_feedback)
        Backend.await { ShadowDialog.getLatestDialog() is AlertDialog }
        // Spaces around the text are trimmed before it is stored.
        assertEquals("希望增加更多机型的说明书", server.store().table("feedback")[0].asJsonObject.get("Content").asString)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.settle()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun myDownloadedBooksAreListedAndASelectedOneIsDeleted() {
        DownloadCache.bookInfos.clear()
        val chapter = DownloadBookInfo(url = "http://api.industry.example/industryMatrix/Book/Chapter/2_1.pdf",
            extra1 = "SY-60挖掘机操作手册", extra2 = "第一章 驾驶室", extra4 = "2_1")
        // The chapter record is saved and the in-memory map is then emptied, so the record the
        // collection screen lists can only come from what saveBookInfos wrote.
        DownloadCache.bookInfos[chapter.saveName] = chapter
        DownloadCache.saveBookInfos()
        DownloadCache.bookInfos.clear()
        // Writes a file under the chapter's saveName in documentDir, so the deletion can be
        // observed.
        val file = File(AppConfig.documentDir.apply { mkdirs() }, chapter.saveName).apply { writeText("%PDF-1.4") }

        val collection = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val pager = collection.findViewById<ViewPager>(R.id.viewpager_coll)
        // Page 1 of the pager holds the downloads list.
        pager.currentItem = 1
        Backend.settle()
        val downloads = pager.getChildAt(1).findViewById<RecyclerView>(R.id.rcv_custom)
        Backend.await { downloads.adapter!!.itemCount == 1 }
        assertEquals("下载记录", collection.findViewById<TextView>(R.id.titlebar_right).text.toString())

        // A long press selects the row and turns the title-bar action into "删除". Clicking that
        // action removes both the file and the cached record and shows the back button again.
        tap(downloads, 0, hold = true)
        assertEquals("删除", collection.findViewById<TextView>(R.id.titlebar_right).text.toString())
        collection.click(R.id.titlebar_right)
        Backend.await { !file.exists() }
        Backend.settle()
        assertFalse(DownloadCache.bookInfos.containsKey(chapter.saveName))
        assertEquals(View.VISIBLE, collection.findViewById<View>(R.id.titlebar_back).visibility)
    }

    @Test
    fun theAppsDownloadLinkIsSharedToWeChat() {
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        share.click(R.id.share_wx)
        val shared = ShareAction.getShared().last()
        // The latest recorded share goes to the WEIXIN platform, and its media is a web link to
        // the app's download page.
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform)
        assertEquals("http://www.share.example/?code=IndustryMatrix#/download", (shared.media as UMWeb).url)
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast()) // WeChat is not installed here
    }

    @Test
    fun myCenterAndAboutUsOpenWithTheirPages() {
        val center = Robolectric.buildActivity(MyCenterActivity::class.java).setup().get()
        // Only checks that the personal center starts and has a content view.
        assertNotNull(center.findViewById<View>(android.R.id.content))
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("版本 1.0.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())
    }
}
