/*
 * Tests the instrumentation API against a temporary storage folder. Events are built with a data
 * dictionary and written to per-product log files, which are found again by name and deleted. The
 * size cap is enforced, and the logs are uploaded in chunks to a test back-office server. Both
 * tests reach a Connect instance through TestSupport and register a product under CODE. They check
 * results through the log interfaces and also by reading the files and the server's recorded
 * messages directly.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.connect.client.interfaces.IInstrumentationEvent;
import com.tellenix.connect.client.interfaces.IInstrumentationLog;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.InstrumentationEventFactory;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.connect.client.interfaces.exceptions.IInstLogFullException;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Instrumentation: events, the logs kept on disk and their upload. */
class InstrumentationLogTest {
    // Product codes are braced, as the named-log file names ("{CODE}-instance") expect.
    static final String CODE = "{INSTRUMENTED}";

    /**
     * JUnit supplies a new folder for each test and it becomes the Connect storage folder, so the
     * expected log file paths are built from it.
     */
    @TempDir
    File storage;

    /**
     * Each event has group "Usage", action "opened" and the given value, which tells entries apart
     * after upload; the byte array ends in 0xFF so the upload test can check a byte that is
     * negative in Java.
     */
    static IInstrumentationEvent event(IProduct product, String value) throws Exception {
        IInstrumentationEvent event = InstrumentationEventFactory.instrumentationEventCreate("Usage", "opened", value, product);
        event.addDataDictionaryItem("document", "report.txt");
        event.addDataDictionaryItem("checksum", new byte[] {0, 1, 2, (byte) 0xFF});
        return event;
    }

    @Test
    void eventsAreWrittenToNamedLogsFoundAgainAndRefusedWhenFull() throws Exception {
        Connect connect = TestSupport.behindIdentityCheck(storage);
        IProduct product = TestSupport.registeredProduct(connect, CODE, "http://127.0.0.1:1");
        // A null name selects the default instance, whose file is CODE + ".inst.bin" and which the
        // instance map lists under "Default".
        IInstrumentationLog log = product.getInstrumentationLog(null);
        log.write(event(product, "1"));
        log.write(event(product, "2"));
        // A named instance gets its own file with the name after a dash, here
        // "{INSTRUMENTED}-diag.inst.bin".
        IInstrumentationLog diagnostics = product.getInstrumentationLog("diag");
        diagnostics.write(event(product, "3"));

        assertEquals(2, log.getNumEntries());
        assertEquals(new File(storage, CODE + ".inst.bin").length(), log.getSize());
        assertEquals(new File(storage, CODE + "-diag.inst.bin").getPath(), diagnostics.getFilepath());
        assertEquals(1, diagnostics.getNumEntries());

        // A cap one byte above the current size leaves no room for another entry, so the write is
        // refused and the count stays at two.
        product.setMaxInstrumentationLogSize(log.getSize() + 1);
        TestSupport.refused(IInstLogFullException.class, () -> log.write(event(product, "4")));
        assertEquals(2, log.getNumEntries());
        // An empty action is refused when the event is created, while an empty data value is
        // refused only when it is added.
        TestSupport.refused(IBadParameterException.class, () -> InstrumentationEventFactory.instrumentationEventCreate("Usage", "", "1", product));
        TestSupport.refused(IBadParameterException.class, () -> event(product, "5").addDataDictionaryItem("empty", ""));

        // The map from a fresh lookup is keyed by instance name, and both logs report their entry
        // counts from it.
        Map<String, IInstrumentationLog> found = connect.getRegisteredProduct(CODE).getInstrumentationLogInstances();
        assertEquals(2, found.get("Default").getNumEntries());
        assertEquals(1, found.get("diag").getNumEntries());

        // Deleting a named instance removes its file and zeroes the count on the handle already
        // held, while the default log's file stays.
        product.deleteInstrumentationLogInstance("diag");
        assertFalse(new File(diagnostics.getFilepath()).exists());
        assertEquals(0, diagnostics.getNumEntries());
        assertTrue(new File(log.getFilepath()).exists());
    }

    /** The values of the instrumentation items in each post that reached the server. */
    private static List<List<String>> posted(BackOfficeServer server) {
        // Returns one list per INSTRUMENTATION_POST in the server's order; in the upload test
        // index 0 is the single uploaded event and later indices are log chunks.
        List<List<String>> posts = new ArrayList<List<String>>();
        for (Record.PropertyMap message : server.messages(PropMessageType.INSTRUMENTATION_POST)) {
            List<String> values = new ArrayList<String>();
            for (Record.PropertyMap item : message.getStructValue(PropName.INSTRUMENTATION).getStructValues(PropName.INSTRUMENTATION_ITEM)) {
                values.add(item.getStringValue(PropName.INSTRUMENTATION_VALUE));
            }
            posts.add(values);
        }
        return posts;
    }

    @Test
    void eventsAndLogsAreUploadedInChunksAndRemovedOnceAccepted() throws Exception {
        BackOfficeServer server = TestSupport.startServer(new File(storage, "server"), "products=" + CODE + "\n");
        try {
            Connect connect = TestSupport.behindIdentityCheck(storage);
            IProduct product = TestSupport.registeredProduct(connect, CODE, server.getUrl());
            // A single event uploads without a log and becomes the first INSTRUMENTATION_POST.
            event(product, "0").upload(connect, product);
            Record.PropertyMap item = server.messages(PropMessageType.INSTRUMENTATION_POST).get(0)
                .getStructValue(PropName.INSTRUMENTATION).getStructValue(PropName.INSTRUMENTATION_ITEM);
            assertEquals("Usage", item.getStringValue(PropName.INSTRUMENTATION_GROUP));
            assertEquals("opened", item.getStringValue(PropName.INSTRUMENTATION_ACTION));
            // Data items arrive in the order they were added: "document" first, then "checksum".
            Record.PropertyMap[] data = item.getStructValue(PropName.INSTRUMENTATION_DATA).getStructValues(PropName.INSTRUMENTATION_DATA_ITEM);
            assertEquals("document", data[0].getStringValue(PropName.INSTRUMENTATION_DATA_KEY));
            // Data values travel as binary even when they were added as strings, so the text is
            // rebuilt here.
            assertEquals("report.txt", new String(data[0].getBinaryValue(PropName.INSTRUMENTATION_DATA_VALUE)));
            assertArrayEquals(new byte[] {0, 1, 2, -1}, data[1].getBinaryValue(PropName.INSTRUMENTATION_DATA_VALUE));

            IInstrumentationLog log = product.getInstrumentationLog(null);
            for (String value : new String[] {"1", "2", "3", "4", "5"}) {
                log.write(event(product, value));
            }
            // The five entries differ only in a one-character value, so the test takes each entry
            // to be one fifth of the log size.
            long entry = log.getSize() / 5;
            // The per-request limit passed below is twice this, and the assertions expect it to
            // fit exactly two entries per request.
            int payload = (int) entry - 20;
            // Two entries a request, within a budget of four entries: two requests, one left.
            log.upload(4 * entry, 2 * payload);
            // Indices 1 and 2 are the two chunks, because index 0 is the single event posted
            // earlier.
            assertEquals(List.of(List.of("1", "2"), List.of("3", "4")), posted(server).subList(1, 3));
            assertEquals(1, log.getNumEntries());
            // The accepted entries are cut from the file, leaving exactly one entry's bytes.
            assertEquals(entry, new File(log.getFilepath()).length());
            assertEquals(2 * entry, log.getUploadSize());

            // With a large budget the last entry goes out in a fourth post and the log drops to
            // zero bytes.
            log.upload(100 * entry, 2 * payload);
            assertEquals(List.of("5"), posted(server).get(3));
            assertEquals(0, log.getSize());
            assertEquals(0, new File(log.getFilepath()).length());
        } finally {
            // The server is stopped in finally so that it does not outlive a failed assertion.
            server.stop();
        }
    }
}
