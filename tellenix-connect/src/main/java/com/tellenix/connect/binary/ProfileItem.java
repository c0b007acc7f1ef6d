package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Used to create a product profile item which can be sent to the TelleNix
 * Connect server as part of a product profile.
 */
public class ProfileItem extends Record.PropertyMap {

    /**
     * Create a new ProfileItem object.
     *
     * @param group A product profile group.
     * @param name  A product profile name.
     * @param value A product profile value.
     */
    public ProfileItem(String group, String name, String value) {
        // All three fields are stored as strings under the profile ids, in this fixed order.
        setStringValue(SharedConstants.PropName.PRODUCT_PROFILE_GROUP, group);
        setStringValue(SharedConstants.PropName.PRODUCT_PROFILE_NAME, name);
        setStringValue(SharedConstants.PropName.PRODUCT_PROFILE_VALUE, value);
    }
}
