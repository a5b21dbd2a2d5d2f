/*
 * Holds process-wide values as static fields, which are read and written directly without an
 * instance. Fields with no initializer start as null, 0 or 0.0 until something assigns them; the
 * rest carry defaults.
 */
package com.ixsafen.dznews.utils;

public class DeviceInfo {

    public static String appId;
    public static String userId;
    public static String appCNName;
    public static String partner;
    public static String deviceBrand;
    public static String clientVer;
    public static String clientOs;
    public static String clientModel;
    public static String clientType;
    public static String areaCode;
    public static String province;
    public static int ts;
    public static String clientNet;
    public static String clientMarket;
    public static String clientBundleID;
    public static int clientHeight;
    public static int clientWidth;
    public static String appDownUrl;
    public static String address;
    public static String clientId;
    public static double clientLatitude;
    public static double clientLongitude;
	public static String deviceIMSI;

    //sign info
    public static String clientKeys;

    //auth info
    public static String projectId;
    public static String cert;
    
    public static int fontsize = 3;
    //image width
    public static int advImageWidth = 120;
    /**
     * The width and height defaults come in pairs for each kind of image, such as 480x320 for
     * focus images. They are plain mutable statics, so a change made anywhere is seen by every
     * reader in the process.
     */
    public static int advImageHeight = 50;
    public static int focusImageWidth = 480;
    public static int focusImageHeight = 320;
    public static int newsSingleImageWidth = 80;
    public static int newsSingleImageHeight = 60;
    public static int newsThreeImageWidth = 85;
    public static int newsThreeImageHeight = 85;
    public static int leftMenuImageWidth = 50;
    public static int leftMenuImageHeight = 50;
}
