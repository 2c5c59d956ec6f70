/*
 * Holds one banner's image URL and link, both empty by default.
 */
package hence.matrix.library.bean

data class BannerInfo(var Imgurl: String = "", var ImgLink: String = "")
