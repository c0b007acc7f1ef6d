package com.tellenix.connect.client;

import com.tellenix.connect.client.archive.UpdateArchive;
import com.tellenix.connect.client.interfaces.INotification;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Evaluates the condition items of a notification. Each item has a type (Strings.NOTIF_COND_*),
 * an operation and up to three parameters; the value the type reads from this client is compared
 * with a parameter by the operation. Registry, patch, file version and script conditions read
 * Windows and are false elsewhere.
 */
public class NotificationConditions {
    /** Operations; 10 and 11 are not used. */
    public static final int OP_EQUAL = 0;
    public static final int OP_NOT_EQUAL = 1;
    public static final int OP_LESS = 2;
    public static final int OP_LESS_OR_EQUAL = 3;
    public static final int OP_GREATER = 4;
    public static final int OP_GREATER_OR_EQUAL = 5;
    public static final int OP_EXISTS = 6;
    public static final int OP_NOT_EXISTS = 7;
    public static final int OP_CONTAINS = 8;
    public static final int OP_NOT_CONTAINS = 9;
    /** The client's segment (0-9999) falls in the first p1 percent. */
    public static final int OP_PERCENTAGE = 12;
    /** The script decides; its exit code 0 means true. */
    public static final int OP_SCRIPT = -1;

    /**
     * Parameters by type: REGEXISTS key, value name (empty for the key's default); REGVALUE key,
     * value name, value; PATCH patch id; PRODUCT-CHECK product code and, optionally, the version
     * its registration is compared with; FILEEXISTS path; FILEDATE path, yyyy-MM-dd; FILEVERSION
     * path, version; PROFILE group, name, value; M-PLATFORM platform; M-ARCH architecture; LOCALE
     * locale; PERCENTAGE percent; CHECK-FILES-ARE-SYNCED target folder of the notification's
     * archive; WIN-VBSCRIPT script text. ACCEPT-FILE-SYNC holds, since this client installs
     * file-sync packages. Paths may hold the placeholders of Utils.getFullFilePath.
     *
     * @return whether the condition holds; an unknown type, or one that cannot be read, is false
     */
    public static boolean validateItem(Product product, String type, int op, String p1, String p2, String p3, INotification notification) {
        Strings s = product.getStrings();
        boolean result;
        try {
            if (type.equalsIgnoreCase(s.NOTIF_COND_REG_EXISTS)) {
                // An empty value name becomes null, which reads the key's default value.
                result = holds(op, findRegistryValue(p1, p2 == null || p2.isEmpty() ? null : p2) != null);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_REG_VALUE)) {
                result = compare(op, findRegistryValue(p1, p2), p3);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_PATCH)) {
                String patches = Platform.isWindows() ? Utils.executeCommand("wmic qfe get HotFixID", product) : null;
                result = holds(op, patches != null && patches.toUpperCase().contains(p1.toUpperCase()));
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_PRODUCT_CHECK)) {
                // The product code is uppercased to find its entry in the product config file.
                String version = XMLParser.read(product.getConnect().getProductConfigFile(), s.XML_COLLECTION_NAME_PRODUCT,
                        p1.toUpperCase(), s.XML_CONFIG_GROUP_PRODUCT_ID, s.XML_CONFIG_NAME_VERSION);
                // Without p2, only the presence of the registration is tested.
                result = p2 == null || p2.isEmpty() ? holds(op, version != null) : compare(op, version, p2);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_FILE_EXISTS)) {
                result = holds(op, file(product, p1).exists());
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_FILE_DATE)) {
                File file = file(product, p1);
                // The modification date is taken in UTC as yyyy-MM-dd. compareValues splits it on
                // '-', so "2023-12-31" is less than "2024-01-05". A missing file gives null.
                result = compare(op, file.exists() ? Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC).toLocalDate().toString() : null, p2);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_FILE_VERSION)) {
                result = compare(op, Platform.isWindows() ? Utils.executeCommand("powershell -NoProfile -Command \"(Get-Item '"
                        + file(product, p1) + "').VersionInfo.FileVersion\"", product) : null, p2);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_PROFILE)) {
                result = compare(op, product.getProfile().get(p1, p2), p3);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_PLATFORM)) {
                result = compare(op, product.getPlatform(), p1);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_ARCH)) {
                result = compare(op, System.getProperty("os.arch"), p1);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_LOCALE)) {
                result = compare(op, Locale.getDefault().toString(), p1);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_PERCENTAGE)) {
                // The operation is ignored here. With p1 "25", segments 0 to 2499 pass, which is
                // 25 of every 100.
                result = ((Profile) product.getProfile()).getSegment() < Double.parseDouble(p1) * 100;
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_ACCEPT_FILE_SYNC)) {
                result = holds(op, true);
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_CHECK_FILES_SYNCED)) {
                // Holds when this extract run into p1 ends without interruption.
                UpdateArchive archive = new UpdateArchive(notification.getDownloadUrl(), p1, product, notification);
                archive.extract(null, true);
                result = holds(op, !archive.isInterrupted());
            } else if (type.equalsIgnoreCase(s.NOTIF_COND_WIN_VBSCRIPT)) {
                // The operation is ignored here; only the script's exit code decides.
                result = Platform.isWindows() && runScript(p1);
            } else {
                result = false;
            }
        } catch (Exception e) {
            product.log(Level.WARNING, e.getMessage());
            result = false;
        }
        if (!result) {
            product.log(Level.INFO, s.WARNING_DESC_NOTIF_COND_FAILED + notification.getId() + " (" + type + ")");
        }
        return result;
    }

    /**
     * Reads a value of a Windows registry key ("HKCU\\..." form) with reg.exe; a null name reads
     * the key's default value. Null when not on Windows.
     *
     * @throws IOException when the key or value is missing or cannot be read
     */
    public static String getRegistryValue(String key, String name) throws IOException {
        if (!Platform.isWindows()) {
            return null;
        }
        Process process = new ProcessBuilder(name == null ? new String[] {"reg", "query", key, "/ve"}
                : new String[] {"reg", "query", key, "/v", name}).redirectErrorStream(true).start();
        // stderr is merged into stdout, so reg's error text ends up in the IOException below.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A value line reads "<name>    <REG_type>    <data>"; reg prints none when the key or value is missing.
        for (String line : output.split("\\R")) {
            // The split is on exactly four spaces with a limit of 3, so data that contains four
            // spaces stays whole. "Path    REG_SZ    C:\x" gives the three fields Path, REG_SZ and
            // C:\x. Empty data gives two fields and reads as "".
            String[] fields = line.trim().split(" {4}", 3);
            if (fields.length >= 2 && fields[1].startsWith("REG_")) {
                return fields.length == 3 ? fields[2] : "";
            }
        }
        throw new IOException(key + (name == null ? "" : "\\" + name) + ": " + output.trim());
    }

    /** The registry value, or null when it is missing or cannot be read. */
    static String findRegistryValue(String key, String name) {
        try {
            return getRegistryValue(key, name);
        } catch (IOException e) {
            return null;
        }
    }

    private static File file(Product product, String path) {
        String fullPath = Utils.getFullFilePath(product, path);
        // A path that cannot be resolved becomes File(""), which does not exist.
        return new File(fullPath == null ? "" : fullPath);
    }

    /** A yes-or-no condition: the negative operations ask that it does not hold. */
    private static boolean holds(int op, boolean value) {
        // For example, OP_NOT_EXISTS with value true gives false. Every other operation passes the
        // value through unchanged.
        return (op == OP_NOT_EXISTS || op == OP_NOT_EQUAL) != value;
    }

    /**
     * Compares the client's value (null when absent) with the expected one: versions and numbers
     * part by part, other text without regard to case.
     */
    private static boolean compare(int op, String actual, String expected) {
        if (op == OP_EXISTS || op == OP_NOT_EXISTS) {
            return holds(op, actual != null);
        }
        // For every operation other than the exists pair, a missing value on either side is false,
        // including for OP_NOT_EQUAL.
        if (actual == null || expected == null) {
            return false;
        }
        if (op == OP_CONTAINS || op == OP_NOT_CONTAINS) {
            return (op == OP_NOT_CONTAINS) != actual.toLowerCase().contains(expected.toLowerCase());
        }
        int c = compareValues(actual.trim(), expected.trim());
        switch (op) {
        case OP_EQUAL: return c == 0;
        case OP_NOT_EQUAL: return c != 0;
        case OP_LESS: return c < 0;
        case OP_LESS_OR_EQUAL: return c <= 0;
        case OP_GREATER: return c > 0;
        case OP_GREATER_OR_EQUAL: return c >= 0;
        default: return false;
        }
    }

    private static int compareValues(String a, String b) {
        // Digits separated by '.' or '-' compare numerically part by part, and missing parts count
        // as 0. So "1.2" equals "1.2.0", and "1.10" is greater than "1.9". Any other text, such as
        // "1.2a", compares as case-insensitive text.
        String number = "\\d+([.-]\\d+)*";
        if (!a.matches(number) || !b.matches(number)) {
            return a.compareToIgnoreCase(b);
        }
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A part longer than a long throws NumberFormatException, which validateItem turns
            // into false.
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static boolean runScript(String script) throws IOException, InterruptedException {
        // The script goes to a temporary file because cscript reads scripts from files. The
        // finally block removes the file whatever the outcome.
        File file = File.createTempFile("condition", ".vbs");
        try {
            Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
            return new ProcessBuilder("cscript", "//nologo", file.getPath()).start().waitFor() == 0;
        } finally {
            file.delete();
        }
    }
}
