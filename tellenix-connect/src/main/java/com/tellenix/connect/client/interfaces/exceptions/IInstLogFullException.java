package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when the instrumentation log is full; callers catch by this interface.
 */
public interface IInstLogFullException {
}
