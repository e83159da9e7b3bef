package io.buffer;

import androidx.emoji2.text.flatbuffer.Utf8;

import java.nio.ByteBuffer;

public abstract class ByteBufferTable {
    public ByteBuffer buffer;
    public int position;
    public int length;
    public int type;

    public ByteBufferTable() {
        // The shared Utf8 is created lazily by the first instance constructed.
        Utf8.getDefault();
    }

    public final int readShort(int offset) {
        // Offsets are relative to position. Any offset at or beyond length reads as 0 and does not
        // touch the buffer.
        return offset >= length ? 0 : buffer.getShort(position + offset);
    }
}
