/*
 * Builds a property map that holds a client's identity as four string properties: vendor name,
 * host id, identity name and machine OS. The constructor fills all four through the public
 * setters. Each setter writes one value with setStringValue under its own fixed name from
 * SharedConstants.PropName, and can be called on its own after construction.
 */
package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Object encapsulating client id data.
 */
public class ClientID extends Record.PropertyMap
{
    /**
     * Construct an object to represent the client id data.
     * 
     * @param vendorName
     * @param hostID
     * @param identityName
     * @param machineOS
     */
    public ClientID(String vendorName, 
                    String hostID,
                    String identityName,
                    String machineOS)
    {
        setVendorName(vendorName);
        setHostId(hostID);
        setIdentityName(identityName);
        setMachineOS(machineOS);
    }

    public void setVendorName(String vendorName)
    {
        setStringValue(SharedConstants.PropName.VENDOR, vendorName);
    }

    public void setHostId(String hostId)
    {
        setStringValue(SharedConstants.PropName.HOST_ID, hostId);
    }

    public void setIdentityName(String identityName)
    {
        setStringValue(SharedConstants.PropName.IDENTITY_NAME, identityName);
    }

    public void setMachineOS(String machineOS)
    {
        setStringValue(SharedConstants.PropName.CLIENT_MACHINE_OS, machineOS);
    }

}
