/*
 * Shows groups of pictures and files in a sectioned grid, checks each group's selection rules, and
 * uploads the chosen files. setList flattens each MultiImagesInfo group into a header item
 * followed by its PictureInfo items, and it tags every item with its group index so that convert
 * can read the group's judgment. Entries whose url is "+" act as add-slot placeholders: they are
 * not counted, they show the add icon, and they are dropped before results are returned. The order
 * of use is getImageLocalUrls to validate, then upLoadImages, which validates when no list is
 * given, uploads through OSSHelper, and reports to GetImagesListener.
 */
package com.dorlalin.imageSelector.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.dorlalin.alibaba.oss.app.OSSHelper
import com.dorlalin.imageSelector.ImageSelector
import com.dorlalin.imageSelector.OpenFileUtils
import com.dorlalin.imageSelector.R
import com.dorlalin.imageSelector.bean.MultiImagesInfo
import com.dorlalin.imageSelector.bean.PictureInfo
import hence.matrix.library.utils.toast.ToastCompat
import app.popup.Futils

open class MultiImageSelectFragment1 : Fragment() {
    var rcvPics: RecyclerView? = null
    /**
     * Only setList and onCreate assign this list. The adapter indexes into it by indexHeader, so
     * it must be non-null whenever the adapter holds pictures.
     */
    var multiList: ArrayList<MultiImagesInfo>? = null
        private set
    private var compatActivity: AppCompatActivity? = null

    /**
     * Only the lazy internalText reads this layout. Changing it after the first render therefore
     * does not change the default add text or the add icon.
     */
    var subItemRes = R.layout.item_pics_body
    private var uploadImagesListener: GetImagesListener? = null
    private lateinit var internalAddBg: Drawable
    private lateinit var internalAddIcon: Drawable
    /**
     * Inflates one body layout only to capture its default title text, the iv_pic background and
     * the top compound drawable of tv_pic_title. The two lateinit fields are set as a side effect,
     * so this must be evaluated before convertBody reads internalAddIcon.
     */
    private val internalText: CharSequence by lazy {
        val view = View.inflate(context, subItemRes, null)
        val tv = view.findViewById<TextView>(R.id.tv_pic_title)
        val iv = view.findViewById<ImageView>(R.id.iv_pic)
        internalAddBg = iv.background
        internalAddIcon = tv.compoundDrawables[1]
        tv.text.trim()
    }

    /**
     * 是否 单张图片可以点击浏览
     */
    var singleBrowse = false

    var compressListener: ImageSelector.OnVideoCompressListener? = null
    var fileFilter: Array<String>? = null
    var mHd = -1

    /**
     * Dispatches each row by runtime type: headers go to convertHeader, and pictures go to
     * convertBody with the judgment of their group. The overrides call super first and then the
     * fragment's open methods, so subclasses can restyle rows without replacing the adapter.
     */
    val adapter: MyBaseSectionQuickAdapter<MultiItemEntity, BaseViewHolder> by lazy {
        object : MyBaseSectionQuickAdapter<MultiItemEntity, BaseViewHolder>(
            arrayListOf(), onTop = false
        ) {

            override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
                if (item is MultiImagesInfo)
                    convertHeader(helper, item)
                else if (item is PictureInfo)
                    convertBody(helper, item, multiList!![item.indexHeader].judgment)
            }

            override fun convertHeader(helper: BaseViewHolder, item: MultiImagesInfo) {
                super.convertHeader(helper, item)
                this@MultiImageSelectFragment1.convertHeader(helper, item)
            }

            override fun convertBody(
                helper: BaseViewHolder,
                item: PictureInfo,
                judgment: Int
            ) {
                super.convertBody(helper, item, judgment)
                this@MultiImageSelectFragment1.convertBody(helper, item, judgment)
            }
        }
    }

    private var columns = 3

    @SuppressLint("SetTextI18n")
    open fun convertHeader(helper: BaseViewHolder, item: MultiImagesInfo) {
        helper.getView<TextView>(R.id.tv_top_title)?.apply {
            text = item.otherTitle
            // A view is hidden whenever its text is null or empty; the same pattern is used below.
            visibility = if (item.otherTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        helper.getView<TextView>(R.id.tv_pic_title)?.apply {
            text = item.title ?: ""
            visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        helper.getView<TextView>(R.id.tv_pic_count)?.apply {
            visibility =
                if (item.judgment == -1 || item.picCount == Int.MAX_VALUE) View.GONE else View.VISIBLE
            text = "${getCount(item.picList)}/${item.picCount}"
        }
        helper.getView<TextView>(R.id.tv_pics_intro)?.apply {
            visibility = if (item.intro.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = item.intro ?: ""
        }

    }

    open fun convertBody(helper: BaseViewHolder, item: PictureInfo, judgment: Int) {
        // isMedia is decided only by the text after the last '.' of loadUrl. A url with no dot
        // uses the whole string as its extension.
        val picUrl = if (item.loadUrl == null) "" else item.loadUrl.toString()
        val isMedia =
            Futils.MediaTypes.contains(picUrl.split(".").last())

        //显示文件名
        helper.getView<TextView>(R.id.tv_file_name)?.apply ad@{
            val fileIcon = helper.getView<ImageView>(R.id.iv_file_icon)
            fileIcon?.apply {
                val r = hasRealUrl(
                    item
                )
                // For real urls, the label shows the last path segment, and the icon is chosen
                // from the extension. Image types map to resource 0, which clears the icon. The
                // file name is hidden for media types, because the thumbnail already shows them.
                if (r) {
                    this@ad.text = item.url!!.split("/").last()
                    val url = item.url!!.split(".").last()
                    val iconRes =
                        when (url) {
                            in Futils.ImageTypes -> 0
                            in Futils.VideoTypes -> R.drawable.is_icon_video
                            in Futils.WordTypes -> R.drawable.is_icon_word
                            in Futils.EXCELTypes -> R.drawable.is_icon_excel
                            in Futils.PPTTypes -> R.drawable.is_icon_ppt
                            in Futils.PDFTypes -> R.drawable.is_icon_pdf
                            in Futils.TXTTYPES -> R.drawable.is_icon_txt
                            else -> R.drawable.is_icon_file
                        }
                    this@apply.visibility = View.VISIBLE
                    setImageResource(iconRes)
                    this@ad.visibility =
                        if (item.url!!.split(".").last() in Futils.MediaTypes
                        ) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                } else {
                    this@ad.visibility = View.GONE
                    this@apply.visibility = View.GONE
                }
            }
        }

        (helper.getView<View>(R.id.iv_pic) as? ImageView)?.let {
            // Non-media items load an empty source, so only the error drawable can appear.
            // is_image_wrong is shown only for media in a judgment -1 group that is not a
            // placeholder; otherwise the error resource is 0.
            Glide.with(this@MultiImageSelectFragment1)
                .loadUrl(if (!isMedia) "" else picUrl).error(
                    if (isMedia && judgment == -1 && item.url != "+") {

                        R.drawable.is_image_wrong
                    } else 0
                )
                .transform(CenterCrop(), RoundedCorners(10))
                .into(it)
        }
        //是否需要显示加号
        val needAddIcon =
            judgment != -1 && !hasRealUrl(
                item
            )
        //显示图标
        (helper.getView<View>(R.id.tv_pic_title) as? TextView)?.let {
            it.text =
                if (needAddIcon)
                    if (item.title.isNullOrEmpty()) internalText else item.title
                else ""
            it.setCompoundDrawables(
                null, if (needAddIcon) internalAddIcon else null, null, null
            )
        }
        //是否需要显示删除图标
        helper.getView<View>(R.id.iv_del)?.apply {
            // The delete button is registered as a child click on every bind. It stays INVISIBLE
            // rather than GONE for add slots and negative judgments, so the cell keeps its layout.
            helper.addOnClickListener(R.id.iv_del)
            visibility =
                if (needAddIcon || judgment < 0)
                    View.INVISIBLE else View.VISIBLE

        }
        val pb = helper.getView<ProgressBar>(R.id.progressBar)
        // per holds upload progress from 0 to 100, and onProgress in upLoadImages writes it.
        pb?.progress = item.per
    }

    /**
     * Must run after rcvPics is found and columns is set. The grid column count comes from
     * onCreate, so later changes to columns are not applied.
     */
    private fun initRecycleviewData() {
        rcvPics?.layoutManager = GridLayoutManager(context, columns)
        rcvPics?.adapter = adapter
        setList(multiList)
        rcvPics?.addOnItemTouchListener(SectionPictureClickListener(this))
    }

    /**
     * Loads the drawable and sets it as the view's background when ready. onLoadCleared is empty,
     * so the last background stays in place after the request is cleared.
     */
    private fun onBackgroud(builder: RequestBuilder<Drawable>, view: View) {
        builder.into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                view.background = resource
            }
        })

    }

    /**
     * Counts only entries that pass hasRealUrl. For example, ["a.jpg", "+", ""] gives 1, and a
     * null list gives 0.
     */
    fun getCount(list: MutableList<PictureInfo>?): Int {
        var count = 0
        list?.forEach {
            if (hasRealUrl(it))
                count++
        }
        return count
    }

    /**
     * 移除添加图标
     */
    private fun removeAddIcon(list: ArrayList<MultiImagesInfo>?) {
        list?.let {
            val tempList = ArrayList<MultiImagesInfo>()
            // Each group is copied through the constructor with id, column, title, intro, picCount
            // and onlyCamera, and then given its non-placeholder pictures. A group with a null
            // picList gets no pictures. The copies, not the originals, are passed to
            // onGetImageUrl.
            repeat(it.size) { i ->
                tempList.add(it[i].run { MultiImagesInfo(id, column, title, intro, picCount, onlyCamera) })
                it[i].picList?.forEach { picture ->
                    if (picture.url != "+")
                        tempList[i].picList?.add(picture)
                } ?: return@repeat
            }
            uploadImagesListener?.onGetImageUrl(tempList)
        }
    }

    /**
     * Returns false for a null picture, a null or empty url, or the "+" placeholder.
     */
    fun hasRealUrl(picture: PictureInfo?): Boolean {
        return picture?.url != "+" && !picture?.url.isNullOrEmpty()
    }


    fun addItemType(type: Int, layoutResId: Int) {
        adapter.addItemType(type, layoutResId)
    }


    /**
     * Groups are checked in order, and the first failing rule scrolls to index i, shows a toast,
     * calls onGetImageUrlFailed and returns null. Judgment 0 fails when its only entry is the
     * placeholder. A oneGroup group with judgment 1 fails unless it has exactly picCount entries
     * and the last is not "+". Other judgment 1 groups fail when any url is null or empty. On
     * success, onGetImageLocalUrl gets the live list, placeholders included.
     */
    open fun getImageLocalUrls(listener: GetImagesListener?): ArrayList<MultiImagesInfo>? {
        uploadImagesListener = listener
        multiList?.let { list ->
            repeat(list.size) { i ->
                val mList = list[i].picList
                if (list[i].judgment == 0
                    && mList != null
                    && mList.size == 1
                    && list[i].picList?.get(0)?.url == "+"
                ) {
                    rcvPics?.smoothScrollToPosition(i)
                    ToastCompat.show(context, "至少选择一张${list[i].title}")
                    listener?.onGetImageUrlFailed()
                    return null
                } else if (list[i].oneGroup
                    && list[i].judgment == 1
                    && (mList == null || mList.size != list[i].picCount || list[i].picList?.last()
                        ?.url == "+")
                ) {
                    rcvPics?.smoothScrollToPosition(i)
                    ToastCompat.show(context, "必须选择${list[i].picCount}张${list[i].title}")
                    listener?.onGetImageUrlFailed()
                    return null
                } else if (!list[i].oneGroup
                    && list[i].judgment == 1
                    && mList != null
                ) {
                    mList.forEach { picture ->
                        if (picture.url.isNullOrEmpty()) {
                            rcvPics?.smoothScrollToPosition(i)
                            ToastCompat.show(context, "请选择${list[i].title}")
                            listener?.onGetImageUrlFailed()
                            return null
                        }
                    }
                }
            }
            uploadImagesListener?.onGetImageLocalUrl(multiList)
        }
        return multiList
    }

    /**
     * Returns the adapter data index of the header whose id matches, or 0 when none matches.
     */
    fun getHeadPos(item: MultiImagesInfo): Int {
        adapter.data.forEachIndexed { i, o ->
            if (o is MultiImagesInfo && o.id == item.id) {
                Log.e("headerPos", i.toString())
                return i
            }
        }
        return 0
    }

    /**
     * Every method has an empty default, so implementers override only the callbacks they need.
     */
    interface GetImagesListener {
        fun onGetImageLocalUrl(list: ArrayList<MultiImagesInfo>?) {}
        fun onGetImageUrl(list: ArrayList<MultiImagesInfo>?) {}
        fun onGetImageUrlFailed() {}

    }

    /**
     * Each method returns true when it has handled the url, which stops showFile's default viewer.
     */
    interface ShowFileListener {
        fun showImageFile(url: String): Boolean
        fun showVideo(url: String): Boolean
        fun showOtherFile(url: String): Boolean
    }

    /**
     * 预览
     */
    fun showFile(url: String, view: View) {
        // Dispatch uses the text after the last '.' of the url. Images fall back to PhotoActivity,
        // and videos and all other types fall back to OpenFileUtils.openFile, which is skipped
        // when the fragment has no context.
        val s = url.split(".").last()
        when (s) {
            in Futils.ImageTypes -> {
                showFileListener?.let {
                    if (it.showImageFile(url))
                        return
                }
                PhotoActivity.showPhoto(
                    compatActivity,
                    url, view.findViewById(R.id.tv_pic_title), "获取图片失败"
                )
            }
            in Futils.VideoTypes -> {
                showFileListener?.let {
                    if (it.showVideo(url))
                        return
                }
                context?.let { OpenFileUtils.openFile(it, url) }
            }
            else -> {
                showFileListener?.let {
                    if (it.showOtherFile(url))
                        return
                }
                context?.let {OpenFileUtils.openFile(it, url) }
            }
        }


    }

    /**
     * Keeps only real entries and records the index of the url inside that filtered list. For
     * example, ["+", "a", "b"] with url "b" gives the list [a, b] and a position of 1.
     */
    fun showFiles(
        groupList: ArrayList<PictureInfo>,
        url: String
    ) {
        var p = 0
        val list = ArrayList<PictureInfo>().apply {
            repeat(groupList.size) {
                if (hasRealUrl(groupList[it])) {
                    if (groupList[it].url == url)
                        p = this.size
                    add(groupList[it])
                }
            }
        }

        val intent = Intent(context, PhotoBrowserActivity::class.java)
        intent.putParcelableArrayListExtra("list", list)
        intent.putExtra("position", p)
        startActivity(intent)
    }

    val recyceView: RecyclerView?
        get() = rcvPics

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to ImageSelector and casts compatActivity, which onCreateView
        // assigns.
        ImageSelector.onActivityResult(compatActivity as AppCompatActivity, resultCode, data, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val list = it.getParcelableArrayList<MultiImagesInfo>("list")
            multiList = list
            // The grid width is taken from the first group's column and falls back to 3 when the
            // list is empty or that value is null.
            columns = if (!list.isNullOrEmpty()) list[0]?.column ?: 3 else 3
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =
            inflater.inflate(R.layout.base_fragment_multi_image_upload, container, false)

        // Touches the lazy value so internalAddBg and internalAddIcon are set before any row is
        // bound.
        internalText
        compatActivity = activity as AppCompatActivity?
        rcvPics = v.findViewById(R.id.rcv_pics)
        ImageSelector.list.clear()
        initRecycleviewData()
        return v
    }

    fun setHeaderViewAndFooterView(headerView: View?, footerView: View?) {
        headerView?.let { adapter.addHeaderView(it) }
        footerView?.let { fv -> adapter.addFooterView(fv) }
    }

    fun setList(multiList: ArrayList<MultiImagesInfo>?) {
        this.multiList = multiList
        multiList?.let { list ->
            val items = ArrayList<MultiItemEntity>()
            // Flattens the groups into the order header, then pictures, and registers each group's
            // item type with its layout. For example, A with two pictures and B with one picture
            // give [A, a1, a2, B, b1] with indexHeader values 0, 0, 0, 1, 1.
            multiList.forEachIndexed { i, info ->
                addItemType(info.itemType, info.itemRess)
                info.indexHeader = i
                items.add(info)
                info.picList?.apply {
                    forEach {
                        it.indexHeader = i
                    }
                    items.addAll(this)
                }
            }
            adapter.setNewData(items)
        }

    }

    fun upLoadImages(
        listener: GetImagesListener?,
        list: ArrayList<MultiImagesInfo>? = null,
        type: String = "public-read"
    ) {
        uploadImagesListener = listener
        // Without an explicit list, validation runs first, and a null result means nothing is
        // uploaded.
        val imgs = list ?: getImageLocalUrls(listener)
        imgs?.let { images1 ->
            val imgList = ArrayList<PictureInfo>()
            // Builds a flat list that mirrors adapter.data, with a "+" entry standing where each
            // header sits.
            images1.forEach { multiImagesInfo ->
                // 每组先占一个位置，使上传序号与列表中的位置对应
                imgList.add(PictureInfo("+"))
                multiImagesInfo.picList?.apply {
                    forEach {
                        imgList.add(it)
                    }
                }
            }

            OSSHelper.getInstance().uploadFilesWithACL(
                imgList,
                null,
                null,
                null,
                object : OSSHelper.OnUploadListener<PictureInfo>() {
                    override fun onProgress(
                        index: Int, currentSize: Long, totalSize: Long,
                        allCurrentSize: Long, allTotalSize: Long
                    ) {
                        val data = adapter.data ?: return
                        if (data.isEmpty()) return
                        if (adapter.data[index] is PictureInfo) {
                            (adapter.data[index] as PictureInfo).per =
                                (currentSize * 100 / totalSize).toInt()
                            adapter.notifyItemChanged(index)
                        }
                    }

                    override fun onSuccess(data: ArrayList<PictureInfo>?) {
                        // Success reports through removeAddIcon, so the listener receives copies
                        // without placeholders.
                        removeAddIcon(images1)
                    }

                    override fun onFail(data: ArrayList<PictureInfo>?) {
                        listener?.onGetImageUrlFailed()
                    }
                },
                type
            )

        }

    }

    companion object {
        /**
         * Stores the groups under the "list" key that onCreate reads back.
         */
        fun newInstance(list: ArrayList<MultiImagesInfo>): MultiImageSelectFragment1 {
            val fragment = MultiImageSelectFragment1()
            val bundle = Bundle()
            bundle.putParcelableArrayList("list", list)
            fragment.arguments = bundle
            return fragment
        }
    }

}

/**
 * Top-level listener shared by all fragment instances. It is null until set.
 */
var showFileListener: MultiImageSelectFragment1.ShowFileListener? = null
