/*
 * Read-only holder for a member profile made of twenty-five String fields, each returned by its
 * own getter. The class has no setters and no declared constructor and never assigns its fields,
 * so every value stays null unless code that writes private fields directly fills it. Values that
 * look numeric are Strings too.
 */
package hence.matrix.library.bean;

public class MenberInfo {


    private String Address;

    private String birthday;

    private String companyname;

    /**
     * CreateTime has two getters, getCreateTime and getCreatetime, and both return this same
     * field, so either spelling gives the same value.
     */
    private String CreateTime;

    private String email;

    private String hukou;

    private String Id;

    private String ImgUrl;

    /**
     * Isdel is kept as a String, and this class gives it no boolean meaning.
     */
    private String Isdel;

    private String JianLiName;

    private String jobname;

    private String juzhudi;

    private String majorName;

    private String maritalstatus;

    private String MemberShow;

    private String membername;

    private String mobilephone;

    private String schoolname;

    /**
     * score and VisitCount are Strings here, unlike the numeric scores in other beans, so
     * arithmetic on them requires parsing.
     */
    private String score;

    private String sex;

    private String sfzcardId;

    private String VisitCount;

    private String workyear;

    private String xueli;

    private String zzmm;

    public String getAddress() {
        return Address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreatetime() {
        return CreateTime;
    }

    public String getEmail() {
        return email;
    }

    public String getHukou() {
        return hukou;
    }

    public String getId() {
        return Id;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getIsdel() {
        return Isdel;
    }

    public String getJianLiName() {
        return JianLiName;
    }

    public String getJobname() {
        return jobname;
    }

    public String getJuzhudi() {
        return juzhudi;
    }

    public String getMajorName() {
        return majorName;
    }

    public String getMaritalstatus() {
        return maritalstatus;
    }

    public String getMemberShow() {
        return MemberShow;
    }

    public String getMembername() {
        return membername;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getScore() {
        return score;
    }

    public String getSex() {
        return sex;
    }

    public String getSfzcardId() {
        return sfzcardId;
    }

    public String getVisitCount() {
        return VisitCount;
    }

    public String getWorkyear() {
        return workyear;
    }

    public String getXueli() {
        return xueli;
    }

    public String getZzmm() {
        return zzmm;
    }
}
