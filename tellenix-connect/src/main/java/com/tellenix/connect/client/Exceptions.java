/*
 * Holds the client's exception types as static nested classes. Each extends FlxException and also
 * implements a matching interface from the interfaces.exceptions package, so callers can catch by
 * that interface. Five use a fixed message key plus an argument array, ManifestFileException takes
 * its key from the caller, and the last four pass a plain message string. The classes are
 * package-private, so only code in this package can construct them; code outside sees only the
 * interfaces.
 */
package com.tellenix.connect.client;

import com.tellenix.connect.client.interfaces.exceptions.IBadParameterException;
import com.tellenix.connect.client.interfaces.exceptions.ICommErrorException;
import com.tellenix.connect.client.interfaces.exceptions.IDuplicateProductException;
import com.tellenix.connect.client.interfaces.exceptions.IFileDownloadException;
import com.tellenix.connect.client.interfaces.exceptions.IFileExecuteException;
import com.tellenix.connect.client.interfaces.exceptions.IFileSignatureException;
import com.tellenix.connect.client.interfaces.exceptions.IInstLogFullException;
import com.tellenix.connect.client.interfaces.exceptions.IManifestFileException;
import com.tellenix.connect.client.interfaces.exceptions.IUnregisteredProductException;
import com.tellenix.lm.FlxException;

public class Exceptions {

    /**
     * The product code is the only argument in the message.
     */
    static final class UnregisteredProductException extends FlxException implements IUnregisteredProductException {
    	public UnregisteredProductException(String productCode) {
    		super("flxConnectErr.unregisteredProduct", new Object[] {productCode});
    	} 
    }
    
    static final class DuplicateProductException extends FlxException implements IDuplicateProductException {
    	public DuplicateProductException(String productCode) {
    		super("flxConnectErr.duplicateProduct", new Object[] {productCode});
    	} 
    }
    
    /**
     * The arguments go in the order error description, parameter name, value. Callers in
     * EventRequestFileUpload pass the rejected input, which may be null or empty, or an
     * out-of-range index.
     */
    static final class BadParameterException extends FlxException implements IBadParameterException {
    	public BadParameterException(String errorDesc, String paramName, Object value) {
    		super("flxConnectErr.badParameter", new Object[] {errorDesc, paramName, value});
    	} 
    }
    
    /**
     * This also implements IBadParameterException, so a catch on that interface receives both this
     * class and BadParameterException.
     */
    static final class ValueMissingException extends FlxException implements IBadParameterException {
    	public ValueMissingException(String errorDesc, String entityName, Object value) {
    		// A missing value is a bad parameter: same key and argument order as BadParameterException.
    		super("flxConnectErr.badParameter", new Object[] {errorDesc, entityName, value});
    	} 
    }
    
    static final class InstLogFullException extends FlxException implements IInstLogFullException {
    	/**
    	 * The long size is boxed to a Long inside the argument array, next to the log path.
    	 */
    	public InstLogFullException(String instLogPath, long maxInstLogSize) {
    		super("flxConnectErr.instLogFull", new Object[] {instLogPath, maxInstLogSize});
    	} 
    }

    static final class ManifestFileException extends FlxException implements IManifestFileException {
    	/**
    	 * Unlike the other keyed exceptions, errorDesc itself is the message key, and the manifest
    	 * path is its one argument.
    	 */
    	public ManifestFileException(String errorDesc, String manifestFilePath) {
    		super(errorDesc, new Object[] {manifestFilePath});
    	} 
    }
    
    static final class FileDownloadException extends FlxException implements IFileDownloadException {
    	/**
    	 * The message is passed through as is, with no argument array; the three classes below do
    	 * the same.
    	 */
    	public FileDownloadException(String msg) {
    		super(msg);
    	} 
    }
    
    static final class FileExecuteException extends FlxException implements IFileExecuteException {
    	public FileExecuteException(String msg) {
    		super(msg);
    	} 
    }
    
    static final class FileSignatureException extends FlxException implements IFileSignatureException {
    	public FileSignatureException(String msg) {
    		super(msg);
    	} 
    }
    
    static final class CommErrorException extends FlxException implements ICommErrorException {
    	public CommErrorException(String msg) {
    		super(msg);
    	} 
    }
    
}
