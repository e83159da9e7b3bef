/*
 * Base product code read from a packet, with value equality and a debug string. Subclass parse
 * methods call this parse first, then read their own fields from the same reader, so the field
 * order here fixes where theirs begin.
 */
package trade.data;

import app.common.EnumFromIntException;
import app.protocol.PacketReader;
import logging.ErrorLogger;

public class ProductCode {

    public String code;
    public String name;
    public String korName;
    public String internalCode;
    public String hogaUnitPrice;

    /**
     * Tick size as numerator over denominator. Both are compared in equals and shown by
     * CodeMarketPair.codeAndTicks.
     */
    public int tickNumerator = 0;
    public int tickDenominator = 0;
    public int dotPosition = 0;

    /**
     * Stays -1 until parsed. ProductCodeTable.findById rejects negative ids.
     */
    public int codeId = -1;
    public int todayLiquidation = 0;
    /**
     * Eight-digit date int, and the sort key for ProductCodeTable.COMPARATOR and SortedCodeList.
     */
    public int liquidationDate = 19800101;

    public int priceType = DataType.defaultPriceType;

    public ProductType productType = ProductType.PRODUCT_NONE;

    public ProductCode(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Reads fields in fixed wire order. If any read or the price-code check throws, the exception
     * is logged, false is returned, and fields read so far stay set.
     */
    public boolean parse(PacketReader packet) {
        try {
            name = packet.readString();
            code = packet.readString();
            korName = packet.readString();
            internalCode = packet.readString();
            // One string and, below, one int are read only to keep later fields aligned.
            packet.readString();
            tickNumerator = packet.readInt();
            tickDenominator = packet.readInt();
            dotPosition = packet.readInt();
            codeId = packet.readInt();
            todayLiquidation = packet.readInt();
            liquidationDate = packet.readInt();
            packet.readInt();
            // price type codes on the wire start at -1
            final int priceCode = packet.readInt();
            // The shift by one makes wire -1 index 0. For example, wire 4 gives index 5, and an
            // index outside values() throws before the lookup.
            final int priceIndex = priceCode + 1;
            if ((priceIndex < 0) || (priceIndex >= DataType.values().length)) {
                throw new EnumFromIntException("calculated index = " + priceIndex, priceCode);
            }
            priceType = DataType.values()[priceIndex];
            hogaUnitPrice = packet.readString();
        } catch (Exception ex) {
            ErrorLogger.log(this, ex);
            return false;
        }
        return true;
    }

    /**
     * Equal when tick parts, codeId and productType match and the code strings are both null or
     * equal. Exactly one null code gives false.
     */
    @Override
    public final boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj instanceof ProductCode) {
            final ProductCode aCode = (ProductCode) obj;

            if (this.tickNumerator != aCode.tickNumerator) {
                return false;
            }

            if (this.tickDenominator != aCode.tickDenominator) {
                return false;
            }

            if (this.codeId != aCode.codeId) {
                return false;
            }

            String s1 = this.code;
            String s2 = aCode.code;

            ProductType pt1 = this.productType;
            ProductType pt2 = aCode.productType;

            if ((s1 == null) && (s2 == null)) {
                return pt1.equals(pt2);
            }

            if ((s1 != null) && (s2 != null)) {
                return s1.equals(s2) && pt1.equals(pt2);
            }
        }

        return false;
    }

    /**
     * One-line debug text. priceType prints by name through DataType.typeName, so an out-of-range
     * type prints "null".
     */
    @Override
    public final String toString() {
        StringBuilder aBuf = new StringBuilder();
        aBuf.append("Code {");

        aBuf.append(" code = ");
        aBuf.append(code);
        aBuf.append(",");

        aBuf.append(" nCodeID = ");
        aBuf.append(codeId);
        aBuf.append(",");

        aBuf.append(" name = ");
        aBuf.append(name);
        aBuf.append(",");

        aBuf.append(" korName = ");
        aBuf.append(korName);
        aBuf.append(",");

        aBuf.append(" internalCode = ");
        aBuf.append(internalCode);
        aBuf.append(",");

        aBuf.append(" nDotPos = ");
        aBuf.append(dotPosition);
        aBuf.append(",");

        aBuf.append(" priceType = ");
        aBuf.append(DataType.typeName(priceType));
        aBuf.append(",");

        aBuf.append(" hogaUnitPrice = ");
        aBuf.append(hogaUnitPrice);
        aBuf.append(",");

        aBuf.append(" bTodayLiquidation = ");
        aBuf.append(todayLiquidation);
        aBuf.append(",");

        aBuf.append(" dateLiquidation = ");
        aBuf.append(liquidationDate);
        aBuf.append(",");

        aBuf.append("  }");

        return aBuf.toString();
    }
}
