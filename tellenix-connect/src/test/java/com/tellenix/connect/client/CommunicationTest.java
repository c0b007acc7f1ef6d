/*
 * Checks how a registered product's communication settings shape its requests to a
 * BackOfficeServer, and which answers the client refuses. Each test builds its own server and
 * product under a temporary folder. The AfterEach hook stops only the server the field holds last,
 * so a test that swaps servers stops the old one itself. The cases are an upload routed through a
 * proxy, a client certificate alias that no key store supplies, and answers signed with another
 * back-office key or reporting an unknown product.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.backoffice.BackOfficeServer;
import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The communication settings, and the answers the client refuses. */
class CommunicationTest {
    /**
     * JUnit gives each test a fresh folder, so server data from one test never reaches the next.
     */
    @TempDir
    File storage;

    /**
     * Reassigned when a test swaps servers; the AfterEach hook stops whatever it holds at the end.
     */
    private BackOfficeServer server;

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
    }

    @Test
    void aProxyReachesAServerThatOnlyItCanReach() throws Exception {
        // The server's data registers product ABC.
        server = TestSupport.startServer(new File(storage, "server"), "products=ABC\n");
        // The product's notification server is under the reserved .invalid top-level domain, which
        // never resolves, so a direct request cannot arrive anywhere.
        IProduct product = TestSupport.registeredProduct(TestSupport.behindIdentityCheck(storage), "ABC", "http://connect.invalid");
        ICommSettings settings = new CommSettings();
        // Short connect and read timeouts bound the direct attempt, which must fail.
        settings.setConnectTimeout(5);
        settings.setReadTimeout(5);
        // The proxy is set on this same object afterwards without calling setCommSettings again,
        // and the test relies on the product seeing that change.
        product.setCommSettings(settings);
        assertThrows(FlxException.class, () -> product.getProfile().upload(true));

        // The server stand-in takes the proxy's request, which names the unreachable host.
        settings.setProxySettings("127.0.0.1", Integer.parseInt(server.getUrl().replaceAll(".*:", "")), "proxyuser", "secret");
        product.getProfile().upload(true);
        // A request sent through an HTTP proxy carries the absolute target URL, so the server
        // records the unreachable host and the ClientInterface.asp path, not its own address.
        assertEquals("http://connect.invalid/ClientInterface.asp", server.getReceived().get(0).url);
    }

    @Test
    void aClientCertificateThatTheKeyStoreLacksIsRefused() throws Exception {
        server = TestSupport.startServer(new File(storage, "server"), "products=ABC\n");
        IProduct product = TestSupport.registeredProduct(TestSupport.behindIdentityCheck(storage), "ABC", server.getUrl());
        ICommSettings settings = new CommSettings();
        // An alias and a PKCS12 type are set, but nothing in these settings supplies a key store
        // holding that alias.
        settings.setCertificateAlias("client-certificate");
        settings.setKeystoreType("PKCS12");
        product.setCommSettings(settings);
        FlxException refused = assertThrows(FlxException.class, () -> product.getProfile().upload(true));
        assertTrue(refused.getMessage().contains("Certificate client-certificate not found."), refused.getMessage());
        // The refusal comes before any request is sent, so the server recorded nothing.
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    void anAnswerSignedWithAnotherBackOfficeKeyOrAnErrorIsRefused() throws Exception {
        // The same identity with another back-office key pair.
        PublisherIdentityRecord sample = new PublisherIdentityRecord();
        // The sample identity is parsed so that its first property map can be changed before the
        // server is built from it.
        sample.parseAll(new ByteArrayInputStream(TestSupport.sampleIdentity()));
        Record.PropertyMap identity = sample.getProperties(0);
        // A fresh EC key pair replaces both back-office keys, so this server signs answers with a
        // key that the client's unchanged sample identity does not match.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        KeyPair other = generator.generateKeyPair();
        identity.setBinaryValue(PropName.BACK_OFFICE_PUBLIC_KEY, other.getPublic().getEncoded());
        identity.setBinaryValue(PropName.BACK_OFFICE_PRIVATE_KEY, other.getPrivate().getEncoded());
        File data = new File(storage, "data.properties");
        Files.writeString(data.toPath(), "products=ABC\n");
        server = new BackOfficeServer(identity.getBytes(), data, storage, storage);
        server.start(0);

        IProduct product = TestSupport.registeredProduct(TestSupport.behindIdentityCheck(storage), "ABC", server.getUrl());
        FlxException refused = assertThrows(FlxException.class, product::getNotifications);
        // The message is the bare error key, not a formatted text.
        assertEquals("flxConnectErr.invalidSignature", refused.getMessage());

        // Stopped by hand because the field is reassigned next and the hook would stop only the
        // new server.
        server.stop();
        server = TestSupport.startServer(new File(storage, "server"), "products=XYZ\n");
        // The new server knows only XYZ, and the same product is pointed at it.
        product.setNotificationServer(server.getUrl());
        refused = assertThrows(FlxException.class, product::getNotifications);
        // This answer is signed with the expected key but carries an error, surfaced as an
        // FlxException that names the unknown product.
        assertTrue(refused.getMessage().contains("Unknown product ABC."), refused.getMessage());
    }
}
