/*
 * Describes one menu entry by title, method string and integer type, plus an isFirstPage flag that
 * defaults to false. It implements Parcelable so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must read and write the fields in the same order.
 */
package hence.matrix.digital.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZxMenuInfo implements Parcelable {

    private String title;
    private String method;
    private int type;
    private boolean isFirstPage = false;

    /**
     * Leaves isFirstPage false.
     */
    public ZxMenuInfo(String title, String method, int type) {
        this.title = title;
        this.method = method;
        this.type = type;
    }

    public String getMethod() {
        return method;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.method);
        dest.writeInt(this.type);
        // The boolean is written as a byte, 1 or 0, because it is read back with readByte.
        dest.writeByte(this.isFirstPage ? (byte) 1 : (byte) 0);
    }

    public ZxMenuInfo(String title, String method, int type, boolean isFirstPage) {
        this.title = title;
        this.method = method;
        this.type = type;
        this.isFirstPage = isFirstPage;
    }

    /**
     * The reads follow the write order (title, method, type, flag); reordering either side
     * corrupts the restored object.
     */
    protected ZxMenuInfo(Parcel in) {
        this.title = in.readString();
        this.method = in.readString();
        this.type = in.readInt();
        this.isFirstPage = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<ZxMenuInfo> CREATOR = new Parcelable.Creator<ZxMenuInfo>() {
        @Override
        public ZxMenuInfo createFromParcel(Parcel source) {
            return new ZxMenuInfo(source);
        }

        @Override
        public ZxMenuInfo[] newArray(int size) {
            return new ZxMenuInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
