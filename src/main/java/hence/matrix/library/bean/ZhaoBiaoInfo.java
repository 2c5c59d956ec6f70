/*
 * Holds seven string fields for one record and implements Parcelable so an instance can be passed
 * between Android components. writeToParcel writes the fields in a fixed order and the protected
 * Parcel constructor reads them back in that same order; CREATOR exposes that constructor to the
 * framework. The public no-arg constructor leaves every field null.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @describe 招标文件相关信息
 */
public class ZhaoBiaoInfo implements Parcelable {

    private String ID;
    private String Name;
    private String Abstract;
    private String Amount;
    private String InvitingTime;
    private String DownLoadFile;
    private String State;

    public ZhaoBiaoInfo() {
    }

    public String getAbstract() {
        return Abstract;
    }

    public String getAmount() {
        return Amount;
    }

    public String getDownLoadFile() {
        return DownLoadFile;
    }

    public String getID() {
        return ID;
    }

    public String getInvitingTime() {
        return InvitingTime;
    }

    public String getName() {
        return Name;
    }

    public String getState() {
        return State;
    }

    public void setAbstract(String anAbstract) {
        Abstract = anAbstract;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setDownLoadFile(String downLoadFile) {
        DownLoadFile = downLoadFile;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setInvitingTime(String invitingTime) {
        InvitingTime = invitingTime;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setState(String state) {
        State = state;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in ZhaoBiaoInfo(Parcel); adding, removing or
        // moving a field on one side only shifts every later value into the wrong field.
        dest.writeString(this.ID);
        dest.writeString(this.Name);
        dest.writeString(this.Abstract);
        dest.writeString(this.Amount);
        dest.writeString(this.InvitingTime);
        dest.writeString(this.DownLoadFile);
        dest.writeString(this.State);
    }

    protected ZhaoBiaoInfo(Parcel in) {
        this.ID = in.readString();
        this.Name = in.readString();
        this.Abstract = in.readString();
        this.Amount = in.readString();
        this.InvitingTime = in.readString();
        this.DownLoadFile = in.readString();
        this.State = in.readString();
    }

    /**
     * Must be public, static and named exactly CREATOR, since the Parcelable mechanism looks it up
     * by that name when rebuilding an instance.
     */
    public static final Creator<ZhaoBiaoInfo> CREATOR = new Creator<ZhaoBiaoInfo>() {
        @Override
        public ZhaoBiaoInfo createFromParcel(Parcel source) {
            return new ZhaoBiaoInfo(source);
        }

        @Override
        public ZhaoBiaoInfo[] newArray(int size) {
            return new ZhaoBiaoInfo[size];
        }
    };
}
