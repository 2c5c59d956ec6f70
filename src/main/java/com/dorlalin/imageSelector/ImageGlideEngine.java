/*
 * Implements the ImageEngine interface with Glide, turning each call into a Glide request from the
 * given context that loads the content Uri into the ImageView. Full-size loads use the caller's
 * width and height. Thumbnail loads crop to a square of the given side and show the placeholder
 * while loading. Each call builds its own RequestOptions, so nothing is shared between calls.
 */
package com.dorlalin.imageSelector;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageGlideEngine implements ImageEngine {

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Decodes at resizeX by resizeY instead of the ImageView's measured size.
        RequestOptions options = new RequestOptions()
                .override(resizeX, resizeY);

        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Square thumbnail; for example resize 200 crops the GIF to 200x200.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);

        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // HIGH priority lets this load go ahead of queued requests at normal priority.
        RequestOptions options = new RequestOptions()
                .override(resizeX, resizeY)
                .priority(com.bumptech.glide.Priority.HIGH);

        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize);

        // asBitmap decodes a still image, so an animated source shows only its first frame here.
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }



    @Override
    public boolean supportAnimatedGif() {
        // Reports that this engine animates GIFs through loadGifImage and loadGifThumbnail.
        return true;
    }

}
