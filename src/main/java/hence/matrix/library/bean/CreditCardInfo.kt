package hence.matrix.library.bean

data class CreditCardInfo(val Bank: String,
                          val CardImage: String = "", val Content: String = "",
                          val HotImage: String = "", val HotWords: String = "",
                          val NetAddress: String = "", val Title: String = ""
)
