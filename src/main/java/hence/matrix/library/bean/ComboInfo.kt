/*
 * Mutable record whose zero and null defaults allow constructing it without arguments.
 */
package hence.matrix.library.bean

data class ComboInfo(var ID:Int=0, var Title:String?=null,
                     var Content:String?=null,var PackagePrice:Int=0,
                     var Photo:String?=null)
