// Stand-in for Facebook AppInviteContent (obfuscated as com.facebook.d.b.a_2).
package com.facebook.d.b;

public final class a_2 {
    private final String applinkUrl;
    private final String previewImageUrl;

    a_2(String applinkUrl, String previewImageUrl) {
        this.applinkUrl = applinkUrl;
        this.previewImageUrl = previewImageUrl;
    }

    /** getApplinkUrl. */
    public String getApplinkUrl() {
        return applinkUrl;
    }

    /** getPreviewImageUrl. */
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /** AppInviteContent.Builder. */
    public static final class a_3 {
        private String applinkUrl;
        private String previewImageUrl;

        /** setApplinkUrl. */
        public a_3 a(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        /** setPreviewImageUrl. */
        public a_3 b(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        /** build. */
        public a_2 a() {
            return new a_2(applinkUrl, previewImageUrl);
        }
    }
}
