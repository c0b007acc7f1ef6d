/*
 * Wraps a StatusLog map in a client-signed STATUSLOG request that carries the client and product
 * identification set by RequestRecordFnc.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;

public class StatusLogRecord extends RequestRecordFnc {
	public StatusLogRecord(Connect connect, Product product, Signer signer, StatusLog statusLog) throws FlxException {
		super(connect, product, signer, SharedConstants.PropMessageType.STATUSLOG);
		
		getPropertyMap().setStructValue(SharedConstants.PropName.FNC_STATUS_LOG, statusLog);
	}
}
