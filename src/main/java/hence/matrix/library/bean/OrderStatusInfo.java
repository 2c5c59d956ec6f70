/*
 * Carries the progress of one bill as five integer status codes, together with the bill and
 * customer ids and a contract file string. It is Parcelable so it can be passed between Android
 * components. The statuses are plain ints and no range is checked here. A new instance starts
 * every status at 0 and every string at null until its setters run, and writeToParcel and the
 * Parcel constructor must agree on field order and types.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderStatusInfo implements Parcelable {

    private String BillID;
    private String CusID;
    /**
     * The five status values are independent, and nothing here combines them into an overall
     * state, so a caller that needs one must check each getter itself.
     */
    private int LegalPersonInfoStatus;
    private int ShareholderInfoStatus;
    private int DeviceInfoStatus;
    private int EnterpriseInfoStatus;
    private int LegalInstrumentInfoStatus;
    private String ContractFile;

    public OrderStatusInfo() {
    }

    public String getBillID() {
        return BillID;
    }

    public String getContractFile() {
        return ContractFile;
    }

    public String getCusID() {
        return CusID;
    }

    public int getDeviceInfoStatus() {
        return DeviceInfoStatus;
    }

    public int getEnterpriseInfoStatus() {
        return EnterpriseInfoStatus;
    }

    public int getLegalInstrumentInfoStatus() {
        return LegalInstrumentInfoStatus;
    }

    public int getLegalPersonInfoStatus() {
        return LegalPersonInfoStatus;
    }

    public int getShareholderInfoStatus() {
        return ShareholderInfoStatus;
    }

    public void setBillID(String BillID) {
        this.BillID = BillID;
    }

    public void setContractFile(String ContractFile) {
        this.ContractFile = ContractFile;
    }

    public void setCusID(String CusID) {
        this.CusID = CusID;
    }

    public void setDeviceInfoStatus(int DeviceInfoStatus) {
        this.DeviceInfoStatus = DeviceInfoStatus;
    }

    public void setEnterpriseInfoStatus(int EnterpriseInfoStatus) {
        this.EnterpriseInfoStatus = EnterpriseInfoStatus;
    }

    public void setLegalInstrumentInfoStatus(int LegalInstrumentInfoStatus) {
        this.LegalInstrumentInfoStatus = LegalInstrumentInfoStatus;
    }

    public void setLegalPersonInfoStatus(int LegalPersonInfoStatus) {
        this.LegalPersonInfoStatus = LegalPersonInfoStatus;
    }

    public void setShareholderInfoStatus(int ShareholderInfoStatus) {
        this.ShareholderInfoStatus = ShareholderInfoStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is two strings, then five ints in the order LegalPerson, Shareholder,
        // Device, Enterprise, LegalInstrument, then the contract string. Swapping two ints here
        // without matching the constructor would not fail; it would silently exchange those two
        // statuses.
        dest.writeString(this.BillID);
        dest.writeString(this.CusID);
        dest.writeInt(this.LegalPersonInfoStatus);
        dest.writeInt(this.ShareholderInfoStatus);
        dest.writeInt(this.DeviceInfoStatus);
        dest.writeInt(this.EnterpriseInfoStatus);
        dest.writeInt(this.LegalInstrumentInfoStatus);
        dest.writeString(this.ContractFile);
    }

    protected OrderStatusInfo(Parcel in) {
        this.BillID = in.readString();
        this.CusID = in.readString();
        this.LegalPersonInfoStatus = in.readInt();
        this.ShareholderInfoStatus = in.readInt();
        this.DeviceInfoStatus = in.readInt();
        this.EnterpriseInfoStatus = in.readInt();
        this.LegalInstrumentInfoStatus = in.readInt();
        this.ContractFile = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances. It delegates to the
     * protected Parcel constructor, and newArray only sizes an empty array for the platform to
     * fill.
     */
    public static final Creator<OrderStatusInfo> CREATOR = new Creator<OrderStatusInfo>() {
        @Override
        public OrderStatusInfo createFromParcel(Parcel source) {
            return new OrderStatusInfo(source);
        }

        @Override
        public OrderStatusInfo[] newArray(int size) {
            return new OrderStatusInfo[size];
        }
    };
}
