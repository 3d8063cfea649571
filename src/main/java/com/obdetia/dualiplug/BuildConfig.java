package com.obdetia.dualiplug;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.obdetia.dualiplug";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dual";
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "2.1.1";
    public static final boolean isLogEnable = false;
    public static final boolean isReleaseLogEnable = true;
    public static final int buildNumber = 44;
    public static final String[] bleModelList = {};
    public static final String[] onewayModelList = {"XDVD176BT", "XDVD276BT", "XNAV267BT", "DVN927BT", "XDVD600", "DV715B"};
    public static final String[] twowayModelList = {"MMC36BT", "MGH37BT"};
}
