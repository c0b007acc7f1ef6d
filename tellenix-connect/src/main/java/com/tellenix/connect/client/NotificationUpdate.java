package com.tellenix.connect.client;

import com.tellenix.connect.binary.StatusLog;
import com.tellenix.connect.binary.StatusLogRecord;
import com.tellenix.connect.client.archive.UpdateArchive;
import com.tellenix.connect.client.interfaces.IDownload;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;
import com.tellenix.connect.client.interfaces.INotificationUpdate;
import com.tellenix.lm.FlxException;

import java.io.File;
import java.util.logging.Level;

/**
 * This class is responsible for downloading and installing an update.
 * Depending on the package type, the update is downloaded as a single update item, as a manifest
 * whose listed items are downloaded afterwards, or as a file sync package.
 */
public class NotificationUpdate extends Notification implements INotificationUpdate {

    private boolean autoExecute = false;
    private String downloadedPath = null;
    private Manifest manifest = null;
    private UpdateItem updateItem = null;
    private String targetDirectory = null;
    private String fileName = null;
    private IDownloadUpdateStatusCallback statusCallback = null;
    private IDownloadUpdateStatusUserdata callbackUserdata = null;
    private boolean startNotified = false;
    private Connect connect;   // Connect object reference
    private Product product;  // Product object reference
    private UpdateArchive downloader = null;
    
    /**
     * Constructor
     * 
     * @param connect - Connect object
     * @param product - Product object
     */
    public NotificationUpdate(Connect connect, Product product) {
        super(connect, product);
        this.connect = connect;
        this.product = product;
    }

    /**
     * This method does the actual downloading of the update. This method is the main method of the class.
     * 
     * Steps to download the update
     * 
     * 1. Download the update package,
     * 2. Perform integrity check on the downloaded file,
     * 3. Report download success or failure to the server.
     *     If the package type is manifest then all items listed in the manifest are downloaded, and success is
     *     reported once all of them are downloaded.
     * 
     * @param targetDir - The target directory of the update. Only used on the first call.
     * @param fileName - The name of the file to be downloaded. Only used on the first call.
     * @param statusCallbackMethod - A status call-back method for the end user to show download or installation status information
     * @param userdata - user data for callback
     * @return Downloaded file path
     * @throws FlxException
     */
    public String download(String targetDir, String fileName, IDownloadUpdateStatusCallback statusCallbackMethod, IDownloadUpdateStatusUserdata userdata) throws FlxException {
        // The first call fixes the target directory, file name, callback and user data. Later
        // calls, including the one made by resumeDownload, keep the first values and ignore the
        // new arguments.
        if (targetDirectory == null)
            targetDirectory = targetDir;
        
        if (this.fileName == null)
            this.fileName = fileName;
        
        if (statusCallback == null)
            statusCallback = statusCallbackMethod;
        
        if (callbackUserdata == null)
            callbackUserdata = userdata;
        
        try {
            // Create the update item for this notification, in order to download it.
            if (updateItem == null)
                updateItem = new UpdateItem(this, targetDirectory, this.fileName, product.getStrings());
           
        } catch (Exception e) {
            String url = getDownloadUrl();
            product.log(Level.SEVERE, e.getMessage() + " " + url);
            throw new Exceptions.FileDownloadException(url);
        }
            
        int type = getPackageType();
        // If the file is already in the download directory, the whole download branch is skipped,
        // so no start or success status is sent. The manifest step further down still runs, so a
        // manifest downloaded earlier can still have its listed items fetched.
        if (updateItem.fileExists()) {
            downloadedPath = updateItem.getDownloadedFile();
        } else {  // File does not exist in the download directory, so download the file

            // startNotified makes sure DOWNLOAD_START is reported to the server at most once per
            // notification, across the first call and any resumed calls.
            if (startNotified == false) {
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_START, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
                startNotified = true;
            }
            try {
                // Only manifest and file sync packages report their own start stage to the
                // callback here; a plain update item passes the callback into updateItem.download,
                // which reports its own progress.
                if (type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal() || type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_FILESYNC.ordinal()) {
                    IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType status = IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
                    if (statusCallback != null)
                        status = statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_START, 0, 0, callbackUserdata);
                    
                    if (status == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE) {
                        if (type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal()) {
                            // For a manifest, only the manifest file itself is fetched here,
                            // without the callback. Its listed items are downloaded further down,
                            // once updateItem reports the download as complete.
                            downloadedPath = updateItem.download(null, null);
                        } else {
                            String url = getDownloadUrl();
                            // The archive downloader is created only once, so a resumed call
                            // reuses the same object. This is also what lets isDownloadPaused see
                            // its pause state.
                            if (downloader == null)
                                downloader = new UpdateArchive(url, targetDirectory, this);
                        
                            try {
                                // Extraction failures of any kind are reported as a communication
                                // error and rethrown as FlxException. They never reach the catch
                                // blocks below.
                                downloader.extract(null, false);
                                if (!downloader.isPaused())
                                    reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_SUCCESS, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
                            } catch (Exception ex) {
                                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_COMM);
                                product.log(Level.SEVERE, ex.getMessage() + " " + downloadedPath);
                                throw new FlxException(ex.getMessage());
                            }
                        }
                    } else {
                        // A callback that does not return CONTINUE cancels the manifest or file
                        // sync download. The server gets an install-cancel failure, the callback
                        // gets DOWNLOAD_END, and nothing is thrown, so downloadedPath may still be
                        // null when it is returned.
                        reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_INSTALL_CANCEL);
                        if (statusCallback != null)
                            statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END, 0, 0, callbackUserdata);
                    }
                } else {
                    downloadedPath = updateItem.download(statusCallback, callbackUserdata);
                    
                    // Download is complete, so validate the integrity
                    if (updateItem.isDownloadComplete()) {
                        updateItem.validateIntegrity();
                    }
                }
            } catch (Exceptions.FileDownloadException e) {
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_COMM);
                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            } catch (Exceptions.FileSignatureException e) {
                // The refused file is removed, so a later call does not take it as a finished download.
                new File(updateItem.getDownloadedFile()).delete();
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_FILE_DOWNLOAD_BAD_SIGNATURE);
                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            } 
            
            // Report download success
            if (updateItem.isDownloadComplete() && type != IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal() 
                    && type != IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_FILESYNC.ordinal())
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_SUCCESS, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
        }
        
        // If the type is manifest, then download all items in the manifest.
        if (updateItem.isDownloadComplete() && downloadedPath != null && type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal()) {
            try {
                // Create the manifest from the downloaded file
                if (manifest == null)
                    manifest = new Manifest(downloadedPath, this, targetDirectory);
                
                // An empty manifest only logs a warning. No success status is reported, and
                // downloadedPath is still returned.
                if (manifest.getManifestSize() > 0) {
                    if (!manifest.areAllItemsDownloaded()) {
                        // This start report covers the case where the manifest file already
                        // existed, so the start block above never ran.
                        if (!startNotified) {
                            reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_START, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
                            startNotified = true;
                        }
                        manifest.download(statusCallback, callbackUserdata);
                        // If manifest.download returns because it was paused, no success is sent,
                        // but DOWNLOAD_END is still sent to the callback with the current and
                        // total sizes.
                        if (manifest.areAllItemsDownloaded())
                            reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_SUCCESS, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);

                        if (statusCallback != null)
                            statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END, 
                                manifest.getCurrentDownloadSize(), manifest.getTotalSize(), callbackUserdata);

                    }
                } else {
                    // The warning text is followed by the notification id.
                    product.log(Level.WARNING, product.getStrings().WARNING_DESC_EMPTY_MANIFEST_FILE + this.getId());
                }
            } catch (Exceptions.ManifestFileException e) {
                // Every failure here is reported to the server with a matching error code and sent
                // to the callback as DOWNLOAD_FAIL, then rethrown as FlxException.
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_BAD_MANIFEST);

                if (statusCallback != null)
                    statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, 0, 0, callbackUserdata);
                
                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            } catch (Exceptions.FileDownloadException e) {
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_COMM);

                if (statusCallback != null)
                    statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, 0, 0, callbackUserdata);

                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            }  catch (Exceptions.FileSignatureException e) {
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_DOWNLOAD_FAILURE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_FILE_DOWNLOAD_BAD_SIGNATURE);

                if (statusCallback != null)
                    statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, 0, 0, callbackUserdata);

                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            }
        }

        return downloadedPath;
    }
    
    /**
     * This function does the actual update installation. It is called after download or resume download succeeded.
     * If a status call-back is registered then the status call-back method is called before the installation,
     * and the installation only proceeds if the call-back asks to continue.
     * If the package is of type manifest a call is made to the execute method on the manifest object otherwise
     * a call to the execute method on the update item is made for the installation.
     * 
     * @throws FlxException
     * 
     */
    private void install() throws FlxException {
        IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType status = IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
        
        int type = getPackageType();
        
        // INSTALL_START is sent to the server before the callback is asked, so a cancelled install
        // still shows a start followed by an install-cancel completion.
        reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_INSTALL_START, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
        
        if (statusCallback != null) {
            status = statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_EXECUTION_START, 0, 0, callbackUserdata);
        }
        
        // Proceed with the installation only if the callback method returns FLC_UPDATE_STATUS_RETURN_CONTINUE
        if (status == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE) {
            try {
                // For a manifest this relies on download having created the manifest object. The
                // callers check the manifest state before they get here.
                if (type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal())
                    manifest.execute();
                else
                    updateItem.execute();
            } catch (Exceptions.FileExecuteException e) {
                // A failed execution is still reported as INSTALL_COMPLETE, with the install-fail
                // error code.
                reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_INSTALL_COMPLETE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_INSTALL_FAIL);
                product.log(Level.SEVERE, e.getMessage() + " " + downloadedPath);
                throw new FlxException(e);
            }
            
            reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_INSTALL_COMPLETE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_NONE);
        } else {
            reportStatus(IDownload.NotificationDownloadStatus.NOTIFICATION_STATUS_INSTALL_COMPLETE, IDownload.NotificationDownloadError.NOTIFICATION_ERR_CLIENT_INSTALL_CANCEL);
        }
        // EXECUTION_END goes to the callback whether the install ran or was cancelled. It is
        // skipped only when execution throws.
        if (statusCallback != null)
            statusCallback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_EXECUTION_END, 0, 0, callbackUserdata);
    }
    
    /**
     * This method does the download and installation of the update. 
     * Install will only be performed if the download is not paused and, for a manifest, all files listed in it were downloaded
     * and it contains executables. File sync packages are never installed.
     * 
     * @param targetDir - The target directory of the update. 
     * @param fileName - The name of the file to be downloaded.
     * @param statusCallbackMethod - A status call-back method for the end user to show download or installation status information
     * @param userdata - user data for callback
     * @return Path of the downloaded update 
     * @throws FlxException 
     * 
     */
    public String downloadAndExecute(String targetDir, String fileName, IDownloadUpdateStatusCallback statusCallbackMethod, IDownloadUpdateStatusUserdata userdata) throws FlxException {
        // This flag is set before downloading, so a download that pauses now is still installed
        // later by resumeDownload.
        autoExecute = true;
        downloadedPath = download(targetDir, fileName, statusCallbackMethod, userdata);
        int type = getPackageType();
        // A paused download or a null path means nothing is installed yet. resumeDownload finishes
        // the install once the download completes.
        if (!isDownloadPaused() && downloadedPath != null) {
            if (type == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal()) {
                // A manifest is executed only after all its items are present, and only if it
                // lists at least one executable.
                if (manifest.areAllItemsDownloaded() && manifest.containsExecutables()) {
                    install();
                }
            } else if (type != IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_FILESYNC.ordinal()) {
                install();
            }
        }
        return downloadedPath;
    }
    
    /**
     * This method is used to resume a paused download, and installs the update afterwards if it was started with downloadAndExecute.
     * 
     * @return The file path of the downloaded file
     * @throws FlxException
     */
    public String resumeDownload() throws FlxException {
        int type;
        
        // If nothing is paused, there is nothing to resume, and the last known path is returned
        // without contacting the server.
        if (this.isDownloadPaused() == false)
            return downloadedPath;
        
        // Continue with the download
        downloadedPath = download(targetDirectory, fileName, statusCallback, callbackUserdata);
        
        // The install runs only if the download was started by downloadAndExecute. A plain
        // download that is resumed never installs.
        if (autoExecute && !isDownloadPaused() && downloadedPath != null) {
            if ((type = getPackageType()) == IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_MANIFEST.ordinal()) {
                if (manifest.areAllItemsDownloaded() && manifest.containsExecutables()) {
                    install();
                }
            } else if (type != IDownload.NotificationPackageType.NOTIFICATION_PKGTYPE_FILESYNC.ordinal()) {
                install();
            }
        }
        
        return downloadedPath;
    }
    
    /**
     * It is used to get the status of download for download update. It checks the status of download for the update item,
     * the manifest and the file sync download.
     * 
     * @return True if download is paused else false.
     */
    public boolean isDownloadPaused() {
        boolean isUpdatePaused = false, isManifestPaused = false, isArchivePaused = false;
        if (updateItem != null) {
            isUpdatePaused = updateItem.isDownloadPaused();
        }

        if (manifest != null) {
            isManifestPaused = manifest.isDownloadPaused();
        }
        
        if (downloader != null) {
            isArchivePaused = downloader.isPaused();
        }
        
        // The notification counts as paused if any one of its three downloaders is paused. Parts
        // that were never created count as not paused.
        return (isUpdatePaused || isManifestPaused || isArchivePaused);
    }
    
    /**
     * Function to return Connect object reference
     * 
     * @return Connect object
     */
    @Override
    public Connect getConnect() {
        return connect;
    }
    
    /**
     * Function to return Product object reference
     * 
     * @return Product object
     */
    @Override
    public Product getProduct() {
        return product;
    }
    
    /**
     * Function to return IDownloadUpdateStatusCallback object reference
     * 
     * @return IDownloadUpdateStatusCallback object
     */
    public IDownloadUpdateStatusCallback getCallbackMethod() {
        return statusCallback;
    }
    
    /**
     * Function to return IDownloadUpdateStatusUserdata object reference
     * 
     * @return IDownloadUpdateStatusUserdata object
     */
    public IDownloadUpdateStatusUserdata getCallbackUserdata() {
        return callbackUserdata;
    }

    /**
     * This method is used to report the download or installation status of the update to the server.
     * 
     * @param status -status of the download or installation of the update
     * @param error - error if any
     * @throws FlxException 
     */
    private void reportStatus(IDownload.NotificationDownloadStatus status, IDownload.NotificationDownloadError error) throws FlxException {
        // The server receives the enum ordinals, so the order of constants in
        // NotificationDownloadStatus and NotificationDownloadError is part of the wire format.
        StatusLog statusLog = new StatusLog(status.ordinal(), getId(), getReleaseId(), error.ordinal());
 
        StatusLogRecord statusLogRecord = new StatusLogRecord(getConnect(), getProduct(), getConnect().getSigner(), statusLog);
        byte[] msg = statusLogRecord.getBytes();
        
        byte[] response = ConnectComm.talkToServer(msg, getProduct());
        // The response is parsed to check for errors. Any failure is raised from reportStatus,
        // which can abort a download or install even after the local work succeeded.
        com.tellenix.connect.binary.Utils.parseResponse(response, connect.getBOSSigner(), false);
    }

    /**
     * Function to return product strings object
     * 
     * @return strings object
     */
    public Strings getProductStrings() {
        return product.getStrings();
    }
}
