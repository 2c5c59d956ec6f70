/*
 * Shows groups of pictures as a vertical list, where each group holds its own grid of picture
 * slots; the user can delete pictures, and the selection is checked against per-group rules and
 * then uploaded. The outer adapter comes from GroupAdapterFactory, and convertOne gives each group
 * a grid whose cells convertTwo draws. A picture whose url is "+" is the add placeholder, and
 * judgment -1 marks a group shown without delete buttons. getImageLocalUrls validates list, and
 * upLoadImages1 sends the pictures through OSSHelper and returns placeholder-free copies through
 * GetImagesListener.
 */
package com.dorlalin.imageSelector.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorlalin.alibaba.oss.app.OSSHelper
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo
import hence.matrix.library.utils.toast.ToastCompat

open class MultiImageSelectFragment : Fragment() {

    companion object {
        /**
         * Stores the list both in the arguments bundle and directly in the field, so setList, the
         * adapter and the header and footer calls can see it before onCreate runs.
         */
        fun newInstance(list: ArrayList<MultiImagesInfo>) : MultiImageSelectFragment{
            val bundle = Bundle()
            val fragment = MultiImageSelectFragment()
            bundle.putParcelableArrayList("list", list)
            fragment.arguments = bundle
            // the header and footer may be set before the fragment is created
            fragment.list = list
            return fragment
        }
    }

    var rcvPics: RecyclerView? = null

    /**
     * The groups shown by the fragment; the adapter, the validation in getImageLocalUrls and the
     * delete handlers all read this same list.
     */
    internal var list: ArrayList<MultiImagesInfo>? = null

    fun getList(): ArrayList<MultiImagesInfo>? = list

    fun setList(list: ArrayList<MultiImagesInfo>?) {
        this.list = list
        // Reading adapter here creates it on first access if needed, so this call also works
        // before the view exists.
        adapter.setNewData(list)
    }

    var compressListener: ImageSelector.OnVideoCompressListener? = null

    var playVideoListener: PlayVideoListener? = null

    internal var activity: AppCompatActivity? = null

    private var uploadImagesListener: GetImagesListener? = null

    var itemRess: Array<Int> = arrayOf(
        R.layout.item_pics
    )

    /**
     * Layout for each picture cell; both ItemQuickAdapter and internalText inflate it, and
     * internalText reads it only once.
     */
    var subItemRes: Int = R.layout.sub_item_pic

    var mHd: Int = 480

    /**
     * Built lazily by GroupAdapterFactory from this fragment, so setList and
     * setHeaderViewAndFooterView create it on first use even before onCreateView.
     */
    val adapter: BaseMultiItemQuickAdapter<MultiImagesInfo, BaseViewHolder> by lazy(
        GroupAdapterFactory(this)
    )

    // 从子项布局读取默认的添加文字，并记录其背景和图标
    private val internalText by lazy {
        // Inflates a throwaway cell only to read its defaults, so later changes to subItemRes
        // after the first read are not picked up.
        val view = View.inflate(context, subItemRes, null)
        val title = view.findViewById<TextView>(R.id.tv_pic_title)
        val iv = view.findViewById<ImageView>(R.id.iv_pic)
        internalAddBg = iv.background
        // Index 1 of compoundDrawables is the top drawable, used by convertTwo as the add icon
        // above the title.
        internalAddIcon = title.compoundDrawables[1]
        title.text.trim()
    }

    /**
     * Set only as a side effect of reading internalText, so they must not be used before that lazy
     * value has been read.
     */
    internal lateinit var internalAddBg: Drawable
    internal lateinit var internalAddIcon: Drawable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // After recreation the list is read back from the saved arguments, replacing whatever
            // the field held.
            list = getParcelableArrayList("list")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.base_fragment_multi_image_upload, container, false)
        // Reading the lazy value here fills internalAddBg and internalAddIcon before any cell is
        // drawn; without it, convertTwo would fail on an uninitialised internalAddIcon.
        internalText
        activity = getActivity() as AppCompatActivity?
        rcvPics = view.findViewById(R.id.rcv_pics)
        // Clears the shared ImageSelector.list each time the view is created.
        ImageSelector.list.clear()
        initRecycleviewData()
        return view
    }

    private fun initRecycleviewData() {
        rcvPics?.layoutManager = LinearLayoutManager(context)
        rcvPics?.adapter = adapter

        adapter.setNewData(list)
    }


    /**
     * 设置HeaderView和FooterView
     */
    fun setHeaderViewAndFooterView(headerView: View?, footerView: View?) {
        adapter.run {
            headerView?.run {
                addHeaderView(this)
            }
            footerView?.run {
                addFooterView(this)
            }
        }
    }

    /**
     * A fun interface, so callers can pass a lambda taking the video url.
     */
    fun interface PlayVideoListener {
        fun playVideoUrl(url: String)
    }

    /**
     * 获取图片上传后的Url
     *
     * @param listener 文件(成功或失败)回调监听
     * @param list 需要上传的文件列表
     * @param type ACL默认的权限控制字段为公共读```PublicRead```
     */
    fun upLoadImages1(
        listener: GetImagesListener?,
        list: ArrayList<MultiImagesInfo>? = null,
        type: String = "public-read"
    ) {
        // 添加图片成功回调方
        uploadImagesListener = listener
        // With no list given, the current list is validated first; on failure getImageLocalUrls
        // has already notified the listener, so this just returns.
        val images = list ?: getImageLocalUrls(listener) ?: return
        val uploadPics: ArrayList<PictureInfo> = ArrayList()
        val originalImagesList = images
        // Flattens every group's pictures into one upload list, keeping their order group by
        // group.
        images.forEach { images ->
            val pics = images.picList
            pics?.forEach {
                uploadPics.add(it)
            }
        }
        OSSHelper.getInstance().uploadFilesWithACL(uploadPics, null, null, null, object :
            OSSHelper.OnUploadListener<PictureInfo>() {
            override fun onSuccess(successUrl: ArrayList<PictureInfo>?) {
                // The success callback ignores successUrl and reports from the original groups,
                // whose PictureInfo items the upload works on.
                removeAddIcon(originalImagesList)
            }

            override fun onFail(failureUrl: ArrayList<PictureInfo>?) {
                listener?.onGetImageUrlFailed()
            }
        }, type)
    }

    /**
     * All methods have empty default bodies, so an implementer overrides only the callbacks it
     * needs.
     */
    interface GetImagesListener {

        /**
         * 删除不操作"+"的图片回调
         *
         * @param list 图片列表
         */
        fun onGetImageUrl(list: ArrayList<MultiImagesInfo>?) {
        }

        // 校验失败
        fun onGetImageUrlFailed() {

        }

        /**
         * 获取本地图片回调
         *
         * @param list 图片列表
         */
        fun onGetImageLocalUrl(list: ArrayList<MultiImagesInfo>?) {
        }
    }

    private fun removeAddIcon(imagesList: List<MultiImagesInfo>?) {
        imagesList ?: return
        val all = ArrayList<MultiImagesInfo>()
        // Every group gets a copy even when its picList is null, so all[i] stays aligned with
        // imagesList[i]; the copy carries only id, column, title, intro, picCount and onlyCamera.
        for (i in 0 until imagesList.size) {
            all.add(
                MultiImagesInfo(
                    imagesList[i].id,
                    imagesList[i].column,
                    imagesList[i].title,
                    imagesList[i].intro,
                    imagesList[i].picCount,
                    onlyCamera = imagesList[i].onlyCamera
                )
            )
            val picList = imagesList[i].picList ?: continue
            picList.forEach {
                if (it.url != "+") {
                    all[i].picList?.add(it)
                }
            }
        }
        uploadImagesListener?.onGetImageUrl(all)
    }

    open fun convertOne(helper: BaseViewHolder, item: MultiImagesInfo) {
        helper.getView<TextView>(R.id.tv_top_title)?.text = item.otherTitle
        helper.getView<View>(R.id.tv_pic_title).apply {
            visibility = if (item.title.orEmpty().isNotEmpty()) View.VISIBLE else View.GONE
        }
        helper.setText(R.id.tv_pic_title, item.title.orEmpty())
        // 没有设置最大值是不可见
        if (item.judgment == -1 || item.picCount == Int.MAX_VALUE) {
            helper.setGone(R.id.tv_pic_count, false)
        } else {
            helper.setGone(R.id.tv_pic_count, true)
        }
        if (item.judgment > -1) {
            // getCount skips "+" and empty slots: urls [a, b, "+"] with picCount 5 show "2/5".
            helper.setText(R.id.tv_pic_count, "${getCount(item.picList)}/${item.picCount}")
        }
        helper.getView<View>(R.id.tv_pics_intro).apply {
            visibility = if (item.intro.orEmpty().isNotEmpty()) View.VISIBLE else View.GONE
        }
        if (item.intro?.isNotEmpty() == true) {
            helper.setText(R.id.tv_pics_intro, item.intro)
        }
        helper.getView<RecyclerView>(R.id.rcv_sub_pics).apply {
            layoutManager = GridLayoutManager(this@MultiImageSelectFragment.context, item.column)
            val data = item.picList
            val adapter = ItemQuickAdapter(data, item.judgment, item.oneGroup)
            this.adapter = adapter
            adapter.setOnItemClickListener(GroupPictureClickListener(this@MultiImageSelectFragment, item, data, adapter, helper))
            adapter.setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.iv_del) {
                    // In a single list group the picture is removed outright; otherwise the slot
                    // stays in place and is only emptied, so fixed slots keep their positions.
                    if (item.oneGroup) {
                        adapter.data.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        // The check reads data, the list the adapter was created with; && binds
                        // tighter, so "+" is appended when the list is empty or below picCount
                        // without a trailing placeholder. Example: picCount 3, [a, b, c], delete
                        // b, giving [a, c], then [a, c, "+"].
                        if (data != null && (data.size == 0 || data.size < item.picCount
                            && data.last().url != "+")) {
                            adapter.addData(PictureInfo("+"))
                        }
                    } else {
                        adapter.data[position]?.apply {
                            url = ""
                            isUploaded = false
                        }
                        adapter.notifyItemChanged(position)
                    }
                    // Recounts from the adapter after either kind of delete, so an emptied slot no
                    // longer counts.
                    helper.setText(R.id.tv_pic_count, "${getCount(adapter.data)}/${item.picCount}")
                }
            }
        }
    }

    open fun convertTwo(helper: BaseViewHolder, item: PictureInfo?, judgment: Int) {
        helper.getView<ImageView>(R.id.iv_video)
            ?.apply {
                visibility = if (item?.isVideo == true) View.VISIBLE else View.GONE
            }
        val tvTitle = helper.getView<View>(R.id.tv_pic_title) as TextView
        val iv = helper.getView<View>(R.id.iv_pic) as ImageView
        val url = item?.loadUrl
        // Display-only groups (judgment -1) never show placeholders; elsewhere an empty loadUrl or
        // a "+" url marks the add cell.
        val isPlaceHolder = judgment != -1 && (url.isNullOrEmpty() || item?.url == "+")
        val title = if (isPlaceHolder) {
            if (item?.title.isNullOrEmpty()) internalText else item?.title
        } else ""
        tvTitle.text = title
        helper.setText(R.id.tv_pic_title, title)
        tvTitle.setCompoundDrawables(
            null,
            if (isPlaceHolder) internalAddIcon else null,
            null,
            null
        )
        helper.addOnClickListener(R.id.iv_del)
        // INVISIBLE rather than GONE keeps the cell layout the same whether or not the delete
        // button shows.
        helper.getView<View>(R.id.iv_del).visibility = if (!isPlaceHolder && judgment >= 0) View.VISIBLE else View.INVISIBLE
        Glide.with(this).loadUrl(url)
            .error(if (judgment == -1 && item?.url.orEmpty() != "+")
                R.drawable.is_image_wrong
            else
                0)
            .transform(CenterCrop(), RoundedCorners(10))
            .into(iv)
    }

    /**
     * One instance per group, built in convertOne; it passes the group's judgment to convertTwo
     * for every cell.
     */
    inner class ItemQuickAdapter(
        data: List<PictureInfo>?,
        private var judgment: Int,
        private var isOneGroup: Boolean
    ) : BaseQuickAdapter<PictureInfo, BaseViewHolder>(subItemRes, data) {

        override fun convert(helper: BaseViewHolder?, item: PictureInfo?) {
            if (helper != null) {
                this@MultiImageSelectFragment.convertTwo(helper, item, judgment)
            }
        }
    }

    private fun onBackgroud(builder: RequestBuilder<Drawable>, imageView: View) {
        builder.into(BackgroundTarget(imageView, imageView))
    }

    open fun getImageLocalUrls(listener: GetImagesListener?): ArrayList<MultiImagesInfo>? {
        uploadImagesListener = listener

        list?.run {
            for (i in 0 until size) {
                val imageList = list?.get(i)?.picList
                // 单选且图片数量等于0 和 至少选择一张
                if (list?.get(i)?.judgment == 0
                    && null != imageList
                    && imageList.size == 1
                    && list?.get(i)?.picList?.get(0)?.url == "+"
                ) {
                    rcvPics?.smoothScrollToPosition(i)
                    ToastCompat.show(context, "至少选择一张" + list?.get(i)?.title)
                    listener?.onGetImageUrlFailed()
                    return null
                }
                // Rule for judgment 1 in a single list group: the list must have exactly picCount
                // items and must not end with "+". Example: picCount 3 with [a, b, "+"] has the
                // right size but still fails.
                if (list?.get(i)?.oneGroup == true && list?.get(i)?.judgment == 1
                    && (imageList?.size != list?.get(i)?.picCount
                        || list?.get(i)?.judgment ?: -1 > -1 && list?.get(i)?.picList?.last()?.url == "+")
                ) {
                    rcvPics?.smoothScrollToPosition(i)
                    ToastCompat.show(
                        context,
                        "必须选择" + list?.get(i)?.picCount + "张" + list?.get(i)?.title
                    )
                    listener?.onGetImageUrlFailed()
                    return null
                }
                // Rule for judgment 1 with fixed slots: every slot must have a url.
                if (list?.get(i)?.oneGroup == false && list?.get(i)?.judgment == 1
                    && imageList?.any { it.url.isNullOrEmpty() } == true
                ) {
                    rcvPics?.smoothScrollToPosition(i)
                    ToastCompat.show(context, "请选择" + list?.get(i)?.title)
                    listener?.onGetImageUrlFailed()
                    return null
                }
            }
            // All groups passed, so the listener gets the full list before it is returned; a null
            // list skips this and returns null.
            uploadImagesListener?.onGetImageLocalUrl(this)
        }
        return list
    }

    /**
     * Counts only real pictures: urls [a, "", "+"] give 1.
     */
    fun getCount(list: List<PictureInfo>?): Int {
        var count = 0
        list?.forEach {
            if (it?.url != "+" && it?.url.orEmpty().isNotEmpty()) {
                count++
            }
        }
        return count
    }

    /**
     * 重写此函数需要调用super
     * @param requestCode Code
     * @param resultCode If result
     * @param data Image selector data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Uses the activity stored in onCreateView, so results must arrive after the view was
        // created; note that the request code is passed last.
        ImageSelector.onActivityResult(activity as AppCompatActivity, resultCode, data, requestCode)
    }
}
