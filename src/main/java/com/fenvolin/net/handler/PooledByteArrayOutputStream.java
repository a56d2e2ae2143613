package com.fenvolin.net.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variant of {link java.io.ByteArrayOutputStream} that uses a pool for
 * allocations.
 */
class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * The buffer pool to fetch from and returnytes to.
     */
    private final ByteArrayPool allocator;

    /**
     * Never asks the pool for less than 256 bytes.
     */
    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.allocator = pool;
        this.buf = allocator.acquire(Math.max(size, 256));
    }

    /**
     * Ensures there is enough space in the buffer for the given number of
     * additional bytes.
     */
    private void ensureCapacity(int additionalCapacity) {
        /**
         * Check to see if our existing buffer is large enough to address the requested number of bytes.
         */
        if (this.count + additionalCapacity > buf.length) {
            /**
             * Size our targeted increase as the current end point, plus the requested amount, times two. For small
             * additions this should amortize pretty well...
             */
            byte[] existingBuffer = buf;
            // Grows to twice the needed end point. For example, count 200 plus 100 more bytes on a
            // 256-byte buffer asks for 600. The old buffer goes back to the pool only after its
            // bytes are copied.
            byte[] newBuffer = allocator.acquire(2 * (count + additionalCapacity));
            System.arraycopy(existingBuffer, 0, newBuffer, 0, this.count);
            buf = newBuffer;
            allocator.release(existingBuffer);
        }
    }

    /**
     * Close the stream and return the buffer to the pool.
     */
    @Override
    public void close() throws IOException {
        // No writes may follow close, since the buffer is null afterwards.
        allocator.release(this.buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        allocator.release(buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
