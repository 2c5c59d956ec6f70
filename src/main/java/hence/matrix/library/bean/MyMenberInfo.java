/*
 * Carries one member record with company, phone, role and device count through plain getters and
 * setters, with no logic between them. It implements no interface, so unlike the Parcelable beans
 * beside it, it cannot be written to a Parcel directly; the int fields start at 0 and the others
 * at null.
 */
package hence.matrix.library.bean;

public class MyMenberInfo {

    private String CompanyId;
    private String CompanyName;
    private int DeviceNum;
    /**
     * The head image is typed Object, so it holds whatever value was assigned, including null, and
     * callers must check its runtime type before using it.
     */
    private Object HeadImg;
    private int ID;
    private String Phone;
    private int RoleId;
    private String UserId;
    private String UserName;

    public String getCompanyId() {
        return CompanyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public int getDeviceNum() {
        return DeviceNum;
    }

    public Object getHeadImg() {
        return HeadImg;
    }

    public int getID() {
        return ID;
    }

    public String getPhone() {
        return Phone;
    }

    public int getRoleId() {
        return RoleId;
    }

    public String getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setDeviceNum(int deviceNum) {
        DeviceNum = deviceNum;
    }

    public void setHeadImg(Object headImg) {
        HeadImg = headImg;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setRoleId(int roleId) {
        RoleId = roleId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
