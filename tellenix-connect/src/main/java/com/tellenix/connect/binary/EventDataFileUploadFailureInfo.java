/*
 * Builds the property map for one failed file upload, holding the upload's transaction id and its
 * client destination as an integer and a string property.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.EventRequestFileUpload;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Object encapsulating a failed file upload item for an event request.
 */
public class EventDataFileUploadFailureInfo extends Record.PropertyMap
{ 
    private int transactionId;
    private String destClient;
    
    public EventDataFileUploadFailureInfo(EventRequestFileUpload.FileUploadInfoItemRequest fileUploadItem)
    {
        this.destClient = fileUploadItem.getDestClient();
        
        // A null destination becomes the empty string, so the destination property is always
        // added, even when the upload has no client destination.
        if (destClient == null)
            this.destClient = "";
           
        this.transactionId = fileUploadItem.getTransactionID();

        addIntValue(SharedConstants.PropName.FILEUPLOAD_TRANSACTIONID, transactionId);
        addStringValue(SharedConstants.PropName.FILEUPLOAD_DEST_CLIENT, destClient);
    }
    
}
