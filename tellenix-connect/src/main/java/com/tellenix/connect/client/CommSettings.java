/*
 * Mutable holder for the values exposed through ICommSettings: connect and read timeouts, proxy
 * address and credentials, FTP credentials, active or passive FTP mode with its port range, the
 * FTP data timeout, and certificate and keystore choices. Setters store values as given without
 * validation, and paired setters replace both values together.
 */
package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.ICommSettings;

public class CommSettings implements ICommSettings {
	private int connectTimeout = 60;
	private int readTimeout = 0;
	
	/**
	 * A null server with port 0 is the unset state until setProxyServer or setProxySettings is
	 * called.
	 */
	private String proxyServer = null;
	private int proxyPort = 0;
	private String proxyUsername = null;
	private String proxyPassword = null;
	
	// Set anonymous authentication by default (default authentication for STD FTP server)
	private String ftpUsername = "anonymous";
	private String ftpPassword = "";
	
	// Set PASSIVE FTP mode by default
	private boolean ftpActiveModeUsed = false;
	/**
	 * These port bounds matter only while ftpActiveModeUsed is true; useFtpPassiveMode resets them
	 * to 0.
	 */
	private int ftpActiveModeMinPort = 0;
	private int ftpActiveModeMaxPort = 0;
	
	// FTP data connection wait timeout
	// (default is 30)
	private int ftpTimeout = 30;
	
	/**
	 * These stay null until their setters are called; unlike the other settings, they have no
	 * defaults.
	 */
	private String certificateAlias;
	private String keystoreType;
	private String keystorePassword;
	
	@Override
	public void setProxyServer(final String proxyServer, final int proxyPort) {
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
	}

	@Override
	public void setProxyCredentials(final String username, final String password) {
		this.proxyUsername = username;
		this.proxyPassword = password;
	}

	/**
	 * Sets all four proxy values at once, so passing null credentials here clears any set by
	 * setProxyCredentials.
	 */
	@Override
	public void setProxySettings(final String proxyServer, final int proxyPort, final String username, final String password) {
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.proxyUsername = username;
		this.proxyPassword = password;
	}
	
	@Override
	public String getProxyServer() {
		return proxyServer;
	}

	@Override
	public int getProxyPort() {
		return proxyPort;
	}

	@Override
	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	@Override
	public void setConnectTimeout(final int timeout)	{
		connectTimeout = timeout;
	}
	
	@Override
	public int getConnectTimeout()	{
		return connectTimeout;
	}
	
	@Override
	public void setReadTimeout(final int timeout)	{
		readTimeout = timeout;
	}
	
	@Override
	public int getReadTimeout()	{
		return readTimeout;
	}
	
	@Override
	public void setFtpCredentials(final String ftpUsername, final String ftpPassword)	{
		this.ftpUsername = ftpUsername;
		this.ftpPassword = ftpPassword;
	}

	@Override
	public String getFtpUsername() {
		return ftpUsername;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}
	
	@Override
	public boolean isFtpActiveModeUsed() {
		return this.ftpActiveModeUsed;
	}
	
	/**
	 * Stores the range as given, with no ordering check, and switches to active mode. For example,
	 * useFtpActiveMode(50000, 50100) keeps those bounds until useFtpPassiveMode clears them.
	 */
	@Override
	public void useFtpActiveMode(int minPort, int maxPort)	{
		this.ftpActiveModeMinPort = minPort;
		this.ftpActiveModeMaxPort = maxPort;
		this.ftpActiveModeUsed = true;
	}
	
	@Override
	public int getFtpActiveModeMinPort()	{
		return this.ftpActiveModeMinPort;
	}
	
	@Override
	public int getFtpActiveModeMaxPort()	{
		return this.ftpActiveModeMaxPort;
	}
	
	/**
	 * Resetting the ports keeps both getters at 0 in passive mode, so old active-mode bounds are
	 * not reported.
	 */
	@Override
	public void useFtpPassiveMode()	{
		this.ftpActiveModeUsed = false;
		this.ftpActiveModeMinPort = 0;
		this.ftpActiveModeMaxPort = 0;
	}
	
	@Override
	public void setFtpTimeout(int timeout)	{
		this.ftpTimeout = timeout;
	}
	
	@Override
	public int getFtpTimeout()	{
		return this.ftpTimeout;
	}
	
	@Override
	public void setCertificateAlias(String alias) {
		this.certificateAlias = alias;
	}
	
	@Override
	public String getCertificateAlias() {
		return this.certificateAlias;
	}

	@Override
	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}
	
	@Override
	public String getKeystoreType() {
		return this.keystoreType;
	}
	
	@Override
	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}
	
	public String getKeystorePassword() {
		return this.keystorePassword;
	}
}
