package com.revenuecat.purchases.amazon.listener.events;

/**
 * The fields are mutable statics. Some values repeat: PRfBYkd and ghMWWhvMpoaVFjK are both
 * "array", and Yod and pVSFp are both "it". These are separate fields, so reassigning one leaves
 * the other unchanged.
 */
public class KJKltqtpLLeg {
    public static String CBKJQjrxwZlg = "gmsg://adResized";
    public static String GJNI = "frameRates";
    /**
     * Two %s placeholders, filled in order. For example, arguments "u1" and true give "Logged in
     * successfully as u1. Created: true".
     */
    public static String GvEjg = "Logged in successfully as %s. Created: %s";
    public static String GzMHBno = "Revoked all permissions.";
    public static String Gza = "content";
    public static String HLFXIcxBzgLwQCb = "dy";
    public static String LdxCzJAzJuDksK = "id";
    public static String NNUk = "FLUTTER_HEALTH::SUCCESS";
    public static String NOiqyzcuCHKETk = "ascOrdering_";
    public static String PRfBYkd = "array";
    public static String PzCnGjfuZHALWBH = ":";
    public static String QEBxkjcTyRjPX = "ruleId";
    public static String SbPbqXcwyTI = " or ";
    public static String ShfMmgpiBgaBXA = "input";
    public static String TDiOtoDczBbopks = "this.skus";
    public static String WXa = "offer_badge";
    public static String XIKaMxmoQ = "io.flutter.embedding.android.EnableVulkanValidation";
    public static String XtjNozLvBzSLe = "LoadTask";
    public static String YDcwIWyYr = " of ";
    public static String YepdibySwImOak = "areNotificationsEnabled";
    public static String Yod = "it";
    /**
     * Ends with an unmatched single quote, which is closed only if the appended text supplies one.
     */
    public static String ZChqWawjDCglw = "Failed to bind connection '";
    public static String apEGhgEEpHQuCtw = "make_wv";
    public static String bONRK = "EverStar_S";
    public static String eYxAY = "loadJavascriptEngine > Before UI_THREAD_EXECUTOR";
    public static String edVGvoasuO = "ASYMMETRIC_PUBLIC";
    public static String ghMWWhvMpoaVFjK = "array";
    public static String gmEkK = "SSI_INVALID_LINK_SIGNING_KEY";
    public static String hFZFOutBhofS = "P2M";
    public static String idNTL = "detachFromRenderer() invoked when no FlutterRenderer was attached.";
    public static String jyxcXPjKVwkO = "UNKNOWN_PREFIX";
    public static String lnc = "time_from_last_touch";
    public static String mofUvCkLzJIfwZY = "logMissingMethod";
    public static String nkcwDVzMPjgoL = "setInspectorGesture";
    public static String oOgvXzrVmlpck = "r";
    /**
     * Two %s placeholders. Too few arguments makes String.format throw
     * MissingFormatArgumentException.
     */
    public static String pSVAJY = "Purchase for a %s purchase must be a %s.";
    public static String pVSFp = "it";
    public static String pWPXtyyRRaYzrOb = "ACTVAutoSizeHelper";
    public static String sPVD = "lat_ms";
    public static String vKKEJi = "android.permission.ACCESS_NETWORK_STATE";
    public static String veNxpCFZb = "avg";
    public static String vhIUKo = "requires_battery_not_low";
    public static String vqNcS = "zzm";
    public static String yJmMfzzsJFFR = "gads:cuj_automatic_flush_delay_ms";
}
