/*
 * Decodes fixed-layout market data packets into the order book and quote held by OrderSession for
 * one instrument, and picks one of four layout families by the variant field. Each of the four
 * packet handlers reads an int length from the PacketReader, then that many bytes, and takes named
 * fields out of that byte array through layout enums, scaling prices by the inherited decimals.
 * The book handlers write into the PriceLevel entries already in asks and bids, level by level,
 * and never add entries, so both lists must be filled before any packet arrives. The quote
 * handlers overwrite Quote fields in place. onQuoteInit also derives upperLimit and lowerLimit,
 * and onQuoteChange ends each branch by calling recordContract.
 */
package market.quote;

import app.protocol.PacketReader;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.trade.market.OrderSession;

import layout.ForeignBookLayout;
import layout.DayFutureBookLayout;
import layout.NightBookLayout;
import layout.DayOptionBookLayout;
import layout.ForeignBookReplyLayout;
import layout.DayBookReplyLayout;
import layout.NightBookReplyLayout;
import layout.ForeignTickLayout;
import layout.DayFutureTickLayout;
import layout.NightTickLayout;
import layout.DayOptionTickLayout;
import layout.ForeignSnapshotLayout;
import layout.DaySnapshotLayout;
import layout.NightSnapshotLayout;
import layout.Fields;

import logging.ErrorLogger;

import view.AppValues;

import trade.data.CodeMarketPair;
import trade.data.ForeignFuturesCode;
import trade.data.OrderBook;
import trade.data.Quote;
import trade.data.PriceLevel;

/**
 * Holds no state of its own except variant. The book, quote, codePair and decimals it uses come
 * from OrderSession, and each handler overwrites them in place, so readers of those objects see
 * the values of the last decoded packet.
 */
public final class OrderBookDecoder extends OrderSession {
    /**
     * Fixes the layout family for every handler. 0 selects the Foreign layouts, 1 the DayFuture
     * and Day layouts, and 2 the Night layouts. Any other value falls to the default branches:
     * DayOption for book changes and ticks, Day for snapshots and book replies. Being final, it
     * cannot change for the life of the decoder.
     */
    public final int variant;

    /**
     * Sets variant to 2, so this constructor always builds a Night decoder, and passes depth to
     * book.setDepth; onBookInit loops up to book.depth. The code pair goes to OrderSession.
     */
    public OrderBookDecoder(int depth, CodeMarketPair code) {
        super(code);
        this.variant = 2;
        this.book.setDepth(depth);
    }

    /**
     * Takes any variant but leaves the book depth as OrderSession set it, so onBookInit loops over
     * whatever book.depth holds at that point.
     */
    public OrderBookDecoder(CodeMarketPair code, int variant) {
        super(code);
        this.variant = variant;
    }

    /**
     * Applies an incremental book packet. For each level n, from 1 up to the current size of the
     * list, it looks up the fields named by suffixing n and writes price, remaining and count into
     * the existing entry, asks first and then bids. The number of decoded levels follows the list
     * sizes, not book.depth, so neither list may be longer than the levels its layout names.
     */
    @Override
    public final void onBookChange(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                // The payload is length-prefixed: an int count, then that many bytes. Every field
                // read below indexes into this one array.
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    // Level 3, for example, reads the field offerho3. The price goes through
                    // Fields.readPrice with that field's own offset, length and format plus the
                    // instrument's decimals, while remaining and count use the field's plain read.
                    ForeignBookLayout askField = ForeignBookLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = ForeignBookLayout.valueOf("offerrem" + level).read(payload);
                    // This Foreign layout names its count fields offerno and bidno, unlike the cnt
                    // names used by the other book layouts.
                    askEntry.count = ForeignBookLayout.valueOf("offerno" + level).read(payload);
                    ++level;
                }

                // Reset so bids also start at level 1. The bid loop is bounded by the bids list's
                // own size, which may differ from the asks size.
                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    ForeignBookLayout bidField = ForeignBookLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = ForeignBookLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = ForeignBookLayout.valueOf("bidno" + level).read(payload);
                    ++level;
                }

                ForeignBookLayout.head.read(payload);
                // The book's code, display code, date and time are taken from the same payload
                // once the price levels are done.
                book.bookCode = ForeignBookLayout.bookCode.read(payload);
                book.displayCode = ForeignBookLayout.displayCode.read(payload);
                book.bookDate = ForeignBookLayout.bookDate.read(payload);
                book.bookTime = ForeignBookLayout.bookTime.read(payload);
                break;
            }
            // Same level walk as the Foreign branch, over DayFutureBookLayout, with offercnt and
            // bidcnt as the count names.
            case 1: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    DayFutureBookLayout askField = DayFutureBookLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = DayFutureBookLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = DayFutureBookLayout.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    DayFutureBookLayout bidField = DayFutureBookLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = DayFutureBookLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = DayFutureBookLayout.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                DayFutureBookLayout.head.read(payload);
                book.bookCode = DayFutureBookLayout.bookCode.read(payload);
                book.displayCode = DayFutureBookLayout.displayCode.read(payload);
                book.bookDate = DayFutureBookLayout.bookDate.read(payload);
                book.bookTime = DayFutureBookLayout.bookTime.read(payload);
                DayFutureBookLayout.tail.read(payload);
                DayFutureBookLayout.tailEnd.read(payload);
                break;
            }
            // Night layout, which is also what the depth-taking constructor selects.
            case 2: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    NightBookLayout askField = NightBookLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = NightBookLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = NightBookLayout.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    NightBookLayout bidField = NightBookLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = NightBookLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = NightBookLayout.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                NightBookLayout.head.read(payload);
                book.bookCode = NightBookLayout.bookCode.read(payload);
                book.displayCode = NightBookLayout.displayCode.read(payload);
                book.bookDate = NightBookLayout.bookDate.read(payload);
                book.bookTime = NightBookLayout.bookTime.read(payload);
                break;
            }
            // Any variant other than 0, 1 or 2 decodes through DayOptionBookLayout.
            default: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    DayOptionBookLayout askField = DayOptionBookLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = DayOptionBookLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = DayOptionBookLayout.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    DayOptionBookLayout bidField = DayOptionBookLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = DayOptionBookLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = DayOptionBookLayout.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                DayOptionBookLayout.head.read(payload);
                book.bookCode = DayOptionBookLayout.bookCode.read(payload);
                book.displayCode = DayOptionBookLayout.displayCode.read(payload);
                book.bookDate = DayOptionBookLayout.bookDate.read(payload);
                book.bookTime = DayOptionBookLayout.bookTime.read(payload);
                DayOptionBookLayout.tail.read(payload);
                DayOptionBookLayout.tailEnd.read(payload);
                break;
            }
        }
    }

    /**
     * Decodes the first snapshot into quote, then sets upperLimit and lowerLimit. Variant 0
     * derives them from the price, and variant 1 from the base price when it is positive. Variant
     * 2 and the default branch scale the limits found in the packet. In every branch that replaces
     * the limits, they are stored as text from AppValues.formatNumber.
     */
    @Override
    public final void onQuoteInit(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                // Prices are read at the instrument's decimals, while the rate below uses a fixed
                // two places.
                quote.price = ForeignSnapshotLayout.price.readDecimal(payload, this.decimals);
                quote.sign = ForeignSnapshotLayout.sign.read(payload);
                quote.change = ForeignSnapshotLayout.change.readDecimal(payload, this.decimals);
                quote.basePrice = ForeignSnapshotLayout.basePrice.readDecimal(payload, this.decimals);
                quote.rate = ForeignSnapshotLayout.rate.readDecimal(payload, 2);
                ForeignSnapshotLayout.gapStart.read(payload);
                ForeignSnapshotLayout.gapEnd.read(payload);
                quote.open = ForeignSnapshotLayout.open.readDecimal(payload, this.decimals);
                quote.high = ForeignSnapshotLayout.high.readDecimal(payload, this.decimals);
                quote.low = ForeignSnapshotLayout.low.readDecimal(payload, this.decimals);
                quote.amount = ForeignSnapshotLayout.amount.read(payload);
                quote.volume = ForeignSnapshotLayout.volume.read(payload);
                ForeignSnapshotLayout.tail.read(payload);
                // The cast requires codePair.code to be a ForeignFuturesCode. Any other code type
                // throws ClassCastException here, before any limit is set.
                ForeignFuturesCode product = (ForeignFuturesCode) this.codePair.code;
                // Price step used for the limit rounding. A zero unit would make the divisions
                // below throw ArithmeticException.
                BigDecimal unit = new BigDecimal(product.hogaUnitPrice);
                int scale = this.decimals;
                // The output digits follow the received price text. For "1234.50" the dot is at
                // index 4, so scale is 7 - 4 - 1 = 2. A price without a dot keeps decimals.
                int dotIndex = quote.price.indexOf(".");
                if (dotIndex != -1) {
                    scale = quote.price.length() - dotIndex - 1;
                }

                // Limits at +/-10% of the price (7% for HSI), rounded to whole price units
                BigDecimal limitRate = BigDecimal.valueOf(0.1);
                if ("HSI".equals(this.codePair.code.internalCode)) {
                    limitRate = BigDecimal.valueOf(0.07);
                }

                // The price text must parse as a number, or BigDecimal throws
                // NumberFormatException. The distance to price times (1 + rate), rounded to
                // decimals, is rounded to a whole number of units and added back to the price.
                // Example with price 101.30, unit 0.25, decimals 2 and rate 0.1: 111.43 - 101.30 =
                // 10.13, which is 40.52 units, so 41, and upper = 101.30 + 10.25 = 111.55.
                BigDecimal upper = new BigDecimal(quote.price);
                upper = upper.add(unit.multiply(upper.multiply(BigDecimal.ONE.add(limitRate)).setScale(this.decimals, RoundingMode.HALF_UP).subtract(upper).divide(unit, 0, RoundingMode.HALF_UP)));
                // Mirrors the upper bound, so both limits lie a whole number of units from the
                // price rather than on a grid counted from zero. With the same inputs, price times
                // 0.9 is 91.17, the distance 10.13 again rounds to 41 units, and lower = 101.30 -
                // 10.25 = 91.05.
                BigDecimal base = new BigDecimal(quote.price);
                BigDecimal lower = base.subtract(unit.multiply(base.subtract(base.multiply(BigDecimal.ONE.subtract(limitRate)).setScale(this.decimals, RoundingMode.HALF_UP)).divide(unit, 0, RoundingMode.HALF_UP)));
                // Formatted with the scale taken from the price text rather than with decimals.
                String upperText = AppValues.formatNumber(upper.doubleValue(), scale);
                String lowerText = AppValues.formatNumber(lower.doubleValue(), scale);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
                break;
            }
            // Here change and rate are read raw rather than through readDecimal, unlike the
            // Foreign branch.
            case 1: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                DaySnapshotLayout.head.read(payload);
                quote.price = DaySnapshotLayout.price.readDecimal(payload, this.decimals);
                quote.sign = DaySnapshotLayout.sign.read(payload);
                quote.change = DaySnapshotLayout.change.read(payload);
                quote.basePrice = DaySnapshotLayout.basePrice.readDecimal(payload, this.decimals);
                quote.rate = DaySnapshotLayout.rate.read(payload);
                DaySnapshotLayout.gapStart.read(payload);
                DaySnapshotLayout.gapEnd.read(payload);
                quote.open = DaySnapshotLayout.open.readDecimal(payload, this.decimals);
                quote.high = DaySnapshotLayout.high.readDecimal(payload, this.decimals);
                quote.low = DaySnapshotLayout.low.readDecimal(payload, this.decimals);
                // The limits from the packet survive only when basePrice is zero or negative;
                // otherwise they are replaced below.
                quote.upperLimit = DaySnapshotLayout.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = DaySnapshotLayout.lowerLimit.readDecimal(payload, this.decimals);
                DaySnapshotLayout.tail.read(payload);
                // basePrice must parse as a number, or BigDecimal throws NumberFormatException.
                BigDecimal base = new BigDecimal(quote.basePrice);
                if (base.compareTo(BigDecimal.ZERO) > 0) {
                    // Limits at +/-20% of the base price, in 0.05 steps
                    BigDecimal tick = BigDecimal.valueOf(0.05);
                    // Steps are counted from the base, so the bound is base plus a whole number of
                    // 0.05 steps. Example: base 10.03 gives 12.036 - 10.03 = 2.006, which is 40.12
                    // steps, rounded to 40, so upper = 10.03 + 2.00 = 12.03.
                    BigDecimal upper = base.add(tick.multiply(base.multiply(BigDecimal.valueOf(1.2)).subtract(base).divide(tick, 0, RoundingMode.HALF_UP)));
                    // Same rule downward: 10.03 - 8.024 = 2.006 rounds to 40 steps, so lower =
                    // 10.03 - 2.00 = 8.03.
                    BigDecimal lower = base.subtract(tick.multiply(base.subtract(base.multiply(BigDecimal.valueOf(0.8))).divide(tick, 0, RoundingMode.HALF_UP)));
                    String upperText = AppValues.formatNumber(upper.doubleValue(), this.decimals);
                    String lowerText = AppValues.formatNumber(lower.doubleValue(), this.decimals);
                    quote.upperLimit = upperText;
                    quote.lowerLimit = lowerText;
                }
                break;
            }
            // Night snapshot. Unlike variant 1, the received limits are scaled rather than
            // replaced, and only the upper one is snapped to 0.05 steps.
            case 2: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                NightSnapshotLayout.head.read(payload);
                quote.price = NightSnapshotLayout.price.readDecimal(payload, this.decimals);
                quote.sign = NightSnapshotLayout.sign.read(payload);
                quote.change = NightSnapshotLayout.change.read(payload);
                quote.basePrice = NightSnapshotLayout.basePrice.readDecimal(payload, this.decimals);
                quote.rate = NightSnapshotLayout.rate.read(payload);
                NightSnapshotLayout.gapStart.read(payload);
                NightSnapshotLayout.gapEnd.read(payload);
                quote.open = NightSnapshotLayout.open.readDecimal(payload, this.decimals);
                quote.high = NightSnapshotLayout.high.readDecimal(payload, this.decimals);
                quote.low = NightSnapshotLayout.low.readDecimal(payload, this.decimals);
                quote.upperLimit = NightSnapshotLayout.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = NightSnapshotLayout.lowerLimit.readDecimal(payload, this.decimals);
                // Upper limit at four times, lower at half the received values, with a 0.01 floor
                BigDecimal upper = new BigDecimal(quote.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal lower = new BigDecimal(quote.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                // The floor applies after halving. A received lower of 0.015 halves to 0.0075 and
                // is raised to 0.01.
                if (lower.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    lower = BigDecimal.valueOf(0.01);
                }

                // Only bounds above 10 are snapped. A received upper of 2.00 becomes 8.00 and is
                // kept as it is.
                if (upper.compareTo(BigDecimal.TEN) > 0) {
                    // The quotient is rounded to a whole count of steps. Example: upper 12.34 is
                    // 246.8 steps, so 247, giving 12.35.
                    upper = upper.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(0.05));
                }

                String upperText = AppValues.formatNumber(upper.doubleValue(), this.decimals);
                String lowerText = AppValues.formatNumber(lower.doubleValue(), this.decimals);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
                break;
            }
            // Reads the Day snapshot layout as variant 1 does, but scales the received limits as
            // variant 2 does, and also snaps a lower bound above 10.
            default: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                DaySnapshotLayout.head.read(payload);
                quote.price = DaySnapshotLayout.price.readDecimal(payload, this.decimals);
                quote.sign = DaySnapshotLayout.sign.read(payload);
                quote.change = DaySnapshotLayout.change.read(payload);
                quote.basePrice = DaySnapshotLayout.basePrice.readDecimal(payload, this.decimals);
                quote.rate = DaySnapshotLayout.rate.read(payload);
                DaySnapshotLayout.gapStart.read(payload);
                DaySnapshotLayout.gapEnd.read(payload);
                quote.open = DaySnapshotLayout.open.readDecimal(payload, this.decimals);
                quote.high = DaySnapshotLayout.high.readDecimal(payload, this.decimals);
                quote.low = DaySnapshotLayout.low.readDecimal(payload, this.decimals);
                quote.upperLimit = DaySnapshotLayout.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = DaySnapshotLayout.lowerLimit.readDecimal(payload, this.decimals);
                DaySnapshotLayout.tail.read(payload);
                // Upper limit at four times, lower at half the received values; above 10 both go in 0.05 steps
                BigDecimal upper = new BigDecimal(quote.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal lower = new BigDecimal(quote.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                // The floor and the snapping exclude each other. A lower below 0.01 is raised, one
                // above 10 is rounded to a whole count of 0.05 steps, and one in between is kept.
                if (lower.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    lower = BigDecimal.valueOf(0.01);
                } else if (lower.compareTo(BigDecimal.TEN) > 0) {
                    // Example: a received lower of 25.13 halves to 12.565, which is 251.3 steps,
                    // rounded to 251, giving 12.55.
                    lower = lower.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP);
                    lower = lower.multiply(BigDecimal.valueOf(0.05));
                }

                // The upper bound is snapped the same way. A received 3.10 becomes 12.40, exactly
                // 248 steps, and stays 12.40.
                if (upper.compareTo(BigDecimal.TEN) > 0) {
                    upper = upper.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP);
                    upper = upper.multiply(BigDecimal.valueOf(0.05));
                }

                String upperText = AppValues.formatNumber(upper.doubleValue(), this.decimals);
                String lowerText = AppValues.formatNumber(lower.doubleValue(), this.decimals);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
            }
        }
    }

    /**
     * Applies a trade tick. Each branch overwrites volume, sign, change, rate, price, open, high,
     * low, amount and open interest from its own tick layout, then calls recordContract.
     */
    @Override
    public final void onQuoteChange(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                // Only the Foreign tick sets quote.time. The other branches leave the earlier time
                // in place.
                quote.time = ForeignTickLayout.time.read(payload);
                quote.volume = ForeignTickLayout.volume.read(payload);
                quote.sign = ForeignTickLayout.sign.read(payload);
                quote.amount = ForeignTickLayout.amount.read(payload);
                quote.change = ForeignTickLayout.change.readDecimal(payload, this.decimals);
                // The rate is read with a fixed two places here, while the other tick branches
                // read it raw.
                quote.rate = ForeignTickLayout.rate.readDecimal(payload, 2);
                quote.price = ForeignTickLayout.price.readDecimal(payload, this.decimals);
                quote.open = ForeignTickLayout.open.readDecimal(payload, this.decimals);
                quote.high = ForeignTickLayout.high.readDecimal(payload, this.decimals);
                quote.low = ForeignTickLayout.low.readDecimal(payload, this.decimals);
                quote.openInterest = ForeignTickLayout.openInterest.read(payload);
                ForeignTickLayout.tail.read(payload);
                // The contract is recorded only after every field of this update is set.
                this.recordContract();
                break;
            }
            // DayFuture tick layout, with the same set of fields as the Night and DayOption
            // branches.
            case 1: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = DayFutureTickLayout.volume.read(payload);
                quote.sign = DayFutureTickLayout.sign.read(payload);
                quote.change = DayFutureTickLayout.change.readDecimal(payload, this.decimals);
                quote.rate = DayFutureTickLayout.rate.read(payload);
                quote.price = DayFutureTickLayout.price.readDecimal(payload, this.decimals);
                quote.open = DayFutureTickLayout.open.readDecimal(payload, this.decimals);
                quote.high = DayFutureTickLayout.high.readDecimal(payload, this.decimals);
                quote.low = DayFutureTickLayout.low.readDecimal(payload, this.decimals);
                quote.amount = DayFutureTickLayout.amount.read(payload);
                quote.openInterest = DayFutureTickLayout.openInterest.read(payload);
                DayFutureTickLayout.tail.read(payload);
                this.recordContract();
                break;
            }
            case 2: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = NightTickLayout.volume.read(payload);
                quote.sign = NightTickLayout.sign.read(payload);
                quote.change = NightTickLayout.change.readDecimal(payload, this.decimals);
                quote.rate = NightTickLayout.rate.read(payload);
                quote.price = NightTickLayout.price.readDecimal(payload, this.decimals);
                quote.open = NightTickLayout.open.readDecimal(payload, this.decimals);
                quote.high = NightTickLayout.high.readDecimal(payload, this.decimals);
                quote.low = NightTickLayout.low.readDecimal(payload, this.decimals);
                quote.amount = NightTickLayout.amount.read(payload);
                quote.openInterest = NightTickLayout.openInterest.read(payload);
                NightTickLayout.tail.read(payload);
                this.recordContract();
                break;
            }
            // Variants other than 0, 1 and 2 use DayOptionTickLayout. Being the last branch, it
            // needs no break.
            default: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = DayOptionTickLayout.volume.read(payload);
                quote.sign = DayOptionTickLayout.sign.read(payload);
                quote.change = DayOptionTickLayout.change.readDecimal(payload, this.decimals);
                quote.rate = DayOptionTickLayout.rate.read(payload);
                quote.price = DayOptionTickLayout.price.readDecimal(payload, this.decimals);
                quote.open = DayOptionTickLayout.open.readDecimal(payload, this.decimals);
                quote.high = DayOptionTickLayout.high.readDecimal(payload, this.decimals);
                quote.low = DayOptionTickLayout.low.readDecimal(payload, this.decimals);
                quote.amount = DayOptionTickLayout.amount.read(payload);
                quote.openInterest = DayOptionTickLayout.openInterest.read(payload);
                DayOptionTickLayout.tail.read(payload);
                this.recordContract();
            }
        }
    }

    /**
     * Fills the book from a full reply. Both sides loop to book.depth rather than to the list
     * sizes, so each list must hold at least depth entries. A depth of zero leaves the levels
     * untouched but still sets the header fields.
     */
    @Override
    public final void onBookInit(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    ForeignBookReplyLayout askField = ForeignBookReplyLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = ForeignBookReplyLayout.valueOf("offerrem" + level).read(payload);
                    // Foreign replies name their counts offercnt and bidcnt, unlike offerno and
                    // bidno in the Foreign change layout.
                    askEntry.count = ForeignBookReplyLayout.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    ForeignBookReplyLayout bidField = ForeignBookReplyLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = ForeignBookReplyLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = ForeignBookReplyLayout.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                // Header fields come straight from the reply, with no separate head field read as
                // in onBookChange.
                book.bookCode = ForeignBookReplyLayout.bookCode.read(payload);
                book.displayCode = ForeignBookReplyLayout.displayCode.read(payload);
                book.bookDate = ForeignBookReplyLayout.bookDate.read(payload);
                book.bookTime = ForeignBookReplyLayout.bookTime.read(payload);
                break;
            }
            // Day replies read prices with readDecimal at decimals instead of Fields.readPrice.
            // The count names are dcnt for asks and scnt for bids.
            case 1: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    askEntry.price = DayBookReplyLayout.valueOf("offerho" + level).readDecimal(payload, this.decimals);
                    askEntry.remaining = DayBookReplyLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = DayBookReplyLayout.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    bidEntry.price = DayBookReplyLayout.valueOf("bidho" + level).readDecimal(payload, this.decimals);
                    bidEntry.remaining = DayBookReplyLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = DayBookReplyLayout.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = DayBookReplyLayout.bookCode.read(payload);
                book.displayCode = DayBookReplyLayout.displayCode.read(payload);
                book.bookDate = DayBookReplyLayout.bookDate.read(payload);
                book.bookTime = DayBookReplyLayout.bookTime.read(payload);
                break;
            }
            // Night replies share the dcnt and scnt count names but keep Fields.readPrice for
            // prices.
            case 2: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    NightBookReplyLayout askField = NightBookReplyLayout.valueOf("offerho" + level);
                    askEntry.price = Fields.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = NightBookReplyLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = NightBookReplyLayout.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    NightBookReplyLayout bidField = NightBookReplyLayout.valueOf("bidho" + level);
                    bidEntry.price = Fields.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = NightBookReplyLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = NightBookReplyLayout.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = NightBookReplyLayout.bookCode.read(payload);
                book.displayCode = NightBookReplyLayout.displayCode.read(payload);
                book.bookDate = NightBookReplyLayout.bookDate.read(payload);
                book.bookTime = NightBookReplyLayout.bookTime.read(payload);
                break;
            }
            // Any other variant decodes exactly as variant 1 does, through DayBookReplyLayout.
            default: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    askEntry.price = DayBookReplyLayout.valueOf("offerho" + level).readDecimal(payload, this.decimals);
                    askEntry.remaining = DayBookReplyLayout.valueOf("offerrem" + level).read(payload);
                    askEntry.count = DayBookReplyLayout.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    bidEntry.price = DayBookReplyLayout.valueOf("bidho" + level).readDecimal(payload, this.decimals);
                    bidEntry.remaining = DayBookReplyLayout.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = DayBookReplyLayout.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = DayBookReplyLayout.bookCode.read(payload);
                book.displayCode = DayBookReplyLayout.displayCode.read(payload);
                book.bookDate = DayBookReplyLayout.bookDate.read(payload);
                book.bookTime = DayBookReplyLayout.bookTime.read(payload);
            }
        }
    }

    /**
     * Only variant 0 has a branch. With a non-null book it reads the prices of the first ask and
     * bid entries, which needs both lists to be non-empty. Every other variant returns at once.
     */
    @Override
    public final void onStart() {
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                if (book != null) {
                    String bestAsk = ((PriceLevel) book.asks.get(0)).price;
                    String bestBid = ((PriceLevel) book.bids.get(0)).price;
                }
                return;
            }
            default:
        }
    }

    /**
     * The switch has no cases, so the call returns without effect for every variant.
     */
    @Override
    public final void onStop() {
        switch (this.variant) {
        }
    }
}
