package com.tellenix.connect.binary;

import com.tellenix.connect.client.InstrumentationEvent;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Used to create a single key->value pair used as part of instrumentation data sent to TelleNix Connect server
 */
public class InstrumentationDataItem extends Record.PropertyMap {

    /**
     * Enumeration used to map enumeration of supported instrumentation
     * data types to enumeration supported by TelleNix Connect
     *
     */
    public enum DataType {
        /**
         * The wire type written with each value is the constant's ordinal, so reordering these
         * constants changes the encoding and breaks decoding of stored items.
         */
        INSTRUMENTATION_DICTIONARY_BINARY, INSTRUMENTATION_DICTIONARY_TEXT
    }

    /**
     * Creates a new, empty instrumentation data item
     */
    public InstrumentationDataItem() {
        //do nothing
    }

    /**
     * Initializes instrumentation data item with key->value pair
     * @param item is instrumentation data key->value pair used to initialize instrumentation data item
     */
    public InstrumentationDataItem(InstrumentationEvent.DataDictionaryItem item) {
        setKey(item.getName());
        String textValue = item.getTextValue();
        byte[] binaryValue = item.getBinaryValue();
        // Text wins when both values are present; when both are null, only the key is set and no
        // value or type is written.
        if (textValue!=null) {
            setValue(textValue);
        }
        else if (binaryValue!=null) {
            setValue(binaryValue);
        }
    }

    /**
     * Sets key for instrumentation data item
     * @param key is key to be set
     */
    public void setKey(String key) {
        setStringValue(SharedConstants.PropName.INSTRUMENTATION_DATA_KEY, key);
    }

    /**
     * Sets a String type identifier and String value for the current instrument item
     * @param value is String value to be set
     */
    public void setValue(String value) {
        // Uses the platform default charset, while InstrumentationItem decodes stored text as
        // UTF-8, so non-ASCII text can differ after a round trip.
        setBinaryValue(SharedConstants.PropName.INSTRUMENTATION_DATA_VALUE, value.getBytes());
        setIntValue(SharedConstants.PropName.INSTRUMENTATION_DATA_TYPE, DataType.INSTRUMENTATION_DICTIONARY_TEXT.ordinal());
    }

    /**
     * Sets a Binary type identifier and byte array value for the current instrument item
     * @param value is byte value to be set
     */
    public void setValue(byte[] value) {
        setBinaryValue(SharedConstants.PropName.INSTRUMENTATION_DATA_VALUE, value);
        setIntValue(SharedConstants.PropName.INSTRUMENTATION_DATA_TYPE, DataType.INSTRUMENTATION_DICTIONARY_BINARY.ordinal());
    }
}
