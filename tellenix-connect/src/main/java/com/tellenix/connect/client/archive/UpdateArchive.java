/*
 * Brings a local directory in line with a remote zip archive using HTTP byte ranges, without
 * fetching the whole file. loadEntries finds the end-of-central-directory record in the archive's
 * tail and reads the central directory into ArchiveEntry objects; extract then walks those
 * entries, compares each local file's CRC32 with the entry's, and for each differing file requests
 * a range from its local header, skips the header, and copies or inflates the data to disk.
 * Progress, pause and stop go through an optional callback, and the paused and interrupted flags
 * record how extract ended.
 */
package com.tellenix.connect.client.archive;

import com.tellenix.connect.client.NotificationUpdate;
import com.tellenix.connect.client.Product;
import com.tellenix.connect.client.Utils;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusCallback;
import com.tellenix.connect.client.interfaces.IDownloadUpdateStatusUserdata;
import com.tellenix.connect.client.interfaces.INotification;
import com.tellenix.lm.FlxException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unused")
public final class UpdateArchive {
	public UpdateArchive(String resourceName, String targetDir, NotificationUpdate notification) {
		this.resourceName = resourceName;
		this.product = notification.getProduct();
		this.targetDir = resolveTargetDir(targetDir, notification.getSecondaryUrl(),
				notification.getConnect().getStoragePath());
		this.callback = notification.getCallbackMethod();
		this.callbackUserdata = notification.getCallbackUserdata();
	}

	/**
	 * Leaves callback and userdata null, so extract on an archive built this way reports no
	 * progress.
	 */
	public UpdateArchive(String resourceName, String targetDir, Product p, INotification notification) {
		this.resourceName = resourceName;
		this.product = p;
		this.targetDir = resolveTargetDir(targetDir, notification.getSecondaryUrl(), p.getConnect().getStoragePath());
	}

	/**
	 * Carries the end-of-central-directory fields loadEntries needs: the directory's byte offset
	 * and size, and its total entry count.
	 */
	final class CentralDirInfo {
		public final void setOffset(int offset) {
			this.offset = offset;
		}

		public final int getOffset() {
			return offset;
		}

		public final void setSize(int size) {
			this.size = size;
		}

		public final int getSize() {
			return size;
		}

		public final void setCount(int count) {
			this.count = count;
		}

		public final int getCount() {
			return count;
		}

		private int offset;
		private int size;
		private int count;
	}

	/**
	 * Finds the end-of-central-directory record by fetching ever larger tails of the remote file,
	 * then fetches the central directory and fills entries with one ArchiveEntry per record, in
	 * directory order. Returns false when no record turns up in the last 65558 bytes; a wrong
	 * record signature throws ZipException.
	 */
	private boolean loadEntries() throws IOException {
		CentralDirInfo cdInfo = new CentralDirInfo();
		boolean found = false;
		{
			RangeConnection urlConnection;
			boolean doneit = false;
			BoundedInputStream bi;
			byte[] ba;
			// The record is 22 bytes plus a comment of at most 65535 bytes, so tails of 256, 1024
			// and finally 65536 bytes before it are tried before giving up.
			int tailLen = 256;

			cdInfo.setCount(0);
			cdInfo.setSize(0);
			cdInfo.setOffset(-1);

			int bytesRead;

			while (!doneit) {
				// A fresh connection each pass, since a Range header can't change once a
				// connection is opened; the first pass asks for the last 278 bytes.
				urlConnection = new RangeConnection(resourceName);
				urlConnection.requestFrom(-(tailLen + 22));
				bi = urlConnection.openStream();
				ba = new byte[urlConnection.getContentLength()];
				bytesRead = readFully(ba, 0, urlConnection.getContentLength(), bi);
				bi.close();
				// The record needs 22 bytes from its signature on, so the scan starts at the last
				// position where it could still fit.
				int index = bytesRead - 22;
				// scan backwards for the end of central directory signature
				while (index >= 0) {
					if (ba[index] != (byte) 0x50) {
						index--;
						continue;
					}
					if (ba[index + 1] == (byte) 0x4b && ba[index + 2] == (byte) 0x05
							&& ba[index + 3] == (byte) 0x06) {
						break;
					}
					// 0x50 occurs in the signature only as its first byte, so no signature can
					// begin one to three bytes before a 0x50 that failed the match; stepping back
					// four skips none.
					index -= 4;
				}
				if (index >= 0) {
					// Offsets follow the zip record layout: entry total at 10, directory size at
					// 12, directory offset at 16, all little-endian.
					cdInfo.setSize(readLeInt(ba, index + 12));
					cdInfo.setOffset(readLeInt(ba, index + 16));
					cdInfo.setCount(readLeUnsignedShort(ba, index + 10));
					found = true;
					break;
				}
				switch (tailLen) {
				case 256:
					tailLen = 1024;
					break;

				case 1024:
					tailLen = 65536;
					break;

				case 65536:
					doneit = true;
					break;
				}
			}
		}

		if (!found) {
			return false;
		}

		boolean canContinue = true;
		final int baseOffset = cdInfo.getOffset();
		final int maxLen = cdInfo.getSize();
		final int numEntries = cdInfo.getCount();

		this.centralDirOffset = baseOffset;
		this.entries = new ArchiveEntry[numEntries];

		RangeConnection urlConnection = new RangeConnection(resourceName);
		// One ranged request covers the whole directory; its records are then read one after
		// another from the stream.
		urlConnection.requestRange(baseOffset, baseOffset + maxLen);
		InputStream bi = urlConnection.openStream();
		try {
			byte[] ba;
			int i;

			for (i = 0; i < numEntries; i++) {
				if (this.readStreamInt(bi) != 0x02014b50) {
					throw new ZipException("Wrong Central Directory signature");
				}
				// Skips the two version fields; the later unnamed reads skip the flags, then disk
				// number and internal attributes, then external attributes, leaving the local
				// header offset.
				this.readStreamInt(bi);
				this.readLeUnsignedShort(bi);
				int method = this.readLeUnsignedShort(bi);
				int dostime = this.readStreamInt(bi);
				int crc = this.readStreamInt(bi);
				int csize = this.readStreamInt(bi);
				int size = this.readStreamInt(bi);
				int nameLen = this.readLeUnsignedShort(bi);
				int extraLen = this.readLeUnsignedShort(bi);
				int commentLen = this.readLeUnsignedShort(bi);
				this.readStreamInt(bi);
				this.readStreamInt(bi);
				int localOffset = this.readStreamInt(bi);
				// Sized for the longer of name and comment so one buffer serves both reads.
				ba = new byte[(nameLen > commentLen) ? nameLen : commentLen];
				this.readFully(ba, 0, nameLen, bi);
				String name = new String(ba, 0, nameLen);
				ArchiveEntry entry = new ArchiveEntry(name);

				entry.setMethod(method);
				// Masking reads the 32-bit fields as unsigned, so an int of -1 becomes 4294967295
				// rather than a negative long.
				entry.setCrc(((long) crc) & 0xffffffffL);
				entry.setSize(((long) size) & 0xffffffffL);
				entry.setCompressedSize(((long) csize) & 0xffffffffL);
				entry.setTime(dostime);
				if (extraLen > 0) {
					byte[] extra = new byte[extraLen];
					this.readFully(extra, 0, extraLen, bi);
					entry.setExtra(extra);
				}
				if (commentLen > 0) {
					this.readFully(ba, 0, commentLen, bi);
					entry.setComment(new String(ba));
				}
				// The index lets getInputStream check the entry against its slot in entries.
				entry.setIndex(i);
				entry.setLocalOffset(localOffset);
				entries[i] = entry;
			}
		} finally {
			bi.close();
		}

		return (canContinue);
	}

	/**
	 * Loads the directory, then writes each file entry whose local copy is missing or has a
	 * different CRC32 under targetDir, in directory order. With avoidOverwrittingModifiedFiles set
	 * it returns at the first such file, before anything is written, with interrupted set and no
	 * end callback. Any exception inside the loop is reported as DOWNLOAD_FAIL and rethrown as a
	 * FlxException carrying only its message.
	 */
	public final void extract(String exportDir, boolean avoidOverwrittingModifiedFiles) throws FlxException, IOException {
		if (!this.loadEntries()) {
			throw (new FlxException("Unable to locate resource " + resourceName));
		}

		String localPath;
		String localDirPath;

		IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType callBackReturnValue = IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE;
		long chunkSize = 0;
		boolean modified = true;
		// Total bytes of entries that differ locally, passed as the total in every progress
		// callback.
		long callBackSizeToDownload = this.computePendingSize(null), callBackSizeDownloaded = 0;

		try {
			// The loop ends as soon as a callback answers anything other than CONTINUE.
			for (int i = 0; i < entryCount() && (callBackReturnValue == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE); i++) {
				final ArchiveEntry be = entries[i];
				modified = true;

				if (be.isDirectory()) {
					continue;
				}

				localPath = this.targetDir;
				localDirPath = this.targetDir;
				// A separator is added only when the directory doesn't end with one and the name
				// doesn't start with one: targetDir /opt/app and name lib/a.jar give
				// /opt/app/lib/a.jar.
				if ((!localPath.endsWith(File.separator))
						&& (!be.getName().startsWith(File.separator) && !be.getName().startsWith("/"))) {
					localPath += File.separator;
				}
				if ((!localDirPath.endsWith(File.separator))
						&& (!be.getName().startsWith(File.separator) && !be.getName().startsWith("/"))) {
					localDirPath += File.separator;
				}
				// Taken before the name is appended, so it is the directory the entry has to stay
				// inside.
				File baseDir = new File(localPath.replace('/', File.separatorChar));
				localPath += be.getName();
				localDirPath += be.getName();
				localPath = localPath.replace('/', File.separatorChar);
				localDirPath = localDirPath.replace('/', File.separatorChar);
				File destination = new File(localPath);
				File destinationDir = new File(localDirPath);
				// Rejects names such as ../x that resolve outside the target; the ZipException
				// reaches the outer catch and becomes a FlxException.
				if (!isInsideDir(baseDir, destination)) {
					throw new ZipException("Entry is outside of the target dir: " + be.getName());
				}

				try {
					long cs = UpdateArchive.computeCrc(localPath);

					// Equal checksums mean the local file already matches, so it is left alone.
					if (cs == be.getCrc()) {
						modified = false;
					}
				} catch (IOException e) {
					throw e;
				}

				// stop at the first differing file when modified files must be kept
				if (modified && avoidOverwrittingModifiedFiles) {
					interrupted = true;
					return;
				}

				/* we download file only if modified. */
				if (!modified) {
					continue;
				}

				if (destination.getParentFile() != null) {
					destination.getParentFile().mkdirs();
				}
				InputStream is = this.getInputStream(be);
				FileOutputStream os = new FileOutputStream(new File(localPath));
				int maxChunk = 10 * 1024;
				byte[] buf = new byte[1 + 10 * 1024];
				DataOutputStream dos = new DataOutputStream(os);
				double entrySize = be.getSize(), written = 0;
				// Each read asks for at most 10 KiB and never more than the bytes still expected:
				// a 25000-byte entry is read as 10240, 10240 and 4520.
				chunkSize = (entrySize > maxChunk) ? maxChunk : (int) entrySize;

				try {
					while ((chunkSize = is.read(buf, 0, (int) chunkSize)) > 0) {
						dos.write(buf, 0, (int) chunkSize);
						written += chunkSize;
						callBackSizeDownloaded += chunkSize;
						chunkSize = (entrySize - written > maxChunk) ? maxChunk : (int) (entrySize - written);
						if (this.callback != null) {
							// Reports cumulative bytes across all files after every chunk; the
							// answer is checked only after the completed-file test, so a file's
							// final chunk always ends that file normally.
							callBackReturnValue = this.callback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOADING, callBackSizeDownloaded, callBackSizeToDownload, callbackUserdata);
						}
						if (written >= entrySize) {
							break;
						}
						// Stops mid-file on PAUSE or any other non-CONTINUE answer, leaving only
						// the bytes written so far.
						if (callBackReturnValue != IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_CONTINUE) {
							break;
						}
					}
				} finally {
					dos.close();
					is.close();
				}
			}
			// paused is true only when the last answer was PAUSE; any other stopping answer leaves
			// it false.
			if (callBackReturnValue == IDownloadUpdateStatusCallback.DownloadUpdateStatusCallbackReturnType.FLC_UPDATE_STATUS_RETURN_PAUSE) {
				paused = true;
			} else {
				paused = false;
			}
			if (this.callback != null) {
				// Sent both when every entry was handled and when the callback stopped the loop.
				this.callback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_END, callBackSizeDownloaded, callBackSizeToDownload, callbackUserdata);
			}
		} catch (Exception e) {
			if (this.callback != null) {
				this.callback.downloadUpdateStatusCallbackMethod(IDownloadUpdateStatusUserdata.DownloadUpdateStage.DOWNLOAD_UPDATE_STAGE_DOWNLOAD_FAIL, callBackSizeDownloaded, callBackSizeToDownload, callbackUserdata);
			}
			throw (new FlxException(e.getMessage()));
		}
	}

	/**
	 * Opens a stream of one entry's uncompressed bytes. Empty entries need no request; others get
	 * a range starting at the entry's local header, which is skipped before the data is copied or
	 * inflated.
	 */
	private InputStream getInputStream(ArchiveEntry e) throws IOException {
		InputStream is = null;

		if (e.getSize() == 0) {
			is = new ByteArrayInputStream(new byte[0]);
		} else {
			if (this.entries == null) {
				throw new ZipException("ZipFile has closed");
			}
			int i = e.getIndex();
			if (i < 0 || i >= this.entries.length || this.entries[i].getName() != e.getName()) {
				throw new IndexOutOfBoundsException();
			}

			RangeConnection urlConnection = new RangeConnection(this.resourceName);
			final int startOffset = e.getLocalOffset();
			// The range runs past the compressed data to leave room for the local header, whose
			// name and extra lengths are known only once it is read.
			int endOffset = (int) (startOffset + e.getCompressedSize() + 16 + 128 * 1024);

			// Range ends are inclusive, so centralDirOffset - 1 is the last byte before the
			// directory: start 1000 with 500 compressed bytes asks up to 132588, cut to 49999 when
			// the directory starts at 50000.
			if (endOffset >= centralDirOffset) {
				// Don't go outside central dir
				endOffset = centralDirOffset - 1;
			}

			urlConnection.requestRange(startOffset, endOffset);
			InputStream streamData = urlConnection.openStream();
			this.skipLocalHeader(streamData);

			final int method = entries[i].getMethod();
			long dataSize = entries[i].getCompressedSize();
			streamData = new BoundedInputStream(streamData, dataSize);
			switch (method) {
			case ZipOutputStream.STORED:
				is = streamData;
				break;

			// nowrap mode reads the raw deflate data that zip entries hold, which has no zlib
			// header or trailer.
			case ZipOutputStream.DEFLATED:
				is = new InflaterInputStream(streamData, new Inflater(true));
				break;

			default:
				throw new ZipException("Unknown compression method " + method);

			}
		}

		return is;
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Zero until loadEntries has filled entries.
	 */
	private int entryCount() {
		if (entries == null) {
			return 0;
		}
		return entries.length;
	}

	/**
	 * Returns the file's CRC32 as an unsigned 32-bit value, read in 40 KiB blocks, or -1 when the
	 * path is not a regular file or can't be opened.
	 */
	private static long computeCrc(String fileName) throws IOException {
		File f = new File(fileName);

		if (f.isFile()) {
			FileInputStream fis;
			DataInputStream dis;
			CRC32 crc = new CRC32();

			crc.reset();

			try {
				fis = new FileInputStream(f);
				dis = new DataInputStream(fis);
			} catch (FileNotFoundException e) {
				return (-1);
			}

			int s = 4 * 10 * 1024;
			byte[] buf = new byte[1 + 4 * 10 * 1024];
			int read;

			try {
				while ((read = dis.read(buf, 0, s)) > 0) {
					crc.update(buf, 0, read);
				}
			} finally {
				dis.close();
			}

			return (crc.getValue());
		}

		// No file: -1 matches no entry's CRC, not even the 0 of an empty entry.
		return (-1);
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first; the added separator
	 * keeps /opt/appx/f from passing for base /opt/app.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Moves the stream past a local file header to the first byte of entry data.
	 */
	private synchronized void skipLocalHeader(InputStream is) throws IOException {
		if (this.readStreamInt(is) != 0x04034b50) {
			throw new ZipException("Wrong Local header signature");
		}
		// Skips version, flags, method, time, date, CRC and both sizes, 22 bytes; the lengths read
		// next are this header's own, which can differ from the central directory's.
		is.skipNBytes(2 + 4 + 4 + 4 + 8);
		int fileNamelen = this.readLeUnsignedShort(is);
		int extralen = this.readLeUnsignedShort(is);
		is.skipNBytes(fileNamelen + extralen);
	}

	/**
	 * Little-endian: bytes 0x50, 0x4b, 0x05, 0x06 give 0x06054b50.
	 */
	private static int readLeInt(byte[] ba, int offset) {
		return ((int) ba[offset] & 0xff) | (((int) ba[offset + 1] & 0xff) << 8)
				| (((int) ba[offset + 2] & 0xff) << 16) | (((int) ba[offset + 3] & 0xff) << 24);
	}

	private static int readLeUnsignedShort(byte[] ba, int offset) {
		return (int) ba[offset] & 0xff | ((int) ba[offset + 1] & 0xff) << 8;
	}

	/**
	 * Low byte first; at end of stream read returns -1, which makes the result negative.
	 */
	private static int readLeUnsignedShort(InputStream is) throws IOException {
		return is.read() | is.read() << 8;
	}

	// Used to read unsigned int and signed int both
	private int readStreamInt(InputStream bi) throws IOException {
		// Low half first: halves 0x4b50 and 0x0201 give 0x02014b50.
		return this.readLeUnsignedShort(bi) | readLeUnsignedShort(bi) << 16;
	}

	/**
	 * Reads until len bytes or end of stream and returns the count, which falls short of len only
	 * when the stream ended first.
	 */
	private static int readFully(byte[] ba, int cursor, int len, InputStream is) throws IOException {
		int total = 0;

		while (total < len) {
			int n = is.read(ba, cursor, len - total);

			if (n <= 0) {
				break;
			}
			total += n;
			cursor += n;
		}

		return (total);
	}

	private String resolvePath(String s) {
		return (Utils.getFullFilePath(this.product, s));
	}

	/**
	 * A null or empty requestedDir falls back to secondaryUrl; when the resolved path is null or
	 * empty, storagePath is used instead.
	 */
	private String resolveTargetDir(String requestedDir, String secondaryUrl, String storagePath) {
		String resolved = (requestedDir == null || requestedDir.isEmpty()) ? this.resolvePath(secondaryUrl) : this.resolvePath(requestedDir);

		return (((resolved == null) || resolved != null && resolved.isEmpty()) ? storagePath : resolved);
	}

	/**
	 * Sums the sizes of file entries whose local copy under targetDir is missing or has a
	 * different CRC32, the same test extract applies.
	 */
	private long computePendingSize(String exportDir) throws IOException {
		ArchiveEntry be;
		String localPath;
		String localDirPath;
		long totalSize = 0;

		for (int i = 0; i < entryCount(); i++) {
			be = entries[i];
			if (be.isDirectory()) {
				continue;
			}
			localPath = this.targetDir;
			localDirPath = (exportDir == null) ? this.targetDir : exportDir;
			if ((!localPath.endsWith(File.separator))
					&& (!be.getName().startsWith(File.separator) && !be.getName().startsWith("/"))) {
				localPath += File.separator;
			}
			if ((!localDirPath.endsWith(File.separator))
					&& (!be.getName().startsWith(File.separator) && !be.getName().startsWith("/"))) {
				localDirPath += File.separator;
			}

			localPath += be.getName();
			localDirPath += be.getName();
			localPath = localPath.replace('/', File.separatorChar);
			localDirPath = localDirPath.replace('/', File.separatorChar);
			if (computeCrc(localPath) != be.getCrc()) {
				totalSize += be.getSize();
			}
		}
		return totalSize;
	}

	public final boolean isInterrupted() {
		return interrupted;
	}

	private String targetDir = null;
	/**
	 * Null until loadEntries runs; slot i holds the entry whose index is i.
	 */
	private ArchiveEntry[] entries;
	private String resourceName;
	/**
	 * Start of the central directory, the upper limit for entry data ranges in getInputStream.
	 */
	private int centralDirOffset;
	private IDownloadUpdateStatusCallback callback = null;
	private IDownloadUpdateStatusUserdata callbackUserdata = null;
	private boolean paused = false;
	private Product product = null;
	/**
	 * Set when extract stops at a differing file because modified files must be kept.
	 */
	private boolean interrupted = false;
}
