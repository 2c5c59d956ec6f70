/*
 * Holds one company record read from JSON by Gson, with each capitalised JSON key mapped onto a
 * property through @SerializedName, and lets it travel inside an Android Parcel. writeToParcel
 * writes the properties one by one in constructor order, and CREATOR.createFromParcel reads them
 * back positionally in that same order. The two methods therefore form a single format: adding,
 * removing or reordering a property means changing both together.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable


data class CompanyZxInfo(
        @SerializedName("Addr") val addr: String?,
        @SerializedName("Company") val company: String?,
        @SerializedName("CreditCode") val creditCode: String?,
        @SerializedName("Email") val email: String?,
        @SerializedName("EndTime") val endTime: String?,
        @SerializedName("FoundingTime") val foundingTime: String?,
        @SerializedName("ID") val id: Long,
        @SerializedName("Introduction") val introduction: String?,
        val Lat: Double,
        @SerializedName("LegalPerson") val legalPerson: String?,
        val Lng: Double,
        @SerializedName("ManageState") val manageState: String?,
        @SerializedName("OrgCode") val orgCode: String?,
        @SerializedName("Phone") val phone: String?,
        @SerializedName("Photo") val photo: String?,
        @SerializedName("ReAuthority") val reAuthority: String?,
        @SerializedName("ReCapital") val reCapital: String?,
        @SerializedName("Scop") val scop: String?,
        @SerializedName("StartDate") val startDate: String?,
        @SerializedName("StartTime") val startTime: String?,
        @SerializedName("Type") val type: String?,
        @SerializedName("Url") val url: String?
) : Parcelable {

    /**
     * The write order is the format; if a write here is moved without the matching read, every
     * later value lands on the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addr)
        parcel.writeString(company)
        parcel.writeString(creditCode)
        parcel.writeString(email)
        parcel.writeString(endTime)
        parcel.writeString(foundingTime)
        parcel.writeLong(id)
        parcel.writeString(introduction)
        parcel.writeDouble(Lat)
        parcel.writeString(legalPerson)
        parcel.writeDouble(Lng)
        parcel.writeString(manageState)
        parcel.writeString(orgCode)
        parcel.writeString(phone)
        parcel.writeString(photo)
        parcel.writeString(reAuthority)
        parcel.writeString(reCapital)
        parcel.writeString(scop)
        parcel.writeString(startDate)
        parcel.writeString(startTime)
        parcel.writeString(type)
        parcel.writeString(url)
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up a static field with that name when
     * rebuilding the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CompanyZxInfo> {
        override fun createFromParcel(parcel: Parcel): CompanyZxInfo {
            // Reads are positional: readLong must stay seventh and readDouble ninth and eleventh
            // to line up with id, Lat and Lng as written.
            return CompanyZxInfo(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readDouble(), parcel.readString(), parcel.readDouble(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        /**
         * Returns an array of the requested size holding only nulls.
         */
        override fun newArray(size: Int): Array<CompanyZxInfo?> {
            return arrayOfNulls(size)
        }
    }
}
