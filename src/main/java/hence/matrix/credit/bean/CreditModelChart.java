package hence.matrix.credit.bean;

import java.util.ArrayList;

/**
 * A credit-model chart: Type "1" a line chart, else bars; X the labels, SelfDev and RangDev the two series,
 * LineName their names (comma separated), Name the heading and Title the description.
 */
public class CreditModelChart {
    private String Type;
    private String Name;
    private String Title;
    private String LineName;
    private ArrayList<String> X;
    private ArrayList<String> SelfDev;
    private ArrayList<String> RangDev;

    public String getType() {
        return Type;
    }

    public String getName() {
        return Name;
    }

    public String getTitle() {
        return Title;
    }

    public String getLineName() {
        return LineName;
    }

    public ArrayList<String> getX() {
        return X;
    }

    public ArrayList<String> getSelfDev() {
        return SelfDev;
    }

    public ArrayList<String> getRangDev() {
        return RangDev;
    }
}
