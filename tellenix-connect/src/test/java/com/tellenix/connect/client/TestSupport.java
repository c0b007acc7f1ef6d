package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.ConnectFactory;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.ProductFactory;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.function.Executable;
import org.objenesis.ObjenesisStd;

/**
 * Every test starts behind the publisher-identity check. The client is created as the program
 * creates it, with the sample unlicensed identity stubs/identity.bin: that does all the work that
 * comes before the check (storage path, host ID written to update.xml) and is refused. The test
 * then builds a Connect without its constructor and sets what the constructor holds once past the
 * check.
 */
final class TestSupport {

    private TestSupport() {
    }

    static byte[] sampleIdentity() throws Exception {
        return Files.readAllBytes(Paths.get("..", "stubs", "identity.bin"));
    }

    static Connect behindIdentityCheck(File storage) throws Exception {
        byte[] identity = sampleIdentity();
        FlxException refused = assertThrows(FlxException.class, () -> ConnectFactory.connectCreate(identity, storage.getPath(), null));
        assertEquals("Platform not licensed.", refused.getMessage());

        Strings strings = new Strings("1033");
        String clientConfigFile = storage.getPath() + File.separator + strings.FILENAME_CLIENT_CONFIG;
        PublisherIdentityRecord publisherIdentity = new PublisherIdentityRecord();
        publisherIdentity.parseAll(new ByteArrayInputStream(identity));

        Connect connect = new ObjenesisStd().newInstance(Connect.class);
        set(connect, "storagePath", storage.getPath());
        set(connect, "machineOSVersion", System.getProperty(strings.PROPERTY_OS_NAME));
        set(connect, "clientConfigFile", clientConfigFile);
        set(connect, "productConfigFile", storage.getPath() + File.separator + strings.FILENAME_PRODUCT_CONFIG);
        set(connect, "hostID", XMLParser.read(clientConfigFile, strings.XML_COLLECTION_NAME_CLIENT, strings.XML_COLLECTION_ID_DEFAULT,
                strings.XML_CONFIG_GROUP_HOSTID, strings.XML_CONFIG_NAME_ID));
        set(connect, "strings", strings);
        set(connect, "publisherIdentity", publisherIdentity);
        set(connect, "signer", SignerFactory.getInstance(publisherIdentity, SignerFactory.SignatureType.CLIENT));
        set(connect, "bosSigner", SignerFactory.getInstance(publisherIdentity, SignerFactory.SignatureType.BACK_OFFICE));
        return connect;
    }

    /**
     * Starts the back-office server stand-in on a free loopback port, with the sample identity
     * and the given data; it serves dir/files and takes uploads into dir/uploads.
     */
    static BackOfficeServer startServer(File dir, String data) throws Exception {
        File files = new File(dir, "files");
        File uploads = new File(dir, "uploads");
        files.mkdirs();
        uploads.mkdirs();
        File dataFile = new File(dir, "backoffice.properties");
        Files.writeString(dataFile.toPath(), data);
        BackOfficeServer server = new BackOfficeServer(sampleIdentity(), dataFile, files, uploads);
        server.start(0);
        return server;
    }

    /**
     * Starts Apache FtpServer on a free loopback port, with the user "tester" (password "secret")
     * whose home is root; with tls, explicit FTPS with a key store made by the JDK's keytool
     * (root.p12, its certificate naming 127.0.0.1), refusing PROT until PBSZ has come, as the
     * FTPS standard orders them.
     */
    static FtpServer startFtpServer(File root, boolean tls) throws Exception {
        root.mkdirs();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        if (tls) {
            File keyStore = new File(root.getParentFile(), root.getName() + ".p12");
            new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "ftps",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", "secret").inheritIO().start().waitFor();
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore);
            ssl.setKeystorePassword("secret");
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.getFtplets().put("pbszFirst", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (request.getCommand().equals("PBSZ")) {
                    session.setAttribute("PBSZ", true);
                } else if (request.getCommand().equals("PROT") && session.getAttribute("PBSZ") == null) {
                    session.write(new DefaultFtpReply(503, "PBSZ first."));
                    return FtpletResult.SKIP;
                }
                return FtpletResult.DEFAULT;
            }
        });
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    static int ftpPort(FtpServer server) {
        return ((DefaultFtpServer) server).getListener("default").getPort();
    }

    /** A product created and registered through the factories, with the given server. */
    static IProduct registeredProduct(Connect connect, String code, String server) throws FlxException {
        IProduct product = ProductFactory.productCreate(connect, code, "1.0", "1033", null, server);
        connect.registerProduct(product);
        return product;
    }

    /** Asserts that the call throws an FlxException of the given public kind. */
    static void refused(Class<?> kind, Executable call) {
        assertInstanceOf(kind, assertThrows(FlxException.class, call));
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
