package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata.DownloadUpdateStage;
import com.tellenix.lm.FlxException;
import com.sun.jna.Platform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Represents a file associated with an update.  The file can be
 * downloaded over http or ftp (resuming partial downloads), validated
 * against a checksum and executed.
 */
public class UpdateItem {

	/**
	 * Bytes per read; each chunk read triggers one DOWNLOADING callback.
	 */
	public static final int DOWNLOAD_BUFFER_SIZE = 4096;
    /**
     * Compared case-insensitively with the notification's security type in validateIntegrity.
     */
    public static final String FILE_INTEGRITY_TYPE_SHA1 = "sha1";
    public static final String FILE_INTEGRITY_TYPE_MD5 = "md5";
    public static final String FILE_INTEGRITY_TYPE_SIGNED = "signed";
    public static final String FILE_INTEGRITY_TYPE_UNSIGNED = "not signed";
    
	/**
	 * 0 means not yet known. It is filled from the server by fileExists, isLocalFileCurrent or
	 * download, and may hold -1 when HTTP gives no length.
	 */
	private long totalSize = 0;
	private boolean paused = false;
	private boolean complete = false;
	private boolean canceled = false;
	/**
	 * Holds the resolved path, then its .partial name while paused or failed, and goes back to
	 * originalFile on cancel.
	 */
	private String downloadedFile = null;
	private String originalFile = null;
	private String commandLine = null;
	private URL downloadUrl = null;
	private String storagePath = null;
	private String securityType = null;
	private String securitySignature = null;
	private Strings strings = null;
	private Product product = null;
	//Indicates whether or not failure occurred during download.
	private boolean failed = false;
	private CommSettings commSettings = null;
	private boolean secureFtp = false;
	
    /**
     * Public constructor.  This class is used to represent a file associated
     * with an update request.  
     * 
     * @param notification The parent notification that is associated with an update request.
     * @param downloadPreferredDir Location where user wants to download file to.
     * @throws IOException Thrown when illegal file path for URL from server. 
     */
    public UpdateItem(NotificationUpdate notification, String downloadPreferredDir, String downloadPreferredFilename, Strings strings) throws MalformedURLException, IOException {
    	String url = null;
		commSettings = (CommSettings)notification.getProduct().getCommSettings();
		this.storagePath = notification.getConnect().getStoragePath();
		
    	//If there is a space in the url it must be converted for a new URL(String).
    	url = notification.getDownloadUrl();
		url = url.replace(" ", "%20");
		// java.net.URL has no handler for ftps and would throw MalformedURLException. So the
		// scheme is stored as ftp and TLS is remembered in secureFtp.
		if (url.toLowerCase().startsWith("ftps:")) {
			url = url.replaceFirst("ftps:", "ftp:");
			secureFtp = true;
		}
    	this.downloadUrl = new URL(url);
		this.strings = strings;

        // With no preferred filename, an HTTP URL is contacted to read Content-Disposition, so
        // construction can fail with IOException.
        this.downloadedFile = resolveFilePath(downloadPreferredDir, downloadPreferredFilename, notification.getLocalDir(), url, this.downloadUrl);
        this.originalFile = this.downloadedFile;
        this.commandLine = notification.getCommandLine();
		this.securityType = notification.getSecurityType();         
		this.securitySignature = notification.getSecuritySignature(); 
		this.product = notification.getProduct();
    } 
    
	public UpdateItem(ManifestEntry entry, NotificationUpdate notification, String downloadPreferredDir) throws IOException {
		commSettings = (CommSettings)notification.getProduct().getCommSettings();
		this.storagePath = notification.getConnect().getStoragePath();
		this.downloadUrl = entry.getUrl();
		this.secureFtp = entry.getUrlString().toLowerCase().startsWith("ftps:");
        this.strings = notification.getProduct().getStrings();
		this.downloadedFile = resolveFilePath(downloadPreferredDir, entry.getFilename(), notification.getLocalDir(), entry.getUrlString(), this.downloadUrl);
        this.originalFile = this.downloadedFile;
        this.commandLine = entry.getCommandLine();
        // The notification's command line is used only for entries marked to execute that have
        // none of their own. Otherwise it stays null and the file runs with no extra arguments.
        if (this.commandLine == null) {
        	if (entry.execute()) {
        		this.commandLine = notification.getCommandLine();
        	}
        }
		this.product = notification.getProduct();
	}

	/**
	 * Downloads a file from specified update request.
	 * 
	 * @param callbackMethod
	 * @param userData
	 * @return path of the file, or null if the download was canceled
	 * @throws FlxException
	 */
	@SuppressWarnings("unused")
	public String download(IDownloadUpdateStatusCallback callbackMethod, IDownloadUpdateStatusUserdata userData) throws FlxException {
		String file = null;
		
		// ftp is tested first, and "contains" lets "http" also match "https". The first
		// constructor rewrites an ftps URL to ftp, so it takes the ftp path with secureFtp set.
		if (this.downloadUrl.getProtocol().toLowerCase().contains("ftp")) {
			file = this.downloadFtp(callbackMethod, userData);
		} else if (this.downloadUrl.getProtocol().toLowerCase().contains("http")) {
			file = this.downloadHttp(callbackMethod, userData);
		} else {
			throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
		}
		
		return file;
	}
	
	/**
	 * Downloads a file via http
	 * 
	 * @param callbackMethod
	 * @param userData
	 * @return path and name of file
	 * @throws FlxException
	 */
	private String downloadHttp(IDownloadUpdateStatusCallback callbackMethod, IDownloadUpdateStatusUserdata userData) throws FlxException {
    	long downloadSize = 0;
		BufferedInputStream in = null;
		RandomAccessFile out = null;
		byte[] data;
		File partialFile;
    	String partialFilename;
		InputStream unitTestMarker;
    	IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType userCallbackReturn = null;

        userCallbackReturn = IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
        // Skip download if testing as we already have the file. 
    	unitTestMarker = ConnectComm.class.getResourceAsStream("unittest.properties");
    	if (unitTestMarker != null) {
    		return downloadedFile;
    	}
		// After a pause, downloadedFile already names the partial, so it is reused rather than
		// getting a second suffix. Example: "setup.exe" downloads into "setup.exe.partial"; a
		// paused item holds "setup.exe.partial" and resumes into the same file.
		if (downloadedFile.toLowerCase().endsWith(".partial") == true) {
			partialFilename = downloadedFile;
		} else {
			partialFilename = downloadedFile + ".partial";
		}
    	try {
    		failed = false;
    		// openConnection does not contact the server yet, so the Range header set below still
    		// goes out with the request. It must be set before connect().
    		URLConnection urlc = this.downloadUrl.openConnection();
    		long remainingSize = 0;
    		// Example: a 1000-byte partial of a 5000-byte file sends "Range: bytes=1000-" and
    		// expects 4000 bytes back.
    		long partialFileSize = 0;
    		//Check for partial file
    		if (isLocalFileCurrent(partialFilename, this.downloadUrl)) {
    			// Open partial file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
    			// Seek to current end of file. This assumes sequential read only.
    			out.seek(out.length());
    			// Get the current partial file size.
    			partialFileSize = out.getFilePointer();
    			// Set expected remaining download size, this might be negative.
    			remainingSize = this.totalSize - partialFileSize;
    	        // Request only the rest of the file.
    	        urlc.setRequestProperty("Range", "bytes=" + Long.toString(partialFileSize) + "-");
    		}
       		urlc.connect();
    		if (urlc instanceof HttpURLConnection) {
        		HttpURLConnection httpConnection = (HttpURLConnection)urlc;
    		    // Connection wasn't okay.
        		int responseCode = httpConnection.getResponseCode();
    	        if ((responseCode / 100) != 2) {
    	        	//keep the response code as part of the exception message for error reporting later
    	            throw new IOException(strings.ERROR_DESC_COMM_CONNECT_FAILURE+this.downloadUrl+"  Response "+responseCode+" received.");
    	        }
       		}

        	long expectedContentSize = urlc.getContentLength();
	        // Check if content size is as expected.
    		if (remainingSize > 0 && (expectedContentSize > remainingSize || expectedContentSize < 0)) {
    			//Something off with the partial, possibly changed when we weren't looking.
    			//If file hasn't been modified then that leaves content length being wrong.
    			//If this is the case we will just start over.
    			out.close();
    			File file = new File(partialFilename);
    			file.delete();
    			
    			// Open or create partial download file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
    		}
    		
			// No existing file, create its folder if needed.
    		if (out == null) {
    			File file = new File(partialFilename);
    			String path = file.getParent();
    			File folder = new File(path);
    			if (!folder.exists()) {
    				folder.mkdirs();
    			}
    			
    			// Open or create partial download file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
    		}
    		 
    		// Get input stream (url)
			in = new BufferedInputStream(urlc.getInputStream());
    		data = new byte[DOWNLOAD_BUFFER_SIZE];
    		int count;
    		// When resuming, totalSize already holds the full size from isLocalFileCurrent, not
    		// the shorter length of the Range reply. fileExists may also have set it. A content
    		// length of -1 (unknown, or over Integer.MAX_VALUE) is stored as is.
    		if (this.totalSize == 0) {
    			this.totalSize = urlc.getContentLength();
    		}
            // Any START answer other than CONTINUE ends the download before a single byte is read.
            if (callbackMethod != null) {
            	userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_START, 0, this.totalSize, userData);
			}
            //Loop till done downloading or we get a fail, pause or cancel return from the callback routine.
			while (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE &&
	               	  (count = in.read(data, 0, DOWNLOAD_BUFFER_SIZE)) != -1) {
					// Write current bytes to RandomAccessFile
					out.write(data, 0, count);
					// Progress is the file length, so a resumed download counts from the partial
					// size. Example: resuming at 1000 bytes, the first full chunk reports 5096.
					downloadSize = out.length();
					if (callbackMethod != null) {
						// The answer is checked before the next read, so PAUSE or CANCEL takes
						// effect only after the current chunk is written.
						userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOADING, downloadSize, this.totalSize, userData);
					}
			}
            
		} catch (IOException e) {
			failed = true;
			// The callback's answer to DOWNLOAD_FAIL becomes userCallbackReturn, so it picks the
			// branch in finally. CONTINUE keeps the partial for a later resume, CANCEL deletes it
			// and PAUSE marks the item paused. The exception is rethrown after finally has run.
			if (callbackMethod != null) {
				userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
			}
            this.product.log(Level.SEVERE, e.getMessage());
            throw new Exceptions.FileDownloadException(e.toString());
		} finally {
			// An exception thrown in this finally replaces the one thrown by the catch block
			// above.
			try {
				if (out != null) {
					out.close();
					partialFile = new File(partialFilename);
					// PAUSE can arrive right after the last chunk. Then the file is finished and
					// treated as complete. Example: with totalSize 5000, a downloadSize of 5000
					// renames the file, while 4096 keeps the partial and marks the item paused.
					if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_PAUSE) {
						if (downloadSize == this.totalSize) {
				            //Remove ".partial" extension.
				            String doneFile = partialFilename.substring(0, partialFilename.lastIndexOf("."));
							File temp = new File(doneFile);
							// The result of renameTo is not checked; success is judged by whether
							// the target exists afterwards.
							partialFile.renameTo(temp);
							if (temp.exists() == true) {
								this.downloadedFile = doneFile;
								//We completed the download so we can set everything and not leave it paused
								this.paused = false;
								this.canceled = false;
								this.complete = true;
							}
						} else {
							this.paused = true;
							this.downloadedFile = partialFilename;
							this.complete = false;
							this.canceled = false;
						}
					}else if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CANCEL) {
						// Cancel drops all progress and restores the path resolved at
						// construction. download() then returns null, and a later call starts from
						// scratch.
						partialFile.delete();
						this.paused = false;
						this.complete = false;
						this.canceled = true;
						this.downloadedFile = originalFile;
					} else if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE) {
						//These should already be at these values when we exit the loop, but be explicit.
						paused = false;
						canceled = false;
						if (partialFile.length() == 0) {
							//Delete 0 length update files.
							partialFile.delete();
							downloadedFile = originalFile;
							complete = false;
						}
						// After an I/O failure the partial keeps its .partial name, so the next
						// download() can resume from it.
						if (failed == true) {
							this.paused = false;
							this.downloadedFile = partialFilename;
							this.complete = false;
							this.canceled = false;
						} else {
							//Remove ".partial" extension.
			                String doneFile = partialFilename.substring(0, partialFilename.lastIndexOf("."));
							File temp = new File(doneFile);
							partialFile.renameTo(temp);
							if (temp.exists() == true) {
								this.downloadedFile = doneFile;
								this.complete = true;
							}							
						}
					}
	            	// DOWNLOAD_END is reported for every outcome once a local file was opened,
	            	// after the state fields are set.
	            	if (callbackMethod != null) {
	            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END, downloadSize, this.totalSize, userData);
					}					
				}
			} catch (IOException e) {
            	if (callbackMethod != null) {
            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
				}
	            this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
            	if (callbackMethod != null) {
            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
				}
	            this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
			}
		}
		// Returns null only on cancel; a paused download returns the .partial path.
		if (canceled == true) {
			return null;
		}
		return downloadedFile;
	}
	
	/**
	 * Downloads a file via ftp
	 * 
	 * @param callbackMethod
	 * @param userData
	 * @return path and filename
	 * @throws FlxException
	 */
	private String downloadFtp(IDownloadUpdateStatusCallback callbackMethod, IDownloadUpdateStatusUserdata userData) throws FlxException {
    	long downloadSize = 0;
		BufferedInputStream in = null;
		RandomAccessFile out = null;
		byte[] data;
		File partialFile;
    	String partialFilename;
		InputStream unitTestMarker;
    	IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType userCallbackReturn = null;

        userCallbackReturn = IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
        FTPClient ftp = null;

        // Skip download if testing as we already have the file. 
    	unitTestMarker = ConnectComm.class.getResourceAsStream("unittest.properties");
    	if (unitTestMarker != null) {
    		return this.downloadedFile;
    	}
    	
		// Same suffix rule as in downloadHttp.
		if ((this.downloadedFile.toLowerCase().endsWith(".partial")) == true) {
			partialFilename = this.downloadedFile;
		} else {
			partialFilename = this.downloadedFile + ".partial";
		}
    	try {
    		failed = false;
    		ftp = connectFtp();
    		
    		// The path must list as exactly one regular file; a missing path or a directory ends
    		// the download. The exception is caught below and wrapped again. No local file is open
    		// yet, so the finally block changes no state.
    		FTPFile[] files = ftp.listFiles(this.downloadUrl.getPath());
    		if (files.length != 1 || !files[0].isFile()) {
    			throw new Exceptions.FileDownloadException(this.downloadUrl.toString()+" "+ftp.getReplyString());
    		}
	        //Get file size for status callbacks
	        long fileSize = files[0].getSize();      
	        FTPFile ftpFile = files[0];

	        // Retrieve the file and save to disk;
    		in = new BufferedInputStream(ftp.retrieveFileStream(this.downloadUrl.getPath()));
	    		
	        boolean resumeDownloadAllowed = false;
	        long remainingSize = 0;
	        long partialFileSize = 0;
	        long skipped = 0;
	    	File partial = new File(partialFilename);
			if (partial.exists()) {
    			long serverTimeStamp = ftpFile.getTimestamp().getTimeInMillis();
				long partialFileTimeStamp = partial.lastModified();
				// A partial is reused only if the server gives a positive timestamp and the
				// partial was written no earlier than that. Otherwise it is deleted and the file
				// is fetched whole.
				if (serverTimeStamp > 0 && partialFileTimeStamp >= serverTimeStamp) {
					// Local copy is current, resume download allowed.
					// Continue using local file
					resumeDownloadAllowed = true;
					this.totalSize = ftpFile.getSize();
				} else {
					// Local copy is not current, resume not allowed
					partial.delete();
				}
			}
        	// Resuming here skips the bytes already held on the data stream; the server is not
        	// asked to start at an offset. If fewer bytes can be skipped than the partial holds,
        	// the transfer is restarted below.
        	if (resumeDownloadAllowed) {
    			// Open partial file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
    			// Seek to current end of file. This assumes sequential read only.
    			out.seek(out.length());
    			// Get the current partial file size.
    			partialFileSize = out.getFilePointer();
    			// Set expected remaining download size, this might be negative.
    			remainingSize = this.totalSize - partialFileSize;
    			// Skip the parts of the file we already have.
    			skipped = in.skip(partialFileSize);
        	}
	        
	        // Check if resuming download. 
	        if (remainingSize > 0 && skipped != partialFileSize) {
    			//Something off with the partial, the current length doesn't match whats expected.
    			//If file hasn't been modified then that leaves content length being wrong.
    			in.close();
    			// Commons Net needs completePendingCommand after a retrieveFileStream stream is
    			// closed. Only then can the control connection send the second RETR below.
    			ftp.completePendingCommand();
    			out.close();
    			File file = new File(partialFilename);
    			file.delete();
    			
    			// Open or create partial download file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
	    		// No longer can resume, get the whole file again.
	    		in = new BufferedInputStream(ftp.retrieveFileStream(this.downloadUrl.getPath()));
	        }
	        
	        if (out == null) {
	        	// Open or create partial download file, allow seek
    			out = new RandomAccessFile(partialFilename, "rw");
    		}
	
    		data = new byte[DOWNLOAD_BUFFER_SIZE];
    		int count;
    		if (this.totalSize == 0) {
    			this.totalSize = fileSize;
    		}
            if (callbackMethod != null) {
            	userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_START, 0, this.totalSize, userData);
			}
            //Loop till done downloading or we get a fail, pause or cancel return from the callback routine.
			while (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE &&
	               	  (count = in.read(data, 0, DOWNLOAD_BUFFER_SIZE)) != -1) {
					// Write current bytes to RandomAccessFile
					out.write(data, 0, count);
					downloadSize = out.length();
					if (callbackMethod != null) {
						userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOADING, downloadSize, this.totalSize, userData);
					}
			}
            
		} catch (Exception e) {
			failed = true;
			if (callbackMethod != null) {
				userCallbackReturn = callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
			}
            this.product.log(Level.SEVERE, e.getMessage());
            throw new Exceptions.FileDownloadException(e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
					if (in != null) {
						in.close();
					}
					partialFile = new File(partialFilename);
					if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_PAUSE) {
						if (downloadSize == this.totalSize) {
				            //Remove ".partial" extension.
				            String doneFile = partialFilename.substring(0, partialFilename.lastIndexOf("."));
							File temp = new File(doneFile);
							partialFile.renameTo(temp);
							if (temp.exists() == true) {
								this.downloadedFile = doneFile;
								//We completed the download so we can set everything and not leave it paused
								this.paused = false;
								this.canceled = false;
								this.complete = true;
							}
						} else {
							this.paused = true;
							this.downloadedFile = partialFilename;
							this.complete = false;
							this.canceled = false;
						}
					}else if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CANCEL) {
						partialFile.delete();
						this.paused = false;
						this.complete = false;
						this.canceled = true;
						this.downloadedFile = originalFile;
					} else if (userCallbackReturn == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE) {
						//These should already be at these values when we exit the loop, but be explicit.
						paused = false;
						canceled = false;
						if (partialFile.length() == 0) {
							//Delete 0 length update files.
							partialFile.delete();
							downloadedFile = originalFile;
							complete = false;
						}
						if (failed == true) {
							this.paused = false;
							this.downloadedFile = partialFilename;
							this.complete = false;
							this.canceled = false;
						} else {
							//Remove ".partial" extension.
			                String doneFile = partialFilename.substring(0, partialFilename.lastIndexOf("."));
							File temp = new File(doneFile);
							partialFile.renameTo(temp);
							if (temp.exists() == true) {
								this.downloadedFile = doneFile;
								this.complete = true;
							}							
						}
					}
	            	if (callbackMethod != null) {
	            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END, downloadSize, this.totalSize, userData);
					}					
				}
			} catch (IOException e) {
            	if (callbackMethod != null) {
            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
				}
	            this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
			}
			try {
				if (in != null) {
					in.close();
				}
				// Whether or not the local file was opened.
				if (ftp != null) {
					ftp.disconnect();
				}
			} catch (IOException e) {
            	if (callbackMethod != null) {
            		callbackMethod.downloadUpdateStatusCallbackMethod(DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, downloadSize, this.totalSize, userData);
				}
	            this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
			}
		}
		if (canceled == true) {
			return null;
		}
		return downloadedFile;
	}
  
	/**
	 * Connect to the server via ftp
	 * 
	 * @return connected ftp client with correct settings
	 * @throws SocketException
	 * @throws IOException
	 * @throws Exceptions.FileDownloadException
	 */
	private FTPClient connectFtp() throws SocketException, IOException, Exceptions.FileDownloadException {
		String server = this.downloadUrl.getHost();
		boolean success = false;
		int port = this.downloadUrl.getPort();
		int reply;
		FTPClient ftpClient = null;
	    
		// URL gives -1 when no port is written. The ftp default is then 21, and ftps URLs get it
		// too since their scheme was rewritten.
		if (port == -1) {
			port = this.downloadUrl.getDefaultPort();
		}
		if (this.secureFtp) {
			// The no-argument FTPSClient uses explicit TLS, negotiated on the plain control
			// connection after connect.
			FTPSClient ftpsClient = new FTPSClient();
			// The JVM's trust store checks the server's certificate, which must name the host.
			ftpsClient.setTrustManager(null);
			ftpsClient.setEndpointCheckingEnabled(true);
			ftpClient = ftpsClient;
		} else {
			ftpClient = new FTPClient();
		}
		ftpClient.connect(server,port);
		
		// Checks the server greeting; any reply other than a positive completion ends the attempt.
		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new Exceptions.FileDownloadException(this.downloadUrl.toString()+" "+ftpClient.getReplyString());
		}
		
		success = ftpClient.login(this.commSettings.getFtpUsername(), this.commSettings.getFtpPassword());
		if (!success) {
			ftpClient.disconnect();
			throw new Exceptions.FileDownloadException(this.downloadUrl.toString()+" Server login failure.  Check login credentials.");
		} else {
			// The mode is set after login and applies to every later data connection, listFiles
			// included.
			if (this.commSettings.isFtpActiveModeUsed()) {
				ftpClient.enterLocalActiveMode();
				ftpClient.setActivePortRange(this.commSettings.getFtpActiveModeMinPort(), this.commSettings.getFtpActiveModeMaxPort());
			} else {
				ftpClient.enterLocalPassiveMode();
			}
			// Protection must be in place before the first data connection, so it comes before any
			// listing or retrieval by the caller.
			if (ftpClient instanceof FTPSClient) {
				//Set to enable encryption on file transfer; the buffer size comes first
				((FTPSClient)ftpClient).execPBSZ(0);
				((FTPSClient)ftpClient).execPROT("P");
			}
			// Without binary type the default ASCII mode may rewrite line endings and corrupt
			// installers and archives.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		}	
		
		// The client is returned logged in; the caller must disconnect it.
		return ftpClient;
	}
	
    /**
     * Executes the file. Once the file downloads correctly, calling this 
     * method will execute the file.
     * @throws Exceptions.FileExecuteException Thrown when an execution exception occurs.
     */
    public void execute() throws Exceptions.FileExecuteException {
    	// Do nothing if testing as we already have an exe to execute. 
    	InputStream unitTestMarker = ConnectComm.class.getResourceAsStream(this.strings.FILENAME_UNITTEST_PROPERTIES);
    	if (unitTestMarker != null) {
    		return;
    	}
    	
    	int result = 0;
        // Nothing runs unless a download or fileExists marked the item complete. Otherwise result
        // stays 0 and the method returns without error.
        if (this.complete) {
        	try {
        		File exFile = new File(this.downloadedFile);
        		// A MSP file for Windows won't have execute set.
        		exFile.setExecutable(true);

        		Process process;
        		// The jar gets the whole command line as one argument, while the other branches
        		// split it on whitespace. Example: "-a -b" arrives as the single argument "-a -b".
        		if (this.downloadedFile.endsWith(".jar") == true) {
        	       	String jvm = getJavaExecutable();

             		if (jvm == null) {
             			throw new FlxException("Could not execute "+this.downloadedFile+" "+this.commandLine);
             		}

        			String command[] = null;
        			if (this.commandLine == null || this.commandLine.equals("") == true) {
        				command = new String[3];
        				command[0] = jvm;
        				command[1] = "-jar";
        				command[2] = this.downloadedFile;
        			} else {
        				command = new String[4];
        				command[0] = jvm;
        				command[1] = "-jar";
        				command[2] = this.downloadedFile;
        				command[3] = this.commandLine;
        			}

        			process = Runtime.getRuntime().exec(command);
        			
        		} else if(this.downloadedFile.endsWith(".msi") == true) {
        			// Windows only: runs msiexec /i with the file and the command-line words; .msp
        			// files use /update.
        			process = this.runInstaller("/i");
        		} else if(this.downloadedFile.endsWith(".msp") == true){
        			process = this.runInstaller("/update");
        		} else if(this.downloadedFile.endsWith(".rpm") == true){
        			String option = "-i";
        			//if the platform is Linux or Gnu...
        			//else throw exception since we cannot execute rpm's on other platforms
        			if (Platform.isLinux() || Platform.isGNU()) {
        				process = Runtime.getRuntime().exec(command("rpm", option));
        			} else {
        				throw new FlxException("Cannot execute "+this.downloadedFile+" "+this.commandLine+" on this platform.");
        			}
        		} else {	        			
        			// Any other file is run directly, with the command-line words as arguments.
        			process = Runtime.getRuntime().exec(command());
        		}
     		
       		    InputStream stdInput = process.getInputStream();
                InputStream stdError = process.getErrorStream();
                InputStreamReader stdInputReader = new InputStreamReader(stdInput);
                InputStreamReader stdErrorReader = new InputStreamReader(stdError);
                BufferedReader stdInputBufferedReader = new BufferedReader(stdInputReader);
                BufferedReader stdErrorBufferedReader = new BufferedReader(stdErrorReader);
                
                // The error stream is read on its own thread, so neither full pipe can stall the process.
                Thread errorReader = new Thread(() -> {
                	try {
                		String errorLine = null;
                		while ((errorLine = stdErrorBufferedReader.readLine()) != null) {
                			this.product.log(Level.SEVERE, errorLine);
                			System.out.println(errorLine);
                		}
                	} catch (IOException e) {
                		this.product.log(Level.SEVERE, e.getMessage());
                	}
                });
                errorReader.start();
                String currentLine = null;
                while ((currentLine = stdInputBufferedReader.readLine()) != null) {
                	System.out.println(currentLine);
                }
                // Joining the error reader before waitFor means every error line is logged before
                // the exit code is checked.
                errorReader.join();
                
				result = process.waitFor();
        		
        	} catch (IOException e) {
        		this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileExecuteException(e.getMessage());
	        } catch (InterruptedException e) {
	        	this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileExecuteException(e.getMessage());
	        } catch (FlxException e) {
	        	this.product.log(Level.SEVERE, e.getMessage());
	            throw new Exceptions.FileExecuteException(e.getMessage());
			}
        }

        // A nonzero exit code fails with the code in the message. An incomplete item leaves result
        // at 0.
        if (result != 0) {
            throw new Exceptions.FileExecuteException(this.downloadedFile+" "+this.commandLine+this.strings.ERROR_DESC_EXECUTION_FAILED+"  Error code "+result);
        }
    }

    /**
     * Checks if file exists. Validates that file exists and downloading
     * can or cannot proceed with a download.
     * @return boolean indicates true if the local file is current
     * or false if it is not.
     * 
     * Checking if file exists:
     * 1. Connect to the server and get the file size and time stamp for validation.
     * 2. If the file is in the cache check if it is correct size and current.
     * 3. If so return true indicating to skip download
	 * @throws Exceptions.FileDownloadException Throws an FL Exception if file download failed.
     */
    @SuppressWarnings("unused")
	public boolean fileExists() throws Exceptions.FileDownloadException{
    	// Skip download if testing as we already have the file. 
    	InputStream unitTestMarker = ConnectComm.class.getResourceAsStream(this.strings.FILENAME_UNITTEST_PROPERTIES);
    	if (unitTestMarker != null) {
    		return true;
    	}
    	boolean exists = false;
        boolean connected = true;
        long downloadTimeStamp = 0;
		File dwnldFile = new File(this.downloadedFile);
		// A paused item is never reported as present, so its partial is resumed rather than
		// reused.
		if (this.paused) {
			exists = false;
		} else {
			// No local file means false, without contacting the server.
			if (dwnldFile.exists()) {
				try {
		    		if (downloadUrl.getProtocol().toLowerCase().contains("http")) {
			    		URLConnection urlc = this.downloadUrl.openConnection();
			       		urlc.connect();
			    		if (urlc instanceof HttpURLConnection) {
			        		HttpURLConnection httpConnection = (HttpURLConnection)urlc;
			    		    // Connection wasn't okay.
			        		int responseCode = httpConnection.getResponseCode();
			    	        // A non-2xx answer leaves the local file in place and returns false.
			    	        if ((responseCode / 100) != 2) {
			    	            connected = false;
			    	        } else {
				    			//Get size of url file to check if it differs at all from local package file.
				    			this.totalSize = urlc.getContentLength();
				    			downloadTimeStamp = urlc.getLastModified();
				    			httpConnection.disconnect();
			    	        }
			       		}
		    		} else if (downloadUrl.getProtocol().toLowerCase().contains("ftp")) {
		    	        FTPClient ftp = null;
		    			ftp = connectFtp();
		    			try {
				    		FTPFile[] files = ftp.listFiles(this.downloadUrl.getPath());
				    		if (files.length != 1 || !files[0].isFile()) {
				    			connected = false;
				    		} else {		    		
						        //Get file size for status callbacks
						        this.totalSize = files[0].getSize();    
						        downloadTimeStamp = files[0].getTimestamp().getTimeInMillis();
					        }
		    			} finally {
		    				ftp.disconnect();
		    			}
		    		} else {
		    			throw new Exceptions.FileDownloadException(this.downloadUrl.toString());
		    		}
		    		
		    		// The local copy counts only if its size equals the server's and it was
		    		// modified no earlier than the server copy. A server timestamp of 0 means none
		    		// was given, so the copy is not reused. Example: server 5000 bytes and local
		    		// 5000 bytes written later gives true; local 4999 bytes is deleted.
		    		if (connected) {
	    				long currentSize = dwnldFile.length();
	    				if (totalSize == currentSize) {
	    					long localTimeStamp = dwnldFile.lastModified();
	    					if (downloadTimeStamp > 0 && localTimeStamp >= downloadTimeStamp) {
	    						// Local copy is current, no need to download.
	    						exists = true;
	    						// Marking the item complete lets execute() run without a new
	    						// download.
	    						this.complete = true;
	    					} else {
	    						// Local copy is not current, download file
	    						dwnldFile.delete();
	    					}
	    				}
	    				else {
	    					//If the size on the server differs from the local file we must have a different file.
	    					dwnldFile.delete();
	    				}
	    			} 
				} catch (Exception e) {
		            // Every failure, an unsupported protocol included, is logged and rethrown as
		            // FileDownloadException with the URL.
		            this.product.log(Level.SEVERE, e.getMessage()+" "+this.downloadUrl.toString());
		            throw new Exceptions.FileDownloadException(e.getMessage()+" "+this.downloadUrl.toString());
				} 
			}
		}
    	return (exists);
    }
    
	/**
	 * Checks whether a partial file is at least as new as the file on the server.
	 * A partial file that is not current is deleted.
	 * 
	 * @param partialFilename full path and name of partial file
	 * @param downloadUrl location of the file on the server
	 * @return true if the partial file is current
	 */
	private boolean isLocalFileCurrent(String partialFilename, URL downloadUrl) throws Exceptions.FileDownloadException {
    	boolean exists = false;
        boolean connected = true;
        long downloadTimeStamp = 0;
		File partialFile = new File(partialFilename);
		if (partialFile.exists()) {
			try {
	    		// This is a separate request without a Range header, so its content length is the
	    		// full file size stored in totalSize.
	    		URLConnection urlc = downloadUrl.openConnection();
	       		urlc.connect();
	    		if (urlc instanceof HttpURLConnection) {
	        		HttpURLConnection httpConnection = (HttpURLConnection)urlc;
	    		    // Connection wasn't okay.
	        		int responseCode = httpConnection.getResponseCode();
	    	        // A non-2xx answer returns false without deleting the partial.
	    	        if ((responseCode / 100) != 2) {
	    	            connected = false;
	    	        }
	       		}
	    		
	    		if (connected) {
	    			downloadTimeStamp = urlc.getLastModified();
					long localTimeStamp = partialFile.lastModified();
					// A missing server timestamp (0) or an older partial deletes the partial.
					if (downloadTimeStamp > 0 && localTimeStamp >= downloadTimeStamp) {
						// Local copy is current.
						exists = true;
        				this.totalSize = urlc.getContentLength();
					} else {
						// Local copy is not current, download file
						partialFile.delete();
					}
				}
			} catch (IOException e) {
	            this.product.log(Level.SEVERE, e.getMessage()+" "+downloadUrl.toString());
	            throw new Exceptions.FileDownloadException(e.getMessage()+" "+downloadUrl.toString());
			} 
		}
    	return (exists);
	}
	
 	/**
 	 * Determine the path and filename of downloaded file
 	 * 
 	 * @param downloadPreferredDir
 	 * @param downloadPreferredFilename
 	 * @param setupDir
 	 * @param url
 	 * @return
 	 * @throws IOException
 	 */
	private String resolveFilePath(String downloadPreferredDir, String downloadPreferredFilename, String setupDir, String url, URL downloadUrl) throws IOException{
		// Save to local directory
		String dwnldFilename = null;
		String dir = null;
		String filename = null;

		// Find the best directory option available to download file to.
		if (downloadPreferredDir != null && downloadPreferredDir.isEmpty() == false) {
			dir = downloadPreferredDir;
		} else if (setupDir != null && setupDir.isEmpty() == false) {
			dir = setupDir;
		} else {
			dir = this.storagePath;
		}
		
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		// Find the best name option available to download file as.
		if (downloadPreferredFilename != null && downloadPreferredFilename.isEmpty() == false
				&& !ManifestEntry.isInvalidFilename(downloadPreferredFilename)) {
			// The preferred name is used only if it is nonempty and not rejected by
			// ManifestEntry.isInvalidFilename.
			filename = downloadPreferredFilename;
		} else {
	        // Only an HTTP(S) answer has a Content-Disposition header; other URLs are not opened here.
	        Map<String, List<String>> fields = null;
	        URLConnection urlc = downloadUrl.openConnection();
	        if (urlc instanceof HttpURLConnection) {
	        	urlc.connect();
	        	fields = urlc.getHeaderFields();
	        }
	        // Three ways to extract FileName...
	        // 1. If the WS sets the content disposition header then get file name from there
	        // 2. Get file name from parsing the url back to the last "/"
	        // 3. Use the temporary file name from the strings
	        if (fields != null) {
	            List<String> cdFields = fields.get("Content-Disposition");
	            if (cdFields != null) {
	                for (String s : cdFields) {
	                    if (s != null) {
	                        if (s.contains("filename=")) {
	                            // Example: attachment; filename="my setup.exe"; size=10 yields "my
	                            // setup.exe"; size=10. That is then cut at ';' and unquoted to my
	                            // setup.exe. Only the first header value containing "filename=" is
	                            // used.
	                            dwnldFilename = s.substring(s.indexOf('=') + 1, s.length());
	                            if (dwnldFilename != null && dwnldFilename.isEmpty() == false) {
	                                int end = dwnldFilename.indexOf(';');
	                                if (end >= 0) {
	                                    dwnldFilename = dwnldFilename.substring(0, end);
	                                }
	                                dwnldFilename = dwnldFilename.replace("\"", "");
	                            }
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	        if (dwnldFilename != null && dwnldFilename.isEmpty() == false) {
	            // baseFileName drops any directory part, so only a plain name is joined to dir.
	            // Example: "../x/setup.exe" becomes "setup.exe", and ".." alone yields null.
	            filename = baseFileName(dwnldFilename.replaceAll("%20", " "));
	        }
	        if (filename == null) {
	            // %20 in the last path segment turns back into a space. Example:
	            // ".../dl/my%20app.exe" gives "my app.exe".
	            dwnldFilename = url.substring(url.lastIndexOf("/") + 1, url.length());
	            if (dwnldFilename != null && dwnldFilename.isEmpty() == false) {
	            	filename = baseFileName(dwnldFilename.replaceAll("%20", " "));
	            }
	        }
	        if (filename == null) {
	        	// Fallback when neither the header nor the URL gives a usable name.
	        	filename = this.strings.FILENAME_TEMP;
	        }
		}
        
        return dir+File.separator+filename;
	}

	/**
	 * Returns the last name element of the given name, or null if there is none.
	 */
	private static String baseFileName(String name) {
		String base = new File(name).getName();
		if (base.isEmpty() || base.equals(".") || base.equals("..")) {
			return null;
		}
		return base;
	}
	
	/**
	 * Path of the java launcher under java.home of the running JVM.
	 */
	private static String getJavaExecutable() {
		String javaHome = System.getProperty("java.home");
		String fileSeparator = System.getProperty("file.separator");
		String pathSeparator = System.getProperty("path.separator");
		String classpath = System.getProperty("java.class.path");
		StringTokenizer st = new StringTokenizer(classpath, pathSeparator);
		StringBuffer buf = new StringBuffer();
		while (st.hasMoreTokens()) {
			String libName = st.nextToken();
	
			if (libName.indexOf(' ') > 0) {
				buf.append("\"" + libName + "\"" + pathSeparator);
			} else {
				buf.append(libName + pathSeparator);
			}
		}
		String java = javaHome + fileSeparator + "bin" + fileSeparator
				+ "java";
		if (java.indexOf(" ") > 0) {
			java = "\"" + java + "\"";
		}
		return java;
	}

	/**
	 * The given program words, then the downloaded file as one argument, then the words of the
	 * command line if there is one.
	 */
	private String[] command(String... program) {
		// Example: command("rpm", "-i") with file "/tmp/a.rpm" and command line " --force
		// --nodeps " gives rpm, -i, /tmp/a.rpm, --force, --nodeps. Quotes get no special meaning,
		// so a quoted argument with spaces is split.
		List<String> command = new ArrayList<String>(Arrays.asList(program));
		command.add(this.downloadedFile);
		if (this.commandLine != null && !this.commandLine.trim().isEmpty()) {
			command.addAll(Arrays.asList(this.commandLine.trim().split("\\s+")));
		}
		return command.toArray(new String[0]);
	}

	private Process runInstaller(String flexinstallerType) throws IOException, FlxException {
  		if (Platform.isWindows() == true) {
			String msiexec = "MSIEXEC.EXE";
			return Runtime.getRuntime().exec(command(msiexec, flexinstallerType));
  		} else {
  			throw new FlxException("Cannot execute "+this.downloadedFile+" "+this.commandLine+" on this platform.");
  		}
	}
	
	/**
	 * Verifies the file integrity of a downloaded file via
	 * MD5 or SHA-1 checksum.
	 * 
	 * @return A boolean value checking the integrity of the file.
	 * @throws Exceptions.FileSignatureException Integrity check failure
	 */
	@SuppressWarnings("resource")
	public boolean validateIntegrity() throws Exceptions.FileSignatureException {
		// Returns true when there is no type, no file or "not signed", and for a matching SHA-1 or
		// MD5 digest. It returns false for "signed"; every other outcome throws.
		boolean integrityMatch = false;
		FileInputStream fis = null;
		
		if (this.securityType == null || this.downloadedFile == null) {
			integrityMatch = true;
		} else {
			if (this.securityType.equalsIgnoreCase(UpdateItem.FILE_INTEGRITY_TYPE_UNSIGNED)) {
				integrityMatch = true;
			} else {
				try {
					// A checked type without a signature fails before the file is opened.
					if (this.securitySignature == null) {
			            this.product.log(Level.SEVERE, this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
			            throw new Exceptions.FileSignatureException(this.downloadedFile + this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
					}
					fis = new FileInputStream(new File(this.downloadedFile));
	
					//Generate byte array from hex string, expected hash
					byte[] expectedHashKey = Utils.hexStringToByteArray(this.securitySignature);
					//Generate checksum of file and compare. 
					if (this.securityType.equalsIgnoreCase(UpdateItem.FILE_INTEGRITY_TYPE_SHA1)) {
						//Generate SHA1 checksum of file and compare. 
						byte[] sha1 = DigestUtils.sha1(fis);
						if (Arrays.equals(sha1, expectedHashKey)) {
							integrityMatch = true;
						} else {
							fis.close();
							throw new Exceptions.FileSignatureException(this.downloadedFile+this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
						}
					} else if (this.securityType.equalsIgnoreCase(UpdateItem.FILE_INTEGRITY_TYPE_MD5)) {
						//Generate MD5 checksum of file and compare. 
						byte[] md5 = DigestUtils.md5(fis);
						if (Arrays.equals(md5, expectedHashKey)) {
							integrityMatch = true;
						} else {
							fis.close();
							throw new Exceptions.FileSignatureException(this.downloadedFile+this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
						}
					} else if (this.securityType.equalsIgnoreCase(UpdateItem.FILE_INTEGRITY_TYPE_SIGNED)) {
						// Signed files are not verified here.
					} else {
			            this.product.log(Level.SEVERE, this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
						fis.close();
			            throw new Exceptions.FileSignatureException(this.downloadedFile + this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
					}
					fis.close();
				} catch (FileNotFoundException e) {
		            this.product.log(Level.SEVERE, e.getMessage());
		            throw new Exceptions.FileSignatureException(this.downloadedFile + this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
				} catch (IOException e) {
		            this.product.log(Level.SEVERE, e.getMessage());
		            throw new Exceptions.FileSignatureException(this.downloadedFile + this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
				} catch (StringIndexOutOfBoundsException e) {
		            // A malformed hex signature that makes the conversion fail this way is
		            // reported as a validation failure.
		            this.product.log(Level.SEVERE, e.getMessage());
		            throw new Exceptions.FileSignatureException(this.downloadedFile + this.strings.ERROR_DESC_FAILED_SIG_VALIDATION);
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						// Nothing is lost when a file that was only read fails to close.
					}
				}
			}
		}
		
		return integrityMatch;
	}

    /**
     * Checks if download is paused or stopped. This allows 
     * a user to continue downloading a file.
     * @return Indicates true if the download is paused or false.
     */
    public boolean isDownloadPaused() {
        return paused;
    }

    /**
     * Gets the status of the package download.
     * @return A boolean value indicating the the success or failure
     */
    public boolean isDownloadComplete() {
        return complete;
    }

    /**
     * Gets the status of the package download.
     * @return True if the file is canceled else false.
     */
    public boolean isDownloadCanceled() {
            return canceled;
    }
    
    /**
     * Retrieves downloaded file path.
     * @return String stating path of package.
     */
    public String getDownloadedFile() {
        return this.downloadedFile;
    }

    /**
     * No method to cancel executing this file.
     * @return Indicates whether the execution of the exe is canceled
     */
    public boolean isExecuteCanceled() {
        return false;
    }
    
    /**
     * This method retrieves the download URL.
     * @return URL This indicates the download URL.
     */
    public URL getDownloadURL() {
        return downloadUrl;
    }
}
