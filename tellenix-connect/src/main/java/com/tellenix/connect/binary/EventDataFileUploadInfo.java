package com.tellenix.connect.binary;

import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

import java.io.File;

/**
 * Object encapsulating a single file upload item for an event request.
 */
public class EventDataFileUploadInfo extends Record.PropertyMap
{
    /**
     * The size is split into two ints because the 64-bit size is sent as two 32-bit properties.
     */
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
    
    private String fileName;
    private String fileType;
    private String destClient;
    
    /**
     * @param fileUploadItem
     */
    public EventDataFileUploadInfo(IFileUploadInfo fileUploadItem)
    {
        this.fileName = fileUploadItem.getCustomFilename();
        
        // If custom file name not used, make base file name
        if (fileName == null || (fileName != null && fileName.isEmpty() ) )
        {
            File f = new File(fileUploadItem.getFileName());
            this.fileName = f.getName();
        }
        
        this.fileType = fileUploadItem.getFileType();
        this.destClient = fileUploadItem.getDestClient();
        
        // File Size - extract upper and lower 32 bit values
        long fileSize = fileUploadItem.getFileSize();
        // Example: 5000000000 (0x12A05F200) gives high 1 and low 0x2A05F200; the low int can be
        // negative.
        int fszHigh = (int) (fileSize >> 32);
        int fszLow = (int) fileSize;
        FileSize fsObj = new FileSize(fszHigh, fszLow);
        
        addStringValue(SharedConstants.PropName.FILEUPLOAD_FILENAME, fileName);
        
        // The file type and destination are added only when they are non-empty; the file name is
        // always added.
        if (fileType != null && !fileType.isEmpty() )
            addStringValue(SharedConstants.PropName.FILEUPLOAD_FILETYPE, fileType);
        
        if (destClient != null && !destClient.isEmpty() )
            addStringValue(SharedConstants.PropName.FILEUPLOAD_DEST_CLIENT, destClient);
        
        addStructValue(SharedConstants.PropName.FILEUPLOAD_FILESIZE, fsObj);
    }
}
