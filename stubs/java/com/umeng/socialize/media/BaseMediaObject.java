/*
 * Stand-in for UMeng share's shared content (see ShareAction): what every piece of shared media keeps, its thumbnail.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    private UMImage thumb;

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public UMImage getThumb() {
        return thumb;
    }
}
