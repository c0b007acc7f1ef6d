package com.tellenix.connect.client;

/**
 * The base class for event responses.
 *
 */
public abstract class EventResponse {

    /**
     * Event type id, set once in the constructor; the class has no setter.
     */
    private int type;

    /**
     * Constructor for creating a <code>EventResponse</code> object.
     * @param type the type of event
     */
	public EventResponse(int type) {
		this.type = type;
	}	
	
	public int getType() {
		return type;
	}
}
