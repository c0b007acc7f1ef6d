/*
 * Property map for one status-log entry: status code, notification ID, notification version ID,
 * and an error code stored shifted by a fixed offset.
 */
package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

public class StatusLog extends Record.PropertyMap {
	public StatusLog(final int fncStatusCode, final String notificationID,  final String notificationVersionID, final int error) {
		setIntValue(SharedConstants.PropName.FNC_STATUS_CODE, fncStatusCode);
		setStringValue(SharedConstants.PropName.NOTIFICATION_ID, notificationID);
		setStringValue(SharedConstants.PropName.NOTIFICATION_VERSIONID, notificationVersionID);
		// For example, error 5 is stored as 16389.
		setIntValue(SharedConstants.PropName.ERROR, STATUS_LOG_ERRORCODE_OFFSET + error);
	}
	
	public static final int STATUS_LOG_ERRORCODE_OFFSET = 16384;
}
