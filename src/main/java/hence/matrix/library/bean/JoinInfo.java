/*
 * Mutable holder of contact, address, coordinate, token and reference Strings, together with a
 * list of JoinDeviceInfo entries. The list starts empty, so getDeviceInfos is non-null until
 * setDeviceInfos(null) is called.
 */
package hence.matrix.library.bean;

import java.util.ArrayList;

public class JoinInfo {

    private String adrs ;

    private String linkMan ;

    private String linkPhone ;

    /**
     * Coordinates are kept as Strings here, unlike the double lat and lng in LocationInfo, so
     * moving values between the two needs parsing.
     */
    private String lng ;

    private String lat;

    private String token;

    private String Reference;

    /**
     * getDeviceInfos returns this list itself, so callers can add entries in place, and
     * setDeviceInfos stores the caller's list instead of copying it.
     */
    private ArrayList<JoinDeviceInfo> deviceInfos = new ArrayList<>();

    public String getAdrs() {
        return adrs;
    }

    public ArrayList<JoinDeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public String getLat() {
        return lat;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public String getLng() {
        return lng;
    }

    public String getReference() {
        return Reference;
    }

    public String getToken() {
        return token;
    }

    public void setAdrs(String adrs) {
        this.adrs = adrs;
    }

    public void setDeviceInfos(ArrayList<JoinDeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setReference(String reference) {
        Reference = reference;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
