/*
 * Plain mutable holder for one device's chart entry: an ID plus its own indices and its sector
 * indices, both kept as strings rather than parsed numbers, each with a getter and setter.
 */
package hence.matrix.credit.bean;

public class DeviceChart1 {
    private String ID;
    private String SectorIndices;
    private String SelfIndices;

    public String getID() {
        return ID;
    }

    public String getSectorIndices() {
        return SectorIndices;
    }

    public String getSelfIndices() {
        return SelfIndices;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setSectorIndices(String SectorIndices) {
        this.SectorIndices = SectorIndices;
    }

    public void setSelfIndices(String SelfIndices) {
        this.SelfIndices = SelfIndices;
    }
}
