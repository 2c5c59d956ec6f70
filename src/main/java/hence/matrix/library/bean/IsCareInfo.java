/*
 * Holds one String value with a plain getter and setter, and the value is null until set.
 */
package hence.matrix.library.bean;

public class IsCareInfo {

    private String IsCareReq;

    public String getIsCareReq() {
        return IsCareReq;
    }

    public void setIsCareReq(String isCareReq) {
        IsCareReq = isCareReq;
    }
}
