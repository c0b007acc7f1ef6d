package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Event data custom attribute item request object
 */
public class EventDataCustomAttributeItem extends Record.PropertyMap
{
    /**
     * Creates a EventDataCustomAttributeItem property map based on a
     * name/String value pair.
     */
    public EventDataCustomAttributeItem(String name, String value)
    {
       // Stores the name, a type tag saying "string", then the value, so the reader can tell how
       // to decode CUST_ATTR_VALUE.
       setStringValue(SharedConstants.PropName.CUST_ATTR_NAME, name);
       setIntValue(SharedConstants.PropName.CUST_ATTR_TYPE, SharedConstants.PropName.CUST_ATTR_TYPE_STR.getId());
       setStringValue(SharedConstants.PropName.CUST_ATTR_VALUE, value);
    }

    /**
     * Creates a EventDataCustomAttributeItem property map based on a
     * name/integer value pair.
     */
    public EventDataCustomAttributeItem(String name, int value)
    {
       setStringValue(SharedConstants.PropName.CUST_ATTR_NAME, name);
       // Same layout as the string form, but the tag is CUST_ATTR_TYPE_INT and the value is stored
       // as an int.
       setIntValue(SharedConstants.PropName.CUST_ATTR_TYPE, SharedConstants.PropName.CUST_ATTR_TYPE_INT.getId());
       setIntValue(SharedConstants.PropName.CUST_ATTR_VALUE, value);
    }
}
