// Stand-in for Facebook ShareLinkContent (obfuscated as com.facebook.d.b.d).
package com.facebook.d.b;

import android.net.Uri;

public final class d extends ShareContent {
    private final Uri contentUrl;
    private final String quote;

    d(Uri contentUrl, String quote) {
        this.contentUrl = contentUrl;
        this.quote = quote;
    }

    /** getContentUrl. */
    public Uri getContentUrl() {
        return contentUrl;
    }

    /** getQuote. */
    public String getQuote() {
        return quote;
    }

    /** ShareLinkContent.Builder. */
    public static final class a_2 {
        private Uri contentUrl;
        private String quote;

        /** setContentUrl. */
        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** setQuote. */
        public a_2 e(String quote) {
            this.quote = quote;
            return this;
        }

        /** build. */
        public d a() {
            return new d(contentUrl, quote);
        }
    }
}
