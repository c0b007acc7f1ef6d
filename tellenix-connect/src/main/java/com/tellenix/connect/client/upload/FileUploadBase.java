package com.tellenix.connect.client.upload;

import com.tellenix.connect.client.CommSettings;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata;
import com.tellenix.lm.FlxException;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.logging.Level;

public abstract class FileUploadBase  {

	public FileUploadBase(Product product, IFileUploadInfo uploadInfo, CommSettings settings)
	{
		this.product = product;

		hostId = product.getConnect().getHostID();
		// Colons are replaced with underscores before the host ID becomes a directory name in the
		// remote path.
		hostId = hostId.replace(":", "_");
		
		this.uploadInfo = uploadInfo;
		this.filePath = uploadInfo.getFileName();
		this.customPath = uploadInfo.getCustomPath();
		this.customFilename = uploadInfo.getCustomFilename();
    	localFile = new File(filePath);
    	
		this.settings = settings;
		this.proxyServer = settings.getProxyServer();
		this.proxyPort = settings.getProxyPort();
		this.proxyUsername = settings.getProxyUsername();
		this.proxyPassword = settings.getProxyPassword();
		
		// Create a proxy object if one was defined.
		if(proxyServer == null || proxyServer.isEmpty()|| proxyPort <= 0 || proxyPort > 65535)
			return;			
		product.log(Level.INFO, "Proxy settings found.  Server: " + proxyServer + "  Port: " + proxyPort);

	    if(
                (proxyServer.startsWith("socks4://")) ||
                (proxyServer.startsWith("socks4a://")) ||
                (proxyServer.startsWith("socks5://")) ||
                (proxyServer.startsWith("socks5h://")) ||
                (proxyServer.startsWith("socks://"))
	    	)
	    {
	    	Proxy proxy = new Proxy(
	    			Proxy.Type.SOCKS,new InetSocketAddress(
	    					proxyServer.substring(proxyServer.indexOf("://")+3), proxyPort
	    					) 
	    			);
	    }
	    else
	    {
	    	// These proxy objects are local to their branches and are not kept or used afterwards.
	    	Proxy proxy = new Proxy(
	    			Proxy.Type.HTTP,new InetSocketAddress(proxyServer, proxyPort)); 

	    }
	}
	
	/**
	 * Public method to initiate a file upload
	 * 
	 * @param callback receives the upload status updates
	 * @param userdata passed through to the callback
	 * @return true if the upload succeeded
	 * @throws FlxException
	 */
	public abstract boolean upload(IUploadUpdateStatusCallback callback, IUploadUpdateStatusUserdata userdata)  throws FlxException ;
	
	protected boolean succeeded = false;
	protected boolean paused = false;
	protected boolean	failed = false;
	protected boolean uploadStarted = false;
	protected boolean loggedIn = false;
	
	protected Product product = null;

	protected IUploadUpdateStatusCallback callback;
	protected IUploadUpdateStatusUserdata userdata;
	
	// Progress values reported to the callbacks
	protected long bytesUploaded = 0;
	/**
	 * totalBytes is only set once a fresh or resumed transfer is prepared, and it stays 0 before
	 * that.
	 */
	protected long totalBytes = 0;

	protected IFileUploadInfo uploadInfo;
	protected File localFile;
	
	CommSettings		settings;
	protected String	proxyServer;
	protected String	proxyUsername;
	protected String  	proxyPassword;
	protected int     	proxyPort;
	
	/**
	 * Resolves the full remote destination path from this 
	 * instance of the upload object
	 * 
	 * @return the remote destination path
	 */
	protected final String resolveRemotePath(){
		String remotePath = null;
		String remoteDir = null;
		
		// Create destination path if one wasn't passed in
		if ((customPath == null) || (customPath.isEmpty())){
			// With no custom path the destination folder is the host ID, then the transaction ID,
			// for example "AB_CD/42".
			remoteDir = this.hostId + '/' + Integer.toString(uploadInfo.getTransactionID());
		} else {
			remoteDir = customPath;
		}
		
		// Create destination filename if one wasn't passed in
		if ((customFilename == null) || (customFilename.isEmpty())){
 
			// remoteDir is always set by this point, so these null checks never pick the bare-name
			// branches.
			if (remoteDir == null){
				remotePath = localFile.getName();
			} else {
				remotePath = remoteDir + '/' + localFile.getName();
			}
		} else {
			if (remoteDir == null){
				remotePath = customFilename;
			} else {
				remotePath = remoteDir + '/' + customFilename;
			}
		}

		// return computed remote path
		return remotePath;
	}
	
	public final boolean isUploadPaused() {
		return paused;
	}
	
	private String customPath;
	protected String customFilename;
	
	
	private String filePath;
	private String hostId;

}
