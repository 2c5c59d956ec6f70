package com.dorlalin.imageSelector;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's generated Glide API (GlideRequests applies every RequestOptions through it).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
