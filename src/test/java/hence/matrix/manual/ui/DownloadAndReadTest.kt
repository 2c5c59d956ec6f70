/*
 * Tests the chapter download screen and the PDF reader against the test Backend. A single chapter
 * downloads into AppConfig.documentDir and then opens. A running download pauses and resumes.
 * "Download all" fetches every chapter. The reader lists only a book's downloaded chapters. Before
 * each test the OkDownload provider is set up, documentDir is given free space, and both
 * DownloadCache maps and the folder are emptied. catalogue() opens the screen for a book, status()
 * reads a row's button label, and chapterFile() maps a chapter key (extra4) to its saved file.
 */
package hence.matrix.manual.ui

import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.github.barteksc.pdfviewer.PDFView
import com.liulishuo.okdownload.OkDownloadProvider
import hence.matrix.library.base.AppConfig
import hence.matrix.manual.R
import hence.matrix.manual.ui.activity.DownLoadBookActivity
import hence.matrix.manual.ui.activity.DownloadCache
import hence.matrix.manual.ui.activity.ReadBookActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import testing.Backend
import testing.layOut
import testing.tap
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DownloadAndReadTest {

    private val server = Backend.fresh()

    @Before
    fun nothingDownloaded() {
        Robolectric.setupContentProvider(OkDownloadProvider::class.java) // as Android starts the app's providers
        // 1 shl 20 is 1,048,576, used as the folder's total, free and available block counts.
        ShadowStatFs.registerStats(AppConfig.documentDir, 1 shl 20, 1 shl 20, 1 shl 20) // room on the device
        DownloadCache.tasks.clear()
        DownloadCache.bookInfos.clear()
        AppConfig.documentDir.deleteRecursively() // the folder outlives a test
    }

    private fun catalogue(bookId: String = "1") = Robolectric.buildActivity(DownLoadBookActivity::class.java,
        Intent().putExtra("bookName", "XK-200数控机床使用说明书").putExtra("bookId", bookId)).setup().get()

    private val DownLoadBookActivity.rows get() = findViewById<RecyclerView>(R.id.rcv_book_menu)

    private fun DownLoadBookActivity.status(position: Int): String {
        layOut(rows)
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<Button>(R.id.iv_book_status).text.toString()
    }

    /**
     * first throws if no cached download has the key, so call this only after the chapter has been
     * queued.
     */
    private fun chapterFile(extra4: String) = File(AppConfig.documentDir,
        DownloadCache.bookInfos.values.first { it.extra4 == extra4 }.saveName)

    /**
     * Fetches the chapter from the Backend to get its full size in bytes, which is the length a
     * finished download must match.
     */
    private fun served(key: String) =
        URL("http://api.industry.example/industryMatrix/Book/Chapter/$key.pdf").readBytes().size.toLong()

    @Test
    fun aChapterDownloadsIntoTheDocumentFolderAndThenOpensInTheReader() {
        val activity = catalogue()
        Backend.await { activity.rows.adapter!!.itemCount == 3 }
        assertEquals("下载", activity.status(0))

        tap(activity.rows, 0, R.id.iv_book_status)
        Backend.await { activity.status(0) == "阅读" }
        // ISO-8859-1 turns each byte into one char, so the file's first four bytes can be compared
        // with the "%PDF" header.
        assertTrue(String(chapterFile("1_1").readBytes(), Charsets.ISO_8859_1).startsWith("%PDF"))

        tap(activity.rows, 0, R.id.iv_book_status)
        val reader = shadowOf(activity).nextStartedActivity
        assertEquals(ReadBookActivity::class.java.name, reader.component!!.className)
        assertEquals("1", reader.getStringExtra("bookId"))
        assertEquals(chapterFile("1_1").name, reader.getStringExtra("name"))

        // Opened without book extras, the screen lists the downloads of all books, which here is
        // the single finished chapter.
        val manager = Robolectric.buildActivity(DownLoadBookActivity::class.java).setup().get() // every download
        Backend.await { manager.rows.adapter!!.itemCount == 1 && manager.status(0) == "阅读" }
    }

    @Test
    fun aRunningDownloadPausesOnATapAndResumesOnTheNext() {
        val activity = catalogue()
        Backend.await { activity.rows.adapter!!.itemCount == 3 }
        // The pause tap is made only after the request for chapter 1_2 has reached the server, and
        // while the test still holds the server's monitor, so the transfer is still running when
        // it is paused.
        synchronized(server) {
            tap(activity.rows, 1, R.id.iv_book_status)
            Backend.await { server.calls().any { it.endsWith("Chapter/1_2.pdf") } }
            Thread.sleep(1100) // past the click guard
            tap(activity.rows, 1, R.id.iv_book_status)
        }
        Backend.settle(500)
        // A paused row may show either label, and its file must be shorter than the full chapter.
        assertTrue(activity.status(1) in setOf("继续", "下载"))
        assertFalse(chapterFile("1_2").length() == served("1_2"))

        tap(activity.rows, 1, R.id.iv_book_status)
        Backend.await { activity.status(1) == "阅读" }
        assertEquals(served("1_2"), chapterFile("1_2").length())
    }

    @Test
    fun downloadAllFetchesEveryChapterThenLocksTheButton() {
        val activity = catalogue("2")
        Backend.await { activity.rows.adapter!!.itemCount == 2 }
        val all = activity.findViewById<Button>(R.id.btn_download_all)
        all.performClick()
        // The label changes as soon as the button is clicked. It changes to its final text once
        // both chapters are done, and then the button is disabled.
        assertEquals("全部暂停", all.text.toString())
        Backend.await { all.text.toString() == "已全部下载" }
        assertFalse(all.isEnabled)
        assertTrue(chapterFile("2_1").exists() && chapterFile("2_2").exists())
    }

    @Test
    fun theReaderListsTheBooksDownloadedChaptersInOrderAndOpensTheOneTapped() {
        val activity = catalogue("1")
        Backend.await { activity.rows.adapter!!.itemCount == 3 }
        // Downloads the chapter at position 2 before the one at position 0 and leaves the middle
        // chapter out.
        for (position in intArrayOf(2, 0)) {
            tap(activity.rows, position, R.id.iv_book_status)
            Backend.await { activity.status(position) == "阅读" }
        }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, Intent()
            .putExtra("bookId", "1").putExtra("bookName", "XK-200数控机床使用说明书")
            .putExtra("name", chapterFile("1_1").name)).setup().get()
        val pdf = reader.findViewById<PDFView>(R.id.pdfview)
        // The reader opens the chapter named in the "name" extra, which is a two-page PDF.
        assertEquals(2, pdf.pageCount)

        val menu = reader.findViewById<RecyclerView>(R.id.menu_recycleview)
        assertEquals(3, menu.adapter!!.itemCount) // the heading and two chapters
        // Row 2 lists the chapter from catalogue position 2, after chapter 1_1 even though it was
        // downloaded first; opening it shows its single page.
        tap(menu, 2)
        assertEquals(1, pdf.pageCount)
    }
}
