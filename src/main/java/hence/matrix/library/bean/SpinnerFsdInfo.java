/*
 * Pairs a display label with a day count; toString returns only the label, so any view that
 * renders items through toString shows the text and never the day.
 */
package hence.matrix.library.bean;

public class SpinnerFsdInfo {
    private String text;
    private int day;

    public SpinnerFsdInfo(String text, int day) {
        this.text = text;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public String getText() {
        return text;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
