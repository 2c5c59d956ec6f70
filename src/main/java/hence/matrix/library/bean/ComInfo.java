/*
 * Holds one row of company data as plain strings, read only through its getters. No constructor or
 * setter assigns any field, so every value stays null unless something fills the fields
 * reflectively, as a JSON mapper does by field name. Each getter returns the stored reference
 * unchanged, so any of them may return null and callers must check. Times, amounts and flags are
 * all text, so any date or number parsing is left to the caller.
 */
package hence.matrix.library.bean;

/**
 * One entry of a company credit report list (trademarks, patents, changes, investments, shareholders, penalties,
 * inspections, taxes, products, financing, mortgages, liquidation), or the text of one penalty.
 */
public class ComInfo {

    /**
     * A mapper that matches by field name needs these exact spellings, capitals included; renaming
     * a field without an annotation would leave it null.
     */
    private String ID;
    private String Name;
    private String Type;
    private String State;
    private String CreateTime;
    private String Picture;
    private String Photo;
    private String InvestCom;
    private String LegalPerson;
    private String FoundingTime;
    private String ReCapital;
    private String Addr;
    private String Field;
    private String Website;
    private String ProContent;
    private String FinancingTime;
    private String PreStage;
    private String Money;
    private String Agency;
    private String MorTime;
    /**
     * MorConetent keeps this spelling, and so does its getter, getMorConetent.
     */
    private String MorConetent;
    private String ClearTime;
    private String ClearContent;
    private String Project;
    private String Prodate;
    private String Before;
    private String After;
    private String Status;
    private String Number;
    /**
     * PuContent and PunContent are two separate fields, each with its own getter.
     */
    private String PuContent;
    private String PunContent;
    private String Office;
    private String Organization;
    private String Date;
    private String Result;
    private String PJyear;
    private String Grade;
    private String Institution;
    /**
     * Isnormal and Istaxes are strings, not booleans, so any test of them is a text comparison and
     * must allow for null.
     */
    private String Isnormal;
    private String Istaxes;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getState() {
        return State;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getPicture() {
        return Picture;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getInvestCom() {
        return InvestCom;
    }

    public String getLegalPerson() {
        return LegalPerson;
    }

    public String getFoundingTime() {
        return FoundingTime;
    }

    public String getReCapital() {
        return ReCapital;
    }

    public String getAddr() {
        return Addr;
    }

    public String getField() {
        return Field;
    }

    public String getWebsite() {
        return Website;
    }

    public String getProContent() {
        return ProContent;
    }

    public String getFinancingTime() {
        return FinancingTime;
    }

    public String getPreStage() {
        return PreStage;
    }

    public String getMoney() {
        return Money;
    }

    public String getAgency() {
        return Agency;
    }

    public String getMorTime() {
        return MorTime;
    }

    public String getMorConetent() {
        return MorConetent;
    }

    public String getClearTime() {
        return ClearTime;
    }

    public String getClearContent() {
        return ClearContent;
    }

    public String getProject() {
        return Project;
    }

    public String getProdate() {
        return Prodate;
    }

    public String getBefore() {
        return Before;
    }

    public String getAfter() {
        return After;
    }

    public String getStatus() {
        return Status;
    }

    public String getNumber() {
        return Number;
    }

    public String getPuContent() {
        return PuContent;
    }

    public String getPunContent() {
        return PunContent;
    }

    public String getOffice() {
        return Office;
    }

    public String getOrganization() {
        return Organization;
    }

    public String getDate() {
        return Date;
    }

    public String getResult() {
        return Result;
    }

    public String getPJyear() {
        return PJyear;
    }

    public String getGrade() {
        return Grade;
    }

    public String getInstitution() {
        return Institution;
    }

    public String getIsnormal() {
        return Isnormal;
    }

    public String getIstaxes() {
        return Istaxes;
    }
}
