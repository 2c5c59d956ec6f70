/*
 * Holds a nullable initial, a nullable City list and an integer position; every argument is
 * required.
 */
package hence.matrix.library.bean

data class CityBean(
        var initial:String?,
        var cityList:ArrayList<City>?,var startPos:Int)
