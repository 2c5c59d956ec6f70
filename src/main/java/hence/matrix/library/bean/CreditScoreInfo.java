/*
 * Holds a score and its total as strings; getTotalSorce and setTotalSorce read and write the
 * TotalScore field.
 */
package hence.matrix.library.bean;

public class CreditScoreInfo {

    private String Score;
    private String TotalScore;

    public String getScore() {
        return Score;
    }

    public String getTotalSorce() {
        return TotalScore;
    }

    public void setScore(String score) {
        this.Score = score;
    }

    public void setTotalSorce(String totalSorce) {
        this.TotalScore = totalSorce;
    }
}
