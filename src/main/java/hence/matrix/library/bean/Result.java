/*
 * Generic pair of an item list and an int total; the total is stored separately and never checked
 * against the list's size.
 */
package hence.matrix.library.bean;

import java.util.ArrayList;

public class Result<T> {
    private ArrayList<T> data;
    private int total;

    public ArrayList<T> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
