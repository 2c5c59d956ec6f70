package hence.matrix.library.bean

/** A point of the fire-warning heat map. */
data class HeatMapInfo(var latitude: Double = 0.0, var longitude: Double = 0.0)
