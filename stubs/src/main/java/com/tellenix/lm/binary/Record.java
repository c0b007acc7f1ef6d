// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropType;
import com.tellenix.lm.signer.Signer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The binary record format. A record is a 12-byte header ("FLXP", the 4-byte big-endian size of
 * the body, 2 reserved and 2 zero bytes) and a body of properties. A property is a 4-byte
 * big-endian size that counts its own 7-byte header, a 2-byte id, a 1-byte type and the value:
 * UTF-8 for a string, 4 bytes for an int, raw bytes for binary, nested properties for a struct.
 * A signed record ends in a SIGNATURE struct over the body bytes before it.
 */
public class Record {
    static final byte[] MAGIC = {0x46, 0x4C, 0x58, 0x50};
    static final int HEADER_SIZE = 12;
    static final int PROPERTY_HEADER_SIZE = 7;

    private final List<PropertyMap> records = new ArrayList<PropertyMap>();
    private final List<Signature> signatures = new ArrayList<Signature>();

    public Record() {
    }

    /** Parses every record in the bytes; a signature property is kept apart from the map. */
    public void parseAll(byte[] bytes) throws FlxException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        while (buffer.hasRemaining()) {
            if (buffer.remaining() < HEADER_SIZE) {
                throw new FlxException("flxConnectErr.readingMessage");
            }
            byte[] magic = new byte[4];
            buffer.get(magic);
            int size = buffer.getInt();
            buffer.getInt();
            if (!Arrays.equals(magic, MAGIC) || size < 0 || size > buffer.remaining()) {
                throw new FlxException("flxConnectErr.readingMessage");
            }
            int start = buffer.position();
            int end = start + size;
            PropertyMap map = new PropertyMap();
            while (buffer.position() < end) {
                int propertyStart = buffer.position();
                Property property = readProperty(buffer, end);
                if (property.getName() == PropName.SIGNATURE) {
                    PropertyMap signature = ((StructProperty) property).getChildren();
                    signatures.add(new Signature(PropSigSource.values()[signature.getIntValue(PropName.SIGNATURE_SOURCE)],
                            signature.getBinaryValue(PropName.SIGNATURE_VALUE),
                            Arrays.copyOfRange(bytes, start, propertyStart)));
                } else {
                    map.add(property);
                }
            }
            records.add(map);
        }
    }

    public boolean hasAnySignatures(PropSigSource source) {
        for (Signature signature : signatures) {
            if (signature.source == source) {
                return true;
            }
        }
        return false;
    }

    /** True when the record carries signatures and each of them verifies with the signer. */
    public boolean isSignatureValid(Signer signer) {
        if (signatures.isEmpty()) {
            return false;
        }
        for (Signature signature : signatures) {
            if (signature.value == null || !signer.verify(signature.data, signature.value)) {
                return false;
            }
        }
        return true;
    }

    public int getRecordCount() {
        return records.size();
    }

    public PropertyMap getProperties(int index) {
        return records.get(index);
    }

    private static Property readProperty(ByteBuffer buffer, int end) throws FlxException {
        if (end - buffer.position() < PROPERTY_HEADER_SIZE) {
            throw new FlxException("flxConnectErr.readingMessage");
        }
        int size = buffer.getInt();
        PropName name = PropName.fromId(buffer.getShort());
        int type = buffer.get();
        int valueSize = size - PROPERTY_HEADER_SIZE;
        if (name == null || valueSize < 0 || valueSize > end - buffer.position()
                || type < 0 || type >= PropType.UNKNOWN.ordinal()) {
            throw new FlxException("flxConnectErr.readingMessage");
        }
        byte[] value = new byte[valueSize];
        buffer.get(value);
        switch (PropType.values()[type]) {
        case STRING:
            return new StringProperty(name, new String(value, StandardCharsets.UTF_8));
        case INT:
            if (valueSize != 4) {
                throw new FlxException("flxConnectErr.readingMessage");
            }
            return new Property(name, PropType.INT, ByteBuffer.wrap(value).getInt());
        case BINARY:
            return new Property(name, PropType.BINARY, value);
        default:
            PropertyMap children = new PropertyMap();
            ByteBuffer nested = ByteBuffer.wrap(value);
            while (nested.hasRemaining()) {
                children.add(readProperty(nested, valueSize));
            }
            return new StructProperty(name, children);
        }
    }

    /** The header and body of one record. */
    static byte[] withHeader(byte[] body) {
        return ByteBuffer.allocate(HEADER_SIZE + body.length).put(MAGIC).putInt(body.length).putInt(0).put(body).array();
    }

    private static final class Signature {
        final PropSigSource source;
        final byte[] value;
        final byte[] data;

        Signature(PropSigSource source, byte[] value, byte[] data) {
            this.source = source;
            this.value = value;
            this.data = data;
        }
    }

    /** One named, typed value. */
    public static class Property {
        private final PropName name;
        private final PropType type;
        final Object value;

        Property(PropName name, PropType type, Object value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public PropName getName() {
            return name;
        }

        byte[] valueBytes() {
            switch (type) {
            case STRING:
                return ((String) value).getBytes(StandardCharsets.UTF_8);
            case INT:
                return ByteBuffer.allocate(4).putInt((Integer) value).array();
            case BINARY:
                return (byte[]) value;
            default:
                return ((PropertyMap) value).propertyBytes();
            }
        }
    }

    public static class StringProperty extends Property {
        StringProperty(PropName name, String value) {
            super(name, PropType.STRING, value);
        }

        public String getValue() {
            return (String) value;
        }
    }

    public static class StructProperty extends Property {
        StructProperty(PropName name, PropertyMap children) {
            super(name, PropType.STRUCT, children);
        }

        public PropertyMap getChildren() {
            return (PropertyMap) value;
        }
    }

    /**
     * Properties by name, in the order each name was first set or added; a name may hold several
     * values. A set replaces every value of the name, an add appends one; a null value is absent.
     */
    public static class PropertyMap {
        private final LinkedHashMap<PropName, ArrayList<Property>> properties = new LinkedHashMap<PropName, ArrayList<Property>>();

        public PropertyMap() {
        }

        public boolean isEmpty() {
            return properties.isEmpty();
        }

        public boolean isMessageType(PropMessageType messageType) {
            return getValueType(PropName.MESSAGE_TYPE) == PropType.INT && getIntValue(PropName.MESSAGE_TYPE) == messageType.getId();
        }

        public Collection<ArrayList<Property>> getAll() {
            return properties.values();
        }

        public PropType getValueType(PropName name) {
            Property property = first(name);
            return property == null ? PropType.UNKNOWN : property.type;
        }

        /** A record of this map alone: header and properties, unsigned. */
        public byte[] getBytes() {
            return withHeader(propertyBytes());
        }

        public void setStringValue(PropName name, String value) {
            set(name, value == null ? null : new StringProperty(name, value));
        }

        public void addStringValue(PropName name, String value) {
            add(value == null ? null : new StringProperty(name, value));
        }

        public void setIntValue(PropName name, int value) {
            set(name, new Property(name, PropType.INT, value));
        }

        public void addIntValue(PropName name, int value) {
            add(new Property(name, PropType.INT, value));
        }

        public void setIntegerValue(PropName name, int value) {
            setIntValue(name, value);
        }

        public void setStructValue(PropName name, PropertyMap value) {
            set(name, value == null ? null : new StructProperty(name, value));
        }

        public void addStructValue(PropName name, PropertyMap value) {
            add(value == null ? null : new StructProperty(name, value));
        }

        public void setBinaryValue(PropName name, byte[] value) {
            set(name, value == null ? null : new Property(name, PropType.BINARY, value));
        }

        public String getStringValue(PropName name) {
            Property property = first(name);
            return property instanceof StringProperty ? ((StringProperty) property).getValue() : null;
        }

        public String[] getStringValues(PropName name) {
            ArrayList<String> values = new ArrayList<String>();
            for (Property property : list(name)) {
                if (property instanceof StringProperty) {
                    values.add(((StringProperty) property).getValue());
                }
            }
            return values.toArray(new String[0]);
        }

        /** 0 when the name holds no int. */
        public int getIntValue(PropName name) {
            Property property = first(name);
            return property != null && property.type == PropType.INT ? (Integer) property.value : 0;
        }

        public int getIntegerValue(PropName name) {
            return getIntValue(name);
        }

        public byte[] getBinaryValue(PropName name) {
            Property property = first(name);
            return property != null && property.type == PropType.BINARY ? (byte[]) property.value : null;
        }

        public PropertyMap getStructValue(PropName name) {
            Property property = first(name);
            return property instanceof StructProperty ? ((StructProperty) property).getChildren() : null;
        }

        public PropertyMap[] getStructValues(PropName name) {
            ArrayList<PropertyMap> values = new ArrayList<PropertyMap>();
            for (Property property : list(name)) {
                if (property instanceof StructProperty) {
                    values.add(((StructProperty) property).getChildren());
                }
            }
            return values.toArray(new PropertyMap[0]);
        }

        void add(Property property) {
            if (property != null) {
                properties.computeIfAbsent(property.getName(), k -> new ArrayList<Property>()).add(property);
            }
        }

        private void set(PropName name, Property property) {
            if (property == null) {
                properties.remove(name);
            } else {
                ArrayList<Property> values = properties.computeIfAbsent(name, k -> new ArrayList<Property>());
                values.clear();
                values.add(property);
            }
        }

        private Property first(PropName name) {
            List<Property> values = list(name);
            return values.isEmpty() ? null : values.get(0);
        }

        private List<Property> list(PropName name) {
            ArrayList<Property> values = properties.get(name);
            return values == null ? new ArrayList<Property>() : values;
        }

        byte[] propertyBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (ArrayList<Property> values : properties.values()) {
                for (Property property : values) {
                    byte[] value = property.valueBytes();
                    out.writeBytes(ByteBuffer.allocate(PROPERTY_HEADER_SIZE).putInt(PROPERTY_HEADER_SIZE + value.length)
                            .putShort((short) property.getName().getId()).put((byte) property.type.ordinal()).array());
                    out.writeBytes(value);
                }
            }
            return out.toByteArray();
        }
    }
}
