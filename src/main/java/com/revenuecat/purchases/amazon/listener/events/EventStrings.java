/*
 * Holds a flat set of public static String values (keys, log tags, messages, format strings,
 * separators and names) for other code to read directly. Nothing here is computed: each value is a
 * literal assigned when the class initialises. Because the fields are not final, they are not
 * compile-time constants, so the compiler does not copy them into callers and a reassignment is
 * seen by every later read.
 */
package com.revenuecat.purchases.amazon.listener.events;

/**
 * The fields are mutable statics. Some values repeat: arrayKey and arrayKeyAlt are both
 * "array", and itName and itNameAlt are both "it". These are separate fields, so reassigning one
 * leaves the other unchanged.
 */
public class EventStrings {
    /**
     * A caller that read a field earlier keeps the string it got; reassigning the field afterwards
     * does not change that caller's copy of the reference.
     */
    public static String adResizedGmsgUrl = "gmsg://adResized";
    public static String frameRatesKey = "frameRates";
    /**
     * Two %s placeholders, filled in order. For example, arguments "u1" and true give "Logged in
     * successfully as u1. Created: true".
     */
    public static String loggedInFormat = "Logged in successfully as %s. Created: %s";
    public static String revokedAllPermissionsMessage = "Revoked all permissions.";
    public static String contentKey = "content";
    public static String dyKey = "dy";
    public static String idKey = "id";
    public static String flutterHealthSuccess = "FLUTTER_HEALTH::SUCCESS";
    /**
     * Ends with an underscore and has no suffix, so appended text follows straight after it, as in
     * ascOrderingPrefix + "x" giving "ascOrdering_x".
     */
    public static String ascOrderingPrefix = "ascOrdering_";
    public static String arrayKey = "array";
    /**
     * A bare colon with no spaces, unlike orSeparator and ofSeparator, which carry a space on each
     * side so joined words stay apart: "a" + orSeparator + "b" gives "a or b".
     */
    public static String colonSeparator = ":";
    public static String ruleIdKey = "ruleId";
    public static String orSeparator = " or ";
    public static String inputKey = "input";
    public static String thisSkusExpression = "this.skus";
    public static String offerBadgeKey = "offer_badge";
    public static String enableVulkanValidationKey = "io.flutter.embedding.android.EnableVulkanValidation";
    public static String loadTaskTag = "LoadTask";
    public static String ofSeparator = " of ";
    public static String areNotificationsEnabledMethod = "areNotificationsEnabled";
    public static String itName = "it";
    /**
     * Ends with an unmatched single quote, which is closed only if the appended text supplies one.
     */
    public static String bindConnectionFailedPrefix = "Failed to bind connection '";
    public static String makeWvKey = "make_wv";
    public static String everStarSName = "EverStar_S";
    public static String loadEngineBeforeExecutorMessage = "loadJavascriptEngine > Before UI_THREAD_EXECUTOR";
    public static String asymmetricPublicName = "ASYMMETRIC_PUBLIC";
    public static String arrayKeyAlt = "array";
    public static String invalidLinkSigningKeyError = "SSI_INVALID_LINK_SIGNING_KEY";
    public static String p2mName = "P2M";
    public static String detachWithoutRendererMessage = "detachFromRenderer() invoked when no FlutterRenderer was attached.";
    public static String unknownPrefixName = "UNKNOWN_PREFIX";
    public static String timeFromLastTouchKey = "time_from_last_touch";
    public static String logMissingMethodName = "logMissingMethod";
    public static String setInspectorGestureMethod = "setInspectorGesture";
    public static String letterR = "r";
    /**
     * Two %s placeholders. Too few arguments makes String.format throw
     * MissingFormatArgumentException.
     */
    public static String purchaseTypeMismatchFormat = "Purchase for a %s purchase must be a %s.";
    public static String itNameAlt = "it";
    public static String autoSizeHelperTag = "ACTVAutoSizeHelper";
    public static String latMsKey = "lat_ms";
    public static String accessNetworkStatePermission = "android.permission.ACCESS_NETWORK_STATE";
    public static String avgKey = "avg";
    public static String requiresBatteryNotLowKey = "requires_battery_not_low";
    public static String zzmValue = "zzm";
    /**
     * The key itself contains a colon, so splitting it on colonSeparator yields two parts.
     */
    public static String cujAutomaticFlushDelayMsKey = "gads:cuj_automatic_flush_delay_ms";
}
