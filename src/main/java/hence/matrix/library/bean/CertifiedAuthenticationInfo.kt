/*
 * Carries one certification record between JSON, using Gson key mappings, and Android parcels. The
 * seven constructor fields are written in a fixed order by writeToParcel and read back in that
 * same order by the nested Creator, which is exposed as CREATOR for the platform.
 */
package hence.matrix.library.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName


data class CertifiedAuthenticationInfo(
    var ID: Int = 0,
    @SerializedName("UserID") var userID: String? = null,
    @SerializedName("Type") var type: String? = null,
    @SerializedName("MainPhoto") var mainPhoto: String? = null,
    @SerializedName("PersonPhoto") var personPhoto: String? = null,
    var Photo: String? = null,
    var Createtime: String? = null
) : Parcelable {
    /**
     * These body properties are not parceled and are not part of data-class equality or copy, so
     * after unparceling they revert to 0, empty and -1.
     */
    var grade = 0
    var title = ""
    var sub = ""
    var imageId = -1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ID)
        parcel.writeString(userID)
        parcel.writeString(type)
        parcel.writeString(mainPhoto)
        parcel.writeString(personPhoto)
        parcel.writeString(Photo)
        parcel.writeString(Createtime)
    }

    class Creator : Parcelable.Creator<CertifiedAuthenticationInfo> {
        override fun createFromParcel(parcel: Parcel): CertifiedAuthenticationInfo {
              // Reads must follow the order of writeToParcel exactly; swapping two reads would
              // silently shift values between fields.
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
