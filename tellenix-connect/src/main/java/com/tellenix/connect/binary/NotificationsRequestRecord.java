package com.tellenix.connect.binary;

import com.tellenix.connect.client.Connect;
import com.tellenix.connect.client.Product;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.signer.Signer;
import com.sun.jna.Platform;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Used to construct a fully formed Notifications Check packet which can be
 * sent to the TelleNix Connect server.
 */
public class NotificationsRequestRecord extends RequestRecordFnc {

    /**
     * Create a new NotificationsRequestRecord object.
     *
     * @param connect The Connect object associated with the Notifications
     *                check request.
     * @param product The Product object associated with the Notifications
     *                check request.
     * @param signer  Signer object used to sign the Notifications Check
     *                request
     * @throws FlxException is thrown when the passed parameters are not
     *                      sufficient to construct a valid request.
     */
    public NotificationsRequestRecord(final Connect connect, final Product product, final Signer signer)
        throws FlxException {
        super(connect, product, signer, SharedConstants.PropMessageType.NOTIFICATIONS_REQ);

        try {
            File pinFile = null;
            String filename = product.getTestUpdatePinFilename();
            String filepath;
            boolean found = false;
            // Locations are tried in order and the first existing file wins; other platforms go
            // straight to the storage folder.
            if (Platform.isWindows()) {
                if ((filepath = com.tellenix.connect.client.Utils.getFullFilePath(product, "<WINDOWSROOT>" + File.separator + filename))
                    != null) {
                    pinFile = new File(filepath);
                    found = pinFile.exists();
                }
                if (!found && (filepath = com.tellenix.connect.client.Utils.getFullFilePath(product, "<MYDOCUMENTS>" + File.separator + filename))
                    != null) {
                    pinFile = new File(filepath);
                    found = pinFile.exists();
                }
            }
            else if (Platform.isLinux()) {
                pinFile = new File(File.separator + filename);
                found = pinFile.exists();
                if (!found) {
                    pinFile = new File(System.getProperty("user.home") + File.separator + filename);
                    found = pinFile.exists();
                }
                if (!found && (filepath = com.tellenix.connect.client.Utils.getFullFilePath(product, "<LD_LIBRARY_PATH>" + File.separator + filename))
                    != null) {
                    pinFile = new File(filepath);
                    found = pinFile.exists();
                }
            }
            // Also reached on Windows when both lookups fail, so pinFile is never null past this
            // point.
            if (!found) {
                // Fall back to the storage folder; a missing file ends up in the warning below
                pinFile = new File(connect.getStoragePath() + File.separator + filename);
            }

            if (pinFile != null) {
                try (FileReader fr = new FileReader(pinFile)) {
                    // Only the first 4 characters are used; a shorter file leaves NUL characters
                    // in the remaining slots of the PIN.
                    char[] buf = new char[4];
                    fr.read(buf, 0, 4);
                    String pin = new String(buf);
                    getPropertyMap().setStringValue(SharedConstants.PropName.NOTIFICATION_TEST_UPDATE_PIN, pin);
                }
            }
        }
        catch (IOException e) {
            product.log(Level.WARNING, product.getStrings().getWarDescNoTestUpdatePin());
        }
    }

}
