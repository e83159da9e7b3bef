package app.config;

import java.io.UnsupportedEncodingException;

import org.threeten.bp.Instant;

import app.common.TimeConstants;
import app.protocol.PacketReader;
import logging.ErrorLogger;

/**
 * A notice from the server, or one the app makes itself (a bank account change). Type 0 is not
 * shown, 1 is a plain notice, 2 and 3 must be read before the dialog can be closed.
 */
public final class Notice implements Comparable<Notice> {
    public int id;
    public int type;
    public String category = "";
    public String title = "";
    public String content = "";
    // Display texts, Korean time: yyyy-MM-dd and HH:mm:ss
    public String date;
    public String time;

    /**
     * A new notice is dated now; parse replaces the date with the server's.
     */
    public Notice() {
        Instant now = Instant.now();
        this.date = TimeConstants.dateFormatter.format(now);
        this.time = TimeConstants.timeFormatter.format(now);
    }

    /**
     * Reads one notice record: int id, int type, category, title, content, date, time. Returns
     * false when the record is cut short.
     */
    public boolean parse(PacketReader reader) {
        try {
            this.id = reader.readInt();
            this.type = reader.readInt();
            this.category = reader.readString();
            this.title = reader.readString();
            this.content = reader.readString();
            this.date = reader.readString();
            this.time = reader.readString();
            return true;
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // Runtime failures are caught too, so a short record returns false; fields read before
            // the failure keep their new values.
            ErrorLogger.log(this, e);
            return false;
        }
    }

    /**
     * Gives a notice the app made itself an id of its own: minus the current second, so it never
     * meets a server id (those are positive) and its read mark is kept apart.
     */
    public void store() {
        // e.g. at 1,700,000,000 seconds the id is -1700000000. Two notices stored in the same
        // second get the same id.
        this.id = -(int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Newest first: by date and time, then by id.
     */
    @Override
    public int compareTo(Notice other) {
        // A plain string compare orders correctly because "yyyy-MM-dd HH:mm:ss" sorts like time;
        // other comes first, which makes the newest notice first.
        int order = (other.date + " " + other.time).compareTo(this.date + " " + this.time);
        // Same moment: the higher id comes first.
        return order != 0 ? order : Integer.compare(other.id, this.id);
    }
}
