package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * Root object of the library; products are registered against it and share its host ID and storage
 * path.
 */
public interface IConnect {
	
	/**
	 * Gets a random number generated at installation time
	 * uniquely identifying the installation instance of this library.
	 * The same value will be returned for any IConnect or IProduct object
	 * generated from the installation instance.
	 *
	 * @return A pseudo-unique ID identifying the library installation.
	 */
	public String getHostID();
	
	/**
	 * Gets a version string identifying the OS version of the platform on which the client is running.
	 *
	 * @return OS version of the machine on which client is running, for example, 'Windows 10 - build 17134'.
	 */
	public String getMachineOSVersion();
	
	/**
	 * Gets the path to the storage.
	 *
	 * @return Location of storage as configured by the user.
	 */
	public String getStoragePath();
	
	/**
	 * Gets a configuration value from the client configuration file.
	 * These configuration values are used when a product does not provide its own.
	 *
	 * @param group
	 * 		Name of the group/section containing the field/name pair to be retrieved.
	 * @param key
	 * 		Name of the field/configuration whose value will be retrieved.
	 *
	 * @return The value of the field/configuration specified by the group/key pair.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public String getConfiguration(String group, String key) throws FlxException;
	
	/**
	 * Sets a configuration value from the client configuration file.
	 * These configuration values are used when a product does not provide its own.
	 *
	 * @param group
	 * 		Name of the group/section to contain the added field/name pair.
	 * @param key
	 * 		Name of the field/configuration whose value will be set.
	 * @param value
	 * 		Value of the field/configuration specified by the group/key pair.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setConfiguration(String group, String key, String value) throws FlxException;
	
	/**
	 * Register a product to be associated with the IConnect instance.
	 *
	 * @param product
	 * 		Product reference.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public void registerProduct(IProduct product) throws FlxException;
	
	/** 
	 * Unregister a product if it is registered.
	 *
	 * @param product
	 * 		Product reference.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public void unregisterProduct(IProduct product) throws FlxException;
	
	/** 
	 * Utility method to determine if there is a registered product with a particular product code.
	 *
	 * @param code
	 * 		Product code.
	 *
	 * @return
	 * 		true if the product code is registered, false if not.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public boolean isProductRegistered(String code) throws FlxException;
	
	/** 
	 * Utility method to retrieve a registered product with a particular product code.
	 *
	 * @param code
	 * 		Product code.
	 *
	 * @return
	 * 		Instance of a registered product.
	 * 		If the product is not registered, null is returned.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public IProduct getRegisteredProduct(String code) throws FlxException;
	
	/**
	 * Gets the filepath to the client configuration file.
	 *
	 * @return Filename path of client configuration file.
	 */
	public String getClientConfigFile();
	
	/**
	 * Gets the filepath to the product configuration file
	 * located in the configuration subdirectory of the Connect storage path.
	 *
	 * @return Filename path of product configuration file.
	 */
	public String getProductConfigFile();
}
