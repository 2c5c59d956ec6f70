/*
 * Holds one enterprise certification record as mutable strings: the token, company name, document
 * image links, legal person identity details, a reason, and an address with coordinates.
 */
package hence.matrix.library.bean

/**
 * Every property defaults to null, so an instance can be built empty and filled field by field.
 */
data class CompanyNotarizationInfo(

        var Token: String? = null,//token
        var EnterpriseName: String? = null,//企业名称
        var BusinessLicense: String? = null,//营业执照链接
        var OrganizationalStructureCertificate: String? = null,//组织机构证书链接
        var TaxRegistrationCertificate: String? = null,//税务登记证书
        var AccountLicence: String? = null,//银行开户许可证链接
        var LegalPersonName: String? = null,//法人姓名
        var LegalPersonIdCardNo: String? = null,//法人身份证号
        var LegalPersonIdCardFront: String? = null,//法人身份证正面
        var LegalPersonIdCardBack: String? = null,//法人身份证反面

        var Reason: String? = null,//原因

        var Addr: String? = null,//地址
        var Latitude: String? = null,//纬度
        var Longitude: String? = null//经度


)
