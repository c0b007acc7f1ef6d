package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Object encapsulating a list of instrumentation data items.
 */
public class InstrumentationData extends Record.PropertyMap
{
    /**
     * @param item
     */
    public void add(InstrumentationDataItem item)
    {
        // Each call adds another INSTRUMENTATION_DATA_ITEM struct, in the order of the calls.
        addStructValue(SharedConstants.PropName.INSTRUMENTATION_DATA_ITEM, item);
    }
}
