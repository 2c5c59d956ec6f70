/*
 * Holds one downloadable chapter file (book and chapter names, download and image URLs, a file
 * name and an id) plus a selection flag, and carries them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order, because Parcel data carries no field names.
 */
package hence.matrix.manual.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownLoadFileInfo implements Parcelable
{
    private String fileId;
    private String bookName;
    private String chapterName;
    private String url;
    private String filename;
    private String imageUrl;
    /**
     * UI selection state. It starts false and is also parcelled, so a rebuilt copy keeps the
     * checked state.
     */
    private boolean isSelected = false;

    public DownLoadFileInfo(String fileId, String bookName, String chapterName, String url, String filename, String imageUrl)
    {
        this.fileId      = fileId;
        this.bookName    = bookName;
        this.chapterName = chapterName;
        this.url         = url;
        this.filename    = filename;
        this.imageUrl    = imageUrl;
    }

    public String getBookName()
    {
        return bookName;
    }

    public String getChapterName()
    {
        return chapterName;
    }

    public String getFileId()
    {
        return fileId;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getUrl()
    {
        return url;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setBookName(String bookName)
    {
        this.bookName = bookName;
    }

    public void setChapterName(String chapterName)
    {
        this.chapterName = chapterName;
    }

    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This field order is the parcel layout: fileId, bookName, chapterName, url, filename,
        // imageUrl, then the flag. A new field has to go in at the same spot in the Parcel
        // constructor.
        dest.writeString(this.fileId);
        dest.writeString(this.bookName);
        dest.writeString(this.chapterName);
        dest.writeString(this.url);
        dest.writeString(this.filename);
        dest.writeString(this.imageUrl);
        // The flag is stored as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public DownLoadFileInfo()
    {}

    protected DownLoadFileInfo(Parcel in)
    {
        this.fileId      = in.readString();
        this.bookName    = in.readString();
        this.chapterName = in.readString();
        this.url         = in.readString();
        this.filename    = in.readString();
        this.imageUrl    = in.readString();
        this.isSelected  = in.readByte() != 0;
    }

    /**
     * The framework uses this to rebuild single instances and arrays when the object is read back
     * from a Parcel or an Intent.
     */
    public static final Creator<DownLoadFileInfo> CREATOR = new Creator<DownLoadFileInfo>()
    {
        @Override
        public DownLoadFileInfo createFromParcel(Parcel source)
        {
            return new DownLoadFileInfo(source);
        }

        @Override
        public DownLoadFileInfo[] newArray(int size)
        {
            return new DownLoadFileInfo[size];
        }
    };
}
