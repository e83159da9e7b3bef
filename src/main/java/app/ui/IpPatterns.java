package app.ui;

import java.util.regex.Pattern;

public final class IpPatterns {
	/** A dotted IPv4 literal, each part 0 to 255. */
	public static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");
}
