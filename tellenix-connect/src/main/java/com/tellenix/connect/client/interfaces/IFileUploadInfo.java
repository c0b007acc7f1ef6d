package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

import java.util.Collection;

/**
 * Custom attributes may share a name; removal by name reports whether at least one was removed.
 */
public interface IFileUploadInfo {	
	
	/**
	 * Adds a custom attribute to file upload information.
	 *
	 * @param attribute
	 * 		Custom attribute to be added.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addCustomAttribute(IFileUploadInfoCustomAttribute attribute) throws FlxException;
	
	/**
	 * Adds an integer-valued custom attribute to file upload information.
	 *
	 * @param key
	 * 		Key name of the custom attribute.
	 * @param value
	 * 		Int value of the custom attribute.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addCustomAttribute(String key, int value) throws FlxException;
	
	/** 
	 * Adds a string-valued custom attribute to file upload information.
	 *
	 * @param key
	 * 		Key name of the custom attribute.
	 * @param value
	 * 		String value of the custom attribute.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addCustomAttribute(String key, String value) throws FlxException;
	
	/**
	 * Removes a custom attribute from the file upload information.
	 *
	 * @param index
	 * 		Index of the custom attribute to be removed.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void removeCustomAttribute(int index) throws FlxException;
	
	/**
	 * Removes a custom attribute from the file upload information by name.
	 *
	 * @param key
	 * 		Key name of the custom attribute.
	 * 
	 * @return
	 *      true if (one of possibly many) items removed, else false (nothing was removed)
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public boolean removeCustomAttribute(String key) throws FlxException;
	
	/**
	 * Gets a custom attribute in the file upload information by its index.
	 *
	 * @param index
	 * 		Index of the custom attribute to retrieve.
	 * 
	 * @return
	 *      Custom attribute.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public IFileUploadInfoCustomAttribute getCustomAttribute(int index) throws FlxException;
	
	/**
	 * Gets the custom attribute of the file with the given name.
	 * If a matching custom attribute is not found, NULL is returned.
	 *
	 * @param key
	 * 		Key name of the custom attribute to retrieve.
	 * 
	 * @return
	 *      Custom attribute instance.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public IFileUploadInfoCustomAttribute getCustomAttribute(String key) throws FlxException;
	
	/**
	 * Returns a collection of the custom attributes in the file upload information.
	 *
	 * @return
	 * 		Collection of custom attribute instances.
	 */
	public Collection<IFileUploadInfoCustomAttribute> getCustomAttributes();
	
	/**
	 * Gets the number of custom attributes in the file upload information.
	 *
	 * @return
	 * 		The number of attributes that comprise the file custom attributes.
	 */
	public int getNumCustomAttributes();
	
	/**
	 * Removes all custom attributes from the file upload information.
	 */
	public void clearCustomAttributes();
	
	/**
	 * Sets the name of the file to be associated with this upload file object.
	 * This must be set to a valid filename.
	 *
	 * @param filename
	 * 		Name of the file.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setFileName(String filename) throws FlxException;
	
	/**
	 * Gets the name of the file to be associated with this upload file object.
	 *
	 * @return
	 * 		Filename.
	 * 
	 */
	public String getFileName();
	
	/**
	 * Gets the file size.
	 * If the file does not exist, -1 is returned.
	 *
	 * @return
	 * 		Filesize in bytes.
	 * 
	 */
	public long getFileSize();
	
	/**
	 * Sets the value of the type associated the object.
	 * Type is an optional user defined field that may be used to categorize
	 * files being upload for organizational purposes on the server.
	 * The type is not used by the client in any way but is reported to
	 * the server such that records or database tables may be processed properly.
	 *
	 * @param type
	 * 		User defined type string.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setFileType(String type) throws FlxException;
	
	/**
	 * Gets the value of the user defined type associated the file.
	 * This value may be set at any time before the file is uploaded.
	 *
	 * @return
	 * 		Client-specified information about file type.
	 * 
	 */
	public String getFileType();
	
	/**
	 * Sets the relative path to a file location into where the file will be uploaded at the File Upload server.
	 * This is optional.
	 * If not specified, the file is uploaded into the main directory of the File Upload server.
	 *
	 * @param clientDest
	 * 		A uploaded-relative pathname desired file location.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setDestClient(String clientDest) throws FlxException;
	
	/**
	 * Gets the client-specified desired server-relative file location.
	 *
	 * @return
	 * 		A server-relative pathname string (may be NULL) of the server location where the file is requested to be uploaded.
	 * 
	 */
	public String getDestClient();
	
	/**
	 * Gets the actual location on the server where the file uploaded.
	 * This value may differ from the file location requested by the client for a variety of reasons.
	 *
	 * @return
	 * 		Actual filepath of the uploaded file.
	 * 
	 */
	public String getDestServer();
	
	/**
	 * Gets the server-specified convenience location of the uploaded file.
	 * This may be a directly accessible HTTP URL or some other type of reference at the server.
	 *
	 * @return
	 * 		Destination location of the uploaded file.
	 * 
	 */
	public String getDestUploaded();
	
	/**
	 * Sets the filepath to where the file resides in the Custom Module.
	 *
	 * @param customPath
	 * 		Filepath in custom module.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setCustomPath(String customPath) throws FlxException;
	
	/**
	 * Gets the filepath to where the file resides in the Custom Module.
	 *
	 * @return
	 * 		Filepath to the file inside the Custom Module.
	 * 
	 */
	public String getCustomPath();
	
	/**
	 * Sets the filepath of where the file should to be placed in the Custom Module.
	 *
	 * @param  customFileName
	 * 		Custom file name to be set.
	 * 
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setCustomFilename(String customFileName) throws FlxException;
	
	/**
	 * Gets the filepath of where the file should to be placed in the Custom Module.
	 *
	 * @return
	 * 		Custom file name.
	 * 
	 */
	public String getCustomFilename();
	
	/**
	 * Gets the transaction ID associated with the file upload.
	 *
	 * @return
	 * 		Transaction ID, a pseudo-random 32bit integer generated at creation time (preferred ID).
	 * 
	 */
	public int getTransactionID();
	
	/**
	 * Sets the value of the user defined overwrite option associated the file.
	 * This value may be set at any time before the file is uploaded.
	 * This field is enabled only if the server supports it.
	 * If the Overwrite option is set to OVERWRITE_USE_SERVER_SETTING
	 * and the Server supports Upload Setting, the Overwrite option setting of Upload Server is used, else Overwrite is used as default.
	 *
	 * @param overwrite
	 *  	User defined overwrite option string.
	 * 
	 */
	public void setOverwrite(FileUploadOverwriteOption overwrite);
	
	/**
	 * Gets the value of the user defined overwrite option associated the file.
	 * This value may be set at any time before the file is uploaded.
	 *
	 * @return
	 *  	Client-specified information about file overwrite.
	 * 
	 */
	public FileUploadOverwriteOption getOverwrite();
	
	/**
	 * Used to specify file upload 'overwrite' settings.
	 */
	public enum FileUploadOverwriteOption {
		/**
		 * Only when OVERWRITE_USE_SERVER_SETTING is chosen and the server supports upload settings
		 * does the server's own option apply; otherwise the default overwrite behaviour is used.
		 */
		OVERWRITE_USE_SERVER_SETTING,
		OVERWRITE_DEFAULT,
		OVERWRITE_ALWAYS,
		OVERWRITE_NEVER
	}
	
}
