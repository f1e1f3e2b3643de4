/*
 * Holds a flat set of string values as public static fields, with no methods and no logic, so
 * other classes read each one directly by its name. The fields are not final, so an assignment
 * anywhere in the program changes the text that every later reader sees. Because they are not
 * compile-time constants, readers fetch the current field value at run time instead of having the
 * text copied into their own class.
 */
package app.constants;

public class AppStrings {
    public static String notSupportedValue = "NOT_SUPPORTED";
    public static String adapterClickedMessage = "Adapter called onAdClicked.";
    public static String letterE = "e";
    public static String nullLiteral = "null";
    public static String smallIconUrlKey = "smallIconUrl";
    /**
     * A fully qualified type name kept as plain text; any lookup done with this string must match
     * it character for character, including package case.
     */
    public static String getIsInForegroundCallbackClass = "androidx.health.platform.client.impl.sdkservice.IGetIsInForegroundCallback";
    public static String messageTypeKey = "messageType";
    public static String activityKey = "activity";
    public static String hiitWorkoutName = "high_intensity_interval_training";
    public static String adPreloaderCreatorClass = "com.google.android.gms.ads.internal.client.IAdPreloaderCreator";
    public static String acceptHeader = "Accept";
    public static String maxPoolSizeMessage = "Max pool size ";
    /**
     * Lookups match this colon-separated text, not the field name, so renaming the field is
     * harmless but editing the text changes the key being read.
     */
    public static String allowCoreThreadTimeoutKey = "gads:allow_core_thread_timeout:enabled";
    public static String renderTestLabel = "render_test_label";
    /**
     * The backticks are literal characters in the message, not markup, and appear as-is wherever
     * the text is shown.
     */
    public static String factoryCreateUnsupportedMessage = "Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.";
    public static String localeKey = "locale";
    /**
     * This is source-like text, not a format pattern: it has no % specifiers, so String.format on
     * it returns the same text unchanged.
     */
    public static String formatThisArgsText = "format(this, *args)";
    /**
     * A single line-feed character of length 1, not a platform-dependent line separator.
     */
    public static String newlineText = "\n";
    public static String mfKey = "mf";
    public static String audioRawMimeType = "audio/raw";
    public static String tagKey = "tag";
    public static String movedFromCreatedLog = "movefrom CREATED: ";
    public static String aqCode = "AQ";
    public static String h5MissingActionError = "H5 gmsg did not contain an action";
    public static String containerBeforeAttachError = "Tried to create container view before plugin is attached to an activity.";
    public static String readOnlyCollectionError = "Operation is not supported for read-only collection";
    public static String customerCenterConfigPath = "get_customer_center_config";
    /**
     * Ends in a space, so appending a number gives, for example, "Response Code: 404".
     */
    public static String responseCodePrefix = "Response Code: ";
    public static String multiInstanceInvalidationClass = "androidx.room.IMultiInstanceInvalidationService";
    public static String methodChannelKey = "methodChannel";
    public static String ranchuEmulatorName = "ranchu";
    public static String primusName = "Primus";
    public static String purchasingDataKey = "purchasingData";
    public static String sequenceNumKey = "sequence_num";
    public static String letterF = "f";
    public static String artUnsupportedResult = "RESULT_UNSUPPORTED_ART_VERSION";
    public static String setPermissionTokenCallbackClass = "androidx.health.platform.client.impl.sdkservice.ISetPermissionTokenCallback";
    public static String deletedMessagesKey = "deleted_messages";
    public static String requestStatusKey = "requestStatus";
    /**
     * Begins with ", " and ends with "=", so placing it between earlier text X and a value Y
     * yields "X, presentedOfferingContext=Y".
     */
    public static String presentedOfferingSuffix = ", presentedOfferingContext=";
    public static String textKey = "text";
}
