package com.tellenix.connect.binary;

import com.tellenix.connect.client.EventRequestFileUpload;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Object encapsulating a successful file upload item for an event request.
 */
public class EventDataFileUploadSuccessInfo extends Record.PropertyMap
{
    final class FileSize extends Record.PropertyMap
    {
        /**
         * Creates File Size from its upper and lower 32 bit values.
         *
         * @param high 32 bits with upper portion of file size.
         * @param low  32 bits with lower portion of file size.
         */
        public FileSize(int high, int low)
        {
            addIntValue(SharedConstants.PropName.FILEUPLOAD_FILESIZE_HIGH, high);
            addIntValue(SharedConstants.PropName.FILEUPLOAD_FILESIZE_LOW, low);
        }
    }
    
    private int transactionId;
    private FileSize fileSize;
    private String destClient;
    
    /**
     * @param fileUploadItem
     */
    public EventDataFileUploadSuccessInfo(EventRequestFileUpload.FileUploadInfoItemRequest fileUploadItem)
    {
        // Uses the destination where the file was uploaded, not getDestClient(), and does not
        // replace null.
        this.destClient = fileUploadItem.getDestUploaded();
        this.transactionId = fileUploadItem.getTransactionID();
        
        // File Size - extract upper and lower 32 bit values
        long size = fileUploadItem.getFileSize();
        // The size is split into high and low 32-bit ints, e.g. 4294967297 gives high 1 and low 1.
        int fszHigh = (int) (size >> 32);
        int fszLow = (int) size;
        this.fileSize = new FileSize(fszHigh, fszLow);
        
        addIntValue(SharedConstants.PropName.FILEUPLOAD_TRANSACTIONID, transactionId);
        addStringValue(SharedConstants.PropName.FILEUPLOAD_DEST_CLIENT, destClient);
        // Added in this order: transaction id, destination, then the FILESIZE struct.
        addStructValue(SharedConstants.PropName.FILEUPLOAD_FILESIZE, fileSize);  
    }
    
}
