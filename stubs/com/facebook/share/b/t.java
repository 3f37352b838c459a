// Stand-in for the Facebook SDK's share photo known only as com.facebook.share.b.t (SDK not served):
// one bitmap to share, made by its builder t.a_2.
package com.facebook.share.b;

import android.graphics.Bitmap;

public class t {

    private final Bitmap bitmap;

    private t(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class a_2 {

        private Bitmap bitmap;

        /** Sets the bitmap. */
        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Builds the photo. */
        public t c() {
            return new t(bitmap);
        }
    }
}
