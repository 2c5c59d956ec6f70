package hence.matrix.library.bean

import android.os.Parcel
import android.os.Parcelable


data class CompanyZxInfo(
        val Addr: String?,
        val Company: String?,
        val CreditCode: String?,
        val Email: String?,
        val EndTime: String?,
        val FoundingTime: String?,
        val ID: Long,
        val Introduction: String?,
        val Lat: Double,
        val LegalPerson: String?,
        val Lng: Double,
        val ManageState: String?,
        val OrgCode: String?,
        val Phone: String?,
        val Photo: String?,
        val ReAuthority: String?,
        val ReCapital: String?,
        val Scop: String?,
        val StartDate: String?,
        val StartTime: String?,
        val Type: String?,
        val Url: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Addr)
        parcel.writeString(Company)
        parcel.writeString(CreditCode)
        parcel.writeString(Email)
        parcel.writeString(EndTime)
        parcel.writeString(FoundingTime)
        parcel.writeLong(ID)
        parcel.writeString(Introduction)
        parcel.writeDouble(Lat)
        parcel.writeString(LegalPerson)
        parcel.writeDouble(Lng)
        parcel.writeString(ManageState)
        parcel.writeString(OrgCode)
        parcel.writeString(Phone)
        parcel.writeString(Photo)
        parcel.writeString(ReAuthority)
        parcel.writeString(ReCapital)
        parcel.writeString(Scop)
        parcel.writeString(StartDate)
        parcel.writeString(StartTime)
        parcel.writeString(Type)
        parcel.writeString(Url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CompanyZxInfo> {
        override fun createFromParcel(parcel: Parcel): CompanyZxInfo {
            return CompanyZxInfo(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readDouble(), parcel.readString(), parcel.readDouble(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CompanyZxInfo?> {
            return arrayOfNulls(size)
        }
    }
}
