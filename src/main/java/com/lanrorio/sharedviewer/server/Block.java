/*
 * A BlockCache buffer keyed by the file offset where its data starts. offset changes when the
 * block is reused.
 */
package com.lanrorio.sharedviewer.server;

class Block {
    public long offset;
    public byte[] data;
    final BlockCache cache;

    public Block(BlockCache cache, long offset, byte[] data) {
        this.cache = cache;
        this.offset = offset;
        this.data = data;
    }
}
