/*
 * Turns a Notifications Check response into the notifications the caller should see.
 * processNotificationsResponseRecord first checks the message type and then walks each
 * NOTIFICATION_ITEM in the NOTIFICATION_COLLECTION. It converts every item with toNotification and
 * keeps it when it has no conditions or when meetsConditions passes. toNotification picks the
 * update or message class from the item's type string and copies every NotificationPropertyId as a
 * string. meetsConditions evaluates each condition item once into a map keyed by its id, then
 * treats groups as alternatives whose listed ids must all pass.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Notification;
import com.tellenix.connect.client.NotificationConditions;
import com.tellenix.connect.client.NotificationMessage;
import com.tellenix.connect.client.NotificationUpdate;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SignedRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to parse and process Notifications Check response from the TelleNix
 * Connect server.
 */
public class NotificationsResponseRecord extends SignedRecord {

    /**
     * This is the same map given to the superclass constructor, kept here so the response fields
     * can be read directly.
     */
    private Record.PropertyMap propertyMap;

    /**
     * Create a new NotificationsResponseRecord object.
     *
     * @param propertyMap The PropertyMap holding the response.
     */
    public NotificationsResponseRecord(Record.PropertyMap propertyMap) {
        super(propertyMap);
        this.propertyMap = propertyMap;
    }

    /**
     * Parse and validate the Notification Response. If the parsing and
     * validation is successful a list of Notification objects is returned.
     * <p>
     * @param connect The Connect object associated with the Notifications
     *                check request.
     * @param product The Product object associated with the Notifications
     *                check request.
     * @return A list of Notification objects using the
     *         INotification interface type.
     * @throws FlxException is thrown when the Notifications response cannot
     *                      be parsed or is of an unsupported type.
     */
    public List<INotification> processNotificationsResponseRecord(Connect connect, Product product) throws FlxException {
        // Returned empty, not null, when the response has no collection, no items, or no item that
        // passes its conditions.
        List<INotification> notifications = new ArrayList<INotification>();

        // A response of any other message type is rejected before any item is read.
        if(!propertyMap.isMessageType(SharedConstants.PropMessageType.NOTIFICATIONS_RSP)) {
            throw new FlxException("flxConnectErr.expectedNotifResponse");
        }

        // Reading the full list of Notification Items
        Record.PropertyMap notificationCollection = propertyMap.getStructValue(SharedConstants.PropName.NOTIFICATION_COLLECTION);
        if(notificationCollection != null && !notificationCollection.isEmpty()) {
            Record.PropertyMap[] notificationItems
                = notificationCollection.getStructValues(SharedConstants.PropName.NOTIFICATION_ITEM);
            
            // Stepping through the items in the Notification Collection
            for(Record.PropertyMap notificationItem: notificationItems) {
                Record.PropertyMap conditionCollection
                    = notificationItem.getStructValue(SharedConstants.PropName.NOTIFICATION_CONDITIONS);

                // Building the notification object from the item
                INotification theNotification = toNotification(notificationItem, connect, product);

                // An item without a NOTIFICATION_CONDITIONS struct is always kept. One with
                // conditions is kept only if at least one condition group passes.
                if (conditionCollection == null) {
                    // Since we have no conditions simply return the Notification object
                    notifications.add(theNotification);
                }
                else {
                    // Evaluating conditions which can result matching Notification with requirements
                    if (meetsConditions(product, conditionCollection, theNotification)) {
                        notifications.add(theNotification);
                    }
                }
            }
        }

        return notifications;
    }

    // Converting Notification response item to a Notification object
    private INotification toNotification(Record.PropertyMap notificationItem, Connect connect, Product product) throws FlxException {
        INotification theNotification;
        // Any type string other than the update or message constant, including a missing one,
        // throws out of the whole call, so one unknown item discards every notification in the
        // response.
        String notifyType = notificationItem.getStringValue(SharedConstants.PropName.NOTIFICATION_MSGTYPE);
        if(INotification.NOTIFICATION_TYPE_UPDATE.equals(notifyType)) {
            theNotification = new NotificationUpdate(connect, product);
        }
        else if(INotification.NOTIFICATION_TYPE_MESSAGE.equals(notifyType)) {
            theNotification = new NotificationMessage(connect, product);
        }
        else {
            throw new FlxException("flxConnectErr.UnsupportedNotificationType");
        }
        // Set for every property below
        String value = null;
        // Every NotificationPropertyId is set, and one the item lacks is set to null. Adding a
        // constant needs a matching case below, or pid stays null when it reaches getValueType.
        for(Notification.NotificationPropertyId id: Notification.NotificationPropertyId.values()) {
            SharedConstants.PropName pid = null;
            switch(id) {
            case ID: pid = SharedConstants.PropName.NOTIFICATION_ID; break;
            case TITLE: pid = SharedConstants.PropName.NOTIFICATION_TITLE; break;
            case PRODUCT_CODE: pid = SharedConstants.PropName.NOTIFICATION_PRODUCTID; break;
            case PRODUCT_NAME: pid = SharedConstants.PropName.NOTIFICATION_PRNAME; break;
            case PRODUCT_VERSION: pid = SharedConstants.PropName.NOTIFICATION_CURRLSID; break;
            case DOWNLOAD_URL: pid = SharedConstants.PropName.NOTIFICATION_DOWNLOADURL; break;
            case DOWNLOAD_SIZE: pid = SharedConstants.PropName.NOTIFICATION_DOWNLOADSIZE; break;
            case COMMAND_LINE: pid = SharedConstants.PropName.NOTIFICATION_COMMANDLINE; break;
            case LOCAL_DIR: pid = SharedConstants.PropName.NOTIFICATION_TARGETDIR; break;
            case INFO_URL: pid = SharedConstants.PropName.NOTIFICATION_DETAILSURL; break;
            case DESCRIPTION: pid = SharedConstants.PropName.NOTIFICATION_DETAILS; break;
            case CATEGORY: pid = SharedConstants.PropName.NOTIFICATION_CATTITLE; break;
            case PACKAGE_TYPE: pid = SharedConstants.PropName.NOTIFICATION_MEDIATYPE; break;
            case AUTH_REQUIRED: pid = SharedConstants.PropName.NOTIFICATION_AUTHID; break;
            case INSTALL_INSTRUCTIONS: pid = SharedConstants.PropName.NOTIFICATION_DESCRIPTION; break;
            // TYPE reads the same NOTIFICATION_MSGTYPE property that chose the class above, while
            // HIDDEN reads NOTIFICATION_TYPE.
            case TYPE: pid = SharedConstants.PropName.NOTIFICATION_MSGTYPE; break;
            case AUTH_QUESTION: pid = SharedConstants.PropName.NOTIFICATION_AUTHMSGDISPLAY; break;
            case AUTH_FAIL_MSG: pid = SharedConstants.PropName.NOTIFICATION_AUTHMSGFAILED; break;
            case AUTH_INFO_URL: pid = SharedConstants.PropName.NOTIFICATION_AUTHURL; break;
            case CALLOUT_URL: pid = SharedConstants.PropName.NOTIFICATION_CALLOUTURL; break;
            case SECURITY_TYPE: pid = SharedConstants.PropName.NOTIFICATION_SECURITYTYPE; break;
            case SECURITY_SIGNATURE: pid = SharedConstants.PropName.NOTIFICATION_SECURITYSIGNATURE; break;
            case START_DATE: pid = SharedConstants.PropName.NOTIFICATION_STARTDATE; break;
            case EXPIRE_DATE: pid = SharedConstants.PropName.NOTIFICATION_EXPIREDATE; break;
            case HIDDEN: pid = SharedConstants.PropName.NOTIFICATION_TYPE; break;
            case SECONDARY_URL: pid = SharedConstants.PropName.NOTIFICATION_SDURL; break;
            case DOWNLOAD_TYPE: pid = SharedConstants.PropName.NOTIFICATION_DOWNLOADTYPE; break;
            case DISPLAY_NAME: pid = SharedConstants.PropName.NOTIFICATION_RLSDISPLAYNAME; break;
            case ELEVATION_REQD: pid = SharedConstants.PropName.NOTIFICATION_ELEVREQ; break;
            case LOGO: pid = SharedConstants.PropName.NOTIFICATION_LOGO; break;
            case PRODUCT_LOGO: pid = SharedConstants.PropName.NOTIFICATION_PRLOGO; break;
            case RLSID: pid = SharedConstants.PropName.NOTIFICATION_RLSID; break;
            }
            // The stored type chooses the getter. An INT is turned into its decimal text, so a
            // download size stored as 1048576 becomes "1048576".
            SharedConstants.PropType type = notificationItem.getValueType(pid);
            if(SharedConstants.PropType.STRING.equals(type)) {
                value = notificationItem.getStringValue(pid);
            }
            else if(SharedConstants.PropType.INT.equals(type)) {
                int num = notificationItem.getIntegerValue(pid);
                value = Integer.toString(num);
            }
            else {
                // An absent property, or one of a type other than STRING or INT, has no value.
                value = null;
            }
            // At this point 'value' contains string representation of the value no matter how 'native' type is
            ((Notification)theNotification).setProperty( id, value);
        }

        // The caller receives the concrete subclass through the INotification interface.
        return theNotification;
    }

    // Evaluates conditions which needs to be matched before notification can be returned by processNotificationsResponseRecord() method
    private static boolean meetsConditions(Product product, Record.PropertyMap conditionCollection, INotification notif) {
        // Starting at true lets the notification through when the condition block has no groups.
        boolean conditionMet = true;

        Record.PropertyMap itemCollection = conditionCollection.getStructValue(SharedConstants.PropName.NOTIFICATION_CONDITION_COLLECTION);
        Record.PropertyMap[] conditionItems = itemCollection.getStructValues(SharedConstants.PropName.NOTIFICATION_CONDITION_ITEM);
        Record.PropertyMap[] conditionGroups = conditionCollection.getStructValues(SharedConstants.PropName.NOTIFICATION_CONDITION_GROUP);

        Map<Integer, Boolean> conditionMap = new HashMap<Integer, Boolean>();

        for(Record.PropertyMap conditionItem: conditionItems) {
            // Notification Condition Item
            Integer id = Integer.valueOf(conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_ID));
            String ct = conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_TYPE);
            int conditionType;
            // PATCH, PERCENTAGE and WIN-VBSCRIPT, in any letter case, map to fixed operators. For
            // any other type the operator is parsed as an int from the item's OPERATION field.
            if(ct.equalsIgnoreCase("PATCH")) {
                conditionType = NotificationConditions.OP_EXISTS;
            }
            else if(ct.equalsIgnoreCase("PERCENTAGE")) {
                conditionType = NotificationConditions.OP_PERCENTAGE;
            }
            else if(ct.equalsIgnoreCase("WIN-VBSCRIPT")) {
                conditionType = NotificationConditions.OP_SCRIPT;
            }
            else {
                conditionType = Integer.parseInt(conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_OPERATION));
            }
            String p1 = conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_PARAM1);
            String p2 = conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_PARAM2);
            String p3 = conditionItem.getStringValue(SharedConstants.PropName.NOTIFICATION_CONDITION_PARAM3);
            // The raw type string is passed on along with the derived operator and the three
            // parameters, any of which may be null if absent.
            boolean result = NotificationConditions.validateItem(product, ct, conditionType, p1, p2, p3, notif);
            // If an id repeats, the later item's result replaces the earlier one.
            conditionMap.put(id, result);
        }

        // Groups are joined by OR, and the ids within a group by AND. For example, with results
        // 1=true, 2=false and 3=true and groups {1,2} and {3}, the first group fails at id 2, the
        // second passes, and the result is true.
        for(Record.PropertyMap conditionGroup: conditionGroups) {
            conditionMet = true;
            String[] groupIds = conditionGroup.getStringValues(SharedConstants.PropName.NOTIFICATION_CONDITION_ITEM_ID);
            for(String groupId: groupIds) {
                // Each group id must name an evaluated item. A missing id gives null from the map,
                // and unboxing that null throws NullPointerException.
                conditionMet &= conditionMap.get(Integer.valueOf(groupId));
                if(!conditionMet) break;
            }
            // A group with no ids leaves conditionMet true and so passes. After the loop, the
            // value is false only when every group failed.
            if(conditionMet) break;
        }
        return conditionMet;
    }
}
