/*
 * Keeps one process-wide buffer for a single remote file, in front of a BlockCache, so repeated
 * and ranged reads reuse cached blocks. getInstance returns the current buffer when both path and
 * source match; otherwise it releases the old buffer and builds a new one. The constructor opens
 * the file at offset 0 only to learn its size. read copies bytes across block boundaries through
 * readChunk.
 */
package com.lanrorio.sharedviewer.server;

import android.util.Log;

public class StreamBuffer {
    private static StreamBuffer instance = null;
    RemoteSource source;
    BlockCache cache;
    String path;
    long size;
    /**
     * Set by release so that a read running on another thread stops and returns -1.
     */
    boolean closed = false;

    private StreamBuffer(RemoteSource source, String path) {
        StreamSource stream = source.openFile(path, 0);
        this.size = stream.getLength();
        stream.close();
        Log.d("", "new StreamBuffer path:" + path + ", fileSize;" + this.size);
        this.source = source;
        this.path = path;
        this.cache = new BlockCache(source, path, size);
    }

    public static StreamBuffer getInstance(RemoteSource source, String path) {
        // The source is compared by identity, the path by equals.
        if (instance == null || !instance.path.equals(path) || instance.source != source) {
            if (instance != null) {
                release();
            }
            instance = new StreamBuffer(source, path);
        }
        return instance;
    }

    public long getSize() {
        return size;
    }

    public static void release() {
        if (instance != null) {
            instance.closed = true;

            instance.cache.close();
            instance = null;
        }
    }

    /**
     * Copies from one block only. It aligns position down to the block start and caps the length
     * at what remains of that block. Example: position 1,000,000 gives start 800,000 and an
     * in-block offset of 200,000, so at most 200,000 bytes are copied.
     */
    private int readChunk(long position, byte[] buffer, int offset, int length) {
        long start = position / BlockCache.BlockSize * BlockCache.BlockSize;
        int offsetInBlock = (int)(position - start);

        Block block = cache.getBlock(start);
        if (length > (BlockCache.BlockSize - offsetInBlock)) {
            length = BlockCache.BlockSize - offsetInBlock;
        }
        System.arraycopy(block.data, offsetInBlock, buffer, offset, length);
        return length;
    }

    /**
     * Repeats block by block until length bytes, or the bytes left before the file's end, are
     * copied. Returns -1 at the file's end or once the buffer has been released.
     */
    public int read(long position, byte[] buffer, int offset, int length) {
        if (position >= size)
            return -1;
        // Trims the request to the file's end, e.g. size 1,000,000, position 900,000 and length
        // 300,000 give 100,000.
        length = (int) Math.min(length, size - position);
        int total = 0;
        while (!closed) {
            // Example: position 700,000 with length 200,000 takes 100,000 bytes from block
            // 400,000, then 100,000 from block 800,000.
            int n = readChunk(position + total, buffer, offset + total, length - total);
            total += n;
            if (length == total) {
                return total; // the requested amount of data has been read.
            }
        }
        return -1;
    }
}
