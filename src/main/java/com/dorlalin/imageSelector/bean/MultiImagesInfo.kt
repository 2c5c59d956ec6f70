/*
 * Describes one group of images or files for a multi-type list: its layout, its column count, its
 * upload limit and its PictureInfo entries. The picList getter adds a "+" entry that stands for
 * the add button. It does this when the group is a single group with a click type set and still
 * has room. writeToParcel and CREATOR.createFromParcel must read and write the fields in the same
 * order and with the same encodings. Booleans travel as ints and the MIME set travels as enum
 * names, so a change on one side needs the same change on the other.
 */
package com.dorlalin.imageSelector.bean

import android.os.Parcel
import android.os.Parcelable

import com.zhihu.matisse.MimeType

import com.chad.library.adapter.base.entity.MultiItemEntity

import com.dorlalin.imageSelector.R

import java.util.ArrayList

/**
 * @Description: 多图的分组信息
 */
open class MultiImagesInfo(
    var id: Int = 0, //分组唯一Id
    var column: Int = 3, //一个分组下，每行显示的列数
    var title: String? = "", //分组的标题
    var intro: String? = null, //分组的副标题
    var picCount: Int = 0, //最多展示上传的数量，
    var onlyCamera: Boolean = false, // 是否用户直接调用相机解析
    @get:JvmName("itemType") var itemType: Int = 0, // item的显示布局
    picList: ArrayList<PictureInfo> = arrayListOf(), // 该组的所有的图片目录列表
    var judgment: Int = -1, //支持的点击的类型
    //多图情况：默认是一个分组的图片； 自定义多图情况：默认是多个分组的图片
    var oneGroup: Boolean = true,

    //item的布局类型
    var itemRess: Int = R.layout.item_pics_head,

    //自定义首尾的标题说明（如资质文件说明）
    var otherTitle : String? = null,
    //媒体选择器
    var useZhiHu : Boolean = false,

    //支持的文件类型
    var imageType : MutableSet<MimeType> = MimeType.ofImage()
) : MultiItemEntity, Parcelable {

    /**
     * The property getter is renamed to itemType, so this override is the only JVM getItemType.
     */
    override fun getItemType(): Int = itemType

    //手动显示头部标题栏;多图上传时，（当多个同时上传时）需要判断多个
    var indexHeader = 0



    //若只有一组时,最后添加加号的按钮
    open var picList: ArrayList<PictureInfo> = picList
        get() {
        // Groups that are not oneGroup, and groups with the default judgment of -1, get the list
        // unchanged.
        if (!oneGroup) return field
        if (judgment == -1) return field
        // This reads as empty OR (below picCount AND no trailing "+"). Example: picCount 3 and one
        // real picture gives [pic, "+"]; three pictures stay as they are. An empty list always
        // gets "+", even when picCount is 0. The add mutates the backing list itself.
        if (field.isEmpty() || field.size < picCount && field.last().url != "+") {
            field.add(PictureInfo(url = "+"))
        }
        return field
    }


    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(column)
        parcel.writeString(title)
        parcel.writeString(intro)
        parcel.writeInt(picCount)
        parcel.writeInt(if (onlyCamera) 1 else 0)
        parcel.writeInt(itemType)
        // The size and the items go through the picList getter, so a "+" entry it appends is
        // parceled as a normal PictureInfo.
        parcel.writeInt(picList.size)
        picList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(judgment)
        parcel.writeInt(if (oneGroup) 1 else 0)
        parcel.writeInt(itemRess)
        parcel.writeString(otherTitle)
        parcel.writeInt(if (useZhiHu == true ) 1 else 0)
        parcel.writeInt(imageType.size)
        imageType.forEach {
            // indexHeader is not written, so a restored instance has 0 there.
            parcel.writeString(it.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<MultiImagesInfo> {
        /**
         * This mirrors writeToParcel field for field. The picture count is read first, then
         * exactly that many PictureInfo records.
         */
        override fun createFromParcel(parcel: Parcel): MultiImagesInfo {
            val id = parcel.readInt()
            val column = parcel.readInt()
            val title = parcel.readString()
            val intro = parcel.readString()
            val picCount = parcel.readInt()
            val onlyCamera = parcel.readInt() != 0
            val itemType = parcel.readInt()
            val picSize = parcel.readInt()
            val picList = arrayListOf<PictureInfo>()
            run loop@{
                repeat(picSize) {
                    picList.add(PictureInfo.createFromParcel(parcel))
                }
            }
            val judgment = parcel.readInt()
            val oneGroup = parcel.readInt() != 0
            val itemRess = parcel.readInt()
            val otherTitle = parcel.readString()
            val zhihu = parcel.readInt() != 0
            val setSize = parcel.readInt()
            val imageType = mutableSetOf<MimeType>()
            run loop@{
                repeat(setSize){
                    // valueOf throws if a name no longer matches a MimeType constant.
                    imageType.add(MimeType.valueOf(parcel.readString()!!))
                }
            }
            // The list goes to the constructor parameter, which sets the backing field directly
            // without the "+" logic.
            return MultiImagesInfo(
                id, column, title, intro,
                picCount, onlyCamera, itemType, picList, judgment, oneGroup,
                itemRess,otherTitle,zhihu,imageType
            )
        }

        /**
         * Needed by the Parcelable contract for typed arrays.
         */
        override fun newArray(size: Int): Array<MultiImagesInfo?> {
            return arrayOfNulls(size)
        }
    }
}
