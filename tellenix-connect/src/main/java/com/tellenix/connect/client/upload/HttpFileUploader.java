/*
 * Sends one local file to an upload URL as a multipart HTTP POST with Apache HttpClient, through
 * an optional proxy, reporting progress through the caller's callback. The constructor splits the
 * URL into a base address and a token and prepares the client and request. upload() then builds
 * the body, wraps it in a ProgressEntity whose listener forwards byte counts, reports START, sends
 * the request and reports END or UPLOAD_FAIL. Any exception goes through fail(), which reports,
 * logs and rethrows. The client is closed at the end of each upload() call, so one instance serves
 * a single upload.
 */
package com.tellenix.connect.client.upload;

import com.tellenix.connect.client.CommSettings;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.interfaces.IFileUploadInfo;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusCallback.UploadUpdateStatusCallbackReturnType;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata;
import com.tellenix.connect.client.interfaces.IUploadUpdateStatusUserdata.UploadUpdateStage;
import com.tellenix.connect.client.upload.ProtocolHandlers.FileUploadException;
import com.tellenix.lm.FlxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class HttpFileUploader extends FileUploadBase {
    private String baseUrl;
    private String token;
    private String uploadUrlText;
    private URL uploadUrl;
    private CloseableHttpClient httpClient;
    private HttpPost httpPost;
    private CloseableHttpResponse response;

    public HttpFileUploader(IProduct product, String uploadUrl, IFileUploadInfo uploadInfo, CommSettings commSettings) throws MalformedURLException {
        super((Product)product, uploadInfo, commSettings);
        this.uploadUrlText = uploadUrl;
        this.uploadUrl = new URL(this.uploadUrlText);
        this.customFilename = uploadInfo.getCustomFilename();
        String query = this.uploadUrl.getQuery();
        // Assumes the URL has a query of exactly one "name=value" pair, whose value may itself hold
        // "="; a URL without a query makes query null and throws here, and a query without "="
        // fails on tokens[1].
        String[] tokens = query.split("=", 2);
        // Strips the query and its "?" to get the POST target; for a 20-character URL ending
        // "?t=ab" the query is "t=ab", so substring(0, 20 - 4 - 1) keeps the first 15 characters.
        // The query's parameter name is dropped and only its value is kept as the token.
        this.baseUrl = this.uploadUrlText.substring(0, this.uploadUrlText.length() - query.length() - 1);
        this.token = tokens[1];
        
        CredentialsProvider credsProvider = null; 
        // Proxy credentials are set only when server, username and password are all non-null, and
        // they are scoped to that proxy's host and port alone.
        if((this.proxyServer!=null) && (this.proxyUsername!=null) && (this.proxyPassword!=null)) {
        	credsProvider = new BasicCredentialsProvider();
        	credsProvider.setCredentials(new AuthScope(this.proxyServer, this.proxyPort), new UsernamePasswordCredentials(this.proxyUsername, this.proxyPassword));
        }
        if(credsProvider!=null) {
        	this.httpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(credsProvider).build();
        }
        else {
        	this.httpClient = HttpClientBuilder.create().build();
        }
        // The request goes to the URL without its query; the token travels instead as the "token"
        // form field built in upload().
        this.httpPost = new HttpPost(this.baseUrl);        
        RequestConfig requestConfig = getProxyConfig();
        if(requestConfig != null) {
            this.httpPost.setConfig(requestConfig);
        }
    }

    // Builds a request config routing through the proxy, or null when no proxy is set
    private RequestConfig getProxyConfig() {
        RequestConfig requestConfig = null;
        if (this.proxyServer != null) {
            HttpHost proxy = new HttpHost(this.proxyServer, this.proxyPort);
            requestConfig = RequestConfig.custom().setProxy(proxy).build();
        }
        return requestConfig;
    }
    
    @Override
    public boolean upload(IUploadUpdateStatusCallback uploadUpdateStatusCallback, IUploadUpdateStatusUserdata uploadUpdateStatusUserdata) throws FlxException {
        // Kept in fields so that fail() can report to the same callback.
        this.callback = uploadUpdateStatusCallback;
        this.userdata = uploadUpdateStatusUserdata;
        UploadStatusForwarder uploadStatusForwarder = new UploadStatusForwarder(uploadUpdateStatusCallback, uploadUpdateStatusUserdata, this.uploadInfo);
        boolean results = false;
        UploadUpdateStatusCallbackReturnType cbReturnType = UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE;
        try {
            MultipartEntityBuilder multiPartEntityBuilder = MultipartEntityBuilder.create();
            // A missing custom name falls back to the local file's name and is stored in the
            // field, so it is also the value any later call sees.
            if (this.customFilename == null) this.customFilename = this.localFile.getName();
            multiPartEntityBuilder.addTextBody("token",this.token);
            multiPartEntityBuilder.addTextBody("filename",this.customFilename);
            multiPartEntityBuilder.addBinaryBody("file",this.localFile, ContentType.APPLICATION_OCTET_STREAM,this.customFilename);
            HttpEntity httpEntity = multiPartEntityBuilder.build();
            // The wrapper counts bytes of the whole multipart body, including the two text fields
            // and part headers, so UPLOADING counts are not just file bytes.
            ProgressEntity progressEntity = new ProgressEntity(httpEntity, uploadStatusForwarder);
            this.httpPost.setEntity(progressEntity);
            // The total comes from the upload info's size, not from the local file's length on
            // disk.
            this.totalBytes = this.uploadInfo.getFileSize();
            if (this.callback != null)
                cbReturnType = this.callback.uploadUpdateStatusCallbackMethod(
                        UploadUpdateStage.UPLOAD_STAGE_START,
                        this.uploadInfo,
                        0,
                        this.uploadInfo.getFileSize(),
                        this.userdata);
            // Any callback answer other than CONTINUE skips the request: nothing is sent, no END
            // or FAIL stage is reported and false is returned.
            if (cbReturnType == UploadUpdateStatusCallbackReturnType.FLC_UPLOAD_STATUS_RETURN_CONTINUE) {
                this.response = this.httpClient.execute(this.httpPost);
                StatusLine statusLine = this.response.getStatusLine();
                // Success if the reason phrase contains "OK" in any case or the code is below 300;
                // for example 201 passes on its code, while 404 "Not Found" fails on both tests.
                if(statusLine != null && 
                   (statusLine.getReasonPhrase().toUpperCase().contains("OK") || 
                    statusLine.getStatusCode() < 300)) {
                    results = true;
                    // Progress reports do not update this field, so it is set to the full total
                    // only here, on success.
                    this.bytesUploaded = this.totalBytes;
                    if (this.callback != null)
                        this.callback.uploadUpdateStatusCallbackMethod(
                                UploadUpdateStage.UPLOAD_STAGE_END,
                                this.uploadInfo,
                                this.bytesUploaded,
                                this.totalBytes,
                                this.userdata);
                }
                else{
                    results = false;
                    if (this.callback != null)
                        this.callback.uploadUpdateStatusCallbackMethod(
                                UploadUpdateStage.UPLOAD_STAGE_UPLOAD_FAIL,
                                this.uploadInfo,
                                this.bytesUploaded,
                                this.totalBytes,
                                this.userdata);
                }
            }
        } catch (Exception ex) {
            // fail() always throws, so after an exception the method ends by throwing rather than
            // returning false; the finally block still closes the client.
            fail(ex);
        } finally {
            try{
                // Closing here means a second upload() on this instance would run on a closed
                // client.
                this.httpClient.close();
            } catch (Exception ex) {
                // An exception thrown here replaces any exception already on its way out of the
                // try or catch block.
                fail(ex);
            }
        }
        return results;
    }
    
    /**
     * Marks the upload failed, reports UPLOAD_FAIL with the counts held so far, logs the message
     * and throws a FileUploadException naming the local path and the upload URL.
     */
    private void fail(Exception ex) throws FlxException{
        this.failed = true;
        if (this.callback != null)
            this.callback.uploadUpdateStatusCallbackMethod(
                    IUploadUpdateStatusUserdata.UploadUpdateStage.UPLOAD_STAGE_UPLOAD_FAIL,
                    this.uploadInfo,
                    this.bytesUploaded,
                    this.totalBytes,
                    this.userdata);
        this.product.log(Level.SEVERE,ex.getMessage());
        throw new FileUploadException(this.localFile.getAbsolutePath() + " to " + this.uploadUrlText, ex.toString());
    }
            
    /**
     * Turns the entity's byte counts into UPLOADING stage callbacks; the total is read once from
     * the upload info when the forwarder is built.
     */
    public final class UploadStatusForwarder implements ProgressEntity.ProgressListener{
        
        private IUploadUpdateStatusCallback callback = null;
        private IUploadUpdateStatusUserdata userdata = null;
        private IFileUploadInfo info = null;
        private long totalSize = 0;
            
        UploadStatusForwarder(
                IUploadUpdateStatusCallback uploadUpdateStatusCallback,
                IUploadUpdateStatusUserdata uploadUpdateStatusUserdata,
                IFileUploadInfo uploadInfo){
            this.callback = uploadUpdateStatusCallback;
            this.userdata = uploadUpdateStatusUserdata;
            this.info = uploadInfo;
            this.totalSize = this.info.getFileSize();
        }

        @Override
        public final void onBytesWritten(long bytesWritten) {
            // With no callback, progress is counted by the stream but dropped here.
            if (this.callback != null)
                this.callback.uploadUpdateStatusCallbackMethod(
                        UploadUpdateStage.UPLOAD_STAGE_UPLOADING,
                        this.info,
                        bytesWritten,
                        this.totalSize,
                        this.userdata);
        }
    }
}
