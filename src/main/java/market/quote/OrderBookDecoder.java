package market.quote;

import app.protocol.PacketReader;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.trade.market.OrderSession;

import layout.BookLayoutA;
import layout.BookLayoutB;
import layout.BookLayoutC;
import layout.BookLayoutD;
import layout.BookLayoutE;
import layout.BookLayoutF;
import layout.BookLayoutG;
import layout.ProfileLayoutA;
import layout.ProfileLayoutB;
import layout.ProfileLayoutC;
import layout.ProfileLayoutD;
import layout.ServiceType;
import layout.SnapshotLayoutA;
import layout.SnapshotLayoutC;

import logging.ErrorLogger;

import view.BaseView;

import trade.data.CodeMarketPair;
import trade.data.ForeignFuturesCode;
import trade.data.OrderBook;
import trade.data.Quote;
import trade.data.PriceLevel;

public final class OrderBookDecoder extends OrderSession {
    public final int variant;

    /**
     * This constructor always selects variant 2 and sets the book depth, which the reply decoding
     * uses as its level count.
     */
    public OrderBookDecoder(int depth, CodeMarketPair code) {
        super(code);
        this.variant = 2;
        this.book.setDepth(depth);
    }

    /**
     * Any variant other than 0, 1 or 2 falls to the default branch of each handler.
     */
    public OrderBookDecoder(CodeMarketPair code, int variant) {
        super(code);
        this.variant = variant;
    }

    @Override
    public final void onBookChange(PacketReader reader) {
        // Each variant reads the same book fields from its own layout; the payload is a
        // length-prefixed byte block read fully before decoding.
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                // The number of levels read comes from the size of the ask list already held by
                // the book, not from the payload; each level name must exist in the layout or
                // valueOf throws IllegalArgumentException.
                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    // Field names are built from a prefix and the 1-based level, so level 1 reads
                    // "offerho1".
                    BookLayoutA askField = BookLayoutA.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutA.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutA.valueOf("offerno" + level).read(payload);
                    ++level;
                }

                level = 1;

                // Bids are read after asks with the counter reset to 1; the bid list size sets how
                // many bid levels are read.
                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutA bidField = BookLayoutA.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutA.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutA.valueOf("bidno" + level).read(payload);
                    ++level;
                }

                // The head field is read but its value is not kept.
                BookLayoutA.head.read(payload);
                book.bookCode = BookLayoutA.bookCode.read(payload);
                book.displayCode = BookLayoutA.displayCode.read(payload);
                book.bookDate = BookLayoutA.bookDate.read(payload);
                book.bookTime = BookLayoutA.bookTime.read(payload);
                break;
            }
            case 1: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    BookLayoutB askField = BookLayoutB.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutB.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutB.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutB bidField = BookLayoutB.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutB.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutB.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                BookLayoutB.head.read(payload);
                book.bookCode = BookLayoutB.bookCode.read(payload);
                book.displayCode = BookLayoutB.displayCode.read(payload);
                book.bookDate = BookLayoutB.bookDate.read(payload);
                book.bookTime = BookLayoutB.bookTime.read(payload);
                // These reads are made only for their effect on the reader; their values are
                // discarded.
                BookLayoutB.tail.read(payload);
                BookLayoutB.tailEnd.read(payload);
                break;
            }
            case 2: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    BookLayoutC askField = BookLayoutC.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutC.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutC.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutC bidField = BookLayoutC.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutC.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutC.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                BookLayoutC.head.read(payload);
                book.bookCode = BookLayoutC.bookCode.read(payload);
                book.displayCode = BookLayoutC.displayCode.read(payload);
                book.bookDate = BookLayoutC.bookDate.read(payload);
                book.bookTime = BookLayoutC.bookTime.read(payload);
                break;
            }
            default: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.asks.size()) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    BookLayoutD askField = BookLayoutD.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutD.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutD.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.bids.size()) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutD bidField = BookLayoutD.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutD.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutD.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                BookLayoutD.head.read(payload);
                book.bookCode = BookLayoutD.bookCode.read(payload);
                book.displayCode = BookLayoutD.displayCode.read(payload);
                book.bookDate = BookLayoutD.bookDate.read(payload);
                book.bookTime = BookLayoutD.bookTime.read(payload);
                BookLayoutD.tail.read(payload);
                BookLayoutD.tailEnd.read(payload);
                break;
            }
        }
    }

    @Override
    public final void onQuoteInit(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                // Prices are read with the instrument's decimals, while the rate uses a fixed 2
                // decimals.
                quote.price = ServiceType.price.readDecimal(payload, this.decimals);
                quote.sign = ServiceType.sign.read(payload);
                quote.change = ServiceType.change.readDecimal(payload, this.decimals);
                quote.basePrice = ServiceType.basePrice.readDecimal(payload, this.decimals);
                quote.rate = ServiceType.rate.readDecimal(payload, 2);
                // The gap and tail fields are read and dropped.
                ServiceType.gapStart.read(payload);
                ServiceType.gapEnd.read(payload);
                quote.open = ServiceType.open.readDecimal(payload, this.decimals);
                quote.high = ServiceType.high.readDecimal(payload, this.decimals);
                quote.low = ServiceType.low.readDecimal(payload, this.decimals);
                quote.amount = ServiceType.amount.read(payload);
                quote.volume = ServiceType.volume.read(payload);
                ServiceType.tail.read(payload);
                // Limits in this variant are not taken from the payload but computed from the
                // current price and the product's price unit.
                ForeignFuturesCode product = (ForeignFuturesCode) this.codePair.code;
                // The product must be a ForeignFuturesCode or the cast throws; a hogaUnitPrice of
                // zero makes the divisions below throw ArithmeticException.
                BigDecimal unit = new BigDecimal(product.hogaUnitPrice);
                // Limits are shown with as many decimals as the received price string has, so a
                // price with more digits than this.decimals keeps its precision.
                int scale = this.decimals;
                // A price with no dot keeps this.decimals as the display scale.
                int dotIndex = quote.price.indexOf(".");
                if (dotIndex != -1) {
                    scale = quote.price.length() - dotIndex - 1;
                }

                // Limits at +/-10% of the price (7% for HSI), rounded to whole price units
                BigDecimal limitRate = BigDecimal.valueOf(0.1);
                // Only the exact internal code "HSI" takes the 7% rate; every other product uses
                // 10%.
                if ("HSI".equals(this.codePair.code.internalCode)) {
                    limitRate = BigDecimal.valueOf(0.07);
                }

                BigDecimal upper = new BigDecimal(quote.price);
                // Upper limit moves up from the price by a whole number of price units. Example:
                // price 100.00, unit 0.25, rate 0.1 gives 110.00, a gap of 10.00, which is 40
                // units, so the limit is 110.00.
                upper = upper.add(unit.multiply(upper.multiply(BigDecimal.ONE.add(limitRate)).setScale(this.decimals, RoundingMode.HALF_UP).subtract(upper).divide(unit, 0, RoundingMode.HALF_UP)));
                BigDecimal base = new BigDecimal(quote.price);
                // Lower limit mirrors the upper one below the price. Example: price 100.00, unit
                // 0.25, rate 0.1 gives 90.00, a gap of 10.00, 40 units, so the limit is 90.00.
                BigDecimal lower = base.subtract(unit.multiply(base.subtract(base.multiply(BigDecimal.ONE.subtract(limitRate)).setScale(this.decimals, RoundingMode.HALF_UP)).divide(unit, 0, RoundingMode.HALF_UP)));
                String upperText = BaseView.formatNumber(upper.doubleValue(), scale);
                String lowerText = BaseView.formatNumber(lower.doubleValue(), scale);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
                break;
            }
            // This variant reads limits from the payload and then replaces them with values
            // computed from the base price.
            case 1: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                SnapshotLayoutA.head.read(payload);
                quote.price = SnapshotLayoutA.price.readDecimal(payload, this.decimals);
                quote.sign = SnapshotLayoutA.sign.read(payload);
                quote.change = SnapshotLayoutA.change.read(payload);
                quote.basePrice = SnapshotLayoutA.basePrice.readDecimal(payload, this.decimals);
                quote.rate = SnapshotLayoutA.rate.read(payload);
                SnapshotLayoutA.gapStart.read(payload);
                SnapshotLayoutA.gapEnd.read(payload);
                quote.open = SnapshotLayoutA.open.readDecimal(payload, this.decimals);
                quote.high = SnapshotLayoutA.high.readDecimal(payload, this.decimals);
                quote.low = SnapshotLayoutA.low.readDecimal(payload, this.decimals);
                quote.upperLimit = SnapshotLayoutA.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = SnapshotLayoutA.lowerLimit.readDecimal(payload, this.decimals);
                SnapshotLayoutA.tail.read(payload);
                BigDecimal base = new BigDecimal(quote.basePrice);
                // Limits are derived only for a positive base price; on zero or a negative base
                // the limits read from the payload stay in place.
                if (base.compareTo(BigDecimal.ZERO) > 0) {
                    // Limits at +/-20% of the base price, in 0.05 steps
                    BigDecimal tick = BigDecimal.valueOf(0.05);
                    // Example: base 10.00 gives 12.00, a gap of 2.00 or 40 ticks, so the upper
                    // limit is 12.00; base 10.03 gives a gap of 2.006, rounded to 40 ticks, so
                    // 12.03.
                    BigDecimal upper = base.add(tick.multiply(base.multiply(BigDecimal.valueOf(1.2)).subtract(base).divide(tick, 0, RoundingMode.HALF_UP)));
                    // Example: base 10.00 gives 8.00, a gap of 2.00 or 40 ticks, so the lower
                    // limit is 8.00.
                    BigDecimal lower = base.subtract(tick.multiply(base.subtract(base.multiply(BigDecimal.valueOf(0.8))).divide(tick, 0, RoundingMode.HALF_UP)));
                    String upperText = BaseView.formatNumber(upper.doubleValue(), this.decimals);
                    String lowerText = BaseView.formatNumber(lower.doubleValue(), this.decimals);
                    quote.upperLimit = upperText;
                    quote.lowerLimit = lowerText;
                }
                break;
            }
            // This variant reads no tail field, unlike variants 1 and the default.
            case 2: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                SnapshotLayoutC.head.read(payload);
                quote.price = SnapshotLayoutC.price.readDecimal(payload, this.decimals);
                quote.sign = SnapshotLayoutC.sign.read(payload);
                quote.change = SnapshotLayoutC.change.read(payload);
                quote.basePrice = SnapshotLayoutC.basePrice.readDecimal(payload, this.decimals);
                quote.rate = SnapshotLayoutC.rate.read(payload);
                SnapshotLayoutC.gapStart.read(payload);
                SnapshotLayoutC.gapEnd.read(payload);
                quote.open = SnapshotLayoutC.open.readDecimal(payload, this.decimals);
                quote.high = SnapshotLayoutC.high.readDecimal(payload, this.decimals);
                quote.low = SnapshotLayoutC.low.readDecimal(payload, this.decimals);
                quote.upperLimit = SnapshotLayoutC.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = SnapshotLayoutC.lowerLimit.readDecimal(payload, this.decimals);
                // Upper limit at four times, lower at half the received values, with a 0.01 floor
                BigDecimal upper = new BigDecimal(quote.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal lower = new BigDecimal(quote.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                // The lower limit never goes below 0.01, so a received lower limit under 0.02 ends
                // at 0.01.
                if (lower.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    lower = BigDecimal.valueOf(0.01);
                }

                // Only an upper limit above 10 is snapped to 0.05 steps; at 10 or below it keeps
                // the value of four times the received one.
                if (upper.compareTo(BigDecimal.TEN) > 0) {
                    // The quotient is rounded to a whole count of steps. Example: upper 12.34 is
                    // 246.8 steps, so 247, giving 12.35.
                    upper = upper.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(0.05));
                }

                String upperText = BaseView.formatNumber(upper.doubleValue(), this.decimals);
                String lowerText = BaseView.formatNumber(lower.doubleValue(), this.decimals);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
                break;
            }
            default: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                SnapshotLayoutA.head.read(payload);
                quote.price = SnapshotLayoutA.price.readDecimal(payload, this.decimals);
                quote.sign = SnapshotLayoutA.sign.read(payload);
                quote.change = SnapshotLayoutA.change.read(payload);
                quote.basePrice = SnapshotLayoutA.basePrice.readDecimal(payload, this.decimals);
                quote.rate = SnapshotLayoutA.rate.read(payload);
                SnapshotLayoutA.gapStart.read(payload);
                SnapshotLayoutA.gapEnd.read(payload);
                quote.open = SnapshotLayoutA.open.readDecimal(payload, this.decimals);
                quote.high = SnapshotLayoutA.high.readDecimal(payload, this.decimals);
                quote.low = SnapshotLayoutA.low.readDecimal(payload, this.decimals);
                quote.upperLimit = SnapshotLayoutA.upperLimit.readDecimal(payload, this.decimals);
                quote.lowerLimit = SnapshotLayoutA.lowerLimit.readDecimal(payload, this.decimals);
                SnapshotLayoutA.tail.read(payload);
                // Upper limit at four times, lower at half the received values; above 10 both go in 0.05 steps
                BigDecimal upper = new BigDecimal(quote.upperLimit).multiply(BigDecimal.valueOf(4L));
                BigDecimal lower = new BigDecimal(quote.lowerLimit).multiply(BigDecimal.valueOf(0.5));
                // A lower limit below 0.01 is raised to 0.01; between 0.01 and 10 it keeps half
                // the received value.
                if (lower.compareTo(BigDecimal.valueOf(0.01)) < 0) {
                    lower = BigDecimal.valueOf(0.01);
                } else if (lower.compareTo(BigDecimal.TEN) > 0) {
                    // Above 10 the lower limit is rounded to a whole count of 0.05 steps. Example:
                    // 12.34 is 246.8 steps, rounded to 247, giving 12.35.
                    lower = lower.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP);
                    lower = lower.multiply(BigDecimal.valueOf(0.05));
                }

                if (upper.compareTo(BigDecimal.TEN) > 0) {
                    // Example: upper 41.23 is 824.6 steps, rounded to 825, giving 41.25.
                    upper = upper.divide(BigDecimal.valueOf(0.05), 0, RoundingMode.HALF_UP);
                    upper = upper.multiply(BigDecimal.valueOf(0.05));
                }

                String upperText = BaseView.formatNumber(upper.doubleValue(), this.decimals);
                String lowerText = BaseView.formatNumber(lower.doubleValue(), this.decimals);
                quote.upperLimit = upperText;
                quote.lowerLimit = lowerText;
            }
        }
    }

    @Override
    public final void onQuoteChange(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.time = ProfileLayoutA.time.read(payload);
                quote.volume = ProfileLayoutA.volume.read(payload);
                quote.sign = ProfileLayoutA.sign.read(payload);
                quote.amount = ProfileLayoutA.amount.read(payload);
                quote.change = ProfileLayoutA.change.readDecimal(payload, this.decimals);
                // The rate uses a fixed 2 decimals while prices use the instrument's decimals.
                quote.rate = ProfileLayoutA.rate.readDecimal(payload, 2);
                quote.price = ProfileLayoutA.price.readDecimal(payload, this.decimals);
                quote.open = ProfileLayoutA.open.readDecimal(payload, this.decimals);
                quote.high = ProfileLayoutA.high.readDecimal(payload, this.decimals);
                quote.low = ProfileLayoutA.low.readDecimal(payload, this.decimals);
                quote.openInterest = ProfileLayoutA.openInterest.read(payload);
                ProfileLayoutA.tail.read(payload);
                // The contract is recorded only after every field of this update is set.
                this.recordContract();
                break;
            }
            case 1: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = ProfileLayoutB.volume.read(payload);
                quote.sign = ProfileLayoutB.sign.read(payload);
                quote.change = ProfileLayoutB.change.readDecimal(payload, this.decimals);
                quote.rate = ProfileLayoutB.rate.read(payload);
                quote.price = ProfileLayoutB.price.readDecimal(payload, this.decimals);
                quote.open = ProfileLayoutB.open.readDecimal(payload, this.decimals);
                quote.high = ProfileLayoutB.high.readDecimal(payload, this.decimals);
                quote.low = ProfileLayoutB.low.readDecimal(payload, this.decimals);
                quote.amount = ProfileLayoutB.amount.read(payload);
                quote.openInterest = ProfileLayoutB.openInterest.read(payload);
                ProfileLayoutB.tail.read(payload);
                this.recordContract();
                break;
            }
            case 2: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = ProfileLayoutC.volume.read(payload);
                quote.sign = ProfileLayoutC.sign.read(payload);
                quote.change = ProfileLayoutC.change.readDecimal(payload, this.decimals);
                quote.rate = ProfileLayoutC.rate.read(payload);
                quote.price = ProfileLayoutC.price.readDecimal(payload, this.decimals);
                quote.open = ProfileLayoutC.open.readDecimal(payload, this.decimals);
                quote.high = ProfileLayoutC.high.readDecimal(payload, this.decimals);
                quote.low = ProfileLayoutC.low.readDecimal(payload, this.decimals);
                quote.amount = ProfileLayoutC.amount.read(payload);
                quote.openInterest = ProfileLayoutC.openInterest.read(payload);
                ProfileLayoutC.tail.read(payload);
                this.recordContract();
                break;
            }
            default: {
                Quote quote = this.quote;
                byte[] payload = reader.readBytes(reader.readInt());
                quote.volume = ProfileLayoutD.volume.read(payload);
                quote.sign = ProfileLayoutD.sign.read(payload);
                quote.change = ProfileLayoutD.change.readDecimal(payload, this.decimals);
                quote.rate = ProfileLayoutD.rate.read(payload);
                quote.price = ProfileLayoutD.price.readDecimal(payload, this.decimals);
                quote.open = ProfileLayoutD.open.readDecimal(payload, this.decimals);
                quote.high = ProfileLayoutD.high.readDecimal(payload, this.decimals);
                quote.low = ProfileLayoutD.low.readDecimal(payload, this.decimals);
                quote.amount = ProfileLayoutD.amount.read(payload);
                quote.openInterest = ProfileLayoutD.openInterest.read(payload);
                ProfileLayoutD.tail.read(payload);
                this.recordContract();
            }
        }
    }

    @Override
    public final void onBookInit(PacketReader reader) {
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                // Here the level count comes from book.depth, so both ask and bid lists must hold
                // at least depth entries or get throws IndexOutOfBoundsException.
                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    BookLayoutE askField = BookLayoutE.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutE.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutE.valueOf("offercnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutE bidField = BookLayoutE.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutE.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutE.valueOf("bidcnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = BookLayoutE.bookCode.read(payload);
                book.displayCode = BookLayoutE.displayCode.read(payload);
                book.bookDate = BookLayoutE.bookDate.read(payload);
                book.bookTime = BookLayoutE.bookTime.read(payload);
                break;
            }
            case 1: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    // This layout reads prices through readDecimal rather than
                    // ErrorLogger.readPrice.
                    askEntry.price = BookLayoutF.valueOf("offerho" + level).readDecimal(payload, this.decimals);
                    askEntry.remaining = BookLayoutF.valueOf("offerrem" + level).read(payload);
                    // Ask counts in this layout are read from the "dcnt" fields and bid counts
                    // from the "scnt" fields.
                    askEntry.count = BookLayoutF.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    bidEntry.price = BookLayoutF.valueOf("bidho" + level).readDecimal(payload, this.decimals);
                    bidEntry.remaining = BookLayoutF.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutF.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = BookLayoutF.bookCode.read(payload);
                book.displayCode = BookLayoutF.displayCode.read(payload);
                book.bookDate = BookLayoutF.bookDate.read(payload);
                book.bookTime = BookLayoutF.bookTime.read(payload);
                break;
            }
            case 2: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    BookLayoutG askField = BookLayoutG.valueOf("offerho" + level);
                    askEntry.price = ErrorLogger.readPrice(askField, payload, askField.offset, askField.length, this.decimals, askField.format);
                    askEntry.remaining = BookLayoutG.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutG.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    BookLayoutG bidField = BookLayoutG.valueOf("bidho" + level);
                    bidEntry.price = ErrorLogger.readPrice(bidField, payload, bidField.offset, bidField.length, this.decimals, bidField.format);
                    bidEntry.remaining = BookLayoutG.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutG.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = BookLayoutG.bookCode.read(payload);
                book.displayCode = BookLayoutG.displayCode.read(payload);
                book.bookDate = BookLayoutG.bookDate.read(payload);
                book.bookTime = BookLayoutG.bookTime.read(payload);
                break;
            }
            default: {
                OrderBook book = this.book;
                byte[] payload = reader.readBytes(reader.readInt());
                int level = 1;

                while (level <= book.depth) {
                    PriceLevel askEntry = (PriceLevel) book.asks.get(level - 1);
                    askEntry.price = BookLayoutF.valueOf("offerho" + level).readDecimal(payload, this.decimals);
                    askEntry.remaining = BookLayoutF.valueOf("offerrem" + level).read(payload);
                    askEntry.count = BookLayoutF.valueOf("dcnt" + level).read(payload);
                    ++level;
                }

                level = 1;

                while (level <= book.depth) {
                    PriceLevel bidEntry = (PriceLevel) book.bids.get(level - 1);
                    bidEntry.price = BookLayoutF.valueOf("bidho" + level).readDecimal(payload, this.decimals);
                    bidEntry.remaining = BookLayoutF.valueOf("bidrem" + level).read(payload);
                    bidEntry.count = BookLayoutF.valueOf("scnt" + level).read(payload);
                    ++level;
                }

                book.bookCode = BookLayoutF.bookCode.read(payload);
                book.displayCode = BookLayoutF.displayCode.read(payload);
                book.bookDate = BookLayoutF.bookDate.read(payload);
                book.bookTime = BookLayoutF.bookTime.read(payload);
            }
        }
    }

    @Override
    public final void onStart() {
        switch (this.variant) {
            case 0: {
                OrderBook book = this.book;
                // A null book skips the reads and the method returns without effect.
                if (book != null) {
                    // Reading the best ask and bid requires both lists to hold at least one entry;
                    // the values are read but not used.
                    String bestAsk = ((PriceLevel) book.asks.get(0)).price;
                    String bestBid = ((PriceLevel) book.bids.get(0)).price;
                }
                return;
            }
            default:
        }
    }

    @Override
    public final void onStop() {
        // No variant has stop handling, so this method does nothing.
        switch (this.variant) {
        }
    }
}
