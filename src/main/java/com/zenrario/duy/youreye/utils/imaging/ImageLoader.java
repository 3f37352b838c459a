package com.zenrario.duy.youreye.utils.imaging;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.e_2;

public class ImageLoader {

    private static final String TAG = "b";

    /**
     * image_url and imageView are passed through as given, with no null or empty check here.
     */
    public static void load(Context context, String image_url, ImageView imageView) {
        e_2.b(context)
                .a(image_url)
                .a(0.5f)
                .c()
                .a(com.a.a.d.b.b_2.ALL)
                .a(imageView);
    }

}
