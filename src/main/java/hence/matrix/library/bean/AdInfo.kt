package hence.matrix.library.bean

data class AdInfo(
        val Id: Int = 0,
        val Title: String,
        val Imgurl: String,
        val ImgLink: String,
        val CreateTime: String,
        val ImgSort: Int = 0,
        val IsDel: Int = 0
) {
}
