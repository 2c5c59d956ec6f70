/*
 * Mutable holder for one shareholder: a card number, a name, a stake percentage kept as a string,
 * and three pairs of front and back card strings. Each of the nine fields has a plain getter and
 * setter with no validation or conversion, so the class keeps no link between the pairs or between
 * a card string and its file string.
 */
package hence.matrix.library.bean;

public class ShareholderInfo {
    private String CardNo;
    private String IdCardBack;
    /**
     * localCardBack and localCardFront use lower-case names unlike the other fields, so any code
     * that maps fields by name sees them under these exact spellings.
     */
    private String localCardBack;
    private String localCardFront;
    private String IdCardBackFile;
    private String IdCardFront;
    private String IdCardFrontFile;
    private String Name;
    /**
     * StakePercent is a String, so callers parse it themselves; no range or format is enforced
     * here.
     */
    private String StakePercent;

    public String getCardNo() {
        return CardNo;
    }

    public String getIdCardBack() {
        return IdCardBack;
    }

    public String getIdCardBackFile() {
        return IdCardBackFile;
    }

    public String getIdCardFront() {
        return IdCardFront;
    }

    public String getIdCardFrontFile() {
        return IdCardFrontFile;
    }

    public String getLocalCardBack() {
        return localCardBack;
    }

    public String getLocalCardFront() {
        return localCardFront;
    }

    public String getName() {
        return Name;
    }

    public String getStakePercent() {
        return StakePercent;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setIdCardBack(String idCardBack) {
        IdCardBack = idCardBack;
    }

    public void setIdCardBackFile(String idCardBackFile) {
        IdCardBackFile = idCardBackFile;
    }

    public void setIdCardFront(String idCardFront) {
        IdCardFront = idCardFront;
    }

    public void setIdCardFrontFile(String idCardFrontFile) {
        IdCardFrontFile = idCardFrontFile;
    }

    public void setLocalCardBack(String localCardBack) {
        this.localCardBack = localCardBack;
    }

    public void setLocalCardFront(String localCardFront) {
        this.localCardFront = localCardFront;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setStakePercent(String stakePercent) {
        StakePercent = stakePercent;
    }
}
