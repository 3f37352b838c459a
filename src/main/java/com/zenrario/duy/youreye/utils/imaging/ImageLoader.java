/*
 * Loads an image from a URL string into an ImageView with Glide. It first shows a half-size
 * thumbnail, cross-fades into place and caches both the original and resized versions on disk.
 */
package com.zenrario.duy.youreye.utils.imaging;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    private static final String TAG = "b";

    public static void load(Context context, String image_url, ImageView imageView) {
        Glide.with(context)
                .load(image_url)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(imageView);
    }

}
