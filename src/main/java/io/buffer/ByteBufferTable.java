package io.buffer;

import codec.BufferConfig;

import java.nio.ByteBuffer;

public abstract class ByteBufferTable {
    public ByteBuffer buffer;
    public int position;
    public int length;
    public int type;

    public ByteBufferTable() {
        // The shared BufferConfig is created lazily by the first instance constructed.
        if (BufferConfig.instance == null) {
            BufferConfig.instance = new BufferConfig();
        }
    }

    public final int readShort(int offset) {
        // Offsets are relative to position. Any offset at or beyond length reads as 0 and does not
        // touch the buffer.
        return offset >= length ? 0 : buffer.getShort(position + offset);
    }
}
