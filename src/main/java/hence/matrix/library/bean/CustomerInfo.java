/*
 * Customer contact record with seven String fields, built either with the no-argument constructor
 * plus setters or by unparcelling through CREATOR. writeToParcel and the protected Parcel
 * constructor must keep the same field order, because Parcel values are read back by position and
 * not by name.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerInfo implements Parcelable{

    private String Manager;

    private String LegalPersonIdCardFront;

    private String Addr;

    private String Lng;

    private String Lat;

    private String Tel;

    private String Name;

    /**
     * Leaves every field null, and the setters then fill them one by one.
     */
    public CustomerInfo() {
    }

    public String getAddr() {
        return Addr;
    }

    public String getLat() {
        return Lat;
    }

    public String getLegalPersonIdCardFront() {
        return LegalPersonIdCardFront;
    }

    public String getLng() {
        return Lng;
    }

    public String getManager() {
        return Manager;
    }

    public String getName() {
        return Name;
    }

    public String getTel() {
        return Tel;
    }

    public void setAddr(String addr) {
        Addr = addr;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public void setLegalPersonIdCardFront(String legalPersonIdCardFront) {
        LegalPersonIdCardFront = legalPersonIdCardFront;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public void setManager(String manager) {
        Manager = manager;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: Manager, LegalPersonIdCardFront, Addr, Lng, Lat, Tel, Name. Lng comes before
     * Lat here, and the reading constructor mirrors that, so changing only one side would silently
     * swap the coordinates.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Manager);
        dest.writeString(this.LegalPersonIdCardFront);
        dest.writeString(this.Addr);
        dest.writeString(this.Lng);
        dest.writeString(this.Lat);
        dest.writeString(this.Tel);
        dest.writeString(this.Name);
    }

    protected CustomerInfo(Parcel in) {
        this.Manager = in.readString();
        this.LegalPersonIdCardFront = in.readString();
        this.Addr = in.readString();
        this.Lng = in.readString();
        this.Lat = in.readString();
        this.Tel = in.readString();
        this.Name = in.readString();
    }

    /**
     * Android needs this public static CREATOR to rebuild the object, and createFromParcel
     * delegates to the protected constructor.
     */
    public static final Creator<CustomerInfo> CREATOR = new Creator<CustomerInfo>() {
        @Override
        public CustomerInfo createFromParcel(Parcel source) {
            return new CustomerInfo(source);
        }

        @Override
        public CustomerInfo[] newArray(int size) {
            return new CustomerInfo[size];
        }
    };
}
