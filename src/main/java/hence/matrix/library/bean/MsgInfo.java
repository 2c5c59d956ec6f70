/*
 * Holds one message record as six string fields and lets Android pass it between components by
 * flattening it into a Parcel and rebuilding it through CREATOR. A Parcel carries no field names,
 * so writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgInfo implements Parcelable {

    private String ID;
    private String Type;
    private String Title;
    private String Content;
    private String AddTime;
    /**
     * The read flag is kept as a string like every other field here, so callers compare text
     * rather than test a boolean, and a new instance holds null until setIsRead runs.
     */
    private String IsRead;

    public MsgInfo() {
    }

    public String getAddTime() {
        return AddTime;
    }

    public String getContent() {
        return Content;
    }

    public String getID() {
        return ID;
    }

    public String getIsRead() {
        return IsRead;
    }

    public String getTitle() {
        return Title;
    }

    public String getType() {
        return Type;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setType(String type) {
        Type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is ID, Type, Title, Content, AddTime, IsRead. Any field added or moved here
        // must be added or moved at the same place in the Parcel constructor, or each later value
        // lands in the wrong field.
        dest.writeString(this.ID);
        dest.writeString(this.Type);
        dest.writeString(this.Title);
        dest.writeString(this.Content);
        dest.writeString(this.AddTime);
        dest.writeString(this.IsRead);
    }

    protected MsgInfo(Parcel in) {
        this.ID = in.readString();
        this.Type = in.readString();
        this.Title = in.readString();
        this.Content = in.readString();
        this.AddTime = in.readString();
        this.IsRead = in.readString();
    }

    public static final Creator<MsgInfo> CREATOR = new Creator<MsgInfo>() {
        @Override
        public MsgInfo createFromParcel(Parcel source) {
            return new MsgInfo(source);
        }

        @Override
        public MsgInfo[] newArray(int size) {
            return new MsgInfo[size];
        }
    };
}
