/*
 * Holds the client's message texts, entity labels, file names, XML keys, notification condition
 * tokens and registry and shell command strings as per-instance fields with English defaults. The
 * constructor replaces a subset of those defaults with values from the "i18n.Strings" resource
 * bundle for the given locale. It looks the keys up in a fixed order, and the first absent key
 * ends the walk. Most fields are package-private, so code in the same package can read them
 * directly. A few private ones are reached only through the public getters at the end. Each
 * Strings object carries its own copy of every value.
 */
package com.tellenix.connect.client;

import com.tellenix.lm.FlxException;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * No state is static here. Every field initializer runs before the constructor body, so all
 * defaults are already in place when the first bundle lookup starts, and a lookup that fails
 * leaves them untouched.
 */
public class Strings {
    /**
     * Constructor which initializes all strings based on the locale. If a string is missing from
     * the bundle, that string and all following ones keep their default values.
     */
    public Strings(String locale) throws FlxException {
        // The try covers both loading the bundle and every key lookup. A failure either turns into
        // an FlxException (null input) or is swallowed silently (missing bundle or key), so
        // construction only fails on the null case.
        try {
            // getBundle searches the candidate bundles for this locale, then those for the JVM
            // default locale, then the base "i18n.Strings" bundle. If none exists it throws
            // MissingResourceException, which the second catch swallows, so every field keeps its
            // English default. A null locale makes new Locale throw NullPointerException, which
            // the first catch turns into FlxException.
            ResourceBundle bundle = ResourceBundle.getBundle("i18n.Strings", new Locale(locale));
            // Scratch holder reused by every lookup below; it has no meaning outside the
            // assignment in each condition.
            String value;

            // Errors

            if ((value = bundle.getString("ERROR_DESC_VALUE_MISSING")) != null) {
                // getString reports an absent key by throwing MissingResourceException rather than
                // returning null, so the assignment runs whenever the lookup returns. Because of
                // that, the order of these blocks is the order in which keys are required.
                ERROR_DESC_VALUE_MISSING = value;
            }
            // Example: if the bundle has ERROR_DESC_VALUE_MISSING but lacks
            // ERROR_DESC_FAILED_SIG_VALIDATION, the first field gets the translated text. The
            // second lookup then throws to the catch, and this field and all later loaded fields
            // keep their defaults.
            if ((value = bundle.getString("ERROR_DESC_FAILED_SIG_VALIDATION")) != null) {
                ERROR_DESC_FAILED_SIG_VALIDATION = value;
            }
            if ((value = bundle.getString("ERROR_DESC_BAD_MANIFEST_VALUE")) != null) {
                ERROR_DESC_BAD_MANIFEST_VALUE = value;
            }
            if ((value = bundle.getString("ERROR_DESC_BAD_MANIFEST_VERSION")) != null) {
                ERROR_DESC_BAD_MANIFEST_VERSION = value;
            }
            // Looked up only so that a missing key stops the initialization
            bundle.getString("ERROR_DESC_NOT_EXECUTABLE");
            // The default text starts with a space. A translated value replaces it verbatim, so
            // any leading separator has to be part of the bundle text.
            if ((value = bundle.getString("ERROR_DESC_EXECUTION_FAILED")) != null) {
                ERROR_DESC_EXECUTION_FAILED = value;
            }
            // Like the lookup two steps up, this key sets no field but still gates every lookup
            // after it.
            bundle.getString("ERROR_DESC_XML_DATA_NOT_FOUND");
            // Writes a private field that is read only through getErrDescUnsupportedDemData.
            if ((value = bundle.getString("ERROR_DESC_UNSUPPORTED_DEM_DATA")) != null) {
                ERROR_DESC_UNSUPPORTED_DEM_DATA = value;
            }
            if ((value = bundle.getString("ERROR_DESC_UNREGISTERED_PRODUCT")) != null) {
                ERROR_DESC_UNREGISTERED_PRODUCT = value;
            }
            // Error texts from here on are loaded only if every earlier key was found.
            if ((value = bundle.getString("ERROR_DESC_INST_LOG_FULL")) != null) {
                ERROR_DESC_INST_LOG_FULL = value;
            }
            if ((value = bundle.getString("ERROR_DESC_FILE_NOT_FOUND")) != null) {
                ERROR_DESC_FILE_NOT_FOUND = value;
            }
            if ((value = bundle.getString("ERROR_DESC_FILE_IO")) != null) {
                ERROR_DESC_FILE_IO = value;
            }
            if ((value = bundle.getString("ERROR_DESC_PROFILE_DATA_RETRIEVAL_FAILURE")) != null) {
                ERROR_DESC_PROFILE_DATA_RETRIEVAL_FAILURE = value;
            }
            // The default ends with a space. A bundle value replaces the whole string, so it must
            // carry its own trailing separator if one is wanted.
            if ((value = bundle.getString("ERROR_DESC_COMM_CONNECT_FAILURE")) != null) {
                ERROR_DESC_COMM_CONNECT_FAILURE = value;
            }
            if ((value = bundle.getString("ERROR_DESC_PLATFORM_NOT_LICENSED")) != null) {
                ERROR_DESC_PLATFORM_NOT_LICENSED = value;
            }
            if ((value = bundle.getString("ERROR_DESC_CLIENT_IDENTITY_EXPIRED")) != null) {
                ERROR_DESC_CLIENT_IDENTITY_EXPIRED = value;
            }
            if ((value = bundle.getString("ERROR_DESC_CLIENT_IDENTITY_GENERIC")) != null) {
                ERROR_DESC_CLIENT_IDENTITY_GENERIC = value;
            }

            // Warnings

            if ((value = bundle.getString("WARNING_DESC_NO_PROFILE_DATA_TO_UPLOAD")) != null) {
                // The warning texts use the same stop-at-first-gap rule, so a gap anywhere among
                // the error keys leaves all warnings in English.
                WARNING_DESC_NO_PROFILE_DATA_TO_UPLOAD = value;
            }
            if ((value = bundle.getString("WARNING_DESC_NO_TEST_UPDATE_PIN")) != null) {
                // Sets a private field that is exposed only through getWarDescNoTestUpdatePin.
                WARNING_DESC_NO_TEST_UPDATE_PIN = value;
            }
            if ((value = bundle.getString("WARNING_DESC_NO_DEMOGRAPHIC_VALUE")) != null) {
                WARNING_DESC_NO_DEMOGRAPHIC_VALUE = value;
            }
            if ((value = bundle.getString("WARNING_DESC_NOTIF_COND_FAILED")) != null) {
                WARNING_DESC_NOTIF_COND_FAILED = value;
            }
            if ((value = bundle.getString("WARNING_DESC_HOSTNAME_AND_IP_UNKNOWN")) != null) {
                WARNING_DESC_HOSTNAME_AND_IP_UNKNOWN = value;
            }
            if ((value = bundle.getString("WARNING_DESC_EMPTY_MANIFEST_FILE")) != null) {
                WARNING_DESC_EMPTY_MANIFEST_FILE = value;
            }

            // Informational

            if ((value = bundle.getString("INFO_DESC_COMMAND_FAILED")) != null) {
                // This is the single informational text that is loaded; it is reached only when
                // every error and warning key was present.
                INFO_DESC_COMMAND_FAILED = value;
            }

            // Entity names

            if ((value = bundle.getString("ENTITY_NAME_IDENTITY")) != null) {
                // Entity labels are loaded in declaration order up to ENTITY_NAME_LOG_LEVEL. The
                // labels declared after it, the event type and file upload ones, are never looked
                // up.
                ENTITY_NAME_IDENTITY = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_STORAGE_LOCATION")) != null) {
                ENTITY_NAME_STORAGE_LOCATION = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_HOST_ID")) != null) {
                ENTITY_NAME_HOST_ID = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CONNECT_OBJECT")) != null) {
                ENTITY_NAME_CONNECT_OBJECT = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_OBJECT")) != null) {
                ENTITY_NAME_PRODUCT_OBJECT = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_CODE")) != null) {
                ENTITY_NAME_PRODUCT_CODE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_VERSION")) != null) {
                ENTITY_NAME_PRODUCT_VERSION = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_LANGUAGE")) != null) {
                ENTITY_NAME_PRODUCT_LANGUAGE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_PLATFORM")) != null) {
                ENTITY_NAME_PRODUCT_PLATFORM = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_SERVER")) != null) {
                ENTITY_NAME_PRODUCT_SERVER = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CLIENT_CONFIG_GROUP")) != null) {
                ENTITY_NAME_CLIENT_CONFIG_GROUP = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CLIENT_CONFIG_NAME")) != null) {
                ENTITY_NAME_CLIENT_CONFIG_NAME = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CLIENT_CONFIG_VALUE")) != null) {
                ENTITY_NAME_CLIENT_CONFIG_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_CONFIG_GROUP")) != null) {
                ENTITY_NAME_PRODUCT_CONFIG_GROUP = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_CONFIG_NAME")) != null) {
                ENTITY_NAME_PRODUCT_CONFIG_NAME = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PRODUCT_CONFIG_VALUE")) != null) {
                ENTITY_NAME_PRODUCT_CONFIG_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PROFILE_CONFIG_GROUP")) != null) {
                ENTITY_NAME_PROFILE_CONFIG_GROUP = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PROFILE_CONFIG_NAME")) != null) {
                ENTITY_NAME_PROFILE_CONFIG_NAME = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_PROFILE_CONFIG_VALUE")) != null) {
                ENTITY_NAME_PROFILE_CONFIG_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT")) != null) {
                ENTITY_NAME_INST_EVENT = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT_GROUP")) != null) {
                ENTITY_NAME_INST_EVENT_GROUP = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT_NAME")) != null) {
                ENTITY_NAME_INST_EVENT_NAME = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT_VALUE")) != null) {
                ENTITY_NAME_INST_EVENT_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT_DICT_NAME")) != null) {
                ENTITY_NAME_INST_EVENT_DICT_NAME = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_EVENT_DICT_VALUE")) != null) {
                ENTITY_NAME_INST_EVENT_DICT_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_INST_LOG_DEFAULT")) != null) {
                // The default here is the word "Default". A bundle value changes only this label,
                // not XML_COLLECTION_ID_DEFAULT or XML_CONFIG_GROUP_DEFAULT, which are separate
                // fields.
                ENTITY_NAME_INST_LOG_DEFAULT = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_URL")) != null) {
                ENTITY_NAME_URL = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_FILESIZE")) != null) {
                ENTITY_NAME_FILESIZE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CRYPTO_HASH_TYPE")) != null) {
                ENTITY_NAME_CRYPTO_HASH_TYPE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_CRYPTO_HASH_VALUE")) != null) {
                ENTITY_NAME_CRYPTO_HASH_VALUE = value;
            }
            if ((value = bundle.getString("ENTITY_NAME_EXECUTE_FLAG")) != null) {
                ENTITY_NAME_EXECUTE_FLAG = value;
            }
            // The result is discarded, but an absent ENTITY_NAME_LOG_FILENAME key still stops the
            // walk before ENTITY_NAME_LOG_LEVEL and everything after it.
            bundle.getString("ENTITY_NAME_LOG_FILENAME");
            if ((value = bundle.getString("ENTITY_NAME_LOG_LEVEL")) != null) {
                ENTITY_NAME_LOG_LEVEL = value;
            }

            // Filename strings

            if ((value = bundle.getString("FILENAME_TEMP")) != null) {
                // File names come from the bundle too, so the names in use depend on the locale
                // whenever the walk gets this far.
                FILENAME_TEMP = value;
            }
            if ((value = bundle.getString("FILENAME_TESTUPDATE_PIN")) != null) {
                FILENAME_TESTUPDATE_PIN = value;
            }
            if ((value = bundle.getString("FILENAME_FNCLOG_PROPERTIES")) != null) {
                FILENAME_FNCLOG_PROPERTIES = value;
            }

            // File extension strings

            if ((value = bundle.getString("FILEEXT_ACTIVITY_LOG")) != null) {
                // The bundle key is FILEEXT_ACTIVITY_LOG, but the field it sets is FILEEXT_LOG;
                // the names differ, so match on this line when editing either one.
                FILEEXT_LOG = value;
            }

            // Other strings

            if ((value = bundle.getString("LINUX_CMD_DEFAULT_WEB_BROWSER")) != null) {
                // A bundle value replaces the entire command line, not just the program name.
                LINUX_CMD_DEFAULT_WEB_BROWSER = value;
            }
            if ((value = bundle.getString("XML_VALUE_UNKNOWN")) != null) {
                // This is the last lookup. Reaching it means every key in the walk was present, so
                // every loaded field holds its bundle value.
                XML_VALUE_UNKNOWN = value;
            }

        } catch (NullPointerException ex) {
            // Reached when locale is null, through new Locale. The NullPointerException message
            // can be null, so the FlxException message can be null as well.
            // MissingResourceException, by contrast, falls through to the empty catch below, and
            // the object is built with whatever was loaded.
            throw new FlxException(ex.getMessage());

        } catch (MissingResourceException ex) {
            // ignore
        }
    }

    // Error Descriptions
    String ERROR_DESC_VALUE_MISSING = "Value cannot be null or empty.";
    /**
     * This field is never looked up in the bundle, so it keeps the English text for every locale.
     */
    String ERROR_DESC_INVALID_VALUE = "Value is invalid.";
    /**
     * The leading space is part of the default. The text is not loaded from the bundle unless the
     * walk reaches its key.
     */
    String ERROR_DESC_FAILED_SIG_VALIDATION = " Failed Signature Validation.";
    String ERROR_DESC_BAD_MANIFEST_VALUE = "Invalid Manifest value.";
    String ERROR_DESC_BAD_MANIFEST_VERSION = "Invalid Manifest file version.";
    String ERROR_DESC_EXECUTION_FAILED = " execution failed.";
    /**
     * Private and loaded from the bundle; getErrDescUnsupportedDemData is its only reader.
     */
    private String ERROR_DESC_UNSUPPORTED_DEM_DATA = "Unsupported Demographics Property Name.";
    String ERROR_DESC_UNREGISTERED_PRODUCT = "Product not registered.";
    String ERROR_DESC_INST_LOG_FULL = "The Instrumentation log file is full.";
    String ERROR_DESC_FILE_NOT_FOUND = "File not found.";
    String ERROR_DESC_FILE_IO = "File I/O error.";
    String ERROR_DESC_PROFILE_DATA_RETRIEVAL_FAILURE = "Attempt to read Profile data item failed.";
    String ERROR_DESC_COMM_CONNECT_FAILURE = "Could not connect to URL ";
    /**
     * This and the two file upload texts after it are not in the lookup walk, so they stay English
     * for every locale.
     */
    String ERROR_DESC_UNSUPPORTED_EVENT_TYPE = "Unsupported Event Type.";
    String ERROR_DESC_FILE_UPLOAD_FAILED_URL = "File Upload failed to URL ";
    String ERROR_DESC_FILE_UPLOAD_NO_URL = "File Upload failed.  No URL available.";
    String ERROR_DESC_PLATFORM_NOT_LICENSED = "Platform not licensed.";
    String ERROR_DESC_CLIENT_IDENTITY_EXPIRED = "Client identity expired.";
    String ERROR_DESC_CLIENT_IDENTITY_GENERIC = "Client identity is not valid.";

    // Warning Descriptions
    String WARNING_DESC_NO_PROFILE_DATA_TO_UPLOAD = "No Profile data items to upload.";
    /**
     * Private; read only through getWarDescNoTestUpdatePin.
     */
    private String WARNING_DESC_NO_TEST_UPDATE_PIN = "No Test Update Pin found.";
    String WARNING_DESC_NO_DEMOGRAPHIC_VALUE = "Unable to determine the Demographic data for -";
    String WARNING_DESC_NOTIF_COND_FAILED = "Condition failed for Notification #";
    String WARNING_DESC_HOSTNAME_AND_IP_UNKNOWN =
        "Unable to determine hostname and IP address.";
    String WARNING_DESC_EMPTY_MANIFEST_FILE =
        "Downloaded Manifest File is empty.  Notification #";

    // Informational Descriptions
    String INFO_DESC_COMMAND_FAILED = "Command execution failed: ";

    // Name/Key values for entities used by Strings and messages
    String ENTITY_NAME_IDENTITY = "Identity";
    /**
     * These labels are replaced in the constructor when the walk reaches their keys.
     */
    String ENTITY_NAME_STORAGE_LOCATION = "Client Storage Location";
    String ENTITY_NAME_HOST_ID = "Host ID";
    String ENTITY_NAME_CONNECT_OBJECT = "Connect object";
    String ENTITY_NAME_PRODUCT_OBJECT = "Product object";
    String ENTITY_NAME_PRODUCT_CODE = "Product code";
    String ENTITY_NAME_PRODUCT_VERSION = "Product version";
    String ENTITY_NAME_PRODUCT_LANGUAGE = "Product language";
    String ENTITY_NAME_PRODUCT_PLATFORM = "Product platform";
    String ENTITY_NAME_PRODUCT_SERVER = "Product server";
    String ENTITY_NAME_CLIENT_CONFIG_GROUP = "Client Config 'Group'";
    String ENTITY_NAME_CLIENT_CONFIG_NAME = "Client Config 'Name'";
    String ENTITY_NAME_CLIENT_CONFIG_VALUE = "Client Config 'Value'";
    String ENTITY_NAME_PRODUCT_CONFIG_GROUP = "Product Config 'Group'";
    String ENTITY_NAME_PRODUCT_CONFIG_NAME = "Product Config 'Name'";
    String ENTITY_NAME_PRODUCT_CONFIG_VALUE = "Product Config 'Value'";
    String ENTITY_NAME_PROFILE_CONFIG_GROUP = "Profile Config 'Group'";
    String ENTITY_NAME_PROFILE_CONFIG_NAME = "Profile Config 'Name'";
    String ENTITY_NAME_PROFILE_CONFIG_VALUE = "Profile Config 'Value'";
    String ENTITY_NAME_INST_EVENT = "Instrumentation Event";
    String ENTITY_NAME_INST_EVENT_GROUP = "Instrumentation Event 'Group'";
    String ENTITY_NAME_INST_EVENT_NAME = "Instrumentation Event 'Name'";
    String ENTITY_NAME_INST_EVENT_VALUE = "Instrumentation Event 'Value'";
    String ENTITY_NAME_INST_EVENT_DICT_NAME = "Instrumentation Event Dictionary 'Name'";
    String ENTITY_NAME_INST_EVENT_DICT_VALUE = "Instrumentation Event Dictionary 'Value'";
    String ENTITY_NAME_INST_LOG_DEFAULT = "Default";
    String ENTITY_NAME_URL = "URL";
    String ENTITY_NAME_FILESIZE = "Filesize";
    String ENTITY_NAME_CRYPTO_HASH_TYPE = "Crypto hash type";
    String ENTITY_NAME_CRYPTO_HASH_VALUE = "Crypto hash value";
    String ENTITY_NAME_EXECUTE_FLAG = "Execute flag";
    String ENTITY_NAME_LOG_LEVEL = "Logging level";
    /**
     * This label and every label through ENTITY_NAME_FILE_UPLOAD_CUSTOM_FILENAME are not looked
     * up, so they keep these defaults for every locale.
     */
    String ENTITY_NAME_EVENT_TYPE = "Event 'Type'";
    String ENTITY_NAME_FILE_UPLOAD_EVENT_INFO = "File Upload Event 'File Upload Info'";
    String ENTITY_NAME_FILE_UPLOAD_INFO_CUSTOM_ATTRIBUTE =
        "File Upload Info 'Custom Attribute'";
    String ENTITY_NAME_FILE_UPLOAD_EVENT_FILENAME = "File Upload Event 'Filename'";
    String ENTITY_NAME_FILE_UPLOAD_EVENT_FILETYPE = "File Upload Event 'Filetype'";
    String ENTITY_NAME_FILE_UPLOAD_EVENT_DEST_CLIENT = "File Upload Event 'DestClient'";
    String ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME =
        "File Upload Event Custom Attribute 'Name'";
    String ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_VALUE =
        "File Upload Event Custom Attribute 'Value'";
    String ENTITY_NAME_FILE_UPLOAD_FILE_INFO_INDEX =
        "File Upload Event File Info Index";
    String ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_INDEX =
        "File Upload Event Custom Attribute Index";
    String ENTITY_NAME_FILE_UPLOAD_CUSTOM_PATH = "File upload custom path";
    String ENTITY_NAME_FILE_UPLOAD_CUSTOM_FILENAME = "File upload custom filename";

    // System Properties
    String PROPERTY_OS_NAME = "os.name";
    /**
     * System property names, fixed for every locale; "os.name" and "os.version" are standard JVM
     * property keys.
     */
    String PROPERTY_OS_VERSION = "os.version";

    /**
     * This is a property key, not a directory path; the path is whatever value is set under this
     * key.
     */
    String PROPERTY_TEST_DATA_DIR = "fnc.testdata.directory";

    // File names and extensions
    String FILENAME_SERVER_ASP = "/ClientInterface.asp";
    /**
     * Among the file names and extensions below, only FILENAME_TEMP, FILENAME_TESTUPDATE_PIN,
     * FILENAME_FNCLOG_PROPERTIES and FILEEXT_LOG can be changed by the bundle; the rest are fixed.
     */
    String FILENAME_CLIENT_CONFIG = "update.xml";
    String FILENAME_PRODUCT_CONFIG = "productconfig.xml";
    String FILENAME_UNITTEST_PROPERTIES = "unittest.properties";
    String FILENAME_DEM_RESP_BIN = "DemographicsResponse.bin";
    String FILENAME_DL_STATUS_RESP_BIN = "DownloadStatusResponse.bin";
    String FILENAME_INST_LOG_UPLOAD_RESP_BIN = "InstLogUploadResponse.bin";
    String FILENAME_NOTIF_RESP_BIN = "NotificationResponse.bin";
    String FILENAME_PROF_POST_RESP_BIN = "ProfilePostResponse.bin";
    String FILENAME_EVENT_RESPONSE_BIN = "EventResponse.bin";
    String FILENAME_TEMP = "temp";
    String FILENAME_TESTUPDATE_PIN = "TestUpdate.pin";
    String FILENAME_FNCLOG_PROPERTIES = "fnclog.properties";
    String FILEEXT_INST_LOG = ".inst.bin";
    String FILEEXT_PROFILE = ".pf.xml";
    String FILEEXT_TEMP = ".temp";
    String FILEEXT_LOG = ".log";

    // Notification Value Strings
    String NOTIF_COND_REG_EXISTS = "REGEXISTS";
    /**
     * Notification condition tokens are never looked up in the bundle, so they are the same for
     * every locale.
     */
    String NOTIF_COND_REG_VALUE = "REGVALUE";
    String NOTIF_COND_PATCH = "PATCH";
    String NOTIF_COND_PRODUCT_CHECK = "PRODUCT-CHECK";
    String NOTIF_COND_FILE_EXISTS = "FILEEXISTS";
    String NOTIF_COND_FILE_DATE = "FILEDATE";
    String NOTIF_COND_FILE_VERSION = "FILEVERSION";
    String NOTIF_COND_PROFILE = "PROFILE";
    String NOTIF_COND_PLATFORM = "M-PLATFORM";
    String NOTIF_COND_ARCH = "M-ARCH";
    String NOTIF_COND_LOCALE = "LOCALE";
    String NOTIF_COND_PERCENTAGE = "PERCENTAGE";
    String NOTIF_COND_ACCEPT_FILE_SYNC = "ACCEPT-FILE-SYNC";
    String NOTIF_COND_CHECK_FILES_SYNCED = "CHECK-FILES-ARE-SYNCED";
    String NOTIF_COND_WIN_VBSCRIPT = "WIN-VBSCRIPT";

    // update.xml collection and property strings
    String XML_COLLECTION_NAME_CLIENT = "Client";
    /**
     * Collection and group names for update.xml are fixed strings that the constructor never
     * reassigns.
     */
    String XML_COLLECTION_NAME_PRODUCT = "Product";
    String XML_COLLECTION_NAME_PROFILE = "ProductProfile";

    String XML_COLLECTION_ID_DEFAULT = "Default";

    String XML_CONFIG_GROUP_DEFAULT = "Default";
    String XML_CONFIG_GROUP_PRODUCT_ID = "ProductId";
    String XML_CONFIG_GROUP_SERVER = "Server";
    String XML_CONFIG_GROUP_HOSTID = "HostID";
    String XML_CONFIG_GROUP_MACHINE_OS = "MachineOS";

    String XML_CONFIG_NAME_CODE = "code";
    String XML_CONFIG_NAME_VERSION = "version";
    String XML_CONFIG_NAME_LANGUAGE = "language";
    String XML_CONFIG_NAME_PLATFORM = "platform";
    String XML_CONFIG_NAME_SERVER = "server1";
    String XML_CONFIG_NAME_ID = "id";
    String XML_CONFIG_NAME_INST_MAX_SIZE = "InstrumentationMaxSize";
    String XML_CONFIG_NAME_ALLOW_DEM = "Allow Demographics";
    String XML_CONFIG_NAME_SEGMENT = "SEGMENT";
    String XML_CONFIG_NAME_DEM_TIMEZONE = "FNC:TIMEZONE";
    String XML_CONFIG_NAME_DEM_LOCALE = "FNC:LOCALE";
    String XML_CONFIG_NAME_DEM_OS = "FNC:OS";
    String XML_CONFIG_NAME_DEM_OS_DETAILS = "FNC:OS_DETAILS";
    String XML_CONFIG_NAME_DEM_BROWSER = "FNC:BROWSER";
    /**
     * Private, never loaded from the bundle, and returned by getDemBrowserDetails.
     */
    private String XML_CONFIG_NAME_DEM_BROWSER_DETAILS = "FNC:BROWSER_DETAILS";

    /**
     * The demographic names keep their defaults; none of them appears in the constructor's walk.
     */
    String DEM_MACHINE_NAME = "MACHINE_NAME";
    String DEM_MACHINE_IP = "MACHINE_IP";
    String DEM_OS_NAME = "OS_NAME";
    String DEM_OS_VERSION = "OS_VERSION";
    String DEM_LANGUAGE = "LANGUAGE";

    /**
     * Loaded from the bundle by the final lookup, so it is localized only when every earlier key
     * was found.
     */
    String XML_VALUE_UNKNOWN = "Unknown";

    // Registry keys for default web browser name.
    String REG_CURRENT_USER_WEB_BROWSER_KEY
            = "HKCU\\Software\\Clients\\StartMenuInternet";
    /**
     * The doubled backslashes are Java escapes. At run time each separator is a single backslash,
     * as in HKLM\Software\Clients\StartMenuInternet.
     */
    String REG_LOCAL_MACHINE_WEB_BROWSER_KEY
            = "HKLM\\Software\\Clients\\StartMenuInternet";

    // Linux default web browser commands
    String LINUX_CMD_DEFAULT_WEB_BROWSER = "xdg-settings get default-web-browser";
    /**
     * Only LINUX_CMD_DEFAULT_WEB_BROWSER is loaded from the bundle. This command and the two
     * gconftool ones always keep these values.
     */
    String LINUX_CMD_ALTERNATIVES_WEB_BROWSER = "ls -l /etc/alternatives/x-www-browser";
    String LINUX_CMD_GCONF_WEB_BROWSER = "gconftool-1 --get /desktop/gnome/url-handlers/http/command";
    String LINUX_CMD_GCONF2_WEB_BROWSER = "gconftool-2 --get /desktop/gnome/url-handlers/http/command";


    // Demographic property name strings
    public String getDemTimezone() {
        // The private XML_CONFIG_NAME_DEM_* fields are set only by their initializers and never by
        // the constructor. So this getter and the ones after it return the same defaults on every
        // instance, whatever the locale.
        return XML_CONFIG_NAME_DEM_TIMEZONE;
    }

    public String getDemLocale() {
        return XML_CONFIG_NAME_DEM_LOCALE;
    }

    public String getDemOS() {
        return XML_CONFIG_NAME_DEM_OS;
    }

    public String getDemOSDetails() {
        return XML_CONFIG_NAME_DEM_OS_DETAILS;
    }

    public String getDemBrowser() {
        return XML_CONFIG_NAME_DEM_BROWSER;
    }

    public String getDemBrowserDetails() {
        // Returns "FNC:BROWSER_DETAILS". This field is private, and the getter is the only way to
        // read it from outside the class.
        return XML_CONFIG_NAME_DEM_BROWSER_DETAILS;
    }

    // Error Descriptions

    public String getErrDescUnsupportedDemData() {
        // Returns the bundle text when the walk reached ERROR_DESC_UNSUPPORTED_DEM_DATA, and the
        // English default otherwise.
        return ERROR_DESC_UNSUPPORTED_DEM_DATA;
    }

// Warning Descriptions

    public String getWarDescNoTestUpdatePin() {
        // Returns the translated text only if every key up to WARNING_DESC_NO_TEST_UPDATE_PIN was
        // present; otherwise it returns the default.
        return WARNING_DESC_NO_TEST_UPDATE_PIN;
    }

    public String getErrDescUnsupportedEventType() {
        // This field is not in the constructor's walk, so the getter always returns "Unsupported
        // Event Type.".
        return ERROR_DESC_UNSUPPORTED_EVENT_TYPE;
    }

}
