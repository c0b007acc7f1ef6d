package com.tellenix.connect.client.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 *
 * Add a wrapper to the http entity passed into the constructor
 * that will forward the write status to the progress status
 */
public final class ProgressEntity extends HttpEntityWrapper {
    
    private final ProgressListener listener;
    
    public interface ProgressListener{
        void onBytesWritten(long bytes);
    }
    
    public ProgressEntity(
            final HttpEntity entity, 
            final ProgressListener listener){
        super(entity);
        this.listener = listener;
    }
    
    @Override
    public final void writeTo(final OutputStream outputStream) throws IOException {
    	
    		//Don't wrap the output stream if it is already a progress stream
        OutputStream os = (outputStream instanceof ProgressOutputStream) ? outputStream :
            new ProgressOutputStream(outputStream, this.listener);
		wrappedEntity.writeTo(os);
    }

    static final class ProgressOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        // total number of bytes written to the stream
        private long bytesWritten;
        private long lastReported = 0;

        ProgressOutputStream(final OutputStream out, final ProgressListener listener){
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public final void write(final byte[] buffer, final int offset, final int length)
            throws IOException {
            out.write(buffer, offset, length);
            this.bytesWritten += length;
            // Updating every 4096 bytes
            if((bytesWritten - lastReported) >= 4096){
                // Records the reported position so the next report needs another 4096 bytes.
                lastReported = this.bytesWritten;
                this.listener.onBytesWritten(this.bytesWritten);
            }
        }

        @Override
        public final void write(final int oneByte)
            throws IOException {
            // Single-byte writes report every time, unlike the throttled array write.
            out.write(oneByte);
            this.bytesWritten += 1;
            // Reports after every single-byte write
            this.listener.onBytesWritten(this.bytesWritten);
        }
    }
}
