package app.quote;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import app.protocol.PacketReader;
import app.trade.market.OrderSession;

import trade.data.CodeMarketPair;
import trade.data.ProductType;

import config.AppConfig;

import view.AppValues;

/**
 * EUC-KR 로 인코딩된 탭 구분 시세 패킷을 읽는다.
 */
public abstract class QuoteParser extends OrderSession {
	/**
	 * Reads a length-prefixed EUC-KR string. Returns null only if the charset is unavailable;
	 * callers treat null as "skip this packet".
	 */
	public static String decodeText(PacketReader packet) {
		int len = packet.readInt();
		byte[] bytes = packet.readBytes(len);
		String str = null;
		
		try {
			str = new String(bytes, 0, len, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str;
	}
	
	@Override
	public void onQuoteChange(PacketReader packet) {
		final String value = decodeText(packet);
		if (value == null) return;
		
		// Fields are tab separated. Trailing empty fields are dropped by split, so a short line
		// fails the length check.
		final String[] fields = value.split("\t");
		// Indexes 0..12 are read below, so at least 13 fields are required.
		if (fields.length < 13) return;
		
		quote.price     = fields[0];
		quote.high      = fields[1];
		quote.low       = fields[2];
		quote.volume    = fields[3];
		
		String psign    = fields[4];
		quote.basePrice = fields[6];
		quote.open      = fields[7];
		quote.change    = fields[8];
		quote.rate      = fields[9];
		
		quote.amount    = fields[11];
		quote.rate      = fields[12];

		// Sign is the XING code "5" (down) when field 4 equals the last price and "2" (up) otherwise.
		quote.sign = psign.equals(quote.price) ? "5" : "2";

		recordContract();
	}
	
	@Override
	public void onQuoteInit(PacketReader packet) {
		final String value = decodeText(packet);
		if (value == null) return;
		
		final String[] fields = value.split("\t");
		// Field 13 is the highest index read, so 14 would suffice; 16 is the enforced minimum.
		if (fields.length < 16) return;
		
		quote.price      = fields[0];
		quote.high       = fields[1];
		quote.low        = fields[2];
		quote.volume     = fields[3];
		
		quote.basePrice  = fields[6];
		quote.open       = fields[7];
		quote.change     = fields[8];
		quote.rate       = fields[9];
		// The snapshot carries no sign code: a falling change gives "5" (down), any other "2" (up).
		quote.sign       = quote.change.startsWith("-") ? "5" : "2";
		
		quote.upperLimit = fields[11];
		quote.lowerLimit = fields[12];
		
		quote.quoteDetail = fields[13];
		
		// An empty last price leaves the limit texts as received, without numeric checks.
		if (quote.price == null || quote.price.length() == 0) return;

		// Empty limits become "0" so BigDecimal parsing succeeds and the zero check below
		// catches them.
		if (quote.upperLimit == null || quote.upperLimit.length() == 0) quote.upperLimit = "0";
		if (quote.lowerLimit == null || quote.lowerLimit.length() == 0) quote.lowerLimit = "0";

		BigDecimal lastPrice = null;
		BigDecimal upper = null;
		BigDecimal lower = null;

		try {
			lastPrice = new BigDecimal(quote.price);   // 현재가
			upper = new BigDecimal(quote.upperLimit);
			lower = new BigDecimal(quote.lowerLimit);
		} catch (Exception e) {
			return;
		}

		if (codePair.code.productType == ProductType.PRODUCT_FOREIGN_FUTURES) {

			// 상/하한가 값이 0 으로 오면 현재가 기준 10% (HSI 는 7%) 로 계산해서 표시
			if (lastPrice.compareTo(BigDecimal.ZERO) == 0) return;

			boolean isLimitPrice = false;
			
			// If either side is zero, both are replaced with computed limits.
			if (upper.compareTo(BigDecimal.ZERO) == 0) {
				isLimitPrice = true;
			}

			if (lower.compareTo(BigDecimal.ZERO) == 0) {
				isLimitPrice = true;
			}

			if (isLimitPrice) {
				// Worked example: price 100, tick 0.5, limit 0.1 gives 100*1.1-100 = 10, /0.5 = 20
				// ticks, so max 110 and min 90.
				BigDecimal unit = new BigDecimal(codePair.code.hogaUnitPrice);
				BigDecimal limit = BigDecimal.valueOf(0.1);

				if ("HSI".equals(codePair.code.internalCode)) {
					limit = BigDecimal.valueOf(0.07);
				}

				// 상한가 : 현재가 + Tick * round((현재가 * (1 + limit) - 현재가) / Tick)
				BigDecimal maxLimit = lastPrice.add(unit.multiply(
						lastPrice.multiply(BigDecimal.ONE.add(limit))
								.subtract(lastPrice)
								.divide(unit, 0, RoundingMode.HALF_UP)
				));

				// 하한가 : 현재가 - Tick * round((현재가 - 현재가 * (1 - limit)) / Tick)
				BigDecimal minLimit = lastPrice.subtract(unit.multiply(
						lastPrice.subtract(lastPrice.multiply(BigDecimal.ONE.subtract(limit)))
								.divide(unit, 0, RoundingMode.HALF_UP)
				));

				quote.upperLimit = AppValues.formatNumber(maxLimit.doubleValue(), this.decimals);
				quote.lowerLimit = AppValues.formatNumber(minLimit.doubleValue(), this.decimals);
			}
		}
	}

	/**
	 * Passes a null pair to the session.
	 */
	protected QuoteParser() {
		super(null);
	}

	protected QuoteParser(CodeMarketPair pair) {
		super(pair);
	}
}
