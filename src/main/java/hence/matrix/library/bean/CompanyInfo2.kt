/*
 * Mutable record of ten nullable strings defaulting to null; even Lng, Lat and CreateTime stay
 * text.
 */
package hence.matrix.library.bean

data class CompanyInfo2(
	var ID:String?=null,
	var CompanyID:String?=null,
	var Company:String?=null,
	var ResID:String?=null,
	var Lng:String?=null,
	var Lat:String?=null,
	var TypeID:String?=null,
	var TypeName:String?=null,
	var Range:String?=null,
	var CreateTime:String?=null)
