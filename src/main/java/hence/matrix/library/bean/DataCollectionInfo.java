/*
 * Mutable holder for one collected data item: a category, a class level and a name as Strings,
 * plus an int value, an int ID and an int NumberID. Setters overwrite fields without checks. The
 * int fields read 0 and the Strings null until they are set, so a stored 0 cannot be told apart
 * from an unset value.
 */
package hence.matrix.library.bean;

public class DataCollectionInfo {

    private String Catagory;

    private int DataValue;

    private String ClassLevel;

    private String DataName;

    private int ID;

    private int NumberID;

    public String getCatagory() {
        return Catagory;
    }

    public int getDataValue() {
        return DataValue;
    }

    public String getClassLevel() {
        return ClassLevel;
    }

    public String getDataName() {
        return DataName;
    }

    public int getID() {
        return ID;
    }

    public int getNumberID() {
        return NumberID;
    }

    public void setCatagory(String catagory) {
        Catagory = catagory;
    }

    public void setDataValue(int dataValue) {
        DataValue = dataValue;
    }

    public void setClassLevel(String classLevel) {
        ClassLevel = classLevel;
    }

    public void setDataName(String dataName) {
        DataName = dataName;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setNumberID(int numberID) {
        NumberID = numberID;
    }
}
