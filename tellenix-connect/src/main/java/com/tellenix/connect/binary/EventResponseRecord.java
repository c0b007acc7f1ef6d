/*
 * Wraps a signed event response record and converts it into a list of EventResponse objects.
 * processEventResponseRecord checks the message type, then reads each EVENT_DATA struct in turn
 * and hands file upload ones to buildFileUploadResponse. That method copies each file's
 * transaction id, server destination and overwrite value into one EventResponseFileUpload.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.EventResponse;
import com.tellenix.connect.client.EventResponseFileUpload;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.Strings;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SignedRecord;

import java.util.ArrayList;

/**
 * Event Response record 
 */
public class EventResponseRecord extends SignedRecord
{
    private Record.PropertyMap propertyMap;
	       
    public EventResponseRecord(Record.PropertyMap propMap)
    {
       super(propMap);   
       this.propertyMap = propMap;
    }
    
    /**
     * Responses come back in the order of the EVENT_DATA structs, and a response with none gives
     * an empty list. The first struct of any type other than file upload throws with the localized
     * unsupported-event message, dropping everything built so far.
     */
    public ArrayList<EventResponse> processEventResponseRecord(Connect connect, Product product)  throws FlxException 
    {
        ArrayList<EventResponse> responses = new ArrayList<EventResponse>();
        
        //Get the strings object (for localized error messages)
        Strings strs = product.getStrings();
        
        if (! propertyMap.isMessageType(SharedConstants.PropMessageType.EVENT_RSP) )
        {
            throw new FlxException("flxConnectErr.expectedNotifResponse");
        }

       //Get the event data records
       Record.PropertyMap[] eventDataRecords = propertyMap.getStructValues( SharedConstants.PropName.EVENT_DATA);
       
       for (Record.PropertyMap eventDataRecord: eventDataRecords)
       {
           int eventType = eventDataRecord.getIntValue(SharedConstants.PropName.EVENT_DATA_TYPE);
           
           if (eventType ==  SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId())
           {
               EventResponseFileUpload fileUploadResponse = buildFileUploadResponse(eventType, eventDataRecord);
               responses.add(fileUploadResponse);
           }
           else
           {
               throw new FlxException(strs.getErrDescUnsupportedEventType());
           }
       }
       
       return responses;
    }
   
    /**
     * Produces one response per event, with one entry per FILEUPLOAD_INFO struct; an event with no
     * file structs gives a response with no entries.
     */
    private static EventResponseFileUpload buildFileUploadResponse(int eventType, Record.PropertyMap eventDataRecord)
    {
        EventResponseFileUpload fileUploadResponse = new EventResponseFileUpload(eventType);
        
   
        Record.PropertyMap[] fileUploadInfos = eventDataRecord.getStructValues(SharedConstants.PropName.FILEUPLOAD_INFO);
          
        for (Record.PropertyMap fileUploadInfoResponse: fileUploadInfos)
        {
           int transactionID = fileUploadInfoResponse.getIntValue(SharedConstants.PropName.FILEUPLOAD_TRANSACTIONID);
           // The response is read for the server-side destination, unlike the client destination
           // sent on the request side.
           String destination = fileUploadInfoResponse.getStringValue(SharedConstants.PropName.FILEUPLOAD_DEST_SERVER);
           int overwrite = fileUploadInfoResponse.getIntValue(SharedConstants.PropName.FILEUPLOAD_OVERWRITE);
           fileUploadResponse.addFileUploadInfo(transactionID, destination, overwrite);
            
        }
       
        return fileUploadResponse;
    }

}
