package com.tellenix.connect.client;

import com.tellenix.connect.client.Exceptions.BadParameterException;
import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IFileUploadEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IFileUploadInfoCustomAttribute;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * <code>EventRequestFileUpload</code> is the event request class used to send file upload info for a list of files.
 */
public class EventRequestFileUpload extends EventRequest implements IFileUploadEventRequest {
	
	/**
	 * Holds only FileUploadInfoItemRequest instances, because addFile casts every item to that
	 * class; the list is returned by getFiles itself, so callers that change it change this event.
	 */
	private ArrayList<IFileUploadInfo> files;
	
	/**
	 * This class holds the file upload info for one file to be uploaded. 
	 *
	 */
    public class FileUploadInfoItemRequest implements IFileUploadInfo {
    	private String fileName;
    	private long fileSize;
    	private String fileType;
    	private String destClient;
    	private String destServer;
    	private String destUploaded;
    	private String customPath;
    	private String customFilename;
    	/**
    	 * Starts as OVERWRITE_USE_SERVER_SETTING from the constructor; setOverwrite accepts null
    	 * without a check.
    	 */
    	private FileUploadOverwriteOption overwrite;
    	private int transactionID;
    	/**
    	 * Keyed by the attribute name in upper case, so names that differ only in case share one
    	 * entry and the later add replaces the earlier one.
    	 */
    	private HashMap<String, IFileUploadInfoCustomAttribute> customAttributes;
    	
    	/**
    	 * This class holds one custom attribute of a file to be uploaded. 
    	 *
    	 */
    	public class FileUploadInfoCustomAttributeItem implements IFileUploadInfoCustomAttribute {
    		private String name;
    		private int type;
    		private String stringValue;
    		private int intValue;
    		private int size;
    		
    		/**
    		 * The enclosing file item that created this attribute; it is set in both constructors
    		 * and is never read.
    		 */
    		private FileUploadInfoItemRequest owner;

    		public FileUploadInfoCustomAttributeItem(String name, String stringValue) throws FlxException {
    			owner = FileUploadInfoItemRequest.this;
    			if (name == null || name.isEmpty()) {
    				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME);
    				throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME, name);
    			}
    			if (stringValue == null || stringValue.isEmpty()) {
    				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_VALUE);
    				throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_VALUE, stringValue);
    			}
    			this.name = name; 
    			type = SharedConstants.PropName.CUST_ATTR_TYPE_STR.getId(); // string
    			this.stringValue = stringValue;
    			// Size is the character count of the string value, e.g. "abc" gives 3.
    			this.size = this.stringValue.length();
    			intValue = 0;
    		}
    		
    		public FileUploadInfoCustomAttributeItem(String name, int intValue) throws FlxException {
    			owner = FileUploadInfoItemRequest.this;
    			if (name == null || name.isEmpty()) {
    				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME);
    				throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME, name);
    			}
    			this.name = name; 
    			type = SharedConstants.PropName.CUST_ATTR_TYPE_INT.getId(); // integer
    			stringValue = null;
    			// Size is the length of the decimal text of the value, counting a minus sign, e.g.
    			// 42 gives 2 and -7 gives 2.
    			size = String.valueOf(intValue).length();
    			this.intValue = intValue;
    		}

    		/**
    		 * Returns the name of the custom attribute.
    		 */
    		@Override
    		public String getName() {
    			return name;
    		}

    		/**
    		 * Returns the type of the custom attribute.
    		 */
    		@Override
    		public int getType() {
    			return type;
    		}

    		/**
    		 * Returns the string value of the custom attribute or null if the attribute was created with an integer value.
    		 */
    		@Override
    		public String getStringValue() {
    			return stringValue;
    		}

    		/**
    		 * Returns the integer value of the custom attribute or 0 if the attribute was created with a string value.
    		 */
    		@Override
    		public int getIntValue() {
    			return intValue;
    		}
    		
    		public int getSize() {
    			return size;
    		}
    		
    		/**
    		 * Sets the value of an custom attribute which contains a string value.
    		 */
    		public void setValue(String stringValue) throws FlxException {
    			// A string value has the same non-empty rule as in the constructor; on failure the
    			// old value and type are kept.
    			if (stringValue == null || stringValue.isEmpty()) {
    				product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_VALUE);
    				throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_VALUE, stringValue);
    			}
    			this.stringValue = stringValue;
    			this.size = this.stringValue.length();
    			intValue = 0;

    			type = SharedConstants.PropName.CUST_ATTR_TYPE_STR.getId(); // string
    		}

    		/**
    		 * Sets the value of an custom attribute which contains an integer value.
    		 */
    		public void setValue(int intValue) {
    			this.intValue = intValue;
    			stringValue = null;
    			size = String.valueOf(intValue).length();

    			type = SharedConstants.PropName.CUST_ATTR_TYPE_INT.getId(); // integer
    		}
    	} // END of class FileUploadInfoCustomAttributeItem implements IFileUploadInfoCustomAttribute

    	/**
    	 * Only fileName is validated; fileType and destClient may be null or empty here, although
    	 * their setters reject such values.
    	 */
    	public FileUploadInfoItemRequest(String fileName, String fileType, String destClient) throws FlxException {
    		if (fileName == null || fileName.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILENAME);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILENAME, fileName);
    		}
    		this.fileName = fileName;
    		this.fileType = fileType;
    		// The size is read from the file system once, at construction. A file that does not
    		// exist yields 0, and setFileName later does not update the size.
    		this.fileSize = new File(fileName).length();
    		this.destClient = destClient;
    		overwrite = FileUploadOverwriteOption.OVERWRITE_USE_SERVER_SETTING;
    		customAttributes = new HashMap<String, IFileUploadInfoCustomAttribute>();
    	}
    	
    	/**
    	 * Adds a custom attribute to the file upload info.
    	 * @param attribute an instance of a class that implements the <code>IFileUploadInfoCustomAttribute</code> interface
    	 * @throws FlxException if <code>attribute</code> is null
    	 */
    	public void addCustomAttribute(IFileUploadInfoCustomAttribute attribute) throws FlxException {
    		if (attribute == null) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_INFO_CUSTOM_ATTRIBUTE);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_INFO_CUSTOM_ATTRIBUTE, attribute);
    		}
    		// getName is called without a null check, so an attribute that returns a null name
    		// fails here with a NullPointerException instead of a BadParameterException.
    		customAttributes.put(attribute.getName().toUpperCase(), attribute);
    	}
    	
    	/**
    	 * Adds a custom attribute (containing an integer value) to the file upload info.
    	 * @param name the name of the custom attribute
    	 * @param intValue the value of the custom attribute
    	 * @throws FlxException if <code>name</code> is null or an empty string
    	 */
    	public void addCustomAttribute(String name, int intValue) throws FlxException {
    		FileUploadInfoCustomAttributeItem item = this.new FileUploadInfoCustomAttributeItem(name, intValue);
    		addCustomAttribute(item);
    	}
    	
    	/**
    	 * Adds a custom attribute (containing a string value) to the file upload info.
    	 * @param name the name of the custom attribute
    	 * @param stringValue the value of the custom attribute
    	 * @throws FlxException if <code>name</code> or <code>stringValue</code> is null or an empty string
    	 */
    	public void addCustomAttribute(String name, String stringValue) throws FlxException {
    		FileUploadInfoCustomAttributeItem item = this.new FileUploadInfoCustomAttributeItem(name, stringValue);
    		addCustomAttribute(item);
    	}

    	/**
    	 * Returns the filename of this file that should be uploaded.
    	 */
    	@Override
    	public String getFileName() {
    		return fileName;
    	}

    	/**
    	 * Returns the file size of this file that should be uploaded.
    	 */
    	@Override
    	public long getFileSize() {
    		return fileSize;
    	}

    	/**
    	 * Returns the file type of this file that should be uploaded.
    	 */
    	@Override
    	public String getFileType() {
    		return fileType;
    	}

    	/**
    	 * Returns the destination client directory for this file.
    	 */
    	@Override
    	public String getDestClient() {
    		return destClient;
    	}

    	/**
    	 * Sets the filename of this file that should be uploaded. <br/>
    	 * Note that an exception is thrown if <code>fileName</code> is null or an empty string.
    	 * @param fileName file name 
    	 * @throws FlxException if <code>fileName</code> is null or an empty string
    	 */
    	public void setFileName(String fileName) throws FlxException {
    		if (fileName == null || fileName.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILENAME);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILENAME, fileName);
    		}
    		this.fileName = fileName;
    	}

    	/**
    	 * Sets the type of this file that should be uploaded. 
    	 * Note that an exception is thrown if <code>fileType</code> is null or an empty string.
    	 * @param fileType file type 
    	 * @throws FlxException if <code>fileType</code> is null or an empty string
    	 */
    	public void setFileType(String fileType) throws FlxException {
       		if (fileType == null || fileType.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILETYPE);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_EVENT_FILETYPE, fileType);
    		}
    		this.fileType = fileType;
    	}

    	/**
    	 * Sets the client-side destination directory for this file.
    	 * Note that an exception is thrown if <code>destClient</code> is null or an empty string.
    	 * @param destClient client-side destination directory 
    	 * @throws FlxException if <code>destClient</code> is null or an empty string
    	 */
    	public void setDestClient(String destClient) throws FlxException {
        	if (destClient == null || destClient.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_EVENT_DEST_CLIENT);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_EVENT_DEST_CLIENT, destClient);
    		}
    		this.destClient = destClient;
    	}

    	/**
    	 * Returns the destination server directory assigned to this file. 
    	 */
    	public String getDestServer() {
    		return destServer;
    	}

    	/**
    	 * Sets the destination server directory assigned to this file.
    	 * @param destServer destination server directory 
    	 */
    	public void setDestServer(String destServer) {
    		this.destServer = destServer;
    	}

    	/**
    	 * Returns the destination server directory of the uploaded file.
    	 */
    	public String getDestUploaded() {
    		return destUploaded;
    	}

    	/**
    	 * Sets the destination server directory of the uploaded file.
    	 * @param destUploaded destination server directory
    	 */
    	public void setDestUploaded(String destUploaded) {
    		this.destUploaded = destUploaded;
    	}

    	/**
    	 * Sets the custom upload directory for this file.
    	 * Note that an exception is thrown if <code>customPath</code> is null or an empty string.
    	 * @param customPath directory
    	 * @throws FlxException if <code>customPath</code> is null or an empty string
    	 */
    	public void setCustomPath(String customPath) throws FlxException {
        	if (customPath == null || customPath.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_PATH);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_PATH, customPath);
    		}
    		this.customPath = customPath;
    	}

    	/**
    	 * Returns the custom upload directory for this file. 
    	 */
    	@Override
    	public String getCustomPath() {
    		return customPath;
    	}

    	/**
    	 * Sets the custom name for this file when it is uploaded.
    	 * Note that an exception is thrown if <code>customFilename</code> is null or an empty string.
    	 * @param customFilename name
    	 * @throws FlxException if <code>customFilename</code> is null or an empty string
    	 */
    	public void setCustomFilename(String customFilename) throws FlxException {
    		if (customFilename == null || customFilename.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_FILENAME);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_FILENAME, customFilename);
    		}
    		this.customFilename = customFilename;
    	}

    	/**
    	 * Returns the custom name for this file when it is uploaded. 
    	 */
    	@Override
    	public String getCustomFilename() {
    		return customFilename;
    	}
		
		/**
		 * Returns a live view of the map values in hash order, not in insertion order; removals
		 * through the view also change this item.
		 */
		@Override
		public Collection<IFileUploadInfoCustomAttribute> getCustomAttributes() {
			return customAttributes.values();
		}
		
		/**
		 * Removes an custom attribute from this collection.
		 * @param index index of the custom attribute to be removed
		 * @throws FlxException if the index is out of range
		 */
		public void removeCustomAttribute(int index) throws FlxException {
			// index must be in range
			if (index < 0 || index >= customAttributes.size()) {
    			product.log(Level.FINE, strings.ERROR_DESC_INVALID_VALUE + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_INDEX);
        		throw new BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_INDEX, index);
			}
			// get the nth custom attribute
			IFileUploadInfoCustomAttribute iCA = null;
			// "Index" counts positions in HashMap iteration order, which does not follow the order
			// of adds and can change after any put or remove.
			Iterator<Map.Entry<String, IFileUploadInfoCustomAttribute>> iter = customAttributes.entrySet().iterator();
			int i = 0;
			// The loop stops after index + 1 steps, so iCA ends as the entry at position index;
			// the range check above keeps iCA from being null.
			while (iter.hasNext() && i <= index) {
				iCA = iter.next().getValue(); 
				i++;
			}
			// The key is rebuilt from the attribute's current name, the same way
			// addCustomAttribute builds it.
			String key = iCA.getName().toUpperCase();
			customAttributes.remove(key);
		}

		/**
		 * Clears the collection of custom attributes.
		 */
		public void clearCustomAttributes() {
			customAttributes.clear();
		}

		/**
		 * Returns the <code>IFileUploadInfoCustomAttribute</code> at the given index.
		 * @param index index of the <code>IFileUploadInfoCustomAttribute</code> to return
		 * @return <code>IFileUploadInfoCustomAttribute</code> at the given index
		 * @throws FlxException if the index is out of range 
		 */
		public IFileUploadInfoCustomAttribute getCustomAttribute(int index) throws FlxException {
			// index must be in range
			if (index < 0 || index >= customAttributes.size()) {
    			product.log(Level.FINE, strings.ERROR_DESC_INVALID_VALUE + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_INDEX);
        		throw new BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_INDEX, index);
			}
			// get the nth custom attribute
			IFileUploadInfoCustomAttribute iCA = null;
			// Uses the same HashMap iteration order as removeCustomAttribute(int), so one index
			// chooses the same entry in both while the map stays unchanged.
			Iterator<Map.Entry<String, IFileUploadInfoCustomAttribute>> iter = customAttributes.entrySet().iterator();
			int i = 0;
			while (iter.hasNext() && i <= index) {
				iCA = iter.next().getValue(); 
				i++;
			}
			return iCA;
		}

		/**
		 * Removes an custom attribute from this collection.
		 * @param name name of the custom attribute to be removed
		 * @return true if an attribute with this name was removed
		 * @throws FlxException if <code>name</code> is null or an empty string
		 */
		public boolean removeCustomAttribute(String name) throws FlxException {
			if (name == null || name.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME, name);
			}
			IFileUploadInfoCustomAttribute iCA;
			// The lookup is case-insensitive because keys are stored in upper case.
			if ((iCA = customAttributes.remove(name.toUpperCase())) == null) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Returns the custom attribute with specified name, or null if there is none.
		 * @param name name of the custom attribute to be returned. <code>Name</code> must not be null.
		 * @throws FlxException if <code>name</code> is null or an empty string
		 */
		public IFileUploadInfoCustomAttribute getCustomAttribute(String name) throws FlxException {
			IFileUploadInfoCustomAttribute iCA;
			if (name == null || name.isEmpty()) {
    			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME);
        		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_CUSTOM_ATTR_NAME, name);
			}
			// The empty check only skips the lookup; get would return null on an empty map as
			// well.
			if (!customAttributes.isEmpty()) {
				iCA = customAttributes.get(name.toUpperCase());
			} else {
				iCA = null;
			}
			return iCA;
		}

		/**
		 * Returns the number of custom attributes.
		 */
		public int getNumCustomAttributes() {
			return customAttributes.size();
		}
		
		public void setOverwrite(FileUploadOverwriteOption overwrite) {
			this.overwrite = overwrite;
		}
		
		public FileUploadOverwriteOption getOverwrite() {
			return overwrite;
		}

		public void setTransactionID(int transactionID) {
			this.transactionID = transactionID;
		}

		@Override
		public int getTransactionID() {
			return transactionID;
		}
	} // END of class FileUploadInfoItemRequest implements IFileUploadInfo

    /**
     * Creates a <code>EventRequestFileUpload</code> for a <code>IProduct</code>.
	 * @param product calling product 
     * @param settings object passed with the constructor
     * @throws FlxException if the event request cannot be created
     */
    public EventRequestFileUpload(IProduct product, ICommSettings settings) throws FlxException {
        // The event type id tells the base EventRequest that this is a file upload event.
        super(SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId(), product, settings);
        files = new ArrayList<IFileUploadInfo>();
    }
    
    /**
     * Adds a file upload info item to this event.
     * @param fileUploadInfo the <code>IFileUploadInfo</code> instance to add
     * @throws FlxException if <code>fileUploadInfo</code> is null
     */
    public void addFile(IFileUploadInfo fileUploadInfo) throws FlxException {
    	if (fileUploadInfo == null) {
			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_FILE_UPLOAD_EVENT_INFO);
    		throw new BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_FILE_UPLOAD_EVENT_INFO, fileUploadInfo);
    	}
    	// Any IFileUploadInfo implementation other than FileUploadInfoItemRequest causes a
    	// ClassCastException here, not a BadParameterException.
    	files.add((FileUploadInfoItemRequest)fileUploadInfo);
    }
    
    /**
     * Adds a file upload info item to this event.
     * @param fileName file name
     * @param fileType file type
     * @param destClient the client-side destination directory for the file
     * @throws FlxException if <code>fileName</code> is null or an empty string
     */
    public void addFile(String fileName, String fileType, String destClient) throws FlxException {
    	// Inner-class instance bound to this event; its constructor rejects a null or empty
    	// fileName before anything is added.
    	FileUploadInfoItemRequest fileUploadInfo = this.new FileUploadInfoItemRequest(fileName, fileType, destClient);
    	addFile(fileUploadInfo);
    }

    /**
     * Removes the specified item from the list of upload files for this event.
     * @param index the index of the item to be removed from {@link #files}.
     * @throws FlxException if <code>index</code> is out of range (index < 0 || index >= size()). 
     */
    public void removeFile(int index) throws FlxException {
    	// ArrayList range errors become BadParameterException so that callers only deal with
    	// FlxException.
    	try {
    		files.remove(index);
    	}
    	catch (IndexOutOfBoundsException aex) {
			product.log(Level.FINE, strings.ERROR_DESC_INVALID_VALUE + " " + strings.ENTITY_NAME_FILE_UPLOAD_FILE_INFO_INDEX);
    		throw new BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_FILE_UPLOAD_FILE_INFO_INDEX, index);
    	}
    }
    
    /**
     * Removes the list of upload files for this event.
     */
    public void clearFiles() {
    	files.clear();
    }
    
    /**
     * Returns the number of items in the list of upload files for this event.
     */
    public int size() {
    	return files.size();
    }
    
    /**
     * Returns the specified item from the list of upload files for this event.
     * @param index index of the item to be returned
     * @return a <code>IFileUploadInfo</code> object in the list of upload files
     * @throws FlxException if <code>index</code> is out of range (index < 0 || index >= size()).
     */
    public IFileUploadInfo getFile(int index) throws FlxException {
		// Same conversion of out-of-range indexes as in removeFile.
		try {
			return files.get(index);
		}
		catch (IndexOutOfBoundsException aex) {
			product.log(Level.FINE, strings.ERROR_DESC_INVALID_VALUE + " " + strings.ENTITY_NAME_FILE_UPLOAD_FILE_INFO_INDEX);
    		throw new BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_FILE_UPLOAD_FILE_INFO_INDEX, index);
		}
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    @Override
    public ArrayList<IFileUploadInfo> getFiles() {
    	return files;
    }
}
