/*
 * Public static settings shared across the app. The HTTP, storage and socket addresses are all
 * built from SERVER in field order while the class initializes, so changing the property after the
 * class has loaded has no effect.
 */
package com.aldetia.artplatform.ui.utils;

import com.aldetia.artplatform.BuildConfig;

/**
 * Server addresses and app constants. Every address comes from the system property
 * "artplatform.server" ("host:port"), read once when this class loads.
 */
public class URLUtils {
    /**
     * Uses the loopback default when the property is unset. The value must hold a numeric port
     * after its last colon, or SOCKET's initializer throws and the class fails to load.
     */
    private static final String SERVER = System.getProperty("artplatform.server", "127.0.0.1:8686");
    private static final String HOST = "http://" + SERVER + "/";
    /**
     * Has no initializer, so it stays null until something assigns it. CameraActivity and the test
     * helpers use it as the root folder for unpacked papers and photos.
     */
    public static String SAVEPATH;
    public static String UTIL_BASE_URL = HOST;
    public static String UTIL_LIVE_URL = HOST + "live/";
    public static String UTIL_Algorithmic_URL = HOST + "algo/";
    public static String UX_UTIL_Algorithmic_URL = HOST + "ux/";
    public static String OSSURL = HOST + "oss";
    public static String ENDPOINT = OSSURL;
    public static String BUCKET = "artplatform";
    public static String OSSNAME = "answer/";
    public static String SOCKET = "ws://" + SERVER.substring(0, SERVER.lastIndexOf(':') + 1)
            + (Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1) + "/ws/";
    public static String APP_NAME = "ArtPlatform";
    public static String ENV = "prod";
    public static String LIVE_ENV = "prod";
    public static String AccessKeyId = "artplatform-app";
    public static String PaperSecret = "artplatform-paper";
    public static String AES_KEY = "artplatformlive1";
    public static String APIKey = "artplatform-face";
    public static String APISecret = "artplatform-face-secret";
    public static String UX_APIKey = "artplatform-ux";
    public static String UX_APISecret = "artplatform-ux-secret";
    public static String orgNo = "ART001";
    public static int ImageScale = 2;
    public static long SYNPERIOD = 60 * 1000;
    public static int FACE_DETECT_NUM = 0;
    public static boolean ISCHEAT = BuildConfig.ISCHEAT;
    public static boolean NEED_USB_CAMAERA = false;
}
