/*
 * Mutable record of a company's contact and score details that Android components can pass to each
 * other as a Parcelable. writeToParcel flattens the nine fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order, so
 * the two must change together. The public no-argument constructor and the setters build instances
 * by hand.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCompanyShow  implements Parcelable{

    private String ID;

    private String UserID;

    private String DeviceID;

    private String CompanyName;

    private String LegalPerson;

    private String Phone;

    /**
     * Socre is the only non-String field, so it is written and read with the double Parcel calls
     * rather than the string ones.
     */
    private double Socre;

    private String Front;

    private String Createtime;

    public CreditCompanyShow() {
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public String getFront() {
        return Front;
    }

    public String getID() {
        return ID;
    }

    public String getLegalPerson() {
        return LegalPerson;
    }

    public String getPhone() {
        return Phone;
    }

    public double getSocre() {
        return Socre;
    }

    public String getUserID() {
        return UserID;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setCreatetime(String createtime) {
        Createtime = createtime;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public void setFront(String front) {
        Front = front;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLegalPerson(String legalPerson) {
        LegalPerson = legalPerson;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setSocre(double socre) {
        Socre = socre;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    /**
     * This order is the wire format: ID, UserID, DeviceID, CompanyName, LegalPerson, Phone, Socre,
     * Front, Createtime. Moving or adding a write without the matching read shifts every later
     * value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.UserID);
        dest.writeString(this.DeviceID);
        dest.writeString(this.CompanyName);
        dest.writeString(this.LegalPerson);
        dest.writeString(this.Phone);
        dest.writeDouble(this.Socre);
        dest.writeString(this.Front);
        dest.writeString(this.Createtime);
    }

    protected CreditCompanyShow(Parcel in) {
        this.ID = in.readString();
        this.UserID = in.readString();
        this.DeviceID = in.readString();
        this.CompanyName = in.readString();
        this.LegalPerson = in.readString();
        this.Phone = in.readString();
        this.Socre = in.readDouble();
        this.Front = in.readString();
        this.Createtime = in.readString();
    }

    /**
     * Returns 0 because none of the flattened fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances, and newArray returns
     * an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<CreditCompanyShow> CREATOR = new Parcelable.Creator<CreditCompanyShow>() {
        @Override
        public CreditCompanyShow createFromParcel(Parcel source) {
            return new CreditCompanyShow(source);
        }

        @Override
        public CreditCompanyShow[] newArray(int size) {
            return new CreditCompanyShow[size];
        }
    };
}
