/*
 * Gson fills these two nullable fields from the JSON keys Code and TypeName.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

data class ErrorInfo(@SerializedName("Code") var code: String? = null, @SerializedName("TypeName") var typeName: String? = null)
