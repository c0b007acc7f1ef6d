package com.tellenix.connect.client.upload;

import com.tellenix.connect.client.CommSettings;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata;
import com.tellenix.connect.client.upload.ProtocolHandlers.FileUploadException;
import com.tellenix.lm.FlxException;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Uploads a file to an FTP server.
 */
public class FtpFileUpload  extends FileUploadBase {

    /**
     * Create an upload to the server given by the URL string.
     * The string is parsed to identify host, port and path.
     *
     * @param prod - The IProduct
     * @param strUrl - the URL string.
     * @param overwriteOption - the ordinal of the overwrite policy
     * @param uploadInfo - describes the file to upload
     * @param settings - the communication settings
     */
 	public FtpFileUpload(IProduct prod, String strUrl, int overwriteOption, IFileUploadInfo uploadInfo, CommSettings settings) throws MalformedURLException {
		super((Product) prod, uploadInfo, settings);
		
		// FTPS URLs are parsed as plain FTP URLs
		if (strUrl.toLowerCase().startsWith("ftps:")) {
			strUrl= strUrl.replaceFirst("ftps:", "ftp:");
		}
 		
		URL url = new URL(strUrl);
        this.url = strUrl;
		host = url.getHost();
		port = url.getPort();
		path  = url.getPath();

		// URL.getPort returns -1 when no port is given, which falls back to the standard FTP port
		// 21.
		if(port <= 0) port = 21;
		
		username = this.settings.getFtpUsername();
		password = this.settings.getFtpPassword();

		this.overwriteOption = overwriteOption;
		
		// Create an http proxy if one was defined.
		if((proxyServer == null) || (proxyServer.isEmpty()) || (proxyPort <= 0) || (proxyPort >= 65535)) {
			ftpClient = new FTPClient();
		}
		else { // use an authenticating HTTP proxy if proxy credentials were given
	    	if((proxyUsername == null) || (proxyUsername.isEmpty()) || (proxyPassword == null) || (proxyPassword.isEmpty())) {
	    		ftpClient = new FTPHTTPClient(this.proxyServer, this.proxyPort);  // unauthenticated proxy
	    	} else {
	    		ftpClient = new FTPHTTPClient(this.proxyServer, this.proxyPort, this.proxyUsername, this.proxyPassword);
	    	}
		}
		
		// Set FTP Timeout here            
        timeoutMs = settings.getFtpTimeout() * 1000;
        product.log(Level.INFO, "Set FNC Client FTP Timeout(ms) = " + timeoutMs);
        ftpClient.setDefaultTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPClient DefaultTimeout(ms) = " + ftpClient.getDefaultTimeout());
        ftpClient.setConnectTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPClient ConnectTimeoutt(ms) = " + ftpClient.getConnectTimeout());
        ftpClient.setDataTimeout(timeoutMs);
        product.log(Level.INFO, "Set FTPClient DataTimeout(ms) = " + timeoutMs);
	}
 
	@Override
	public boolean upload(IUploadUpdateStatusCallback callback, IUploadUpdateStatusUserdata userdata) throws FlxException {
	
        this.callback = callback;
		this.userdata=userdata;

		succeeded = performUpload(ftpClient, null, callback, userdata);
		
		return succeeded;
	}

	/**
	 *  Returns the resolved remote path
	 */
	public final String getRemotePath() {
		return remotePath;
	}

	/**
	 * Connects, prepares the destination and streams the file to it.
	 * Shared by the FTP class and FTPS
	 * 
	 * @return true if the upload succeeded
	 * @throws FlxException 
	 */
	protected final boolean performUpload(FTPClient ftp, FTPSClient ftps, IUploadUpdateStatusCallback callback, IUploadUpdateStatusUserdata userdata)  throws FlxException
	{
		String fileName = null;
		FTPClient ftpTalker = null;
		IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType returnVal = 
				IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE;
		
		// FTPS instances pass a null plain client, so the client is chosen by the runtime type.
		if (this instanceof FtpsFileUpload){
			ftpTalker = ftps;
		} else {
			ftpTalker = ftp;
		}
		
        this.callback = callback;
		this.userdata = userdata;

		// leaving this block early still runs the cleanup in finally
		transfer:
		try {
			connect();
			
			remotePath = resolveRemotePath();

			String pathParts[] = remotePath.split("/");
			// The last element is the file name, so only the leading elements are treated as
			// directories. Empty parts from a leading or doubled "/" are skipped.
			for (int i=0; i < (pathParts.length-1);i++) { // first creates a subdirectory if needed, and then enters it
				if (!pathParts[i].isEmpty()) {
					if (!ftpTalker.changeWorkingDirectory(pathParts[i])) {
						if (ftpTalker.makeDirectory(pathParts[i])) {
							if (!ftpTalker.changeWorkingDirectory(pathParts[i])) {
								throw new FileUploadException(url, "Could not create path " + remotePath);
							}
						} else {
							throw new FileUploadException(url, "Could not create path " + remotePath);
						}
					}
				}
			}
			
	        // Get the filename after processing the path.
			File f = new File(remotePath);
	        fileName = f.getName();
    	    
			if(!uploadStarted) {
				// if the file upload has not been restarted, look for a partial file at the destination
				uploadStarted = false;
				File uploadFile = new File(remotePath);
				String destPartialName = uploadFile.getName();
				
				// if the file doesn't exist - upload away, else apply the overwrite policy
				FTPFile[] ftpFiles;
				boolean fileExists = false;
				FTPFile foundFile = null;
				// check whether the file already exists at the destination
				if(((ftpFiles=ftpTalker.listFiles(destPartialName)) != null) && (ftpFiles.length==1)) {
					foundFile = ftpFiles[0];
					fileExists = true;
				}

				long remoteSize, localSize;
				localSize = localFile.length(); // get the size of the file on the local system
				if(!fileExists) {
					prepareUpload(ftpTalker, false, destPartialName);
				}
				// apply upload policy settings
				else if (overwriteOption == IFileUploadInfo.FileUploadOverwriteOption.OVERWRITE_ALWAYS.ordinal()) {
					product.log(Level.INFO, "Overwrite policy is ALWAYS");
					prepareUpload(ftpTalker, true, destPartialName); // always delete and prepare a clean upload
				} else if (overwriteOption == IFileUploadInfo.FileUploadOverwriteOption.OVERWRITE_NEVER.ordinal()) {
					product.log(Level.INFO, "Overwrite policy is NEVER");
					uploadStarted = false; // leave the existing file in place
					succeeded = false;
				}
				// else the default policy applies
				else {
					product.log(Level.INFO, "Overwrite policy is DEFAULT");
					remoteSize = foundFile.getSize();
					// if the destination file is bigger than the source
					if(remoteSize > localSize) {
						prepareUpload(ftpTalker, true, destPartialName); // delete and prepare a clean upload
					}
					else if (remoteSize < localSize) {
						// A resume only happens when the remote copy is newer than the local file;
						// otherwise the remote copy is deleted and the upload restarts.
						if(isDestinationCurrent(ftpTalker)) { // upload away
							product.log(Level.INFO, "Resuming a partial upload for " + remotePath);
							localFileReader = new RandomAccessFile(localFile, "r");
							remoteStream = ftpTalker.appendFileStream(destPartialName);
							if (remoteStream == null) {
								throw new FileUploadException(url, "Could not append to file at destination - " + destPartialName);
							}
							// The read position is moved past the bytes already on the server. For
							// example, remote 1000 and local 5000 means the upload resumes at byte
							// 1000 of 5000.
							localFileReader.seek(remoteSize);
							bytesUploaded = remoteSize;
							totalBytes = localFileReader.length();
							uploadStarted = true;
						}
						else {
							prepareUpload(ftpTalker, true, destPartialName); // delete and prepare a clean upload
						}
					}
					else { // same size
						if(!isDestinationCurrent(ftpTalker)) {
							prepareUpload(ftpTalker, true, destPartialName); // delete and prepare a clean upload
						}
						else {
							uploadStarted = false; // but no upload  
							succeeded = true; // already successful  
						}
					}
				}
				// check to see if we really want to upload or if we are done
				if(!uploadStarted) break transfer; 
			}
			
			if (callback != null) {
				returnVal = callback.uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_START,
							                                          uploadInfo,
							                                          bytesUploaded,
							                                          totalBytes,
							                                          userdata);
			}
            
            byte buffer[] = new byte[4096];
            int bytesRead;
            
          	// upload loop
            while(returnVal == IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE && ((bytesRead = localFileReader.read(buffer, 0, 4096)) != -1)){
    			// Clearing blockWritten before the timer is armed lets the timer task close the stream
    			// if this block's write stalls.
    			blockWritten = false;
            	if (timeoutMs > 0) {
            		// The timer task runs on another thread; closing the stream there makes the
            		// blocked write below throw.
            		timeoutTask = new TimerTask() { 
    					public final void run()
    					{
    						// close the remote stream if the write has not finished in time
            				if( (! blockWritten) && (remoteStream != null) ) {
    							try {
    								remoteStream.close();
    								timedOut = true;
    								timeoutTimer.cancel();
    								product.log(Level.INFO, "Upload timeout occurred.  Closed remote file output stream.");
    							} catch (IOException e) {
    								product.log(Level.INFO, "Upload timeout occurred.  Could not close remote file output stream.");
    							}
    						}
    					}
            		};
            		
            		timeoutTimer = new Timer();
            		timeoutTimer.schedule(timeoutTask, timeoutMs);
            	}
            	
				remoteStream.write(buffer, 0, bytesRead);
				
    			blockWritten = true;
           		if (timeoutMs > 0) {
        			// If the timer has already fired, it cancelled itself.
        			if(! timedOut) timeoutTimer.cancel();
          		}
        		if(timedOut) {
    				product.log(Level.SEVERE, "Upload to " + url + " timed out.  Abort.");
        			break;
    			}
				
				bytesUploaded += bytesRead;
				
				if (callback != null) {
					returnVal = callback.uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_UPLOADING,
						                                                  uploadInfo,
						                                                  bytesUploaded,
						                                                  totalBytes,
						                                                  userdata);
				}
            }
        } catch (Exception e) {
        	failed = true;
			// report the failure
			if (callback != null) {
				returnVal = callback.uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_UPLOAD_FAIL,
					                                                  uploadInfo,
					                                                  bytesUploaded,
					                                                  totalBytes,
					                                                  userdata);
			}

			// use the first exception argument as the message if there is one
			String errMsg;
			Object[] errArgs;
			// Only the first argument of a FlxException is used as the message, and it is assumed
			// to be a String.
			if(e instanceof FlxException && (errArgs=((FlxException)e).getArguments()).length>0) {
				errMsg = (String)errArgs[0];
			} else {
				errMsg = e.getMessage();
			}
        	// Socket and interrupted-I/O failures are treated as timeouts, which skips
        	// completePendingCommand and logout in the finally block.
        	if ((e instanceof SocketException) || (e instanceof InterruptedIOException))
        		timedOut = true;

			product.log(Level.SEVERE, e.getClass().getName() + " " + errMsg);

			// The exception thrown here propagates after the finally block runs.
			throw new FileUploadException(url + File.separator + remotePath, errMsg);
 
		} finally {
        	try {
        		// close streams
        		if(remoteStream != null) {
        			remoteStream.close();
        		}
        		
        		if(localFileReader != null) {
        			localFileReader.close();
        		}

        		// completePendingCommand is only valid after a store or append stream was opened
        		// and closed, hence the uploadStarted guard.
        		if(uploadStarted && ! timedOut) {
        			
	            	succeeded = ftpTalker.completePendingCommand();
	            	if(succeeded) {
	            		if (returnVal == IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_PAUSE) {
	            			// A pause that lands after the last byte counts as finished rather
	            			// than paused.
	            			if(bytesUploaded == totalBytes) {
	            				paused = false;
	            			} else {
	            				paused = true;
	            			}
	            		} else if (returnVal == IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CANCEL) {
	            			product.log(Level.SEVERE, "File upload canceled - " + fileName);
	            			paused = false;
	            			// check to make sure that the server
	            			// was able to delete the remote partial
	            			// file
	            			succeeded = ftpTalker.deleteFile(fileName);
	            			if (succeeded) {
		            			succeeded = false;	
	            			} else {
	            				product.log(Level.SEVERE, "File Upload error - Deleting"
	            						+ "of partial file upon canceling upload failed.");
	            			}
	            		} else if (returnVal == IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE) {
	            			paused = false;
	            			FTPFile thisFile;
	            			// A zero-length result is removed. A null from mlistFile, for example
	            			// when the server has no MLST support, skips the check.
	            			if(((thisFile = ftpTalker.mlistFile(fileName)) != null) && (thisFile.getSize() == 0)) {
		            			ftpTalker.deleteFile(fileName);
	            			}
	            		}
	            	} else {
                    	product.log(Level.SEVERE, "File Upload failed.  Server"
                    			+ "could not complete pending commands.");
	    	            if (ftpTalker.isConnected()) {
    	                	ftpTalker.logout();
	                		ftpTalker.disconnect();
		                }
              		  	// This early return skips the END callback and the shared logout below; a
              		  	// failure's exception goes on instead.
              		  	if (!failed) {
              		  		return succeeded;
              		  	}
	            	}
        		} else {
        			if(failed) {
            			paused = false;
        			} else {
        				paused = false;
    	            	product.log(Level.INFO, "File Upload info - Upload was"
    	    	        		+ "not required.  Destination file was "
    	    	        		+ "current.");
            		}
        		}

        		// skip logout if a timeout occurred, but still drop the connection
	            if (ftpTalker.isConnected()) {
	            	if (! timedOut) {
	            		ftpTalker.logout();
	            	}
	               	ftpTalker.disconnect();
               }
       		  
        	} catch (IOException e) {
            	if (callback != null) {
            		callback.uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_UPLOAD_FAIL,
	    	                                                  uploadInfo,
	    	                                                  bytesUploaded,
	    	                                                  totalBytes,
	    	                                                  userdata);
            	}
                
                product.log(Level.SEVERE, e.getMessage());
                
                throw new FileUploadException( host + File.separator + remotePath, e.toString());
	 		}

			// report the end of the upload
        	if (callback != null) {
	    		callback.uploadUpdateStatusCallbackMethod(IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_END,
	    		                                          uploadInfo,
	    		                                          bytesUploaded,
	    		                                          totalBytes,
	    		                                          userdata);
        	}
	    }
 
		// succeeded stays false after a NEVER-policy skip, and is true after an equal-size current
		// destination.
		return succeeded;
	}

	/**
	 * Connects and logs in to the server, changes to the target directory
	 * and sets the transfer mode. Overridden by subclasses that use their
	 * own client.
	 * 
	 * @throws SocketException
	 * @throws IOException
	 * @throws FileUploadException 
	 */
	protected void connect() throws SocketException, IOException, FileUploadException{
        ftpClient.connect(host, port);
        loggedIn = ftpClient.login(this.username, this.password);
        if (!loggedIn) {
        	throw new FileUploadException(url, "Could not establish connection with " + host);
        } else {
        	// change to the subdirectory the file should go to
        	if (path != null) {
        		// Each path element is created and then entered, so nested paths are built one
        		// level at a time. A makeDirectory failure is ignored, since the directory may
        		// already exist.
        		for(String newdir : path.split("/")) {
        			if (!newdir.isEmpty()) {
	        			ftpClient.makeDirectory(newdir); // unconditionally create dir if it doesn't exist
    					if (!ftpClient.changeWorkingDirectory(newdir)) {
    						throw new FileUploadException(url, "Path " + path + " not found on " + url );
        				}
        			}
				}
			} 

    		if(settings.isFtpActiveModeUsed()) {
    			ftpClient.enterLocalActiveMode();
    			ftpClient.setActivePortRange(settings.getFtpActiveModeMinPort(), settings.getFtpActiveModeMaxPort());
    		}
    		else {
    			ftpClient.enterLocalPassiveMode();
    		}
    		// Binary mode keeps byte counts equal to the local file length, which the resume and
    		// size comparisons depend on.
    		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		}
	}
	
	/**
	 * This method gets the destination environment ready for a fresh upload
	 * 
	 * @param ftpTalker
	 * @param doDelete
	 * @param destFile
	 * @throws IOException
	 * @throws FileUploadException
	 */
	private void prepareUpload(FTPClient ftpTalker, boolean doDelete, String destFile) throws IOException, FileUploadException {

		// When asked to delete, a failed delete aborts the upload instead of writing over the old
		// file.
		if(doDelete) {
			if (ftpTalker.deleteFile(destFile)) {
				product.log(Level.INFO, "Deleting existing file at destination - " + destFile);
			} else {
				throw new FileUploadException(url, "Could not delete file at destination - " + destFile);
			}
		}
		
		product.log(Level.INFO, "Setting up for fresh upload - " + destFile);
		
		localFileReader = new RandomAccessFile(localFile, "r");
		// A null stream means the server refused the STOR, so the upload aborts.
		remoteStream = ftpTalker.storeFileStream(destFile);
		if (remoteStream == null) {
			throw new FileUploadException(url, "Could not create file at destination - " + destFile);
		}
		
		bytesUploaded = 0;
		totalBytes = localFileReader.length();
		uploadStarted = true;
	}
	
	/**
	 * Checks to see if the last modified time on the destination file is not earlier than the source candidate
	 * Note, this is an unsafe test since the target server's logging of file modification times may not be
	 * in-sync with this system's time.
	 * 
	 * @param ftpTalker
	 * @return true if the destination file is current
	 * @throws IOException
	 */
	private boolean isDestinationCurrent(FTPClient ftpTalker) throws IOException {
		boolean returnVal = false;
		if (localFile.exists()) {
			long localTime = localFile.lastModified();
			long remoteTime = getServerModificationTime(ftpTalker);
			// An unknown server time is 0, so it never counts as current unless the local time is
			// also 0.
			if (remoteTime >= localTime) {
				//log dest file is current
				returnVal = true;
			}
		}
		return returnVal;
	}
	
	/**
	 * This method gets the date of the file from the remote server
	 * 
	 * @param ftpTalker Reference to ftp client
	 * @return Returns the time in milliseconds the file was last modified on the remote server, or 0
	 */
	private long getServerModificationTime(FTPClient ftpTalker) {
		long remoteTime = 0;
		String mdtmPattern = "yyyyMMddHHmmss";
		try {
			//if the remote server supports MDTM, return the same format
			String mdtm = ftpTalker.getModificationTime(this.localFile.getName());
			if (mdtm != null) {
				for (String thisPart: mdtm.split("\\s+")) {
					// The first token of exactly 14 characters is taken as the yyyyMMddHHmmss
					// time, for example "20240101120000" read as GMT.
					if (thisPart.length() == mdtmPattern.length()) { // grab the first token that parses into a date
						thisPart += "GMT"; // parse the time as GMT
						SimpleDateFormat mdtmFormat = new SimpleDateFormat(mdtmPattern + "z");
						Date mdtmTime = mdtmFormat.parse(thisPart);
						remoteTime = mdtmTime.getTime();
						break;
					}
				}
			}
		} catch (IOException e) {
			product.log(Level.INFO, "Could not determine server file Last Modified Time (MDTM) - "+ this.localFile.getName());
         } catch (ParseException pe) {
            product.log(Level.INFO, "Could not determine server file Last Modified Time (MDTM) - " + this.localFile.getName());
		}
		if (remoteTime == 0) {
 			product.log(Level.INFO, "Could not determine server file Last Modified Time (MDTM) - "+ this.localFile.getName());
		}
		return remoteTime;
	}
	
	private RandomAccessFile localFileReader;
	private String remotePath;
	OutputStream remoteStream;
	private int overwriteOption;
	private FTPClient ftpClient;
	String url;
	String host;
	int port;
	String path;
	protected String username;
	protected String password;

	// timeout related instance variables
	private TimerTask timeoutTask = null;
	Timer timeoutTimer = null;
	boolean timedOut = false;
	boolean blockWritten = false; // false while a block is being written, true once its write has returned
	
	int timeoutMs = 0;
 
}
