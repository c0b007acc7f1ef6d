/*
 * Tests the product profile that a registered product keeps in an XML file in the client storage:
 * setting, reading and removing entries, posting pending entries to a back-office server, and
 * storing the demographics a server asks for. Each test gets a Connect past the identity check
 * from TestSupport and registers product ABC. Results are checked in three places: the profile's
 * own getters, the status recorded in the profile file (status), and the PROFILEDATA_POST messages
 * the server received (posts). Every server that server() starts goes into servers, and
 * stopServers stops each one after the test.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IProfile;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The product profile and the server demographics. */
class ProfileTest {
    /**
     * JUnit makes a new empty folder for each test; it holds the client storage, including
     * ABC.pf.xml, and one subfolder for each server.
     */
    @TempDir
    File storage;

    /**
     * JUnit builds a new test instance for each test by default, so this list starts empty each
     * time and holds only that test's servers.
     */
    private final List<BackOfficeServer> servers = new ArrayList<BackOfficeServer>();

    @AfterEach
    void stopServers() throws Exception {
        for (BackOfficeServer server : servers) {
            server.stop();
        }
    }

    /**
     * The folders are named by the count of servers started so far (server0, server1, ...), so
     * servers in one test never share files; the data always declares product ABC before the given
     * lines.
     */
    private BackOfficeServer server(String data) throws Exception {
        BackOfficeServer server = TestSupport.startServer(new File(storage, "server" + servers.size()), "products=ABC\n" + data);
        servers.add(server);
        return server;
    }

    /** The "group/name=value" items of each profile post that reached the server. */
    private static List<List<String>> posts(BackOfficeServer server) {
        List<List<String>> posts = new ArrayList<List<String>>();
        for (Record.PropertyMap message : server.messages(PropMessageType.PROFILEDATA_POST)) {
            List<String> items = new ArrayList<String>();
            // Each item in the post's PRODUCT_PROFILE struct becomes one string: group License,
            // name edition and value pro give License/edition=pro.
            for (Record.PropertyMap item : message.getStructValue(PropName.PRODUCT_PROFILE).getStructValues(PropName.PRODUCT_PROFILE_ITEM)) {
                items.add(item.getStringValue(PropName.PRODUCT_PROFILE_GROUP) + "/" + item.getStringValue(PropName.PRODUCT_PROFILE_NAME)
                        + "=" + item.getStringValue(PropName.PRODUCT_PROFILE_VALUE));
            }
            posts.add(items);
        }
        return posts;
    }

    /**
     * Scans every entry the client wrote to the profile file and returns the first match's status,
     * or null when none matches; the tests expect 1 for an entry set but not yet posted and 0 once
     * posted.
     */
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
        // A newly set entry is recorded as pending, with status 1.
        assertEquals("1", status(profile, "License", "edition"));
        // The value can also be read through the product looked up again by its code.
        assertEquals("pro", connect.getRegisteredProduct("ABC").getProfile().get("License", "edition"));

        // Removing one item leaves the rest of its group; removing the group drops all its items
        // but leaves the other groups.
        profile.removeItem("License", "edition");
        assertNull(profile.get("License", "edition"));
        assertEquals("5", profile.get("License", "seats"));
        profile.removeGroup("License");
        assertNull(profile.get("License", "seats"));
        assertEquals("1", profile.get("Usage", "runs"));

        // An empty value, an empty group and a null group are each refused with
        // IBadParameterException.
        TestSupport.refused(IBadParameterException.class, () -> profile.set("License", "edition", ""));
        TestSupport.refused(IBadParameterException.class, () -> profile.get("", "edition"));
        TestSupport.refused(IBadParameterException.class, () -> profile.removeGroup(null));
    }

    @Test
    void uploadPostsPendingEntriesAndClearsTheirStatus() throws Exception {
        BackOfficeServer server = server("");
        IProfile profile = TestSupport.registeredProduct(TestSupport.behindIdentityCheck(storage), "ABC", server.getUrl()).getProfile();
        profile.set("License", "edition", "pro");
        // With demographics disallowed, the post must carry no SEGMENT or Allow Demographics item,
        // as the checks below confirm.
        profile.setDemographicsAllowed(false);

        // The first unforced upload posts the pending entry together with the Default entries,
        // such as OS_NAME from the os.name property.
        profile.upload(false);
        List<String> first = posts(server).get(0);
        assertTrue(first.contains("License/edition=pro"), first.toString());
        assertTrue(first.contains("Default/OS_NAME=" + System.getProperty("os.name")), first.toString());
        assertTrue(first.stream().noneMatch(item -> item.contains("SEGMENT") || item.contains("Allow Demographics")), first.toString());
        // Once posted, the entry's status in the file goes back to 0.
        assertEquals("0", status(profile, "License", "edition"));

        // Nothing is pending, so nothing is sent until an entry changes or the upload is forced.
        profile.upload(false);
        assertEquals(1, posts(server).size());
        // Changing an entry makes it pending again, so the next unforced upload posts only that
        // entry, as the second post.
        profile.set("License", "edition", "enterprise");
        profile.upload(false);
        assertEquals(List.of("License/edition=enterprise"), posts(server).get(1));
        // A forced upload posts every entry, pending or not, so it carries as many items as the
        // first post.
        profile.upload(true);
        assertEquals(first.size(), posts(server).get(2).size());
    }

    @Test
    void serverDemographicsSetOrRemoveTheRequestedEntries() throws Exception {
        // The server allows demographics and asks for four FNC items; FNC:OS is not among them, so
        // it must stay unset.
        BackOfficeServer server = server("demographics.allow=true\ndemographics.items=FNC:TIMEZONE,FNC:LOCALE,FNC:OS_DETAILS,FNC:BROWSER\n");
        Connect connect = TestSupport.behindIdentityCheck(storage);
        IProduct product = TestSupport.registeredProduct(connect, "ABC", server.getUrl());
        Profile profile = (Profile) product.getProfile();

        // Reads the server's request and stores each requested item under group Default, with
        // values from this JVM: the time zone and locale display names, OS details ending in
        // os.arch, and a browser value.
        profile.getServerDemographicsRequest();
        assertEquals(TimeZone.getDefault().getDisplayName(), profile.get("Default", "FNC:TIMEZONE"));
        assertEquals(Locale.getDefault().getDisplayName(), profile.get("Default", "FNC:LOCALE"));
        assertTrue(profile.get("Default", "FNC:OS_DETAILS").endsWith(System.getProperty("os.arch")));
        assertTrue(profile.get("Default", "FNC:BROWSER") != null);
        assertNull(profile.get("Default", "FNC:OS"));

        // Disallowed by the client, every entry goes; allowed again, the last request applies.
        profile.setDemographicsAllowed(false);
        assertNull(profile.get("Default", "FNC:TIMEZONE"));
        assertEquals("false", profile.get("Default", "Allow Demographics"));
        // Allowing demographics again brings back the items of the last request without another
        // request to the server.
        profile.setDemographicsAllowed(true);
        assertEquals(Locale.getDefault().getDisplayName(), profile.get("Default", "FNC:LOCALE"));

        // A server that asks for the OS alone removes the others; one that disallows removes all.
        product.setNotificationServer(server("demographics.allow=true\ndemographics.items=FNC:OS\n").getUrl());
        profile.getServerDemographicsRequest();
        // FNC:OS takes the value of the os.name system property.
        assertEquals(System.getProperty("os.name"), profile.get("Default", "FNC:OS"));
        assertNull(profile.get("Default", "FNC:LOCALE"));
        product.setNotificationServer(server("demographics.allow=false\ndemographics.items=FNC:OS\n").getUrl());
        profile.getServerDemographicsRequest();
        assertNull(profile.get("Default", "FNC:OS"));
    }
}
