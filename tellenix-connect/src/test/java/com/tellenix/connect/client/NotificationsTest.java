/*
 * Tests fetching notifications from a test back-office server whose data holds one update, one
 * plain message and pairs of conditional messages. In each pair, the condition of an id starting
 * with T is built to hold on the running machine and the condition of an id starting with F to
 * fail. The test checks what getNotifications sends first, the PIN it reads from a TestUpdate.pin
 * file and where it looks for it, which notifications survive and in what order, and how each
 * server property maps to a getter. The server is kept in a field so that the AfterEach method
 * stops it.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.connect.client.interfaces.INotificationMessage;
import com.tellenix.connect.client.interfaces.INotificationUpdate;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.ProductFactory;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The notifications check, with the conditions the notifications carry. */
class NotificationsTest {
    /**
     * Holds present.txt, the PIN file, a fake home folder and the server's own folder.
     */
    @TempDir
    File storage;

    /**
     * Assigned by the test so that stopServer can stop it afterwards.
     */
    private BackOfficeServer server;

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
    }

    /** A message notification kept only when its one condition holds. */
    private static String conditional(String id, String type, int op, String... params) {
        // The key drops the id's first letter while ID keeps all of it, and params fill PARAM1
        // onward in order. The final group.1=1 puts condition 1 alone in group 1.
        StringBuilder lines = new StringBuilder();
        // For example, id "F13" gives the prefix "notification.ABC.13." with ID=F13.
        String prefix = "notification.ABC." + id.substring(1) + ".";
        lines.append(prefix).append("MSGTYPE=M\n").append(prefix).append("ID=").append(id).append('\n');
        lines.append(prefix).append("condition.1.TYPE=").append(type).append('\n');
        lines.append(prefix).append("condition.1.OPERATION=").append(op).append('\n');
        for (int i = 0; i < params.length; i++) {
            lines.append(prefix).append("condition.1.PARAM").append(i + 1).append('=').append(params[i]).append('\n');
        }
        return lines.append(prefix).append("group.1=1\n").toString();
    }

    @Test
    void updatesAndMessagesCarryTheirPropertiesAndConditionsFilterThem() throws Exception {
        // This real file serves the FILEEXISTS and FILEDATE conditions, and since it was just
        // written its date is later than 2000-01-01.
        File existing = new File(storage, "present.txt");
        Files.writeString(existing.toPath(), "here");
        // This PIN in the storage folder is expected back in the first NOTIFICATIONS_REQ.
        Files.writeString(new File(storage, "TestUpdate.pin").toPath(), "4321");
        // Several names differ from their getters: TARGETDIR feeds getLocalDir, DETAILS feeds
        // getDescription, DESCRIPTION feeds getInstallInstructions and SDURL feeds
        // getSecondaryUrl. The ${server} in DOWNLOADURL comes back as the server's URL.
        String[] update = {"ID=U1", "TITLE=Release 2.0", "PRODUCTID=ABC", "PRNAME=Example", "CURRLSID=2.0", "DOWNLOADURL=${server}/pkg.bin",
            "DOWNLOADSIZE=2048", "COMMANDLINE=--quiet", "TARGETDIR=/opt/abc", "DETAILSURL=http://info.invalid", "DETAILS=Fixes",
            "CATTITLE=Updates", "MEDIATYPE=1", "AUTHID=0", "DESCRIPTION=Run it", "MSGTYPE=U", "AUTHMSGDISPLAY=Sure?",
            "AUTHMSGFAILED=No", "AUTHURL=http://auth.invalid", "CALLOUTURL=http://callout.invalid", "SECURITYTYPE=md5",
            "SECURITYSIGNATURE=00ff", "STARTDATE=2026-01-01", "EXPIREDATE=2027-01-01", "TYPE=1", "SDURL=/srv/abc",
            "DOWNLOADTYPE=2", "RLSDISPLAYNAME=Two", "ELEVREQ=yes", "LOGO=logo.png", "PRLOGO=product.png", "RLSID=R2"};
        // XYZ is listed so that it can be registered later for the PRODUCT-CHECK conditions.
        StringBuilder data = new StringBuilder("products=ABC,XYZ\n");
        for (String property : update) {
            data.append("notification.ABC.1.").append(property).append('\n');
        }
        // Notification 2 has no conditions and the test expects it to be kept.
        data.append("notification.ABC.2.MSGTYPE=M\nnotification.ABC.2.ID=M2\nnotification.ABC.2.TITLE=Welcome\n");
        // Platform and architecture are read from the running machine, so each T condition holds
        // and each F condition fails on whatever machine runs the test.
        String platform = Utils.autoDetectPlatform();
        String arch = System.getProperty("os.arch");
        // PROFILE edition equals "pro", which is set below, but seats is 5 and so not greater than
        // 10. XYZ is registered at version 1.9, so ">= 1.10" failing means versions are compared
        // as numbers: as text "1.9" would count as greater. PERCENTAGE 100 keeps its notification
        // and 0 drops it.
        data.append(conditional("T10", "M-PLATFORM", NotificationConditions.OP_EQUAL, platform))
            .append(conditional("F11", "M-PLATFORM", NotificationConditions.OP_NOT_EQUAL, platform))
            .append(conditional("T12", "M-ARCH", NotificationConditions.OP_EQUAL, arch))
            .append(conditional("F13", "M-ARCH", NotificationConditions.OP_EQUAL, "sparc"))
            .append(conditional("T14", "LOCALE", NotificationConditions.OP_CONTAINS, Locale.getDefault().getLanguage()))
            .append(conditional("F15", "LOCALE", NotificationConditions.OP_EQUAL, "xx_YY"))
            .append(conditional("T16", "PROFILE", NotificationConditions.OP_EQUAL, "License", "edition", "pro"))
            .append(conditional("F17", "PROFILE", NotificationConditions.OP_GREATER, "License", "seats", "10"))
            .append(conditional("T18", "PRODUCT-CHECK", NotificationConditions.OP_EXISTS, "XYZ"))
            .append(conditional("F19", "PRODUCT-CHECK", NotificationConditions.OP_GREATER_OR_EQUAL, "XYZ", "1.10"))
            .append(conditional("T20", "FILEEXISTS", NotificationConditions.OP_EXISTS, existing.getPath()))
            .append(conditional("F21", "FILEEXISTS", NotificationConditions.OP_EXISTS, existing.getPath() + ".missing"))
            .append(conditional("T22", "FILEDATE", NotificationConditions.OP_GREATER, existing.getPath(), "2000-01-01"))
            .append(conditional("F23", "FILEDATE", NotificationConditions.OP_LESS, existing.getPath(), "2000-01-01"))
            .append(conditional("T24", "PERCENTAGE", NotificationConditions.OP_PERCENTAGE, "100"))
            .append(conditional("F25", "PERCENTAGE", NotificationConditions.OP_PERCENTAGE, "0"))
            .append(conditional("T26", "ACCEPT-FILE-SYNC", NotificationConditions.OP_EXISTS))
            .append(conditional("F27", "ACCEPT-FILE-SYNC", NotificationConditions.OP_NOT_EXISTS));
        // Groups: the notification is kept when one group's items all hold.
        data.append(conditional("T30", "M-ARCH", NotificationConditions.OP_EQUAL, "sparc"))
            .append("notification.ABC.30.condition.2.TYPE=M-ARCH\nnotification.ABC.30.condition.2.OPERATION=0\n")
            .append("notification.ABC.30.condition.2.PARAM1=" + arch + "\nnotification.ABC.30.group.2=2\n")
            .append(conditional("F31", "M-ARCH", NotificationConditions.OP_EQUAL, "sparc"))
            .append("notification.ABC.31.condition.2.TYPE=M-ARCH\nnotification.ABC.31.condition.2.OPERATION=0\n")
            .append("notification.ABC.31.condition.2.PARAM1=" + arch + "\nnotification.ABC.31.group.1=1,2\n");
        // T30 has sparc in group 1 and this machine's architecture in group 2, so group 2 holds
        // and it is kept. F31 needs both in group 1, which fails unless the architecture is sparc.
        server = TestSupport.startServer(new File(storage, "server"), data.toString());

        Connect connect = TestSupport.behindIdentityCheck(storage);
        IProduct product = TestSupport.registeredProduct(connect, "ABC", server.getUrl());
        // The version 1.9 given here is the one that the PRODUCT-CHECK version comparison sees.
        connect.registerProduct(ProductFactory.productCreate(connect, "XYZ", "1.9", "1033", null, server.getUrl()));
        // Profile values must be set before the fetch, since the PROFILE conditions test them.
        product.getProfile().set("License", "edition", "pro");
        product.getProfile().set("License", "seats", "5");

        List<INotification> notifications = product.getNotifications();

        // Demographics and the profile upload come first.
        assertEquals(List.of("DEMOGRAPHICS_REQ", "PROFILEDATA_POST", "NOTIFICATIONS_REQ"),
            server.getReceived().stream().map(r -> r.type).collect(Collectors.toList()));
        // The PIN is sent as a property of the request.
        assertEquals("4321", server.messages(PropMessageType.NOTIFICATIONS_REQ).get(0).getStringValue(PropName.NOTIFICATION_TEST_UPDATE_PIN));
        List<String> ids = new ArrayList<String>();
        for (INotification notification : notifications) {
            ids.add(notification.getId());
        }
        // Survivors keep the order of the server data, with every F id dropped.
        assertEquals(List.of("U1", "M2", "T10", "T12", "T14", "T16", "T18", "T20", "T22", "T24", "T26", "T30"), ids);

        // MEDIATYPE, TYPE and DOWNLOADTYPE come back as numbers through getPackageType, getHidden
        // and getDownloadType, while getType returns MSGTYPE.
        INotificationUpdate u = assertInstanceOf(INotificationUpdate.class, notifications.get(0));
        assertEquals(List.of("Release 2.0", "ABC", "Example", "2.0", server.getUrl() + "/pkg.bin", "2048", "--quiet", "/opt/abc",
            "http://info.invalid", "Fixes", "Updates", 1, "Run it", "U", "http://callout.invalid", "md5", "00ff", "2026-01-01",
            "2027-01-01", 1, "/srv/abc", 2, "Two", "yes", "logo.png", "product.png", "R2"),
            List.of(u.getTitle(), u.getProductCode(), u.getProductName(), u.getProductVersion(), u.getDownloadUrl(), u.getDownloadSize(),
                u.getCommandLine(), u.getLocalDir(), u.getInfoUrl(), u.getDescription(), u.getCategory(), u.getPackageType(),
                u.getInstallInstructions(), u.getType(), u.getCalloutUrl(), u.getSecurityType(), u.getSecuritySignature(),
                u.getStartDate(), u.getExpireDate(), u.getHidden(), u.getSecondaryUrl(), u.getDownloadType(), u.getDisplayName(),
                u.getElevationRequired(), u.getCompanyLogo(), u.getProductLogo(), u.getReleaseId()));
        // The authentication fields are read through the concrete Notification class, with AUTHID
        // coming back as the number 0.
        Notification n = (Notification) u;
        assertEquals(List.of(0, "Sure?", "No", "http://auth.invalid"), List.of(n.getAuthRequired(), n.getAuthQuestion(), n.getAuthFailMessage(), n.getAuthInfoUrl()));
        INotificationMessage message = assertInstanceOf(INotificationMessage.class, notifications.get(1));
        assertEquals("Welcome", message.getTitle());
        // The message carries no DOWNLOADURL, so its getter gives null.
        assertNull(message.getDownloadUrl());

        // A PIN in the user's home folder comes before the one in the storage folder.
        File home = new File(storage, "home");
        home.mkdirs();
        Files.writeString(new File(home, "TestUpdate.pin").toPath(), "8765");
        String userHome = System.getProperty("user.home");
        // With user.home pointed at the fake folder, its PIN 8765 wins over the 4321 in storage.
        System.setProperty("user.home", home.getPath());
        try {
            product.getNotifications();
        } finally {
            // Restoring the property in finally keeps the fake home from leaking into later tests,
            // even if the fetch throws.
            System.setProperty("user.home", userHome);
        }
        assertEquals("8765", server.messages(PropMessageType.NOTIFICATIONS_REQ).get(1).getStringValue(PropName.NOTIFICATION_TEST_UPDATE_PIN));

        // Without the PIN file no PIN is sent.
        new File(storage, "TestUpdate.pin").delete();
        // The home PIN file still exists, but user.home points back at the real folder, so neither
        // PIN is found.
        product.getNotifications();
        assertNull(server.messages(PropMessageType.NOTIFICATIONS_REQ).get(2).getStringValue(PropName.NOTIFICATION_TEST_UPDATE_PIN));
        // Three fetches produced only one PROFILEDATA_POST, so the later fetches here did not post
        // the profile again.
        assertEquals(1, server.messages(PropMessageType.PROFILEDATA_POST).size());
    }
}
