package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.InstrumentationEvent;
import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Used to create a full packet to be send to TelleNix Connect server in order to post instrumentation data
 */
public class InstrumentationPostRecord extends RequestRecordFnc {

    /**
     * Creates a new instrumentation post packet based on binary representation of instrumentation
     *
     * @param connect is Connect object associated with current product
     * @param product is product object
     * @param signer is Signer object used to sign the packet
     * @param instrumentationEntries is a list of instrumentation entries used to construct this packet
     * @throws FlxException is thrown when packet cannot be created
     */
    public InstrumentationPostRecord(final Connect connect,
                                     final Product product, final Signer signer, final ArrayList<ByteBuffer> instrumentationEntries)
        throws FlxException {
        // Each buffer is flipped and consumed by InstrumentationItem, so the entries cannot be
        // parsed a second time without resetting them.
        super(connect, product, signer,
            SharedConstants.PropMessageType.INSTRUMENTATION_POST);
        Instrumentation instrumentation = new Instrumentation();
        // An empty list still yields a packet with an empty INSTRUMENTATION struct.
        for (ByteBuffer instrumentationEntry: instrumentationEntries) {
            instrumentation.addInstrumentationItem(new InstrumentationItem(
                instrumentationEntry));
        }
        getPropertyMap().setStructValue(
            SharedConstants.PropName.INSTRUMENTATION, instrumentation);
    }

    /**
     * Creates a new instrumentation post packet based on Java representation of instrumentation
     *
     * @param connect is Connect object associated with the product
     * @param product is product object
     * @param signer is Signer object used to sign the packet
     * @param instrumentationEntry is instrumentation entries used to construct this packet
     * @throws FlxException is thrown when packet cannot be created
     */
    public InstrumentationPostRecord(final Connect connect,
                                     final Product product, final Signer signer, final InstrumentationEvent  instrumentationEntry)
        throws FlxException {
        super(connect, product, signer,
            SharedConstants.PropMessageType.INSTRUMENTATION_POST);
        // This packet always carries exactly one instrumentation item.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.addInstrumentationItem(new InstrumentationItem(
            instrumentationEntry));
        getPropertyMap().setStructValue(
            SharedConstants.PropName.INSTRUMENTATION, instrumentation);
    }
}
