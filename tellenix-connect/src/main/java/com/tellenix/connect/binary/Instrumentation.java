package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Object encapsulating a list of instrumentation items.
 */
public class Instrumentation extends Record.PropertyMap
{
    /**
     * @param item
     */
    public void addInstrumentationItem(InstrumentationItem item)
    {
        // Each call adds another INSTRUMENTATION_ITEM struct, so the items form a repeated list.
        addStructValue(SharedConstants.PropName.INSTRUMENTATION_ITEM, item);
    }
}
