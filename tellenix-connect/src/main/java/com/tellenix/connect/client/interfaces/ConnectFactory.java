package com.tellenix.connect.client.interfaces;

import com.tellenix.connect.client.Connect;
import com.tellenix.lm.FlxException;

/**
 * This factory class provides static methods to create a Connect instance.
 */
public class ConnectFactory {
	
	/**
	 * Creates a {@link IConnect} instance.
	 *
	 * @param identityBuffer
	 * 		Byte-array information about the environment used to identify the client.
	 * @param storageLocation
	 * 		Filesystem path for temporary storage, cache or other persistent information.
	 * @param customHostId
	 * 		Custom host ID.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public static IConnect connectCreate(byte[] identityBuffer, String storageLocation, String customHostId) throws FlxException{
		// The factory hands back the interface type so callers never depend on the concrete
		// Connect class; any failure inside the Connect constructor reaches the caller as the
		// declared FlxException.
		return new Connect(identityBuffer, storageLocation, customHostId);
	}
	
	/**
	 * Creates a {@link IConnect} instance.
	 *
	 * @param identityBuffer
	 * 		Byte-array information about the environment used to identify the client.
	 * @param storageLocation
	 * 		Filesystem path for temporary storage, cache or other persistent information.
	 * @param customHostId
	 * 		Custom host ID.
	 * @param locale
	 * 		Locale in which data is presented to the user.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public static IConnect connectCreate(byte[] identityBuffer, String storageLocation, String customHostId, String locale) throws FlxException{
		// Same as the three-argument overload but also passes the locale through; this factory
		// does no check or default on any argument, null included.
		return new Connect(identityBuffer, storageLocation, customHostId, locale);
	}
	
}
