/*
 * Holds a city's name, pinyi, title and code, all of them nullable.
 */
package hence.matrix.library.bean

data class City(
    var name: String? = null,
    var pinyi: String? = null,
    var title: String? = null,
    var code: String? = null
) {

    /**
     * The two-argument form leaves title and code null.
     */
    constructor(name: String, pinyin: String) : this(name, pinyin, null, null)

}
