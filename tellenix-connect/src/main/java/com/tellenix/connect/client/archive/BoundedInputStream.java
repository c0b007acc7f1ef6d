/*
 * A DataInputStream over the given stream, the type RangeConnection returns for ranged responses.
 */
package com.tellenix.connect.client.archive;

import java.io.DataInputStream;
import java.io.InputStream;

@SuppressWarnings("unused")
public final class BoundedInputStream extends DataInputStream {
	public BoundedInputStream(InputStream strm, long bytesToRead) {
		super(strm);
	}
}
