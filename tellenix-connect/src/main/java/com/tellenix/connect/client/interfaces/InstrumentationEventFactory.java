package com.tellenix.connect.client.interfaces;

import com.tellenix.connect.client.InstrumentationEvent;
import com.tellenix.lm.FlxException;

/**
 * This factory class provides static methods to create a Instrumentation Event instance.
 */
public class InstrumentationEventFactory {
	
	/**
	 * Creates an Instrumentation event instance.
	 *
	 * @param group
	 * 		Group of the event.
	 * @param action
	 * 		Action of the event.
	 * @param value
	 * 		Value of the event.
	 * @param product
	 * 		Product reference.
	 *
	 * @return
	 * 		Returns and instance of {@link IInstrumentationEvent}.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public static IInstrumentationEvent instrumentationEventCreate(String group, String action, String value, IProduct product) throws FlxException {
		// No argument is checked here; validation, if any, happens in the InstrumentationEvent
		// constructor.
		return new InstrumentationEvent(group, action, value, product);
	}
	
}
