package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

/**
 * getType tells whether the string or the integer value applies.
 */
public interface IFileUploadInfoCustomAttribute {
	
	/**
	 * Gets the name of the custom attribute.
	 *
	 * @return
	 * 		Custom attribute name.
	 */
	public String getName();
	
	/**
	 * Gets the custom attribute type.
	 *
	 * @return
	 * 		Custom attribute type.
	 */
	public int getType();
	
	/**
	 * Gets the  string value of the custom attribute.
	 *
	 * @return
	 * 		Custom attribute string value.
	 */
	public String getStringValue();
	
	/**
	 * Sets the string value of the custom attribute.
	 *
	 * @param stringValue
	 * 		Custom attribute string value.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public void setValue(String stringValue) throws FlxException;
	
	/**
	 * Gets the integer value of the custom attribute.
	 *
	 * @return
	 * 		Custom attribute int value.
	 */
	public int getIntValue();
	
	/**
	 * Sets the integer value of the custom attribute.
	 *
	 * @param intValue
	 * 		Custom attribute value.
	 */
	public void setValue(int intValue);
	
}
