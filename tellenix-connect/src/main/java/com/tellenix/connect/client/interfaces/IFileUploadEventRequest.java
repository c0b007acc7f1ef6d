package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

import java.util.ArrayList;

/**
 * Files are addressed by index, so removing one shifts the index of every later file.
 */
public interface IFileUploadEventRequest extends IEventRequest {
	
	/**
	 * Adds a file to be uploaded to the event request.
	 *
	 * @param file
	 * 		File to be added.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addFile(IFileUploadInfo file) throws FlxException;
	
	/**
	 * Adds a file to be uploaded to the event request.
	 *
	 * @param fileName
	 * 		Path of the local file to be uploaded; must not be null or empty.
	 * @param fileType
	 * 		Free-form type of the file; may be null.
	 * @param destClient
	 * 		Optional upload destination URL (ftp, ftps or http), tried before the one the server gives; may be null.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addFile(String fileName, String fileType, String destClient) throws FlxException;
	
	/**
	 * Removes a file from the event request.
	 *
	 * @param index
	 * 		Index to the file to be removed.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void removeFile(int index) throws FlxException;
	
	/**
	 *  Removes all files from the event request.
	 */
	public void clearFiles();
	
	/**
	 * Retrieves the number of files attached to the event.
	 *
	 * @return
	 * 		Number of files attached to the event.
	 */
	public int size();
	
	/**
	 * Gets the file information in the event request by its index.
	 *
	 * @param index
	 * 		Index of the file to be returned.
	 * 
	 * @return
	 * 		File instance.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public IFileUploadInfo getFile(int index) throws FlxException;
	
	/**
	 * Gets a collection of IFileUploadInfo describing the files to be uploaded.
	 *
	 * @return
	 * 		Collection of files in the event request.
	 */
	public ArrayList<IFileUploadInfo> getFiles();
		
}
