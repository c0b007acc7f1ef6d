package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when talking to the server failed; callers catch by this interface.
 */
public interface ICommErrorException {
}
