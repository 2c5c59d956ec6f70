/*
 * Pairs a loan name with a list of items of type T. The constructor and setList keep the caller's
 * list reference without copying it, so later changes to that list show through getList.
 */
package hence.matrix.library.bean;

import java.util.ArrayList;

public class LoanProductInfo<T> {

    private ArrayList<T>  list;

    private String loanName;

    public LoanProductInfo(String loanName, ArrayList<T> list) {
        this.loanName = loanName;
        this.list = list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public void setLoanName(String loanName) {
        this.loanName = loanName;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public String getLoanName() {
        return loanName;
    }
}
