/*
 * Groups one person's records into six lists. The memo, education, skill, training and work lists
 * share the inner type OtherInfo, while member holds MenberInfo entries. The lists are stored and
 * returned by reference, so changes made through a returned list are seen by every holder of this
 * object, and any list that was never set stays null. OtherInfo is a non-static inner class, so
 * each of its instances is tied to an enclosing PeopleInfo.
 */
package hence.matrix.library.bean;

import java.util.ArrayList;

public class PeopleInfo {

    private ArrayList<OtherInfo> memo;
    private ArrayList<OtherInfo> edu;
    private ArrayList<MenberInfo> member;
    private ArrayList<OtherInfo> skill;
    private ArrayList<OtherInfo> train;
    private ArrayList<OtherInfo> work;

    public ArrayList<OtherInfo> getEdu() {
        return edu;
    }

    public ArrayList<MenberInfo> getMember() {
        return member;
    }

    public ArrayList<OtherInfo> getMemo() {
        return memo;
    }

    public ArrayList<OtherInfo> getSkill() {
        return skill;
    }

    public ArrayList<OtherInfo> getTrain() {
        return train;
    }

    public ArrayList<OtherInfo> getWork() {
        return work;
    }

    public void setEdu(ArrayList<OtherInfo> edu) {
        this.edu = edu;
    }

    public void setMemo(ArrayList<OtherInfo> memo) {
        this.memo = memo;
    }

    public void setSkill(ArrayList<OtherInfo> skill) {
        this.skill = skill;
    }

    public void setTrain(ArrayList<OtherInfo> train) {
        this.train = train;
    }

    public void setWork(ArrayList<OtherInfo> work) {
        this.work = work;
    }


    /**
     * One flat shape is shared by every kind of entry in the lists above, and every field is a
     * string whichever list the entry sits in. A getter for a field the entry never received
     * returns null. It has getters only, so its values can be filled only by code that writes the
     * fields directly.
     */
    public class OtherInfo{

        private String content;
        private String CreateTime;
        /**
         * Id and MemberId are strings here, unlike the int ID in OrderInfo, so comparing them with
         * numeric ids needs a parse first.
         */
        private String Id;
        private String Isdel;
        private String MemberId;
        private String memoname;

        private String Certificate;
        private String EndTime;

        private String majorName;

        private String SchoolName;
        private String StartTime;
        private String XueLi;

        private String Address;
        private String CompanyName;
        private String CompanyType;

        private String IndustryCate;

        private String JobName;

        private String WorkContent;

        private String imgurl;
        private String ShuLianDu;
        private String SkillName;

        private String TrainDw;
        private String TrainMemo;

        public String getAddress() {
            return Address;
        }

        public String getCertificate() {
            return Certificate;
        }

        public String getCompanyName() {
            return CompanyName;
        }

        public String getCompanyType() {
            return CompanyType;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public String getId() {
            return Id;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getIndustryCate() {
            return IndustryCate;
        }

        public String getIsdel() {
            return Isdel;
        }

        public String getJobName() {
            return JobName;
        }

        public String getMajorName() {
            return majorName;
        }

        public String getMemberId() {
            return MemberId;
        }

        public String getMemoname() {
            return memoname;
        }

        public String getSchoolName() {
            return SchoolName;
        }

        public String getShuLianDu() {
            return ShuLianDu;
        }

        public String getSkillName() {
            return SkillName;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getTrainDw() {
            return TrainDw;
        }

        public String getTrainMemo() {
            return TrainMemo;
        }

        public String getWorkContent() {
            return WorkContent;
        }

        public String getXueLi() {
            return XueLi;
        }
    }
}
