import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Turns stored second counts into text: dates count from 1970-01-01 00:00:00 UTC.
 */
public class Calendar {

	private static final DateTimeFormatter dateFormat =
		DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

	/**
	 * An SQL NULL (null) gives null, here and in toSpan.
	 */
	public static String toDate(String seconds) {
		if(seconds == null)
			return null;
		return dateFormat.format(Instant.ofEpochSecond(Long.parseLong(seconds.trim())));
	}

	/**
	 * "93784" gives "1 02:03:04": days, then hours, minutes and seconds.
	 */
	public static String toSpan(String seconds) {
		if(seconds == null)
			return null;
		long s = Long.parseLong(seconds.trim());
		String sign = s < 0 ? "-" : "";
		s = Math.abs(s);
		return sign + s / 86400 + String.format(" %02d:%02d:%02d", s % 86400 / 3600, s % 3600 / 60, s % 60);
	}
}
