// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.PublisherIdentityRecord;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** Makes the signer of one side (client or back office) from the keys of an identity. */
public class SignerFactory {

    public enum SignatureType {
        CLIENT, BACK_OFFICE
    }

    /** Null when the identity holds no key, or a key that cannot be read, for that side. */
    public static Signer getInstance(PublisherIdentityRecord identity, SignatureType type) {
        boolean client = type == SignatureType.CLIENT;
        byte[] publicKey = identity.getKey(client ? PropName.CLIENT_PUBLIC_KEY : PropName.BACK_OFFICE_PUBLIC_KEY);
        byte[] privateKey = identity.getKey(client ? PropName.CLIENT_PRIVATE_KEY : PropName.BACK_OFFICE_PRIVATE_KEY);
        if (publicKey == null && privateKey == null) {
            return null;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            return new Signer(privateKey == null ? null : keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKey)),
                    publicKey == null ? null : keyFactory.generatePublic(new X509EncodedKeySpec(publicKey)));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
