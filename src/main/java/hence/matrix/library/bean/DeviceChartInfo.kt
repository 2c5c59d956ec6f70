package hence.matrix.library.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceChartInfo(
    val Dtime: String,
    val StandbyTime: String,
    val WorkTime: String,
    var shutdownTime: String
) : Parcelable {
    var date = ""
}
