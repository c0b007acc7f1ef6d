// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.signer.Signer;

import java.nio.ByteBuffer;

/**
 * A message: one property map whose first property is its MESSAGE_TYPE, written as one record
 * and signed with its signer, the signature marked with the record's source.
 */
public class SignedRecord {
    private final Signer signer;
    private final Record.PropertyMap propertyMap;
    private PropSigSource signatureSource = PropSigSource.CLIENT;

    public SignedRecord(Signer signer, PropMessageType messageType) {
        this.signer = signer;
        this.propertyMap = new Record.PropertyMap();
        propertyMap.setIntValue(PropName.MESSAGE_TYPE, messageType.getId());
    }

    /** Wraps a parsed map; it has no signer, so its bytes are unsigned. */
    public SignedRecord(Record.PropertyMap propertyMap) {
        this.signer = null;
        this.propertyMap = propertyMap;
    }

    public void setSignatureSource(PropSigSource signatureSource) {
        this.signatureSource = signatureSource;
    }

    public Record.PropertyMap getPropertyMap() {
        return propertyMap;
    }

    public byte[] getBytes() throws FlxException {
        byte[] body = propertyMap.propertyBytes();
        if (signer == null) {
            return Record.withHeader(body);
        }
        Record.PropertyMap signature = new Record.PropertyMap();
        signature.setIntValue(PropName.SIGNATURE_SOURCE, signatureSource.ordinal());
        signature.setBinaryValue(PropName.SIGNATURE_VALUE, signer.sign(body));
        Record.PropertyMap holder = new Record.PropertyMap();
        holder.setStructValue(PropName.SIGNATURE, signature);
        byte[] signatureBytes = holder.propertyBytes();
        return Record.withHeader(ByteBuffer.allocate(body.length + signatureBytes.length).put(body).put(signatureBytes).array());
    }
}
