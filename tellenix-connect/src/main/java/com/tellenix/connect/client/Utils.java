package com.tellenix.connect.client;

import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.platform.PlatformConstants;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.logging.Level;

/**
 * Helpers shared by the client: platform detection, the publisher identity check, running a
 * command, hex decoding and the expansion of path placeholders.
 */
public class Utils {

    /**
     * Returns the name of the platform bit (PlatformConstants) that licenses the platform this
     * client runs on; FNE_JAVA when no more precise bit applies.
     */
    public static String autoDetectPlatform() {
        // Android is tested before the desktop systems, so an Android device never gets a desktop
        // bit.
        if (Platform.isAndroid()) {
            return Platform.isARM() ? "FNE_ANDROID_ARM" : "FNE_ANDROID_X86";
        }
        if (Platform.isWindows()) {
            return Platform.is64Bit() ? "FNE_JAVA_WIN_X64" : "FNE_JAVA_WIN_X86";
        }
        if (Platform.isMac()) {
            return "FNE_JAVA_OSX_UNIVERSAL";
        }
        if (Platform.isLinux()) {
            // ARM and PPC are tested before word size, so a 64-bit ARM Linux host gets
            // FNE_LINUX_ARM, not FNE_JAVA_LINUX_X64.
            if (Platform.isARM()) {
                return "FNE_LINUX_ARM";
            }
            if (Platform.isPPC()) {
                return "FNE_LINUX_PPC";
            }
            return Platform.is64Bit() ? "FNE_JAVA_LINUX_X64" : "FNE_JAVA_LINUX_X86";
        }
        if (Platform.isSolaris()) {
            return Platform.is64Bit() ? "FNE_JAVA_SOLARIS_SPARC64" : "FNE_JAVA_SOLARIS_SPARC32";
        }
        return "FNE_JAVA";
    }

    /**
     * Checks that the identity licenses the platform, then that it has not expired.
     *
     * @throws SignerException flxErr.pubKey.noPlatformLicense when the platform's bit is not set
     *                         in the identity, flxErr.pubKey.expired when its expiry date is past
     */
    public static void validateIdentity(PublisherIdentityRecord identity, String platform) throws SignerException {
        // A platform name found in neither enum leaves this false, so it is refused like an
        // unlicensed one.
        boolean licensed = false;
        for (PlatformConstants.PlatformBits1 bit : PlatformConstants.PlatformBits1.values()) {
            // The loop never breaks, and a match in either bit set is enough.
            licensed |= bit.name().equals(platform) && (identity.getPlatformBits1() & bit.getLongId()) != 0;
        }
        for (PlatformConstants.PlatformBits2 bit : PlatformConstants.PlatformBits2.values()) {
            licensed |= bit.name().equals(platform) && (identity.getPlatformBits2() & bit.getLongId()) != 0;
        }
        if (!licensed) {
            throw new SignerException("flxErr.pubKey.noPlatformLicense");
        }
        // The license is checked first, so an expired identity without the bit reports
        // noPlatformLicense. Expiry on today's date still passes.
        if (identity.getExpiryDate().isBefore(LocalDate.now())) {
            throw new SignerException("flxErr.pubKey.expired");
        }
    }

    /**
     * Runs a command line through the platform's shell and returns its trimmed output; null when
     * there is no command, it cannot run or it exits with an error.
     */
    public static String executeCommand(String command, Product product) {
        if (command == null) {
            return null;
        }
        String[] shell = Platform.isWindows() ? new String[] {"cmd", "/c", command} : new String[] {"/bin/sh", "-c", command};
        try {
            // Error output is merged into standard output, so it is part of the returned text.
            Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            // All output is read before waitFor, so a command that fills the pipe cannot block the
            // wait.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (process.waitFor() != 0) {
                product.log(Level.INFO, product.getStrings().INFO_DESC_COMMAND_FAILED + command);
                return null;
            }
            return output;
        } catch (IOException | InterruptedException e) {
            product.log(Level.INFO, product.getStrings().INFO_DESC_COMMAND_FAILED + command);
            return null;
        }
    }

    /**
     * Decodes a hex string, two digits a byte; an odd length throws StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String hex) {
        // The length is rounded up, so an odd length reaches the missing last digit and throws.
        // For example, "0aFF" gives {0x0A, (byte) 0xFF}.
        byte[] bytes = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Expands the placeholders &lt;WINDOWSROOT&gt;, &lt;MYDOCUMENTS&gt; and &lt;LD_LIBRARY_PATH&gt;
     * (its first folder) in a path; returns null when a placeholder cannot be resolved here.
     */
    public static String getFullFilePath(Product product, String path) {
        if (path == null) {
            return null;
        }
        if (path.contains("<WINDOWSROOT>")) {
            String root = Platform.isWindows() ? System.getenv("SystemRoot") : null;
            if (root == null) {
                return null;
            }
            // Every occurrence is replaced. Placeholders are expanded in this order, so a later
            // one inside an earlier value is expanded too.
            path = path.replace("<WINDOWSROOT>", root);
        }
        if (path.contains("<MYDOCUMENTS>")) {
            String documents = Platform.isWindows() ? NotificationConditions.findRegistryValue(
                    "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders", "Personal") : null;
            if (documents == null) {
                return null;
            }
            path = path.replace("<MYDOCUMENTS>", documents);
        }
        if (path.contains("<LD_LIBRARY_PATH>")) {
            String libraryPath = System.getenv("LD_LIBRARY_PATH");
            if (libraryPath == null || libraryPath.isEmpty()) {
                return null;
            }
            // Only the first folder is used: "/opt/a:/opt/b" gives "/opt/a".
            path = path.replace("<LD_LIBRARY_PATH>", libraryPath.split(File.pathSeparator)[0]);
        }
        return path;
    }
}
