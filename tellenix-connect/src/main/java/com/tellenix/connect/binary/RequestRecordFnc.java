/*
 * Builds a client-signed request record of a given message type. Its property map gets a client
 * identification struct and a product identification struct. The client struct holds the publisher
 * name, host ID, identity name and OS string from the Connect object; the product struct holds
 * code, version, language and platform. Subclasses add their own payload on top.
 */
package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.SignedRecord;
import com.tellenix.lm.signer.Signer;

public class RequestRecordFnc extends SignedRecord {
	public RequestRecordFnc(final Connect connect, 
			                final Product product, 
			                final Signer signer, 
			                final SharedConstants.PropMessageType messageType) throws FlxException {
		super(signer, messageType);
		
		// Marks the signature as client-made, as opposed to the back-office signatures that
		// Utils.parseResponse verifies.
		this.setSignatureSource(SharedConstants.PropSigSource.CLIENT);
		
		// add client identification
		final ClientID clientID = new ClientID(connect.getPublisherIdentity().getPublisherName(),
											   connect.getHostID(),
											   connect.getPublisherIdentity().getName(),
											   connect.getMachineOSVersion());
		getPropertyMap().setStructValue(SharedConstants.PropName.CLIENT_IDENTIFICATION, clientID);
		
		// add product identification
		final ProductID productID = new ProductID(product.getCode(),
											      product.getVersion(),
											      product.getLanguage(),
											      product.getPlatform());
		getPropertyMap().setStructValue(SharedConstants.PropName.PRODUCT_IDENTIFICATION, productID);
	}
}
