package com.tellenix.connect.client.interfaces;

/**
 * Called per file during handleEvent; the return value continues, cancels or pauses the upload.
 */
public interface IUploadUpdateStatusCallback {
	
	/** 
	 * Callback for upload update status function called by the library.
	 * This is called during a file upload through a 'Report Data' call.
	 *
	 * @param currentState
	 *      Enumerated stage of the current upload operation. 
	 * @param fileUploadInfo
	 *      File Upload Info instance.
	 * @param bytesTransferred
	 *      Number of bytes already transferred.
	 * @param totalByteCount
	 *      Size of the file being uploaded.
	 * @param userData
	 *      User data passed in the call to {@link IProduct#handleEvent(IEventRequest, IUploadUpdateStatusUserdata, IUploadUpdateStatusCallback)}.
	 *
	 * @return
	 * 		FLC_UPLOAD_STATUS_RETURN_CONTINUE, if operation will continue.
	 * 		FLC_UPLOAD_STATUS_RETURN_CANCEL, if operation will cancel.
	 * 		FLC_UPLOAD_STATUS_RETURN_PAUSE, if operation will pause.
	 */
	public UploadUpdateStatusCallbackReturnType uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage currentState, IFileUploadInfo fileUploadInfo, long bytesTransferred, long totalByteCount, IUploadUpdateStatusUserdata userData);
	
	/**
	 * Mirrors the download return type but is a separate enum, so the two are not interchangeable.
	 */
	public enum UploadUpdateStatusCallbackReturnType {
		/** Continue upload operation. */
		FLC_UPLOAD_STATUS_RETURN_CONTINUE,
		/** Cancel operation. */
		FLC_UPLOAD_STATUS_RETURN_CANCEL,
		/** Pause operation. */
		FLC_UPLOAD_STATUS_RETURN_PAUSE	
	};

}
