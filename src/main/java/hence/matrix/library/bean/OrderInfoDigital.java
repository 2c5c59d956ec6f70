/*
 * Holds one order-like record as twenty-nine string fields, exposed through getters and setters
 * with no logic between them. Values that look numeric, such as Count, Price, MaxPrice, Thickness,
 * Lng and lat, are kept as text. Any caller that computes with them must parse them itself and
 * handle null, an empty string or non-numeric text. It is not Parcelable, unlike OrderInfo, and
 * shares no supertype with it.
 */
package hence.matrix.library.bean;

public class OrderInfoDigital {

    private String ID;
    private String UserID;
    private String Remarks;
    /**
     * State and Status are two separate fields with independent setters. Nothing here keeps them
     * in step, so code must read back the same one it wrote.
     */
    private String State;
    private String PhotoStr;
    private String CreateTime;
    private String Maker;
    private String PlanTime;
    private String FinishTime;
    private String MachiningRange;
    private String Material;
    private String Count;
    private String Status;
    private String Name;
    private String Undertaker;
    private String ReID;
    private String ReNikeName;
    private String Phone;
    private String Price;
    private String NameLike;
    private String TypeID;
    /**
     * The longitude field is capitalised while lat is lowercase. getLng and getLat hide the
     * difference, but any code that reaches these fields by name must use the exact spelling.
     */
    private String Lng;
    private String lat;
    private String Range;
    private String MaxPrice;
    private String Thickness;
    /**
     * IsCareReq and IsMaterial hold flags as strings, so their meaning rests on whatever text
     * callers store. No parsing or default value is applied here, and an unset flag reads as null.
     */
    private String IsCareReq;
    private String IsMaterial;
    private String SearchName;

    public String getCount() {
        return Count;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getFinishTime() {
        return FinishTime;
    }

    public String getID() {
        return ID;
    }

    public String getIsCareReq() {
        return IsCareReq;
    }

    public String getIsMaterial() {
        return IsMaterial;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return Lng;
    }

    public String getMachiningRange() {
        return MachiningRange;
    }

    public String getMaker() {
        return Maker;
    }

    public String getMaterial() {
        return Material;
    }

    public String getMaxPrice() {
        return MaxPrice;
    }

    public String getName() {
        return Name;
    }

    public String getNameLike() {
        return NameLike;
    }

    public String getPhone() {
        return Phone;
    }

    public String getPhotoStr() {
        return PhotoStr;
    }

    public String getPlanTime() {
        return PlanTime;
    }

    public String getPrice() {
        return Price;
    }

    public String getRange() {
        return Range;
    }

    public String getReID() {
        return ReID;
    }

    public String getReNikeName() {
        return ReNikeName;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getSearchName() {
        return SearchName;
    }

    public String getState() {
        return State;
    }

    public String getStatus() {
        return Status;
    }

    public String getThickness() {
        return Thickness;
    }

    public String getTypeID() {
        return TypeID;
    }

    public String getUndertaker() {
        return Undertaker;
    }

    public String getUserID() {
        return UserID;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setFinishTime(String finishTime) {
        FinishTime = finishTime;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsCareReq(String isCareReq) {
        IsCareReq = isCareReq;
    }

    public void setIsMaterial(String isMaterial) {
        IsMaterial = isMaterial;
    }

    /**
     * this.lat is needed because the parameter has the same lowercase name as the field; a bare
     * lat = lat would only reassign the parameter and leave the field null.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public void setMachiningRange(String machiningRange) {
        MachiningRange = machiningRange;
    }

    public void setMaker(String maker) {
        Maker = maker;
    }

    public void setMaterial(String material) {
        Material = material;
    }

    public void setMaxPrice(String maxPrice) {
        MaxPrice = maxPrice;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setNameLike(String nameLike) {
        NameLike = nameLike;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public void setPlanTime(String planTime) {
        PlanTime = planTime;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setRange(String range) {
        Range = range;
    }

    public void setReID(String reID) {
        ReID = reID;
    }

    public void setReNikeName(String reNikeName) {
        ReNikeName = reNikeName;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setState(String state) {
        State = state;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setThickness(String thickness) {
        Thickness = thickness;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public void setUndertaker(String undertaker) {
        Undertaker = undertaker;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
