/*
 * Tests update notifications of product ABC from start to finish. The back-office server's data
 * declares each notification (type U, id Un, media type, download URL, optional hash and command
 * line). The client lists these as INotificationUpdate objects, downloads them into folders under
 * the temporary storage, and can run what it downloaded. The tests use media type 1 for a single
 * file, 11 for a manifest and 10 for a file-sync zip. Results are checked three ways: the bytes on
 * disk and the marker files the scripts write, the stages collected by the recorder callback, and
 * the STATUSLOG messages the server received. The downloaded scripts run under /bin/sh.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.IDownload;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.connect.client.interfaces.INotificationUpdate;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.exceptions.IFileDownloadException;
import com.tellenix.connect.client.interfaces.exceptions.IFileExecuteException;
import com.tellenix.connect.client.interfaces.exceptions.IFileSignatureException;
import com.tellenix.connect.client.interfaces.exceptions.IManifestFileException;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Updates: single files over HTTP and FTP, manifests and file-sync packages. */
class UpdateTest {
    /**
     * JUnit makes a new folder for each test; it holds the client storage, the server folder
     * (server/files is what the server serves), the download targets and the marker files.
     */
    @TempDir
    File storage;

    /**
     * Set by start(), and by the FTP test for ftp; stopServers stops only those that were started.
     */
    private BackOfficeServer server;
    private FtpServer ftp;
    /**
     * Stage names collected by recorder() in call order, with DOWNLOADING calls that follow each
     * other kept as one.
     */
    private final List<String> stages = new ArrayList<String>();

    @AfterEach
    void stopServers() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (ftp != null) {
            ftp.stop();
        }
    }

    /** A script of more than one download buffer that writes its own path into the file it is given. */
    private static byte[] script() {
        // The filler line makes the script larger than three download buffers, so a download makes
        // several DOWNLOADING callbacks and can be paused before it is complete; the shell ignores
        // that line as a comment. The script writes $0, its own path, into the file named by its
        // first argument.
        return ("#!/bin/sh\necho \"$0\" > \"$1\"\n#" + "x".repeat(3 * UpdateItem.DOWNLOAD_BUFFER_SIZE) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The data lines of update notification n of product ABC. */
    private static String update(int n, String... properties) {
        StringBuilder lines = new StringBuilder();
        // For example, update(1, "MEDIATYPE=1") gives notification.ABC.1.MSGTYPE=U,
        // notification.ABC.1.ID=U1, notification.ABC.1.RLSID=R1 and
        // notification.ABC.1.MEDIATYPE=1, one per line.
        lines.append("notification.ABC.").append(n).append(".MSGTYPE=U\nnotification.ABC.").append(n).append(".ID=U").append(n).append('\n');
        lines.append("notification.ABC.").append(n).append(".RLSID=R").append(n).append('\n');
        for (String property : properties) {
            lines.append("notification.ABC.").append(n).append('.').append(property).append('\n');
        }
        return lines.toString();
    }

    private IProduct start(String data) throws Exception {
        // One server per test, in storage/server, with product ABC declared before the given data.
        server = TestSupport.startServer(new File(storage, "server"), "products=ABC\n" + data);
        return TestSupport.registeredProduct(TestSupport.behindIdentityCheck(storage), "ABC", server.getUrl());
    }

    private File served(String name, byte[] content) throws Exception {
        // Writes the content under server/files, the folder the server from start() serves, and
        // creates the parent folders for nested names such as pkg/run.sh.
        File file = new File(new File(storage, "server/files"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Searches the product's current notifications in order and returns null when no notification
     * has the id; the file-sync test relies on that null for a notification withheld by its
     * condition.
     */
    private static INotificationUpdate find(IProduct product, String id) throws FlxException {
        for (INotification notification : product.getNotifications()) {
            if (id.equals(notification.getId())) {
                return (INotificationUpdate) notification;
            }
        }
        return null;
    }

    /** A callback that records the stages and asks for a pause at the given DOWNLOADING call (0: never). */
    private IDownloadUpdateStatusCallback recorder(int pauseAt) {
        // A one-element array lets the lambda keep its DOWNLOADING count across calls, because a
        // lambda can only capture effectively final locals.
        int[] downloading = {0};
        return (stage, done, total, data) -> {
            String name = stage.name().replace("DOWNLOAD_UPDATE_STAGE_", "");
            // A stage is added unless it is DOWNLOADING straight after DOWNLOADING, so
            // DOWNLOAD_START, DOWNLOADING, DOWNLOADING, DOWNLOAD_END is recorded as
            // DOWNLOAD_START, DOWNLOADING, DOWNLOAD_END.
            if (stages.isEmpty() || !name.equals("DOWNLOADING") || !stages.get(stages.size() - 1).equals(name)) {
                stages.add(name);
            }
            // The count only grows on DOWNLOADING calls and is already 1 at the first one, so
            // pauseAt 1 pauses there, while pauseAt 0 never matches and every call continues.
            return name.equals("DOWNLOADING") && ++downloading[0] == pauseAt ? DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_PAUSE
                : DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
        };
    }

    /** The STATUSLOG reports that reached the server: notification, status and error. */
    private List<String> statusLogs() {
        List<String> logs = new ArrayList<String>();
        for (Record.PropertyMap message : server.messages(PropMessageType.STATUSLOG)) {
            Record.PropertyMap log = message.getStructValue(PropName.FNC_STATUS_LOG);
            // The status code is used as an ordinal of NotificationDownloadStatus; the error value
            // has 16384 subtracted before it is used as an ordinal of NotificationDownloadError.
            logs.add(log.getStringValue(PropName.NOTIFICATION_ID) + " "
                + IDownload.NotificationDownloadStatus.values()[log.getIntValue(PropName.FNC_STATUS_CODE)].name().replace("NOTIFICATION_STATUS_", "") + " "
                + IDownload.NotificationDownloadError.values()[log.getIntValue(PropName.ERROR) - 16384].name().replace("NOTIFICATION_ERR_", ""));
        }
        return logs;
    }

    @Test
    void singleFileOverHttpPausesResumesIsVerifiedAndRun() throws Exception {
        byte[] script = script();
        served("update.sh", script);
        File marker = new File(storage, "ran.txt");
        // The md5 is computed over exactly the served bytes, and the command line passes the
        // marker path to the script as its first argument.
        IProduct product = start(update(1, "MEDIATYPE=1", "DOWNLOADURL=${server}/update.sh", "SECURITYTYPE=md5",
            "SECURITYSIGNATURE=" + DigestUtils.md5Hex(script), "COMMANDLINE=" + marker.getPath()));
        File target = new File(storage, "target");
        INotificationUpdate update = find(product, "U1");

        // The recorder pauses at the first DOWNLOADING callback, so the call returns with the
        // download paused and nothing run yet.
        update.downloadAndExecute(target.getPath(), null, recorder(1), null);
        assertTrue(update.isDownloadPaused());
        assertFalse(marker.exists());
        File downloaded = new File(target, "update.sh");
        // resumeDownload finishes the download and runs the file, and it returns the path of the
        // downloaded file; the stages show the download starting again with DOWNLOAD_START after
        // the resume.
        assertEquals(downloaded.getPath(), update.resumeDownload());
        assertFalse(update.isDownloadPaused());
        assertArrayEquals(script, Files.readAllBytes(downloaded.toPath()));
        assertEquals(downloaded.getPath(), Files.readString(marker.toPath()).trim());
        assertEquals(List.of("DOWNLOAD_START", "DOWNLOADING", "DOWNLOAD_END", "DOWNLOAD_START", "DOWNLOADING", "DOWNLOAD_END",
            "EXECUTION_START", "EXECUTION_END"), stages);
        // Despite the pause and the restart, the server gets only one DOWNLOAD_START report.
        assertEquals(List.of("U1 DOWNLOAD_START NONE", "U1 DOWNLOAD_SUCCESS NONE", "U1 INSTALL_START NONE", "U1 INSTALL_COMPLETE NONE"), statusLogs());

        // A file already present and current is not fetched again.
        stages.clear();
        long modified = downloaded.lastModified();
        // A matching file already in the target produces no callback stage, keeps its modification
        // time, and adds no status log.
        assertEquals(downloaded.getPath(), find(product, "U1").download(target.getPath(), null, recorder(0), null));
        assertEquals(List.of(), stages);
        assertEquals(modified, downloaded.lastModified());
        assertEquals(4, statusLogs().size());
    }

    /**
     * The timeout runs on a separate thread, so a test that hangs while reading the failing
     * installer's output is stopped instead of blocking the run.
     */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void integrityIsCheckedAndAFailedDownloadOrInstallIsReported() throws Exception {
        byte[] content = script();
        served("app.bin", content);
        // The failing installer first fills its error pipe while its output stays open.
        served("fail.sh", "#!/bin/sh\nyes error | head -c 200000 >&2\nexit 3\n".getBytes(StandardCharsets.UTF_8));
        // U2 has a correct sha1, U3 has the md5 of other content, U4 points at a file that is not
        // served, U5 is a script that exits with 3, and U6 is cancelled before it runs.
        IProduct product = start(update(2, "MEDIATYPE=1", "DOWNLOADURL=${server}/app.bin", "SECURITYTYPE=sha1", "SECURITYSIGNATURE=" + DigestUtils.sha1Hex(content))
            + update(3, "MEDIATYPE=1", "DOWNLOADURL=${server}/app.bin", "SECURITYTYPE=md5", "SECURITYSIGNATURE=" + DigestUtils.md5Hex("other"))
            + update(4, "MEDIATYPE=1", "DOWNLOADURL=${server}/missing.bin") + update(5, "MEDIATYPE=1", "DOWNLOADURL=${server}/fail.sh")
            + update(6, "MEDIATYPE=1", "DOWNLOADURL=${server}/app.bin"));

        // The callback may be null, and without a file name the downloaded file is named after the
        // URL.
        String sha1 = find(product, "U2").download(new File(storage, "sha1").getPath(), null, null, null);
        assertArrayEquals(content, Files.readAllBytes(new File(sha1).toPath()));
        FlxException refused = assertThrows(FlxException.class, () -> find(product, "U3").download(new File(storage, "md5").getPath(), null, null, null));
        // The public exception kind arrives as the cause of the FlxException.
        assertInstanceOf(IFileSignatureException.class, refused.getCause());
        // The refused file does not stay behind as a finished download: the next call is refused again.
        assertFalse(new File(storage, "md5/app.bin").exists());
        assertThrows(FlxException.class, () -> find(product, "U3").download(new File(storage, "md5").getPath(), null, null, null));
        // A file the server does not have fails with IFileDownloadException and is reported as
        // CLIENT_COMM.
        refused = assertThrows(FlxException.class, () -> find(product, "U4").download(storage.getPath(), null, null, null));
        assertInstanceOf(IFileDownloadException.class, refused.getCause());
        // The download of U5 succeeds; only the nonzero exit code turns into
        // IFileExecuteException.
        refused = assertThrows(FlxException.class, () -> find(product, "U5").downloadAndExecute(storage.getPath(), null, null, null));
        assertInstanceOf(IFileExecuteException.class, refused.getCause());
        // A callback that does not let the install start cancels it.
        IDownloadUpdateStatusCallback cancel = (stage, done, total, data) -> stage.name().endsWith("EXECUTION_START")
            ? DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CANCEL : DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
        // A cancel throws nothing; it is reported as INSTALL_COMPLETE with CLIENT_INSTALL_CANCEL.
        find(product, "U6").downloadAndExecute(new File(storage, "cancel").getPath(), null, cancel, null);
        // Each attempt at U3 reports its own start and failure pair.
        assertEquals(List.of("U2 DOWNLOAD_START NONE", "U2 DOWNLOAD_SUCCESS NONE", "U3 DOWNLOAD_START NONE", "U3 DOWNLOAD_FAILURE FILE_DOWNLOAD_BAD_SIGNATURE",
            "U3 DOWNLOAD_START NONE", "U3 DOWNLOAD_FAILURE FILE_DOWNLOAD_BAD_SIGNATURE",
            "U4 DOWNLOAD_START NONE", "U4 DOWNLOAD_FAILURE CLIENT_COMM", "U5 DOWNLOAD_START NONE", "U5 DOWNLOAD_SUCCESS NONE", "U5 INSTALL_START NONE",
            "U5 INSTALL_COMPLETE CLIENT_INSTALL_FAIL", "U6 DOWNLOAD_START NONE", "U6 DOWNLOAD_SUCCESS NONE", "U6 INSTALL_START NONE",
            "U6 INSTALL_COMPLETE CLIENT_INSTALL_CANCEL"), statusLogs());
    }

    @Test
    void aFolderUrlLandsUnderTheTemporaryNameAndRunsWithoutACommandLine() throws Exception {
        // The served page is a script that writes its argument count into ran.txt beside itself.
        served("latest/index.html", "#!/bin/sh\necho \"$#\" > \"$(dirname \"$0\")/ran.txt\"\n".getBytes(StandardCharsets.UTF_8));
        // The URL ends in a slash, so it gives no file name to save under.
        IProduct product = start(update(14, "MEDIATYPE=1", "DOWNLOADURL=${server}/latest/"));
        // The folder name contains a space, so the path must reach the shell in one piece.
        File target = new File(storage, "a target");

        find(product, "U14").downloadAndExecute(target.getPath(), null, null, null);
        // The file is saved under the product strings' FILENAME_TEMP name.
        assertTrue(new File(target, ((Product) product).getStrings().FILENAME_TEMP).isFile());
        // The script writes 0 because, with no COMMANDLINE, it runs with no arguments.
        assertEquals("0", Files.readString(new File(target, "ran.txt").toPath()).trim());
    }

    @Test
    void singleFilesAndManifestEntriesOverFtp() throws Exception {
        byte[] content = script();
        File ftpRoot = new File(storage, "ftp");
        // With TLS configured, the same listener serves the ftp URLs unencrypted and the ftps URL
        // through explicit TLS.
        ftp = TestSupport.startFtpServer(ftpRoot, true);
        Files.write(new File(ftpRoot, "app.bin").toPath(), content);
        // The manifest gives a version line, 1.0, then one entry as name;size;hash type;hash.
        Files.write(new File(ftpRoot, "manifest.txt").toPath(), ("1.0\napp.bin;" + content.length + ";SHA1;" + DigestUtils.sha1Hex(content) + "\n")
            .getBytes(StandardCharsets.UTF_8));
        // The server was asked for port 0, so the port it actually bound is read from its
        // listener.
        String ftpUrl = "ftp://127.0.0.1:" + TestSupport.ftpPort(ftp) + "/";
        IProduct product = start(update(7, "MEDIATYPE=1", "DOWNLOADURL=" + ftpUrl + "app.bin", "SECURITYTYPE=md5", "SECURITYSIGNATURE=" + DigestUtils.md5Hex(content))
            + update(8, "MEDIATYPE=11", "DOWNLOADURL=" + ftpUrl + "manifest.txt")
            + update(9, "MEDIATYPE=11", "DOWNLOADURL=" + ftpUrl.replace("ftp:", "ftps:") + "manifest.txt"));
        // The credentials of the user tester that startFtpServer creates.
        product.getCommSettings().setFtpCredentials("tester", "secret");

        INotificationUpdate update = find(product, "U7");
        // Without a file name, the name comes from the URL.
        update.download(new File(storage, "single").getPath(), null, recorder(1), null);
        assertTrue(update.isDownloadPaused());
        File got = new File(storage, "single/app.bin");
        assertEquals(got.getPath(), update.resumeDownload());
        assertArrayEquals(content, Files.readAllBytes(got.toPath()));
        find(product, "U8").download(new File(storage, "manifest").getPath(), "manifest.txt", null, null);
        assertArrayEquals(content, Files.readAllBytes(new File(storage, "manifest/app.bin").toPath()));
        // The entries of an ftps manifest are fetched over TLS too, from a server whose certificate
        // this machine trusts: the test's own only once the trust store holds it.
        FlxException untrusted = assertThrows(FlxException.class, () -> find(product, "U9").download(new File(storage, "ftps").getPath(), null, null, null));
        assertInstanceOf(IFileDownloadException.class, untrusted.getCause());
        // startFtpServer puts the key store beside the ftp root as ftp.p12; using it as the JVM
        // trust store makes the server's own certificate trusted, and the finally block clears
        // both properties so they do not carry over to later tests.
        System.setProperty("javax.net.ssl.trustStore", new File(storage, "ftp.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            find(product, "U9").download(new File(storage, "ftps").getPath(), null, null, null);
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        assertArrayEquals(content, Files.readAllBytes(new File(storage, "ftps/app.bin").toPath()));
        // The refused TLS attempt is reported as CLIENT_COMM, and the attempt after it as a
        // success.
        assertEquals(List.of("U7 DOWNLOAD_START NONE", "U7 DOWNLOAD_SUCCESS NONE", "U8 DOWNLOAD_START NONE", "U8 DOWNLOAD_SUCCESS NONE",
            "U9 DOWNLOAD_START NONE", "U9 DOWNLOAD_FAILURE CLIENT_COMM", "U9 DOWNLOAD_START NONE", "U9 DOWNLOAD_SUCCESS NONE"), statusLogs());
    }

    @Test
    void manifestEntriesAreDownloadedCheckedAndRun() throws Exception {
        byte[] data = "data of the update\n".getBytes(StandardCharsets.UTF_8);
        byte[] script = script();
        served("pkg/data.bin", data);
        served("pkg/run.sh", script);
        File marker = new File(storage, "ran.txt");
        // The manifest has a comment line, version 1.0, data.bin marked no so it is not run, and
        // run.sh marked yes with the marker path as its argument.
        served("pkg/manifest.txt", ("# the update\n1.0\ndata.bin;" + data.length + ";MD5;" + DigestUtils.md5Hex(data) + ";no\n"
            + "run.sh;" + script.length + ";SHA1;" + DigestUtils.sha1Hex(script) + ";yes;" + marker.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
        // bad.txt lists data.bin with the md5 of other content, and old.txt holds only version
        // 0.9.
        served("pkg/bad.txt", ("1.0\ndata.bin;" + data.length + ";MD5;" + DigestUtils.md5Hex("other") + ";no\n").getBytes(StandardCharsets.UTF_8));
        served("pkg/old.txt", "0.9\n".getBytes(StandardCharsets.UTF_8));
        IProduct product = start(update(9, "MEDIATYPE=11", "DOWNLOADURL=${server}/pkg/manifest.txt")
            + update(10, "MEDIATYPE=11", "DOWNLOADURL=${server}/pkg/bad.txt") + update(11, "MEDIATYPE=11", "DOWNLOADURL=${server}/pkg/old.txt"));
        File target = new File(storage, "target");

        // The stages show one download phase for the whole manifest, followed by one run.
        find(product, "U9").downloadAndExecute(target.getPath(), null, recorder(0), null);
        assertArrayEquals(data, Files.readAllBytes(new File(target, "data.bin").toPath()));
        // Only run.sh was run, and it received the marker path.
        assertEquals(new File(target, "run.sh").getPath(), Files.readString(marker.toPath()).trim());
        assertEquals(List.of("DOWNLOAD_START", "DOWNLOADING", "DOWNLOAD_END", "EXECUTION_START", "EXECUTION_END"), stages);

        // A wrong hash and a wrong manifest version are refused.
        FlxException refused = assertThrows(FlxException.class, () -> find(product, "U10").download(new File(storage, "bad").getPath(), null, null, null));
        assertInstanceOf(IFileSignatureException.class, refused.getCause());
        refused = assertThrows(FlxException.class, () -> find(product, "U11").download(new File(storage, "old").getPath(), null, null, null));
        assertInstanceOf(IManifestFileException.class, refused.getCause());
        assertEquals(List.of("U9 DOWNLOAD_START NONE", "U9 DOWNLOAD_SUCCESS NONE", "U9 INSTALL_START NONE", "U9 INSTALL_COMPLETE NONE",
            "U10 DOWNLOAD_START NONE", "U10 DOWNLOAD_FAILURE FILE_DOWNLOAD_BAD_SIGNATURE", "U11 DOWNLOAD_START NONE", "U11 DOWNLOAD_FAILURE CLIENT_BAD_MANIFEST"),
            statusLogs());
    }

    @Test
    void fileSyncExtractsTheChangedFilesAndTheSyncConditionChecksThem() throws Exception {
        byte[] a = "first file\n".getBytes(StandardCharsets.UTF_8);
        byte[] b = "second file\n".getBytes(StandardCharsets.UTF_8);
        // A small zip (read from its start) whose first entry has a comment longer than its name.
        File zip = served("site.zip", new byte[0]);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            ZipEntry first = new ZipEntry("a.txt");
            first.setComment("unchanged");
            out.putNextEntry(first);
            out.write(a);
            out.putNextEntry(new ZipEntry("sub/b.txt"));
            out.write(b);
            // An entry with no data, so the sync must create an empty file.
            out.putNextEntry(new ZipEntry("empty.txt"));
        }
        File target = new File(storage, "target");
        File kept = new File(target, "a.txt");
        target.mkdirs();
        Files.write(kept.toPath(), a);
        // a.txt already matches the zip and gets a fixed old time; keeping that time after the
        // sync shows an unchanged file is not rewritten.
        kept.setLastModified(1000000000000L);
        // U13 carries the CHECK-FILES-ARE-SYNCED condition on the target folder in group 1, and it
        // is listed only while that condition holds.
        IProduct product = start(update(12, "MEDIATYPE=10", "DOWNLOADURL=${server}/site.zip")
            + update(13, "MEDIATYPE=10", "DOWNLOADURL=${server}/site.zip", "condition.1.TYPE=CHECK-FILES-ARE-SYNCED",
                "condition.1.OPERATION=0", "condition.1.PARAM1=" + target.getPath(), "group.1=1"));

        INotificationUpdate sync = find(product, "U12");
        // Before the sync the target lacks sub/b.txt and empty.txt, so U13 is withheld.
        assertEquals(null, find(product, "U13"));
        // A paused sync reports its success only once it is resumed and done.
        sync.download(target.getPath(), null, recorder(1), null);
        assertTrue(sync.isDownloadPaused());
        assertEquals(List.of("U12 DOWNLOAD_START NONE"), statusLogs());
        sync.resumeDownload();
        assertFalse(sync.isDownloadPaused());
        assertArrayEquals(b, Files.readAllBytes(new File(target, "sub/b.txt").toPath()));
        assertEquals(0, new File(target, "empty.txt").length());
        assertTrue(new File(target, "empty.txt").isFile());
        assertEquals(1000000000000L, kept.lastModified());
        // The second DOWNLOAD_START and DOWNLOAD_END pair comes from the resume.
        assertEquals(List.of("DOWNLOAD_START", "DOWNLOADING", "DOWNLOAD_END", "DOWNLOAD_START", "DOWNLOAD_END"), stages);
        assertEquals(List.of("U12 DOWNLOAD_START NONE", "U12 DOWNLOAD_SUCCESS NONE"), statusLogs());

        // The condition holds when the target folder matches the zip, and not once a file differs.
        assertEquals("U13", find(product, "U13").getId());
        // Once one file differs from its zip entry, the condition fails and U13 is withheld again.
        Files.writeString(new File(target, "sub/b.txt").toPath(), "changed\n");
        assertEquals(null, find(product, "U13"));
    }
}
