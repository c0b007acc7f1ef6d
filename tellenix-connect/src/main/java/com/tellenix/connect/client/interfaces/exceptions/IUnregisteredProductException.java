package com.tellenix.connect.client.interfaces.exceptions;

/**
 * Marks the exception thrown when the product is not registered; callers catch by this interface.
 */
public interface IUnregisteredProductException {
}
