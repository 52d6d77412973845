package com.telmelix.imok;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.imokalert.direct";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String DISTRIBUTION = "direct";
    public static final String FLAVOR = "direct";
    public static final int VERSION_CODE = 45;
    public static final String VERSION_NAME = "2.29";
}
