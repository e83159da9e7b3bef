/*
 * Wraps a byte array in a little-endian ByteBuffer and reads protocol values from one shared
 * cursor: ints, longs, doubles, length-prefixed UTF-16LE strings, decimals and fixed-layout record
 * headers. readPacket peeks at a packet's leading type words and stores the decoded protocol type,
 * data subtype, message kind or notification kind in public fields. It then steps back so that
 * later reads begin just after the type word. Every reader advances the same buffer position, so
 * calls must follow the order of the wire layout.
 */
package app.protocol;

import enums.AppEnums;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import app.common.EnumFromIntException;
import app.format.ExcelDates;
import app.format.ScaledDecimal;
import org.threeten.bp.LocalDateTime;
import logging.ErrorLogger;
import model.DataSubType;
import model.MessageKind;
import model.CurrentNotifyType;
import model.ServerNotifyType;
import model.ProtocolType;
import updateprotocol.StreamCommand;
import updateprotocol.UpdateCommand;
import org.threeten.bp.temporal.ChronoUnit;

public final class PacketReader {
    public int bodyLength;
    /**
     * Minimum number of bytes that must remain before readPacket will parse anything. The
     * constructor sets it to zero, which lets any call proceed.
     */
    public int minRemaining;
    public final ByteBuffer buffer;

    /**
     * Set by readPacket from the latest header. Fields that a given header does not touch keep
     * their values from earlier calls.
     */
    public ServerNotifyType notifyType;
    public CurrentNotifyType currentNotify;
    public DataSubType subType;
    public MessageKind messageKind;
    public ProtocolType packetType;

    public PacketReader(byte[] data) {
        this.buffer = ByteBuffer.wrap(data, 0, data.length);
        this.bodyLength = 0;
        this.minRemaining = 0;
        // Every multi-byte read below is little-endian because of this order.
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.buffer.position(0);
    }

    public final int position() {
        return this.buffer.position();
    }

    /**
     * Peeks at the next packet header, updates the reader state and rewinds the buffer.
     * Returns false if there isn't enough data to read or the header can't be parsed.
     */
    public final boolean readPacket(boolean streamMode) {
        // Returns without moving the position.
        if (this.buffer.remaining() < this.minRemaining) {
            return false;
        }
        try {
            ByteBuffer bb = this.buffer;
            int typeInt = bb.getInt();

            // Validate enum range
            int idx = typeInt - 100;
            if (idx < 0 || idx >= ProtocolType.values().length) {
                throw new EnumFromIntException("calculated index = " + idx, typeInt);
            }
            ProtocolType pt = ProtocolType.values()[idx];
            this.packetType = pt;

            if (pt == ProtocolType.PRTC_DATA) {
                int subRaw = bb.getInt();

                // In stream mode the subtype word is a stream command. Only the command and
                // file-buffer commands carry a third word. For any other command the position
                // stays just after the subcommand word.
                if (streamMode) {
                    StreamCommand cmd = StreamCommand.fromIndex(subRaw);
                    if (cmd == StreamCommand.BDN_US_STREAM_COMMAND) {
                        int param = bb.getInt();
                        UpdateCommand.fromIndex(param);
                    } else if (cmd == StreamCommand.BDN_US_STREAM_FILE_BUFFER) {
                        int size = bb.getInt();
                        AppEnums.fileCommandFromWire(size);
                    } else {
                        return true;
                    }
                    // Steps back over the subcommand and its parameter, leaving the position just
                    // after the type word, as the other branches do.
                    int back = this.buffer.position() - 8;
                    this.buffer.position(back);
                    return true;
                }

                DataSubType sub = DataSubType.fromValue(subRaw);
                this.subType = sub;
                if (sub == DataSubType.SDT_CURRENT_NOTIFY) {
                    this.currentNotify = CurrentNotifyType.fromValue(bb.getInt());
                    int back = this.buffer.position() - 8;
                    this.buffer.position(back);
                    return true;
                } else if (sub == DataSubType.SDT_NOTIFY) {
                    this.notifyType = ServerNotifyType.fromCode(bb.getInt());
                    int back = this.buffer.position() - 8;
                    this.buffer.position(back);
                    return true;
                }
            } else if (pt == ProtocolType.PRTC_MSG) {
                this.messageKind = MessageKind.fromCode(bb.getInt());
            } else {
                return true;
            }

            // Reached for PRTC_MSG after the kind word. It is also reached for data subtypes other
            // than the two notification kinds, after the subtype word. Stepping back 4 bytes
            // leaves the position after the type word.
            int back = this.buffer.position() - 4;
            this.buffer.position(back);
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
            return false;
        }
    }

    public final BigDecimal readDecimal() {
        try {
            // A string without the 'U' marker, or one with zero length, yields zero. Text that
            // BigDecimal cannot parse throws NumberFormatException, which this catch does not
            // handle.
            String s = readString();
            if (s == null) return new BigDecimal(0);
            if (s.length() == 0) return new BigDecimal(0);
            return new BigDecimal(s);
        } catch (UnsupportedEncodingException | NullPointerException ex) {
            ErrorLogger.log(this, ex);
            return null;
        }
    }

    public final byte[] readBytes(int length) {
        // Checked first so that a short buffer throws without consuming any bytes.
        if (length > this.buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] out = new byte[length];
        this.buffer.get(out, 0, length);
        return out;
    }

    public final void readTimestamp() {
        // Consumes eight bytes, moving the position past the timestamp field.
        long ts = readLong();
        new Date(ts * 1000);
    }

    public final int readInt() {
        return this.buffer.getInt();
    }

    public final LocalDateTime readCoordinate() {
        // The double counts days from ExcelDates.EPOCH. Whole days come from truncation toward
        // zero. The absolute fraction is multiplied by MILLIS_PER_DAY, rounded half-down and added
        // as milliseconds.
        double v = this.buffer.getDouble();
        BigDecimal bd = new BigDecimal(v);
        LocalDateTime epoch = ExcelDates.EPOCH;
        BigDecimal intPart = bd.setScale(0, RoundingMode.DOWN);
        // For example, -1.25 gives intPart -1 and frac 0.25, so the result is one day before the
        // epoch plus a quarter day.
        BigDecimal frac = bd.subtract(intPart).abs();
        BigDecimal nanos = frac.multiply(ExcelDates.MILLIS_PER_DAY).setScale(0, RoundingMode.HALF_DOWN);
        long days = intPart.intValue();
        return ExcelDates.EPOCH.plusDays(days).plus(nanos.intValue(), ChronoUnit.MILLIS);
    }

    public final long readLong() {
        return this.buffer.getLong();
    }

    /**
     * Throws when bytes are left after a record that should end the packet.
     */
    public final void checkEnd() {
        if (this.buffer.hasRemaining()) {
            throw new IllegalStateException(this.buffer.remaining() + " bytes left after the record");
        }
    }

    /**
     * Reads a fixed 16-byte layout: a skipped short, a signed scale byte, a sign-flag byte, a
     * skipped int and the 8-byte unscaled value. On any failure it logs and returns null, with the
     * position wherever reading stopped.
     */
    public final ScaledDecimal readRecordHeader() {
        ScaledDecimal scaledDecimal = new ScaledDecimal();
        try {
            ByteBuffer bb = this.buffer;
            bb.getShort();
            int scale = bb.get();
            scaledDecimal.scale = (byte) scale;
            scaledDecimal.signFlag = bb.get();
            readInt();
            scaledDecimal.unscaled = readLong();
            return scaledDecimal;
        } catch (Exception e) {
            ErrorLogger.log(scaledDecimal, e);
            return null;
        }
    }

    public final String readString() throws UnsupportedEncodingException {
        ByteBuffer bb = this.buffer;
        // One marker byte precedes every string. Any byte other than 'U' yields null after
        // consuming only that byte.
        int firstByte = bb.get();
        if (firstByte != 'U') {
            return null;
        }
        // The length counts UTF-16 code units, and each unit takes two bytes.
        int len = bb.getInt();
        if (len == 0) {
            return "";
        }
        // Rejects negative lengths and lengths needing more than the remaining bytes before any
        // text is read. For example, len 3 needs 6 bytes.
        if (len < 0 || len > bb.remaining() / 2) {
            throw new BufferUnderflowException();
        }
        int byteCount = len * 2;
        byte[] bs = new byte[byteCount];
        bb.get(bs, 0, byteCount);
        return new String(bs, "UTF-16LE");
    }
}
