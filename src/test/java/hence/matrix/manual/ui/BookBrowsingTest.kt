/*
 * Exercises the manuals browsing screens against the test Backend with a signed-in user. It covers
 * the hot and newest book libraries with paging, the hot-keyword search, and a book's detail page
 * with collecting and reading. It also covers how an unknown book or a stale token is reported.
 * Each test gets a fresh Backend: the tests seed or inspect its store() tables, and its calls()
 * records the URLs of the requests the app made. titles() reads the book titles shown in a list,
 * and detail() opens a book's detail page by id.
 */
package hence.matrix.manual.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zhy.view.flowlayout.TagFlowLayout
import hence.matrix.library.utils.LocalData
import hence.matrix.manual.R
import hence.matrix.manual.ui.activity.BookDetailActivity
import hence.matrix.manual.ui.activity.BookLibarayActivity
import hence.matrix.manual.ui.activity.DownLoadBookActivity
import hence.matrix.manual.ui.activity.MyCollectionActivity
import hence.matrix.manual.ui.activity.SearchManualActivity
import hence.matrix.manual.ui.activity.WebViewPdfOnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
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
class BookBrowsingTest {

    private val server = Backend.fresh()

    @Before
    fun signedIn() = Backend.loginAs("13800000001")

    /**
     * Lays the list out first so its child views exist, then collects each child's tv_book_title
     * text; mapNotNull skips children without that view.
     */
    private fun RecyclerView.titles(): List<String> {
        layOut(this)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_book_title)?.text?.toString() }
    }

    private fun detail(id: String) =
        Robolectric.buildActivity(BookDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()

    @Test
    fun theLibraryOfHotBooksShowsTheMostReadFirstWithTheTopThreeBadgedAndOpensATappedBook() {
        // Type 1 opens the hot list. The titles and badges are read once at least five rows have
        // loaded.
        val library = Robolectric.buildActivity(BookLibarayActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.rcv_custom)
        Backend.await { list.adapter!!.itemCount >= 5 }
        assertEquals(listOf("XK-200数控机床使用说明书", "SY-60挖掘机操作手册", "ZL-50装载机用户手册"), list.titles().take(3))
        val badges = (0 until 5).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.iv_top3).drawable }
        // Of the first five rows, only rows 0 to 2 may carry a top-three badge drawable.
        assertTrue(badges.take(3).all { it != null } && badges.drop(3).all { it == null })

        tap(list, 1)
        // Tapping row 1 starts the detail screen with that book's id "2" as a string extra.
        assertEquals("2", shadowOf(library).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun theLibraryLoadsTheNextPageAtTheEndOfTheListAndStopsAtTheTotal() {
        // Adds books 6 to 35, bringing the table to 35 books together with the five already
        // stored, which fills more than one page of 25.
        for (i in 6..35) server.store().table("books").add(JsonObject().apply {
            addProperty("ID", i); addProperty("name", "说明书$i"); addProperty("cover", ""); addProperty("publisher", "")
            addProperty("summary", ""); addProperty("Hot", 0); addProperty("AddTime", "2020-01-01"); add("Chapters", JsonArray())
        })
        val library = Robolectric.buildActivity(BookLibarayActivity::class.java, Intent().putExtra("type", 2)).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.rcv_custom)
        Backend.await { list.adapter!!.itemCount > 0 }
        assertEquals(26, list.adapter!!.itemCount) // a page of 25, and the row that loads more
        // Showing row 25, the extra row after the first page, triggers the second request, which
        // adds the remaining 10 books: 25 + 10 + 1 = 36 items.
        list.scrollToPosition(25)
        layOut(list)
        Backend.await { list.adapter!!.itemCount >= 36 }
        // Reaching the end again must not send a third request, because all 35 books are loaded;
        // the count of BookList calls stays at 2.
        list.scrollToPosition(35)
        layOut(list)
        Backend.settle()
        assertEquals(2, server.calls().count { it.endsWith("Book/BookList") })
        assertEquals(36, list.adapter!!.itemCount) // 35 books and "没有更多数据"
    }

    @Test
    fun aHotKeywordSearchesForItsBooksAndABookFoundOpens() {
        val search = Robolectric.buildActivity(SearchManualActivity::class.java).setup().get()
        val tags = search.findViewById<TagFlowLayout>(R.id.flowlayout)
        Backend.await { tags.childCount == 5 }
        assertEquals("XK-200数控机床", (tags.getChildAt(0) as TextView).text.toString())

        tags.getChildAt(0).performClick()
        assertEquals("XK-200数控机床", search.findViewById<EditText>(R.id.et_search).text.toString())
        // Advances the main looper's clock by 600 ms, so work delayed after the text change can
        // run and send the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val results = search.findViewById<RecyclerView>(R.id.rcv_search)
        Backend.await { results.titles() == listOf("XK-200数控机床使用说明书") }
        assertEquals("XK-200 数控机床的安装、操作与保养。", results.getChildAt(0).findViewById<TextView>(R.id.tv_book_info).text.toString())

        tap(results, 0)
        assertEquals("1", shadowOf(search).nextStartedActivity.getStringExtra("id"))
    }

    @Test
    fun backClearsTheKeywordAndItsResultsWithoutAskingTheServerThenCloses() {
        val search = Robolectric.buildActivity(SearchManualActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("挖掘机")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val results = search.findViewById<RecyclerView>(R.id.rcv_search)
        Backend.await { results.titles().size == 1 }
        // Records how many requests have been made so far, so the test can show that clearing on
        // back sends none.
        val asked = server.calls().size

        // The first back press only empties the keyword and the results; the second back press
        // then closes the screen.
        search.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Backend.settle()
        assertEquals(0, results.adapter!!.itemCount)
        assertEquals(asked, server.calls().size)
        search.onBackPressed()
        assertTrue(search.isFinishing)
    }

    @Test
    fun aBookShowsItsDetailsAndCatalogueAndACollectedBookIsListedInMyCollection() {
        val book = detail("1")
        Backend.await { book.findViewById<TextView>(R.id.tv_bookdt_title).text.isNotEmpty() }
        assertEquals("示例机床厂", book.findViewById<TextView>(R.id.tv_bookdt_company).text.toString())
        val pages = book.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager_bookdt)
        layOut(pages)
        assertEquals("XK-200 数控机床的安装、操作与保养。", pages.findViewById<TextView>(R.id.tv_book_info).text.toString().trim())
        assertEquals(3, pages.findViewById<RecyclerView>(R.id.rcv_book_menu).adapter!!.itemCount)

        // titlebar_end toggles the collection. The first click grows the collections table from
        // one row to two and sets result code 200; the second click below removes the row again.
        book.click(R.id.titlebar_end)
        Backend.await { server.store().table("collections").size() == 2 }
        Backend.settle()
        assertEquals(200, shadowOf(book).resultCode)

        val collection = Robolectric.buildActivity(MyCollectionActivity::class.java).setup().get()
        val collected = collection.findViewById<View>(R.id.viewpager_coll).findViewById<RecyclerView>(R.id.rcv_custom)
        // A newly opened collection screen lists the book just collected.
        Backend.await { collected.titles() == listOf("XK-200数控机床使用说明书") }

        book.click(R.id.titlebar_end)
        Backend.await { server.store().table("collections").size() == 1 }
    }

    @Test
    fun aBookIsReadOnlineOrDownloadedFromItsPage() {
        val book = detail("2")
        Backend.await { book.findViewById<TextView>(R.id.tv_bookdt_title).text.isNotEmpty() }
        book.click(R.id.layout_read_download)
        val download = shadowOf(book).nextStartedActivity
        assertEquals(DownLoadBookActivity::class.java.name, download.component!!.className)
        assertEquals("2", download.getStringExtra("bookId"))

        book.click(R.id.layout_read_online)
        val online = shadowOf(book).nextStartedActivity
        assertEquals(WebViewPdfOnlineActivity::class.java.name, online.component!!.className)
        val reader = Robolectric.buildActivity(WebViewPdfOnlineActivity::class.java, online).setup().get()
        val page = shadowOf(reader.findViewById<WebView>(R.id.webview))
        // The online reader URL carries the user's token, book id 2, mode 0 and chapter index 1.
        assertEquals("http://reader.example/src/index.html?token=token-1001&bookid=2&mode=0&index=1", page.lastLoadedUrl)

        val menu = reader.findViewById<RecyclerView>(R.id.menu_recycleview)
        assertEquals(3, menu.adapter!!.itemCount) // the heading and two chapters
        // Menu row 2 is the second chapter, so tapping it loads the same URL with index 2.
        tap(menu, 2)
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.endsWith("bookid=2&mode=0&index=2"))
    }

    @Test
    fun anUnknownBookIsSaidToBeMissingAndAStaleSessionSignsOut() {
        detail("99")
        // Book 99 is not in the store, so the detail screen reports it as missing with a toast.
        Backend.await { ShadowToast.getTextOfLatestToast() == "对不起，未找到改设备的电子说明书" }

        // With this token, opening a book ends with the stored token cleared to null and a toast
        // asking the user to sign in again.
        LocalData.getInstance().userInfo.token = "stale-token"
        detail("1")
        Backend.await { LocalData.getInstance().userInfo.token == null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
