package com.tellenix.connect.client;

import com.tellenix.connect.binary.EventRequestRecord;
import com.tellenix.connect.binary.EventResponseRecord;
import com.tellenix.connect.binary.NotificationsRequestRecord;
import com.tellenix.connect.binary.NotificationsResponseRecord;
import com.tellenix.connect.client.upload.FileUploadBase;
import com.tellenix.connect.client.upload.FtpFileUpload;
import com.tellenix.connect.client.upload.FtpsFileUpload;
import com.tellenix.connect.client.upload.HttpFileUploader;
import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IConnect;
import com.tellenix.connect.client.interfaces.IEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadEventRequest;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IInstrumentationLog;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IProfile;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IProduct interface implementation.
 */
public class Product implements IProduct {
	private boolean registered;
	private String code;
	private String version;
	private String language;
	private String platform;
	private String notificationServer;
	private Connect connect;                   // root object
	private Profile profile;
	private HashMap<String, IInstrumentationLog> instrumentationLogs;

	/**
	 * Product constructor.
	 *
	 * @param connect   the root object
	 * @param code      the product code
	 * @param version   the product version
	 * @param language  the product language
	 * @param platform  the product platform
	 *
	 * @throws FlxException
	 */
	public Product(IConnect connect, String code, String version, String language, String platform)
					throws FlxException
	{
		// The strings object is built before any check because every error message below is drawn
		// from it in the given language.
		strings = new Strings(language);

		if (connect == null) {
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CONNECT_OBJECT, connect);
		}

		if ((code == null) || code.isEmpty()) {
			// code can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CODE, code);
		}

		if ((version == null) || version.isEmpty()) {
			// version can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_VERSION, version);
		}

		if ((language == null) || language.isEmpty()) {
			// language can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_LANGUAGE, language);
		}

		if ((platform == null) || platform.isEmpty()) {
			// platform can be null or empty if there is a default
			// platform we can set, let's try to get one.

			platform = Utils.autoDetectPlatform();
			if ((platform == null) || platform.isEmpty()) {
				throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_PLATFORM, platform);
			}

		}

		registered = false;
		// The code is stored uppercased. Log file names and the instrumentation log file filter
		// both use this uppercased form.
		this.code = code.toUpperCase();
		this.version = version;
		this.language = language;
		this.platform = platform;
		this.notificationServer = null;
		this.connect = (Connect) connect;

		// The per-product log path is the storage path, a separator, the code and the log
		// extension, e.g. storage + "/" + "ABC" + extension.
		logFilePath = connect.getStoragePath() + File.separator + this.code + strings.FILEEXT_LOG;
		configFilePath = connect.getStoragePath() + File.separator + strings.FILENAME_FNCLOG_PROPERTIES;
		// Logging is configured before the profile and instrumentation logs are created, so a
		// configured logger is available while they load.
		configureLogging();

		profile = new Profile((Connect) connect, this);
		instrumentationLogs = new HashMap<String, IInstrumentationLog>();
		commSettings = new CommSettings();

		// This must run after the instrumentation log map is created, since it fills that map.
		loadInstrumentationLogs();
	}

	/**
	 * Product constructor.
	 *
	 * @param connect               the root object
	 * @param code                  the product code
	 * @param version               the product version
	 * @param language              the product language
	 * @param platform              the product platform
	 * @param notificationServer    the notification server URL
	 *
	 * @throws FlxException
	 */
	public Product(IConnect connect, String code, String version, String language, String platform, String notificationServer)
			throws FlxException
	{
		strings = new Strings(language);

		if (connect == null) {
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CONNECT_OBJECT, connect);
		}

		if ((code == null) || code.isEmpty()) {
			// code can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CODE, code);
		}

		if ((version == null) || version.isEmpty()) {
			// version can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_VERSION, version);
		}

		if ((language == null) || language.isEmpty()) {
			// language can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_LANGUAGE, language);
		}

		if ((platform == null) || platform.isEmpty()) {
			// platform can be null or empty if there is a default
			// platform we can set, let's try to get one.

			platform = Utils.autoDetectPlatform();
			if ((platform == null) || platform.isEmpty()) {
				throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_PLATFORM, platform);
			}

		}

		if ((notificationServer == null) || notificationServer.isEmpty()) {
			// notification server can't be empty
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_SERVER, notificationServer);
		}

		registered = false;
		this.code = code.toUpperCase();
		this.version = version;
		this.language = language;
		this.platform = platform;
		this.notificationServer = notificationServer;
		this.connect = (Connect) connect;

		logFilePath = connect.getStoragePath() + File.separator + this.code + strings.FILEEXT_LOG;
		configFilePath = connect.getStoragePath() + File.separator + strings.FILENAME_FNCLOG_PROPERTIES;
		configureLogging();

		profile = new Profile((Connect) connect, this);
		instrumentationLogs = new HashMap<String, IInstrumentationLog>();
		commSettings = new CommSettings();

		loadInstrumentationLogs();
	}

	/**
	 * Gets the product code.
	 * @return  the product code
	 */
	@Override
	public String getCode() {
		return code;
	}

	/**
	 * Gets the product version.
	 * @return  the product version
	 */
	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Gets the product language.
	 * @return  the product language
	 */
	@Override
	public String getLanguage() {
		return language;
	}

	/**
	 * Gets the product platform.
	 * @return  the product platform
	 */
	@Override
	public String getPlatform() {
		return platform;
	}

	/**
	 * Gets the product configuration named in the XML file.
	 *
	 * @param configGroup  the configuration group
	 * @param configName   the configuration name within the group
	 *
	 * @return  String representing the configuration value
	 *
	 * @throws FlxException
	 */
	public String getConfiguration(String configGroup, String configName) throws FlxException {

		if ((configGroup == null) || configGroup.isEmpty()) {
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_CONFIG_GROUP);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CONFIG_GROUP, configGroup);
		}

		if ((configName == null) || configName.isEmpty()) {
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_CONFIG_NAME);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CONFIG_NAME, configName);
		}

		// Configuration access is refused until the product is registered.
		if (!registered) {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

		// get the config file value
		return XMLParser.read(connect.getProductConfigFile(), strings.XML_COLLECTION_NAME_PRODUCT, code, configGroup, configName);
	}

	/**
	 * Gets the URL of the notification server for notifications requests
	 * @return  the notification server URL
	 */
	@Override
	public String getNotificationServer() {
		return notificationServer;
	}

	/**
     * Gets the maximum allowable size of the instrumentation log.
     *
     * @return  the maximum allowable size of the instrumentation log
     *
     * @throws FlxException
     */
    public long getMaxInstrumentationLogSize() throws FlxException {

        String size;
        long logSize;
        
        logSize = 0;

        if (registered) {
            size = profile.get(strings.XML_COLLECTION_ID_DEFAULT, strings.XML_CONFIG_NAME_INST_MAX_SIZE);
            if (size != null) {
                // A stored value that is not a valid long makes parseLong throw
                // NumberFormatException. A missing value yields 0.
                logSize = Long.parseLong(size);
            }
        } else {
            log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
            throw new Exceptions.UnregisteredProductException(code);
        }

        return logSize;
    }
    
	/**
	 * Checks whether the product is registered
	 * @return  true if registered, false otherwise
	 */
	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Sets the registration state of the product.
	 * @param registered    true if registered
	 */
	public void setIsRegistered(boolean registered) {
		this.registered = registered;
	}

	/**
	 * Sets the product version
	 * @param version   the product version
	 *
	 * @throws FlxException
	 */
	public void setVersion(String version) throws FlxException {

		if ((version == null) || version.isEmpty()) {
			// version can't be empty
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_VERSION);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_VERSION, version);
		}

		this.version = version;

	}

	/**
	 * Sets the language for the product
	 * @param language  the product language
	 *
	 * @throws FlxException
	 */
	public void setLanguage(String language) throws FlxException {

		if ((language == null) || language.isEmpty()) {
			// can't be empty
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_LANGUAGE);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_LANGUAGE, language);
		}

		this.language = language;

	}

	/**
	 * Sets the platform for the product
	 * @param platform  the product platform
	 *
	 * @throws FlxException
	 */
	public void setPlatform(String platform) throws FlxException {


		if ((platform == null) || platform.isEmpty()) {
			// can't be empty
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_PLATFORM);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_PLATFORM, platform);
		}

		this.platform = platform;

	}

	/**
	 * Changes product configuration
	 * @param configGroup   the configuration group
	 * @param configName    the configuration name within the group
	 * @param configValue   the configuration value
	 *
	 * @throws FlxException
	 */
	public void setConfiguration(String configGroup, String configName, String configValue) throws FlxException {

		if ((configGroup == null) || configGroup.isEmpty()) {
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_CONFIG_GROUP);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CONFIG_GROUP, configGroup);
		}

		if ((configName == null) || configName.isEmpty()) {
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_CONFIG_NAME);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CONFIG_NAME, configName);
		}

		if ((configValue == null) || configValue.isEmpty()) {
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_CONFIG_VALUE);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_CONFIG_VALUE, configValue);
		}

		if (!registered) {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

		// set the config file value
		XMLParser.write(connect.getProductConfigFile(), strings.XML_COLLECTION_NAME_PRODUCT, code, configGroup, configName, configValue);

	}

	/**
	 * Sets the notification server URL for the product
	 * @param notificationServer    the notification server URL
	 *
	 * @throws FlxException
	 */
	public void setNotificationServer(String notificationServer) throws FlxException {

		if ((notificationServer == null) || notificationServer.isEmpty()) {
			// can't be empty
			log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PRODUCT_SERVER);
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_SERVER, notificationServer);
		}

		this.notificationServer = notificationServer;

		// Write to the product configuration file.

		if (registered) {
			// The new server is always kept in memory. It is written to the product configuration
			// file only once the product is registered.
			XMLParser.write(connect.getProductConfigFile(), strings.XML_COLLECTION_NAME_PRODUCT, code,
								strings.XML_CONFIG_GROUP_SERVER, strings.XML_CONFIG_NAME_SERVER, notificationServer);
		}

	}


	/**
	 * Sets the maximum allowable size of the instrumentation log.
	 *
	 * @param maxSize  maximum allowable size of instrumentation log
	 * @throws FlxException
	 */
	public void setMaxInstrumentationLogSize(long maxSize) throws FlxException {

		if (registered) {
			profile.set(strings.XML_COLLECTION_ID_DEFAULT, strings.XML_CONFIG_NAME_INST_MAX_SIZE, Long.toString(maxSize));
		} else {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

	}
	
	/**
	 * Gets the product profile object
	 * @return  the profile object for the product
	 *
	 * @throws FlxException
	 */
	public IProfile getProfile() throws FlxException {
		if (registered) {
			return profile;
		} else {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}
	}

	/**
	 * Gets an instrumentationLog instance for this product, by name.
	 *
	 * @param name  if this is null, find the default log instance
	 * @return      the instrumentation log instance for the product
	 *
	 * @throws FlxException
	 */
	public IInstrumentationLog getInstrumentationLog(String name) throws FlxException {

		IInstrumentationLog log;

		if (registered) {
			if (name == null) {
				log = instrumentationLogs.get(strings.ENTITY_NAME_INST_LOG_DEFAULT);
			} else {
				log = instrumentationLogs.get(name);
			}
			// A log missing from the map is created on demand and cached, so later calls return
			// the same object.
			if (log == null) {
				log = new InstrumentationLog(connect, this, name);
				instrumentationLogs.put(name, log);
			}
		} else {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

		return log;
	}

	/**
	 * Gets the list of instrumentationLog instances for this product
	 *
	 * @return the list of <instance,  inst log> pairs as a hash map
	 *
	 * @throws FlxException
	 */
	public HashMap<String, IInstrumentationLog> getInstrumentationLogInstances() throws FlxException {

		if (registered) {
			return instrumentationLogs;
		} else {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}
	}
	
	/**
	 * Deletes an instrumentationLog instance for this product, by name.
	 *
	 * @param instanceString     instance string identifying the particular log
	 *
	 * @throws FlxException
	 */
	public void deleteInstrumentationLogInstance(String instanceString) throws FlxException {

		IInstrumentationLog log;
		File file;

		if (registered) {
			log = getInstrumentationLog(instanceString);
			file = new File(log.getFilepath());
			// The file is removed from disk and the object is reset. The entry stays in the
			// instrumentation log map.
			file.delete();
			((InstrumentationLog) log).reset();
		} else {
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

		return;
	}

	/**
	 * Retrieves the current notifications list for this product.
	 * 
	 * @return  list of notifications
	 *
	 * @throws FlxException
	 */
	public List<INotification> getNotifications() throws FlxException {

		List<INotification> notifications = new ArrayList<INotification>();
		NotificationsRequestRecord request;
		NotificationsResponseRecord responseRecord;
		byte[] requestContents;
		byte[] responseContents;

		if (registered) {

			// Force completion of any outstanding profile data upload or server demographics request
			// before sending notifications requests.

			profile.getServerDemographicsRequest();
			profile.upload(false);

			// Create a notifications request record

			request = new NotificationsRequestRecord(connect, this, connect.getSigner());
			requestContents = request.getBytes();

			// Communicate
			
			responseContents = ConnectComm.talkToServer(requestContents, this);

			// Parse response

			Record.PropertyMap responsePropMap = com.tellenix.connect.binary.Utils.parseResponse(responseContents, connect.getBOSSigner(), true);
			responseRecord = new NotificationsResponseRecord(responsePropMap);

			// Process response

			notifications = responseRecord.processNotificationsResponseRecord(connect, this);

		} else {
			// Not a registered product
			// Can't communicate with server
			log(Level.FINE, strings.ERROR_DESC_UNREGISTERED_PRODUCT);
			throw new Exceptions.UnregisteredProductException(code);
		}

		return notifications;
	}

	/**
	 * Handles an event from the customer.
     * Builds, sends and parses an event request record.
     * Dispatches response based on response contents:  passes to type-specific method.
     * Returns processing results to the customer as an object.
     * 
	 * @param request       the event request object to process
	 * @param userdata      the implementation-defined userdata object
	 * @param callback      the implementation-defined callback method
	 * 
     * @return  for file upload, list of file upload item processing results as a hashmap,
     *          indexed by file name (with true = success, false = failure)
	 *
	 * @throws FlxException
	 */
	public HashMap<String, HashMap<String, Boolean>> handleEvent(
																	IEventRequest request,
																	IUploadUpdateStatusUserdata userdata,
																	IUploadUpdateStatusCallback callback
																)
	throws FlxException
	{
		ArrayList<IEventRequest> requests;
		ArrayList<EventResponse> responses = new ArrayList<EventResponse>();
		boolean downloadNeeded = false;
		EventResponse response;
		EventRequestRecord eventRequestRecord;
		EventResponseRecord eventResponseRecord;
		byte[] requestContents;
		byte[] responseContents;

		requests = new ArrayList<IEventRequest>();
		// Exactly one request goes into the list. Everything downstream indexes responses at 0 on
		// that basis.
		requests.add(request);

        // Iterate over requests to find out whether any of them needs the server's response first.

        for (IEventRequest eventRequest : requests) {

            int eventType = eventRequest.getEventType();

            // Only file-upload events are accepted. Any other type throws before the server is
            // contacted.
            if (eventType == SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId()) {
                response = ((EventRequest) eventRequest).getResponse();
                if (response == null) {
                    // if there's no valid response, we need to contact the server
                    downloadNeeded = true;
                } else {
                    responses.add(response);
                }
            } else {
                // this is an invalid event type
                throw new Exceptions.BadParameterException(strings.ERROR_DESC_INVALID_VALUE, strings.ENTITY_NAME_EVENT_TYPE,
                            eventType);
            }
        }
        
        // if requests contain ones where we don't have a response data, need to talk to server
        // and fill in the responses

        if (downloadNeeded) {

            // Build Event request record from this request

            eventRequestRecord = new EventRequestRecord(connect, this, connect.getSigner(), requests);
            requestContents = eventRequestRecord.getBytes();

            // Communicate

            responseContents = ConnectComm.talkToServer(requestContents, this);

            // Parse response

            Record.PropertyMap responsePropMap = com.tellenix.connect.binary.Utils.parseResponse(responseContents, connect.getBOSSigner(), true);
			eventResponseRecord = new EventResponseRecord(responsePropMap);

            // Process response

            responses = eventResponseRecord.processEventResponseRecord(connect, this);

            //then transfer response object into the request object
            for (IEventRequest eventRequest : requests) {
                ((EventRequest) eventRequest).setResponse(responses.get(0));
            }

        }

		// Process the requests one by one

		return dispatchEvents(requests, responses, callback, userdata);
	}

	/**
	 * Sets general communication settings.
	 * A null value is ignored.
     * 
	 * @param commSettings              the communication settings
	 */
	public void setCommSettings(ICommSettings commSettings) {

		if (commSettings != null) {
			// A null argument leaves the previous settings in place.
			this.commSettings = commSettings;
		}

	}

	/**
	 * Gets the communication settings
     * to be used by this product for general
	 * communication.
	 * @return the communication settings
	 */
	@Override
	public ICommSettings getCommSettings() {

		return commSettings;
	}
	
	/**
	 * Enables logging at a specific level.
     * Level is as defined by java.util.logging.Level.
     * Valid values are:
     * SEVERE
     * WARNING
     * INFO
     * CONFIG
     * FINE
     * FINER
     * FINEST
	 * 
     * @param level  one of java.util.logging.Level logging levels (see above)
	 */
    public void enableLogging(Level level) throws FlxException {
    
		if (level == null) {
			throw new Exceptions.BadParameterException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_LOG_LEVEL, level);
		}
    
        try {
            // This logger is named after the product code and is separate from the package logger
            // set up by configureLogging. Its file handler is added once; a later call sets the level.
            logger = Logger.getLogger(code + " Logger");
            if (logger.getHandlers().length == 0) {
                FileHandler fileHandler = new FileHandler(logFilePath);
                logger.addHandler(fileHandler);
            }
            logger.setLevel(level);

        } catch (SecurityException se) {
        	throw new FlxException(se.getMessage());
        } catch (IOException ioe) {
        	throw new FlxException(ioe.getMessage());
        }

    }

    /**
     * Configures logging from the property file, if one exists in the storage directory.
     * 
     * @throws FlxException
     */
	private void configureLogging() throws FlxException {

    	File configFile;
    	
    	configFile = new File(configFilePath);

    	try {
        	FileInputStream inputStream = new FileInputStream(configFile);
            LogManager logManager = LogManager.getLogManager();
            logManager.readConfiguration(inputStream);
            inputStream.close();
            
            FileHandler fileHandler = new FileHandler(logFilePath);
            // This logger is named after the package, so the properties file configuration applies
            // to this package's loggers.
            logger = Logger.getLogger(this.getClass().getPackage().getName());  // limiting config to this package
            logger.addHandler(fileHandler);
                        
        } catch (FileNotFoundException fnfe) {
        	// this is ok - none exists, no logger is configured
        } catch (SecurityException se) {
        	throw new FlxException(se.getMessage());
        } catch (IOException ioe) {
        	throw new FlxException(ioe.getMessage());
        }
    	
    }

    /**
     * Gets the Logger object
     * for logging
     * @return the Logger object
     */
    public Logger getLogger() {
    	
    	return logger;
    }
    
    /**
     * Dispatches events based on type.
     * 
     * @param requests          the list of event requests to process
     * @param responses         the list of event responses received from the server
     * @param callback          the callback method to call for status
     * @param userdata          the implementation-defined implementation userdata object
     * @return                  for file upload, list of file upload item processing results as a hashmap,
     *                          indexed by file name (with true = success, false = failure)
     *
     * @throws FlxException
     */
    private HashMap<String, HashMap<String, Boolean>> dispatchEvents(
														ArrayList<IEventRequest> requests,
														ArrayList<EventResponse> responses,
														IUploadUpdateStatusCallback callback,
														IUploadUpdateStatusUserdata userdata
													)
                                                    throws FlxException
    {
        EventRequest request;
        EventResponse response;

        HashMap<String, HashMap<String, Boolean>> allProcessedFiles;
        HashMap<String, Boolean> processedFiles;
        allProcessedFiles = new HashMap<String, HashMap<String, Boolean>>();

        for (IEventRequest eventRequest : requests) {
            // Every request is paired with the first response. handleEvent always passes a
            // one-element request list, so this holds only for a single request.
            response = responses.get(0);

            if (eventRequest instanceof EventRequestFileUpload) {
                request = (EventRequestFileUpload) eventRequest;
                processedFiles = uploadFiles((IFileUploadEventRequest) request, (EventResponseFileUpload) response, callback, userdata);
                allProcessedFiles.put("File Upload", processedFiles);
            } else {
                log(Level.SEVERE, strings.ERROR_DESC_UNSUPPORTED_EVENT_TYPE);
                allProcessedFiles.put("Unknown Event Type", null);
            }

        }

        return allProcessedFiles;
    }

    /**
     * Upload Processing.
     * Tries the client destination first and falls back to the server destination.
     * 
	 * @param request               the event request object
	 * @param response              the event response object
	 * @param callback              the callback method to call for reporting status
	 * @param userdata              the user-defined user data object
     * @return                      HashMap containing a list of files uploaded and their processing status.
     *                              true = success, false = failure.
	 *
	 * @throws FlxException
	 */
    private HashMap<String, Boolean> uploadFiles(
										IFileUploadEventRequest request,
										EventResponseFileUpload response,
										IUploadUpdateStatusCallback callback,
										IUploadUpdateStatusUserdata userdata
									)
    														throws FlxException
    {
        String destClientURL;
        String destServerURL;
        String uploadedUrl;
        String localFile;
        int overwriteOption;
        int transactionId;
        Boolean success;
        CommSettings commSuppliedSettings;
        FileUploadBase uploadObj;
		ArrayList<IFileUploadInfo> fileUploadInfoItems;
		ArrayList<EventResponseFileUpload.FileUploadInfoItemResponse> responseFileUploadInfoItems;
		EventResponseFileUpload.FileUploadInfoItemResponse responseFileUploadInfoItem;
        boolean unitTest;
        HashMap<String, Boolean> fileUploadItemStatusList;
        int i;

        unitTest = false;

        if (ConnectComm.class.getResourceAsStream(strings.FILENAME_UNITTEST_PROPERTIES) != null) {
            unitTest = true;    // if this resource is present then we're unit testing.
                                // this suppresses actual uploads from occurring.
        }

        uploadObj = null;

        fileUploadItemStatusList = new HashMap<String, Boolean>();

        // Run through list of file upload info items

        i = 0;

		fileUploadInfoItems = request.getFiles();

		responseFileUploadInfoItems = response.getFileUploadInfoItems();

        commSuppliedSettings = (CommSettings) request.getCommSettings();

        for (IFileUploadInfo requestFileUploadInfoItem : fileUploadInfoItems) {

            success = false;

            // Response items are paired with request items by position, so the server's list must
            // be at least as long as the request's file list and in the same order.
            responseFileUploadInfoItem = responseFileUploadInfoItems.get(i);
            
            localFile = requestFileUploadInfoItem.getFileName();
            destClientURL = requestFileUploadInfoItem.getDestClient();
            destServerURL = responseFileUploadInfoItem.getDestServer();
            ((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem).setDestServer(destServerURL);

            transactionId = responseFileUploadInfoItem.getTransactionID();
            ((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem).setTransactionID(transactionId);

            // determine overwrite setting to use

            IFileUploadInfo.FileUploadOverwriteOption clientSetting = ((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem).getOverwrite();

            int serverSetting = responseFileUploadInfoItem.getOverwrite();

            if (clientSetting == IFileUploadInfo.FileUploadOverwriteOption.OVERWRITE_USE_SERVER_SETTING) {
                // When the client defers to the server, the server's overwrite value is shifted up
                // by one to line up with the client option ordinals. For example, a server value
                // of 0 becomes option 1. Otherwise the client's own enum ordinal is used as is.
                overwriteOption = serverSetting + 1;
            } else {
                overwriteOption = clientSetting.ordinal();
            }

            // 1. dest client

            if ((destClientURL != null) && !destClientURL.isEmpty() && isSupportedProtocol(destClientURL)) {
                try {
                    // "ftps" must be tested before "ftp", because every ftps URL also starts with
                    // "ftp" and would otherwise get the plain FTP uploader.
                    if (destClientURL.toLowerCase().startsWith("ftps")) {
                        uploadObj = new FtpsFileUpload(this, destClientURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
                    } else if (destClientURL.toLowerCase().startsWith("ftp")) {
                        uploadObj = new FtpFileUpload(this, destClientURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
                    } else if (destClientURL.toLowerCase().startsWith("http")) {
                        uploadObj = new HttpFileUploader(this, destClientURL, requestFileUploadInfoItem, commSuppliedSettings);
                    }
                    if (uploadObj == null) {
                        throw new Exception("Unsupported protocol.");
                    }
                    // In unit-test mode no upload runs and success stays false. The item is still
                    // recorded and a failure result is still sent to the server.
                    if (!unitTest) {
                        success = uploadObj.upload(callback, userdata);
                    }

                    // set the final uploaded-to URL into the request object

                    if (uploadObj instanceof FtpFileUpload) {
                        uploadedUrl = destClientURL + '/' + ((FtpFileUpload) uploadObj).getRemotePath();
                    } else {
                        uploadedUrl = destClientURL;
                    }
                    ((EventRequestFileUpload.FileUploadInfoItemRequest)requestFileUploadInfoItem).setDestUploaded(uploadedUrl);

                    // add an entry to the file list

                    fileUploadItemStatusList.put(localFile, success);

                    // unless being cancelled or paused, report status

                    if (!uploadObj.isUploadPaused()) {
                    	if (success) {
                    		reportUploadSuccess((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                    	} else {
                    		reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                    	}
                    }
                } catch (Exception urlexc1) {
                    log(Level.SEVERE, strings.ERROR_DESC_FILE_UPLOAD_FAILED_URL + destClientURL + ".  Transaction ID: " +
                            transactionId + ".  " + urlexc1.getMessage());
                    // An upload that succeeded stays a success when only its report failed;
                    // else try another one below.
                    // 2. dest server
                    if (!success && !destClientURL.equalsIgnoreCase(destServerURL)) {
                    	try {
                            uploadObj = null;
                            if (destServerURL.toLowerCase().startsWith("ftps")) {
                                uploadObj = new FtpsFileUpload(this, destServerURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
                            } else if (destServerURL.toLowerCase().startsWith("ftp")) {
                                uploadObj = new FtpFileUpload(this, destServerURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
                            } else if (destServerURL.toLowerCase().startsWith("http")) {
                                uploadObj = new HttpFileUploader(this, destServerURL, requestFileUploadInfoItem, commSuppliedSettings);
                            }
                            if (uploadObj == null) {
                                throw new Exception("Unsupported protocol.");
                            }
                            if (!unitTest) {
                                success = uploadObj.upload(callback, userdata);
                            }
                            
                            // set the final uploaded-to URL into the request object
                            
                            if (uploadObj instanceof FtpFileUpload) {
                                uploadedUrl = destServerURL + '/' + ((FtpFileUpload) uploadObj).getRemotePath();
                            } else {
                                uploadedUrl = destServerURL;
                            }
                            ((EventRequestFileUpload.FileUploadInfoItemRequest)requestFileUploadInfoItem).setDestUploaded(uploadedUrl);

                            // add an entry to the file list
                            
                            fileUploadItemStatusList.put(localFile, success);
                            
                            // unless being cancelled or paused, report status
                            
                            if (!uploadObj.isUploadPaused()) {
                            	if (success) {
                            		reportUploadSuccess((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                            	} else {
                            		reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                            	}
                            }

                        } catch (Exception urlexc2) {
                            log(Level.SEVERE, strings.ERROR_DESC_FILE_UPLOAD_FAILED_URL + destServerURL + ".  Transaction ID: " +
                                    transactionId + ".  " + urlexc2.getMessage());
                            // Unless only the success report failed, both destinations failed, so
                            // the item is recorded as false and a failure event is reported.
                            if (!success) {
                                fileUploadItemStatusList.put(localFile, false);
                                reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                            }
                        }
                    } else if (!success) {
                        // The client and server URLs are the same, so there is nothing left to
                        // try.
                        fileUploadItemStatusList.put(localFile, false);
                        reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                    }
                }
                
            } else {   // no usable client URL
				// With no usable client URL, the server URL is the only candidate. It needs the
				// same non-empty, supported-prefix checks.
				if ((destServerURL == null) || destServerURL.isEmpty() || !isSupportedProtocol(destServerURL)) {
					log(Level.SEVERE, strings.ERROR_DESC_FILE_UPLOAD_NO_URL + destClientURL + ".  Transaction ID: " + transactionId);
					fileUploadItemStatusList.put(localFile, false);
					reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
				} else {
					// try and upload to server location.
					try {
						if (destServerURL.toLowerCase().startsWith("ftps")) {
							uploadObj = new FtpsFileUpload(this, destServerURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
						} else if (destServerURL.toLowerCase().startsWith("ftp")) {
							uploadObj = new FtpFileUpload(this, destServerURL, overwriteOption, requestFileUploadInfoItem, commSuppliedSettings);
						} else if (destServerURL.toLowerCase().startsWith("http")) {
							uploadObj = new HttpFileUploader(this, destServerURL, requestFileUploadInfoItem, commSuppliedSettings);
						}
						if (uploadObj == null) {
							throw new Exception("Unsupported protocol.");
						}
                        if (!unitTest) {
                            success = uploadObj.upload(callback, userdata);
						}
                        
                        // set the final uploaded-to URL into the request object
                        
                        if (uploadObj instanceof FtpFileUpload) {
                            uploadedUrl = destServerURL + '/' + ((FtpFileUpload) uploadObj).getRemotePath();
                        } else {
                            uploadedUrl = destServerURL;
                        }
                        ((EventRequestFileUpload.FileUploadInfoItemRequest)requestFileUploadInfoItem).setDestUploaded(uploadedUrl);

                        // add an entry to the file list

						fileUploadItemStatusList.put(localFile, success);
                        
                        // unless being cancelled or paused, report status
                        
                        if (!uploadObj.isUploadPaused()) {
                            if (success) {
                                reportUploadSuccess((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                            } else {
                                reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                            }
                        }
                    } catch (Exception urlexc) {
                        log(Level.SEVERE, strings.ERROR_DESC_FILE_UPLOAD_FAILED_URL + destServerURL + ".  Transaction ID: " +
                                transactionId + ".  " + urlexc.getMessage());
                        // An upload whose success report alone failed stays a success.
                        if (!success) {
                            fileUploadItemStatusList.put(localFile, false);
                            reportUploadFailure((EventRequestFileUpload.FileUploadInfoItemRequest) requestFileUploadInfoItem, commSuppliedSettings);
                        }
                    }
                }
            }
            
            i++;
        }
        
    	return fileUploadItemStatusList;
    }

    /**
     * Determines if the file can be uploaded using a protocol supported by Connect SDK.
     * Note that only ftp, ftps, and http are supported
     */
    private static boolean isSupportedProtocol(String url) {

    	boolean isSupported;

    	isSupported = false;
    	// The "ftp" prefix test already accepts every "ftps" URL, so the second clause never
    	// changes the result. Matching is by lowercase prefix only, so "https" is accepted through
    	// "http".
    	if ( (url.toLowerCase().startsWith("ftp"))  ||
    		 (url.toLowerCase().startsWith("ftps")) ||
	 		 (url.toLowerCase().startsWith("http"))
	 	   ) {
    		isSupported = true;
	 	}
        return isSupported;
    }
    
    private void reportUploadSuccess(EventRequestFileUpload.FileUploadInfoItemRequest fileupload, ICommSettings commSuppliedSettings) throws FlxException {
    	sendUploadResult(SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS.getId(), fileupload, commSuppliedSettings);
    }

	private void reportUploadFailure(EventRequestFileUpload.FileUploadInfoItemRequest fileupload, ICommSettings commSuppliedSettings) throws FlxException {
		sendUploadResult(SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_FAILURE.getId(), fileupload, commSuppliedSettings);
	}

	/**
	 * Sends upload success or failure event to server.
	 * - builds an event request
	 * - determines if success or failure record is needed
	 */
	private void sendUploadResult(int uploadResult, EventRequestFileUpload.FileUploadInfoItemRequest fileupload, ICommSettings commSuppliedSettings) throws FlxException {

		EventRequestRecord eventRequestRecord;
		byte[] requestContents;
		byte[] responseContents;

		// Build Event request record from this request 

		if (uploadResult == SharedConstants.PropName.EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS.getId()) {
			EventRequestFileUploadSuccess successRequest = new EventRequestFileUploadSuccess(this, fileupload, commSuppliedSettings);
			eventRequestRecord = new EventRequestRecord(connect, this, connect.getSigner(), successRequest);
		} else {
			EventRequestFileUploadFailure failureRequest = new EventRequestFileUploadFailure(this, fileupload, commSuppliedSettings);
			eventRequestRecord = new EventRequestRecord(connect, this, connect.getSigner(), failureRequest);
		}
		
		requestContents = eventRequestRecord.getBytes();
		
		// Communicate
		
		responseContents = ConnectComm.talkToServer(requestContents, this);
		
		// Parse response; its contents are not needed
		
		com.tellenix.connect.binary.Utils.parseResponse(responseContents, connect.getBOSSigner(), true);
		
		return;
	}

    /**
     * Loads list of instrumentation log objects given the folder containing the instrumentation logs.
     * I.e., this scans the folder for instrumentation logs, named according to the product they apply to,
     * and creates instrumentation log objects corresponding to those logs, respectively.
     */
    private void loadInstrumentationLogs() throws FlxException {

    	File folder;
        File[] listOfFiles;
        String logFileName;
        String logFileInstance;
        String logFileKey;
        InstrumentationLog instLog;
        Pattern pattern;
        Matcher matcher;
        
        // get list of files in the storage folder

        folder = new File(connect.getStoragePath());

        listOfFiles = folder.listFiles(new FilenameFilter() {
        	@Override
        	public boolean accept(File dir, String name) {
                // Only files whose names start with this product's uppercased code and end with
                // the instrumentation extension are picked up.
                if (name.startsWith(code) && name.endsWith(strings.FILEEXT_INST_LOG))
                    return true;
                return false;
            }
        });

        // for each file, create an instrumentation log object for this.

        for (File file : listOfFiles) {
        	logFileName = file.getName();
        	if (Platform.isAndroid()) {
                // The instance name is the text between "}-" and ".inst". For example
                // "X}-diag.inst" yields "diag". The brace is escaped for the Android regex engine.
                // The unescaped dot matches any character.
                pattern = Pattern.compile("\\}-(.*?).inst");  // extract instance from file name
            } else {
                pattern = Pattern.compile("}-(.*?).inst");  // extract instance from file name
            }
            matcher = pattern.matcher(logFileName);
            if (matcher.find()) {
                logFileInstance = matcher.group(1);
                logFileKey = matcher.group(1);
            } else {
                // A file with no instance part is treated as the default log.
                logFileInstance = null;
                logFileKey = strings.ENTITY_NAME_INST_LOG_DEFAULT;
            }

            // create the object and add it to the instrumentation logs list, keyed by instance

            instLog = new InstrumentationLog(connect, this, logFileInstance);
            instrumentationLogs.put(logFileKey, instLog);

        }

        // create one for default if it hasn't been defined.

        if (instrumentationLogs.get("Default") == null) {
            instLog = new InstrumentationLog(connect, this, null);
            instrumentationLogs.put(strings.ENTITY_NAME_INST_LOG_DEFAULT, instLog);
        }
		
    }

    /**
     * Prints the list of instanced instrumentation log objects to stdout.
     */
    public void printInstrumentationLogInstances() {

    	IInstrumentationLog log;

    	for (Map.Entry<String, IInstrumentationLog> logListItem : instrumentationLogs.entrySet()) {
    		log = logListItem.getValue();
    		// Prints each instance key with its log file path.
    		System.out.println (logListItem.getKey() + ": " + log.getFilepath());
    	}
    	
    }
    
    /*
     * Gets the strings object.
     */
    public Strings getStrings() {
    	return strings;
    }
    
    /**
     * Returns name of the test update PIN file.
     */
    public String getTestUpdatePinFilename() {
    	return strings.FILENAME_TESTUPDATE_PIN;
    }
    
	/*
	 * Gets root object reference.
	 */
	public Connect getConnect() {
		return connect;
	}

	// Interface for accessing the windows dll
	public interface Ws2_32 extends Library {
	    int WSAStartup(int wVersionRequested, byte[] WSAData);
	    int gethostname(byte[] buffer, int bufLen);
	}

	/**
	 * Put system info (host name etc.) into profile object.
	 * @throws FlxException
	 */
	final void collectSystemInfo() throws FlxException {
	    Inet4Address inet4Address;
	    String hostName = null;
	    String hostIp = null;
	    String osName = null;
	    String osVersion = null;
	    Ws2_32 ws2;
	    byte[] WSAData = new byte[100];
	    // (2 << 8) + 2 = 514 = 0x0202. This requests Winsock version 2.2, with the minor version
	    // in the high byte and the major version in the low byte.
	    int uiVersion = (2 << 8) + 2;
	    byte[] buffer = new byte[100];
	    int res;
	    boolean hostNameFound = false;
	    boolean hostIpFound = false;
	    boolean complete;

	    complete = false;
	    try {
	        // enumerate network interfaces
	        Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();

	        // The scan stops as soon as both a host name and an IPv4 address have been found.
	        while(enumNetworkInterfaces.hasMoreElements() && !complete) {
	            NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();

	            // use windll on Windows
	            if (Platform.isWindows()) {
	            	// The library is loaded on each pass through the interface loop. The host name
	            	// is fetched only until it succeeds once.
	            	ws2 = (Ws2_32) Native.loadLibrary("ws2_32", Ws2_32.class);
	            	// get host name
	            	if (!hostNameFound) {
		            	if (ws2.WSAStartup(uiVersion, WSAData) == 0) {
		            		// Initialize the buffer with zeroes
		            		Arrays.fill(buffer, (byte)0);
		            		// The 100-byte buffer is zeroed first so the name ends in zero bytes.
		            		// trim() then strips those trailing zeros from the decoded string.
		            		res = ws2.gethostname(buffer, 100);
		            		if (res == 0) {
		            			hostName = new String(buffer);
		            			hostName = hostName.trim();
		            			hostNameFound = true;
		            			if (hostIpFound) {
		            				complete = true;
		            			}
		            		}
		            	}
	            	}
	            	// host ip
	        		if (networkInterface.isUp() && !networkInterface.isLoopback()) {
	    			    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
	                    while (inetAddresses.hasMoreElements()) {
	                        InetAddress inetAddress = inetAddresses.nextElement();

	                        if (inetAddress instanceof Inet4Address) {
	                            inet4Address = (Inet4Address) inetAddress;

	                            hostIp = inet4Address.getHostAddress();
	                            hostIpFound = true;
	                            if (hostNameFound) {
	                            	complete = true;
	                            }
	                            break;
	                        }
	                    }
	        		}

	        	} else {  // non-windows
	            	if (networkInterface.isUp()) {
	            		// enumerate interface's addresses
	            		if (networkInterface.isLoopback()) {
	            			// host name
	            		    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
	                        while (inetAddresses.hasMoreElements()) {
	                            InetAddress inetAddress = inetAddresses.nextElement();

	                            if (inetAddress instanceof Inet4Address) {
	                                inet4Address = (Inet4Address) inetAddress;

	                                // The machine's own name: the loopback address names only "localhost".
	                                try {
	                                    hostName = InetAddress.getLocalHost().getHostName();
	                                } catch (UnknownHostException e) {
	                                    hostName = inet4Address.getHostName();
	                                }
	                                hostNameFound = true;
	                                if (hostIpFound) {
	                                	complete = true;
	                                }
	                                break;
	                            }
	                        }
	            		} else {
	            			// host ip
	            		    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
	                        while (inetAddresses.hasMoreElements()) {
	                            InetAddress inetAddress = inetAddresses.nextElement();

	                            if (inetAddress instanceof Inet4Address) {
	                                inet4Address = (Inet4Address) inetAddress;

	                                hostIp = inet4Address.getHostAddress();
	                                hostIpFound = true;
	                                if (hostNameFound) {
	                                	complete = true;
	                                }
	                                break;
	                            }
	                        }
	            		}
	            	}
	            }
	        }

	    } catch (SocketException e) {
	    	// Couldn't get the info.  Log what we can.
	        if (hostName == null) {
	        	hostName = strings.XML_VALUE_UNKNOWN;
	        }
	        if (hostIp == null) {
	        	hostIp = strings.XML_VALUE_UNKNOWN;
	        }
	        log(Level.WARNING, strings.WARNING_DESC_HOSTNAME_AND_IP_UNKNOWN);
	    }

	    // get os info

	    osName = System.getProperty("os.name");
	    if (Platform.isWindows()) {
	    	osVersion = System.getProperty("os.version");
	    } else if (Platform.isAndroid()) {
	    	osName = "Android";
	    	osVersion = "Unknown";
	    	String userAgent = System.getProperty("http.agent");
	    	// The OS version is read from the user agent's parenthesised part by splitting on ';'.
	    	// For example "(Linux; Android 10; X)" gives "10". If no token contains "Android", it
	    	// stays "Unknown".
	    	String platformString = userAgent.substring(userAgent.indexOf("("));
	    	String[] platformTokens;
	    	platformTokens = platformString.split(";");
	    	for (String token : platformTokens) {
	    		if (token.contains("Android")) {
	    			token = token.replace("Android", "");
	    			token = token.trim();
	    			osVersion = token;
	    			break;
	    		}
	    	}
	        profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER, "Android Browser");
	    } else {
	    	// On non-Windows, non-Android systems the OS version slot holds the full description
	    	// built by getOsDescription.
	    	osVersion = getOsDescription();
	    }

		// write out the values

	    profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.DEM_MACHINE_NAME, hostName);
	    profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.DEM_MACHINE_IP, hostIp);
	    profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.DEM_OS_NAME, osName);
	    profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.DEM_OS_VERSION, osVersion);
	    profile.set(strings.XML_CONFIG_GROUP_DEFAULT, strings.DEM_LANGUAGE, language);

	}

	/*
	 * Gets the OS description for linux/macs for demographics.
	 * Called by collectSystemInfo().
	 */
	private String getOsDescription() {
		String productName;
		String productVersion;
		String osDesc;
		String productNameCmd;
		String productVersionCmd;
		String osName;

		productNameCmd = null;
		productVersionCmd = null;
		osName = null;

		// Pick the commands for the platform: 'sw_vers' on mac, 'lsb_release' on linux

		if (Platform.isMac()) {
			osName = "AppleOSX";
			// "2>&1" merges error output into the captured result, so a failing command shows up
			// through the "ERROR" check below.
			productNameCmd = "sw_vers -productName 2>&1";
			productVersionCmd = "sw_vers -productVersion 2>&1";
		} else if (Platform.isLinux()) {
			osName = "Linux";
			productNameCmd = "lsb_release -si 2>&1";
			productVersionCmd = "lsb_release -sr 2>&1";
		}

		// Issue commands and build response parts
		
		productName = Utils.executeCommand(productNameCmd, this);
		// A null result, or output containing "ERROR", counts as failure and triggers the Linux
		// release-file fallback.
		if ((productName != null) && !productName.contains("ERROR")) {
			productVersion = Utils.executeCommand(productVersionCmd, this);
			osDesc = osName + " " + productName + " " + productVersion;
		} else {
			
			// The command gave no usable result.
			
			if (Platform.isLinux()) {
				
				// Try checking release files (linux)

				File releaseFile;
				String osLinuxType;

				// Release files are checked in order: Debian, then Red Hat, then the generic
				// system-release file. Only the first line of the chosen file is used.
				releaseFile = new File("/etc/debian_version");
				if (releaseFile.exists()) {
					osLinuxType = "Debian";
				} else {
					releaseFile = new File("/etc/redhat-release");
					if (releaseFile.exists()) {
						osLinuxType = "Redhat";
					} else {
						osLinuxType = "Other";
						releaseFile = new File("/etc/system-release");
					}
				}
				
				// Read the file and get the linux details

				if (releaseFile.exists()) {
					BufferedReader in;
					String line;
					try {
						in = new BufferedReader(new FileReader(releaseFile));
						line = in.readLine();
						in.close();
						osDesc = osName + " " + osLinuxType + " " + line;
					} catch (Exception ex) {
						// Any read failure falls back to the generic "Other" description rather
						// than propagating.
						osDesc = osName + " " + "Other";
					}
				} else {
					osDesc = osName + " " + "Other";
				}

			} else {
				osDesc = osName + " " + "Other";
			}
		}

		return osDesc;
	}

	public void log(Level level, String message) {
		// Logging is a silent no-op until a logger has been configured from the properties file or
		// by enableLogging.
		if (logger != null) {
			logger.log(level, message);
		}
	}

	private Logger logger = null;
	private Strings strings = null;
	private String logFilePath = null;
	private String configFilePath = null;
	private ICommSettings commSettings = null;

}
