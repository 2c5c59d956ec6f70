/*
 * Mutable user profile holding identifiers, name and contact strings, a head image string, a
 * referral code, two authentication flags, a token and a push alias, each with a plain getter and
 * setter. Only fsdLocalInfo and the two flags start with values; every other field is null until
 * set.
 */
package hence.matrix.library.bean;

public class UserInfo {
    private String ID;
    private String DigitalUserID;
    private String SID;
    private String IdCardNo;
    private String Tel;
    private String Name;
    private String RealName;
    private String HeadImg;
    private String ReferralCode;
    /**
     * Starts as a fresh FsdLocalInfo so getFsdLocalInfo returns non-null by default, but
     * setFsdLocalInfo accepts null and the getter then returns null.
     */
    private FsdLocalInfo fsdLocalInfo = new FsdLocalInfo();
    // 认证相关信息
    private String IsRAuthenticated = "0";
    /**
     * Both flags are strings defaulting to "0", not booleans, so a check must compare string
     * values; the setters accept any string, including null.
     */
    private String IsEAuthenticated = "0";
    private String Token;
    // jpush相关信息
    private String jpushAlias;

    public String getDigitalUserID() {
        return DigitalUserID;
    }

    public FsdLocalInfo getFsdLocalInfo() {
        return fsdLocalInfo;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public String getID() {
        return ID;
    }

    public String getIdCardNo() {
        return IdCardNo;
    }

    public String getIsEAuthenticated() {
        return IsEAuthenticated;
    }

    public String getIsRAuthenticated() {
        return IsRAuthenticated;
    }

    public String getJpushAlias() {
        return jpushAlias;
    }

    public String getName() {
        return Name;
    }

    public String getRealName() {
        return RealName;
    }

    public String getReferralCode() {
        return ReferralCode;
    }

    public String getSID() {
        return SID;
    }

    public String getTel() {
        return Tel;
    }

    public String getToken() {
        return Token;
    }

    public void setDigitalUserID(String digitalUserID) {
        DigitalUserID = digitalUserID;
    }

    public void setFsdLocalInfo(FsdLocalInfo fsdLocalInfo) {
        this.fsdLocalInfo = fsdLocalInfo;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    /**
     * setID and setSID assign through this because each parameter has the same name as its field;
     * the other setters write the field directly since their parameter names differ in case.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIdCardNo(String idCardNo) {
        IdCardNo = idCardNo;
    }

    public void setIsEAuthenticated(String isEAuthenticated) {
        IsEAuthenticated = isEAuthenticated;
    }

    public void setIsRAuthenticated(String isRAuthenticated) {
        IsRAuthenticated = isRAuthenticated;
    }

    public void setJpushAlias(String jpushAlias) {
        this.jpushAlias = jpushAlias;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public void setReferralCode(String referralCode) {
        ReferralCode = referralCode;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setToken(String token) {
        Token = token;
    }
}
