package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when the product is already registered; callers catch by this interface.
 */
public interface IDuplicateProductException {
}
