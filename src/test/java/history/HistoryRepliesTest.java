package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import event.BankingHistoryEvent;
import event.EachDayProfitEvent;
import event.OrderHistoryEvent;
import model.DataSubType;
import model.ServerNotifyType;

// Issue 12: the history replies PushHandler.handleDataPacket drops, and the daily profit's month
// mode (HistoryScreensTest reads whole replies on the screens).
@RunWith(RobolectricTestRunner.class)
public class HistoryRepliesTest {
    /**
     * Set by every listener to the record it was handed; read() clears it first, so a reply the
     * handler drops comes back as null.
     */
    private Object received;

    @Before
    public void listen() {
        // the time-zone data the app's activities load as they start (PermissionActivity)
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        // One listener per history event, all writing into received, so read() returns whichever
        // record the handler sends on.
        for (Class<?> event : Arrays.asList(OrderHistoryEvent.class, EachDayProfitEvent.class, BankingHistoryEvent.class)) {
            PushHandler.getInstance().addListener(event, (type, record, unused) -> received = record);
        }
    }

    @After
    public void forget() {
        // Clears the shared instance the listeners were added to, so the next test doesn't start
        // with them.
        PushHandler.instance = null;
    }

    /**
     * The record a DATA notify of the type is read into, or null when none is sent on; the fields
     * (Integer, Long, Double, String) are written from the sub-type on, as the push connection
     * hands the body over.
     */
    private Object read(ServerNotifyType type, Object... fields) throws Exception {
        PacketBuilder reply = new PacketBuilder();
        // Writing starts at position 0, so the handler gets the bare body with no frame header or
        // length in front.
        reply.buffer.clear();
        reply.putInt(DataSubType.SDT_NOTIFY.toCode());
        reply.putInt(type.toCode());
        for (Object field : fields) {
            if (field instanceof Integer) {
                reply.putInt((Integer) field);
            } else if (field instanceof Double) {
                reply.putDouble((Double) field);
            } else if (field instanceof String) {
                reply.putString((String) field);
            } else {
                // the builder has no long writer: the app's own writers put longs this way
                reply.ensureCapacity(8);
                reply.buffer.putLong((Long) field);
            }
        }
        // Cleared so a dropped reply can't return the record of an earlier call.
        received = null;
        // Only the bytes up to the position were written; the backing array may be longer.
        PushHandler.getInstance().handleDataPacket(new PacketReader(Arrays.copyOf(reply.buffer.array(), reply.buffer.position())));
        return received;
    }

    // An order history of the count, with zero totals and one order on the side
    private Object orderHistory(int count, int side) throws Exception {
        // Exactly one order record follows whatever count is given, so any count above 1 makes a
        // cut reply.
        return read(ServerNotifyType.BDN_SERVER_NOTF_ORDER_HISTORY, 7, 0, count, 0L, 0L, 0L,
                "09:30:00", "101X9000", "코스피200 F 2712", side, "체결", "시장가", "1", 1, "0", "351.00", 250000L, 247367L, 2633L,
                "", 5001, "MTS");
    }

    /**
     * The sides 'X' and 'B' widen to int, so each is written as a four-byte int.
     */
    @Test
    public void anOrderHistoryIsDroppedWhenAnOrderCantBeRead() throws Exception {
        // a side the app doesn't know, or fewer orders than counted: nothing is shown
        assertNull(orderHistory(1, 'X'));
        // Two orders counted, one sent: the history is cut.
        assertNull(orderHistory(2, 'B'));
        // an empty day is a history of its own
        assertEquals(0, ((OrderHistory) read(ServerNotifyType.BDN_SERVER_NOTF_ORDER_HISTORY, 7, 0, 0, 0L, 0L, 0L)).size());
    }

    /**
     * The month record's day is dropped and only year and month are shown; a count of 1 followed
     * by just a date is a cut summary.
     */
    @Test
    public void monthsShowWithoutTheirDayAndACutSummaryIsDropped() throws Exception {
        // mode 1: the first record is the totals, the next a month
        EachDayProfit months = (EachDayProfit) read(ServerNotifyType.BDN_SERVER_NOTF_EACHDAY_PROFIT, 7, 1, 2,
                45474.0, 1L, 1L, 0L, 45505.0, 1L, 1L, 0L);
        assertEquals("2024-08", months.get(0).date);
        assertNull(read(ServerNotifyType.BDN_SERVER_NOTF_EACHDAY_PROFIT, 7, 0, 1, 45474.0));
    }

    @Test
    public void aCutBankingRequestIsDropped() throws Exception {
        // One request is counted but only two of its six strings follow.
        assertNull(read(ServerNotifyType.BDN_SERVER_NOTF_BANKING_HISTORY, 7, 0, 1, "2024-07-01 10:00:00", "입금"));
    }
}
