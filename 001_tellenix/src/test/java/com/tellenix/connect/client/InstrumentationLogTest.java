package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.connect.client.interfaces.IInstrumentationEvent;
import com.tellenix.connect.client.interfaces.IInstrumentationLog;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.InstrumentationEventFactory;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.connect.client.interfaces.exceptions.IInstLogFullException;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9, the instrumentation logs kept on disk. */
class InstrumentationLogTest {
    // Product codes are braced, as the named-log file names ("{CODE}-instance") expect.
    static final String CODE = "{INSTRUMENTED}";

    @TempDir
    File storage;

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
        IInstrumentationLog log = product.getInstrumentationLog(null);
        log.write(event(product, "1"));
        log.write(event(product, "2"));
        IInstrumentationLog diagnostics = product.getInstrumentationLog("diag");
        diagnostics.write(event(product, "3"));

        assertEquals(2, log.getNumEntries());
        assertEquals(new File(storage, CODE + ".inst.bin").length(), log.getSize());
        assertEquals(new File(storage, CODE + "-diag.inst.bin").getPath(), diagnostics.getFilepath());
        assertEquals(1, diagnostics.getNumEntries());

        product.setMaxInstrumentationLogSize(log.getSize() + 1);
        TestSupport.refused(IInstLogFullException.class, () -> log.write(event(product, "4")));
        assertEquals(2, log.getNumEntries());
        TestSupport.refused(IBadParameterException.class, () -> InstrumentationEventFactory.instrumentationEventCreate("Usage", "", "1", product));
        TestSupport.refused(IBadParameterException.class, () -> event(product, "5").addDataDictionaryItem("empty", ""));

        Map<String, IInstrumentationLog> found = connect.getRegisteredProduct(CODE).getInstrumentationLogInstances();
        assertEquals(2, found.get("Default").getNumEntries());
        assertEquals(1, found.get("diag").getNumEntries());

        product.deleteInstrumentationLogInstance("diag");
        assertFalse(new File(diagnostics.getFilepath()).exists());
        assertEquals(0, diagnostics.getNumEntries());
        assertTrue(new File(log.getFilepath()).exists());
    }
}
