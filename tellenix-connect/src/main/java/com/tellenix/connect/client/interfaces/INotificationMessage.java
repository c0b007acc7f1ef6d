/*
 * Adds no members, so it exposes only the INotification getters.
 */
package com.tellenix.connect.client.interfaces;

public interface INotificationMessage extends INotification {
	
}
