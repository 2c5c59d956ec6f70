/*
 * Display entry built through one of seven constructors, each setting a different subset of title,
 * sub, plus, content, imageId, type, url, name, aClass and score. Any field a constructor skips
 * stays null or 0. There is no no-argument constructor, so every instance starts from one of these
 * subsets, and setters can fill in the rest afterwards.
 */
package hence.matrix.library.bean;

public class MenuInfo {

    private String title;

    private String sub;

    private String plus;

    private String content;

    private int imageId;

    private int type;

    private String url;

    private String name;

    /**
     * Raw Class reference, set only by the two constructors that take a Class and by setaClass;
     * this class just stores it.
     */
    private Class aClass;

    private float score;

    public String getContent() {
        return content;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public String getPlus() {
        return plus;
    }

    public float getScore() {
        return score;
    }

    public String getSub() {
        return sub;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Class getaClass() {
        return aClass;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    /**
     * Both setScore overloads write the same float field. An int argument such as setScore(3)
     * picks this overload and stores 3.0f, while setScore(2.5f) picks the float version.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * The only constructor that sets type, so every other constructor leaves it at 0.
     */
    public MenuInfo(String title, int imageId, int type) {
        this.title = title;
        this.imageId = imageId;
        this.type = type;
    }

    /**
     * The only constructor that sets content, url and name.
     */
    public MenuInfo(String title, String sub, String plus, String content, int imageId, String url,String name) {
        this.title = title;
        this.sub = sub;
        this.plus = plus;
        this.content = content;
        this.imageId = imageId;
        this.url = url;
        this.name = name;
    }

    /**
     * The only constructor that sets score. The four-argument constructor below takes the same
     * leading values and leaves score at 0.
     */
    public MenuInfo(String title, String sub, String plus, int imageId, float score) {
        this.title = title;
        this.sub = sub;
        this.plus = plus;
        this.imageId = imageId;
        this.score = score;
    }

    public MenuInfo(String title, String sub, String plus, int imageId) {
        this.title = title;
        this.sub = sub;
        this.plus = plus;
        this.imageId = imageId;
    }

    public MenuInfo(String title, String sub, int imageId) {
        this.title = title;
        this.sub = sub;
        this.imageId = imageId;
    }

    public MenuInfo(String title, String sub, int imageId, Class aClass) {
        this.title = title;
        this.sub = sub;
        this.imageId = imageId;
        this.aClass = aClass;
    }

    public MenuInfo(String title, int imageId, Class aClass) {
        this.title = title;
        this.imageId = imageId;
        this.aClass = aClass;
    }
}
