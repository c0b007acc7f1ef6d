/*
 * Holds a notification's properties as strings in a map keyed by an enum of property ids. The map
 * is filled through setProperty and read back through one getter per id. The string getters return
 * the stored text, or null when the id was never set. The package type, auth required, hidden and
 * download type getters parse the text as an int instead. The Connect and Product passed at
 * construction are kept as they are and handed back unchanged.
 */
package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.INotification;

import java.util.HashMap;

public class Notification implements INotification {

    /**
     * Keys for the properties map; each getter below reads exactly one of these ids.
     */
    public enum NotificationPropertyId {
        TITLE,
        DOWNLOAD_URL,
        PRODUCT_CODE,
        PRODUCT_VERSION,
        ID,
        PRODUCT_NAME,
        DOWNLOAD_SIZE,
        COMMAND_LINE,
        LOCAL_DIR,
        INFO_URL,
        DESCRIPTION,
        CATEGORY,
	    PACKAGE_TYPE,
	    AUTH_REQUIRED,
	    INSTALL_INSTRUCTIONS,
	    TYPE,
	    AUTH_QUESTION,
	    AUTH_FAIL_MSG,
	    AUTH_INFO_URL,
	    CALLOUT_URL,
	    SECURITY_TYPE,
	    SECURITY_SIGNATURE,
	    START_DATE,
	    EXPIRE_DATE,
	    HIDDEN,
	    SECONDARY_URL,
	    DOWNLOAD_TYPE,
	    DISPLAY_NAME,
	    ELEVATION_REQD,
	    LOGO,
	    PRODUCT_LOGO,
	    RLSID
    }

    private Connect connect = null;
    private Product product = null;
    /**
     * Starts empty, so a string getter for any id not yet set returns null rather than a default.
     */
    private HashMap<NotificationPropertyId, String> properties = new HashMap<NotificationPropertyId, String>();
    
    public Notification(Connect connect, Product product) {
        this.connect = connect;
        this.product = product;
    }

    /**
     * A second call with the same id replaces the earlier value. Passing a null value stores null,
     * which then reads back the same as an unset id.
     */
    public void setProperty(NotificationPropertyId propertyId, String propertyValue) {
        properties.put(propertyId, propertyValue);
    }

    public String getTitle() {
        return properties.get(NotificationPropertyId.TITLE);
    }

    public String getDownloadUrl() {
        return properties.get(NotificationPropertyId.DOWNLOAD_URL);
    }

    public String getProductCode() {
        return properties.get(NotificationPropertyId.PRODUCT_CODE);
    }

    public String getProductVersion() {
        return properties.get(NotificationPropertyId.PRODUCT_VERSION);
    }

    @Override
    public String getId() {
        return properties.get(NotificationPropertyId.ID);
    }
    
    public String getProductName(){
        return properties.get(NotificationPropertyId.PRODUCT_NAME);
    }
    
    public String getDownloadSize(){
    	return properties.get(NotificationPropertyId.DOWNLOAD_SIZE);
    }

    public String getCommandLine(){
    	return properties.get(NotificationPropertyId.COMMAND_LINE);
    }

    public String getLocalDir(){
    	return properties.get(NotificationPropertyId.LOCAL_DIR);
    }

    public String getInfoUrl(){
    	return properties.get(NotificationPropertyId.INFO_URL);
    }
    
    public String getDescription(){
    	return properties.get(NotificationPropertyId.DESCRIPTION);
    }

    public String getCategory(){
    	return properties.get(NotificationPropertyId.CATEGORY);
    }

    
    /**
     * Goes through getIntProperty, so an unset or non-numeric package type throws
     * NumberFormatException instead of yielding a default.
     */
    public int getPackageType(){
        return getIntProperty(NotificationPropertyId.PACKAGE_TYPE);
    }

    /**
     * Same parsing as getPackageType: a stored "1" gives 1 and a stored "0" gives 0.
     */
    public int getAuthRequired(){
    	return getIntProperty(NotificationPropertyId.AUTH_REQUIRED);
    }

    public String getInstallInstructions(){
    	return properties.get(NotificationPropertyId.INSTALL_INSTRUCTIONS);
     }

    public String getType(){
    	return properties.get(NotificationPropertyId.TYPE);
     }

    public String getAuthQuestion(){
    	return properties.get(NotificationPropertyId.AUTH_QUESTION);
     }

    public String getAuthFailMessage(){
    	return properties.get(NotificationPropertyId.AUTH_FAIL_MSG);
     }

    public String getAuthInfoUrl(){
    	return properties.get(NotificationPropertyId.AUTH_INFO_URL);
     }

    public String getCalloutUrl(){
    	return properties.get(NotificationPropertyId.CALLOUT_URL);
     }

    public String getSecurityType(){
    	return properties.get(NotificationPropertyId.SECURITY_TYPE);
     }

    public String getSecuritySignature(){
    	return properties.get(NotificationPropertyId.SECURITY_SIGNATURE);
     }

    public String getStartDate(){
    	return properties.get(NotificationPropertyId.START_DATE);
     }

    public String getExpireDate(){
    	return properties.get(NotificationPropertyId.EXPIRE_DATE);
     }

    /**
     * The stored text must be a plain integer; for example "0" returns 0, while "false" throws.
     */
    public int getHidden(){
    	return getIntProperty(NotificationPropertyId.HIDDEN);

     }

    @Override
    public String getSecondaryUrl(){
    	return properties.get(NotificationPropertyId.SECONDARY_URL);
     }


    /**
     * Parsed like the other int properties, so it fails in the same way when the property was
     * never set.
     */
    public int getDownloadType(){
    	return getIntProperty(NotificationPropertyId.DOWNLOAD_TYPE);
    }

    public String getDisplayName(){
    	return properties.get(NotificationPropertyId.DISPLAY_NAME);
     }

    public String getElevationRequired(){
    	return properties.get(NotificationPropertyId.ELEVATION_REQD);
     }

    public String getCompanyLogo(){
    	return properties.get(NotificationPropertyId.LOGO);
     }

    public String getProductLogo(){
    	return properties.get(NotificationPropertyId.PRODUCT_LOGO);
     }

    public String getReleaseId(){
    	return properties.get(NotificationPropertyId.RLSID);
     }

    
    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text. Nothing
     * trims the value, so " 2" fails while "2" returns 2, and "-1" returns -1.
     */
    private int getIntProperty(NotificationPropertyId notificationPropertyId) {
    	String propertyString = properties.get(notificationPropertyId);
    	return Integer.parseInt(propertyString);
    }


	/**
	 * Returns the Connect given to the constructor; no method here reassigns it.
	 */
	public Connect getConnect() {
		return this.connect;
	}


	/**
	 * Returns the Product given to the constructor, which may be null if null was passed.
	 */
	public Product getProduct() {
		return this.product;
	}
}
