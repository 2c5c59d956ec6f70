/*
 * Holds four state and time values as strings. Only the two To...Time fields have setters, so
 * State and WorkTime cannot be changed through this class and stay null unless set some other way.
 */
package hence.matrix.library.bean;

public class StatisticsInfo {
    private String State;
    private String ToStandbyTime;
    private String ToWorkTime;
    private String WorkTime;

    public String getState() {
        return State;
    }

    public String getToStandbyTime() {
        return ToStandbyTime;
    }

    public String getToWorkTime() {
        return ToWorkTime;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setToStandbyTime(String toStandbyTime) {
        ToStandbyTime = toStandbyTime;
    }

    public void setToWorkTime(String toWorkTime) {
        ToWorkTime = toWorkTime;
    }
}
