/*
 * Formats price and number strings for display with Korean grouping, and colours signed values on
 * a TextView. formatByType picks the layout from the session's price type and returns the input
 * unchanged for any other type.
 */
package app.format;

import android.graphics.Color;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import app.trade.market.OrderSession;
import trade.data.DataType;
import view.AppValues;
import logging.ErrorLogger;

public abstract class ValueFormatter extends AppValues {
    /**
     * Groups digits in the Korean style, so 1234567 becomes "1,234,567".
     */
    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.KOREA);

    //숫자(0 이외는 true) 또는 true/false 문자열을 boolean 값으로 파싱
    public static boolean parseFlag(String value) {
        try {
            return Integer.parseInt(value) != 0;
        } catch (Exception e) {
            try {
                // Text that is not an integer is true only when it reads "true", ignoring case.
                return Boolean.parseBoolean(value);
            } catch (Exception e2) {
                return false;
            }
        }
    }

    public static long parseScaledLong(String value) {
        // Every dot is stripped before parsing, so "12.34" gives 1234 and the caller must track
        // the scale.
        return Long.parseLong(value.replace(".", ""));
    }

    public static String formatByType(String value, OrderSession session) {
        switch (session.codePair.code.priceType) {
            // These types must hold a plain integer string; a decimal point makes parseLong
            // throw.
            case DataType.GVT_THOUSAND, DataType.GVT_INT_CURRENCY -> {
                return formatLong(Long.parseLong(value));
            }
            case DataType.GVT_DOUBLE_DOT_32 -> {
                var decimals = session.decimals;
                var denominator = 32;
                var scale = session.scale;
                var dot = value.indexOf(".");

                // Without a dot, the last decimals characters are the fraction: "10150" with
                // decimals 2 gives base "101" and fraction 50.
                var base = dot != -1 ? value.substring(0, dot) :
                    value.substring(0, value.length() - decimals);

                var fraction = dot != -1 ?
                    Integer.parseInt(value.substring(dot + 1)) :
                    Integer.parseInt(value.substring(base.length()));

                // Converts the fraction into 32nds: a fractional part of 50 with scale 100 gives
                // 1600, so res is 16.0.
                var scaled = denominator * fraction;
                var res = scaled / scale;

                // Below tickSize a leading zero is written after the apostrophe, so a small
                // fraction still shows two integer digits.
                if (scaled < session.tickSize) {
                    return String.format(Locale.US, "%s'0%.1f", base, res);
                } else {
                    return String.format(Locale.US, "%s'%.1f", base, res);
                }
            }
        }

        // Price types that match no case come back as given.
        return value;
    }

    public static String formatLong(long v) {
        return numberFormat.format(v);
    }

    /**
     * Input that cannot be parsed is logged and shown as "0".
     */
    public static String formatParsed(String v) {
        long number;
        try {
            number = Long.parseLong(v);
        } catch (Exception e) {
            ErrorLogger.log(ValueFormatter.class, e);
            number = 0;
        }

        return numberFormat.format(number);
    }

    /**
     * Positive values get a leading "+" in red, negative values keep the formatter's minus in
     * blue, and zero is a black "0".
     */
    public static void applySignedColor(TextView view, long value) {
        String text;
        int color;

        if (value > 0) {
            text = "+" + formatLong(value);
            color = Color.RED;
        } else if (value < 0) {
            text = formatLong(value);
            color = Color.BLUE;
        } else {
            text = "0";
            color = Color.BLACK;
        }

        view.setText(text);
        view.setTextColor(color);
    }
}
