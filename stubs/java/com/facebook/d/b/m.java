// Stand-in for Facebook SharePhotoContent (obfuscated as com.facebook.d.b.m).
package com.facebook.d.b;

import java.util.ArrayList;
import java.util.List;

public final class m extends ShareContent {
    private final List<l> photos;

    m(List<l> photos) {
        this.photos = photos;
    }

    public List<l> getPhotos() {
        return photos;
    }

    /** SharePhotoContent.Builder. */
    public static final class a_2 {
        private final List<l> photos = new ArrayList<l>();

        /** addPhoto. */
        public a_2 a(l photo) {
            photos.add(photo);
            return this;
        }

        /** build. */
        public m a() {
            return new m(new ArrayList<l>(photos));
        }
    }
}
