package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.IConnect;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Client entry point: holds the host ID, storage paths, publisher identity and the signers for
 * requests and back-office responses.
 */
public class Connect implements IConnect {
	
	private String hostID;
	private String machineOSVersion;
	private String storagePath;
	private String clientConfigFile;
	private String productConfigFile;
	
	private Signer signer;
	private Signer bosSigner;
	
	private PublisherIdentityRecord publisherIdentity;
	
	private Strings strings = null;

	/**
	 * Same as the language constructor with language "1033" for message texts.
	 */
	public Connect(byte[] identity, String storagePath, String defaultHostID) throws FlxException {
		//Setting default language for user-visible message texts
		strings = new Strings("1033");
		
		//Checking arguments
		if (identity == null) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_IDENTITY, identity);
		}
		if (storagePath == null || storagePath.isEmpty()) {
			// An empty or null storage path falls back to the user's home directory.
			storagePath = System.getProperty("user.home");
		}
		if (storagePath == null || storagePath.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_STORAGE_LOCATION, storagePath);
		}
		
		//Setting instance variables
		this.storagePath = storagePath;
		this.machineOSVersion = System.getProperty(strings.PROPERTY_OS_NAME);
		this.clientConfigFile = storagePath + File.separator + strings.FILENAME_CLIENT_CONFIG;
		this.productConfigFile = storagePath + File.separator + strings.FILENAME_PRODUCT_CONFIG;	
		
		//Reading HostID string from the configuration file
		this.hostID = this.readHostID(storagePath);
		
		//Checking the HostID string
		if (this.hostID == null || this.hostID.isEmpty()) {
			if (defaultHostID == null || defaultHostID.isEmpty()) {
				//If the HostID string is not specified then automatically generate one
				this.hostID = this.generateHostID();
				//If the HostID string is not generated then throw an exception
				if (this.hostID == null || this.hostID.isEmpty()) {
					throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_HOST_ID, this.hostID);
				}
				//If the HostID string is generated then save it in the configuration file
				this.writeHostID(this.hostID);
			} else {
				//If the HostID string is specified then save it in the configuration file
				this.writeHostID(defaultHostID);
				//And set the instance variable representing the HostID string
				this.hostID = defaultHostID;
			}
		}
		
		//Reading the certificate
		this.publisherIdentity = new PublisherIdentityRecord();
		// Identity is parsed after the host ID is persisted, so a bad identity can still leave a
		// config file written.
		this.publisherIdentity.parseAll(new ByteArrayInputStream(identity));
		
		//Auto-detecting install platform
		String detectedPlatform = Utils.autoDetectPlatform();
		
		//Validating the certificate
		try {
			Utils.validateIdentity(this.publisherIdentity, detectedPlatform);
		} catch(SignerException ex) {
			// Signer error keys are mapped to localized messages; any other key becomes the
			// generic identity error.
			if (ex.getKey().equalsIgnoreCase("flxErr.pubKey.expired")) {
				throw new FlxException(strings.ERROR_DESC_CLIENT_IDENTITY_EXPIRED);
			}
			else if (ex.getKey().equalsIgnoreCase("flxErr.pubKey.noPlatformLicense")) {
				throw new FlxException(strings.ERROR_DESC_PLATFORM_NOT_LICENSED);
			}
			else
				throw new FlxException(strings.ERROR_DESC_CLIENT_IDENTITY_GENERIC);
		}

		//Creating message signers
		this.signer = SignerFactory.getInstance(this.publisherIdentity, SignerFactory.SignatureType.CLIENT);
		// Two signers: CLIENT signs requests, BACK_OFFICE verifies responses (see
		// Utils.parseResponse).
		this.bosSigner = SignerFactory.getInstance(this.publisherIdentity, SignerFactory.SignatureType.BACK_OFFICE);
		
		//Checking signers creation
		if (this.signer == null || this.bosSigner == null) {
			throw new FlxException("flxConnectErr.readingIdentity");
		}
	}
	
	/**
	 * Duplicate of the default constructor apart from the language passed to Strings.
	 */
	public Connect(byte[] identity, String storagePath, String defaultHostID, String language) throws FlxException {
		//Initializing object with given language for human-readable texts
		strings = new Strings(language);
		
		//Checking arguments
		if (identity == null) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_IDENTITY, identity);
		}
		if (storagePath == null || storagePath.isEmpty()) {
			storagePath = System.getProperty("user.home");
		}
		if (storagePath == null || storagePath.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_STORAGE_LOCATION, storagePath);
		}
		
		//Setting instance variables
		this.storagePath = storagePath;
		this.machineOSVersion = System.getProperty(strings.PROPERTY_OS_NAME);
		this.clientConfigFile = storagePath + File.separator + strings.FILENAME_CLIENT_CONFIG;
		this.productConfigFile = storagePath + File.separator + strings.FILENAME_PRODUCT_CONFIG;	
		
		//Reading HostID string from the configuration file
		this.hostID = this.readHostID(storagePath);
		
		//Checking the HostID string
		if (this.hostID == null || this.hostID.isEmpty()) {
			if (defaultHostID == null || defaultHostID.isEmpty()) {
				//If the HostID string is not specified then automatically generate one
				this.hostID = this.generateHostID();
				//If the HostID string is not generated then throw an exception
				if (this.hostID == null || this.hostID.isEmpty()) {
					throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_HOST_ID, this.hostID);
				}
				//If the HostID string is generated then save it in the configuration file
				this.writeHostID(this.hostID);
			} else {
				//If the HostID string is specified then save it in the configuration file
				this.writeHostID(defaultHostID);
				//And set the instance variable representing the HostID string
				this.hostID = defaultHostID;
			}
		}
		
		//Reading the certificate
		this.publisherIdentity = new PublisherIdentityRecord();
		this.publisherIdentity.parseAll(new ByteArrayInputStream(identity));
		
		//Auto-detecting install platform
		String detectedPlatform = Utils.autoDetectPlatform();
		
		//Validating the certificate
		try {
			Utils.validateIdentity(this.publisherIdentity, detectedPlatform);
		} catch(SignerException ex) {
			if (ex.getKey().equalsIgnoreCase("flxErr.pubKey.expired")) {
				throw new FlxException(strings.ERROR_DESC_CLIENT_IDENTITY_EXPIRED);
			}
			else if (ex.getKey().equalsIgnoreCase("flxErr.pubKey.noPlatformLicense")) {
				throw new FlxException(strings.ERROR_DESC_PLATFORM_NOT_LICENSED);
			}
			else
				throw new FlxException(strings.ERROR_DESC_CLIENT_IDENTITY_GENERIC);
		}
		
		//Creating message signers
		this.signer = SignerFactory.getInstance(this.publisherIdentity, SignerFactory.SignatureType.CLIENT);
		this.bosSigner = SignerFactory.getInstance(this.publisherIdentity, SignerFactory.SignatureType.BACK_OFFICE);
		
		//Checking signers creation
		if (this.signer == null || this.bosSigner == null) {
			throw new FlxException("flxConnectErr.readingIdentity");
		}
	}
	
	/**
	 * Gets the HostID string.
	 * @return The HostID string.
	 */
	public String getHostID() {
		return this.hostID;
	}
	
	/**
	 * Gets the installed OS NAME.
	 * @return The OS NAME string.
	 */
	public String getMachineOSVersion() {
		return this.machineOSVersion;
	}
	
	@Override
	public String getStoragePath() {
		return this.storagePath;
	}
	
	@Override
	public String getConfiguration(String group, String name) throws FlxException {
		if (group == null || group.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CLIENT_CONFIG_GROUP, group);
		}
		if (name == null || name.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CLIENT_CONFIG_NAME, name);
		}

		// Client settings live in the default collection of the client config file.
		return XMLParser.read(this.clientConfigFile, strings.XML_COLLECTION_NAME_CLIENT, strings.XML_COLLECTION_ID_DEFAULT, group, name);
	}
	
	@Override
	public void setConfiguration(String group, String name, String value) throws FlxException {
		if (group == null || group.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CLIENT_CONFIG_GROUP, group);
		}
		if (name == null || name.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CLIENT_CONFIG_NAME, name);
		}
		// Empty values are rejected, so a setting cannot be cleared through this method.
		if (value == null || value.isEmpty()) {
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CLIENT_CONFIG_VALUE, value);
		}

		XMLParser.write(this.clientConfigFile, strings.XML_COLLECTION_NAME_CLIENT, strings.XML_COLLECTION_ID_DEFAULT, group, name, value);
	}
	
	/**
	 * Gets the signer which is used to produce a signature for signing requests.
	 * @return The signer which is used to produce a signature for signing requests.
	 * @throws FlxException - Failure.
	 */
	public Signer getSigner() throws FlxException {
		return this.signer;
	}
	
	/**
	 * Gets the signer which is used to verify the signature of parsed entities.
	 * @return The signer which is used to verify the signature of parsed entities.
	 * @throws FlxException - Failure.
	 */
	public Signer getBOSSigner() throws FlxException {
		return this.bosSigner;
	}
	
	/**
	 * Gets the PublisherIdentityRecord entity for the loaded certificate.
	 * @return The PublisherIdentityRecord entity for the loaded certificate.
	 * @throws FlxException - Failure.
	 */
	public PublisherIdentityRecord getPublisherIdentity() throws FlxException {
		return this.publisherIdentity;
	}
	
	@Override
	public void registerProduct(IProduct product) throws FlxException {
		if (product == null) {
			throw new Exceptions.ValueMissingException(this.strings.ERROR_DESC_VALUE_MISSING, this.strings.ENTITY_NAME_PRODUCT_CODE, product);
		}
		
		String productCode = product.getCode();
		String productVersion = product.getVersion();
		String productLanguage = product.getLanguage();
		String productPlatform = product.getPlatform();
		String server = product.getNotificationServer();
		
		// Product upper-cases its code, as isProductRegistered does, so the writes below find it.
		if (isProductRegistered(productCode)) {
			throw new Exceptions.DuplicateProductException(productCode);
		}
		
		XMLParser.write(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_CODE, productCode);
		XMLParser.write(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_VERSION, productVersion);
		XMLParser.write(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_LANGUAGE, productLanguage);
		XMLParser.write(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_PLATFORM, productPlatform);
		// Notification server is optional and only written when present.
		if (server != null) {
			XMLParser.write(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode, this.strings.XML_CONFIG_GROUP_SERVER, this.strings.XML_CONFIG_NAME_SERVER, server);
		}
		((Product) product).setIsRegistered(true);
		((Product) product).collectSystemInfo();
	}

	@Override
	public void unregisterProduct(IProduct product) throws FlxException {
		if (product == null) {
			throw new Exceptions.ValueMissingException(this.strings.ERROR_DESC_VALUE_MISSING, this.strings.ENTITY_NAME_PRODUCT_CODE, product);
		}
		
		// Looked up with the code exactly as given, unlike isProductRegistered.
		String productCode = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, product.getCode(), this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_CODE);
		if (productCode == null || productCode.isEmpty()) {
			throw new Exceptions.UnregisteredProductException(product.getCode());
		}
		
		// Null group and name delete the whole product collection.
		XMLParser.delete(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, product.getCode(), null, null);
	}
	
	/**
	 * Returns the file name of the client configuration file where the persistent configuration data are stored
	 * @return The file name of the client configuration file
	 */
	public String getClientConfigFile() {
		return this.clientConfigFile;
	}
	
	/**
	 * Returns the file name of the product configuration file where the products' registrations are stored
	 * @return The file name of the product configuration file
	 */
	public String getProductConfigFile() {
		return this.productConfigFile;
	}
	
	/**
	 * Reads the HostID string from the configuration file.
	 * @param storageDirPath The path to the directory where the Connect client configuration file is located.
	 * @return A string containing the HostID string of the machine.
	 * @throws FlxException - A low-level exception.
	 */
	private String readHostID(String storageDirPath) throws FlxException {
		String result = null;
		
		String filePath = storageDirPath + java.io.File.separator + this.strings.FILENAME_CLIENT_CONFIG;
		
		try {
			result = XMLParser.read(filePath, this.strings.XML_COLLECTION_NAME_CLIENT, this.strings.XML_COLLECTION_ID_DEFAULT, this.strings.XML_CONFIG_GROUP_HOSTID, this.strings.XML_CONFIG_NAME_ID);
		} catch (FlxException ex) {
		}
		
		return result;
	}
	
	/**
	 * Writes the HostID and the OS version string into the configuration file.
	 * @param hostID
	 * A string containing the HostID string of the machine.
	 * @throws FlxException - A low-level exception.
	 */
	private void writeHostID(String hostID) throws FlxException {
		if (hostID == null || hostID.isEmpty()) {
			throw new Exceptions.ValueMissingException(this.strings.ERROR_DESC_VALUE_MISSING, this.strings.ENTITY_NAME_HOST_ID, hostID);
		}
		
		XMLParser.write(this.clientConfigFile, this.strings.XML_COLLECTION_NAME_CLIENT, this.strings.XML_COLLECTION_ID_DEFAULT, this.strings.XML_CONFIG_GROUP_HOSTID, this.strings.XML_CONFIG_NAME_ID, hostID);
		// Stores OS name plus version, e.g. "Linux 5.4", unlike machineOSVersion which holds the
		// name only.
		XMLParser.write(this.clientConfigFile, this.strings.XML_COLLECTION_NAME_CLIENT, this.strings.XML_COLLECTION_ID_DEFAULT, this.strings.XML_CONFIG_GROUP_MACHINE_OS, this.strings.XML_CONFIG_NAME_VERSION, (System.getProperty(this.strings.PROPERTY_OS_NAME) + " " + System.getProperty(this.strings.PROPERTY_OS_VERSION)));
	}
	
	/**
	 * Checks whether a particular product is registered.
	 * @param productCode
	 * The product code.
	 * @return true if the product is registered; false otherwise.
	 * @throws FlxException
	 */
	public boolean isProductRegistered(String productCode) throws FlxException {
		boolean result = false;
		String code = null;
		
		if (productCode == null || productCode.isEmpty()) {
			throw new Exceptions.ValueMissingException(this.strings.ERROR_DESC_VALUE_MISSING, this.strings.ENTITY_NAME_PRODUCT_CODE, productCode);
		}
		
		try {
			code = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, productCode.toUpperCase(), this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_CODE);
		} catch(FlxException ex) {
			// A missing product file means not registered; other errors are rethrown wrapped.
			if (!ex.getMessage().equals("flxConnectErr.fileNotFound"))
			throw new FlxException(ex);
		}
		if (code != null && !code.isEmpty()) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Gets a reference to registered product.
	 * @param productCode
	 * The product code.
	 * @return The reference to registered product.
	 * @throws FlxException
	 */
	public IProduct getRegisteredProduct(String productCode) throws FlxException {
		if (productCode == null || productCode.isEmpty()) {
			throw new Exceptions.ValueMissingException(this.strings.ERROR_DESC_VALUE_MISSING, this.strings.ENTITY_NAME_PRODUCT_CODE, productCode);
		}
		
		productCode = productCode.toUpperCase();
		
		String code, version, language, platform;
		Product result = null;
		
		try {
			code = productCode;
			version = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, code, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_VERSION);
			language = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, code, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_LANGUAGE);
			platform = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, code, this.strings.XML_CONFIG_GROUP_PRODUCT_ID, this.strings.XML_CONFIG_NAME_PLATFORM);
			
			// A product is returned only when version, language and platform are all non-empty;
			// otherwise null.
			if (version != null && !version.isEmpty() && language != null && !language.isEmpty() && platform != null && !platform.isEmpty()) {
				result = new Product(this, code, version, language, platform);
				// The notification server stored at registration goes with the product.
				String server = XMLParser.read(this.productConfigFile, this.strings.XML_COLLECTION_NAME_PRODUCT, code, this.strings.XML_CONFIG_GROUP_SERVER, this.strings.XML_CONFIG_NAME_SERVER);
				if (server != null) {
					result.setNotificationServer(server);
				}
				result.setIsRegistered(true);
				result.collectSystemInfo();
			}
		} catch(FlxException ex) {
			// A missing product file yields null rather than an exception.
			if (!ex.getMessage().equals("flxConnectErr.fileNotFound"))
			throw new FlxException(ex);
		}
		
		return result;
	}
	
	/**
	 * Generates a HOST_ID string for a computer/virtual machine.
	 * The Connect client should use it only if the hostid parameter is not specified in the Connect object's constructor.
	 * @return A string containing the 3:[HOST_ID] string for computer/virtual machine.
	 */
	private static String generateHostID() {
		String result = null;
		
		InetAddress inetAddress = null;
		NetworkInterface networkInterface = null;
		byte[] mac = null;
		
		try {
			try {
				//Trying to get the IP address assigned to the local host machine
				inetAddress = InetAddress.getLocalHost();
				//If the assigned IP address is a loopback address then fall back to scanning all network interfaces
				if (inetAddress.isLoopbackAddress()) {
					// Reuses the UnknownHostException path to scan all interfaces instead of the
					// loopback one.
					throw new UnknownHostException();
				}
				//Trying to get network interface by IP address
				networkInterface = NetworkInterface.getByInetAddress(inetAddress);
				//An address bound to no local interface falls back to the scan as well
				if (networkInterface == null) {
					throw new UnknownHostException();
				}
				//Trying to get MAC address of the network interface
				mac = networkInterface.getHardwareAddress();
			} catch (UnknownHostException ex) {
				//Trying to iterate over all network interfaces installed on the local host machine
				Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				
				//Iterating over network interfaces and trying to get the MAC address for each one
				while (en.hasMoreElements()) {
					networkInterface = en.nextElement();
					mac = networkInterface.getHardwareAddress();
					//If the MAC address was get then stop iterating over network interfaces
					if (mac != null && mac.length != 0) {
						// Takes the first interface with a non-empty MAC, in enumeration order, so
						// the result can change if interfaces change.
						break;
					}
				}
			}
		} catch (SocketException ex) {
			System.out.println("TelleNix Connect initialization failure - cannot establish network connectivity.");
			System.out.println(ex.getMessage());
		}
		
		//Checking the MAC address
		if (mac == null || mac.length == 0) {
			return result;
		}

		//MAC address bytes in HEX format separated by '-'
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			// %02X on a byte prints two uppercase hex digits, e.g. byte -1 becomes "FF".
			sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		}

		//HostID is MAC address prefixed by "3:" and without '-'
		result =  "3:" + sb.toString();
		// Separators are removed, e.g. 00-1A-2B-3C-4D-5E becomes "3:001A2B3C4D5E".
		result = result.replaceAll("-", "");

		return result;
	}
}
