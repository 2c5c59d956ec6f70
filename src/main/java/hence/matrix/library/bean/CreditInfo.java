/*
 * Mutable holder for a device identifier, its ranking and its work time as Strings, plus a float
 * score. Each setter overwrites one field with no validation, and Score reads 0 while the String
 * fields read null until they are set.
 */
package hence.matrix.library.bean;

public class CreditInfo {

    private String DeviceID;
    private String Ranking;
    private float Score;
    private String WorkTime;

    public String getDeviceID() {
        return DeviceID;
    }

    public String getRanking() {
        return Ranking;
    }

    public float getScore() {
        return Score;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setDeviceID(String DeviceID) {
        this.DeviceID = DeviceID;
    }

    public void setRanking(String Ranking) {
        this.Ranking = Ranking;
    }

    public void setScore(float Score) {
        this.Score = Score;
    }

    public void setWorkTime(String WorkTime) {
        this.WorkTime = WorkTime;
    }
}
