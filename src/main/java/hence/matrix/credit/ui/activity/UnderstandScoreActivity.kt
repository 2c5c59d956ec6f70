/*
 * Shows the score passed in the intent with its letter grade and description, and lays out a
 * grading table as a two-column grid. Each grade string holds the letter and the description
 * joined by an underscore, and it is split apart for the two text views.
 */
package hence.matrix.credit.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.credit.R
import hence.matrix.library.base.BaseActivityLight
import kotlinx.android.synthetic.main.credit_activity_understand_score.*

class UnderstandScoreActivity : BaseActivityLight() {

    // The two-column grid reads this list in pairs: the first pair forms the header row, and each
    // later pair is a grade and its score range.
    private val levelItems = arrayListOf<String>(
            "信用等级", "工业信用指数区间",
            "S", "450-500",
            "AA", "400-450",
            "A", "300-400",
            "B", "200-300",
            "C", "100-200",
            "D", "<100")

    private var score = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credit_activity_understand_score)
        showScore()
        setupRecycler()
    }

    private fun showScore(){
        setBackClickListener(null)
        setTitleBarName("了解分")
        // A missing extra gives 0, which falls in the D band.
        score = intent.getIntExtra("score", 0)
        // Scores below 0 or above 500 give an empty string, which splits into one empty part, so
        // both the grade and the description stay blank.
        val level = if(score in 0..99){
            "D_您的信用很低。。。"
        }else if(score in 100..199){
            "C_您的信用较低呢"
        }else if(score in 200..299){
            "B_您的信用一般哦"
        }else if(score in 300..399){
            "A_你的信用已经很好了"
        }else if(score in 400..449){
            "AA_你的信用非常好"
        }else if(score in 450..500){
            "S_你的信用太棒了"
        }else{
            ""
        }

        credit_tv_score.text = "" + score.toString()
        credit_level.text = level.split("_")[0]
        tv_credit_instro.text = level.split("_").getOrElse(1) { "" }
    }

    private fun setupRecycler(){
        rcv_understand.layoutManager = GridLayoutManager(this,2)
        rcv_understand.adapter = object:BaseQuickAdapter<String, BaseViewHolder>(R.layout.credit_item_understand, levelItems){
            override fun convert(helper: BaseViewHolder, item: String) {
                val itemView = helper.itemView
                itemView.findViewById<TextView>(R.id.tv_understand).text = item
                if(helper.adapterPosition in 0..1){
                    itemView.findViewById<TextView>(R.id.tv_understand).setBackgroundColor(Color.parseColor("#ffe1e1e1"))
                }else{
                    // Cells 4, 5, 8, 9, 12 and 13 are white, while cells 2, 3, 6, 7, 10 and 11 are
                    // tinted. Since each row holds two cells, the rows alternate.
                    itemView.findViewById<TextView>(R.id.tv_understand).setBackgroundColor(
                            if((helper.adapterPosition % 4) == 0 || ((helper.adapterPosition - 1) % 4) == 0) Color.parseColor("#FFFFFF") else Color.parseColor("#fff0f5fc")
                    )
                }
            }

        }
    }
}
