package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * Data added here is only sent when upload is called with its connect and product.
 */
public interface IInstrumentationEvent {
	
	/**
	 * Adds a string value to the event data dictionary.
	 *
	 * @param key
	 * 		Name of the item.
	 * @param value
	 * 		Value of the item to be added to the event data dictionary.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addDataDictionaryItem(String key, String value) throws FlxException;

	/**
	 * Adds a byte-entry to the event data dictionary.
	 *
	 * @param key
	 * 		Name of the item.
	 * @param value
	 * 		Array of bytevalues of the item to be added to the data dictionary.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void addDataDictionaryItem(String key, byte[] value) throws FlxException;

	/**
	 * Uploads the event to the log file for the server to process.
	 *
	 * @param connect
	 * 		Pointer to the {@link IConnect} object managing this interaction.
	 * @param product
	 * 		Pointer to the {@link IProduct} object managing this associated with this instrumentation entry.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void upload(IConnect connect, IProduct product) throws FlxException;
	
}
