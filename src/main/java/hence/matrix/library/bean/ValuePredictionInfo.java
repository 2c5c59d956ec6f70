/*
 * Holds a value estimate, a used amount and four sub-results, each sub-result in its own nested
 * bean. The four bean classes have the same fields and methods: long current and total values, a
 * text rate, a rate name and an int grade. The two top-level amounts are strings whose getters
 * turn null or empty into "0", while the bean getters return whatever is stored. A nested bean is
 * null until it is set, so callers check it before reading its fields.
 */
package hence.matrix.library.bean;

import android.text.TextUtils;

public class ValuePredictionInfo {

    /**
     * Null until setRZZL is called or the field is filled some other way; getRZZL returns it as
     * is.
     */
    private RZZLBean RZZL;
    private GYLJRBean GYLJR;
    private SHHZBean SHHZ;
    private XYDBean XYD;

    public GYLJRBean getGYLJR() {
        return GYLJR;
    }

    public RZZLBean getRZZL() {
        return RZZL;
    }

    public SHHZBean getSHHZ() {
        return SHHZ;
    }

    /**
     * Stored as text; the non-empty result comes from getValuePrediction, not from this field.
     */
    private String ValuePrediction;

    public String getValuePrediction() {
        // TextUtils.isEmpty is true for both null and "", so both read as "0": null gives "0", and
        // "1200" gives "1200".
        return TextUtils.isEmpty(ValuePrediction)?"0":ValuePrediction;
    }

    private String UsedValue;

    public String getUsedValue() {
        // Same rule as getValuePrediction: null or "" becomes "0". This class has no setter for
        // UsedValue.
        return TextUtils.isEmpty(UsedValue)?"0":UsedValue;
    }

    public XYDBean getXYD() {
        return XYD;
    }

    public void setXYD(XYDBean XYD) {
        this.XYD = XYD;
    }

    public void setValuePrediction(String valuePrediction) {
        this.ValuePrediction = valuePrediction;
    }

    public void setGYLJR(GYLJRBean GYLJR) {
        this.GYLJR = GYLJR;
    }

    public void setRZZL(RZZLBean RZZL) {
        this.RZZL = RZZL;
    }

    public void setSHHZ(SHHZBean SHHZ) {
        this.SHHZ = SHHZ;
    }

    /**
     * CurrentValue and TotalValue are primitive longs, so an unset one reads 0 rather than null
     * and can't be told apart from a real zero.
     */
    public static class GYLJRBean {

        private long CurrentValue;
        private String Rate;
        private String RateName;
        private long TotalValue;
        /**
         * RateName and Grade have getters but no setters; they keep null and 0 unless something
         * other than this class's methods fills them.
         */
        private int Grade;

        public long getCurrentValue() {
            return CurrentValue;
        }

        public int getGrade() {
            return Grade;
        }

        public String getRate() {
            return Rate;
        }

        public String getRateName() {
            return RateName;
        }

        public long getTotalValue() {
            return TotalValue;
        }

        public void setCurrentValue(long CurrentValue) {
            this.CurrentValue = CurrentValue;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        public void setTotalValue(long TotalValue) {
            this.TotalValue = TotalValue;
        }
    }

    /**
     * Same fields, defaults and missing setters as GYLJRBean.
     */
    public static class RZZLBean {

        private long CurrentValue;
        private String Rate;
        private String RateName;
        private long TotalValue;
        private int Grade;

        public long getCurrentValue() {
            return CurrentValue;
        }

        public int getGrade() {
            return Grade;
        }

        public String getRate() {
            return Rate;
        }

        public String getRateName() {
            return RateName;
        }

        public long getTotalValue() {
            return TotalValue;
        }

        public void setCurrentValue(long CurrentValue) {
            this.CurrentValue = CurrentValue;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        public void setTotalValue(long TotalValue) {
            this.TotalValue = TotalValue;
        }
    }

    /**
     * Same layout as GYLJRBean; the four beans share no supertype, so no single method parameter
     * can take any of them.
     */
    public static class SHHZBean {

        private long CurrentValue;
        private String Rate;
        private String RateName;
        private long TotalValue;
        private int Grade;

        public long getCurrentValue() {
            return CurrentValue;
        }

        public int getGrade() {
            return Grade;
        }

        public String getRate() {
            return Rate;
        }

        public String getRateName() {
            return RateName;
        }

        public long getTotalValue() {
            return TotalValue;
        }

        public void setCurrentValue(long CurrentValue) {
            this.CurrentValue = CurrentValue;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        public void setTotalValue(long TotalValue) {
            this.TotalValue = TotalValue;
        }
    }

    /**
     * Same layout as GYLJRBean.
     */
    public static class XYDBean {

        private long CurrentValue;
        private String Rate;
        private String RateName;
        private long TotalValue;
        private int Grade;

        public long getCurrentValue() {
            return CurrentValue;
        }

        public int getGrade() {
            return Grade;
        }

        public String getRate() {
            return Rate;
        }

        public String getRateName() {
            return RateName;
        }

        public long getTotalValue() {
            return TotalValue;
        }

        public void setCurrentValue(long CurrentValue) {
            this.CurrentValue = CurrentValue;
        }

        public void setRate(String Rate) {
            this.Rate = Rate;
        }

        public void setTotalValue(long TotalValue) {
            this.TotalValue = TotalValue;
        }
    }
}
