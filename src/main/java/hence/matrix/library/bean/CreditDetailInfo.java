/*
 * Plain getter-and-setter holder for five ranking and work-time values, all kept as Strings, so
 * any numeric use needs parsing by the caller. Fields start as null, and each setter replaces one
 * value with no checks or links between fields, so ElevatedRanking is never derived from Ranking
 * here.
 */
package hence.matrix.library.bean;

public class CreditDetailInfo {



    private String ElevatedRanking;

    private String Ranking;

    private String RankingPercent;

    private String TotalWorkTime;

    private String WorkTime;

    public String getElevatedRanking() {
        return ElevatedRanking;
    }

    public String getRanking() {
        return Ranking;
    }

    public String getRankingPercent() {
        return RankingPercent;
    }

    public String getTotalWorkTime() {
        return TotalWorkTime;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setElevatedRanking(String elevatedRanking) {
        ElevatedRanking = elevatedRanking;
    }

    public void setRanking(String ranking) {
        Ranking = ranking;
    }

    public void setRankingPercent(String rankingPercent) {
        RankingPercent = rankingPercent;
    }

    public void setTotalWorkTime(String totalWorkTime) {
        TotalWorkTime = totalWorkTime;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }
}
