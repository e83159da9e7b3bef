package layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The XING record layouts: each enum's fields tile its record, and a value written by a field
// reads back through the same field.
public class LayoutTest {
    private static void tiles(Enum<?>[] fields, int size) throws Exception {
        int next = 0;
        for (Enum<?> field : fields) {
            assertEquals(field.name(), next, field.getClass().getField("offset").getInt(field));
            next += field.getClass().getField("length").getInt(field);
        }
        assertEquals(fields[0].getClass().getSimpleName(), size, next);
    }

    @Test
    public void everyLayoutTilesItsRecord() throws Exception {
        tiles(BookLayoutA.values(), BookLayoutA.SIZE);
        tiles(BookLayoutB.values(), BookLayoutB.SIZE);
        tiles(BookLayoutC.values(), BookLayoutC.SIZE);
        tiles(BookLayoutD.values(), BookLayoutD.SIZE);
        tiles(BookLayoutE.values(), BookLayoutE.SIZE);
        tiles(BookLayoutF.values(), BookLayoutF.SIZE);
        tiles(BookLayoutG.values(), BookLayoutG.SIZE);
        tiles(ProfileLayoutA.values(), ProfileLayoutA.SIZE);
        tiles(ProfileLayoutB.values(), ProfileLayoutB.SIZE);
        tiles(ProfileLayoutC.values(), ProfileLayoutC.SIZE);
        tiles(ProfileLayoutD.values(), ProfileLayoutD.SIZE);
        tiles(ServiceType.values(), ServiceType.SIZE);
        tiles(SnapshotLayoutA.values(), SnapshotLayoutA.SIZE);
        tiles(SnapshotLayoutC.values(), SnapshotLayoutC.SIZE);
    }

    @Test
    public void fieldsReadBackWhatWasWritten() {
        byte[] record = new byte[BookLayoutF.SIZE];
        BookLayoutF.offerho1.write(record, "352.4");
        BookLayoutF.dcnt1.write(record, "12");
        BookLayoutF.displayCode.write(record, "코스피200 F 2412");
        // numbers are right-aligned, text left-aligned
        assertEquals("     352.4", new String(record, BookLayoutF.offerho1.offset, BookLayoutF.offerho1.length));
        assertEquals("352.40", BookLayoutF.offerho1.readDecimal(record, 2));
        assertEquals("12", BookLayoutF.dcnt1.read(record));
        assertEquals("코스피200 F 2412", BookLayoutF.displayCode.read(record));
        // a field never written reads as empty
        assertEquals("", BookLayoutF.bookTime.read(record));

        byte[] tick = new byte[ProfileLayoutA.SIZE];
        ProfileLayoutA.change.write(tick, "-1.25");
        ProfileLayoutA.rate.write(tick, "-0.3");
        assertEquals("-1.25", ProfileLayoutA.change.readDecimal(tick, 2));
        assertEquals("-0.30", ProfileLayoutA.rate.readDecimal(tick, 2));
    }
}
