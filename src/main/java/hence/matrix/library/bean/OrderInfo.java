/*
 * Represents one order for a list. It implements Parcelable so it can travel between Android
 * components, and MultiItemEntity so the imported multi-item adapter can ask getItemType which row
 * layout to use. The item type is derived only from Status, which folds every status into one of
 * the two codes COM and WAIT.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class OrderInfo implements Parcelable, MultiItemEntity {

    /**
     * These are the two codes getItemType returns, and any layout registered against them must use
     * the same values.
     */
    public final static int COM = 1;
    public final static int WAIT = 2;

    private int ID;
    private String Code;
    private int Status;
    private String Name;
    private String Manager;
    private String Tel;
    private String AddTime;
    private String EnterpriseGatePho;
    private String Reason;

    public OrderInfo() {
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getCode() {
        return Code;
    }

    public String getEnterpriseGatePho() {
        return EnterpriseGatePho;
    }

    public int getID() {
        return ID;
    }

    // Status 6 and non-positive statuses are shown as COM, all others as WAIT
    @Override
    public int getItemType() {
        // Status 6 gives COM (1). Status 0, which is what a new OrderInfo holds before setStatus
        // runs, gives COM, as do negative values such as -1. Status 1 to 5, or 7 and above, gives
        // WAIT (2).
        if (Status == 6){
            return COM;
        }else if (Status <= 0){
            return COM;
        }else {
            return WAIT;
        }

    }

    public String getManager() {
        return Manager;
    }

    public String getName() {
        return Name;
    }

    public String getReason() {
        return Reason;
    }

    public int getStatus() {
        return Status;
    }

    public String getTel() {
        return Tel;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setEnterpriseGatePho(String enterpriseGatePho) {
        EnterpriseGatePho = enterpriseGatePho;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setManager(String manager) {
        Manager = manager;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes an int, a string, an int, then six strings, and the constructor below reads that
        // same sequence. Reading an int where a string was written would misalign every later
        // field.
        dest.writeInt(this.ID);
        dest.writeString(this.Code);
        dest.writeInt(this.Status);
        dest.writeString(this.Name);
        dest.writeString(this.Manager);
        dest.writeString(this.Tel);
        dest.writeString(this.AddTime);
        dest.writeString(this.EnterpriseGatePho);
        dest.writeString(this.Reason);
    }

    protected OrderInfo(Parcel in) {
        this.ID = in.readInt();
        this.Code = in.readString();
        this.Status = in.readInt();
        this.Name = in.readString();
        this.Manager = in.readString();
        this.Tel = in.readString();
        this.AddTime = in.readString();
        this.EnterpriseGatePho = in.readString();
        this.Reason = in.readString();
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
