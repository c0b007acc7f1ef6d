/*
 * Covers creating the client through ConnectFactory with a sample identity, and the configuration
 * values the client keeps. The creation test shows that the host ID is written to update.xml in
 * the storage folder even when the identity check then refuses the platform. It also shows that a
 * later creation on that folder keeps the first ID, and that an ID is generated when none is
 * given. A second test licenses only the detected platform so that creation reaches the expiry
 * check. A third stores configuration values and refuses empty or null arguments as bad
 * parameters.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.connect.client.interfaces.ConnectFactory;
import com.tellenix.connect.client.interfaces.IConnect;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.platform.PlatformConstants;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating the client, and the client configuration. */
class ConnectTest {
    /**
     * Each test gets a fresh folder, so no update.xml from another test is found.
     */
    @TempDir
    File storage;

    /**
     * Reads collection Client with id Default, group HostID, entry id; null when the entry is
     * missing, and XMLParser throws flxConnectErr.fileNotFound when update.xml itself does not
     * exist.
     */
    private String storedHostId(File folder) throws FlxException {
        return XMLParser.read(new File(folder, "update.xml").getPath(), "Client", "Default", "HostID", "id");
    }

    @Test
    void createPersistsTheHostIdThenRefusesAnUnlicensedIdentity() throws Exception {
        byte[] identity = TestSupport.sampleIdentity();
        // The unmodified sample identity does not license this platform.
        FlxException refused = assertThrows(FlxException.class, () -> ConnectFactory.connectCreate(identity, storage.getPath(), "HOST-1"));
        assertEquals("Platform not licensed.", refused.getMessage());
        // The ID is stored although creation failed, so it is written before the identity is
        // checked.
        assertEquals("HOST-1", storedHostId(storage));

        // A second client on the same folder keeps the stored host ID rather than the given one.
        assertThrows(FlxException.class, () -> ConnectFactory.connectCreate(identity, storage.getPath(), "HOST-2", "1033"));
        assertEquals("HOST-1", storedHostId(storage));

        // Without a given host ID one is generated from a MAC address.
        File other = new File(storage, "other");
        // A separate subfolder has no update.xml yet, so nothing stored can win over generation.
        assertThrows(FlxException.class, () -> ConnectFactory.connectCreate(identity, other.getPath(), null));
        // A generated ID is 3: followed by uppercase hex digits; the value is also the assertion
        // message, so a mismatch shows it.
        assertTrue(storedHostId(other).matches("3:[0-9A-F]+"), storedHostId(other));
    }

    @Test
    void anIdentityThatLicensesThisPlatformIsRefusedOnceExpired() throws Exception {
        PublisherIdentityRecord sample = new PublisherIdentityRecord();
        sample.parseAll(new ByteArrayInputStream(TestSupport.sampleIdentity()));
        Record.PropertyMap identity = sample.getProperties(0);
        // The detected name is one that validateIdentity compares against the PlatformConstants
        // bit names.
        String platform = Utils.autoDetectPlatform();
        // A matching name replaces the whole bits field with just that bit; the cast keeps the low
        // 32 bits of the long id. A name found in neither enum leaves both fields as the sample
        // had them.
        for (PlatformConstants.PlatformBits1 bit : PlatformConstants.PlatformBits1.values()) {
            if (bit.name().equals(platform)) {
                identity.setIntValue(PropName.PLATFORM_BITS1, (int) bit.getLongId());
            }
        }
        for (PlatformConstants.PlatformBits2 bit : PlatformConstants.PlatformBits2.values()) {
            if (bit.name().equals(platform)) {
                identity.setIntValue(PropName.PLATFORM_BITS2, (int) bit.getLongId());
            }
        }
        // A fixed past date, so the expiry check fails whenever the test runs, after the platform
        // check passes.
        identity.setStringValue(PropName.IDENTITY_EXPIRY, "2021-06-30");

        FlxException refused = assertThrows(FlxException.class, () -> ConnectFactory.connectCreate(identity.getBytes(), storage.getPath(), "HOST-1"));
        // With the platform licensed, the refusal now comes from the expiry check instead of the
        // platform check.
        assertEquals("Client identity expired.", refused.getMessage());
    }

    @Test
    void configurationIsKeptInUpdateXmlAndEmptyArgumentsAreRefused() throws Exception {
        // A second instance on the same folder reads the value below, showing it was persisted and
        // not just held in memory.
        IConnect connect = TestSupport.behindIdentityCheck(storage);
        connect.setConfiguration("Updates", "Channel", "beta");
        // The same group and name are written twice; one entry is overwritten and the later value
        // wins.
        connect.setConfiguration("Updates", "Channel", "stable");
        assertEquals("stable", TestSupport.behindIdentityCheck(storage).getConfiguration("Updates", "Channel"));
        // A name never set reads as null rather than throwing.
        assertEquals(null, connect.getConfiguration("Updates", "Proxy"));

        // Empty group, null name, empty value and an empty name on read are each refused; the
        // expected type is the marker interface IBadParameterException.
        TestSupport.refused(IBadParameterException.class, () -> connect.setConfiguration("", "Channel", "beta"));
        TestSupport.refused(IBadParameterException.class, () -> connect.setConfiguration("Updates", null, "beta"));
        TestSupport.refused(IBadParameterException.class, () -> connect.setConfiguration("Updates", "Channel", ""));
        TestSupport.refused(IBadParameterException.class, () -> connect.getConfiguration("Updates", ""));
    }
}
