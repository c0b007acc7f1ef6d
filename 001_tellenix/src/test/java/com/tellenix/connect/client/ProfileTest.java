package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tellenix.connect.client.interfaces.IProfile;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5, the product profile. */
class ProfileTest {
    @TempDir
    File storage;

    private static String status(IProfile profile, String group, String name) throws Exception {
        for (XMLEntry entry : XMLParser.readAll(profile.getFilepath())) {
            if (entry.getGroup().equals(group) && entry.getName().equals(name)) {
                return entry.getStatus();
            }
        }
        return null;
    }

    @Test
    void entriesAreKeptPendingAndRemoved() throws Exception {
        Connect connect = TestSupport.behindIdentityCheck(storage);
        IProfile profile = TestSupport.registeredProduct(connect, "ABC", "http://127.0.0.1:1").getProfile();
        assertEquals(new File(storage, "ABC.pf.xml").getPath(), profile.getFilepath());

        profile.set("License", "edition", "pro");
        profile.set("License", "seats", "5");
        profile.set("Usage", "runs", "1");
        assertEquals("1", status(profile, "License", "edition"));
        assertEquals("pro", connect.getRegisteredProduct("ABC").getProfile().get("License", "edition"));

        profile.removeItem("License", "edition");
        assertNull(profile.get("License", "edition"));
        assertEquals("5", profile.get("License", "seats"));
        profile.removeGroup("License");
        assertNull(profile.get("License", "seats"));
        assertEquals("1", profile.get("Usage", "runs"));

        TestSupport.refused(IBadParameterException.class, () -> profile.set("License", "edition", ""));
        TestSupport.refused(IBadParameterException.class, () -> profile.get("", "edition"));
        TestSupport.refused(IBadParameterException.class, () -> profile.removeGroup(null));
    }
}
