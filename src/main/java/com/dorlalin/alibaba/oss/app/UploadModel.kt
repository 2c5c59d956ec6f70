package com.dorlalin.alibaba.oss.app

import android.os.Parcel
import android.os.Parcelable

open class UploadModel() :Parcelable{
    /**
     * file path
     */
    private var sDUrl: String? = null

    open fun getSDUrl() = sDUrl

    /**
     * get file local path
     */
    fun getLocalPath() = sDUrl

    /**
     * set file path
     * @param path
     */
    open fun setLocalPath(path: String?) {
        sDUrl = path
    }

    /**
     * if upload success
     */
    var isUploaded = false

    /**
     * receives the remote url of the uploaded file, does nothing by default
     * @param remoteUrl
     */
    open fun setRemoteUrl(remoteUrl: String?) {}
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeString(sDUrl)
        dest.writeInt(if (isUploaded) 1 else 0)
    }
    companion object CREATOR : Parcelable.Creator<UploadModel> {
        override fun createFromParcel(parcel: Parcel): UploadModel? {
            return if (parcel.readInt() != 0)  UploadModel().apply {
                sDUrl = parcel.readString()
                isUploaded = parcel.readInt() != 0
            } else null

        }

        override fun newArray(size: Int): Array<UploadModel?> {
            return arrayOfNulls(size)
        }
    }
}
