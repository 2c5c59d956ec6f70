/*
 * A news item that can travel between Android components in a Parcel. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is how the platform rebuilds an instance, and its newArray makes typed arrays. The creation time
 * crosses as epoch milliseconds in a long, with null turned into a marker and back again. The
 * getters and setters are plain field access.
 */
package hence.matrix.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class NewsInfo implements Parcelable {

    private int id;
    private int userId;
    private String title;
    private int typeID;
    private String acronymContent;
    private String mainContent;
    private String imgUrl;
    private String linkUrl;
    private Date createTime;
    private int newsSort;

    /**
     * Leaves every field at its default (0 or null), for code that fills the item through the
     * setters.
     */
    public NewsInfo() {
    }

    public String getAcronymContent() {
        return acronymContent;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMainContent() {
        return mainContent;
    }

    public int getNewsSort() {
        return newsSort;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeID() {
        return typeID;
    }

    public int getUserId() {
        return userId;
    }

    public void setAcronymContent(String acronymContent) {
        this.acronymContent = acronymContent;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setMainContent(String mainContent) {
        this.mainContent = mainContent;
    }

    public void setNewsSort(int newsSort) {
        this.newsSort = newsSort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor must read the same types in
        // exactly this order, or every later field is read from the wrong bytes.
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.title);
        dest.writeInt(this.typeID);
        dest.writeString(this.acronymContent);
        dest.writeString(this.mainContent);
        dest.writeString(this.imgUrl);
        dest.writeString(this.linkUrl);
        // -1 marks a missing creation time
        dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
        dest.writeInt(this.newsSort);
    }

    /**
     * Mirrors writeToParcel step for step, so a new field has to be added at the same position in
     * both.
     */
    protected NewsInfo(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.title = in.readString();
        this.typeID = in.readInt();
        this.acronymContent = in.readString();
        this.mainContent = in.readString();
        this.imgUrl = in.readString();
        this.linkUrl = in.readString();
        long tmpCreateTime = in.readLong();
        // Turns the marker back into null and any other value into a Date of that many
        // milliseconds.
        this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.newsSort = in.readInt();
    }

    /**
     * The platform looks this field up by the name CREATOR when it unparcels a NewsInfo, so the
     * name and the static modifier must stay.
     */
    public static final Creator<NewsInfo> CREATOR = new Creator<NewsInfo>() {
        @Override
        public NewsInfo createFromParcel(Parcel source) {
            return new NewsInfo(source);
        }

        // Lets the platform make a NewsInfo[] of the given size, filled with nulls, before it
        // fills the slots.
        @Override
        public NewsInfo[] newArray(int size) {
            return new NewsInfo[size];
        }
    };
}
