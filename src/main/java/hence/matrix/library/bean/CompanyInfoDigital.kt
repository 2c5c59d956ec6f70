package hence.matrix.library.bean

data class CompanyInfoDigital(
        var ID: String? = null,//详情id
        var CompanyID: String? = null,//企业id
        var Company: String? = null,//企业名称
        var ResID: String? = null,//资源id
        var Lng: String = "",//经度
        var Lat: String = "", //纬度
        var TypeID: String? = null,
        var TypeName: String? = null,//分类名
        var Range: String? = null,//范围
        var CreateTime: String? = null//创建时间
)
