// Stand-in for the back-office server that the SDK talks to, which cannot be had: own code that
// answers each message type from a plain data file, over HTTP on a loopback port (Jetty does the
// HTTP plumbing).
package com.tellenix.backoffice;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SignedRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The back-office server stand-in.
 * <ul>
 * <li>POST /ClientInterface.asp: one request signed with the client key of the identity; the
 * answer is one record signed with the back-office key. A bad signature, an unknown product or an
 * unknown message type is answered with an ERROR message naming the error; a post is acknowledged
 * with an ERROR message whose error is NONE.</li>
 * <li>GET /&lt;file&gt;: the files folder, with Range requests.</li>
 * <li>POST /upload: a multipart upload (fields token, filename, file) into the uploads folder.</li>
 * </ul>
 * The data file is a properties file; "${server}" in a value stands for this server's URL:
 * <pre>
 * products=ABC,XYZ                       known product codes
 * demographics.allow=true                DEMOGRAPHICS_RSP allow flag
 * demographics.items=FNC:TIMEZONE,FNC:OS DEMOGRAPHICS_RSP requested items
 * upload.destination=ftp://host/in       EVENT_RSP server destination of each file
 * upload.overwrite=1                     EVENT_RSP overwrite value of each file
 * notification.ABC.1.TITLE=New release   a NOTIFICATION_* property of ABC's notification 1
 *                                        (a whole number is sent as an int, other values as text)
 * notification.ABC.1.condition.7.TYPE=M-ARCH      a NOTIFICATION_CONDITION_* property of its
 *                                                 condition item 7 (always text)
 * notification.ABC.1.group.1=7,8         a condition group: the ids of its items
 * </pre>
 * What arrived is kept for in-process callers and printed one line per request.
 */
public class BackOfficeServer {

    /** One request that arrived, with the message and what it was answered. */
    public static final class Received {
        public final String type;
        public final String product;
        public final String url;
        public final Record.PropertyMap message;
        public final String answer;

        Received(String type, String product, String url, Record.PropertyMap message, String answer) {
            this.type = type;
            this.product = product;
            this.url = url;
            this.message = message;
            this.answer = answer;
        }

        @Override
        public String toString() {
            return type + " " + product + " " + url + " -> " + answer;
        }
    }

    private final Properties data = new Properties();
    private final Signer clientSigner;
    private final Signer backOfficeSigner;
    private final File files;
    private final File uploads;
    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private final AtomicInteger transactions = new AtomicInteger(1000);
    private Server server;
    private String url;

    public BackOfficeServer(byte[] identity, File dataFile, File files, File uploads) throws IOException, FlxException {
        PublisherIdentityRecord publisherIdentity = new PublisherIdentityRecord();
        publisherIdentity.parseAll(new ByteArrayInputStream(identity));
        this.clientSigner = SignerFactory.getInstance(publisherIdentity, SignerFactory.SignatureType.CLIENT);
        this.backOfficeSigner = SignerFactory.getInstance(publisherIdentity, SignerFactory.SignatureType.BACK_OFFICE);
        try (InputStream in = Files.newInputStream(dataFile.toPath())) {
            data.load(in);
        }
        this.files = files;
        this.uploads = uploads;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the port. */
    public int start(int port) throws Exception {
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.setResourceBase(files.getAbsolutePath());
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                byte[] answer = answer(request.getInputStream().readAllBytes(), request.getRequestURL().toString());
                response.setContentType("application/octet-stream");
                response.getOutputStream().write(answer);
            }
        }), "/ClientInterface.asp");
        ServletHolder upload = new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
                try (InputStream in = request.getPart("file").getInputStream()) {
                    String name = Paths.get(request.getParameter("filename")).getFileName().toString();
                    Files.copy(in, new File(uploads, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    keep(new Received("UPLOAD", null, request.getRequestURL() + "?token=" + request.getParameter("token"), null, name));
                } catch (Exception e) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
                }
            }
        });
        upload.getRegistration().setMultipartConfig(new MultipartConfigElement(uploads.getAbsolutePath()));
        context.addServlet(upload, "/upload");
        ServletHolder folder = new ServletHolder("files", DefaultServlet.class);
        folder.setInitParameter("dirAllowed", "false");
        context.addServlet(folder, "/");
        server.setHandler(context);
        server.start();
        int actualPort = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        url = "http://127.0.0.1:" + actualPort;
        return actualPort;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** This server's URL, to be given to a product as its notification server. */
    public String getUrl() {
        return url;
    }

    public List<Received> getReceived() {
        return received;
    }

    /** The messages of a type that arrived, oldest first. */
    public List<Record.PropertyMap> messages(PropMessageType type) {
        List<Record.PropertyMap> messages = new ArrayList<Record.PropertyMap>();
        for (Received r : received) {
            if (type.name().equals(r.type)) {
                messages.add(r.message);
            }
        }
        return messages;
    }

    private void keep(Received r) {
        received.add(r);
        System.out.println("back office: " + r);
    }

    private String value(String key) {
        String value = data.getProperty(key);
        return value == null ? null : value.replace("${server}", url).trim();
    }

    private List<String> list(String key) {
        String value = value(key);
        return value == null || value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    byte[] answer(byte[] body, String requestUrl) {
        Record record = new Record();
        Record.PropertyMap request = null;
        PropMessageType type = null;
        String product = null;
        SignedRecord reply;
        try {
            record.parseAll(body);
            if (record.getRecordCount() == 1) {
                request = record.getProperties(0);
                type = messageType(request.getIntValue(PropName.MESSAGE_TYPE));
                Record.PropertyMap identification = request.getStructValue(PropName.PRODUCT_IDENTIFICATION);
                product = identification == null ? null : identification.getStringValue(PropName.PRODUCT_CODE);
            }
        } catch (FlxException e) {
            request = null;
        }
        if (request == null || !record.hasAnySignatures(PropSigSource.CLIENT) || !record.isSignatureValid(clientSigner)) {
            reply = error(BackOfficeServerError.INVALID_SIGNATURE, "The request is not signed by the client of this identity.");
        } else if (!list("products").contains(product)) {
            reply = error(BackOfficeServerError.UNKNOWN_PRODUCT, "Unknown product " + product + ".");
        } else if (type == PropMessageType.DEMOGRAPHICS_REQ) {
            reply = demographics();
        } else if (type == PropMessageType.NOTIFICATIONS_REQ) {
            reply = notifications(product);
        } else if (type == PropMessageType.EVENT_REQ) {
            reply = event(request);
        } else if (type == PropMessageType.PROFILEDATA_POST || type == PropMessageType.INSTRUMENTATION_POST || type == PropMessageType.STATUSLOG) {
            reply = error(BackOfficeServerError.NONE, null);
        } else {
            reply = error(BackOfficeServerError.UNSUPPORTED_MESSAGE, "Unsupported message type.");
        }
        try {
            byte[] answer = reply.getBytes();
            keep(new Received(type == null ? "UNKNOWN" : type.name(), product, requestUrl, request, describe(reply)));
            return answer;
        } catch (FlxException e) {
            throw new IllegalStateException("The back-office key cannot sign: " + e.getMessage());
        }
    }

    private static PropMessageType messageType(int id) {
        for (PropMessageType type : PropMessageType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    private static String describe(SignedRecord reply) {
        Record.PropertyMap map = reply.getPropertyMap();
        PropMessageType type = messageType(map.getIntValue(PropName.MESSAGE_TYPE));
        return type == PropMessageType.ERROR ? "ERROR " + BackOfficeServerError.values()[map.getIntValue(PropName.ERROR)] : type.name();
    }

    private SignedRecord signed(PropMessageType type) {
        SignedRecord reply = new SignedRecord(backOfficeSigner, type);
        reply.setSignatureSource(PropSigSource.BACK_OFFICE);
        return reply;
    }

    private SignedRecord error(BackOfficeServerError error, String detail) {
        SignedRecord reply = signed(PropMessageType.ERROR);
        reply.getPropertyMap().setIntValue(PropName.ERROR, error.ordinal());
        if (detail != null) {
            Record.PropertyMap statusList = new Record.PropertyMap();
            statusList.addStringValue(PropName.STATUS_ITEM, detail);
            reply.getPropertyMap().setStructValue(PropName.STATUS_LIST, statusList);
        }
        return reply;
    }

    private SignedRecord demographics() {
        SignedRecord reply = signed(PropMessageType.DEMOGRAPHICS_RSP);
        Record.PropertyMap demographics = new Record.PropertyMap();
        demographics.setStringValue(PropName.DEMOGRAPHICS_ALLOW, String.valueOf("true".equals(value("demographics.allow"))));
        for (String name : list("demographics.items")) {
            Record.PropertyMap item = new Record.PropertyMap();
            item.setStringValue(PropName.DEMOGRAPHICS_NAME, name);
            demographics.addStructValue(PropName.DEMOGRAPHICS_ITEM, item);
        }
        reply.getPropertyMap().setStructValue(PropName.DEMOGRAPHICS, demographics);
        return reply;
    }

    private SignedRecord notifications(String product) {
        SignedRecord reply = signed(PropMessageType.NOTIFICATIONS_RSP);
        Record.PropertyMap collection = new Record.PropertyMap();
        String prefix = "notification." + product + ".";
        for (int number : numbers(prefix)) {
            String base = prefix + number + ".";
            Record.PropertyMap item = new Record.PropertyMap();
            Record.PropertyMap conditions = new Record.PropertyMap();
            Record.PropertyMap items = new Record.PropertyMap();
            for (String key : new TreeSet<String>(data.stringPropertyNames())) {
                if (!key.startsWith(base)) {
                    continue;
                }
                String[] parts = key.substring(base.length()).split("\\.");
                if (parts.length == 1) {
                    String value = value(key);
                    PropName name = PropName.valueOf("NOTIFICATION_" + parts[0]);
                    if (value.matches("-?\\d{1,9}")) {
                        item.setIntValue(name, Integer.parseInt(value));
                    } else {
                        item.setStringValue(name, value);
                    }
                } else if (parts[0].equals("group")) {
                    Record.PropertyMap group = new Record.PropertyMap();
                    for (String id : list(key)) {
                        group.addStringValue(PropName.NOTIFICATION_CONDITION_ITEM_ID, id);
                    }
                    conditions.addStructValue(PropName.NOTIFICATION_CONDITION_GROUP, group);
                }
            }
            for (int id : numbers(base + "condition.")) {
                Record.PropertyMap condition = new Record.PropertyMap();
                condition.setStringValue(PropName.NOTIFICATION_CONDITION_ID, String.valueOf(id));
                for (String field : new String[] {"TYPE", "OPERATION", "PARAM1", "PARAM2", "PARAM3"}) {
                    condition.setStringValue(PropName.valueOf("NOTIFICATION_CONDITION_" + field), value(base + "condition." + id + "." + field));
                }
                items.addStructValue(PropName.NOTIFICATION_CONDITION_ITEM, condition);
            }
            if (!items.isEmpty()) {
                conditions.setStructValue(PropName.NOTIFICATION_CONDITION_COLLECTION, items);
                item.setStructValue(PropName.NOTIFICATION_CONDITIONS, conditions);
            }
            collection.addStructValue(PropName.NOTIFICATION_ITEM, item);
        }
        reply.getPropertyMap().setStructValue(PropName.NOTIFICATION_COLLECTION, collection);
        return reply;
    }

    /** The numbers that follow the prefix in the data's keys, in order. */
    private TreeSet<Integer> numbers(String prefix) {
        TreeSet<Integer> numbers = new TreeSet<Integer>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                numbers.add(Integer.parseInt(key.substring(prefix.length()).split("\\.")[0]));
            }
        }
        return numbers;
    }

    /** A file upload event gets its transaction ids and destinations; a result event is kept. */
    private SignedRecord event(Record.PropertyMap request) {
        SignedRecord reply = signed(PropMessageType.EVENT_RSP);
        for (Record.PropertyMap event : request.getStructValues(PropName.EVENT_DATA)) {
            if (event.getIntValue(PropName.EVENT_DATA_TYPE) != PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId()) {
                return error(BackOfficeServerError.NONE, null);
            }
            Record.PropertyMap answer = new Record.PropertyMap();
            answer.setIntValue(PropName.EVENT_DATA_TYPE, PropName.EVENT_DATA_TYPE_FILEUPLOAD.getId());
            for (int i = 0; i < event.getStructValues(PropName.FILEUPLOAD_INFO).length; i++) {
                Record.PropertyMap file = new Record.PropertyMap();
                file.setIntValue(PropName.FILEUPLOAD_TRANSACTIONID, transactions.incrementAndGet());
                file.setStringValue(PropName.FILEUPLOAD_DEST_SERVER, value("upload.destination"));
                file.setIntValue(PropName.FILEUPLOAD_OVERWRITE, Integer.parseInt(data.getProperty("upload.overwrite", "0").trim()));
                answer.addStructValue(PropName.FILEUPLOAD_INFO, file);
            }
            reply.getPropertyMap().addStructValue(PropName.EVENT_DATA, answer);
        }
        return reply;
    }

    /** BackOfficeServer &lt;port&gt; &lt;identity file&gt; &lt;data file&gt; &lt;files folder&gt; &lt;uploads folder&gt; */
    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.out.println("usage: BackOfficeServer <port> <identity file> <data file> <files folder> <uploads folder>");
            return;
        }
        new File(args[3]).mkdirs();
        new File(args[4]).mkdirs();
        BackOfficeServer backOffice = new BackOfficeServer(Files.readAllBytes(Paths.get(args[1])), new File(args[2]), new File(args[3]), new File(args[4]));
        backOffice.start(Integer.parseInt(args[0]));
        System.out.println("back office: listening at " + backOffice.getUrl());
        backOffice.server.join();
    }
}
