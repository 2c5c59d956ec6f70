package hence.matrix.library.bean

/**
 * Holds nullable catagoryID and catagoryName values, both defaulting to null.
 */
data class TypeInfo(var catagoryID:String?=null,var catagoryName:String?=null){
}
