package hence.matrix.library.bean

import android.os.Parcel
import android.os.Parcelable


data class CertifiedAuthenticationInfo(
    var ID: Int = 0,
    var UserID: String? = null,
    var Type: String? = null,
    var MainPhoto: String? = null,
    var PersonPhoto: String? = null,
    var Photo: String? = null,
    var Createtime: String? = null
) : Parcelable {
    var grade = 0
    var title = ""
    var sub = ""
    var imageId = -1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ID)
        parcel.writeString(UserID)
        parcel.writeString(Type)
        parcel.writeString(MainPhoto)
        parcel.writeString(PersonPhoto)
        parcel.writeString(Photo)
        parcel.writeString(Createtime)
    }

    class Creator : Parcelable.Creator<CertifiedAuthenticationInfo> {
        override fun createFromParcel(parcel: Parcel): CertifiedAuthenticationInfo {
              return CertifiedAuthenticationInfo(
                  parcel.readInt(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString(),
                  parcel.readString()
              )
            }

        override fun newArray(size: Int): Array<CertifiedAuthenticationInfo?> {
           return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField val CREATOR : Parcelable.Creator<CertifiedAuthenticationInfo> = Creator()
    }

}
