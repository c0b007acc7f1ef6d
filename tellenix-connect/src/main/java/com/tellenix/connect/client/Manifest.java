/*
 * Loads an update manifest, downloads the files it lists and runs the ones marked for execution.
 * The constructor reads the manifest straight away, so the entry list, total size and executable
 * flag are ready before download or execute is called. download walks the entries in file order
 * and keeps running byte and status counters that callers read through the getters, while execute
 * runs a second pass over the same list.
 */
package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;
import com.tellenix.lm.FlxException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class Manifest {

	public static final String MANIFEST_FILE_VERSION = "1.0";
	
	public Manifest(String manifestFile, NotificationUpdate nu, String targetDir) throws Exceptions.ManifestFileException
	{
		// strings and product are needed for logging while the manifest is read
		this.strings = nu.getProductStrings();
		this.product = nu.getProduct();
		// Parsing here means a missing, unreadable or malformed manifest makes the constructor
		// throw, so no half-built instance is returned.
		this.readManifest(manifestFile, nu, targetDir);
	}
	
	/**
	 * Stores the caller's callback and userdata in fields, exposed through getters, and passes
	 * per-entry progress objects built on this manifest to each download. A pause or cancel
	 * returns early, so calling again later resumes at the first entry that is still missing.
	 */
	public void download(IDownloadUpdateStatusCallback statusCallback, 
			IDownloadUpdateStatusUserdata userdata) throws FlxException
	{
		progressCallback = statusCallback;
		progressUserdata = userdata;
		
		ManifestProgressCallback entryCallback = new ManifestProgressCallback();
		ManifestProgressUserdata entryUserdata = new ManifestProgressUserdata(this);
		
		currentDownloadSize = 0;
		
    	Iterator<ManifestEntry> iter = entries.iterator();
    	
        while (iter.hasNext()) 
        {	        	
        	ManifestEntry entry = iter.next();
    		UpdateItem updateItem = entry.getUpdateItem();
    		
			// Files already present are not fetched again but are still validated and added to
			// currentDownloadSize, which resets to zero on each call.
			if (!updateItem.fileExists()) {
				updateItem.download(entryCallback, entryUserdata);
			}
			
			if (updateItem.isDownloadPaused()) {
				downloadPaused = true;
				allItemsDownloaded = false;
				return;
			}
			else if (updateItem.isDownloadCanceled()) {
				allItemsDownloaded = false;
				return;
			}
			else {
				if (entry.validateFileIntegrity()){
					// all is well
					currentDownloadSize += entry.getFilesize();
					downloadPaused = false;
					// This is set after each validated entry, so with an empty entry list it keeps
					// its previous value.
					allItemsDownloaded = true;
				}
				else {
					product.log(Level.SEVERE, strings.ERROR_DESC_FAILED_SIG_VALIDATION + " " + updateItem.getDownloadedFile());
					throw new Exceptions.FileSignatureException(updateItem.getDownloadedFile() + strings.ERROR_DESC_FAILED_SIG_VALIDATION);
				}
			}
        }
	}
	
	public void execute() throws Exceptions.FileExecuteException 
	{
    	Iterator<ManifestEntry> iter = entries.iterator();
    	
        while (iter.hasNext()) 
        {	        	
        	ManifestEntry entry = iter.next();
        		
        	// Only entries whose execute() returns true have their item run; the others are
        	// skipped.
        	if (entry.execute()) {
        		UpdateItem updateItem = entry.getUpdateItem();            
    			updateItem.execute();
        	}
        }
	}
	
	/**
	 * The first line that ManifestEntry.ignore accepts must equal MANIFEST_FILE_VERSION, and every
	 * later accepted line becomes one entry. Any failure sets entries to null before throwing a
	 * ManifestFileException.
	 */
	private ArrayList<ManifestEntry> readManifest(String manifestFile, NotificationUpdate nu, String targetDir) throws Exceptions.ManifestFileException
	{
		entries = new ArrayList<ManifestEntry>();
		FileInputStream fis = null;
	    BufferedReader br = null;
		String ln = null;
		boolean versionVerified = false;

		try
		{		
			fis = new FileInputStream(manifestFile);
			br = new BufferedReader(new InputStreamReader(fis));		

			ln = br.readLine();

			while (ln != null)
			{
				if (!ManifestEntry.ignore(ln))
				{
					if (!versionVerified)
					{
						if (!ln.equals(MANIFEST_FILE_VERSION))
						{
							entries = null;
							product.log(Level.SEVERE, strings.ERROR_DESC_BAD_MANIFEST_VERSION + " " + ln);
							throw new Exceptions.ManifestFileException("flxConnectErr.ManifestFileBadVersion", manifestFile);
						}
						else
							versionVerified = true;
					}
					else
					{
						try
						{
							ManifestEntry entry = new ManifestEntry(ln, nu, targetDir);
							entries.add(entry);
							totalSize += entry.getFilesize();
							// One executable entry is enough to make containsExecutables return
							// true.
							hasExecutables |= entry.execute(); 
						}
						catch (FlxException fe)
						{
							entries = null;
							product.log(Level.SEVERE, strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + ln);
							throw new Exceptions.ManifestFileException("flxConnectErr.ManifestFileMalformed", manifestFile);
						}
					}
				}

				ln = br.readLine();
			} 
		}
		catch (FileNotFoundException fnfe) 
		{
			entries = null;
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_NOT_FOUND + " " + manifestFile);
			throw new Exceptions.ManifestFileException("flxConnectErr.fileNotFound", manifestFile);
		}		
		catch (IOException ioe) 
		{
			entries = null;
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + " " + manifestFile);
			throw new Exceptions.ManifestFileException("flxConnectErr.FileIO", manifestFile);
		}
		finally 
		{
			// A failed close also discards the entries and throws, even after a clean read.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					entries = null;
					product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + " " + manifestFile);
					throw new Exceptions.ManifestFileException("flxConnectErr.FileIO", manifestFile);
				}
			}
			
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					entries = null;
					product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + " " + manifestFile);
					throw new Exceptions.ManifestFileException("flxConnectErr.FileIO", manifestFile);
				}
			}
		}
		
		return entries;
	}
	
	public long getCurrentDownloadSize() {
		return currentDownloadSize;
	}

	public long getTotalSize() {
		return totalSize;
	}
	
	public IDownloadUpdateStatusCallback getProgressCallback() {
		return progressCallback;
	}

	public IDownloadUpdateStatusUserdata getProgressUserdata() {
		return progressUserdata;
	}
	
	public boolean areAllItemsDownloaded() {
		return allItemsDownloaded;
	}
	
	public boolean isDownloadPaused() {
		return this.downloadPaused;
	}
	
	public boolean containsExecutables() {
		return hasExecutables;
	}
	
	public String getFailedExecuteable()
	{
		return null;
	}
	
	public int getManifestSize() {
		
		// -1 when no entries have been loaded.
		if (entries != null)
			return entries.size();
		else
			return -1;
	}
	
	private ArrayList<ManifestEntry> entries = null;
	private long currentDownloadSize = 0;
	private long totalSize = 0;
	private IDownloadUpdateStatusCallback progressCallback = null;
	private IDownloadUpdateStatusUserdata progressUserdata = null;
	private boolean allItemsDownloaded = false;
	private boolean downloadPaused = false;
	private boolean hasExecutables = false;
	private Strings strings = null;
	private Product product = null;
}
