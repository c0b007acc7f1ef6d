package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Used to construct a product profile which can be sent to the TelleNix
 * Connect server in a profile post request.
 */
public class ProductProfile extends Record.PropertyMap {

    /**
     * A method used to add a new product profile item.
     *
     * @param profileItem The profile item to be added.
     */
    public void addProfileItem(ProfileItem profileItem) {
        // Uses add rather than set, so repeated calls keep every item under the same id, in call
        // order.
        addStructValue(SharedConstants.PropName.PRODUCT_PROFILE_ITEM, profileItem);
    }
}
