/*
 * Read-only holder for a company record and seven related String values, with the company's own
 * details in a nested Company object reached through getCompany. The class declares no setters or
 * constructors and never assigns its fields, so every getter returns null until the fields are
 * filled by code that writes private fields directly. Both levels keep every value as a String,
 * including coordinates, counts and dates, so callers parse them themselves.
 */
package hence.matrix.library.bean;

public class CompanyShowInfo {


    private String Collected;

    /**
     * The field has the same name as its type; in the type position the name resolves to the
     * nested class, and in expressions it refers to the field, so the declaration compiles.
     */
    private Company Company;

    private String GuDong;

    private String Punishment;

    private String ShangBiao;

    private String ZhuYao;

    private String ZhuanLi;

    public String getCollected ()
    {
        return Collected;
    }


    public Company getCompany ()
    {
        return Company;
    }



    public String getGuDong ()
    {
        return GuDong;
    }

    public String getPunishment ()
    {
        return Punishment;
    }

    public String getShangBiao ()
    {
        return ShangBiao;
    }

    public String getZhuYao ()
    {
        return ZhuYao;
    }

    public String getZhuanLi ()
    {
        return ZhuanLi;
    }


    /**
     * Non-static inner class: each instance carries a hidden reference to an enclosing
     * CompanyShowInfo and can only be constructed through one, as in outer.new Company().
     */
    public class Company
    {
        private String Addr;

        private String ComID;

        /**
         * This String field shares the name of its enclosing class, so getCompany here returns
         * this name string, unlike the outer getCompany, which returns the nested object.
         */
        private String Company;

        private String CreditCode;

        private String Email;

        private String EndDate;

        private String EndTime;

        private String FoundingTime;

        private String ID;

        private String Introduction;

        /**
         * Lat and Lng are kept as text, so a caller that needs numbers must parse them and deal
         * with null or non-numeric values itself.
         */
        private String Lat;

        private String LegalPerson;

        private String Lng;

        private String ManageState;

        private String OldName;

        private String OrgCode;

        private String Phone;

        private String Photo;

        private String ReAuthority;

        private String ReCapital;

        private String Scop;

        private String SeeCount;

        private String StartDate;

        private String StartTime;

        private String Type;

        private String Url;

        public String getAddr ()
        {
            return Addr;
        }



        public String getComID ()
        {
            return ComID;
        }

        public String getCompany ()
        {
            return Company;
        }

        public String getCreditCode ()
        {
            return CreditCode;
        }


        public String getEmail ()
        {
            return Email;
        }

        public String getEndDate ()
        {
            return EndDate;
        }

        public String getEndTime ()
        {
            return EndTime;
        }

        public String getFoundingTime ()
        {
            return FoundingTime;
        }

        public String getID ()
        {
            return ID;
        }

        public String getIntroduction ()
        {
            return Introduction;
        }

        public String getLat ()
        {
            return Lat;
        }

        public String getLegalPerson ()
        {
            return LegalPerson;
        }

        public String getLng ()
        {
            return Lng;
        }

        public String getManageState ()
        {
            return ManageState;
        }

        public String getOldName ()
        {
            return OldName;
        }

        public String getOrgCode ()
        {
            return OrgCode;
        }

        public String getPhone ()
        {
            return Phone;
        }

        public String getPhoto ()
        {
            return Photo;
        }

        public String getReAuthority ()
        {
            return ReAuthority;
        }

        public String getReCapital ()
        {
            return ReCapital;
        }

        public String getScop ()
        {
            return Scop;
        }

        public String getSeeCount ()
        {
            return SeeCount;
        }

        public String getStartDate ()
        {
            return StartDate;
        }

        public String getStartTime ()
        {
            return StartTime;
        }

        public String getType ()
        {
            return Type;
        }

        public String getUrl ()
        {
            return Url;
        }

    }
}
