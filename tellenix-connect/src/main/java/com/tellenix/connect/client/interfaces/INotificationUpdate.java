/*
 * Combines the notification getters with download, execute, pause-state and resume calls.
 */
package com.tellenix.connect.client.interfaces;

public interface INotificationUpdate extends INotification, IDownload  {
	
}
