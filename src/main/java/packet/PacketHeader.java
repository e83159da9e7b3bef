package packet;

/**
 * The frame header in front of every packet body: two marker bytes, then the body length as a
 * little-endian int.
 */
public final class PacketHeader {
    /**
     * readFrame compares a frame's first two bytes with these.
     */
    public static final byte[] prefix = {'B', 'D'};
    // Marker plus length
    public static final int size = 6;

    private PacketHeader() {
    }
}
