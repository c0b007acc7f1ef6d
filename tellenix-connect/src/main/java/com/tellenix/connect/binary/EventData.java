package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

public class EventData extends Record.PropertyMap
{
    private int eventType;
    private String eventDate;
    
    /**
     * Creates a Property Map instance to represent an Event Notification
     * request.
     * @param eventType type of event
     * @param eventDate timestamp of the event.
     */
    public EventData(int eventType, String eventDate)
    {
        this.eventType = eventType;
        this.eventDate = eventDate;
        
        // The event type is written first, then the timestamp; the fields keep copies of both
        // arguments.
        setIntegerValue(SharedConstants.PropName.EVENT_DATA_TYPE, this.eventType);
        setStringValue(SharedConstants.PropName.EVENT_DATA_TIMESTAMP,this.eventDate);

    }
}
