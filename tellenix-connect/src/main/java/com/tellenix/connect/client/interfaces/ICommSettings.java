package com.tellenix.connect.client.interfaces;

/**
 * Per-event or per-product network settings; an event given null settings uses the product's
 * settings instead.
 */
public interface ICommSettings {
	
	/**
	 * Sets the proxy server URL string.
	 *
	 * @param server   server URL string of the style: [scheme]://[username][:password]@[hostname]:[port]
	 *                 (minimally [hostname]:[port])
	 * @param port     proxy server port number
	 */
	public void setProxyServer(String server, int port);
	
	/**
	 * Sets the proxy server credentials. These can only be used if a valid proxy server has been set.
	 *
	 * @param username     proxy server username
	 * @param password     proxy server password
	 */
	public void setProxyCredentials(String username, String password);
	
	/**
	 * Sets the proxy server URL string.
	 *
	 * @param server   server URL string of the style: [scheme]://[username][:password]@[hostname]:[port]
	 *                 (minimally [hostname]:[port])
	 * @param port     proxy server port number
	 * @param username     proxy server username
	 * @param password     proxy server password
	 */
	public void setProxySettings(String server, int port, String username, String password);
	
	/**
	 * Gets the proxy server URL string.
	 *
	 * @return
	 * 		Proxy server URL string of the form: 'http://hostname:port'.
	 */
	public String getProxyServer();
	
	/**
	 * Gets the port of the proxy server.
	 *
	 * @return
	 * 		Proxy server port number.
	 */
	public int getProxyPort();
	
	/**
	 * Gets the proxy username.
	 */
	public String getProxyUsername();
	
	/**
	 * Sets the timeout value for the connection.
	 *
	 * @param timeout
	 * 		Timeout value in seconds.
	 */
	public void setConnectTimeout(int timeout);
	
	/**
	 * Gets the timeout value for the connection.
	 *
	 * @return
	 * 		Timeout value in seconds.
	 */
	public int getConnectTimeout();
	
	/**
	 * Sets the read timeout value.
	 *
	 * @param timeout
	 * 		Timeout value in seconds.
	 */
	public void setReadTimeout(int timeout);
	
	/**
	 * Gets the read timeout value in seconds.
	 *
	 * @return int  Timeout value in seconds.
	 */
	public int getReadTimeout();
	
	/**
	 * Sets the FTP credentials.
	 *
	 * @param username
	 * 		FTP username that will be set.
	 * @param password
	 * 		FTP password that will be set.
	 */
	public void setFtpCredentials(String username, String password);
	
	/**
	 * Gets the FTP username.
	 *
	 * @return
	 * 		FTP username that will be used for authentication.
	 */
	public String getFtpUsername();
	
	/**
	 * Returns whether active mode is used by FTP.
	 * This mode uses ports minimum and maximum values.
	 *
	 * @return True if active mode is used.
	 */
	public boolean isFtpActiveModeUsed();
	
	/**
	 * Sets FTP passive mode .
	 */
	public void useFtpPassiveMode();
	
	/**
	 * Sets FTP active mode on.
	 *
	 * @param minPort
	 * 		Minimum port number to be used.
	 * @param maxPort
	 * 		Maximum port number to be used.
	 */
	public void useFtpActiveMode(int minPort, int maxPort);
	
	/**
	 * Returns the FTP active mode minimum port value.
	 *
	 * @return Minimum port number.
	 */
	public int getFtpActiveModeMinPort();
	
	/**
	 * Returns the FTP active mode maximum port value.
	 *
	 * @return Maximum port number.
	 */
	public int getFtpActiveModeMaxPort();
	
	/**
	 * Sets the FTP transfer timeout.
	 * This should be set to a value higher than the connection timeout.
	 *
	 * @param timeout
	 * 		Timeout value in seconds.
	 */
	public void setFtpTimeout(int timeout);
	
	/**
	 * Gets the FTP transfer timeout.
	 *
	 * @return Timeout value in seconds.
	 */
	public int getFtpTimeout();
	
	/** 
	 * Sets the certificate alias.
	 * The certificate alias is used to specify which key/certificate to use from the keystore of the type set with setKeystoreType (the platform default type if none is set).
	 * 
	 * @param alias
	 * 		Alias of Entry.
	 */
	public void setCertificateAlias(String alias);

	/**
	 * Gets the certificate alias.
	 *
	 * @return The certificate alias.
	 */
	public String getCertificateAlias();
	
	/**
	 * Sets the keystore type.
	 *
	 * @param keyStoreType
	 * 		Type of keystore.
	 */
	public void setKeystoreType(String keyStoreType);
	
	/**
	 * Gets the keystore type.
	 *
	 * @return The keystore type.
	 */
	public String getKeystoreType();

	/**
	 * Sets the keystore password.
	 * 
	 * @param keystorePassword
	 * 		Password of Keystore.
	 */
	public void setKeystorePassword(String keystorePassword);
}
