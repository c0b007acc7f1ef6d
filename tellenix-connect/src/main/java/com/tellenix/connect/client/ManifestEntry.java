package com.tellenix.connect.client;

import com.tellenix.lm.FlxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.codec.digest.DigestUtils;

/** ManifestEntry represents an entry in a manifest file.
 */
public class ManifestEntry {
	
	/**
	 * Holds the first field as written, even when it is a full URL. The download location lives in
	 * urlString and url.
	 */
	private String filename = null;
	/**
	 * Stays 0 when the size field is empty or absent.
	 */
	private long filesize = 0;


	/**
	 * The possible positions of the fields in a manifest entry.
	 */
	public enum ManifestEntryFieldPosition {
		MANIFEST_ENTRY_POSITION_FILENAME,
		MANIFEST_ENTRY_POSITION_FILESIZE,
		MANIFEST_ENTRY_POSITION_HASHCRYPTOTYPE,
		MANIFEST_ENTRY_POSITION_HASHCRYPTOVALUE,
		MANIFEST_ENTRY_POSITION_EXECUTE,
		MANIFEST_ENTRY_POSITION_EXECUTECOMMANDLINE;

		/**
		 * Walks the fields in declaration order, so the order of these constants is the field
		 * order of a manifest line. Returns null after the last field.
		 */
		public ManifestEntryFieldPosition next() {
			if (this.ordinal() == (values().length-1)) {
				return null;  // last fld pos is done
			}
			else {
				return values()[ordinal()+1];
			}
		}
	}

	
	/**
	 *  The types of cryptographic algorithms that are supported.
	 */
	public enum ManifestEntryHashCryptoType {
		MANIFEST_ENTRY_HASHCRYPTOTYPE_SHA1,
		MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5
	};
	
	/**
	 * MD5 unless the entry names SHA1. The constructor resets it to null when the entry has no
	 * hash value.
	 */
	private ManifestEntryHashCryptoType hashCryptoType = ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5;
	private String hashCryptoValue = null;
	private boolean executable = false;
	private String commandLine = null;
	private UpdateItem updateItem = null;
	private String urlString = null;
	private URL url = null;
	private Strings strings = null;
	private Product product = null;
	
	/**
	 * Digest lengths in bytes. The hex text in a manifest is twice as long: 32 characters for MD5,
	 * 40 for SHA1.
	 */
	public static final int HASH_CRYPTO_SIZE_MD5 = 16;
	public static final int HASH_CRYPTO_SIZE_SHA1 = 20;
	
	
	/** Determine if line is an empty or comment line.
	 */
	public static boolean ignore(String line) {
		boolean ignoreLine = false;
		// The line is not trimmed, so a line with a space before its ';' or '#' is not ignored.
		if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
			ignoreLine = true;
		}
		return ignoreLine;
	}
	
	
	/** Check if a url parses as a valid URL.
	 */
	protected static boolean isValidUrl(String urlString){
		try {
			// java.net.URL has no handler for ftps and rejects it. ftp has the same syntax, so the
			// check is made on the ftp form.
			new URL(urlString.replaceFirst("^(?i)ftps:", "ftp:"));
		}
		catch (MalformedURLException e) {
			return false;
		}
		return true;
	}
	

	/** Check if a name cannot be used as a plain file name: empty, "." or "..", or holding a path
	 *  separator, a control character or a character that Windows refuses in file names.
	 */
	public static boolean isInvalidFilename(String name) {
		return name.isEmpty() || name.equals(".") || name.equals("..") || name.matches(".*[\\\\/:*?\"<>|\\p{Cntrl}].*");
	}


	/** Constructor for the ManifestEntry class.
	 */
	public ManifestEntry(String line,NotificationUpdate notificationUpdate, String localDir) throws FlxException {
		
		strings = notificationUpdate.getProductStrings();
		product = notificationUpdate.getProduct();

		//
		// split the manifest entry line into its respective parts; the last, the command line,
		// keeps any semicolons of its own
		//
		String [] fields = line.split(";", ManifestEntryFieldPosition.values().length);
		ManifestEntryFieldPosition fieldPosition = ManifestEntryFieldPosition.MANIFEST_ENTRY_POSITION_FILENAME;
		for (String f : fields) {
			f = f.trim();
			switch(fieldPosition) {
				case MANIFEST_ENTRY_POSITION_FILENAME:
					filename = f;
   					// Spaces are escaped before the URL check and are kept escaped in both URL
   					// forms.
   					String tmpUrlString = f.replace(" ", "%20");
					if (isValidUrl(tmpUrlString)) {	// url present in manifest
						urlString = tmpUrlString;
					}
					else {  // deduce the url from the urlString on the notification
						String downloadUrl = notificationUpdate.getDownloadUrl();
						int i = downloadUrl.lastIndexOf("/");
						String folderPart = downloadUrl.substring(0, i);
						urlString = folderPart + "/" + tmpUrlString;
					}
					try {
						// An ftps URL is read as ftp; its UpdateItem downloads it over TLS.
						this.url = new URL(urlString.replaceFirst("^(?i)ftps:", "ftp:"));
					}
					catch (MalformedURLException urlException) {
						product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_URL + " " + tmpUrlString);
						throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_URL,tmpUrlString);
					}
					break;
				case MANIFEST_ENTRY_POSITION_FILESIZE:
					if (!f.isEmpty()) {
						try {
							filesize = Long.parseLong(f);
						}
						catch (NumberFormatException nfe) {
							product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_FILESIZE + " " + f);
							throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_FILESIZE,f);
						}
					}
					break;
				case MANIFEST_ENTRY_POSITION_HASHCRYPTOTYPE:
					if (f.isEmpty()) {
						hashCryptoType = ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5;  // default to MD5 if nothing is specified
					}
					else if (f.toUpperCase().equals("SHA1")) {
						hashCryptoType = ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_SHA1;
					}
					else if (f.toUpperCase().equals("MD5")) {
						hashCryptoType = ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5;
					}
					else {
						product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_CRYPTO_HASH_TYPE + " " + f);
						throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_CRYPTO_HASH_TYPE,f);						
					}
					break;
				case MANIFEST_ENTRY_POSITION_HASHCRYPTOVALUE:
					if (!f.isEmpty()) {
						int hashCryptoLength = f.length() / 2;  // string is hex so its overall length in bytes is half the length of the string
						// The length is checked against the type read from the field before it, so
						// the type field must come before the value.
						if ((   hashCryptoType == ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5) && (hashCryptoLength == HASH_CRYPTO_SIZE_MD5)
						||  (hashCryptoType == ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_SHA1) && (hashCryptoLength == HASH_CRYPTO_SIZE_SHA1)) {
							hashCryptoValue = f;
						}
						else {
							product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_CRYPTO_HASH_VALUE + " " + f);
							throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_CRYPTO_HASH_VALUE,f);						
						}
					}
					break;
				case MANIFEST_ENTRY_POSITION_EXECUTE:
					if (!f.isEmpty()) {
						if (f.toLowerCase().equals("yes")) {
							executable = true;
						}
						else if (f.toLowerCase().equals("no")) {
							executable = false;
						}
						else {
							product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_EXECUTE_FLAG + " " + f);
							throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_EXECUTE_FLAG,f);						
						}
					}
					break;
				case MANIFEST_ENTRY_POSITION_EXECUTECOMMANDLINE:
					// The command line counts only if the execute field before it said yes.
					if (executable) {
						if (!f.isEmpty()) {
							commandLine = f;
						}
					}
					break;
				default:
					break;
			}
			fieldPosition = fieldPosition.next();
		}
		// A type without a value means no check. getHashCryptoType then returns null, and
		// validateFileIntegrity accepts the file.
		if (hashCryptoValue == null) {
			hashCryptoType = null;
		}
		try {
			// Built only after every field is parsed, because it is given this entry. A failure to
			// create it is reported as a communication error that names the URL.
			updateItem = new UpdateItem(this,notificationUpdate,localDir);
		} 
		catch (IOException ioException) {
			product.log(Level.SEVERE, strings.ERROR_DESC_COMM_CONNECT_FAILURE + " " + this.urlString);
			throw new Exceptions.CommErrorException(strings.ERROR_DESC_COMM_CONNECT_FAILURE + " " + this.urlString);		
		}
	}
	

	/** Get the filename element of the manifest entry.
	 *
	 *  @return <code>String</code>  - file name
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * String getFilename();
	 * </p>
	 * </pre>
	 */
	public String getFilename() {
		return this.filename;
	}


	/** Get the file size of the manifest entry.
	 *
	 *  @return <code>long</code>  - file size
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * long getFilesize();
	 * </p>
	 * </pre>
	 */
	public long getFilesize() {
		return this.filesize;
	}


	/** Get the hash cryptography type of the manifest entry.
	 *
	 *  @return <code>ManifestEntryHashCryptoType</code>  - hash cryptography type
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * ManifestEntryHashCryptoType getHashCryptoType();
	 * </p>
	 * </pre>
	 */
	public ManifestEntryHashCryptoType getHashCryptoType() {
		return this.hashCryptoType;
	}


	/** Get the hash cryptography value of the manifest entry.
	 *  The hash cryptography type indicates the length in bytes
	 *  of the cryptographic value.
	 *
	 *  @return <code>String</code>  - hash cryptography value
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * String getHashCryptoValue();
	 * </p>
	 * </pre>
	 */
	public String getHashCryptoValue() {
		return this.hashCryptoValue;
	}


	/** Get the execute flag of the manifest entry.
	 *
	 *  @return <code>boolean</code>  - execute flag
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * boolean execute();
	 * </p>
	 * </pre>
	 */
	public boolean execute() {
		return this.executable;
	}

	/** Get the execute command line of the manifest entry.
	 *
	 *  @return <code>String</code>  - commandLine
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * String getCommandLine();
	 * </p>
	 * </pre>
	 */
	public String getCommandLine() {
		return this.commandLine;
	}


	/** Get the updateItem representation for the manifest entry.
	 *
	 *  @return <code>UpdateItem</code>  - updateItem
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * UpdateItem getUpdateItem();
	 * </p>
	 * </pre>
	 */
	public UpdateItem getUpdateItem() {
		return this.updateItem;
	}


	/** Get the URL element of the manifest entry.
	 *
	 *  @return <code>URL</code>  - url
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * URL getUrl();
	 * </p>
	 * </pre>
	 */
	public URL getUrl() {
		return this.url;
	}


	/** Get the URL element of the manifest entry.
	 *
	 *  @return <code>String</code>  - urlString
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * String getUrlString();
	 * </p>
	 * </pre>
	 */
	public String getUrlString() {
		return this.urlString;
	}


	/** Validate the integrity of the file that was downloaded for the manifest entry.
	 *
	 * @return <code>true</code> if the file has been validated successfully and <code>false</code> otherwise
	 *
	 * <pre>
	 * <p><b>Function prototype:</b>
	 * boolean validateFileIntegrity();
	 * </p>
	 * </pre>
	 */		
	public boolean validateFileIntegrity() throws FlxException {
		boolean valid = false;
		
		// An entry without a hash is accepted without reading the file.
		if (hashCryptoValue == null) {
			valid = true;	
		}
		else {
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(new File(updateItem.getDownloadedFile()));
				byte [] hashCryptoValueBytes = null;
				byte [] hashCryptoCalculatedValueBytes = null;
				hashCryptoValueBytes = Utils.hexStringToByteArray(hashCryptoValue);
				
				if (hashCryptoType == ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_MD5) {
					hashCryptoCalculatedValueBytes = DigestUtils.md5(fis);
					valid = Arrays.equals(hashCryptoCalculatedValueBytes, hashCryptoValueBytes);
				}
				else if (hashCryptoType == ManifestEntryHashCryptoType.MANIFEST_ENTRY_HASHCRYPTOTYPE_SHA1) {
					hashCryptoCalculatedValueBytes = DigestUtils.sha1(fis);
					valid = Arrays.equals(hashCryptoCalculatedValueBytes, hashCryptoValueBytes);
				}
				else {
					product.log(Level.SEVERE,strings.ERROR_DESC_BAD_MANIFEST_VALUE + " " + strings.ENTITY_NAME_CRYPTO_HASH_TYPE + " " + hashCryptoType.toString());
					throw new Exceptions.ValueMissingException(strings.ERROR_DESC_BAD_MANIFEST_VALUE,strings.ENTITY_NAME_CRYPTO_HASH_TYPE,hashCryptoType.toString());					
				}
			} catch (FileNotFoundException e) {
				   product.log(Level.SEVERE,strings.ERROR_DESC_FILE_NOT_FOUND + " " + updateItem.getDownloadedFile());
		    }
			catch (IOException ioEx){
				product.log(Level.SEVERE,strings.ERROR_DESC_FILE_IO + " " + updateItem.getDownloadedFile());
			}
			catch (StringIndexOutOfBoundsException e) {
				product.log(Level.SEVERE, e.getMessage() + " " + updateItem.getDownloadedFile());
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} 
					catch (IOException ioEx) {
						product.log(Level.SEVERE,strings.ERROR_DESC_FILE_IO + " " + updateItem.getDownloadedFile());
						throw new FlxException(ioEx.toString());
					}
				}
			}
		}
		return valid;
	}

}
