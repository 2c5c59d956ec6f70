/*
 * Holds a response made of a result code, a message and three lists of payments, devices and
 * contract files, each element being a static nested bean with its own accessors. The outer
 * getters return the stored list objects themselves, so any change a caller makes to a returned
 * list is seen by this object. Each list stays null until it is set, and nothing here replaces a
 * null list with an empty one.
 */
package hence.matrix.library.bean;

import java.util.List;

public class CustomerDetailInfo {

    /**
     * The result code is kept as a String, and this class never interprets it, so comparing it
     * against expected values is left to callers.
     */
    private String rescode;
    private String msg;
    private List<PayMentBean> payMent;
    private List<DeviceBean> device;
    private List<ContractFileBean> contractFile;

    public String getRescode() {
        return rescode;
    }

    public String getMsg() {
        return msg;
    }

    public List<PayMentBean> getPayMent() {
        return payMent;
    }

    public List<DeviceBean> getDevice() {
        return device;
    }

    public List<ContractFileBean> getContractFile() {
        return contractFile;
    }

    public void setRescode(String rescode) {
        this.rescode = rescode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayMent(List<PayMentBean> payMent) {
        this.payMent = payMent;
    }

    public void setDevice(List<DeviceBean> device) {
        this.device = device;
    }

    public void setContractFile(List<ContractFileBean> contractFile) {
        this.contractFile = contractFile;
    }

    /**
     * Because the class is static nested, instances can be created without an enclosing
     * CustomerDetailInfo. PendingPayment and RepaymentSchedule are doubles, while DownPaymentRatio
     * and NumberOfInstallments are Strings that need parsing before any arithmetic.
     */
    public static class PayMentBean {

        private String BillNo;
        private double PendingPayment;
        private String DownPaymentRatio;
        private double RepaymentSchedule;
        private String NumberOfInstallments;

        public String getBillNo() {
            return BillNo;
        }

        public double getPendingPayment() {
            return PendingPayment;
        }

        public String getDownPaymentRatio() {
            return DownPaymentRatio;
        }

        public double getRepaymentSchedule() {
            return RepaymentSchedule;
        }

        public String getNumberOfInstallments() {
            return NumberOfInstallments;
        }

        public void setBillNo(String BillNo) {
            this.BillNo = BillNo;
        }

        public void setPendingPayment(double PendingPayment) {
            this.PendingPayment = PendingPayment;
        }

        public void setDownPaymentRatio(String DownPaymentRatio) {
            this.DownPaymentRatio = DownPaymentRatio;
        }

        public void setRepaymentSchedule(double RepaymentSchedule) {
            this.RepaymentSchedule = RepaymentSchedule;
        }

        public void setNumberOfInstallments(String NumberOfInstallments) {
            this.NumberOfInstallments = NumberOfInstallments;
        }
    }

    /**
     * State is an int code that this class never interprets, and OperatingRate and Location are
     * plain Strings.
     */
    public static class DeviceBean {

        /**
         * The accessors use the same DevicCode spelling as the field, so callers must use that
         * exact name.
         */
        private String DevicCode;
        private int State;
        private String DevicePho;
        private String OperatingRate;
        private String Location;

        public String getDevicCode() {
            return DevicCode;
        }

        public int getState() {
            return State;
        }

        public String getDevicePho() {
            return DevicePho;
        }

        public String getOperatingRate() {
            return OperatingRate;
        }

        public String getLocation() {
            return Location;
        }

        public void setDevicCode(String DevicCode) {
            this.DevicCode = DevicCode;
        }

        public void setState(int State) {
            this.State = State;
        }

        public void setDevicePho(String DevicePho) {
            this.DevicePho = DevicePho;
        }

        public void setOperatingRate(String OperatingRate) {
            this.OperatingRate = OperatingRate;
        }

        public void setLocation(String Location) {
            this.Location = Location;
        }
    }
    /**
     * Unlike the other two beans, this one places each setter beside its getter. ID is an int, so
     * it reads 0 rather than null when it was never set.
     */
    public static class ContractFileBean {
        private int ID;
        private String Code;
        private String ContractFile;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public String getContractFile() {
            return ContractFile;
        }

        public void setContractFile(String contractFile) {
            ContractFile = contractFile;
        }
    }
}
