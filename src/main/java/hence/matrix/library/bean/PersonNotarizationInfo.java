/*
 * Mutable holder for six string values: three ID card strings, a card number, a name and a reason.
 * Each field has a plain getter and setter with no validation, so every field stays null until
 * set.
 */
package hence.matrix.library.bean;

public class PersonNotarizationInfo {
    /**
     * The three IdCard fields hold whatever strings callers set; nothing here checks their format
     * or that all three are present.
     */
    private String IdCardBack;
    private String IdCardFront;
    private String IdCardInHand;
    private String IdCardNo;
    private String Name;
    private String Reason;

    public String getIdCardBack() {
        return IdCardBack;
    }

    public String getIdCardFront() {
        return IdCardFront;
    }

    public String getIdCardInHand() {
        return IdCardInHand;
    }

    public String getIdCardNo() {
        return IdCardNo;
    }

    public String getName() {
        return Name;
    }

    public String getReason() {
        return Reason;
    }

    public void setIdCardBack(String idCardBack) {
        IdCardBack = idCardBack;
    }

    public void setIdCardFront(String idCardFront) {
        IdCardFront = idCardFront;
    }

    public void setIdCardInHand(String idCardInHand) {
        IdCardInHand = idCardInHand;
    }

    public void setIdCardNo(String idCardNo) {
        IdCardNo = idCardNo;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
