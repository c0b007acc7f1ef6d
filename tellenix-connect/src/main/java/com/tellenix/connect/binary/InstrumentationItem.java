/*
 * Builds one instrumentation record as a property map, either from an in-memory event or by
 * parsing its serialized bytes back. The event path copies four string fields and wraps each
 * dictionary entry as an InstrumentationDataItem inside one INSTRUMENTATION_DATA struct. The byte
 * path walks length-prefixed properties, each with a 7-byte header of int size, short id and byte
 * type. It decodes strings into those same four fields and rebuilds dictionary items from the
 * nested struct. readValue checks every declared size against the bytes left, and the buffer must
 * arrive unflipped because parsing starts with flip().
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.InstrumentationEvent;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Used to represent single instrumentation item sent to TelleNix Connect server
 */
public class InstrumentationItem extends Record.PropertyMap {

    /**
     * Create a new Instrumentation item based on its java representation
     * @param event is Java representation of the Instrumentation item
     */
    public InstrumentationItem(InstrumentationEvent event) {
        setTimestamp(event.getDate());
        setGroup(event.getGroup());
        setAction(event.getAction());
        setValue(event.getValue());
        // addDataDictionary attaches the struct only when the event's dictionary has entries.
        addDataDictionary(event.getDictionary());
    }

    /**
     * Create a new Instrumentation item based on its binary representation
     * @param requestBuffer is byte buffer that stores Instrumentation item
     * @throws FlxException is thrown when Instrumentation item cannot be created
     */
    public InstrumentationItem(final ByteBuffer requestBuffer) throws FlxException {
        // Parsing works on the caller's buffer itself: it is flipped, and its position is left at
        // the end of the data.
        parseItems(requestBuffer);
    }

    private void parseItems(final ByteBuffer requestBuffer) throws FlxException {
        // flip() sets the limit to the current write position and the position to 0, so the buffer
        // must be passed just after it was filled; an already-flipped buffer would get a limit of
        // 0.
        requestBuffer.flip();
        int limit = requestBuffer.limit();
        // Skips the 7 bytes in front of the first property, the same length as the size, id and
        // type header read for each property below.
        requestBuffer.position(requestBuffer.position() + 7);

        while (requestBuffer.position() < limit) {
            // size counts its own 7 header bytes, and readValue subtracts them: a property with
            // size 12 carries 5 value bytes.
            int size = requestBuffer.getInt();
            short propId = requestBuffer.getShort();
            byte propType = requestBuffer.get();
            ByteBuffer valueBuffer = readValue(requestBuffer, size);
            // String fields are stored through decodeString by property id; struct fields other
            // than INSTRUMENTATION_DATA and other types are consumed and dropped.
            if (propType == SharedConstants.PropType.STRING.ordinal()) {
                decodeString(propId, valueBuffer.array());
            }
            else if ((propType == SharedConstants.PropType.STRUCT.ordinal()) && (propId == SharedConstants.PropName.INSTRUMENTATION_DATA.getId())) {
                // Each INSTRUMENTATION_DATA struct builds a fresh collection that is handed to
                // addStructValue once, after all its items are read.
                InstrumentationData data = new InstrumentationData();
                // The nested buffers are filled through their backing arrays, so they are read from position 0
                int dataCollectionLimit = valueBuffer.limit();
                while (valueBuffer.position() < dataCollectionLimit) {
                    int itemSize = valueBuffer.getInt();
                    // The item's id and type bytes are read only to step past them, because the
                    // item's fields carry their own ids.
                    valueBuffer.getShort();
                    valueBuffer.get();
                    ByteBuffer itemBuffer = readValue(valueBuffer, itemSize);
                    byte[] dataBinaryValue = null;
                    InstrumentationDataItem newDataItem = new InstrumentationDataItem();
                    String key = null;
                    // 0 is the ordinal of INSTRUMENTATION_DICTIONARY_BINARY, so an item without a
                    // type field is restored as binary.
                    int dataType=0;
                    int dataLimit = itemBuffer.limit();
                    while (itemBuffer.position() < dataLimit) {
                        int fieldSize = itemBuffer.getInt();
                        short fieldId = itemBuffer.getShort();
                        itemBuffer.get();
                        ByteBuffer fieldBuffer = readValue(itemBuffer, fieldSize);
                        if (fieldId == SharedConstants.PropName.INSTRUMENTATION_DATA_KEY.getId()){
                            // Passing id 0 makes decodeString return the trimmed key without
                            // storing it as a top-level field.
                            key = decodeString((short)0, fieldBuffer.array());
                        }
                        else if (fieldId == SharedConstants.PropName.INSTRUMENTATION_DATA_VALUE.getId()) {
                            // fieldSize - 7 is the length readValue already copied, so this copies
                            // the whole field value into its own array.
                            dataBinaryValue = new byte[fieldSize - (4 + 2 + 1)];
                            System.arraycopy(fieldBuffer.array(), 0, dataBinaryValue, 0, dataBinaryValue.length);
                        }
                        else if (fieldId == SharedConstants.PropName.INSTRUMENTATION_DATA_TYPE.getId()) {
                            // Reads the first 4 bytes as a big-endian int, ByteBuffer's default
                            // order, to recover the ordinal InstrumentationDataItem wrote.
                            dataType = fieldBuffer.getInt();
                        }
                    }
                    newDataItem.setKey(key);
                    // Binary items keep their raw bytes. Any other type is decoded as UTF-8 and
                    // trimmed, so leading or trailing whitespace in a text value is lost on the
                    // round trip.
                    if (dataType==InstrumentationDataItem.DataType.INSTRUMENTATION_DICTIONARY_BINARY.ordinal()) {
                        newDataItem.setValue(dataBinaryValue);
                    }
                    else {
                        newDataItem.setValue(decodeString((short)0, dataBinaryValue));
                    }
                    data.add(newDataItem);
                }
                addStructValue(SharedConstants.PropName.INSTRUMENTATION_DATA, data);

            }
        }
    }

    private static ByteBuffer readValue(final ByteBuffer source, final int size) throws FlxException {
        int valueSize = size - (4 + 2 + 1);
        // Rejects a size under 7 or one running past the remaining bytes, so a truncated record
        // ends in FlxException instead of a buffer underflow.
        if (valueSize < 0 || valueSize > source.remaining()) {
            throw new FlxException("Invalid instrumentation record size: " + size);
        }
        ByteBuffer valueBuffer = ByteBuffer.allocate(valueSize);
        // The bytes go straight into the backing array, so the source advances by exactly
        // valueSize while the new buffer stays at position 0.
        source.get(valueBuffer.array());
        return valueBuffer;
    }

    /**
     * Decodes UTF-8, trims, and when propId names one of the four top-level fields also stores
     * it; id 0 only decodes.
     */
    private String decodeString(final short propId, final byte[] valueBinary) throws FlxException {
        String value;

        try {
            // trim() strips characters at or below U+0020 from both ends.
            value = (new String(valueBinary, "UTF-8")).trim();
        }
        catch (UnsupportedEncodingException e) {
            // The checked exception is rewrapped so that callers handle only FlxException; every
            // Java runtime is required to support UTF-8.
            throw new FlxException(e.getMessage());
        }

        if (propId == SharedConstants.PropName.INSTRUMENTATION_TIMESTAMP.getId()) {
            setTimestamp(value);
        }
        else if (propId == SharedConstants.PropName.INSTRUMENTATION_GROUP.getId()) {
            setGroup(value);
        }
        else if (propId == SharedConstants.PropName.INSTRUMENTATION_ACTION.getId()) {
            setAction(value);
        }
        else if (propId == SharedConstants.PropName.INSTRUMENTATION_VALUE.getId()) {
            setValue(value);
        }
        return value;
    }

    private void setTimestamp(String timestamp) {
        setStringValue(SharedConstants.PropName.INSTRUMENTATION_TIMESTAMP, timestamp);
    }

    private void setGroup(String group) {
        setStringValue(SharedConstants.PropName.INSTRUMENTATION_GROUP, group);
    }

    private void setAction(String action) {
        setStringValue(SharedConstants.PropName.INSTRUMENTATION_ACTION, action);
    }

    private void setValue(String value) {
        setStringValue(SharedConstants.PropName.INSTRUMENTATION_VALUE, value);
    }

    /**
     * An empty dictionary adds nothing, so the record then has no INSTRUMENTATION_DATA struct at
     * all.
     */
    private void addDataDictionary(ArrayList<InstrumentationEvent.DataDictionaryItem> dataDictionary) {
        if (dataDictionary.size() > 0) {
            InstrumentationData instData = new InstrumentationData();
            for (InstrumentationEvent.DataDictionaryItem item : dataDictionary){
                instData.add(new InstrumentationDataItem(item));
            }
            addStructValue(SharedConstants.PropName.INSTRUMENTATION_DATA,
                instData);
        }
    }
}
