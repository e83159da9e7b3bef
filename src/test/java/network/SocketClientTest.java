/*
 * Checks SocketClient against a loopback ServerSocket. A login frame the peer writes in two pieces
 * must come back from readFrame as one packet, and a logout frame the client writes must reach the
 * peer byte for byte. Once the peer has closed, readFrame must throw.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import model.ProtocolType;

// Frames over a real TCP connection, both ways.
@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {
    private static byte[] frameOf(PacketBuilder packet) {
        // Copies up to the limit, so the builder's write methods must leave the limit at the
        // frame's end.
        return Arrays.copyOf(packet.buffer.array(), packet.buffer.limit());
    }

    @Test
    public void framesGoBothWaysAndTheEndOfTheStreamThrows() throws Exception {
        PacketBuilder logout = new PacketBuilder();
        logout.writeAuthLogout();
        PacketBuilder login = new PacketBuilder();
        login.writeAuthWithCredentials(1002, "trader01", "pw1234", "");

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient("test", "127.0.0.1", server.getLocalPort());
            try (Socket peer = server.accept()) {
                // The server's frame arrives in two pieces; the client still reads one packet.
                OutputStream out = peer.getOutputStream();
                byte[] frame = frameOf(login);
                // Three bytes end inside the length field that follows the two prefix bytes, so
                // readFrame has to keep reading for the rest of the header and the body.
                out.write(frame, 0, 3);
                out.flush();
                out.write(frame, 3, frame.length - 3);
                out.flush();
                PacketReader reader = client.readFrame();
                // The six header bytes, the prefix pair and the int32 length, are not counted in
                // the body.
                assertEquals(frame.length - 6, reader.bodyLength);
                reader.readPacket(false);
                assertEquals(ProtocolType.PRTC_AUTHENTICATION, reader.packetType);

                byte[] sent = frameOf(logout);
                assertEquals(sent.length, client.write(sent, sent.length));
                byte[] received = new byte[sent.length];
                new DataInputStream(peer.getInputStream()).readFully(received);
                assertArrayEquals(sent, received);
            }
            // The peer socket is closed by now, so the stream has ended and readFrame must throw
            // rather than return a packet.
            assertThrows("a closed stream must throw", IOException.class, client::readFrame);
            client.close();
        }
    }
}
