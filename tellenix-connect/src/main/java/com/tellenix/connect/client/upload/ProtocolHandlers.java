package com.tellenix.connect.client.upload;

import com.tellenix.connect.client.interfaces.exceptions.IFileUploadException;
import com.tellenix.lm.FlxException;

import java.net.URLStreamHandler;
import java.util.StringTokenizer;

public class ProtocolHandlers {

	/**
	 * An exception thrown when a file upload fails
	 * 
	 */
	static final class FileUploadException extends FlxException implements IFileUploadException {
		public FileUploadException(String url, String msg) {
			super("flxConnectErr.FileUpload" , new Object[]{msg, "URL", url });
		}
	}
	
	/** Provides a handler for a given file transfer protocol URL
	* 
	* @param url the URL whose protocol is looked up
	* 
	* @return A handler instance for the file transfer protocol indicated in the url, or null
	*/
	public static URLStreamHandler createHandler(String url)
	{
		URLStreamHandler handler = null;
		String protocolPackages = "sun.net.www.protocol";
		
		// A URL with no colon makes indexOf return -1 and substring throws, so callers must pass a
		// URL that carries a scheme.
		int sep = url.indexOf(':');
		String protocol = url.substring(0, sep);
		
		// Only one package prefix is listed, so the loop makes at most one lookup; the tokenizer
		// lets more prefixes be joined with "|".
		StringTokenizer t = new StringTokenizer(protocolPackages,"|");
		while(handler == null && t.hasMoreTokens())
		{
			String pkgprefix = t.nextToken().trim();
			try{
				String clsName = pkgprefix + "." + protocol + ".Handler";
				Class<?> cls = null;
				try{
					// The class is looked up by the protocol name as written, so "ftp:" maps to
					// the package prefix plus ".ftp.Handler".
					cls = Class.forName(clsName);
				}catch (ClassNotFoundException e){
					ClassLoader cl = ClassLoader.getSystemClassLoader();
					if(cl != null){
						cls = cl.loadClass(clsName);
					}
				}
				// Any failure to load or instantiate is swallowed, so an unknown protocol yields
				// null rather than an exception.
				if(cls != null){
					handler = (URLStreamHandler) cls.newInstance(); 
				}
			}
			catch(Exception e){}
		}
		return handler;
	}		
	

}
