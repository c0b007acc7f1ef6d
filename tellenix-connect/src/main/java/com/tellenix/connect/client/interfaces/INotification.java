package com.tellenix.connect.client.interfaces;

/**
 * getType is compared against NOTIFICATION_TYPE_MESSAGE or NOTIFICATION_TYPE_UPDATE.
 */
public interface INotification {
	
	/**
	 * Gets the unique identifier of the type of record to which this notification pertains.
	 *
	 * @return Notification type.
	 */
	public String getType();
	
	/**
	 * Gets the the manner in which a notification should be presented to the user.
	 * The possible values correspond to {@link NotificationDownloadType}:
	 * - PRESENT                  // present only
	 * - DOWNLOAD_THEN_PRESENT    // download the package and then present
	 * - SILENT_UPDATE            // update silently
	 *
	 * @return Download type.
	 */
	public int getDownloadType();
	
		
	/**
	 * Enum values describing download type.
	 */
	public enum NotificationDownloadType {
		/**
		 * getDownloadType returns an int, presumably matched against these entries by ordinal, so
		 * their order must stay fixed.
		 */
		PRESENT,
		DOWNLOAD_THEN_PRESENT,
		SILENT_UPDATE
	}
	
	/**
	 * Gets the URL that a user can visit to know more about the product corresponding to a notification.
	 *
	 * @return Customer Point product info. url.
	 */
	public String getInfoUrl();
	
	/**
	 * These fields are implicitly static and final as interface fields, so they act as constants
	 * despite lacking final.
	 */
	public static String NOTIFICATION_TYPE_MESSAGE = "M";
	public static String NOTIFICATION_TYPE_UPDATE = "U";
	
	/**
	 * Gets the timestamp after which a notification must be hidden.
	 *
	 * @return Notification hide date.
	 */
	public String getExpireDate();
	
	/**
	 * Gets the header to present when sending a request to the informational URL.
	 *
	 * @return Customer Point info. header.
	 */
	public String getCalloutUrl();
	
	/**
	 * Gets the internally unique ID representing a specific product within the server.
	 *
	 * @return Internally unique ID referencing a specific product within the delivery server.
	 */
	public String getId();
	
	/**
	 * Gets the command line for apps that must be installed via native installation packages.
	 *
	 * @return Installation command line for native packages.
	 */
	public String getCommandLine();
	
	/**
	 * Gets the remote file or resource description.
	 *
	 * @return File description of a resource to download. 
	 */
	public String getDescription();
	
	/**
	 * Gets the user-friendly display name of the product corresponding to a notification.
	 *
	 * @return Display name of the product.
	 */
	public String getDisplayName();
	
	/**
	 * Gets display string shown to the user on the notification's 'Details' tab in the foreground UI.
	 *
	 * @return Notification details on the notification's foreground UI.
	 */
	public String getInstallInstructions();
	
	/**
	 * Gets the local file path to which to download a producct for this notification or the install path to which to install a package fro this notification.
	 *
	 * @return Local directory path string.
	 */
	public String getLocalDir();
	
	/**
	 * Gets the remote file location of the resource.
	 *
	 * @return URL path to a resource to download.
	 */
	public String getDownloadUrl();
	
	/**
	 * Gets the Customer Point product version associated with the notification.
	 *
	 * @return Version string of the associated Customer Point product.
	 */
	public String getProductVersion();
	
	/**
	 * Gets a file signature in the form of an SHA1 hash.
	 *
	 * @return File signature (SHA1 hash).
	 */
	public String getSecuritySignature();
	
	/**
	 * Gets the subscription date.
	 *
	 * @return Subscription date.
	 */
	public String getStartDate();
	
	/**
	 * Gets the optional locale-specific message to display to the user.
	 *
	 * @return Title of the product associated with the notification.
	 */
	public String getTitle();
	
	/**
	 * Gets the Customer Point product code associated with the notification.
	 *
	 * @return Unique internal code for the Customer Point product associated with the notification.
	 */
	public String getProductCode();
	
	/**
	 * Gets the user-friendly descriptive name of the Customer Point product associated with the notification.
	 *
	 * @return Display name of the product associated with the notification.
	 */
	public String getProductName();
	
	/**
	 * Gets the product or package description associated with a notification.
	 *
	 * @return Category of the associated product or package.
	 */
	public String getCategory();
	
	/**
	 * Returns an int package category; compare with NotificationPackageType by ordinal, noting the
	 * two package-type enums differ after OTHER.
	 */
	public int getPackageType();
	
	/**
	 * Gets the release Id .
	 *
	 * @return Gets the release Id .
	 */
	public String getReleaseId();
	
	/**
	 * Gets the file signature type from the server that indicates how the signature is generated.
	 *
	 * @return File signature type.
	 */
	public String getSecurityType();
	
	/**
	 * Gets the URL for the secondary download location.
	 * This may be used as a pre-download action when downloading very large products.
	 * If present, the user is shown an option in the application to first download from this URL but if not pursued,
	 * then the given notification download URL is used for the complete download.
	 *
	 * @return Secondary download URL.
	 */
	public String getSecondaryUrl();
	
	/**
	 * Gets indicator if the notification should be hidden.
	 *
	 * @return Hidden flag indicating if notification should be hidden.
	 */
	int getHidden();
	
	/**
	 * Gets the approximate size in megabytes for the download.
	 *
	 * @return Size of download in megabytes. 
	 */
	public String getDownloadSize();
	
	/**
	 * Gets the extensible URL to an icon associated with the specified company.
	 *
	 * @return Uniform Resource Locator to a graphic representation of this file's corresponding company.
	 */
	public String getCompanyLogo();
	
	/**
	 * Gets the extensible URL to an icon associated with the corresponding product.
	 *
	 * @return  Uniform Resource Locator to a graphic representation of this file's corresponding product.
	 */
	public String getProductLogo();
	
	/**
	 * Gets the flag indicating whether administrator elevation is required for installation.
	 *
	 * @return flag indicating whether administrator elevation is required for installation.
	 */
	public String getElevationRequired();
	
	/**
	 * Used to categorize the type of notification/available media.
	 */
	public enum NotificationPackageType {
		/**
		 * Unlike IDownload.NotificationPackageType this list has no UNUSED entry, so FILESYNC and
		 * MANIFEST sit at different ordinals in the two enums.
		 */
		UNKNOWN,
		SINGLEFILE,
		OCI6,
		WINMSP,
		OCI7,
		WINMSI,
		JAR,
		WEB,
		OTHER,
		FILESYNC,
		MANIFEST
	}
	
}
