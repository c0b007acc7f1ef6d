/*
 * Runs the SDK once from start to end: it reads the identity bytes, creates one connection from
 * them and the storage folder, and then builds a product on that connection with the server URL,
 * registering the product only when needed. The product then drives the remaining steps in order:
 * its profile gets a value, its notifications are listed and any update among them is downloaded,
 * an instrumentation event is uploaded, and a written report file is passed to it as an upload
 * event. An FlxException from any SDK step ends the run with its message printed; other exceptions
 * leave main.
 */
package com.tellenix.connect.example;

import com.tellenix.connect.client.interfaces.ConnectFactory;
import com.tellenix.connect.client.interfaces.FileUploadEventFactory;
import com.tellenix.connect.client.interfaces.IConnect;
import com.tellenix.connect.client.interfaces.IFileUploadEventRequest;
import com.tellenix.connect.client.interfaces.IInstrumentationEvent;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.connect.client.interfaces.INotificationUpdate;
import com.tellenix.connect.client.interfaces.IProduct;
import com.tellenix.connect.client.interfaces.InstrumentationEventFactory;
import com.tellenix.connect.client.interfaces.ProductFactory;
import com.tellenix.lm.FlxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Uses the SDK from start to end through its public surface:
 * Example &lt;identity file&gt; &lt;storage folder&gt; &lt;server URL&gt;
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Any count other than exactly three arguments prints the usage and returns before any
        // file is read.
        if (args.length != 3) {
            System.out.println("usage: Example <identity file> <storage folder> <server URL>");
            return;
        }
        // This read happens outside the try, so a missing identity file throws an IOException out
        // of main rather than printing a message.
        byte[] identity = Files.readAllBytes(Paths.get(args[0]));
        String storage = args[1];
        try {
            IConnect connect = ConnectFactory.connectCreate(identity, storage, null);
            System.out.println("Client " + connect.getHostID() + " keeps its files in " + connect.getStoragePath());

            IProduct product = ProductFactory.productCreate(connect, "{EXAMPLE}", "1.0", "1033", null, args[2]);
            // Registration is skipped when the product code is already known, so a rerun does not
            // register it again.
            if (!connect.isProductRegistered(product.getCode())) {
                connect.registerProduct(product);
            }
            product.getProfile().set("Example", "edition", "standard");

            for (INotification notification : product.getNotifications()) {
                System.out.println("Notification " + notification.getId() + ": " + notification.getTitle());
                if (notification instanceof INotificationUpdate) {
                    System.out.println("  downloaded " + ((INotificationUpdate) notification).download(storage, null, null, null));
                }
            }

            IInstrumentationEvent event = InstrumentationEventFactory.instrumentationEventCreate("Example", "started", "1", product);
            event.addDataDictionaryItem("java.version", System.getProperty("java.version"));
            event.upload(connect, product);
            System.out.println("Instrumentation event sent");

            // writeString creates or replaces the report in the storage folder; if that folder
            // does not exist, the IOException also escapes the catch.
            Path report = Files.writeString(Paths.get(storage, "example-report.txt"), "Example report\n");
            IFileUploadEventRequest upload = FileUploadEventFactory.fileUploadEventCreate(product, report.toString(), "report", null, "pages", 1);
            HashMap<String, HashMap<String, Boolean>> results = product.handleEvent(upload, null, null);
            System.out.println("Upload results: " + results);
        } catch (FlxException e) {
            System.out.println(e.getMessage());
        }
    }
}
