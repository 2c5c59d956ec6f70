/*
 * Holds card details for one bank, read by Gson from capitalised JSON keys; only bank has no
 * default, so Kotlin callers may omit the rest.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

data class CreditCardInfo(@SerializedName("Bank") val bank: String,
                          @SerializedName("CardImage") val cardImage: String = "", @SerializedName("Content") val content: String = "",
                          @SerializedName("HotImage") val hotImage: String = "", @SerializedName("HotWords") val hotWords: String = "",
                          @SerializedName("NetAddress") val netAddress: String = "", @SerializedName("Title") val title: String = ""
)
