/*
 * Round-trips the wire format between PacketBuilder and PacketReader. A frame is the 'B''D' marker
 * and a little-endian body length, followed by the body. Strings, the readPacket peek, OLE dates
 * as doubles and a 16-byte decimal record are each written byte by byte and read back. Readers are
 * made from the body alone, without the 6-byte header.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

import enums.AppEnums;
import app.format.ExcelDates;
import model.DataSubType;
import model.ServerNotifyType;
import model.ProtocolType;
import packet.PacketHeader;

// The wire format: frames, strings, the header peek, OLE dates and the 16-byte decimal.
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {
    private static PacketReader bodyOf(PacketBuilder packet) {
        return new PacketReader(Arrays.copyOfRange(packet.buffer.array(), PacketHeader.size, packet.buffer.limit()));
    }

    /**
     * Copies only the bytes written so far, so the reader never sees the trailing zeros of the
     * 64-byte buffer.
     */
    private static PacketReader readerOf(ByteBuffer bytes) {
        return new PacketReader(Arrays.copyOf(bytes.array(), bytes.position()));
    }

    @Test
    public void aFrameIsTheMarkerThenTheBodyLengthThenTheBody() throws Exception {
        PacketBuilder packet = new PacketBuilder();
        packet.writeAuthWithCredentials(1003, "trader01", "비밀번호", "");

        byte[] frame = Arrays.copyOf(packet.buffer.array(), packet.buffer.limit());
        assertArrayEquals(PacketHeader.prefix, Arrays.copyOf(frame, 2));
        // The length at offset 2 counts the body only: the frame minus its 6 header bytes.
        assertEquals(frame.length - 6, ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(2));

        PacketReader reader = bodyOf(packet);
        // The peek reads the protocol and leaves the reader just after it, at position 4.
        assertTrue(reader.readPacket(false));
        assertEquals(ProtocolType.PRTC_AUTHENTICATION, reader.packetType);
        assertEquals(4, reader.position());
        // The auth field decodes through authTypeFromWire to 3 for the 1003 passed in, and the
        // three credential strings follow the request id in order.
        assertEquals(3, AppEnums.authTypeFromWire(reader.readInt()));
        assertEquals(packet.requestId, reader.readInt());
        assertEquals("trader01", reader.readString());
        assertEquals("비밀번호", reader.readString());
        assertEquals("", reader.readString());
        assertFalse(reader.buffer.hasRemaining());
    }

    @Test
    public void stringsAreMarkerUnitCountAndUtf16le() throws Exception {
        PacketBuilder packet = new PacketBuilder();
        packet.resetBuffer();
        packet.putInt(0);
        packet.putString("ab");
        // The last two chars form a surrogate pair, which counts as two units and still reads back
        // whole.
        packet.putString("한글 \uD83D\uDE00");
        // Both null and "" read back as the empty string.
        packet.putString(null);
        packet.putString("");
        packet.finishPacket();

        byte[] ab = Arrays.copyOfRange(packet.buffer.array(), PacketHeader.size, PacketHeader.size + 9);
        // A string is 'U', a little-endian count of UTF-16 units, then each unit little-endian, so
        // "ab" takes 9 bytes.
        assertArrayEquals(new byte[] {'U', 2, 0, 0, 0, 'a', 0, 'b', 0}, ab);
        PacketReader reader = bodyOf(packet);
        assertEquals("ab", reader.readString());
        assertEquals("한글 \uD83D\uDE00", reader.readString());
        assertEquals("", reader.readString());
        assertEquals("", reader.readString());

        // Any other marker gives null and only the marker byte is used up.
        PacketReader other = new PacketReader(new byte[] {'X', 7});
        assertNull(other.readString());
        assertEquals(1, other.position());
    }

    @Test
    public void readPacketPeeksAtTheTypesAndLeavesTheReaderAfterTheProtocol() {
        ByteBuffer body = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // The body is 101, the notify sub-type, then BDN_SERVER_NOTF_NOTICES (8).
        body.putInt(ProtocolType.PRTC_DATA.toCode()).putInt(DataSubType.SDT_NOTIFY.toCode())
                .putInt(ServerNotifyType.BDN_SERVER_NOTF_NOTICES.toCode());
        PacketReader reader = readerOf(body);
        assertTrue(reader.readPacket(false));
        assertEquals(ProtocolType.PRTC_DATA, reader.packetType);
        assertEquals(DataSubType.SDT_NOTIFY, reader.subType);
        assertEquals(ServerNotifyType.BDN_SERVER_NOTF_NOTICES, reader.notifyType);
        // The sub-type and notify type are decoded as well, yet the position stays just after the
        // protocol int.
        assertEquals(4, reader.position());

        ByteBuffer unknown = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        unknown.putInt(ProtocolType.PRTC_DATA.toCode()).putInt(99);
        // Sub-type 99 decodes to nothing, so the peek reports failure.
        assertFalse(readerOf(unknown).readPacket(false));
    }

    @Test
    public void oleDatesAreDaysSince18991230WithTheTimeAsFraction() {
        LocalDateTime afternoon = LocalDateTime.of(2023, 3, 15, 15, 30);
        ByteBuffer body = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        body.putDouble(1.5).putDouble(45000.25).putDouble(ExcelDates.toExcelDate(afternoon).doubleValue());
        PacketReader reader = readerOf(body);
        // 1.5 is one and a half days past the epoch, so it reads as noon of the following day.
        assertEquals(LocalDateTime.of(1899, 12, 31, 12, 0), reader.readCoordinate());
        // 45000.25 is day 45000 plus a quarter day, 06:00, the same value ExcelDates gives for
        // that time.
        assertEquals(LocalDateTime.of(2023, 3, 15, 6, 0), reader.readCoordinate());
        assertEquals(afternoon, reader.readCoordinate());
    }

    @Test
    public void theDecimalIsReservedScaleSignHighAndLow() {
        ByteBuffer body = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        // The record is two reserved bytes, a scale byte of 2, a sign byte of 0x80 for negative, a
        // 4-byte high part and an 8-byte low part; 12345 at scale 2 with the sign gives -123.45.
        body.putShort((short) 0).put((byte) 2).put((byte) 0x80).putInt(0).putLong(12345L);
        body.putShort((short) 0).put((byte) 0).put((byte) 0).putInt(0).putLong(42L);
        PacketReader reader = readerOf(body);
        // The decimal comes back with five places whatever scale was sent.
        assertEquals(new BigDecimal("-123.45000"), reader.readRecordHeader().toDecimal());
        assertEquals(new BigDecimal("42.00000"), reader.readRecordHeader().toDecimal());
        // Each record takes 16 bytes, so two records end at position 32.
        assertEquals(32, reader.position());
    }
}
