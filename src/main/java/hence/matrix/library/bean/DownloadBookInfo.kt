/*
 * Download record for a book file that tracks progress against the total length; saveName builds
 * the file name by encrypting extra4 with DesUtils.
 */
package hence.matrix.library.bean

import android.util.Log
import hence.matrix.library.utils.DesUtils

data class DownloadBookInfo(var url: String? = "",
                       var extra1: String? = "",
                       var extra2: String? = "",
                       var extra3: String? = "",
                       var extra4: String = "",
                       var savePath: String? = null,
                       var progress: Long = 0,
                       var totalLengh: Long = 0,
                       val id: Int = -1,
                       val date: Long = 0,
                       val missionId : String? = null) {
	val saveName: String
		get() {
			var decryString = extra4
			try {
				val str = DesUtils("hence.manual").encrypt(extra4)
				Log.e("DownloadBookInfo", "$extra4:$str")
				decryString = str
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return decryString
		}
}
