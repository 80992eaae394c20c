/*
 * Caches up to 40 blocks of 400,000 bytes from one remote file, read through a StreamPool and
 * keyed by each block's start offset. getBlock looks up a block under the read lock. On a miss it
 * loads the block under the write lock from a pooled stream, opening a new stream if none is found
 * for the position. Once 40 blocks exist, the oldest one in the queue is reused, first in first
 * out. close empties both collections and closes every pooled stream.
 */
package com.lanrorio.sharedviewer.server;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BlockCache {
    /**
     * Block size in bytes. StreamBuffer aligns positions down to multiples of it, e.g. 1,000,000
     * maps to 800,000. At 40 blocks the cache holds 16,000,000 bytes.
     */
    static final int BlockSize = 400 * 1000;
    long length;
    /**
     * Blocks in the order they were created or reused; the head is the next one to be reused.
     */
    Queue blockQueue = new LinkedList();

    @SuppressLint("UseSparseArrays")
    Map blocks = new HashMap();
    ReadWriteLock lock;
    StreamPool reader;

    public BlockCache(RemoteSource source, String path, long length) {
        reader = new StreamPool(source, path, length);
        lock = new ReentrantReadWriteLock(false);
        this.length = length;
    }

    /**
     * Fills blocks from the stream's current position for as long as that position has not passed
     * the requested one, stopping early at the end of the stream. It returns the last block
     * filled, or null if the loop never ran.
     */
    private Block loadBlock(long position) throws IOException {
        StreamItem stream = reader.findStream(position);
        if (stream == null) {
            stream = reader.openStream(position);
        }
        Block block = null;
        while (stream.position <= position) {
            block = (Block)blocks.get(stream.position);
            if (block == null) {
                // Below 40 blocks a new one is allocated. Otherwise the oldest queued block is
                // reused and removed from the map under its old offset. Either is keyed by the
                // stream's position, where the bytes read into it start.
                if (blockQueue.size() < 40) {
                    block = new Block(this, stream.position, new byte[BlockCache.BlockSize]);
                } else {
                    block = (Block)blockQueue.poll();
                    blocks.remove(block.offset);
                    block.offset = stream.position;
                }
                blockQueue.add(block);
                blocks.put(stream.position, block);
            }
            int n = stream.read(block.data, 0, BlockCache.BlockSize);
            if (n == -1) {
                break;
            }
        }
        return block;
    }

    /**
     * Returns null when loading throws, because the exception is only printed.
     */
    public Block getBlock(long position) {
        lock.readLock().lock();
        Block block = (Block)blocks.get(position);
        if (block == null) {
            // A read lock cannot be upgraded to a write lock, so it is released before the write
            // lock is taken.
            lock.readLock().unlock();
            lock.writeLock().lock();
            try {
                block = loadBlock(position);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            lock.readLock().unlock();
        }
        return block;
    }

    private void clearBlocks() {
        blockQueue.clear();
        blocks.clear();
    }

   public void close() {
       clearBlocks();
       reader.closeAll();
   }
}
