package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when a file upload failed; callers catch by this interface.
 */
public interface IFileUploadException {
}
