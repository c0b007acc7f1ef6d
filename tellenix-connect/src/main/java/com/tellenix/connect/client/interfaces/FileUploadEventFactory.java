package com.tellenix.connect.client.interfaces;

import com.tellenix.connect.client.EventRequestFileUpload;
import com.tellenix.lm.FlxException;

/**
 * File Upload Event factory class.
 * This class provides static methods to create a File Upload Event instance.
 */
public class FileUploadEventFactory {
	
	/**
	 * Creates a {@link IFileUploadEventRequest} instance.
	 *
	 * @param product
	 * 		Product reference.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product) throws FlxException {
		return new EventRequestFileUpload(product, null);
	}
	
	/**
	 * Creates a {@link IFileUploadEventRequest} instance pre-configured for specific communication settings.
	 *
	 * @param product
	 * 		Product reference.
	 * @param commSettings
	 * 		Overriding communication settings specific to this event.
	 * 		If NULL, the default communication settings associated with the product are used.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, ICommSettings commSettings) throws FlxException {
		return new EventRequestFileUpload(product, commSettings);
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient) throws FlxException {
		// A null commSettings is passed so the event falls back to the product's own communication
		// settings.
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, null);
		
		// The returned file item is discarded here because the caller only gets the event back; it
		// can still be reached through the event's file list.
		fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		
		return fileUploadEvent;
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 * @param commSettings
	 * 		Overriding communication settings specific to this event.
	 * 		If NULL, the default communication settings associated with the product are used.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient, ICommSettings commSettings) throws FlxException {
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, commSettings);
		
		fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		
		return fileUploadEvent;
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event with a 'String' custom attribute.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient, String attributeName, String attributeValue) throws FlxException {
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, null);
		
		// The attribute is attached to the single file item just created, not to the event as a
		// whole.
		IFileUploadInfo fileUploadInfo = fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		// Overload resolution on the String value picks the string-attribute factory method; the
		// int variants below resolve to the integer one.
		fileUploadInfoCustomAttributeCreate(fileUploadInfo, attributeName, attributeValue);

		return fileUploadEvent;
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event with a 'String' custom attribute.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 * @param commSettings
	 * 		Overriding communication settings specific to this event.
	 * 		If NULL, the default communication settings associated with the product are used.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient, String attributeName, String attributeValue, ICommSettings commSettings) throws FlxException {
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, commSettings);
		
		IFileUploadInfo fileUploadInfo = fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		fileUploadInfoCustomAttributeCreate(fileUploadInfo, attributeName, attributeValue);

		return fileUploadEvent;
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event with an 'integer' custom attribute.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient, String attributeName, int attributeValue) throws FlxException {
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, null);
		
		IFileUploadInfo fileUploadInfo = fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		// An int attributeValue selects the integer custom attribute overload, so the stored
		// attribute type differs from the String variant.
		fileUploadInfoCustomAttributeCreate(fileUploadInfo, attributeName, attributeValue);

		return fileUploadEvent;
	}
	
	/**
	 * Convenience method for the creating of a simple, probably more typical File Upload event with a 'integer' custom attribute.
	 *
	 * @param product
	 * 		Product reference.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 * @param commSettings
	 * 		Overriding communication settings specific to this event.
	 * 		If NULL, the default communication settings associated with the product are used.
	 *
	 * @return The {@link IFileUploadEventRequest} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadEventRequest fileUploadEventCreate(IProduct product, String filename, String fileType, String destClient, String attributeName, int attributeValue, ICommSettings commSettings) throws FlxException {
		IFileUploadEventRequest fileUploadEvent = new EventRequestFileUpload(product, commSettings);
		
		IFileUploadInfo fileUploadInfo = fileUploadInfoCreate(fileUploadEvent, filename, fileType, destClient);
		fileUploadInfoCustomAttributeCreate(fileUploadInfo, attributeName, attributeValue);

		return fileUploadEvent;
	}
	
	/**
	 * Appends a file upload to a given file upload event.
	 *
	 * @param fileUploadEvent
	 * 		Event to which a file upload should append.
	 * @param filename
	 * 		File system path to the file to be uploaded.
	 * @param fileType
	 * 		Free-form type categorization for the file.
	 * @param destClient
	 * 		Optional relative pathname to indicatd where to store the file on the upload server.
	 *
	 * @return The {@link IFileUploadInfo} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadInfo fileUploadInfoCreate(IFileUploadEventRequest fileUploadEvent, String filename, String fileType, String destClient) throws FlxException {
		IFileUploadInfo fileUploadInfo;
		
		if(fileUploadEvent == null) {
			// A null event is rejected here, before the cast below, so a missing event surfaces as
			// a library exception rather than a NullPointerException.
			throw(new FlxException("Value cannot be null or empty.", new Object[]{"File Upload Event", fileUploadEvent}));
		}		

		// The cast requires the event to be an EventRequestFileUpload; any other
		// IFileUploadEventRequest implementation fails here with a ClassCastException, not a
		// FlxException.
		fileUploadInfo = ((EventRequestFileUpload)fileUploadEvent).new FileUploadInfoItemRequest(filename, fileType, destClient);
			
		// The info item is created against the event and then appended, so the returned item is
		// already part of the event's file list; calling this twice adds two entries.
		fileUploadEvent.addFile(fileUploadInfo);

		return fileUploadInfo;
	}
	
	/**
	 * Creates a 'String' custom attribute.
	 *
	 * @param fileUploadInfo
	 * 		File upload info the custom attribute is added to.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 *
	 * @return The {@link IFileUploadInfoCustomAttribute} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadInfoCustomAttribute fileUploadInfoCustomAttributeCreate(IFileUploadInfo fileUploadInfo, String attributeName, String attributeValue) throws FlxException {
		IFileUploadInfoCustomAttribute fileUploadInfoAttribute;
		
		if(fileUploadInfo == null) {
			// A null info is rejected before the cast so the caller gets a FlxException naming
			// "File Upload Info".
			throw(new FlxException("Value cannot be null or empty.", new Object[]{"File Upload Info", fileUploadInfo}));
		}		

		// The cast requires a FileUploadInfoItemRequest; info objects from any other
		// implementation throw ClassCastException here.
		fileUploadInfoAttribute = ((EventRequestFileUpload.FileUploadInfoItemRequest)fileUploadInfo).new FileUploadInfoCustomAttributeItem(attributeName, attributeValue);
			
		// The attribute is appended after construction, so the returned attribute is already held
		// by the file item; repeated calls add duplicates rather than replacing.
		fileUploadInfo.addCustomAttribute(fileUploadInfoAttribute);

		return fileUploadInfoAttribute;
	}
	
	/**
	 * Creates an 'integer' custom attribute.
	 *
	 * @param fileUploadInfo
	 * 		File upload info the custom attribute is added to.
	 * @param attributeName
	 * 		Attribute Name.
	 * @param attributeValue
	 * 		Attribute Value.
	 *
	 * @return The {@link IFileUploadInfoCustomAttribute} instance.
	 *
	 * @throws FlxException
	 * 		Library Exception.
	 */
	public static IFileUploadInfoCustomAttribute fileUploadInfoCustomAttributeCreate(IFileUploadInfo fileUploadInfo, String attributeName, int attributeValue) throws FlxException {
		IFileUploadInfoCustomAttribute fileUploadInfoAttribute;
		
		if(fileUploadInfo == null) {
			throw(new FlxException("Value cannot be null or empty.", new Object[]{"File Upload Info", fileUploadInfo}));
		}		

		// Same construction as the String overload, but the int constructor is chosen, giving an
		// integer-typed attribute.
		fileUploadInfoAttribute = ((EventRequestFileUpload.FileUploadInfoItemRequest)fileUploadInfo).new FileUploadInfoCustomAttributeItem(attributeName, attributeValue);
			
		fileUploadInfo.addCustomAttribute(fileUploadInfoAttribute);

		return fileUploadInfoAttribute;
	}
}
