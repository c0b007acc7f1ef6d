/*
 * Declares no methods; it types the user data handed back to download progress callbacks and holds
 * their stage enum.
 */
package com.tellenix.connect.client.interfaces;

public interface IDownloadUpdateStatusUserdata {
	
	public enum DownloadUpdateStage {
		DOWNLOAD_UPDATE_STAGE_IDLE,
		DOWNLOAD_UPDATE_STAGE_DOWNLOAD_START,
		DOWNLOAD_UPDATE_STAGE_DOWNLOADING,
		DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END,
		DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL,
		DOWNLOAD_UPDATE_STAGE_EXECUTION_START,
		DOWNLOAD_UPDATE_STAGE_EXECUTION_END		
	}

}
