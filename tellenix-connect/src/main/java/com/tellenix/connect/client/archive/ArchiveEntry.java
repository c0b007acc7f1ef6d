/*
 * A ZipEntry that also keeps its position in the central directory and its local header offset, so
 * UpdateArchive can fetch its data by byte range.
 */
package com.tellenix.connect.client.archive;

import java.util.zip.ZipEntry;

public final class ArchiveEntry extends ZipEntry {
	public ArchiveEntry(String name) {
		super(name);
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setLocalOffset(int localOffset) {
		this.localOffset = localOffset;
	}

	public final int getLocalOffset() {
		return localOffset;
	}

	public final int getIndex() {
		return index;
	}

	private int localOffset;
	private int index;
}
