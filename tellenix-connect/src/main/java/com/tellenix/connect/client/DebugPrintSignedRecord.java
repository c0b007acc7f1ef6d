/*
 * Wraps SignedRecord without adding behavior; its constructor only forwards the property map.
 */
package com.tellenix.connect.client;

import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SignedRecord;

public class DebugPrintSignedRecord extends SignedRecord {

    public DebugPrintSignedRecord(Record.PropertyMap pm) {
        super(pm);
    }
}
