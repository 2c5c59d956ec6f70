/*
 * Chart data holder whose ID and index strings all default to null.
 */
package hence.matrix.library.bean

data class AnalysisChartInfo(
        var ID : String? = null,
        var SectorIndices : String? = null,
        var SelfIndices : String? = null
)
