/*
 * Holds the outcome of an upload: a success flag, a string key and url, and a message. key2, url2
 * and message are typed Object, so callers must check and cast their runtime type before use.
 */
package hence.matrix.library.bean;

public class UploadResultInfo {
    private String key;
    private Object key2;
    private Object message;
    /**
     * success defaults to false, so a result whose flag was never set reads as a failure.
     */
    private boolean success;
    private String url;
    private Object url2;

    public String getKey() {
        return key;
    }

    public Object getKey2() {
        return key2;
    }

    public Object getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public Object getUrl2() {
        return url2;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKey2(Object key2) {
        this.key2 = key2;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrl2(Object url2) {
        this.url2 = url2;
    }
}
