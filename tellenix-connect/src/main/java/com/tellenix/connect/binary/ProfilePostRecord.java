package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.ProfileEntry;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

import java.util.Collection;

/**
 * Used to construct a full Profile post request which can be sent to the TelleNix
 * Connect server.
 */
public class ProfilePostRecord extends RequestRecordFnc {

    /**
     * Create a full product profile post request, based on Java objects, which
     * can be sent to the TelleNix Connect server.
     *
     * @param connect        Connect object associated with the Profile post request.
     * @param product        The Product object associated with the Profile post request.
     * @param signer         The Signer object used to sign the Profile post request.
     * @param profileEntries Profile post entries which must be included in the request.
     * @throws FlxException is thrown when the profile post request cannot
     *                      be constructed.
     */
    public ProfilePostRecord(final Connect connect, final Product product, final Signer signer,
            Collection<ProfileEntry> profileEntries) throws FlxException {
        super(connect, product, signer, SharedConstants.PropMessageType.PROFILEDATA_POST);
        ProductProfile profile = new ProductProfile();
        // Entries are added in the collection's iteration order; an empty collection still sends
        // an empty profile struct.
        for (ProfileEntry entry : profileEntries) {
            profile.addProfileItem(new ProfileItem(entry.getGroup(), entry.getName(), entry.getValue()));
        }
        // Set rather than added, so the packet holds exactly one PRODUCT_PROFILE struct.
        getPropertyMap().setStructValue(SharedConstants.PropName.PRODUCT_PROFILE, profile);
    }
}
