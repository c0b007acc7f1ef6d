package com.tellenix.connect.client.upload;

import com.tellenix.connect.client.CommSettings;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata;
import com.tellenix.connect.client.upload.ProtocolHandlers.FileUploadException;
import com.tellenix.lm.FlxException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.logging.Level;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Performs an FTPS upload to a target server
 *
 */
public final class FtpsFileUpload extends FtpFileUpload {
	
	/**
	 * Same functionality as Ftp upload except uses the secure client
	 * 
	 * @param prod
	 * @param strUrl
	 * @param overwriteOption
	 * @param uploadInfo
	 * @param settings
	 * @throws MalformedURLException
	 */
	public FtpsFileUpload(IProduct prod, String strUrl, int overwriteOption, IFileUploadInfo uploadInfo, CommSettings settings) throws MalformedURLException {
		// The superclass also builds a plain FTP client and configures it; that client is unused
		// here.
		super(prod, strUrl, overwriteOption, uploadInfo, settings);

		ftpsClient = new FTPSClient();
		// This reuses timeoutMs computed by the superclass, so it must be called after super.
		ftpsClient.setDefaultTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPSClient DefaultTimeout(ms) = " + ftpsClient.getDefaultTimeout());
		ftpsClient.setConnectTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPSClient ConnectTimeoutt(ms) = " + ftpsClient.getConnectTimeout());
		ftpsClient.setDataTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPSClient DataTimeout(ms) = " + timeoutMs);
	}
	
	@Override
    public final boolean upload(IUploadUpdateStatusCallback callback, 
    						  IUploadUpdateStatusUserdata userdata) throws FlxException {
		this.callback = callback;
		this.userdata = userdata;
		// Passing a null plain client makes performUpload use the FTPS client, which it selects by
		// runtime type.
		return performUpload(null, ftpsClient, callback, userdata);
    }

	/**
	 * Exactly the same as the non-secure connection, except that an
	 * explicit protection level is requested.
	 * 
	 * @throws SocketException
	 * @throws IOException
	 * @throws FileUploadException 
	 */
	@Override
	protected final void connect() throws SocketException, IOException, FileUploadException{
		ftpsClient.connect(host, port);
		loggedIn = ftpsClient.login(this.username, this.password);
        if (!loggedIn) {
        	throw new FileUploadException(url, "Could not establish connection with " + host);
        } else {
        	// change to the subdirectory the file should go to
        	if (path != null) {
        		for(String newdir : path.split("/")) {
        			if (!newdir.isEmpty()) {
	        			ftpsClient.makeDirectory(newdir); // unconditionally create dir if it doesn't exist
    					if (!ftpsClient.changeWorkingDirectory(newdir)) {
    						throw new FileUploadException(url, "Path " + path + " not found on " + url );
        				}
        			}
				}
			} 

    		if(settings.isFtpActiveModeUsed()) {
    			ftpsClient.enterLocalActiveMode();
    			ftpsClient.setActivePortRange(settings.getFtpActiveModeMinPort(), settings.getFtpActiveModeMaxPort());
    		}
    		else {
    			ftpsClient.enterLocalPassiveMode();
    		}
			ftpsClient.setFileType(FTPClient.BINARY_FILE_TYPE);

        	// request protection for the data channel, after the buffer size the standard puts first
        	ftpsClient.execPBSZ(0);
        	ftpsClient.execPROT(protectionLevel);
		}
	}
	
	/**
	 * "P" is the private protection level, which the FTPS client sends as-is in the PROT command.
	 */
	private String protectionLevel = "P"; // always require data encryption
	private FTPSClient ftpsClient;
	
}
