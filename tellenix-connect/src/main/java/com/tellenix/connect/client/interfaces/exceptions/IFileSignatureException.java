package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when a downloaded file failed its integrity check; callers catch by this interface.
 */
public interface IFileSignatureException {
}
