package com.tellenix.connect.client;

import com.tellenix.connect.binary.DemographicsRequestRecord;
import com.tellenix.connect.binary.DemographicsResponseRecord;
import com.tellenix.connect.binary.ProfilePostRecord;
import com.tellenix.connect.client.interfaces.IProfile;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Record;
import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.logging.Level;

/**This class encapsulates all operations related to application profile of the client product.
 */
public class Profile implements IProfile
{
    /**
     * Creates a profile that reads and writes the product profile to and from the profile XML storage file.
     * @param connect  Connect instance corresponding to this job
     * @param product  Product instance corresponding to this job
     * @throws FlxException 
     */
    public Profile(Connect connect, Product product) throws FlxException
    {
        // The null check on product comes before strings is assigned, so this throw reads strings
        // while it is still null and fails with a NullPointerException rather than the
        // ValueMissingException.
        if (product == null)
        {
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PRODUCT_OBJECT, product);
        }

        // Every later message and XML key depends on strings, so this must run before any logging
        // or call to get or set.
        strings = product.getStrings();

        if (connect == null)
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_CONNECT_OBJECT);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_CONNECT_OBJECT, connect);
        }

        demographics = new DemographicsRequestInfo();

        this.product = product;
        this.connect = connect;
        // The profile file is one per product code inside the connect storage directory, so two
        // products sharing a storage path keep separate files.
        storagePath = connect.getStoragePath() + File.separator + product.getCode() + strings.FILEEXT_PROFILE;

        // Check if Server Demographics is allowed by the client.
        String allowDem = null;
        // A read failure is logged and treated like an absent setting, so construction still
        // succeeds when the profile file is unreadable.
        try
        {
            allowDem = get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_ALLOW_DEM);
        }
        catch (FlxException ex)
        {
            product.log(Level.FINE, strings.ERROR_DESC_PROFILE_DATA_RETRIEVAL_FAILURE + " " + strings.XML_CONFIG_GROUP_DEFAULT + " " + strings.XML_CONFIG_NAME_ALLOW_DEM);
        }

        // Demographics default to allowed when no setting is stored. Any stored value other than
        // the exact string "true", including "TRUE", disables them.
        if (allowDem == null)
        {
            demographicsAllowed = true;
        }
        else
        {
            if (allowDem.equals("true"))
            {
                demographicsAllowed = true;
            }
            else
            {
                demographicsAllowed = false;
            }

        }

        // Add segment entry if absent
        String segmentValue = null;
        try
        {
            segmentValue = get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_SEGMENT);
        }
        catch (FlxException ex)
        {
            product.log(Level.FINE, strings.ERROR_DESC_PROFILE_DATA_RETRIEVAL_FAILURE + " " + strings.XML_CONFIG_GROUP_DEFAULT + " " + strings.XML_CONFIG_NAME_SEGMENT);
        }

        // The segment is created once and stored, so a client keeps the same segment across runs.
        // A new value lies in 0 to 9999, for example 4821.
        if (segmentValue == null)
        {
            segment = new Random().nextInt(10000);
            set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_SEGMENT, Integer.toString(segment));
        }
        else
        {
            // A stored value that is not a valid integer makes parseInt throw
            // NumberFormatException out of the constructor.
            segment = Integer.parseInt(segmentValue);
        }
    }

    /**
     * Stores a custom property and marks it as pending upload.
     * 
     * @param group The group name under which custom properties are stored.
     * @param name The custom property name
     * @param value The custom property value
     * @throws FlxException 
     */
    public void set(String group, String name, String value) throws FlxException
    {
        if (group == null || group.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_GROUP);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_GROUP, group);
        }
        else if (name == null || name.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_NAME);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_NAME, name);
        }
        else if (value == null || value.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_VALUE);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_VALUE, value);
        }

        try
        {
            String storedValue = get(group, name);

            // Writing happens only when the value changes, so setting the same value again does
            // not re-mark the entry as pending with status "1".
            if (!value.equals(storedValue))
            {
                XMLParser.write(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), group, name, "1", value);
            }
        }
        catch (FlxException ex)
        {
            // A missing profile file is not an error here: the write goes ahead and is expected to
            // create the entry. The match is on the exact message text.
            if (ex.getMessage().equals("flxConnectErr.fileNotFound"))
            {
                XMLParser.write(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), group, name, "1", value);
            }
            else
            {
                product.log(Level.SEVERE, ex.getMessage());
                throw new FlxException(ex);
            }
        }
    }

    /**
     * Retrieves the custom properties for a given custom property name from the specified group. If the value is not present for the given name under the specified group then method returns null.  
     * 
     * @param group The group name under which custom properties are found
     * @param name The name of custom property whose value is required
     * @throws FlxException 
     */
    @Override
    public String get(String group, String name) throws FlxException
    {
        // Group and name are checked in that order, so when both are missing only the group is
        // reported.
        if (group == null || group.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_GROUP);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_GROUP, group);
        }
        else if (name == null || name.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_NAME);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_NAME, name);
        }

        try
        {
            return XMLParser.read(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), group, name);
        }
        catch (FlxException ex)
        {
            // A missing file is logged and falls through to return null, so callers see "no value"
            // rather than an exception. Other read errors are rethrown.
            if (ex.getMessage().equals("flxConnectErr.fileNotFound"))
            {
                product.log(Level.SEVERE, ex.getMessage());
            }
            else
            {
                product.log(Level.SEVERE, ex.getMessage());
                throw new FlxException(ex);
            }
        }

        return null;
    }

    /**
     * Removes the custom properties for the given custom property name from the specified group 
     * @param group The group name under which custom properties are found
     * @param name The name of custom property whose entry must be removed
     * @throws FlxException 
     */
    public void removeItem(String group, String name) throws FlxException
    {
        if (group == null || group.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_GROUP);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_GROUP, group);
        }
        else if (name == null || name.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_NAME);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_NAME, name);
        }

        XMLParser.delete(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), group, name);
    }

    /**
     * Removes all the custom properties of the given group from the profile store.
     * 
     * @param group The group name under which custom properties must be removed
     */
    public void removeGroup(String group) throws FlxException
    {
        if (group == null || group.isEmpty())
        {
            product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_PROFILE_CONFIG_GROUP);
            throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_PROFILE_CONFIG_GROUP, group);
        }

        // Passing a null name asks XMLParser to delete every entry in the group.
        XMLParser.delete(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), group, null);
    }

    /**
     * Posts the custom properties to the server. After a successful response, all profile entries with a status of 'Pending' are marked as sent.
     *  
     * @param force If set to true, entries are uploaded regardless of their status
     * @throws FlxException 
     */
    public void upload(boolean force) throws FlxException
    {
        Collection<ProfileEntry> entryList = new ArrayList<ProfileEntry>();

        ArrayList<XMLEntry> entries = XMLParser.readAll(storagePath);

        for (XMLEntry entry : entries)
        {
            if (!force)
            {
                // Without force, only entries with status "1" (pending) are sent. Entries with
                // status "0" or no status are skipped.
                if (entry.getStatus() == null || !entry.getStatus().equals("1"))
                {
                    continue;
                }
            }

            // The segment and allow-demographics settings are local state and are never uploaded,
            // even when force is set. The match uses contains, so any name holding those keys as a
            // substring is also skipped.
            if (entry.getGroup().contains(strings.XML_CONFIG_GROUP_DEFAULT) && entry.getName().contains(strings.XML_CONFIG_NAME_SEGMENT)
                    || entry.getGroup().contains(strings.XML_CONFIG_GROUP_DEFAULT) && entry.getName().contains(strings.XML_CONFIG_NAME_ALLOW_DEM))
            {
                continue;
            }

            entryList.add(new ProfileEntry(entry.getGroup(), entry.getName(), entry.getValue()));
        }

        // No request is sent when nothing qualifies, and pending statuses stay unchanged.
        if (entryList.size() > 0)
        {
            ProfilePostRecord request = new ProfilePostRecord(this.connect, this.product, this.connect.getSigner(), entryList);

            byte[] response = ConnectComm.talkToServer(request.getBytes(), this.product);

            //Clear the status of the uploaded values
            this.clearSentStatus(response);
        }
        else
        {
            product.log(Level.FINE, strings.WARNING_DESC_NO_PROFILE_DATA_TO_UPLOAD);
        }
    }

    /**
     * Enables or disables fetching of server demographics. Disabling the feature wipes out server demographics details from the profile store.
     * 
     * @param allowed The server demographics collection is enabled/disabled.
     * @throws FlxException
     */
    public void setDemographicsAllowed(boolean allowed) throws FlxException
    {
        // A call that repeats the current state does nothing, so the store is not rewritten and
        // demographics are not reapplied.
        if (demographicsAllowed != allowed)
        {
            demographicsAllowed = allowed;

            if (allowed)
            {
                set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_ALLOW_DEM, "true");
                // This applies whatever demographics request was last fetched. Until
                // getServerDemographicsRequest runs, that is the default request object made in
                // the constructor.
                applyDemographics();

            }
            else
            {
                // Disable server demographics
                set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_ALLOW_DEM, "false");
                clearDemographics();
            }
        }
    }

    /**
     * Returns whether server demographics status is enabled
     * 
     * @return The status of server demographics.
     */
    public boolean isDemographicsAllowed()
    {
        return demographicsAllowed;
    }

    /**
     * Requests the demographics settings from the server and applies them to the profile.
     * 
     * @throws FlxException
     */
    public void getServerDemographicsRequest() throws FlxException
    {
        DemographicsRequestRecord request = new DemographicsRequestRecord(this.connect, this.product, this.connect.getSigner());

        byte[] response = ConnectComm.talkToServer(request.getBytes(), this.product);

        boolean bSignAvailable = true;
        // The reply is parsed with signature checking enabled before its contents are used.
        Record.PropertyMap responseProps = com.tellenix.connect.binary.Utils.parseResponse(response, this.connect.getBOSSigner(), bSignAvailable);

        DemographicsResponseRecord demResponse = new DemographicsResponseRecord(responseProps);

        demographics = demResponse.processDemographicsResponseRecord(this.product);

        applyDemographics();
    }

    /**
     * Returns the segment number of the current client instance, a random number kept in the profile.
     * 
     * @return An integer representing the segment number. 
     */
    public int getSegment()
    {
        return this.segment;
    }

    /**
     * The response is parsed only to make it throw on a bad reply. Every entry still marked "1" is
     * then set to "0", including any that were skipped by the upload filter.
     */
    private void clearSentStatus(byte[] response) throws FlxException
    {
        com.tellenix.connect.binary.Utils.parseResponse(response, this.connect.getBOSSigner(), false);

        ArrayList<XMLEntry> entries = XMLParser.readAll(storagePath);

        for (XMLEntry entry : entries)
        {
            // Rewriting with status "0" keeps each value but takes it out of the next non-forced
            // upload.
            if (entry.getStatus() != null && entry.getStatus().equals("1"))
            {
                XMLParser.write(storagePath, strings.XML_COLLECTION_NAME_PROFILE, product.getCode(), entry.getGroup(), entry.getName(), "0", entry.getValue());
            }
        }
    }

    /**
     * Each demographic is either written from the local environment or removed, so the store
     * matches what the server last asked for. If the feature is disabled locally or by the server,
     * all of them are cleared.
     */
    private void applyDemographics() throws FlxException
    {
        if (demographicsAllowed)
        {
            if (demographics.isServerDemAllowed())
            {
                // Time Zone
                if (demographics.isTimeZoneRequested())
                {
                    TimeZone tz = TimeZone.getDefault();
                    set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_TIMEZONE, tz.getDisplayName());
                }
                else
                {
                    // The get before removeItem avoids deleting an entry that is not there. A
                    // missing profile file makes get return null, so nothing is removed.
                    if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_TIMEZONE) != null)
                    {
                        removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_TIMEZONE);
                    }
                }

                // Locale
                if (demographics.isLocaleRequested())
                {
                    Locale locale = Locale.getDefault();
                    set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_LOCALE, locale.getDisplayName());
                }
                else
                {
                    if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_LOCALE) != null)
                    {
                        removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_LOCALE);
                    }
                }

                // OS
                if (demographics.isOSRequested())
                {
                    set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS, System.getProperty("os.name"));
                }
                else
                {
                    if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS) != null)
                    {
                        removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS);
                    }
                }

                // OS Details
                if (demographics.isOSDetailReqested())
                {
                    set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS_DETAILS, System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
                }
                else
                {
                    if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS_DETAILS) != null)
                    {
                        removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS_DETAILS);
                    }
                }

                // Browser
                if (demographics.isBrowserRequested())
                {
                    // On Android no browser is detected and any existing browser entry is left as
                    // it is.
                    if (!Platform.isAndroid())
                    {
                        String browser = detectBrowser();

                        set(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER, browser);
                    }
                }
                else
                {
                    if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER) != null)
                    {
                        removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER);
                    }
                }

                // Browser details are not collected
                if (demographics.isBrowserDetailRequested())
                {

                }
            }
            else
            {
                // Clear all server demographics
                clearDemographics();
            }
        }
        else
        {
            // Clear all server demographics
            clearDemographics();
        }
    }

    /**
     * Removes only the five demographic entries. The segment and allow-demographics settings stay.
     */
    private void clearDemographics() throws FlxException
    {
        if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_TIMEZONE) != null)
        {
            removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_TIMEZONE);
        }

        if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_LOCALE) != null)
        {
            removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_LOCALE);
        }

        if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS) != null)
        {
            removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS);
        }

        if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS_DETAILS) != null)
        {
            removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_OS_DETAILS);
        }

        if (get(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER) != null)
        {
            removeItem(strings.XML_CONFIG_GROUP_DEFAULT, strings.XML_CONFIG_NAME_DEM_BROWSER);
        }
    }

    // Runs the command and returns the last non-empty output line, or null on failure
    private String runCommand(String command) throws Exception
    {
        String lastLine = null;
        Process process = null;

        try
        {
            process = Runtime.getRuntime().exec(command);

            InputStream inputStream = process.getInputStream();
            InputStream errorStream = process.getErrorStream();

            InputStreamReader isr = new InputStreamReader(inputStream);
            InputStreamReader esr = new InputStreamReader(errorStream);

            BufferedReader br = new BufferedReader(isr);
            BufferedReader er = new BufferedReader(esr);

            String error;

            while ((error = er.readLine()) != null)
            {
                if (error.contains("ERROR"))
                    throw new Exception(error);
            }

            String line;

            while ((line = br.readLine()) != null)
            {
                // Later lines overwrite earlier ones, so the last non-empty line of output wins.
                if (!line.isEmpty() && !line.startsWith("\n"))
                {
                    lastLine = line;
                }
            }

            int exitCode = process.waitFor();

            // A non-zero exit code discards any output, so callers see null just as if the command
            // could not run.
            if (exitCode != 0)
            {
                product.log(Level.INFO, strings.INFO_DESC_COMMAND_FAILED + " " + command + " " + exitCode);
                lastLine = null;
            }
        }
        catch (Exception ex)
        {
            product.log(Level.INFO, strings.INFO_DESC_COMMAND_FAILED + " " + command);
            lastLine = null;
        }
        finally
        {
            // Ends the process if it still runs and closes its streams.
            if (process != null)
                process.destroy();
        }

        return lastLine;
    }

    /**
     * Returns "Unknown" when nothing is found, or when any lookup or string trimming throws.
     */
    private String detectBrowser()
    {
        String browser = "Unknown";

        try
        {
            if (Platform.isWindows())
            {
                try
                {
                    // Look for browser information for the current user
                    String value = NotificationConditions.getRegistryValue(strings.REG_CURRENT_USER_WEB_BROWSER_KEY, null);

                    if (value != null && !value.isEmpty())
                    {
                        browser = value;
                    }
                }
                catch (Exception ex)
                {
                    // Look for browser information for the local machine
                    String value = NotificationConditions.getRegistryValue(strings.REG_LOCAL_MACHINE_WEB_BROWSER_KEY, null);

                    if (value != null && !value.isEmpty())
                    {
                        browser = value;
                    }
                }
            }
            else if (Platform.isMac())
            {
                browser = "Safari";
            }
            else if (Platform.isLinux())
            {
                // first look for default browser
                browser = runCommand(strings.LINUX_CMD_DEFAULT_WEB_BROWSER);

                if (browser == null)
                {
                    browser = runCommand(strings.LINUX_CMD_ALTERNATIVES_WEB_BROWSER);

                    if (browser == null)
                    {
                        browser = runCommand(strings.LINUX_CMD_GCONF_WEB_BROWSER);

                        if (browser == null)
                        {
                            browser = runCommand(strings.LINUX_CMD_GCONF2_WEB_BROWSER);
                        }

                        if (browser != null)
                        {
                            // Keep the text up to the first space
                            browser = browser.substring(0, browser.indexOf(" "));
                        }
                    }
                    else
                    {
                        // Keep the text after the last space
                        browser = browser.substring(browser.lastIndexOf(" ") + 1, browser.length());
                    }
                }
                else
                {
                    // Keep the text up to the first dot
                    browser = browser.substring(0, browser.indexOf("."));
                }
            }
        }
        catch (Exception e)
        {
            product.log(Level.WARNING, strings.WARNING_DESC_NO_DEMOGRAPHIC_VALUE + " " + strings.XML_CONFIG_NAME_DEM_BROWSER);
            browser = "Unknown";
        }

        return browser == null ? "Unknown" : browser;
    }

    public String getFilepath()
    {
        return storagePath;
    }

    /**
     * Set from product in the constructor and used for every message and XML key.
     */
    private Strings strings = null;

    private Product product;
    private Connect connect;

    private String storagePath;

    private boolean demographicsAllowed;
    private int segment;
    private DemographicsRequestInfo demographics;

}
