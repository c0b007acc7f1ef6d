package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when executing a downloaded file failed; callers catch by this interface.
 */
public interface IFileExecuteException {
}
