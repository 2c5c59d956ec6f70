/*
 * Labels seek bar sections 0 to 4 with fixed texts, then relabels the section at initialValue as
 * the initial value.
 */
package hence.matrix.credit.ui.activity

import android.util.SparseArray
import com.xw.repo.BubbleSeekBar

class CreditSectionTextProvider(val initialValue: Int) : BubbleSeekBar.CustomSectionTextArray {
    override fun onCustomize(sectionCount: Int, array: SparseArray<String>): SparseArray<String> {
        array.clear()
        array.put(0,"联网时间")
        array.put(1,"0");
        array.put(2, "1个月")
        array.put(3, "3个月")
        array.put(4, "6个月")
        // This is put last so that it overwrites that key's fixed label.
        array.put(initialValue,"初始值")
        return array
    }
}
