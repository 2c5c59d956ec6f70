/*
 * Plain data holder in which only title and sub need values, with imageId defaulting to -1 and the
 * others to zero or empty.
 */
package hence.matrix.library.bean

data class MyCreditInfo(var title:String,var sub:String,var imageId:Int=-1,var money:Long=0,
                             var grade:Int=0,var insert:String="",var content:String=""){
}
