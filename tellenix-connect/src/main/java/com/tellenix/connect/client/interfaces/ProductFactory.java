package com.tellenix.connect.client.interfaces;

import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;

/**
 * Creates products bound to a Connect instance; the connect must exist before products are
 * registered with it.
 */
public class ProductFactory {
	
	/**
	 * Creates an Product instance.
	 * (The default notification server corresponds to to the default notification server of the parent Connect instance used to create the product.)
	 *
	 * @param connect
	 * 		Must be a valid instance established with prior to products being registered.
	 * @param code
	 * 		Unique identifier for the native 'product' for the license file such that the library can map installed components
	 * 		to their product and location on disk.
	 * @param version
	 * 		Product version used by the server for distinguishing product releases, assemblies, packages, etc.
	 * 		under a common product code.
	 * @param language
	 * 		Language of installed product. Used for determining version compatibility for software packages.
	 * @param platform
	 * 		Platform ID string indicating the targeted platform of the corresponding 'installed product' (such as 'win32', 'lin',...).
	 *
	 * @return
	 * 		Returns and instance of {@link IProduct}.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public static IProduct productCreate(IConnect connect, String code, String version, String language, String platform) throws FlxException {
		// Without an explicit server, the product takes the default notification server of the
		// Connect it is created from.
		return new Product(connect, code, version, language, platform);
	}
	
	/**
	 * Creates an Product instance.
	 *
	 * @param connect
	 * 		Must be a valid instance established with prior to products being registered.
	 * @param code
	 * 		Unique identifier for the native 'product' for the license file such that the library can map installed components
	 * 		to their product and location on disk.
	 * @param version
	 * 		Product version used by the server for distinguishing product releases, assemblies, packages, etc.
	 * 		under a common product code.
	 * @param language
	 * 		Language of installed product. Used for determining version compatibility for software packages.
	 * @param platform
	 * 		Platform ID string indicating the targeted platform of the corresponding 'installed product' (such as 'win32', 'lin',...).
	 * @param notificationServer
	 * 		URL of the notification server.
	 *
	 * @return
	 * 		Returns and instance of {@link IProduct}.
	 *
	 * @throws FlxException
	 * 		Library exception.
	 */
	public static IProduct productCreate(IConnect connect, String code, String version, String language, String platform, String notificationServer) throws FlxException {
		// The given notificationServer overrides the Connect default for this product only.
		return new Product(connect, code, version, language, platform, notificationServer);
	}
	
}
