package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

/**
 * <code>EventRequestFileUploadFailure</code> communicates the status of the <code>EventRequestFileUpload</code> for one file to the server as the reason for the upload failure.
 * 
 *
 */
public class EventRequestFileUploadFailure extends EventRequest {

	/**
	 * Stored as given, with no null check; it is the concrete inner type, not the IFileUploadInfo
	 * interface.
	 */
	private EventRequestFileUpload.FileUploadInfoItemRequest fileUploadInfo;
	
	/**
	 * Creates an upload failure event.
	 * @param product calling product
	 * @param fileUploadInfo file info associated with the failed upload
	 * @param settings communication settings
	 * @throws FlxException if the event request cannot be created
	 */
	public EventRequestFileUploadFailure(IProduct product, EventRequestFileUpload.FileUploadInfoItemRequest fileUploadInfo, ICommSettings settings) throws FlxException {
		// The FILEUPLOAD_FAILURE type id separates this event from the success and upload events
		// that carry the same data.
		super(SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_FAILURE.getId(), product, settings);
		this.fileUploadInfo = fileUploadInfo;
	}
	
	/**
	 * Returns the upload info passed in the constructor.
	 */
	public EventRequestFileUpload.FileUploadInfoItemRequest getFileUploadInfo() {
		return fileUploadInfo;
	}

}
