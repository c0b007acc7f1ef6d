/*
 * Drives file upload events end to end. Each test calls start, which brings up a BackOfficeServer
 * with a server-side upload destination and overwrite value, an FTP or FTPS server rooted in a
 * temporary folder, and a registered product whose settings carry FTP credentials. The handle
 * helper runs an event through product.handleEvent, records every progress stage as text in stages
 * and returns the per-file success map found under the "File Upload" key. The reported helper then
 * reads the result events the server received. The fields are shared between start, the helpers
 * and the tests, so start must run first in every test.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.FileUploadEventFactory;
import com.tellenix.connect.client.interfaces.IFileUploadEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IFileUploadInfo.FileUploadOverwriteOption;
import com.tellenix.connect.client.interfaces.IFileUploadInfoCustomAttribute;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata.UploadUpdateStage;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.Record;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File upload events: FTP, FTPS and HTTP uploads and the results the server gets. */
class FileUploadTest {
    /**
     * A fresh folder per test holds the server data, the FTP root and the local files.
     */
    @TempDir
    File storage;

    private BackOfficeServer server;
    private FtpServer ftp;
    private File ftpRoot;
    private String ftpUrl;
    private Connect connect;
    private IProduct product;
    /**
     * Progress lines such as "UPLOADING 4096/10000", cleared at the start of each handle call.
     */
    private final List<String> stages = new ArrayList<String>();
    /**
     * What the callback returns at the UPLOADING stage; tests set CANCEL or PAUSE here before
     * calling handle, and every other stage continues.
     */
    private UploadUpdateStatusCallbackReturnType whileUploading = UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE;

    @AfterEach
    void stopServers() throws Exception {
        server.stop();
        ftp.stop();
    }

    /** The server stand-in with the given server destination and overwrite value, FtpServer, a product that logs in. */
    private void start(String destination, int overwrite, boolean tls) throws Exception {
        // The properties register product ABC and give the server destination and overwrite value;
        // a ${server} in the destination is later seen replaced by the server's own URL.
        server = TestSupport.startServer(new File(storage, "server"), "products=ABC\nupload.destination=" + destination + "\nupload.overwrite=" + overwrite + "\n");
        ftpRoot = new File(storage, "ftp");
        ftp = TestSupport.startFtpServer(ftpRoot, tls);
        ftpUrl = (tls ? "ftps" : "ftp") + "://127.0.0.1:" + TestSupport.ftpPort(ftp) + "/in";
        connect = TestSupport.behindIdentityCheck(storage);
        product = TestSupport.registeredProduct(connect, "ABC", server.getUrl());
        // These are the product's default settings; an event may bring its own settings instead.
        product.setCommSettings(credentials());
    }

    private static CommSettings credentials() {
        CommSettings settings = new CommSettings();
        settings.setFtpCredentials("tester", "secret");
        return settings;
    }

    /**
     * Byte i is the name's first character plus i, wrapping through the byte range; "report.bin"
     * gives 'r', 's', 't' and so on, so files of different names differ and a misrouted upload
     * fails a byte comparison.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(storage, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (name.charAt(0) + i);
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Handles the event with a callback that records the stages; what arrived before is forgotten. */
    private Map<String, Boolean> handle(IFileUploadEventRequest event) throws Exception {
        // Both records are cleared so the assertions after each call concern only this event.
        stages.clear();
        server.getReceived().clear();
        return product.handleEvent(event, null, (stage, info, done, total, userdata) -> {
            // The UPLOAD_STAGE_ prefix is cut off, so UPLOAD_STAGE_START at 0 of 10000 becomes
            // "START 0/10000".
            stages.add(stage.name().substring("UPLOAD_STAGE_".length()) + " " + done + "/" + total);
            return stage == UploadUpdateStage.UPLOAD_STAGE_UPLOADING ? whileUploading : UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE;
        }).get("File Upload");
    }

    /** The upload results that reached the server: "SUCCESS|FAILURE transaction-id destination". */
    private List<String> reported() {
        List<String> results = new ArrayList<String>();
        for (Record.PropertyMap message : server.messages(PropMessageType.EVENT_REQ)) {
            Record.PropertyMap event = message.getStructValue(PropName.EVENT_DATA);
            int type = event.getIntValue(PropName.EVENT_DATA_TYPE);
            // The FILEUPLOAD request only announces a file; any other type is a result, counted as
            // success only for the SUCCESS type id and as failure otherwise.
            if (type != PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId()) {
                Record.PropertyMap info = event.getStructValue(PropName.FILEUPLOAD_INFO);
                results.add((type == PropName.EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS.getId() ? "SUCCESS " : "FAILURE ")
                    + info.getIntValue(PropName.FILEUPLOAD_TRANSACTIONID) + " " + info.getStringValue(PropName.FILEUPLOAD_DEST_CLIENT));
            }
        }
        return results;
    }

    private String hostFolder() {
        // The FTP folder for this host is the host ID with colons made underscores, e.g. a:b
        // becomes a_b.
        return connect.getHostID().replace(":", "_");
    }

    @Test
    void anEventsFileGoesByFtpToItsClientDestinationAndTheSuccessReachesTheServer() throws Exception {
        // The server destination holds ${server} and a token; here the client's FTP destination
        // succeeds, so the server one is not used.
        start("${server}/upload?token=srv", 0, false);
        File report = file("report.bin", 10000);
        // The trailing "pages", 3 adds an integer custom attribute at creation; the text attribute
        // origin is added afterwards.
        IFileUploadEventRequest event = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "report", ftpUrl, "pages", 3);
        IFileUploadInfo info = event.getFile(0);
        FileUploadEventFactory.fileUploadInfoCustomAttributeCreate(info, "origin", "test");

        // The single file maps to true.
        assertEquals(Map.of(report.getPath(), true), handle(event));

        // The request names the file, its type, destination, custom attributes and size.
        Record.PropertyMap sent = server.messages(PropMessageType.EVENT_REQ).get(0).getStructValue(PropName.EVENT_DATA);
        // The first EVENT_REQ is the announcement, of type FILEUPLOAD.
        assertEquals(PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId(), sent.getIntValue(PropName.EVENT_DATA_TYPE));
        Record.PropertyMap file = sent.getStructValue(PropName.FILEUPLOAD_INFO);
        // The announced file name is the bare name, not the local path.
        assertEquals(List.of("report.bin", "report", ftpUrl), List.of(file.getStringValue(PropName.FILEUPLOAD_FILENAME),
            file.getStringValue(PropName.FILEUPLOAD_FILETYPE), file.getStringValue(PropName.FILEUPLOAD_DEST_CLIENT)));
        // Attributes are rendered as name=value, integers prefixed "int ", then sorted, so their
        // order in the request is not asserted.
        List<String> attributes = new ArrayList<String>();
        for (Record.PropertyMap attribute : file.getStructValues(PropName.CUST_ATTR)) {
            boolean text = attribute.getIntValue(PropName.CUST_ATTR_TYPE) == PropName.CUST_ATTR_TYPE_STR.getId();
            attributes.add(attribute.getStringValue(PropName.CUST_ATTR_NAME) + "="
                + (text ? attribute.getStringValue(PropName.CUST_ATTR_VALUE) : "int " + attribute.getIntValue(PropName.CUST_ATTR_VALUE)));
        }
        attributes.sort(null);
        assertEquals(List.of("origin=test", "pages=int 3"), attributes);
        // The size travels as a struct; 10000 fits in its low part.
        assertEquals(10000, file.getStructValue(PropName.FILEUPLOAD_FILESIZE).getIntValue(PropName.FILEUPLOAD_FILESIZE_LOW));

        // The file lands under host ID and the answer's transaction ID; the server hears of it.
        int transaction = info.getTransactionID();
        // Without a custom path the file goes to in/<host folder>/<transaction ID>/report.bin
        // under the FTP root.
        String path = "in/" + hostFolder() + "/" + transaction + "/report.bin";
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(ftpRoot, path).toPath()));
        // The ${server} placeholder was replaced by the server's URL.
        assertEquals(server.getUrl() + "/upload?token=srv", info.getDestServer());
        // The reported destination is the client URL plus the path below in, which is why
        // substring(3) drops "in/".
        assertEquals(List.of("SUCCESS " + transaction + " " + ftpUrl + "/" + path.substring(3)), reported());
        // The second EVENT_REQ is the success report, and it repeats the size.
        Record.PropertyMap size = server.messages(PropMessageType.EVENT_REQ).get(1).getStructValue(PropName.EVENT_DATA)
            .getStructValue(PropName.FILEUPLOAD_INFO).getStructValue(PropName.FILEUPLOAD_FILESIZE);
        assertEquals(10000, size.getIntValue(PropName.FILEUPLOAD_FILESIZE_LOW));
        // Progress comes in 4096-byte steps, so 10000 bytes give 4096, 8192 and a last 10000,
        // between START at 0 and END at the full size.
        assertEquals(List.of("START 0/10000", "UPLOADING 4096/10000", "UPLOADING 8192/10000", "UPLOADING 10000/10000", "END 10000/10000"), stages);
        // The server's HTTP upload folder stays empty, so no copy went to the server destination.
        assertEquals(0, new File(storage, "server/uploads").list().length);

        // A value set later replaces the old one whole, its size too.
        IFileUploadInfoCustomAttribute origin = info.getCustomAttribute("origin");
        // The cast to the implementation class gives access to getSize for the checks below.
        EventRequestFileUpload.FileUploadInfoItemRequest.FileUploadInfoCustomAttributeItem attribute = (EventRequestFileUpload.FileUploadInfoItemRequest.FileUploadInfoCustomAttributeItem) origin;
        origin.setValue("changed");
        // The size follows the new text: "changed" has 7 characters.
        assertEquals(7, attribute.getSize());
        origin.setValue(12345);
        // After the integer is set the size is 5, no longer the 7 of the earlier text, and the
        // text value is cleared.
        assertEquals(List.of(12345, 5), List.of(origin.getIntValue(), attribute.getSize()));
        assertNull(origin.getStringValue());

        // A success report that cannot reach the server leaves the upload a success, made once.
        IFileUploadEventRequest unreported = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "report", ftpUrl);
        // The callback stops the server at END, so the success report cannot be delivered; the
        // file still maps to true.
        assertEquals(Map.of(report.getPath(), true), product.handleEvent(unreported, null, (stage, item, done, total, userdata) -> {
            if (stage == UploadUpdateStage.UPLOAD_STAGE_END) {
                try {
                    server.stop();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE;
        }).get("File Upload"));
        // Still empty, so the lost report did not trigger a second upload to the server
        // destination.
        assertEquals(0, new File(storage, "server/uploads").list().length);
    }

    @Test
    void ftpsInPassiveAndActiveModeWithTheEventsSettingsAndACustomPathAndName() throws Exception {
        // The server destination is port 1 on localhost, where no server of this test listens, so
        // each success here comes from the client destination.
        start("ftp://127.0.0.1:1/none", 0, true);
        File report = file("report.txt", 3000);
        CommSettings settings = credentials();
        // The event gets its own settings object, kept in settings so the active mode set later
        // reaches this event.
        IFileUploadEventRequest event = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "log", ftpUrl, settings);
        // A custom path and name replace the host and transaction folders and the local name,
        // giving in/logs/daily/today.txt.
        event.getFile(0).setCustomPath("logs/daily");
        event.getFile(0).setCustomFilename("today.txt");
        File landed = new File(ftpRoot, "in/logs/daily/today.txt");

        assertEquals(Map.of(report.getPath(), true), handle(event));
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(landed.toPath()));
        // The announced file name is the custom one.
        assertEquals("today.txt", server.messages(PropMessageType.EVENT_REQ).get(0).getStructValue(PropName.EVENT_DATA)
            .getStructValue(PropName.FILEUPLOAD_INFO).getStringValue(PropName.FILEUPLOAD_FILENAME));
        // The reported destination ends with the custom path and name.
        assertEquals(List.of("SUCCESS " + event.getFile(0).getTransactionID() + " " + ftpUrl + "/logs/daily/today.txt"), reported());

        // Active mode listens on the given port range: a taken port fails, a free one works.
        try (ServerSocket taken = new ServerSocket(0)) {
            // Both ends of the range are the port the open socket holds, so the client cannot
            // listen there for the data connection.
            settings.useFtpActiveMode(taken.getLocalPort(), taken.getLocalPort());
            // The earlier copy is removed so a stale file cannot satisfy the check.
            landed.delete();
            // With no usable port the file maps to false and nothing lands.
            assertEquals(Map.of(report.getPath(), false), handle(event));
            assertFalse(landed.exists());
        }
        int free;
        // A free port is found by opening and closing a socket, and is then used as a one-port
        // range.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        settings.useFtpActiveMode(free, free);
        assertEquals(Map.of(report.getPath(), true), handle(event));
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(landed.toPath()));
    }

    @Test
    void theServerDestinationTakesOverWhenTheClientOneFailsAndHttpUploadsCarryTheirToken() throws Exception {
        start("${server}/upload?token=srv", 0, false);
        File a = file("a.txt", 300);
        File b = file("b.txt", 400);
        File c = file("c.txt", 500);
        // a: the event's settings have no FTP credentials; b: a protocol the SDK lacks; c: HTTP.
        IFileUploadEventRequest event = FileUploadEventFactory.fileUploadEventCreate(product, a.getPath(), "t", ftpUrl, new CommSettings());
        event.addFile(b.getPath(), "t", "sftp://127.0.0.1/in");
        // fileUploadInfoCreate adds c to the same event with an HTTP destination carrying its own
        // token.
        IFileUploadInfo http = FileUploadEventFactory.fileUploadInfoCreate(event, c.getPath(), "t", server.getUrl() + "/upload?token=mine");
        // For an HTTP upload the custom name becomes the name the server stores, checked below as
        // renamed.txt.
        http.setCustomFilename("renamed.txt");

        // All three succeed, a and b through the server destination.
        assertEquals(Map.of(a.getPath(), true, b.getPath(), true, c.getPath(), true), handle(event));
        File uploads = new File(storage, "server/uploads");
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(uploads, "a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(uploads, "b.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(uploads, "renamed.txt").toPath()));
        // Each UPLOAD record's answer is paired with the query string of its URL; a and b carry
        // the server's token srv, c its own token mine.
        List<String> tokens = new ArrayList<String>();
        for (BackOfficeServer.Received received : server.getReceived()) {
            if (received.type.equals("UPLOAD")) {
                tokens.add(received.answer + " " + received.url.replaceAll(".*\\?", ""));
            }
        }
        assertEquals(List.of("a.txt token=srv", "b.txt token=srv", "renamed.txt token=mine"), tokens);
        String destination = server.getUrl() + "/upload?token=";
        int first = event.getFile(0).getTransactionID();
        // Transaction IDs run consecutively in file order, e.g. 7, 8 and 9, and each report names
        // the HTTP destination actually used.
        assertEquals(List.of("SUCCESS " + first + " " + destination + "srv", "SUCCESS " + (first + 1) + " " + destination + "srv",
            "SUCCESS " + (first + 2) + " " + destination + "mine"), reported());
        // containsAll ignores order and extra lines; "UPLOAD_FAIL 0/0" marks a client destination
        // that failed before any byte was sent.
        assertTrue(stages.containsAll(List.of("UPLOAD_FAIL 0/0", "START 0/300", "END 300/300", "START 0/400", "END 400/400", "START 0/500", "END 500/500")),
            stages.toString());
    }

    @Test
    void overwriteOptionsAndFailuresOfBothDestinations() throws Exception {
        // The server's overwrite value 2 stands for "never" once shifted onto the client options.
        start("ftp://127.0.0.1:1/none", 2, false);
        File report = file("report.txt", 100);
        IFileUploadEventRequest event = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "t", ftpUrl);
        IFileUploadInfo info = event.getFile(0);
        // The custom path keep sets the target to in/keep/report.txt, whose folder is made first
        // so an old file sits there in every case.
        info.setCustomPath("keep");
        File existing = new File(ftpRoot, "in/keep/report.txt");
        existing.getParentFile().mkdirs();
        // Each case gives the option, the old content and whether it gets replaced. The server
        // setting gives never here. The default replaces an old copy of 177 bytes, longer than the
        // local 100, so a replace that left a tail would fail the byte comparison.
        Object[][] cases = {{FileUploadOverwriteOption.OVERWRITE_USE_SERVER_SETTING, "old", false},
            {FileUploadOverwriteOption.OVERWRITE_NEVER, "old", false}, {FileUploadOverwriteOption.OVERWRITE_ALWAYS, "old", true},
            {FileUploadOverwriteOption.OVERWRITE_DEFAULT, "an older, longer copy of the report than the local file is ".repeat(3), true}};
        for (Object[] c : cases) {
            Files.writeString(existing.toPath(), (String) c[1]);
            info.setOverwrite((FileUploadOverwriteOption) c[0]);
            boolean replaced = (Boolean) c[2];
            assertEquals(Map.of(report.getPath(), replaced), handle(event), c[0].toString());
            assertEquals(replaced, Arrays.equals(Files.readAllBytes(existing.toPath()), Files.readAllBytes(report.toPath())), c[0].toString());
            // A refused overwrite reports FAILURE with only the client URL, while a success
            // reports the full path.
            assertEquals(List.of((replaced ? "SUCCESS " + info.getTransactionID() + " " + ftpUrl + "/keep/report.txt"
                : "FAILURE " + info.getTransactionID() + " " + ftpUrl)), reported(), c[0].toString());
        }

        // No FTP server at either destination: one failure is reported.
        ftp.stop();
        // With FTP stopped the client destination fails, and the server destination at port 1
        // fails too.
        IFileUploadEventRequest lost = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "t", ftpUrl);
        assertEquals(Map.of(report.getPath(), false), handle(lost));
        assertEquals(List.of("FAILURE " + lost.getFile(0).getTransactionID() + " " + ftpUrl), reported());
        // Two UPLOAD_FAIL lines, one for each destination tried, yet a single FAILURE report.
        assertEquals(2, Collections.frequency(stages, "UPLOAD_FAIL 0/0"), stages.toString());
    }

    @Test
    void theCallbackCancelsOrPausesAnFtpUpload() throws Exception {
        start("ftp://127.0.0.1:1/none", 0, false);
        File report = file("report.txt", 10000);
        IFileUploadEventRequest cancelled = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "t", ftpUrl);
        // CANCEL is returned at the first UPLOADING stage, after 4096 bytes.
        whileUploading = UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CANCEL;
        assertEquals(Map.of(report.getPath(), false), handle(cancelled));
        int transaction = cancelled.getFile(0).getTransactionID();
        // END still comes, at the bytes sent so far.
        assertEquals(List.of("START 0/10000", "UPLOADING 4096/10000", "END 4096/10000"), stages);
        // The transaction folder exists but is empty, so the partial file was removed.
        assertEquals(0, new File(ftpRoot, "in/" + hostFolder() + "/" + transaction).list().length);
        assertEquals(List.of("FAILURE " + transaction + " " + ftpUrl), reported());

        // A paused upload keeps its part and reports nothing yet.
        IFileUploadEventRequest paused = FileUploadEventFactory.fileUploadEventCreate(product, report.getPath(), "t", ftpUrl);
        // PAUSE leaves the first 4096-byte block on the FTP server; handle's map is not checked
        // for a paused upload.
        whileUploading = UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_PAUSE;
        handle(paused);
        assertEquals(4096, new File(ftpRoot, "in/" + hostFolder() + "/" + paused.getFile(0).getTransactionID() + "/report.txt").length());
        // A paused upload sends no result report.
        assertEquals(List.of(), reported());
    }
}
