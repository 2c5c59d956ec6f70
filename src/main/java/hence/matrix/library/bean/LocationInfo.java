/*
 * Mutable location holder with a current city name, a chosen city name, an address and double
 * coordinates.
 */
package hence.matrix.library.bean;

public class LocationInfo {

    /**
     * The three String fields start as empty strings, so their getters return "" after the
     * no-argument constructor until a setter or the full constructor stores something else,
     * including null.
     */
    private String cityNow = "";

    private String cityChoose = "";

    private String adrs = "";

    /**
     * With the no-argument constructor, lat and lng default to 0.0, which is also a valid
     * coordinate, so 0.0 does not mark an unset position.
     */
    private double lat;

    private double lng;

    public LocationInfo() {
    }

    public String getAdrs() {
        return adrs;
    }

    public String getCityChoose() {
        return cityChoose;
    }

    public String getCityNow() {
        return cityNow;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setAdrs(String adrs) {
        this.adrs = adrs;
    }

    public void setCityChoose(String cityChoose) {
        this.cityChoose = cityChoose;
    }

    public void setCityNow(String cityNow) {
        this.cityNow = cityNow;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LocationInfo(String cityNow, String cityChoose, String adrs, double lat, double lng) {
        this.cityNow = cityNow;
        this.cityChoose = cityChoose;
        this.adrs = adrs;
        this.lat = lat;
        this.lng = lng;
    }
}
