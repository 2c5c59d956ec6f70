/*
 * A manufacturer's ID and companyName, the latter read from the JSON key CompanyName.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

data class ManufacturerInfo(
	var ID:String?=null,
	@SerializedName("CompanyName") var companyName: String? = null)
