package com.valnoto.memorandum.everyday.eapp;

import com.bumptech.glide.request.RequestOptions;

/** The request options GlideRequests stores (what Glide's generator would write). */
public final class GlideOptions extends RequestOptions {
}
