package hence.matrix.library.bean

data class ErrorInfo(var Code:String?=null,var TypeName:String?=null)
