package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * Implementations report progress through the callback and may stop in a paused state that
 * resumeDownload continues.
 */
public interface IDownload {
	
	/**
	 * Size of buffer used for storing downloaded bytes.
	 */
	public final int DOWNLOAD_BUFFER_SIZE = 4096;
	
	/** 
	 * Download a resource from a given URL to a given storage directory.
	 *
	 * @param targetDir
	 *      Directory the file is downloaded into; null or empty uses the notification's local directory, or else the storage path.
	 * @param fileName
	 *      Name for the downloaded file; null, empty or an invalid name keeps the name from the server (Content-Disposition header, else the download URL).
	 * @param callback
	 *      Function to call periodically to report download progress status in real-time.
	 * @param callbackData
	 *      This data will be passed back to user when the callback function is called.
	 *
	 * @return Filepath to downloaded resource.
	 * 
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public String download(String targetDir, String fileName, IDownloadUpdateStatusCallback callback, IDownloadUpdateStatusUserdata callbackData) throws FlxException;
	
	/** 
	 * Download a resource from a given URL to a given storage directory and executes it.
	 *
	 * @param targetDir
	 *      Directory the file is downloaded into; null or empty uses the notification's local directory, or else the storage path.
	 * @param fileName
	 *      Name for the downloaded file; null, empty or an invalid name keeps the name from the server (Content-Disposition header, else the download URL).
	 * @param callback
	 *      Function to call periodically to report download progress status in real-time.
	 * @param callbackData
	 *      This data will be passed back to user when the callback function is called.
	 *
	 * @return Filepath to downloaded resource.
	 * 
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public String downloadAndExecute(String targetDir, String fileName, IDownloadUpdateStatusCallback callback, IDownloadUpdateStatusUserdata callbackData) throws FlxException;
	
	/**
	 * Resumes previously paused download.
	 *
	 * @return Filepath to downloaded resource.
	 * 
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public String resumeDownload() throws FlxException;
	
	/**
	 * Indicate if a download is in a paused state.
	 *
	 * @return Flag indicator of download state.
	 */
	public boolean isDownloadPaused();
	
	/**
	 * Sentinel values indicating the status of a download request.
	 */
	public enum NotificationDownloadStatus {
		    /** 
			 * New deliveries without a status.
			 */
		    NOTIFICATION_STATUS_DOWNLOAD_START,
		    /** 
			 * After download was completed successfully.
			 */            
			NOTIFICATION_STATUS_DOWNLOAD_SUCCESS,
			/** 
			 * After download failed to occur with some error.
			 */
			NOTIFICATION_STATUS_DOWNLOAD_FAILURE,
			/** 
			 * After install began.
			 */
			NOTIFICATION_STATUS_INSTALL_START,
			/** 
			 * After install concluded.
			 */
			NOTIFICATION_STATUS_INSTALL_COMPLETE,
			/** 
			 * After download was rejected because the signature on the
			 * download did not match its signature shared on the portal.
			 */
			NOTIFICATION_STATUS_SIGNATURE_CHECK_FAILURE,
			/** 
			 * After Notification has been received and marked as message read but the hide date has not yet been reached.
			 */
			NOTIFICATION_STATUS_MSG_READ,
			/** 
			 * After an Alert message is dismissed by the user or if Alert is a notification that has been delivered but its 
			 * download window has not yet opened.
			 */            
			NOTIFICATION_STATUS_MSG_HIDDEN,
			/** 
			 * When notification has been delivered for the first time.
			 */            
			NOTIFICATION_STATUS_MSG_DELIVERED            
	};

	/**
	 * Error values reported for a download request.
	 */
	public enum NotificationDownloadError {
		    /** 
			 * No error.
			 */
		    NOTIFICATION_ERR_NONE,
		    /** 
			 * Unspecified exception.
			 */            
			NOTIFICATION_ERR_SERVER_EXCEPTION,
			/** 
			 * Authentication failed.
			 */
			NOTIFICATION_ERR_SERVER_AUTH,
			/** 
			 * Profile update error.
			 */
			NOTIFICATION_ERR_PROFILE_UPDATE,
			/** 
			 * Server internal error.
			 */
			NOTIFICATION_ERR_SERVER_INTERNAL,
			/** 
			 * Invalid product.
			 */
			NOTIFICATION_ERR_INVALID_PRODUCT,
			/** 
			 * Invalid product version.
			 */
			NOTIFICATION_ERR_INVALID_VERSION,
			/** 
			 * Client internal error.
			 */
			NOTIFICATION_ERR_CLIENT_INTERNAL,
			/** 
			 * Unable to communicate.
			 */
			NOTIFICATION_ERR_CLIENT_COMM,
			/** 
			 * Installation failed.
			 */
			NOTIFICATION_ERR_CLIENT_INSTALL_FAIL,
			/** 
			 * Installation cancelled.
			 */
			NOTIFICATION_ERR_CLIENT_INSTALL_CANCEL,
			/** 
			 * Bad manifest file.
			 */
			NOTIFICATION_ERR_CLIENT_BAD_MANIFEST,
			/** 
			 * Signature on the file does not match its signature shared on the portal.
			 */
			NOTIFICATION_ERR_FILE_DOWNLOAD_BAD_SIGNATURE
	};
 
	/**
	 * Possible categories of a client notification.
	 */
	public enum NotificationPackageType {
		/**
		 * Order matters if these values are mapped by ordinal from an integer package type;
		 * inserting or reordering entries would shift every later value.
		 */
		NOTIFICATION_PKGTYPE_UNKNOWN,
		NOTIFICATION_PKGTYPE_SINGLEFILE,
		NOTIFICATION_PKGTYPE_OCI6,
		NOTIFICATION_PKGTYPE_WINMSP,
		NOTIFICATION_PKGTYPE_OCI7,
		NOTIFICATION_PKGTYPE_WINMSI,
		NOTIFICATION_PKGTYPE_JAR,
		NOTIFICATION_PKGTYPE_WEB,
		NOTIFICATION_PKGTYPE_OTHER,
		/**
		 * This enum carries an UNUSED entry that the INotification package type enum lacks, so the
		 * two enums' ordinals differ from FILESYNC onward.
		 */
		NOTIFICATION_PKGTYPE_UNUSED,
		NOTIFICATION_PKGTYPE_FILESYNC,
		NOTIFICATION_PKGTYPE_MANIFEST
	};
}
