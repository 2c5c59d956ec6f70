/*
 * Mutable state holding a sub-product code, an amount and a certificate number as Strings, along
 * with a float step, an int status and a String-to-String map.
 */
package hence.matrix.library.bean;

import java.util.HashMap;
import java.util.Map;

public class FsdLocalInfo {


    private String subProductCode;
    private String applyAmount;
    private String certificateNumber;
    /**
     * Both step and status start at 0, so a new instance reads as step 0 and status 0 before any
     * setter runs.
     */
    private float step = 0;
    private int status = 0;//审批状态
    /**
     * The map starts as an empty HashMap, so getMap is non-null until setMap(null) is called.
     * getMap returns this same map, so a caller adding entries changes this object directly.
     */
    private Map<String,String> map = new HashMap<>();

    public FsdLocalInfo() {
    }


    public String getApplyAmount() {
        return applyAmount;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public int getStatus() {
        return status;
    }

    public float getStep() {
        return step;
    }

    public String getSubProductCode() {
        return subProductCode;
    }

    public void setApplyAmount(String applyAmount) {
        this.applyAmount = applyAmount;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setSubProductCode(String subProductCode) {
        this.subProductCode = subProductCode;
    }
}
