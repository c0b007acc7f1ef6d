// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropName;

/**
 * Reads an ERROR message: the back-office error in ERROR and an optional STATUS_LIST. An ERROR
 * message with error NONE acknowledges a request.
 */
public class ErrorRecord {
    private final Record.PropertyMap propertyMap;

    public ErrorRecord(Record.PropertyMap propertyMap) {
        this.propertyMap = propertyMap;
    }

    /** An id the stand-in does not know reads as UNSUPPORTED_MESSAGE. */
    public BackOfficeServerError getBackOfficeServerError() {
        int id = propertyMap.getIntValue(PropName.ERROR);
        BackOfficeServerError[] errors = BackOfficeServerError.values();
        return id >= 0 && id < errors.length ? errors[id] : BackOfficeServerError.UNSUPPORTED_MESSAGE;
    }

    public StatusList getStatusList() {
        Record.PropertyMap statusList = propertyMap.getStructValue(PropName.STATUS_LIST);
        return statusList == null ? null : new StatusList(statusList);
    }

    /** The error as text. */
    public String getError() {
        return "Back-office error " + getBackOfficeServerError();
    }
}
