/*
 * Serializable record returned by the best-score request, holding a creation time, a device id, a
 * front value and a float score behind plain getters and setters. Being Serializable, it can be
 * put into an Intent or a Bundle.
 */
package hence.matrix.credit.bean;

import java.io.Serializable;

public class CreditCompany implements Serializable {
    public String getCreateTime() {
        return CreateTime;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public String getFront() {
        return Front;
    }

    public float getScore() {
        return Score;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public void setFront(String front) {
        Front = front;
    }

    public void setScore(float score) {
        Score = score;
    }

    private String CreateTime;
    private String DeviceID;
    private String Front;
    private float Score;


}
