/*
 * Article record whose ID, title, content and image strings all default to null.
 */
package hence.matrix.library.bean

data class ArticalInfo(
        var ID: String? = null,
        var MainContent: String? = null,
        var Title: String? = null,
        var ArticleImg: String? = null
)
