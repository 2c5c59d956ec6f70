/*
 * Mutable holder for a user ID, a token, a type and three photo values, all Strings. The
 * no-argument constructor leaves every field null, and each setter replaces one field with no
 * validation, so the object carries whatever combination the caller assigns.
 */
package hence.matrix.library.bean;

public class EnRealCreditInfo {

    private String UserID;

    private String Token;

    private String Photo;

    /**
     * Type is a String rather than an enum, so any value is accepted.
     */
    private String Type;

    private String PersonPhoto;

    private String MainPhoto;

    public EnRealCreditInfo() {
    }

    public String getMainPhoto() {
        return MainPhoto;
    }

    public String getPersonPhoto() {
        return PersonPhoto;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getToken() {
        return Token;
    }

    public String getType() {
        return Type;
    }

    public String getUserID() {
        return UserID;
    }

    public void setMainPhoto(String mainPhoto) {
        MainPhoto = mainPhoto;
    }

    public void setPersonPhoto(String personPhoto) {
        PersonPhoto = personPhoto;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }
}
