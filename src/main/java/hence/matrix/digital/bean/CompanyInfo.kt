/*
 * Company name, credit entries and logo parsed by Gson and made Parcelable by Parcelize; every
 * field is nullable, and Logo maps by its own name.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import hence.matrix.library.bean.CompanyZxInfo

@Parcelize
data class CompanyInfo(
        @SerializedName("CompanyName") val companyName: String?,
        @SerializedName("Credit") val credit: List<CompanyZxInfo>?,
        val Logo: String?
) : Parcelable
