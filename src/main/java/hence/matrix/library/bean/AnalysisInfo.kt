/*
 * Comparison values held as strings, each defaulting to empty rather than null.
 */
package hence.matrix.library.bean

data class AnalysisInfo(
        var CompareToAvg: String = "",
        var CompareToAreaAvg: String = "",
        var OverAvgDays: String = ""
)
