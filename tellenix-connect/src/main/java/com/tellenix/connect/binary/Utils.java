/*
 * Turns raw backoffice response bytes into their single root property map. parseResponse parses
 * the bytes and verifies any backoffice signature with the given signer. It requires at most one
 * record, converts an ERROR message into an FlxException, and can insist on a signature.
 * parseResponseDEBUG takes the same path without any signature checks and wraps the error text
 * under a message key.
 */
package com.tellenix.connect.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.signer.Signer;

import java.util.List;

public class Utils {
	public static Record.PropertyMap parseResponse(final byte[] response, final Signer signer, final boolean wantSignature) throws FlxException {
		// might be empty
		if (response == null) {
			return null;
		}

		final Record record = new Record();
		record.parseAll(response);
	   
		// is there a signature from backoffice?
		boolean sigOk = false;
		// The check runs only when the backoffice signed something; an unsigned response passes
		// here and is rejected later only if wantSignature is set.
		if (record.hasAnySignatures(SharedConstants.PropSigSource.BACK_OFFICE)) {
			sigOk = record.isSignatureValid(signer);
			if (!sigOk) {
				throw new FlxException("flxConnectErr.invalidSignature");
			}
		}

		// might be empty
		final int recCount = record.getRecordCount();
		// An empty response yields null rather than an exception, so callers must null-check the
		// result.
		if (recCount == 0) {
			return null;
		}
		
		// must be one record
		if (recCount != 1) {
			throw new FlxException("flxConnectErr.expectedOneRecord");
		}

		// might be empty
		final Record.PropertyMap rootPropMap = record.getProperties(0);
		if (rootPropMap == null) {
			return null;
		}

		// if error message -- throw exception instead of returning root props
		if (rootPropMap.isMessageType(SharedConstants.PropMessageType.ERROR)) {
			final StringBuffer sb = new StringBuffer();
			final ErrorRecord errRec = new ErrorRecord(rootPropMap);
			final SharedConstants.BackOfficeServerError errVal = errRec.getBackOfficeServerError();
			if (errVal != SharedConstants.BackOfficeServerError.NONE) {
				final StatusList statusList = errRec.getStatusList();
				// Each status item goes on its own indented line; with no items, the plain error
				// text becomes the exception message.
				if (statusList != null && statusList.size() > 0) {
					for (StatusList.Item item : (List<StatusList.Item>) (List) statusList.getAll()) {
						sb.append("\n    " + item);
					}	
				} else {
					sb.append(errRec.getError());
				}
				throw new FlxException(sb.toString());
			}
		}

		// An unsigned error response still surfaces its server error, because this check comes
		// after the error conversion.
		if (wantSignature && !sigOk) {
			throw new FlxException("flxConnectErr.invalidSignature");
		}

		return rootPropMap;
	}

	public static Record.PropertyMap parseResponseDEBUG(final byte[] response) throws FlxException {
		// might be empty
		if (response == null) {
			return null;
		}
		final Record record = new Record();
		record.parseAll(response);
	   
		// might be empty
		final int recCount = record.getRecordCount();
		if (recCount == 0) {
			return null;
		}
		
		// must be one record
		if (recCount != 1) {
			throw new FlxException("flxConnectErr.expectedOneRecord");
		}

		// might be empty
		final Record.PropertyMap rootPropMap = record.getProperties(0);
		if (rootPropMap == null) {
			return null;
		}

		// if error message -- throw exception instead of returning root props
		if (rootPropMap.isMessageType(SharedConstants.PropMessageType.ERROR)) {
			final StringBuffer sb = new StringBuffer();
			final ErrorRecord errRec = new ErrorRecord(rootPropMap);
			final SharedConstants.BackOfficeServerError errVal = errRec.getBackOfficeServerError();
			if (errVal != SharedConstants.BackOfficeServerError.NONE) {
				final StatusList statusList = errRec.getStatusList();
				if (statusList != null && statusList.size() > 0) {
					for (StatusList.Item item : (List<StatusList.Item>) (List) statusList.getAll()) {
						sb.append("\n    " + item);
					}	
				} else {
					sb.append(errRec.getError());
				}
				throw new FlxException("flxConnectErr.errorResponse", new Object[] {sb.toString()});
			}
		}

		return rootPropMap;
	}
}
