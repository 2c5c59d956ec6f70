/*
 * Describes one upload with an ACL flag and Input, Name and Path strings, each with a plain
 * accessor. ACL defaults to false and the three strings to null until set.
 */
package hence.matrix.library.bean;

public class UploadData {
    private boolean ACL;
    private String Input;
    private String Name;
    private String Path;

    public String getInput() {
        return Input;
    }

    public String getName() {
        return Name;
    }

    public String getPath() {
        return Path;
    }

    public boolean isACL() {
        return ACL;
    }

    public void setACL(boolean ACL) {
        this.ACL = ACL;
    }

    public void setInput(String input) {
        Input = input;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPath(String path) {
        Path = path;
    }
}
