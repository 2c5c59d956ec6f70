/*
 * Holds one picture or file entry as an upload model with a title, url, visibility, header index
 * and progress. It also carries the Parcelable and list-item contracts. A url of "+" marks the
 * add-button placeholder, and getSDUrl reports it as already uploaded with an empty path. loadUrl
 * prefers the local path from UploadModel over url.
 */
package com.dorlalin.imageSelector.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import app.popup.FileTypes

import com.chad.library.adapter.base.entity.MultiItemEntity

import com.dorlalin.alibaba.oss.app.UploadModel

/**
 * @Description: 数据结构
 */

class PictureInfo(
    var title: String? = null,
    var url: String? = "",
    var isShow : Boolean = true, //控制是否显示在展示列表中
    //单图上传。标题Adapter
    var indexHeader : Int = 0,
    var per : Int = 0, // 进度
    var isUpload : Boolean = false,

): UploadModel() ,Parcelable,MultiItemEntity{

    /**
     * Every entry reports the same item type of -1.
     */
    override fun getItemType(): Int = -1


    constructor(url: String) :this(){
        this.url = url
    }

    /**
     * The order here is title, url, isShow, indexHeader, per, isUpload. The constructor call in
     * createFromParcel reads its arguments left to right in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeInt(if (isShow) 1 else 0)
        parcel.writeInt(indexHeader)
        parcel.writeInt(per)
        parcel.writeInt(if (isUpload) 1 else 0)
    }


    override fun getSDUrl():String?{
        if (url == "+") {
            // The placeholder is marked uploaded and yields an empty path instead of "+".
            isUploaded = true
            return ""
        }
        return url
    }

    /**
     * 是否是视频文件
     */
    val isVideo: Boolean get() {
        // The extension is the text after the last dot, e.g. "clip.mp4" gives "mp4", checked
        // against FileTypes.video_types.
        val type = url?.split(".")?.last()
        if (type in FileTypes.video_types) {
            return true
        }
        return false
    }

    override fun setRemoteUrl(url: String?) {
        // After an upload, the remote address replaces the local url.
        this.url = url
    }


    val loadUrl: String? get() {
        // A non-empty local path wins; otherwise url is returned.
        return if (!TextUtils.isEmpty(getLocalPath())) getLocalPath() else url
    }

    companion object CREATOR : Parcelable.Creator<PictureInfo> {
        override fun createFromParcel(parcel: Parcel): PictureInfo {
            return PictureInfo(parcel.readString(),parcel.readString(),parcel.readInt()!=0,parcel.readInt(),parcel.readInt(),parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PictureInfo?> {
            return arrayOfNulls(size)
        }
    }

}
