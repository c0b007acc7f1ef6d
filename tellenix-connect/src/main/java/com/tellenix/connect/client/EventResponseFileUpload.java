package com.tellenix.connect.client;

import java.util.ArrayList;

/**
 * <code>EventResponseFileUpload</code> holds the file upload info returned after an
 * <code>EventRequestFileUpload</code>.
 * 
 *
 */
public class EventResponseFileUpload extends EventResponse {
	
	/**
	 * Keeps response items in the order they were added.
	 */
	private ArrayList<FileUploadInfoItemResponse> fileUploadInfoItems;

	/**
	 * This class represents one item in the file upload info response.
	 *
	 */
    public class FileUploadInfoItemResponse {
    	private int transactionID;
    	private String destServer;
    	/**
    	 * Raw integer overwrite flag from the server, not converted to FileUploadOverwriteOption.
    	 */
    	private int overwrite;
		
    	public FileUploadInfoItemResponse(int transactionID, String destServer, int overwrite) {
    		this.transactionID = transactionID;
    		this.destServer = destServer;
    		this.overwrite = overwrite;
    	}

    	public int getTransactionID() {
    		return transactionID;
    	}

    	public String getDestServer() {
    		return destServer;
    	}

    	public int getOverwrite() {
    		return overwrite;
    	}
    }
    
    /**
     * Creates an event response.
	 * @param type the type of event
     */
    public EventResponseFileUpload(int type) {
		super(type);
		fileUploadInfoItems = new ArrayList<FileUploadInfoItemResponse>();
	}
	
    /**
     * Adds a <code>FileUploadInfoItemResponse</code> to this object
     * @param transactionID transaction ID associated with the file upload item.
     * @param destServer the upload destination path on the server.
     * @param overwrite integer value indicating whether to overwrite an existing file on the server.
     */
    public void addFileUploadInfo(int transactionID, String destServer, int overwrite) {
		FileUploadInfoItemResponse fui = this.new FileUploadInfoItemResponse(transactionID, destServer, overwrite);
		fileUploadInfoItems.add(fui);
	}
    
    /**
     * Returns a list of <code>FileUploadInfoItemResponse</code> objects.
     * @return list of <code>FileUploadInfoItemResponse</code> objects.
     */
    public ArrayList<FileUploadInfoItemResponse> getFileUploadInfoItems() {
    	// Returns the internal list itself, so changes the caller makes show up in this response.
    	return fileUploadInfoItems;
    }
}
