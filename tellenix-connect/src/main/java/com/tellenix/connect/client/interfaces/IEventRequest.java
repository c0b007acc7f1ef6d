package com.tellenix.connect.client.interfaces;

/**
 * Base type for requests handed to IProduct.handleEvent.
 */
public interface IEventRequest {
	
	/**
	 * Gets the type of event request.
	 *
	 * @return
	 * 		Event type.
	 */
	public int getEventType();
	
	/**
	 * Returns the date-time value of the event request.
	 *
	 * @return
	 * 		Date-time of the event request.
	 */
	public String getEventDate();
	
	/**
	 * Gets the connection settings that may be used during the execution of this event.
	 *
	 * @return
	 * 		Connection settings object to be utilized during execution of the event.
	 */
	public ICommSettings getCommSettings();

}
