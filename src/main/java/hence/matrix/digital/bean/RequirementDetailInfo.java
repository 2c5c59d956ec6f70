/*
 * Holds the details of one requirement as plain string fields with paired getters and setters. No
 * method checks or converts any value. Counts, prices, thickness and times stay as text, so
 * callers must parse them themselves.
 */
package hence.matrix.digital.bean;

public class RequirementDetailInfo {


    /**
     * Starts as an empty string, so getState returns "" rather than null until it is set.
     */
    private String State = "";
    /**
     * Every field other than State starts as null and stays null until its setter runs.
     */
    private String CreateTime;
    /**
     * The price is kept as text, so any comparison with Price needs parsing first.
     */
    private String MaxPrice;
    private String Name;
    private String Thickness;
    private String Maker;
    private String FinishTime;
    private String Remarks;
    private String MachiningRange;
    /**
     * The count is text as well, and no numeric range is enforced.
     */
    private String Count;
    private String Status;
    private String Material;
    private String Undertaker;
    private String IsMaterial;
    private String Price;
    private String PlanTime;

    public String getCount() {
        return Count;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getFinishTime() {
        return FinishTime;
    }

    public String getIsMaterial() {
        return IsMaterial;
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

    public String getPlanTime() {
        return PlanTime;
    }

    public String getPrice() {
        return Price;
    }

    public String getRemarks() {
        return Remarks;
    }

    /**
     * Returns "" by default, or whatever was last passed to setState, which may be null.
     */
    public String getState() {
        return State;
    }

    /**
     * Status is a separate field from State, and neither setter affects the other.
     */
    public String getStatus() {
        return Status;
    }

    public String getThickness() {
        return Thickness;
    }

    public String getUndertaker() {
        return Undertaker;
    }

    /**
     * Stores the count exactly as given, with no validation.
     */
    public void setCount(String Count) {
        this.Count = Count;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setFinishTime(String FinishTime) {
        this.FinishTime = FinishTime;
    }

    public void setIsMaterial(String IsMaterial) {
        this.IsMaterial = IsMaterial;
    }

    public void setMachiningRange(String MachiningRange) {
        this.MachiningRange = MachiningRange;
    }

    public void setMaker(String Maker) {
        this.Maker = Maker;
    }

    public void setMaterial(String Material) {
        this.Material = Material;
    }

    public void setMaxPrice(String MaxPrice) {
        this.MaxPrice = MaxPrice;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPlanTime(String PlanTime) {
        this.PlanTime = PlanTime;
    }

    public void setPrice(String Price) {
        this.Price = Price;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    /**
     * Setting null here overrides the empty-string default.
     */
    public void setState(String State) {
        this.State = State;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setThickness(String Thickness) {
        this.Thickness = Thickness;
    }

    public void setUndertaker(String Undertaker) {
        this.Undertaker = Undertaker;
    }


}
