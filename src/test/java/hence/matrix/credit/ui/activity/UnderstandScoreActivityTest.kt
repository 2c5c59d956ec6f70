/*
 * Checks the score explanation page, which reads an optional "score" extra and shows the number, a
 * letter level with its text, and a table of levels. open leaves the extra out when score is null,
 * so the page falls back to its own default.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hence.matrix.credit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.layOut

@RunWith(RobolectricTestRunner::class)
class UnderstandScoreActivityTest {

    private fun open(score: Int?): UnderstandScoreActivity {
        val intent = Intent().apply { if (score != null) putExtra("score", score) }
        return Robolectric.buildActivity(UnderstandScoreActivity::class.java, intent).setup().get()
    }

    private fun UnderstandScoreActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theScoreItsLevelAndTheTableOfLevelsShow() {
        val page = open(319)
        assertEquals("319", page.text(R.id.credit_tv_score))
        assertEquals("A", page.text(R.id.credit_level))
        assertEquals("你的信用已经很好了", page.text(R.id.tv_credit_instro))
        val table = page.findViewById<RecyclerView>(R.id.rcv_understand)
        layOut(table)
        assertEquals(14, table.adapter!!.itemCount)
        // Each table cell is a plain TextView; the first two cells are headers, then each level
        // takes a level cell and a range cell.
        val cell = { i: Int -> (table.findViewHolderForAdapterPosition(i)!!.itemView as TextView).text.toString() }
        assertEquals(listOf("信用等级", "工业信用指数区间", "S", "450-500"), (0..3).map(cell))
    }

    @Test
    fun eachLevelStartsAtItsBoundAndScoresOutside0To500HaveNone() {
        // Pairs sit on each boundary: no score and 99 give D, 100 C, 299 B, 300 A, 449 AA, 450 and
        // 500 S, while 501 and -1 give an empty level.
        val levels = mapOf(null to "D", 99 to "D", 100 to "C", 299 to "B", 300 to "A", 449 to "AA", 450 to "S", 500 to "S",
            501 to "", -1 to "")
        assertEquals(levels, levels.mapValues { open(it.key).text(R.id.credit_level) })
    }
}
