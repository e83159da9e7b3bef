package market;

import java.io.UnsupportedEncodingException;

import app.protocol.PacketReader;
import logging.ErrorLogger;

/**
 * A market-eye notice: a signal the server raises about one product (time and text).
 */
public final class MarketEyeNotice {
    public int codeId;
    public int market;
    public String time;
    public String text;

    /**
     * Reads: int code id, int market, time, text. False when it can't be read.
     */
    public boolean parse(PacketReader reader) {
        // Fields are read in wire order. On failure the fields read so far stay set, and false is
        // returned.
        try {
            this.codeId = reader.readInt();
            this.market = reader.readInt();
            this.time = reader.readString();
            this.text = reader.readString();
            return true;
        } catch (UnsupportedEncodingException | RuntimeException e) {
            ErrorLogger.log(this, e);
            return false;
        }
    }
}
