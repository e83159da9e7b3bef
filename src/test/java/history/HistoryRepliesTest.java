package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDateTime;

import app.format.ExcelDates;
import app.notice.PushHandler;
import app.protocol.PacketReader;
import event.BankingHistoryEvent;
import event.EachDayProfitEvent;
import event.OrderHistoryEvent;
import model.DataSubType;
import model.NotifyType2;
import trade.data.Position2;

// Issue 12: how the three history replies are read into their records (PushHandler.handleDataPacket),
// and the Excel serial dates the queries send and the replies carry.
@RunWith(RobolectricTestRunner.class)
public class HistoryRepliesTest {
    private Object received;

    @Before
    public void listen() {
        // the time-zone data the app's activities load as they start (PermissionActivity)
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        for (Class<?> event : Arrays.asList(OrderHistoryEvent.class, EachDayProfitEvent.class, BankingHistoryEvent.class)) {
            PushHandler.getInstance().addListener(event, (type, record, unused) -> received = record);
        }
    }

    @After
    public void forget() {
        PushHandler.instance = null;
    }

    /** A DATA notify's body from its sub-type on, as the push connection hands it over. */
    private static final class Reply {
        final ByteBuffer body = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

        Reply(NotifyType2 type) {
            i(DataSubType.SDT_NOTIFY.toCode()).i(type.toCode());
        }

        Reply i(int v) {
            body.putInt(v);
            return this;
        }

        Reply l(long v) {
            body.putLong(v);
            return this;
        }

        Reply d(double v) {
            body.putDouble(v);
            return this;
        }

        Reply s(String v) {
            byte[] b = v.getBytes(StandardCharsets.UTF_16LE);
            body.put((byte) 'U').putInt(b.length / 2).put(b);
            return this;
        }

        PacketReader reader() {
            return new PacketReader(Arrays.copyOf(body.array(), body.position()));
        }
    }

    private Object read(Reply reply) throws Exception {
        received = null;
        PushHandler.getInstance().handleDataPacket(reply.reader());
        return received;
    }

    private static Reply order(Reply r, int position) {
        return r.s("09:30:00").s("101X9000").s("코스피200 F 2712").i(position).s("체결").s("시장가").s("1").i(1)
                .s("0").s("351.00").l(250000).l(247367).l(2633).s("").i(5001).s("MTS");
    }

    @Test
    public void anOrderHistoryCarriesItsTotalsAndIsDroppedWhenAnOrderCantBeRead() throws Exception {
        Reply whole = new Reply(NotifyType2.BDN_SERVER_NOTF_ORDER_HISTORY).i(7).i(0).i(1).l(250000).l(244742).l(5258);
        OrderHistory history = (OrderHistory) read(order(whole, 'S'));
        assertEquals(1, history.size());
        assertEquals(250000L, history.totalRealProfit);
        assertEquals(244742L, history.totalProfit);
        assertEquals(5258L, history.totalFee);
        OrderHistoryItem sold = history.get(0);
        assertEquals(Position2.POS_SELL, sold.position);
        assertEquals("1", sold.orderCount);
        assertEquals("351.00", sold.contractPrice);
        assertEquals(247367L, sold.totalProfitLoss);
        assertEquals(5001, sold.originalNumber);
        assertEquals("MTS", sold.actor);

        // a side the app doesn't know, or fewer orders than counted: nothing is shown
        assertNull(read(order(new Reply(NotifyType2.BDN_SERVER_NOTF_ORDER_HISTORY).i(7).i(0).i(1).l(0).l(0).l(0), 'X')));
        assertNull(read(order(new Reply(NotifyType2.BDN_SERVER_NOTF_ORDER_HISTORY).i(7).i(0).i(2).l(0).l(0).l(0), 'B')));
        // an empty day is a history of its own
        assertEquals(0, ((OrderHistory) read(new Reply(NotifyType2.BDN_SERVER_NOTF_ORDER_HISTORY).i(7).i(0).i(0).l(0).l(0).l(0))).size());
    }

    @Test
    public void theDailyProfitsFirstRecordIsTheTotalsAndMonthsShowWithoutTheirDay() throws Exception {
        Reply days = new Reply(NotifyType2.BDN_SERVER_NOTF_EACHDAY_PROFIT).i(7).i(0).i(3)
                .d(45474).l(401242).l(412500).l(11258)
                .d(45474).l(639417).l(650000).l(10583)
                .d(45475.5).l(-237500 - 4438).l(-237500).l(4438);
        EachDayProfit profit = (EachDayProfit) read(days);
        assertEquals(2, profit.size());
        assertEquals(401242L, profit.profit);
        assertEquals(412500L, profit.realProfit);
        assertEquals(11258L, profit.fee);
        assertEquals("2024-07-01", profit.get(0).date);
        assertEquals("2024-07-02", profit.get(1).date);
        assertEquals(-237500L, profit.get(1).realProfit);

        Reply months = new Reply(NotifyType2.BDN_SERVER_NOTF_EACHDAY_PROFIT).i(7).i(1).i(2)
                .d(45474).l(1).l(1).l(0).d(45505).l(1).l(1).l(0);
        assertEquals("2024-08", ((EachDayProfit) read(months)).get(0).date);
        // a summary that can't be read: nothing
        assertNull(read(new Reply(NotifyType2.BDN_SERVER_NOTF_EACHDAY_PROFIT).i(7).i(0).i(1).d(45474)));
    }

    @Test
    public void aBankingRequestIsSixTextsInOrderAndACutReplyIsDropped() throws Exception {
        Reply reply = new Reply(NotifyType2.BDN_SERVER_NOTF_BANKING_HISTORY).i(7).i(0).i(1)
                .s("2024-07-01 10:00:00").s("출금").s("1,000,000").s("2024-07-01 10:00:00").s("1,000,000").s("메모");
        BankingHistoryItem item = ((BankingHistory) read(reply)).get(0);
        assertEquals("2024-07-01 10:00:00", item.requestTime);
        assertEquals("출금", item.bankingType);
        assertEquals("1,000,000", item.requestAmount);
        assertEquals("2024-07-01 10:00:00", item.allowTime);
        assertEquals("1,000,000", item.allowAmount);
        assertEquals("메모", item.memo);
        assertNull(read(new Reply(NotifyType2.BDN_SERVER_NOTF_BANKING_HISTORY).i(7).i(0).i(1).s("2024-07-01 10:00:00").s("입금")));
    }

    // What a query sends (ExcelDates.toExcelDate, as a double) is what a reply's date reads back
    // as (PacketReader.readCoordinate), to the millisecond
    @Test
    public void excelSerialDatesGoOutAndComeBackTheSame() {
        for (LocalDateTime time : Arrays.asList(LocalDateTime.of(2024, 7, 1, 15, 30, 45), LocalDateTime.of(2023, 3, 15, 0, 0),
                LocalDateTime.of(2026, 12, 31, 23, 59, 59))) {
            BigDecimal serial = ExcelDates.toExcelDate(time);
            ByteBuffer sent = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(serial.doubleValue());
            assertEquals(time, new PacketReader(sent.array()).readCoordinate());
        }
        assertEquals(new BigDecimal("45000.00000000"), ExcelDates.toExcelDate(LocalDateTime.of(2023, 3, 15, 0, 0)));
    }
}
