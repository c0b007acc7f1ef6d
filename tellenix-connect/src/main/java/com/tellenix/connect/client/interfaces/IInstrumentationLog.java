package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * Size and entry count cover only entries not yet uploaded; the upload method adjusts them after a
 * sync.
 */
public interface IInstrumentationLog {
	
	/**
	 * Gets the size of the instrumentation log in bytes.
	 * This number represents the sum of the file entry lengths not waiting for upload.
	 *
	 * @return
	 * 		Log size.
	 */
	public long getSize();
	
	/**
	 * Gets the number of individual entries the instrumentation log.
	 * This number represents the count of entries that have not yet been uploaded.
	 *
	 * @return
	 * 		Number of entries in log.
	 */
	public int getNumEntries();
	
	/**
	 * Writes an event to the instrumentation log.
	 *
	 * @param details
	 * 		Event details to write to the log.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void write(IInstrumentationEvent details) throws FlxException;
	
	/**
	 * Used by a sync operation from {@link IProduct} to update the log.
	 * This should not be used it by the test harness.
	 * Public just so the {@link IProduct} can call.
	 * This method does not represent any functionality available to the client.
	 *
	 * @param uploadedBytes
	 * 		Number of bytes uploaded to update the log.
	 * @param numUploaded
	 * 		Number of items uploaded to update the log.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void upload(long uploadedBytes, int numUploaded) throws FlxException;

	/** 
	 * Used in upload  progress callbacks. Internal use only.
	 * Should not be used by client test harness.
	 *
	 * @return Number of Bytes Uploaded.
	 */
	public long getUploadSize();
	
	/** 
	 * Used in upload  progress callbacks. Internal use only.
	 * Should not be used by client test harness.
	 *
	 * @return Number of Entries Uploaded.
	 */
	public int getUploadNumEntries();
	
	/**
	 * Gets the filepath of the instrumentation log.
	 * This does not test client interfaces.
	 * This function is used for test harness verification and access purposes only.
	 *
	 * @return Filepath of the instrumentation log.
	 */
	public String getFilepath();
	
}
