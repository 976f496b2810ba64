package com.obrono.gcloudbackup;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.aos.aosboxpro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aoscloud";
    public static final int VERSION_CODE = 7063;
    public static final String VERSION_NAME = "6.4.6";
}
