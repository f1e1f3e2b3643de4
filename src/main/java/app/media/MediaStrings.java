/*
 * Stores string values as public static fields, read by name from elsewhere and never computed
 * here. None of the fields is final, so an assignment anywhere replaces the value for all later
 * readers. Some entries are format patterns and some are fragments meant for concatenation, so how
 * each one is used depends on its text, not its field name.
 */
package app.media;

public class MediaStrings {
    public static String emptyParamMapMessage = "Empty or null paramMap.";
    public static String skatingName = "SKATING";
    public static String freeTrialPeriodSuffix = ", freeTrialPeriod=";
    public static String seName = "SE";
    public static String externalClickNotAllowedMessage = "The ad slot cannot handle external click events. You must be part of the allow list to be able to report your click events.";
    public static String decoderKey = "decoder";
    /**
     * The dot is part of the text, so this is one whole tag string rather than a class and method
     * pair that code resolves.
     */
    public static String sharedPreferenceChangedTag = "AdMobPlusIdlessListener.onSharedPreferenceChanged";
    /**
     * Lookups match this exact text; the "_ms" suffix is only part of the key, and no unit is
     * enforced here.
     */
    public static String rtbSignalTimeoutMsKey = "gads:rtb_v1_1:signal_timeout_ms";
    public static String addRetainedFragmentIgnoredMessage = "Ignoring addRetainedFragment as the state is already saved";
    public static String resizeOutOfScreenMessage = "Resize location out of screen or close button is not visible.";
    public static String armeabiV7aAbi = "armeabi-v7a";
    public static String jsonGetKeyExpression = "json.get(key)";
    public static String latInitKey = "lat_init";
    public static String aacMimeType = "audio/mp4a-latm";
    /**
     * A format pattern with one %s; String.format(listenerBroadcastMessage, "pkg") gives "...third
     * party app: pkg", while calling it with no argument throws MissingFormatArgumentException.
     */
    public static String listenerBroadcastMessage = "ListenerRegistryBroadcastReceiver received broadcast for third party app: %s";
    /**
     * Starts with a newline and a tab, so appending it to a report puts this label on a new
     * indented line.
     */
    public static String poolsRemovedMessage = "\n\tPools removed: ";
    public static String nativeAdViewSignalsPath = "/getNativeAdViewSignals";
    public static String taskOpenBracket = "task=[";
    public static String motionPhotoTimestampKey = "Camera:MotionPhotoPresentationTimestampUs";
    public static String linkUserAccountOutputKey = "linkUserAccountOutput";
    public static String activityStartedMessage = "Activity started: ";
    public static String contentVerticalFingerprintKey = "gads:content_vertical_fingerprint_number";
    public static String zzeValue = "zze";
    public static String wakelockTimeoutMessage = "TopicsSyncTask's wakelock was already released due to timeout.";
    public static String gName = "G";
    public static String tp3Name = "TP3";
    public static String heightKey = "height";
    public static String encoderKey = "encoder";
    /**
     * Same text as encoderKey; equal literals are interned, so both fields start out pointing at
     * one object, but reassigning either field leaves the other unchanged.
     */
    public static String encoderKeyAlt = "encoder";
    public static String opusDecoderName = "c2.android.opus.decoder";
    public static String servicePackageEmptyMessage = "Service package name must not be empty.";
    public static String tracksLengthPath = "editable.tracks.length";
    public static String invalidConsentTagMessage = "Invalid value passed to setTagForUnderAgeOfConsent: ";
    public static String decisionResultClass = "com.amazon.venezia.command.DecisionResult";
    public static String polyunsaturatedFatKey = "polyunsaturatedFat";
    /**
     * The angle brackets are literal characters in the text.
     */
    public static String thisPlaceholder = "<this>";
    public static String colorOverlayKey = "color_overlay";
    /**
     * The ">" characters are plain text inside the message and have no special meaning to any code
     * here.
     */
    public static String loadEngineReleasedMessage = "loadJavascriptEngine > newEngine.setLoadedListener(postDelayed): Lock released";
}
