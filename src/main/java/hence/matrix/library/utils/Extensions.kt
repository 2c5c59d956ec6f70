package hence.matrix.library.utils

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import hence.matrix.library.R

/** The field's text without the blanks around it. */
fun TextView.getTextTrim(): String = text.toString().trim()

/** Puts the picture left of the text (0 or less: none). */
fun TextView.setLeftImage(resId: Int) {
    if (resId > 0) setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
    else setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}

/** Loads the picture at url into this view, showing placeholder (when given) until it comes and if it fails. */
fun ImageView.showImage(context: Context?, url: String?, placeholder: Int = 0) {
    val request = Glide.with(context ?: this.context).load(url)
    if (placeholder != 0) request.placeholder(placeholder).error(placeholder).into(this)
    else request.into(this)
}

fun Context.dip2px(dpValue: Float): Int = ScreenUtils.dip2px(this, dpValue)

/** Gives the adapter of this list an empty view: the text (blank: the default one), a picture above it, a click. */
fun RecyclerView.setEmptyViewToRec(adapter: BaseQuickAdapter<*, *>, text: String, listener: View.OnClickListener?, imageRes: Int) {
    val emptyView = LayoutInflater.from(context).inflate(R.layout.digital_empty_view, this, false) as TextView
    if (text.isNotEmpty()) emptyView.text = text
    if (imageRes != 0) emptyView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0)
    listener?.let { emptyView.setOnClickListener(it) }
    adapter.setEmptyView(emptyView)
}

/**
 * Opens the folded view to height, or folds it when it is open, turning the arrow by degrees while it is open;
 * the label (when given) then reads openText, else closedText.
 */
fun setSpreadAnimation(view: View, height: Int, arrow: View?, degrees: Float, label: TextView?, openText: String, closedText: String) {
    val open = view.visibility == View.VISIBLE && view.layoutParams.height != 0
    val animator = if (open) ValueAnimator.ofInt(view.height, 0) else ValueAnimator.ofInt(0, height)
    view.visibility = View.VISIBLE
    animator.addUpdateListener {
        view.layoutParams = view.layoutParams.apply { this.height = it.animatedValue as Int }
    }
    animator.start()
    arrow?.animate()?.rotation(if (open) 0f else degrees)?.start()
    label?.text = if (open) closedText else openText
}
