/*
 * Gson-mapped advertisement record; the JSON key Imgurl maps to imgurl, and other keys match the
 * property names.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

data class AdInfo(
        val Id: Int = 0,
        val Title: String,
        @SerializedName("Imgurl") val imgurl: String,
        val ImgLink: String,
        val CreateTime: String,
        val ImgSort: Int = 0,
        val IsDel: Int = 0
) {
}
