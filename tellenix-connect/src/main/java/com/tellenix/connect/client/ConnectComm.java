/*
 * Sends a binary request to the product's notification server and returns the raw reply. When a
 * unit-test properties resource is on the classpath, it returns a stored reply read from a
 * test-data directory instead. talkToServer gathers proxy, timeout and certificate settings from
 * the product's CommSettings and builds an HTTP Comm. When a certificate alias is configured, it
 * also installs a client-certificate SSL socket factory from createSslSocketFactory. In test mode
 * the request's message type picks which response file to read. Both methods are static and keep
 * no state between calls.
 */
package com.tellenix.connect.client;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.net.Comm;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;

public class ConnectComm {

    /**
     * The product's comm settings must be a CommSettings or the cast fails. Setup errors are
     * rewrapped in a new FlxException, while errors from the send itself propagate unwrapped.
     */
    public static byte[] talkToServer(byte[] requestData, Product product) throws FlxException {
        Strings strings=product.getStrings();
        // The endpoint is a plain concatenation of the notification server and the server file
        // name, with no separator inserted between them.
        String url = product.getNotificationServer()+strings.FILENAME_SERVER_ASP;
        CommSettings commSettings=(CommSettings)product.getCommSettings();
        String proxyServer = commSettings.getProxyServer();
        int proxyPort = commSettings.getProxyPort();
        String proxyUserName=commSettings.getProxyUsername();
        String proxyPassword=commSettings.getProxyPassword();
        int connectTimeout=commSettings.getConnectTimeout();
        int readTimeout=commSettings.getReadTimeout();

        // When the unit test properties resource is present, responses are read from test data files
        InputStream is =  ConnectComm.class.getResourceAsStream(strings.FILENAME_UNITTEST_PROPERTIES);
        if (is == null) {
            Comm c;
            try {
                // A proxy is used only when both a host and a nonzero port are set; a host with
                // port 0 falls back to a direct connection.
                if (proxyServer != null && proxyPort !=0) {
                    c = Comm.getHttpInstance(url, proxyServer, proxyPort,
                                                      proxyUserName, proxyPassword);
                } else {
                    c = Comm.getHttpInstance(url);
                }
                c.setConnectTimeout(connectTimeout);
                c.setReadTimeout(readTimeout);
                // Null comes back when no certificate alias is configured, which leaves the Comm's
                // default SSL handling in place.
                SSLSocketFactory ssf = createSslSocketFactory(commSettings);
                if (ssf != null) {
                    // User interaction is enabled only after the Comm accepts the custom factory;
                    // if it refuses, the request is aborted instead of being sent without the
                    // client certificate.
                    if (c.setSSLSocketFactory(ssf)) {
                        c.setAllowUserInteraction(true);
                    } else {
                        throw new FlxException("Cannot Configure Requested SSL Certificate");
                    }
                }
            } catch(FlxException ex) {
                // Every setup failure, including the one thrown just above, reaches the caller as
                // a new FlxException wrapping the original.
                throw new FlxException(ex);
            }
            return c.sendBinaryMessage(requestData);
        } else {
            String filename = null;
            // Message type is stored in bytes 19..22 of the request
            int messageType = ((((requestData[19] << 8) | requestData[20]) << 8 | requestData[21]) << 8) | requestData[22];
            // Only these six message types map to a stored response file.
            if (messageType == SharedConstants.PropMessageType.DEMOGRAPHICS_REQ.getId()) {
                filename = strings.FILENAME_DEM_RESP_BIN;
            } else if (messageType == SharedConstants.PropMessageType.STATUSLOG.getId()) {
                filename = strings.FILENAME_DL_STATUS_RESP_BIN;
            } else if (messageType == SharedConstants.PropMessageType.INSTRUMENTATION_POST.getId()) {
                filename = strings.FILENAME_INST_LOG_UPLOAD_RESP_BIN;
            } else if (messageType == SharedConstants.PropMessageType.NOTIFICATIONS_REQ.getId()) {
                filename = strings.FILENAME_NOTIF_RESP_BIN;
            } else if (messageType == SharedConstants.PropMessageType.PROFILEDATA_POST.getId()) {
                filename = strings.FILENAME_PROF_POST_RESP_BIN;
            } else if (messageType == SharedConstants.PropMessageType.EVENT_REQ.getId()) {
                filename = strings.FILENAME_EVENT_RESPONSE_BIN;
            }
            // The file is resolved inside the directory named by the test-data system property.
            File file = new File
                (System.getProperty(strings.PROPERTY_TEST_DATA_DIR)+File.separator+filename);
            // The array is sized from the file length before the file is opened. For a missing
            // file the length is 0 and the open below throws FileNotFoundException, which is
            // reported as a CommErrorException.
            byte[] ret = new byte[(int)file.length()];
            try {
                // The test resource only signals test mode, so it is closed before the response
                // file is read.
                is.close();
                DataInputStream dis = new DataInputStream(new FileInputStream(file));
                // readFully fills the whole array or throws, so exactly the length measured above
                // is returned.
                dis.readFully(ret);
                dis.close();
            } catch (FileNotFoundException e) {
                throw new Exceptions.CommErrorException(e.getMessage());
            } catch (IOException e) {
                throw new Exceptions.CommErrorException(e.getMessage());
            }
            return ret;
        }
    }


    /**
     * Builds a factory whose sockets present the configured alias as the client certificate. It
     * returns null when the alias is null or empty and throws FlxException on any failure.
     */
    private static SSLSocketFactory createSslSocketFactory(CommSettings commSettings) throws FlxException {

        SSLSocketFactory sslSocketFactory = null;


        String certificateAlias = commSettings.getCertificateAlias();
        if (certificateAlias != null && !certificateAlias.isEmpty()) {
            try {
                String keystoreType = commSettings.getKeystoreType();
                // A null or empty type falls back to the JVM's default keystore type.
                if (keystoreType == null || (keystoreType != null && keystoreType.isEmpty())) {
                    keystoreType = KeyStore.getDefaultType();
                }
                KeyStore keyStore = KeyStore.getInstance(keystoreType);
                // No stream or password is given here; the alias check below throws when the
                // loaded store lacks the certificate.
                keyStore.load(null, null);

                final String alias = certificateAlias;
                if (keyStore.getCertificate(certificateAlias) == null) {
                    // The catch at the end of this method rewraps this exception, so the caller
                    // sees "Cannot create requested SSL Socket - Certificate X not found."
                    throw new FlxException("Certificate " + certificateAlias + " not found.");
                }


                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
                String keystorePassword = commSettings.getKeystorePassword();
                // A null or empty password is passed as an empty char array.
                if (keystorePassword != null && !keystorePassword.isEmpty()) {
                    keyManagerFactory.init(keyStore, keystorePassword.toCharArray());
                } else {
                    keyManagerFactory.init(keyStore, new char[0]);
                }


                // Only the first key manager from the factory is used; the wrapper below delegates
                // key and chain lookups to it.
                final X509KeyManager keyManager = (X509KeyManager) keyManagerFactory.getKeyManagers()[0];

                // Always offers the configured alias as the client certificate
                X509KeyManager x509KeyManager = new X509KeyManager() {
                    @Override
                    public final String[] getClientAliases(String keyType, Principal[] issuers) {
                        return new String[]{alias};
                    }

                    @Override
                    public final String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                        return alias;
                    }

                    @Override
                    public final String[] getServerAliases(String keyType, Principal[] issuers) {
                        // No server aliases are offered; the context built here is used only
                        // through its client socket factory.
                        return null;
                    }

                    @Override
                    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                        return null;
                    }

                    @Override
                    public final X509Certificate[] getCertificateChain(String alias) {
                        return keyManager.getCertificateChain(alias);
                    }

                    @Override
                    public final PrivateKey getPrivateKey(String alias) {
                        return keyManager.getPrivateKey(alias);
                    }
                };

                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Null trust managers and a null random source make the JSSE defaults apply, so
                // the server's certificate is checked against the default trust store.
                sslContext.init(new KeyManager[]{x509KeyManager}, null, null);

                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new FlxException("Cannot create requested SSL Socket - " + e.getMessage());
            }
        }

        return sslSocketFactory;

    }
}
