// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm;

/**
 * Constants shared by the records: property names and types, message types, signature sources
 * and the back-office errors. Ids are fixed, since they are written into files and messages.
 */
public interface SharedConstants {

    /** An enum whose constants carry a numeric id. */
    interface EnumBase {
        int getId();
    }

    /** Property names; the id is written as the 2-byte id of each property. */
    enum PropName implements EnumBase {
        // record envelope
        MESSAGE_TYPE(1), SIGNATURE(2), SIGNATURE_SOURCE(3), SIGNATURE_VALUE(4),
        ERROR(5), STATUS_LIST(6), STATUS_ITEM(7),
        // publisher identity
        PUBLISHER_NAME(10), IDENTITY_NAME(11), IDENTITY_EXPIRY(12), PLATFORM_BITS1(13), PLATFORM_BITS2(14),
        CLIENT_PUBLIC_KEY(15), CLIENT_PRIVATE_KEY(16), BACK_OFFICE_PUBLIC_KEY(17), BACK_OFFICE_PRIVATE_KEY(18),
        // client and product identification
        CLIENT_IDENTIFICATION(20), VENDOR(21), HOST_ID(22), CLIENT_MACHINE_OS(23),
        PRODUCT_IDENTIFICATION(24), PRODUCT_CODE(25), PRODUCT_RELEASE(26), PRODUCT_LANGUAGE(27), PLATFORM_TYPE(28),
        // profile
        PRODUCT_PROFILE(30), PRODUCT_PROFILE_ITEM(31), PRODUCT_PROFILE_GROUP(32), PRODUCT_PROFILE_NAME(33),
        PRODUCT_PROFILE_VALUE(34),
        // demographics
        DEMOGRAPHICS(40), DEMOGRAPHICS_ALLOW(41), DEMOGRAPHICS_ITEM(42), DEMOGRAPHICS_NAME(43),
        // instrumentation
        INSTRUMENTATION(50), INSTRUMENTATION_ITEM(51), INSTRUMENTATION_TIMESTAMP(52), INSTRUMENTATION_GROUP(53),
        INSTRUMENTATION_ACTION(54), INSTRUMENTATION_VALUE(55), INSTRUMENTATION_DATA(56),
        INSTRUMENTATION_DATA_ITEM(57), INSTRUMENTATION_DATA_KEY(58), INSTRUMENTATION_DATA_VALUE(59),
        INSTRUMENTATION_DATA_TYPE(60),
        // status log
        FNC_STATUS_LOG(70), FNC_STATUS_CODE(71),
        // events and file upload
        EVENT_DATA(80), EVENT_DATA_TYPE(81), EVENT_DATA_TIMESTAMP(82), EVENT_DATA_TYPE_FILEUPLOAD(83),
        EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS(84), EVENT_DATA_TYPE_FILEUPLOAD_FAILURE(85),
        FILEUPLOAD_INFO(86), FILEUPLOAD_FILENAME(87), FILEUPLOAD_FILETYPE(88), FILEUPLOAD_DEST_CLIENT(89),
        FILEUPLOAD_DEST_SERVER(90), FILEUPLOAD_TRANSACTIONID(91), FILEUPLOAD_OVERWRITE(92),
        FILEUPLOAD_FILESIZE(93), FILEUPLOAD_FILESIZE_HIGH(94), FILEUPLOAD_FILESIZE_LOW(95),
        CUST_ATTR(96), CUST_ATTR_NAME(97), CUST_ATTR_TYPE(98), CUST_ATTR_VALUE(99),
        CUST_ATTR_TYPE_STR(100), CUST_ATTR_TYPE_INT(101),
        // notifications
        NOTIFICATION_COLLECTION(110), NOTIFICATION_ITEM(111), NOTIFICATION_TEST_UPDATE_PIN(112),
        NOTIFICATION_VERSIONID(113),
        NOTIFICATION_ID(120), NOTIFICATION_TITLE(121), NOTIFICATION_PRODUCTID(122), NOTIFICATION_PRNAME(123),
        NOTIFICATION_CURRLSID(124), NOTIFICATION_DOWNLOADURL(125), NOTIFICATION_DOWNLOADSIZE(126),
        NOTIFICATION_COMMANDLINE(127), NOTIFICATION_TARGETDIR(128), NOTIFICATION_DETAILSURL(129),
        NOTIFICATION_DETAILS(130), NOTIFICATION_CATTITLE(131), NOTIFICATION_MEDIATYPE(132),
        NOTIFICATION_AUTHID(133), NOTIFICATION_DESCRIPTION(134), NOTIFICATION_MSGTYPE(135),
        NOTIFICATION_AUTHMSGDISPLAY(136), NOTIFICATION_AUTHMSGFAILED(137), NOTIFICATION_AUTHURL(138),
        NOTIFICATION_CALLOUTURL(139), NOTIFICATION_SECURITYTYPE(140), NOTIFICATION_SECURITYSIGNATURE(141),
        NOTIFICATION_STARTDATE(142), NOTIFICATION_EXPIREDATE(143), NOTIFICATION_TYPE(144), NOTIFICATION_SDURL(145),
        NOTIFICATION_DOWNLOADTYPE(146), NOTIFICATION_RLSDISPLAYNAME(147), NOTIFICATION_ELEVREQ(148),
        NOTIFICATION_LOGO(149), NOTIFICATION_PRLOGO(150), NOTIFICATION_RLSID(151),
        NOTIFICATION_CONDITIONS(160), NOTIFICATION_CONDITION_COLLECTION(161), NOTIFICATION_CONDITION_ITEM(162),
        NOTIFICATION_CONDITION_ID(163), NOTIFICATION_CONDITION_TYPE(164), NOTIFICATION_CONDITION_OPERATION(165),
        NOTIFICATION_CONDITION_PARAM1(166), NOTIFICATION_CONDITION_PARAM2(167), NOTIFICATION_CONDITION_PARAM3(168),
        NOTIFICATION_CONDITION_GROUP(169), NOTIFICATION_CONDITION_ITEM_ID(170);

        private final int id;

        PropName(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /** The constant with the given id, or null. */
        public static PropName fromId(int id) {
            for (PropName name : values()) {
                if (name.id == id) {
                    return name;
                }
            }
            return null;
        }
    }

    /** Property value types; the ordinal is written as the 1-byte type. UNKNOWN means absent. */
    enum PropType {
        STRING, STRUCT, INT, BINARY, UNKNOWN
    }

    /** Message types; a request or answer carries its type as its first property, MESSAGE_TYPE. */
    enum PropMessageType implements EnumBase {
        DEMOGRAPHICS_REQ(1), DEMOGRAPHICS_RSP(2), NOTIFICATIONS_REQ(3), NOTIFICATIONS_RSP(4),
        EVENT_REQ(5), EVENT_RSP(6), PROFILEDATA_POST(7), INSTRUMENTATION_POST(8), STATUSLOG(9), ERROR(10);

        private final int id;

        PropMessageType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Who signed a record: the client (requests) or the back office (answers). */
    enum PropSigSource {
        CLIENT, BACK_OFFICE
    }

    /** Errors the back office reports in an ERROR message; NONE acknowledges a request. */
    enum BackOfficeServerError {
        NONE, INVALID_SIGNATURE, UNKNOWN_PRODUCT, UNSUPPORTED_MESSAGE
    }
}
