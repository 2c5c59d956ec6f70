package hence.matrix.library.bean

data class CompanyInfo3(
	var ID:String?=null,
	var CompanyName:String?=null)
