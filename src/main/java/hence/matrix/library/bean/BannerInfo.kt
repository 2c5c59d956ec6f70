package hence.matrix.library.bean

data class BannerInfo(var imgurl: String = "", var ImgLink: String = "")
