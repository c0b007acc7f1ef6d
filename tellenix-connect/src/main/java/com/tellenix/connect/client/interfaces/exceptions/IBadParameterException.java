package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when a parameter is missing or invalid; callers catch by this interface.
 */
public interface IBadParameterException {
}
