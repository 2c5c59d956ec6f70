package hence.matrix.digital.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import hence.matrix.library.bean.CompanyZxInfo

@Parcelize
data class CompanyInfo(
        val CompanyName: String?,
        val Credit: List<CompanyZxInfo>?,
        val Logo: String?
) : Parcelable
