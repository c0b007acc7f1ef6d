package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * Values are keyed by group then key; removing a group drops all its keys.
 */
public interface IProfile {
	
	/**
	 * Assigns a value to an item in the profile being managed.
	 *
	 * @param group
	 * 		Group the key exists in or should be added to.
	 * @param key
	 * 		Name of key to set/add.
	 * @param value
	 * 		Value to assign to the key/field.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void set(String group, String key, String value) throws FlxException;
	
	/**
	 * Retrieves the value of an item in the profile being managed.
	 *
	 * @param group
	 * 		Group the key exists in or should be added to.
	 * @param key
	 * 		Name of key to be returned.
	 *
	 * @return
	 * 		Value of the key/field.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public String get(String group, String key) throws FlxException;
	
	/**
	 * Removes an item in the profile being managed
	 *
	 * @param group
	 * 		Group of the key to be removed.
	 * @param key
	 * 		Name of key to be removed.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void removeItem(String group, String key) throws FlxException;
	
	/**
	 * Removes a group in the profile being managed
	 *
	 * @param group
	 * 		Group to be removed.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void removeGroup(String group) throws FlxException;
	
	/**
	 * Synchronizes the profile with the server.
	 *
	 * @param force
	 * 		If true, every entry is uploaded regardless of its pending status; if false, only pending entries are.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void upload(boolean force) throws FlxException;
	
	/**
	 * Enables or disables server demographics in the profile. Disabling removes the
	 * server demographics details from the profile store.
	 *
	 * @param allowed
	 * 		Flag indicating whether data is to be allowed to be sent.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setDemographicsAllowed(boolean allowed) throws FlxException;
	
	/**
	 * Gets a flag indicating whether server demographics are enabled in the profile.
	 *
	 * @return
	 * 		Flag indicating whether data is allowed to be sent.
	 */
	public boolean isDemographicsAllowed();
	
	/**
	 * Gets the filepath to the file used to store the profile values.
	 *
	 * @return Location of the profile file on disk.
	 */
	public String getFilepath(); 
	
}
