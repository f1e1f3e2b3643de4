/*
 * Holds string literals shared across the program, such as map keys, channel and class names, type
 * labels and message texts, as fields of one companion object. Each is a @JvmField var, so Java
 * callers read it as a plain static field of StringConstants with no getter. Any code may also
 * reassign it, and every later reader then sees the new text.
 */
package mc.constants

/**
 * The class is open and declares no members of its own, so the companion fields are reached
 * through the class name without creating an instance.
 */
open class StringConstants {

    companion object {
        @JvmField var accountNameKey: String = "accountName"
        @JvmField var adRequestUrlKey: String = "ad_request_url"
        @JvmField var adsTestActivityClass: String =
            "com.google.android.gms.ads.OutOfContextTestingActivity"
        @JvmField var continuationCastError: String =
            "null cannot be cast to non-null type kotlin.coroutines.Continuation<kotlin.Any?>"
        @JvmField var expectedClosingQuoteMessage: String = "Expected closing quotation mark"
        /**
         * Ends with a space so that the found value can be appended straight after it.
         */
        @JvmField var expectedNameMessage: String = "Expected a name but was "
        @JvmField var flutterEngineCxnRegistry: String = "FlutterEngineCxnRegstry"
        @JvmField var iconCompatTypeName: String = "IconCompat"
        @JvmField var intentSenderRequestExtra: String =
            "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST"
        @JvmField var localizationChannel: String = "flutter/localization"
        @JvmField var logTag: String = "LOG"
        @JvmField var mediaWriterKey: String = "android.media.metadata.WRITER"
        @JvmField var mutedKey: String = "muted"
        @JvmField var onDeleteClause: String = ", onDelete='"
        @JvmField var playServicesErrorDialog: String = "GooglePlayServicesErrorDialog"
        @JvmField var presentationMsKey: String = "presentation_ms"
        @JvmField var remoteCallFailedMessage: String = "#007 Could not call remote method."
        @JvmField var replyAlreadySubmittedMessage: String = "Reply already submitted"
        /**
         * Also ends with a space, leaving room to append a description of the runnable.
         */
        @JvmField var runnableExceptionPrefix: String = "RuntimeException while executing runnable "
        @JvmField var showLoginSelectionOutputKey: String = "showLoginSelectionOutput"
        @JvmField var sint32Type: String = "SINT32"
        @JvmField var smallSize: String = "SMALL"
        @JvmField var startTimeKey: String = "startTime"
        @JvmField var telephoneCountryCodeKey: String = "telephoneNumberCountryCode"
        @JvmField var thisMarker: String = "<this>"
        @JvmField var timedOut: String = "Timed out"
        @JvmField var unexpectedJsonElementMessage: String = "Unexpected JSON element, expected JsonPrimitive, had "
        @JvmField var unsetColorSpace: String = "Unset color space"
        /**
         * Takes two %s placeholders filled in order, the type first and then the key, as with
         * String.format(unsupportedJsonArrayType, type, key).
         */
        @JvmField var unsupportedJsonArrayType: String = "JSONArray with unsupported type %s for key:%s"
        /**
         * Three fields hold the same text "value", but each is a separate var, so reassigning one
         * leaves the other two unchanged.
         */
        @JvmField var valueKeyName: String = "value"
        @JvmField var valueKey: String = "value"
        @JvmField var valueLabel: String = "value"
        /**
         * Held as text rather than a number, so it matches only string values.
         */
        @JvmField var code3001: String = "3001"
        @JvmField var setTestModeMethod: String = "setTestMode"
        @JvmField var ciphertextTooShort: String = "ciphertext too short"

    }
}
