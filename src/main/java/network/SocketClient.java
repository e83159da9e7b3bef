package network;

import android.net.TrafficStats;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.protocol.PacketReader;
import packet.PacketHeader;

/**
 * A plain TCP connection that reads and writes framed packets (PacketHeader, then the body).
 */
public final class SocketClient {
    public final String tag;
    private final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;

    /**
     * Connects at once, waiting at most 15 s. The tag names the connection in traffic statistics
     * (the tasks clear it from their thread when they end) and in errors.
     */
    public SocketClient(String tag, String host, int port) throws IOException {
        this.tag = tag;
        // TrafficStats takes an int tag, so the name's hash stands for it; a null name uses 0.
        TrafficStats.setThreadStatsTag(tag == null ? 0 : tag.hashCode());
        this.socket = new Socket();
        this.socket.connect(new InetSocketAddress(host, port), 15000);
        // Frames are small and flushed whole, so Nagle's delay is turned off.
        this.socket.setTcpNoDelay(true);
        this.input = new DataInputStream(new BufferedInputStream(this.socket.getInputStream()));
        this.output = this.socket.getOutputStream();
    }

    /**
     * Blocks until one whole frame has arrived and returns its body; bodyLength holds its length.
     * The end of the stream, a closed socket or a frame without the header marker throws.
     */
    public PacketReader readFrame() throws IOException {
        byte[] header = new byte[PacketHeader.size];
        this.input.readFully(header);
        // Only the first two bytes are compared; the length bytes follow them.
        if (!Arrays.equals(Arrays.copyOf(header, PacketHeader.prefix.length), PacketHeader.prefix)) {
            throw new IOException(this.tag + ": frame without header marker");
        }
        // The length sits right after the marker, little-endian: header bytes 'B','D',10,0,0,0
        // give a 10-byte body.
        int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(PacketHeader.prefix.length);
        byte[] body = new byte[length];
        this.input.readFully(body);
        PacketReader reader = new PacketReader(body);
        reader.bodyLength = length;
        return reader;
    }

    /**
     * Writes length bytes of a finished frame; concurrent writers never interleave.
     */
    public int write(byte[] frame, int length) throws IOException {
        // Locking the stream keeps one frame's bytes together when several threads send.
        synchronized (this.output) {
            this.output.write(frame, 0, length);
            this.output.flush();
        }
        return length;
    }

    /**
     * Closes the connection; a read blocked in readFrame() then throws. Closing twice does nothing.
     */
    public void close() {
        try {
            this.socket.close();
        } catch (IOException e) {
            // Already closed or broken: nothing left to release.
        }
    }
}
