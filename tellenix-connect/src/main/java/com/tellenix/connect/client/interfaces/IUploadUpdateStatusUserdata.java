/*
 * Types the upload callback user data and holds its stage enum.
 */
package com.tellenix.connect.client.interfaces;

public interface IUploadUpdateStatusUserdata {
	
	public enum UploadUpdateStage {
		UPLOAD_STAGE_IDLE,
		UPLOAD_STAGE_START,
		UPLOAD_STAGE_UPLOADING,
		UPLOAD_STAGE_END,
		UPLOAD_STAGE_UPLOAD_FAIL
	}

}
