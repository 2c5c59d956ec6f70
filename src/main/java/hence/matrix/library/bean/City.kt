package hence.matrix.library.bean

data class City(
    var name: String? = null,
    var pinyi: String? = null,
    var title: String? = null,
    var code: String? = null
) {

    // The arguments are not stored; every field keeps its default.
    constructor(name: String, pinyin: String) : this()

}
