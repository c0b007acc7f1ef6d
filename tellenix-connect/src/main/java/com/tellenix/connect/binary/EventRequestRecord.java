/*
 * Builds the signed request record for an event notification, in two forms. One constructor takes
 * a single file upload success or failure event and adds one EVENT_DATA struct carrying a success
 * or failure info struct. The other takes a list of file upload events and adds one EVENT_DATA
 * struct per event, each holding one FILEUPLOAD_INFO struct per file, with that file's custom
 * attributes nested inside. Both build each EventData first and then attach it to the record's
 * property map, and both throw FlxException with a localized message for event types they do not
 * handle.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.EventRequestFileUpload;
import com.tellenix.connect.client.EventRequestFileUploadFailure;
import com.tellenix.connect.client.EventRequestFileUploadSuccess;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.Strings;
import com.tellenix.connect.client.interfaces.IEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IFileUploadInfoCustomAttribute;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Event notification request
 */
public class EventRequestRecord extends RequestRecordFnc
{
    /**
     * Holds the event struct being built; in the list constructor it is replaced for each event
     * and ends up holding the last one.
     */
    private EventData eventData;
    private Strings strings;
    
    /**
     * Constructs an object to represent the data for a file upload success
     * or failure event request.
     * 
     * @param connect the connect object
     * @param prod the product (includes translated strings object)   
     * @param signer the signer to use.
     * @param eventRequest the event request
     * @throws FlxException if the event type is unsupported or the record cannot be built
     */
    public EventRequestRecord(Connect connect, Product prod, Signer signer, IEventRequest eventRequest) throws FlxException
    {
        super(connect, prod, signer, SharedConstants.PropMessageType.EVENT_REQ);
        
        int eventType = eventRequest.getEventType();
        String eventDate = eventRequest.getEventDate();
        
        // The event type and date are written into the struct before the type check, but the
        // struct reaches the record only at the end, so an unsupported type throws before anything
        // is attached.
        eventData = new EventData(eventType, eventDate);
        
        if (eventType ==  SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS.getId())
        {
            // The reported event type decides the cast, so a request whose type says success must
            // really be an EventRequestFileUploadSuccess, or the cast throws ClassCastException.
            EventRequestFileUploadSuccess successEvent = (EventRequestFileUploadSuccess) eventRequest;
            EventRequestFileUpload.FileUploadInfoItemRequest fileUploadItem = successEvent.getFileUploadInfo();
            EventDataFileUploadSuccessInfo successInfo = new EventDataFileUploadSuccessInfo(fileUploadItem);
            eventData.addStructValue(SharedConstants.PropName.FILEUPLOAD_INFO, successInfo);
        }
        else if (eventType ==  SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_FAILURE.getId())
        {
            EventRequestFileUploadFailure failureEvent = (EventRequestFileUploadFailure) eventRequest;
            EventRequestFileUpload.FileUploadInfoItemRequest fileUploadItem = failureEvent.getFileUploadInfo();
            EventDataFileUploadFailureInfo failureInfo = new EventDataFileUploadFailureInfo(fileUploadItem);
            eventData.addStructValue(SharedConstants.PropName.FILEUPLOAD_INFO, failureInfo);
        }
        else
        {
            strings = prod.getStrings();
            throw new FlxException(strings.getErrDescUnsupportedEventType());
        }
        
        this.getPropertyMap().addStructValue(SharedConstants.PropName.EVENT_DATA, eventData);
            
    } 
    
    public EventRequestRecord(Connect connect, Product prod, Signer signer, ArrayList<IEventRequest> eventRequests) throws FlxException
    {
        super(connect, prod, signer, SharedConstants.PropMessageType.EVENT_REQ);
        
        // Loaded once up front, because any event in the loop may need the error message.
        strings = prod.getStrings();
        
        for (IEventRequest eventRequest: eventRequests)
        {
            int eventType = eventRequest.getEventType();
            String eventDate = eventRequest.getEventDate();
            
            eventData = new EventData(eventType, eventDate);
            
            if (eventType ==  SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId())
            {
                IFileUploadEventRequest fileUploadEvent = 
                                                 (IFileUploadEventRequest) eventRequest;
                ArrayList<IFileUploadInfo> fileUploads = 
                                              fileUploadEvent.getFiles();
    
                // Each file becomes its own FILEUPLOAD_INFO struct, so two files in one event give
                // two repeated entries under that name.
                for (IFileUploadInfo uploadItem: fileUploads)
                {
                    EventDataFileUploadInfo fileUploadInfo = new EventDataFileUploadInfo(uploadItem);
                    
                    // Add any custom attributes to struct (item level)
                    Collection<IFileUploadInfoCustomAttribute> customAttributes = uploadItem.getCustomAttributes();
                    for (IFileUploadInfoCustomAttribute customAttr: customAttributes)
                    {
                        EventDataCustomAttributeItem customAttrItem;
                        
                        // Only the string type is tested for; any other type code is sent as an
                        // integer attribute read through getIntValue.
                        if ( customAttr.getType() == SharedConstants.PropName.CUST_ATTR_TYPE_STR.getId() )
                            customAttrItem = new EventDataCustomAttributeItem(customAttr.getName(), customAttr.getStringValue() );
                        else
                            customAttrItem = new EventDataCustomAttributeItem(customAttr.getName(), customAttr.getIntValue() );
                        
                        fileUploadInfo.addStructValue(SharedConstants.PropName.CUST_ATTR, customAttrItem);
                        
                    }
                    // Add to event data; multiple file uploads can exist
                    eventData.addStructValue(SharedConstants.PropName.FILEUPLOAD_INFO, fileUploadInfo);
                    
                }
                
                // Added inside the loop, so there is one EVENT_DATA per event in list order; an
                // empty list leaves the record with none.
                this.getPropertyMap().addStructValue(SharedConstants.PropName.EVENT_DATA, eventData);

            }
            else
            {
                // Events before the unsupported one were already added, but the throw aborts
                // construction, so the record is never returned.
                throw new FlxException(strings.getErrDescUnsupportedEventType());
            }
            
        } 
    }
    

}
