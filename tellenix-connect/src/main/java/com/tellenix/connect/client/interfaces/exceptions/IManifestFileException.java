package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when a manifest file is malformed; callers catch by this interface.
 */
public interface IManifestFileException {
}
