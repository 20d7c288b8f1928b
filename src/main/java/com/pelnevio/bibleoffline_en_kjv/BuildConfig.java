package com.pelnevio.bibleoffline_en_kjv;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pelnevio.bibleoffline_en_kjv";
    public static final String FLAVOR = "en_kjv";
}
