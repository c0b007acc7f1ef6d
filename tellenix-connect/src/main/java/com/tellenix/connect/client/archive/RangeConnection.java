/*
 * Holds one URL connection to a resource, opened lazily on the first public call with a protocol
 * handler chosen from the URL string, and lets callers set an HTTP Range header before reading.
 * The connection is reused, so requestFrom or requestRange must come before openStream;
 * URLConnection rejects request headers once connected.
 */
package com.tellenix.connect.client.archive;

import com.tellenix.connect.client.upload.ProtocolHandlers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class RangeConnection {
	private BoundedInputStream stream = null;
	private URLConnection connection = null;
	private int contentLength = -1;
	private URL url = null;
	private String urlString = null;

	public RangeConnection(String urlString) throws IOException {
		this.urlString = urlString;
	}

	/**
	 * Runs only once per instance; later calls keep the first connection and any header already
	 * set on it.
	 */
	private void connect() throws IOException {
		if (this.connection == null) {
			url = new URL(null, this.urlString, ProtocolHandlers.createHandler(this.urlString));
			connection = url.openConnection();
			connection.setRequestProperty("User-Agent", "TelleNix Connect Java Client");
			connection.setDefaultUseCaches(false);

			stream = null;
		}
	}

	public final int getContentLength() throws IOException {
		this.connect();

		// Until openStream has run this gives the cached -1; afterwards it reads the response
		// length, which for a ranged request is the length of the part.
		if (this.stream == null) {
			return (contentLength);
		}

		contentLength = connection.getContentLength();
		return (contentLength);
	}

	public final BoundedInputStream openStream() throws IOException {
		this.connect();
		DataInputStream dis = new DataInputStream(connection.getInputStream());

		this.stream = new BoundedInputStream(dis, connection.getContentLength());
		return (this.stream);
	}

	public final void requestFrom(int offset) throws IOException {
		this.connect();

		if (offset >= 0) {
			connection.setRequestProperty("Range", "bytes=" + Integer.toString(offset) + "-");
		} else {
			// A negative offset counts from the end, so the full length is fetched first over a
			// separate plain connection: length 1000 and offset -278 give bytes=722-, and an
			// unknown length of -1 clamps to 0.
			URLConnection conn;
			URL url = new URL(this.urlString);

			conn = url.openConnection();
			conn.setRequestProperty("User-Agent", "TelleNix Connect Java Client");
			conn.setDefaultUseCaches(true);
			int length = conn.getContentLength();
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
			connection.setRequestProperty("Range",
					"bytes=" + Integer.toString(Math.max(0, length + offset)) + "-");
		}
	}

	public final void requestRange(int start, int end) throws IOException {
		this.connect();
		// HTTP range ends are inclusive, so requestRange(10, 20) asks for 11 bytes.
		connection.setRequestProperty("Range", "bytes=" + Integer.toString(start) + "-" + Integer.toString(end));
	}
}
