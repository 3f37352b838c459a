// Stand-in for the Facebook SDK's photo share content known only as com.facebook.share.b.u
// (SDK not served): the photos to share, made by its builder u.a_2.
package com.facebook.share.b;

import java.util.ArrayList;
import java.util.List;

public class u {

    private final List<t> photos;

    private u(List<t> photos) {
        this.photos = photos;
    }

    public List<t> getPhotos() {
        return photos;
    }

    public static class a_2 {

        private final List<t> photos = new ArrayList<>();

        /** Adds the photos. */
        public a_2 c(List<t> photos) {
            this.photos.addAll(photos);
            return this;
        }

        /** Builds the content. */
        public u a() {
            return new u(new ArrayList<>(photos));
        }
    }
}
