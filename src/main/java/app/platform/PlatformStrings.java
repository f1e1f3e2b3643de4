/*
 * Holds string constants as public static fields with no behaviour, which other code reads by name
 * at run time. Because the fields are not final, any assignment changes the value that all later
 * readers see. The values fall into a few kinds: format patterns, such as the cache statistics
 * template, whose specifiers must match the arguments passed; fragments with leading or trailing
 * punctuation or spaces, built for concatenation; and exact keys or names that must match
 * character for character. Several fields repeat text held by fields in other classes, but each is
 * a separate variable.
 */
package app.platform;

public class PlatformStrings {
    /**
     * Opens a single quote that this value does not close, so whoever appends the input must add
     * the closing quote.
     */
    public static String inputQuotePrefix = "input '";
    public static String baseClassKey = "baseClass";
    public static String eName = "E";
    /**
     * The leading space keeps "123 uptimeMillis" apart when it follows a number.
     */
    public static String uptimeMillisSuffix = " uptimeMillis";
    public static String jpegMimeType = "image/jpeg";
    public static String dispatcherKey = "dispatcher";
    /**
     * No space after the colon, so appending 12 gives ", Size:12".
     */
    public static String sizeSeparator = ", Size:";
    public static String htmlDisplayMode = "HTML_DISPLAY";
    /**
     * Same text as formatThisArgsText in AppStrings, but a separate field, so changing one leaves
     * the other as it is.
     */
    public static String formatThisArgsTextAlt = "format(this, *args)";
    public static String marinoFName = "marino_f";
    public static String dependencyWorkSpecIndex = "index_Dependency_work_spec_id";
    public static String superCallDefaultArgsError = "Super calls with default arguments not supported in this target, function: pricePerYear";
    public static String p0Key = "p0";
    public static String bufferWithDataMethod = "bufferWithData";
    /**
     * An opaque literal that nothing here interprets; it must be copied exactly, since any changed
     * character gives readers a different value.
     */
    public static String opaqueEncodedValueA = "fITy8eyNabiNCHuPyNX0x482LGXuzWIuGD/71SlN2nKRI9kSJNQ0LUuMwsl06lrx";
    public static String onPauseMethod = "onPause";
    public static String bottomTrailingSuffix = ", bottomTrailing=";
    public static String appSetIdLatencyFixFlag = "gads:signal:app_set_id_info_signal_latency_fix:enabled";
    public static String onChangesListenerClass = "androidx.health.platform.client.service.IOnChangesListener";
    public static String sharedElementLastInViewsTag = ">>>>> SharedElementLastInViews <<<<<";
    public static String fitModeKey = "fitMode";
    public static String contactSupportError = "PLEASE_CONTACT_SUPPORT";
    public static String requiresStorageNotLowKey = "requires_storage_not_low";
    public static String exceptionResultClass = "com.amazon.venezia.command.ExceptionResult";
    public static String otherKey = "other";
    public static String aquaPowerName = "AquaPowerM";
    public static String lineItemNoFillConversionFlag = "gads:line_item_no_fill_conversion:enabled";
    public static String offlineAdsNotificationFlag = "gads:offline_ads_notification:enabled";
    /**
     * Four %d specifiers, and %% prints one percent sign: String.format(lruCacheStatsFormat, 100,
     * 30, 10, 75) gives "LruCache[maxSize=100,hits=30,misses=10,hitRate=75%]", while a double
     * argument throws IllegalFormatConversionException.
     */
    public static String lruCacheStatsFormat = "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]";
    public static String textInputEditingStateMethod = "TextInput.setEditingState";
    public static String deserializerKey = "deserializer";
    public static String platformInfoKey = "platformInfo";
    public static String alignmentKey = "alignment";
    public static String psExtension = ".ps";
    public static String arecName = "arec";
    public static String billingCycleCountKey = "billingCycleCount";
    public static String taskPrefix = "task.";
    public static String savedInstanceStateKey = "savedInstanceState";
    public static String sodiumName = "sodium";
    public static String invisibleActionsKey = "invisible_actions";
    /**
     * Same text as readOnlyCollectionError in AppStrings, held in its own field.
     */
    public static String readOnlyCollectionErrorAlt = "Operation is not supported for read-only collection";
    public static String unexpectedPrefix = "unexpected: ";
    public static String galaxyTab230Model = "SM-T230";
    public static String unknownDurationUnitMessage = "Unknown duration unit short name: ";
    public static String emptyString = "";
    /**
     * A bare comma with no space, unlike the ", "-prefixed fragments in this class, so splitting
     * or joining with it gives no padding.
     */
    public static String commaSeparator = ",";
    public static String firebaseMessagingTag = "FirebaseMessaging";
    public static String nmlGmsgPath = "l.nml-gmsg";
    public static String arrayBaseOffsetKey = "arrayBaseOffset";
    public static String workDatabaseName = "androidx.work.workdb";
    public static String decoderKeyAlt = "decoder";
    public static String populatingPrefix = "Populating: ";
    public static String timeoutSignalCollectionMsKey = "gads:timeout_signal_collection_in_exp:millis";
    public static String energyKey = "energy";
    public static String descriptorKey = "descriptor";
    /**
     * Opens a parenthesis that this value leaves unclosed; the closing ")" has to come from the
     * text appended after it.
     */
    public static String pointColorPrefix = "Point(color=";
    public static String flutterJniTag = "FlutterJNI";
    public static String driveExternalStorageRequiredError = "DRIVE_EXTERNAL_STORAGE_REQUIRED";
    public static String configurationKey = "configuration";
    public static String metadataKey = "metadata";
    public static String hevcTunnelDecoderName = "OMX.bcm.vdec.hevc.tunnel";
    public static String inProgressKey = "inProgress";
    /**
     * Another opaque literal with no interpretation here; like the earlier one, it must stay
     * byte-for-byte unchanged.
     */
    public static String opaqueEncodedValueB = "pwlWlXowmv5MgDBY81mya6zXLrSMULDo97qGgXQvfFI=";
    public static String searchSuggestQueryKey = "search_suggest_query";
}
