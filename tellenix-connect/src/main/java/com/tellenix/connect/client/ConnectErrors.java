/*
 * Defines string constants that serve as error resource keys, each prefixed with flxConnectErr.
 * The class has no methods or state, so code elsewhere refers to these fields instead of repeating
 * the literal keys.
 */
package com.tellenix.connect.client;

/**
 * This class stores internal error strings/resource key names.
 */
public class ConnectErrors {
    public static final String UNSUPPORTED = "flxConnectErr.unsupported";

    /**
     * Each value is only a key; the message text it names is not held in this class.
     */
    public static final String READING_IDENTITY         = "flxConnectErr.readingIdentity";

    public static final String READING_MESSAGE          = "flxConnectErr.readingMessage";

    public static final String EXPECTED_ONE_RECORD      = "flxConnectErr.expectedOneRecord";

    public static final String INVALID_SIGNATURE        = "flxConnectErr.invalidSignature";

    public static final String EXPECTED_DEM_RESPONSE    = "flxConnectErr.expectedDemResponse";

    public static final String EXPECTED_NOTIF_RESPONSE  = "flxConnectErr.expectedNotifResponse";

    public static final String EXPECTED_CLIENT_PROFILE  = "flxConnectErr.expectedClientProfile";

    public static final String VERSION_TOO_HIGH         = "flxConnectErr.versionTooHigh";

    /**
     * This key and MISMATCHED_TARGET_HOST_ID below differ only by the Type suffix, so the field
     * chosen decides whether an ID type mismatch or an ID value mismatch is signalled.
     */
    public static final String MISMATCHED_TARGET_HOST_ID_TYPE = 
                                      "flxConnectErr.mismatchedTargetHostIdType";

    public static final String MISSING_TARGET_HOST_ID   = "flxConnectErr.missingTargetHostId";

    public static final String MISMATCHED_TARGET_HOST_ID
                                    = "flxConnectErr.mismatchedTargetHostId";  

    public static final String FILE_NOT_FOUND           = "flxConnectErr.fileNotFound";

    public static final String FILE_CORRUPTED           = "flxConnectErr.fileCorrupted";

    public static final String STALE_RESPONSE           = "flxConnectErr.staleResponse";

    public static final String ERROR_RESPONSE           = "flxConnectErr.errorResponse";

    public static final String BAD_PARAMETER            = "flxConnectErr.badParameter";

    public static final String DUPLICATE_PRODUCT        = "flxConnectErr.duplicateProduct";

    public static final String UNREGISTERED_PRODUCT     = "flxConnectErr.unregisteredProduct";

    public static final String INST_LOG_FULL            = "flxConnectErr.instLogFull";

    /**
     * From here on the key suffixes start with a capital letter, unlike the keys above, so any
     * lookup by key must match that exact case.
     */
    public  static final String FILE_IO                    = "flxConnectErr.FileIO";

    public  static final String MANIFEST_FILE_MALFORMED    = "flxConnectErr.ManifestFileMalformed";

    public  static final String MANIFEST_FILE_BAD_VERSION  = "flxConnectErr.ManifestFileBadVersion";

    public  static final String UNSUPPORTED_NOTIFICATION_TYPE
                                                           = "flxConnectErr.UnsupportedNotificationType";

    public  static final String FILE_UPLOAD                = "flxConnectErr.FileUpload";

}
