/*
 * Tests creating products, registering them with Connect, looking them up, unregistering them and
 * keeping their settings. Codes are uppercased at creation and lookups ignore case. Configuration,
 * the profile and the log size cap are refused until the product is registered, but a notification
 * server set earlier is written into the configuration on registration. Comm settings and logging
 * to a file in the storage folder are covered too.
 */
package com.tellenix.connect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.connect.client.interfaces.ICommSettings;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.ProductFactory;
import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.connect.client.interfaces.exceptions.IDuplicateProductException;
import com.tellenix.connect.client.interfaces.exceptions.IUnregisteredProductException;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Products and their settings. */
class ProductTest {
    /**
     * A new temporary folder for each test acts as the Connect storage folder.
     */
    @TempDir
    File storage;

    @Test
    void productsAreRegisteredLookedUpAndUnregistered() throws Exception {
        Connect connect = TestSupport.behindIdentityCheck(storage);
        // Code "abc" becomes "ABC", and a null platform falls back to the auto-detected one.
        IProduct first = ProductFactory.productCreate(connect, "abc", "1.0", "1033", null);
        assertEquals("ABC", first.getCode());
        assertEquals(Utils.autoDetectPlatform(), first.getPlatform());
        connect.registerProduct(first);
        TestSupport.registeredProduct(connect, "XYZ", "http://127.0.0.1:1");

        // A duplicate is detected by code alone, even with a different version and platform.
        TestSupport.refused(IDuplicateProductException.class, () -> connect.registerProduct(ProductFactory.productCreate(connect, "ABC", "2.0", "1033", "P")));
        assertTrue(connect.isProductRegistered("abc"));
        // A lowercase lookup finds "XYZ", and the version and language are the ones TestSupport
        // registered.
        IProduct found = connect.getRegisteredProduct("xyz");
        assertEquals("1.0", found.getVersion());
        assertEquals("1033", found.getLanguage());
        // Registration collects the system information into the profile.
        assertEquals(System.getProperty("os.name"), found.getProfile().get("Default", "OS_NAME"));
        assertEquals("1033", found.getProfile().get("Default", "LANGUAGE"));
        assertEquals(InetAddress.getLocalHost().getHostName(), found.getProfile().get("Default", "MACHINE_NAME"));

        // Only this product goes, XYZ stays registered, and a second unregister is refused.
        connect.unregisterProduct(first);
        assertFalse(connect.isProductRegistered("ABC"));
        assertNull(connect.getRegisteredProduct("ABC"));
        assertTrue(connect.isProductRegistered("XYZ"));
        TestSupport.refused(IUnregisteredProductException.class, () -> connect.unregisterProduct(first));
    }

    @Test
    void settingsArePersistedOnlyForARegisteredProduct() throws Exception {
        Connect connect = TestSupport.behindIdentityCheck(storage);
        Product product = (Product) ProductFactory.productCreate(connect, "ABC", "1.0", "1033", "FNE_JAVA");
        // Before registration these settings calls are all refused.
        TestSupport.refused(IUnregisteredProductException.class, () -> product.getConfiguration("Default", "edition"));
        TestSupport.refused(IUnregisteredProductException.class, () -> product.setConfiguration("Default", "edition", "pro"));
        TestSupport.refused(IUnregisteredProductException.class, () -> product.setMaxInstrumentationLogSize(100));
        TestSupport.refused(IUnregisteredProductException.class, product::getProfile);
        // Setting the server before registration is allowed but writes nothing to the product
        // configuration file.
        product.setNotificationServer("http://first.invalid");
        assertFalse(new File(connect.getProductConfigFile()).exists());

        connect.registerProduct(product);
        // On registration the earlier server setting shows up as Server/server1.
        assertEquals("http://first.invalid", product.getConfiguration("Server", "server1"));
        product.setNotificationServer("http://second.invalid");
        product.setConfiguration("Default", "edition", "pro");
        IProduct again = connect.getRegisteredProduct("ABC");
        // Changes made on the first object are seen through the object from the lookup.
        assertEquals("http://second.invalid", again.getConfiguration("Server", "server1"));
        assertEquals("http://second.invalid", again.getNotificationServer());
        assertEquals("pro", again.getConfiguration("Default", "edition"));
        // An explicit platform is kept rather than auto-detected.
        assertEquals("FNE_JAVA", again.getPlatform());

        product.setMaxInstrumentationLogSize(4096);
        assertEquals(4096, again.getMaxInstrumentationLogSize());
        product.setVersion("1.1");
        assertEquals("1.1", product.getVersion());
        TestSupport.refused(IBadParameterException.class, () -> product.setVersion(""));
        // An empty version and a null configuration value are both refused.
        TestSupport.refused(IBadParameterException.class, () -> product.setConfiguration("Default", "edition", null));

        ICommSettings settings = new CommSettings();
        product.setCommSettings(settings);
        // A null argument leaves the earlier comm settings in place.
        product.setCommSettings(null);
        assertSame(settings, product.getCommSettings());

        // A null level is refused; once logging is enabled, messages go to CODE + ".log" in
        // storage.
        TestSupport.refused(IBadParameterException.class, () -> product.enableLogging(null));
        product.enableLogging(Level.INFO);
        product.log(Level.INFO, "logging enabled");
        assertTrue(Files.readString(new File(storage, "ABC.log").toPath()).contains("logging enabled"));
    }
}
