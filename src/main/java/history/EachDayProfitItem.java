package history;

import app.common.TimeConstants;
import app.protocol.PacketReader;
import logging.ErrorLogger;

/**
 * The profit of one day (or, in mode 1, one month).
 */
public final class EachDayProfitItem {
    public String date;
    public long profit;
    public long realProfit;
    public long fee;

    /**
     * Reads: the day as an OLE date, long profit, long realised profit, long fee. The date shows
     * as yyyy-MM-dd, or yyyy-MM in mode 1. False when it can't be read.
     */
    public boolean parse(PacketReader reader, int mode) {
        try {
            String day = TimeConstants.dateFormatter.format(reader.readCoordinate());
            // substring(0, 7) keeps the yyyy-MM part of yyyy-MM-dd, so the formatter's output must
            // be at least 7 characters long.
            this.date = mode == 1 ? day.substring(0, 7) : day;
            this.profit = reader.readLong();
            this.realProfit = reader.readLong();
            this.fee = reader.readLong();
            return true;
        } catch (RuntimeException e) {
            ErrorLogger.log(this, e);
            return false;
        }
    }
}
