package com.tellenix.connect.client;

import com.tellenix.connect.binary.Instrumentation;
import com.tellenix.connect.binary.InstrumentationItem;
import com.tellenix.connect.binary.InstrumentationPostRecord;
import com.tellenix.connect.client.interfaces.IInstrumentationEvent;
import com.tellenix.connect.client.interfaces.IInstrumentationLog;
import com.tellenix.lm.FlxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Class that implements an Instrumentation log file.  The instrumentation log file stores 
 * instrumentation records that can be later uploaded to the TelleNix Operations Server.  
 * InstrumentationLog is not thread safe, so be sure to establish a locking scheme in multi-threaded applications.
 *
 * Remarks:
 * Instrumentation records are stored in the following binary format:
 *	Item				Field type		Bytes
 *	TelleNix signature	Signed image	4
 *  Record size			Unsigned int	4
 *  Reserved			Empty bytes		2
 *  Zero bytes			Empty bytes		2
 *  Padding bytes		Empty bytes		8
 *  Instrumentation item	N/A			Variable size
 *
 */
public class InstrumentationLog implements IInstrumentationLog
{
	/**
	 * Constructor for InstrumentationLog class.
	 * @param connection - the Connect object that specifies the location of the instrumentation record storage
	 * @param product - the Product object that specifies the product
     * @param suffix - User-specified suffix for the file name. Allows writing, reading and deletion
     * of instrumentation log files from different (sub)system
	 * @throws FlxException
	 */
	public InstrumentationLog(Connect connection, Product product, String suffix) throws FlxException 
	{
		// With a null suffix the name has no dash. With code ABC and suffix x it is ABC-x followed
		// by FILEEXT_INST_LOG.
		this.connection = connection;
		this.product = product;
		strings = product.getStrings();
		if (suffix == null) {
			filePath = connection.getStoragePath() + File.separator + product.getCode() + strings.FILEEXT_INST_LOG;	
		} else {
			filePath = connection.getStoragePath() + File.separator + product.getCode() + "-" + suffix + strings.FILEEXT_INST_LOG;
		}
		// File.length() returns 0 for a missing file, so a new log starts empty.
		size = new File(filePath).length();
		// countEntries returns 0 rather than throwing when the file does not exist yet.
		numEntries = countEntries();
		uploadSize = 0L;
		uploadNumEntries = 0;
	}
	
	/**
	 * Gets the size of this instrumentation records file.	
	 * @return long
	 */
	public long getSize() {
		return size;
	}
	
	/**
	 * Gets the number of instrumentation records stored in this instrumentation records file.
	 * @return int
	 */
	public int getNumEntries() {
		return numEntries;
	}
	
	/**
	 * Writes an instrumentation record to this instrumentation records file.
	 * All entries written by this method will count towards stored data size.
	 * Maximum data size is controlled by the product's setting.	
	 * @param instEvent - The InstrumentationEvent object to add to this instrumentation records file.	
	 * @throws FlxException
	 */
	public void write(IInstrumentationEvent instEvent) throws FlxException {		
		if (instEvent == null) {
			product.log(Level.FINE, strings.ERROR_DESC_VALUE_MISSING + " " + strings.ENTITY_NAME_INST_EVENT);
			throw new Exceptions.ValueMissingException(strings.ERROR_DESC_VALUE_MISSING, strings.ENTITY_NAME_INST_EVENT, instEvent);
		}
	
		try {
			Instrumentation inst = new Instrumentation();
			inst.addInstrumentationItem(new InstrumentationItem((InstrumentationEvent)instEvent));		
			byte[] startBytes = inst.getBytes();
			// The first 12 bytes of the serialized Instrumentation are dropped. Only the remainder
			// is stored, wrapped in this file's own 20-byte header.
			byte[] bytes = Arrays.copyOfRange(startBytes, 12, startBytes.length);
			int size = bytes.length;
			
			long maxSize = product.getMaxInstrumentationLogSize();
			// A maximum of 0 means no size limit.
			if (maxSize != 0) {
				// The check counts the 20-byte header as well as the payload. With 980 bytes
				// stored, a 100-byte payload and a 1100 limit, 980 + 120 = 1100 still fits.
				if (maxSize < (this.size + (size + 20))) {
					product.log(Level.FINE, strings.ERROR_DESC_INST_LOG_FULL);
					throw new Exceptions.InstLogFullException(filePath, this.size);
				}
			}
									
			// Four fixed signature bytes start every record. The readers here skip them and read
			// only the size field at offset 4.
			byte[] signature = { 0x46, 0x4C, 0x58, 0x50 };
			// Header layout is signature 4 + size 4 + reserved 2 + two zero bytes + padding 8 = 20
			// bytes. That is why every size step in this class adds 20.
			byte[] recordSize = new byte[4];
			byte[] reserved = new byte[2];
		  	byte[] padding = new byte[2*4];	  		
	  	
		  	// The size is written big-endian to match ByteBuffer.getInt() in the readers. For
		  	// example, 300 becomes 00 00 01 2C.
		  	recordSize[0] = (byte) ((size&0xFF000000) >>> 24);
		  	recordSize[1] = (byte) ((size&0x00FF0000) >>> 16);
		  	recordSize[2] = (byte) ((size&0x0000FF00) >>> 8);
		  	recordSize[3] = (byte) (size&0x000000FF);
		
		  	ByteArrayOutputStream os = new ByteArrayOutputStream();
		  	os.write(signature);
		  	os.write(recordSize);
		  	os.write(reserved);
		  	os.write((byte)0);
		  	os.write((byte)0);
		    os.write(padding);  
		    
		    byte[] protocolHeader = os.toByteArray();
		    
		  	os = new ByteArrayOutputStream();
		  	os.write(protocolHeader);
		  	os.write(bytes);
		  	byte[] fullbytes = os.toByteArray();

		  	// Append mode places the new record after existing ones and creates the file if it is
		  	// absent.
		  	try (OutputStream fos = new FileOutputStream(filePath, true)) {
		  		fos.write(fullbytes);
		  	}
		  	// The cached size and count change only after the write has completed. An IOException
		  	// leaves them as they were.
		  	this.size += (size + 20);
		  	this.numEntries++;
		}
		catch (FileNotFoundException fnfe) {
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_NOT_FOUND + filePath);
			throw new FlxException("flxConnectErr.fileNotFound", new Object[] {filePath});
		}
		catch (IOException ioe)
		{
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + filePath);			
			throw new FlxException("flxConnectErr.FileIO", new Object[] {filePath});
		}
	}
	
	/**
	 * Uploads instrumentation records stored in this instrumentation records file to the 
	 * TelleNix Operations server.	
	 * @param maxSizeToUpload - The maximum number of bytes to upload to the server.
	 * When this limit is reached, the upload function terminates and the processing is yielded back to the caller.
	 * @param maxSizePerUpload - The maximum number of bytes to upload to the server with each request.
	 * When this limit is reached during an upload, a server request is generated and the processing continues until 
	 * either all the instrumentation data is uploaded or the maxSizeToUpload is reached, whichever comes first.
	 * If the remaining part of maxSizeToUpload is less than maxSizePerUpload, the remaining part is used, ensuring 
	 * that the upload function doesn't consume more resources than specified by the caller.
	 * Larger maxSizePerUpload values result in fewer server requests.	 
	 * @throws FlxException
	 */
	public void upload(long maxSizeToUpload, int maxSizePerUpload) throws FlxException
	{		
		long totalBytesUploaded = 0l;
		long bytesUploaded = 0;
		
		do
		{	
			// This caps each request at the remaining budget. For example, with 10000 allowed,
			// 9000 done and 4096 per request, the limit drops to 1000.
			if ((maxSizeToUpload - totalBytesUploaded) < maxSizePerUpload)
				maxSizePerUpload = (int)(maxSizeToUpload - totalBytesUploaded);

			// The limit covers record payloads only; the 20-byte headers are not counted against
			// it.
			ArrayList<ByteBuffer> buffers = readEntries(maxSizePerUpload);			
			
			if (buffers.size() > 0) {
		    	InstrumentationPostRecord instPostRecord = new InstrumentationPostRecord(connection, product, connection.getSigner(), buffers);	    	
		    	byte[] data = instPostRecord.getBytes();
		    	bytesUploaded = data.length;
		    	
				byte[] responseBytes = ConnectComm.talkToServer(data, product);
				// The record count is taken before the response is parsed. Entries are removed
				// only after parseResponse returns, so a failed request leaves them in the file.
				int buffersSize = buffers.size();
			    com.tellenix.connect.binary.Utils.parseResponse(responseBytes, connection.getBOSSigner(), false);
			    discardEntries(buffersSize);
			}
			else
				// Reset the bytesUploaded because no data was uploaded this time around.	
				bytesUploaded = 0;
			
			// The running total adds the bytes discardEntries removed from the file, headers
			// included, not the length of the posted request.
			if (bytesUploaded > 0)
				totalBytesUploaded += this.uploadSize;		
		}
		while ((this.size > 0) && (totalBytesUploaded < maxSizeToUpload) && (bytesUploaded > 0));
	}	
	
	/**
	 * Discards the upload entries that have been uploaded to the server.
	 * @param numEntries - the number of entries to discard from the start of the file
	 * @throws FlxException
	 */
	private void discardEntries(int numEntries) throws FlxException
	{
		// Records are skipped in a temporary copy, and the original is then rewritten with
		// whatever follows them.
		String tempFilePath = filePath + strings.FILEEXT_TEMP;
		int discarded = 0;
		
		try 
		{
			copyFile(filePath, tempFilePath);			
			RandomAccessFile input = new RandomAccessFile(tempFilePath, "r");
			FileChannel inChannel = input.getChannel();
			inChannel.position(0);
			ByteBuffer buffer;
			int numread;
			
			do
			{
				buffer = ByteBuffer.allocate(4);
				// A positional read does not move the channel, so the position stays at the record
				// start while the size field at offset 4 is read.
				numread = inChannel.read(buffer, inChannel.position() + 4);
				
				if (numread == 4)
				{
					buffer.position(0);
					int recordSize = buffer.getInt();
					// This jumps over the 20-byte header plus the payload to the next record.
					inChannel.position(inChannel.position() + 20 + recordSize);
					discarded++;
				}
			} 
			while ((numread != -1) && (discarded < numEntries));

			FileChannel outChannel = new RandomAccessFile(filePath, "rw").getChannel();
			// The original is emptied before the remaining tail is copied in.
			outChannel.truncate(0);
			// transferFrom reads the source from its current position, which is just past the last
			// discarded record, so only the kept records are copied.
			long transferred = outChannel.transferFrom(inChannel, 0L, inChannel.size() - inChannel.position());
			outChannel.force(true);
			size = outChannel.size();
			this.numEntries -= discarded;
			// uploadSize is the number of bytes removed: the old file length minus the bytes kept.
			uploadSize = inChannel.size() - transferred;
			uploadNumEntries = discarded;
			
			// clean up
			inChannel.close();
			outChannel.close();
			new File(tempFilePath).delete();
		}
		catch (FileNotFoundException fnfe) {
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_NOT_FOUND + filePath);
			throw new FlxException("flxConnectErr.fileNotFound", new Object[] {filePath});
		}
		catch (IOException ioe)
		{
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + filePath);			
			throw new FlxException("flxConnectErr.FileIO", new Object[] {filePath});
		}
	}
	
	/**
	 * Copies the file at sourcePath to destPath.
	 */
	private static void copyFile(String sourcePath, String destPath) throws IOException
	{
		FileChannel source = null;
		FileChannel destination = null;
		
		try
		{
			source = new FileInputStream(sourcePath).getChannel();
			destination = new FileOutputStream(destPath).getChannel();
			destination.transferFrom(source, 0L, source.size());
		}
		finally
		{
			if (source != null)
				source.close();
			if (destination != null)
				destination.close();
		}
	}
	
	private ArrayList<ByteBuffer> readEntries(int maxSize) throws FlxException
	{
		ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
		
		try (RandomAccessFile raf = new RandomAccessFile(filePath, "r"))
		{			
			FileChannel inChannel = raf.getChannel();
			inChannel.position(0);
			ByteBuffer buffer;	
			long bytesRead = 0;
			int numread;
			
			do
			{
				buffer = ByteBuffer.allocate(4);
				// This reads only the size field, leaving the position at the record start.
				numread = inChannel.read(buffer, inChannel.position() + 4);
								
				if (numread == 4)
				{
					buffer.position(0);
					int recordSize = buffer.getInt();
					
					// make sure we have enough space to load the whole record
					if ((maxSize != 0) && ((bytesRead + recordSize) > maxSize))
						// nope not enough room, return the records we have now
						break;
					else	
						bytesRead += recordSize;
					
					// The position skips the 20-byte header; the relative read that follows then
					// moves it to the next record.
					inChannel.position(inChannel.position() + 20);
					buffer = ByteBuffer.allocate(recordSize);
					numread = inChannel.read(buffer);
										
					//read all data in the current buffer.					
					buffers.add(buffer);					
				}
			} 
			while ((numread != -1) && ((maxSize == 0) || (bytesRead < maxSize)));
			
			inChannel.close();
		}
		catch (FileNotFoundException fnfe) {
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_NOT_FOUND + filePath);
			throw new FlxException("flxConnectErr.fileNotFound", new Object[] {filePath});
		}
		catch (IOException ioe)
		{
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + filePath);			
			throw new FlxException("flxConnectErr.FileIO", new Object[] {filePath});
		}
		
		return buffers;
	}
	
	/**
	 * Gets the size (in bytes) of the most recent upload
	 * @return long
	 */
	public long getUploadSize() {
		return uploadSize;
	}	

	/**
	 * Gets the number of entries uploaded in the most recent upload.	
	 * @return int
	 */
	public int getUploadNumEntries() {
		return uploadNumEntries;
	}
	
	/**
	 * Gets the path and filename associated with this InstrumentationLog file
	 * @return
	 */
	@Override
	public String getFilepath() {
		return filePath;
	}	

	/**
	 * Resets the log file size and number of entries attributes to zero (0).
	 */
	public void reset() {
		size = 0l;
		numEntries = 0;
		uploadSize = 0;
		uploadNumEntries = 0;		
	}		
	
	private String filePath = "";
	private long size = 0;
	private int numEntries = 0;	
	private long uploadSize = 0;
	private int uploadNumEntries = 0;		
	private Strings strings = null;
	private Connect connection;
	private Product product;
	
    /**
     * Counts the number of InstrumentationEntry objects in the file.
     * @return The number of entries in the file or zero (0) if file not found.
    * @throws FlxException     
     */
	private int countEntries() throws FlxException
	{
		int entryCount = 0;
				
		try (RandomAccessFile raf = new RandomAccessFile(filePath, "r"))
		{		
			FileChannel inChannel = raf.getChannel();
			inChannel.position(0);
			ByteBuffer buffer;		
			int numread;
			
			do
			{
				buffer = ByteBuffer.allocate(4);
				// This is the same header walk as discardEntries, counting records until end of
				// file.
				numread = inChannel.read(buffer, inChannel.position() + 4);
				
				if (numread == 4)
				{
					buffer.position(0);
					int recordSize = buffer.getInt();
					inChannel.position(inChannel.position() + 20 + recordSize);
					entryCount++;
				}
			} 
			while (numread != -1);
			
			inChannel.close();
		}
		catch (FileNotFoundException fnfe) {
			// A missing file is only logged, so the count stays 0. Other I/O errors are thrown.
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_NOT_FOUND + filePath);
		}
		catch (IOException ioe)
		{
			product.log(Level.SEVERE, strings.ERROR_DESC_FILE_IO + filePath);			
			throw new FlxException("flxConnectErr.FileIO", new Object[] {filePath});
		}
		
		return entryCount;
	}
}
