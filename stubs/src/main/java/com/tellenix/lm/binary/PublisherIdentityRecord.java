// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;

/**
 * The publisher identity, one record: publisher and identity names, expiry date (yyyy-MM-dd),
 * two words of platform bits and the encoded client and back-office key pairs.
 */
public class PublisherIdentityRecord extends Record {

    public PublisherIdentityRecord() {
    }

    public void parseAll(InputStream in) throws FlxException {
        try {
            parseAll(in.readAllBytes());
        } catch (IOException e) {
            throw new FlxException("flxConnectErr.readingIdentity");
        }
        if (getRecordCount() != 1) {
            throw new FlxException("flxConnectErr.readingIdentity");
        }
    }

    public String getPublisherName() {
        return getProperties(0).getStringValue(PropName.PUBLISHER_NAME);
    }

    public String getName() {
        return getProperties(0).getStringValue(PropName.IDENTITY_NAME);
    }

    public LocalDate getExpiryDate() {
        return LocalDate.parse(getProperties(0).getStringValue(PropName.IDENTITY_EXPIRY));
    }

    public int getPlatformBits1() {
        return getProperties(0).getIntValue(PropName.PLATFORM_BITS1);
    }

    public int getPlatformBits2() {
        return getProperties(0).getIntValue(PropName.PLATFORM_BITS2);
    }

    /** An encoded key (X.509 for public, PKCS#8 for private keys), or null. */
    public byte[] getKey(PropName keyName) {
        return getProperties(0).getBinaryValue(keyName);
    }
}
