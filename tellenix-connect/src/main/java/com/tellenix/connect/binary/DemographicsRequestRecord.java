package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

/**
 * Object encapsulating a demographics request.
 */
public class DemographicsRequestRecord extends RequestRecordFnc 
{
    /**
     * Construct an object to represent a demographics request.
     *
     * @param connectReq the connect object
     * @param prodReq the product
     * @param signer the signer to use
     * @throws FlxException if the request record cannot be built.
     */
    public DemographicsRequestRecord(Connect connectReq, Product prodReq, Signer signer) throws FlxException
    {
        // The only difference from other request records is the DEMOGRAPHICS_REQ message type.
        super(connectReq, prodReq, signer, SharedConstants.PropMessageType.DEMOGRAPHICS_REQ);
    }
    
}
