package com.tellenix.connect.client.interfaces;

import com.tellenix.lm.FlxException;

import java.util.HashMap;
import java.util.List;

/**
 * A product carries its own configuration, comm settings, profile and instrumentation logs;
 * handleEvent sends events to the server configured for it.
 */
public interface IProduct {
	
	/**
	 * Gets the product code.
	 *
	 * @return Product code.
	 */
	public String getCode();
	
	/**
	 * Gets the product version.
	 *
	 * @return Product version.
	 */
	public String getVersion();
	
	/**
	 * Gets the product language.
	 *
	 * @return Product language.
	 */
	public String getLanguage();
	
	/**
	 * Gets the product platform.
	 *
	 * @return Product platform.
	 */
	public String getPlatform();
	
	/**
	 * Gets a product configuration value from the client configuration file.
	 * These configuration values are specific to the corresponding product.
	 *
	 * @param group
	 * 		Name of the group/section of the field/name pair whose value will be retrieved.
	 * @param key
	 * 		Name of the field/configuration whose value will be retrieved.
	 *
	 * @return Value of the product configuration field/name pair specified by group/name.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public String getConfiguration(String group, String key) throws FlxException;
	
	/**
	 * Gets the current notification server URL used by the product to receive notifications.
	 *
	 * @return Notification URL.
	 */
	public String getNotificationServer();
	
	/**
	 * Gets the maximum size that the Instrumentation Log may be in bytes.
	 *
	 * @return Maximum size the Instrumentation Log file is allowed to reach until an overwrite occurs.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public long getMaxInstrumentationLogSize() throws FlxException;
	
	/**
	 * Sets the product version.
	 * 
	 * @param version
	 * 		Version to set to.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setVersion(String version) throws FlxException;
	
	/**
	 * Sets the product language.
	 * 
	 * @param language
	 * 		Language to set to.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setLanguage(String language) throws FlxException;
	
	/**
	 * Sets the product platform.
	 * 
	 * @param platform
	 * 		Platform to set to.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setPlatform(String platform) throws FlxException;
	
	/**
	 * Sets a product configuration value for the client configuration file.
	 * This will initalize the configuration file and generate it if it does not exist.
	 * These configuration values are specific to the corresponding product.
	 *
	 * @param group
	 * 		Name of the group/section of the field/name pair whose value will be set.
	 * @param key
	 * 		Name of the field/configuration whose value will be set.
	 * @param value
	 * 		Value to set the product configuration field/name pair specified by group/name.
	 * 
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setConfiguration(String group, String key, String value) throws FlxException;
	
	/**
	 * Sets the current notification server URL used by the product to receive notifications.
	 *
	 * @param server
	 * 		URL of the notification server.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void setNotificationServer(String server) throws FlxException;
	
	/**
	 * Sets the maximum size that the InstrumentationLog may be in bytes.
	 *
	 * @param bytes
	 * 		Number of bytes
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */	
	public void setMaxInstrumentationLogSize(long bytes) throws FlxException;
	
	/**
	 * Retrieves the current state of the Customer Point profile associated with the product.
	 *
	 * @return
	 * 		 Pointer to the Customer Point profile associated with the product.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public IProfile getProfile() throws FlxException;
	
	/**
	 * Gets the Customer Point API instrumentation log associated with the product.
	 *
	 * @param instanceId
	 * 		Unique identifying string of the the instrumentation log instance.
	 *
	 * @return
	 * 		Pointer to the Customer Point API instrumentation log associated with the product.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public IInstrumentationLog getInstrumentationLog(String instanceId) throws FlxException;
	
	/**
	 * Gets all the Customer Point API instrumentation log instances associated with the product.
	 *
	 * @return
	 * 		Map collection of instances. key=Instance ID, value=instrumentation log object.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public HashMap<String, IInstrumentationLog> getInstrumentationLogInstances() throws FlxException;
	
	/**
	 * Deletes a Instrumentation Log instance from the specified product.
	 *
	 * @param instanceId
	 * 		Unique identifying string of the the instrumentation log instance.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public void deleteInstrumentationLogInstance(String instanceId) throws FlxException;
	
	/**
	 * Gets the current list of notifications.
	 * if a list has already been retrieved from the server, retrieves and returns
	 * a stored list of notifications to the user.
	 *
	 * @return
	 * 		List of notifications pending for the given product.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public List<INotification> getNotifications() throws FlxException;
	
	/**
	 * Processes an event through an event request wrapper.
	 * The request is taken by the library, formatted and
	 * sent to the appropriate server configured under the corresponding 'product'.
	 *
	 * @param event
	 * 		Pointer to a IEventRequest instance.
	 * @param data
	 * 		User data to be given to the callback when it is called.
	 * @param statusCallback
	 * 		Function to call periodically to report upload progress status in real-time.
	 *
	 * @return
	 * 		Results of the operation.  Collection data may be null in the event of error.
	 *
	 * @throws FlxException
	 * 		 Library exception.
	 */
	public HashMap<String, HashMap<String, Boolean>> handleEvent(IEventRequest event, IUploadUpdateStatusUserdata data, IUploadUpdateStatusCallback statusCallback) throws FlxException;
	
	/**
	 * Sets the connection settings to be utilized during the execution of this event.
	 *
	 * @param commSettings
	 * 		The connection settings object to be utilized during the execution of this event.
	 */
	public void setCommSettings(ICommSettings commSettings);
	
	/**
	 * Gets the connection settings that may be used during the execution of this event.
	 *
	 * @return
	 * 		Connection settings object to be utilized during execution of the event.
	 */
	public ICommSettings getCommSettings();
	
}
