// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.signer;

import com.tellenix.lm.FlxException;

/** A signing or identity failure, named by its key (for example flxErr.pubKey.expired). */
public class SignerException extends FlxException {

    public SignerException(String key) {
        super(key);
    }

    public String getKey() {
        return getMessage();
    }
}
