package com.tellenix.connect.client.interfaces;

/**
 * The return value of the callback steers the download: continue, cancel or pause.
 */
public interface IDownloadUpdateStatusCallback {
	
	/** 
	 * Callback for update status function called by the library.
	 * This is called during a download requested through a 'Download' or 'Download and Execute' call.
	 *
	 * @param currentState
	 *      The current update stage of an operation.
	 * @param bytesTransferred
	 *      Number of bytes already downloaded.
	 * @param totalByteCount
	 *      Size of the file being downloaded.
	 * @param callbackData
	 *      User data passed in the call to {@link IDownload#download(String, String, IDownloadUpdateStatusCallback, IDownloadUpdateStatusUserdata)}
	 *      or {@link IDownload#downloadAndExecute(String, String, IDownloadUpdateStatusCallback, IDownloadUpdateStatusUserdata)}.
	 *
	 * @return
	 * 		FLC_UPDATE_STATUS_RETURN_CONTINUE, if operation will continue.
	 * 		FLC_UPDATE_STATUS_RETURN_CANCEL, if operation will cancel.
	 * 		FLC_UPDATE_STATUS_RETURN_PAUSE, if operation will pause.
	 */
	public DownloadUpdateStatusCallbackReturnType downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage currentState, long bytesTransferred, long totalByteCount, IDownloadUpdateStatusUserdata callbackData);
	
	/**
	 * A PAUSE result is expected to leave the download resumable, as reported by isDownloadPaused.
	 */
	public enum DownloadUpdateStatusCallbackReturnType {
		/** Continue download operation. */
		FLC_UPDATE_STATUS_RETURN_CONTINUE,
		/** Cancel operation. */
		FLC_UPDATE_STATUS_RETURN_CANCEL,
		/** Pause operation. */
		FLC_UPDATE_STATUS_RETURN_PAUSE
	};

}
