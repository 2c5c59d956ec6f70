package hence.matrix.credit.adapter;

/** One page of a credit product's pager: the amount shown, and the interest that goes with it. */
public class PagerItem {
    private final String text;
    private final String interest;

    public PagerItem(String text, String interest) {
        this.text = text;
        this.interest = interest;
    }

    public String getText() {
        return text;
    }

    public String getInterest() {
        return interest;
    }
}
