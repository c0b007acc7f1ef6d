package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.INotificationMessage;

/**
 * A notification of type "M": a message for the user, with no package to download.
 */
public class NotificationMessage extends Notification implements INotificationMessage {

    /**
     * Adds nothing to Notification; the class alone marks the message type.
     */
    public NotificationMessage(Connect connect, Product product) {
        super(connect, product);
    }
}
