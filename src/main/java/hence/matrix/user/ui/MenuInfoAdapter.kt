/*
 * Binds each MenuInfo row into the item layout given as layoutResId: imageId goes to one
 * ImageView, and title and sub go to two TextViews.
 */
package hence.matrix.user.ui

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hence.matrix.library.bean.MenuInfo
import hence.matrix.user.R

class MenuInfoAdapter(list: ArrayList<MenuInfo>, layoutResId: Int, data: MutableList<MenuInfo>?) :
    BaseQuickAdapter<MenuInfo, BaseViewHolder>(layoutResId, data) {
    /**
     * The item layout must contain all three view ids, because they are looked up again for every
     * bound row.
     */
    override fun convert(holder: BaseViewHolder, menuInfo: MenuInfo) {
        holder.run {
            (getView<ImageView>(R.id.iv_performence_1)).setImageResource(menuInfo.imageId)
            setText(R.id.tv_authen_name, menuInfo.title)
            setText(R.id.tv_authen_name_c, menuInfo.sub)
        }
    }

}
