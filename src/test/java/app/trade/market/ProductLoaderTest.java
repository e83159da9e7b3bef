/*
 * Writes a code-index packet with PacketBuilder in the section order ProductLoader.load reads,
 * then checks which lookup table each record lands in. build writes layout "102", then futures,
 * option series with their call and put lists, foreign futures with their groups, and one stock,
 * each section preceded by its count. The helpers code, option and foreignFuture each write one
 * record, and the last two append their own fields after the shared ones. The second test checks
 * that load refuses any other layout and ignores input once it has loaded.
 */
package app.trade.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import trade.data.CodeGroup;
import trade.data.DataType;
import trade.data.ForeignFuturesCode;
import trade.data.OptionCode;
import trade.data.ProductCode;
import trade.data.ProductType;

// The code index (BDN_SERVER_NOTF_CODE, layout "102") as the server sends it, read into the tables.
@RunWith(RobolectricTestRunner.class)
public class ProductLoaderTest {
    /**
     * One builder is reused for every packet; build clears it first so each packet starts empty.
     */
    private final PacketBuilder table = new PacketBuilder();

    /**
     * Writes the fields shared by every record, in wire order; the blank string and the fixed ints
     * 1, 20 and 0 are values no assertion reads.
     */
    private void code(String name, String code, String korName, String internalCode, int dot, int codeId, int liquidationDate, int priceCode, String hogaUnitPrice) {
        table.putString(name);
        table.putString(code);
        table.putString(korName);
        table.putString(internalCode);
        table.putString("");
        table.putInt(1);
        table.putInt(20);
        table.putInt(dot);
        table.putInt(codeId);
        table.putInt(0);
        table.putInt(liquidationDate);
        table.putInt(0);
        table.putInt(priceCode);
        table.putString(hogaUnitPrice);
    }

    private void option(String code, int codeId, char type, String strike) {
        // Every option uses internal code K2O, two decimals, liquidation date 20241212, price code
        // 8 and tick 0.01.
        code(code, code, "옵션 " + strike, "K2O", 2, codeId, 20241212, 8, "0.01");
        // The type char is written as an int; the test expects 'C' to be read as optionType 2 and
        // 'P' as 3.
        table.putInt(type);
        table.putString(strike);
    }

    private void foreignFuture(String code, String internalCode, int codeId, int liquidationDate) {
        code(code, code, internalCode + " " + code, internalCode, 2, codeId, liquidationDate, 8, "0.25");
        // Writes 22 string fields after a foreign future's common ones; only index 7 is set, and
        // the test expects it to come back as extraName.
        for (int i = 0; i < 22; i++) {
            table.putString(i == 7 ? "12.5" : "");
        }
        table.putInt(0);
    }

    private PacketReader build() {
        table.buffer.clear();
        table.putString("102");
        table.putInt(2);
        code("KOSPI200 F 2412", "101V3000", "코스피200 F 2412", "K2F", 2, 1, 20241212, 8, "0.05");
        code("KOSPI200 F 2503", "101W3000", "코스피200 F 2503", "K2F", 2, 2, 20250313, 8, "0.05");
        // One option series follows, keyed by 2024 and 12, which findKeyedList and
        // findSecondaryList later look up; then its two calls.
        table.putInt(1);
        table.putInt(2024);
        table.putInt(12);
        table.putInt(2);
        option("201V2350", 10, 'C', "350.00");
        option("201V2352", 11, 'C', "352.50");
        // The series' put count, then its one put.
        table.putInt(1);
        option("301V2350", 20, 'P', "350.00");
        table.putInt(2);
        foreignFuture("HSIZ24", "HSI", 30, 20241230);
        foreignFuture("HSIF25", "HSI", 31, 20250130);
        // One group, named HSI; after two blank strings comes HSIZ24, which the test expects as
        // groupName, then its two codes.
        table.putInt(1);
        table.putString("HSI");
        table.putString("");
        table.putString("");
        table.putString("HSIZ24");
        table.putInt(2);
        // HSIF25 is written before HSIZ24, but the test expects group.codes to hold HSIZ24 first,
        // by liquidation date.
        table.putString("HSIF25");
        table.putString("HSIZ24");
        table.putInt(1);
        code("Samsung", "005930", "삼성전자", "", 0, 40, 19800101, 3, "1");
        // The stock's eight extra int fields, which no assertion reads.
        for (int field : new int[] {1, 0, 0, 0, 2, 0, 0, 0}) {
            table.putInt(field);
        }
        table.putInt(0);
        table.putInt(0);
        table.putInt(0);
        // Copies only the bytes up to the position, so the reader sees exactly what was written.
        return new PacketReader(Arrays.copyOf(table.buffer.array(), table.buffer.position()));
    }

    @Test
    public void everySectionLandsInItsTable() {
        ProductLoader loader = new ProductLoader();
        assertTrue(loader.load(build()));
        assertTrue(loader.loaded);

        // The first futures record as written, 101V3000.
        ProductCode first = loader.findFirstFuture();
        assertEquals("101V3000", first.code);
        assertEquals(ProductType.PRODUCT_FUTURES, first.productType);
        assertEquals(2, first.dotPosition);
        // the wire price code 8 is the value type 10 (GVT_DOUBLE_DOT)
        assertEquals(DataType.GVT_DOUBLE_DOT, first.priceType);
        assertEquals("0.05", first.hogaUnitPrice);
        assertSame(first, loader.findById(1));
        assertSame(loader.findById(2), loader.allByCode.get("101W3000"));
        assertNull(loader.findById(99));

        // calls and puts of one series, found by its two ids
        ArrayList calls = loader.findKeyedList(2024, 12);
        ArrayList puts = loader.findSecondaryList(2024, 12);
        assertEquals(2, calls.size());
        assertEquals(1, puts.size());
        OptionCode call = (OptionCode) calls.get(1);
        assertEquals(2, call.optionType);
        assertEquals("352.50", call.expiryText);
        // The strike "352.50" with dotPosition 2 becomes 35250 with the point dropped, while the
        // text is kept as written.
        assertEquals(35250L, call.expiry);
        assertEquals(3, ((OptionCode) puts.get(0)).optionType);
        // Options share the id table with futures, so id 11 finds the second call.
        assertSame(call, loader.findById(11));

        // a foreign future keeps its tick value; the group lists its codes by liquidation date
        ForeignFuturesCode hsi = (ForeignFuturesCode) loader.findForeignFuture("HSIZ24");
        assertEquals("12.5", hsi.extraName);
        CodeGroup group = loader.groupsByName.get("HSI");
        assertEquals("HSIZ24", group.groupName);
        assertEquals(Arrays.asList(hsi, loader.findForeignFuture("HSIF25")), group.codes);
        // Looking up the group name HSI gives its code HSIZ24, the same object that
        // findForeignFuture returns.
        assertSame(hsi, loader.findByCode("HSI"));

        assertEquals(ProductType.PRODUCT_STOCKS, loader.findById(40).productType);
        assertSame(loader.findById(40), loader.products.get("Samsung"));
        // 8 records: 2 futures, 3 options, 2 foreign futures and 1 stock.
        assertEquals(8, loader.codesById.size());
    }

    @Test
    public void onlyLayout102IsReadAndOnlyOnce() {
        ProductLoader loader = new ProductLoader();
        table.buffer.clear();
        table.putString("101");
        // A packet with layout "101" makes load return false and leaves loaded false.
        assertFalse(loader.load(new PacketReader(Arrays.copyOf(table.buffer.array(), table.buffer.position()))));
        assertFalse(loader.loaded);

        assertTrue(loader.load(build()));
        // a second index is not read: the tables stay as they are
        assertTrue(loader.load(new PacketReader(new byte[0])));
        assertEquals(8, loader.codesById.size());
    }
}
