/*
 * Holds four seller values, one a CompanyZxInfo; only Photo has a setter, so Iscare, User and ZX
 * are never assigned by this class's own methods.
 */
package hence.matrix.library.bean;

public class SellerInfo {

    private String Iscare;
    private String Photo;
    private CompanyZxInfo User;
    private String ZX;

    public String getIscare() {
        return Iscare;
    }

    public String getPhoto() {
        return Photo;
    }

    public CompanyZxInfo getUser() {
        return User;
    }

    public String getZX() {
        return ZX;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
