package TelraRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time of day read from SQL text such as "2024-05-01", "2024-05-01 13:04:09" or
 * "2024-05-01T13:04:09[.fff][zone]"; the parts are those written, no zone is applied. A value the
 * service returns in parts (year, month, day, hour, minute, second and a time zone id) has its zone.
 */
public class DateTimeValue {
  private final LocalDateTime value;
  private final ZoneId zone;

  private DateTimeValue(LocalDateTime value) {
    this(value, null);
  }

  private DateTimeValue(LocalDateTime value, ZoneId zone) {
    this.value = value;
    this.zone = zone;
  }

  /** Reads "y-M-d H:m:s" in the time zone (this machine's when none is given). */
  public static DateTimeValue parse(String text, String timeZoneId) {
    // Single-digit parts are accepted: "2024-5-1 3:4:9" reads as 2024-05-01 03:04:09. Surrounding
    // blanks are trimmed.
    LocalDateTime at = LocalDateTime.parse(text.trim(), DateTimeFormatter.ofPattern("y-M-d H:m:s"));
    // An empty or null zone id means this machine's zone.
    return new DateTimeValue(at, StringUtil.isEmpty(timeZoneId) ? ZoneId.systemDefault() : ZoneId.of(timeZoneId));
  }

  /** The value in a java.time pattern, such as yyyy-MM-dd'T'HH:mm:ssZ (in this machine's zone when it has none). */
  public String format(String pattern) {
    return value.atZone(zone == null ? ZoneId.systemDefault() : zone).format(DateTimeFormatter.ofPattern(pattern));
  }

  public static DateTimeValue parse(String text) throws ApiException {
    // A blank separator is read like T, so "2024-05-01 13:04" and "2024-05-01T13:04" parse the
    // same.
    String s = text == null ? "" : text.trim().replace(' ', 'T');
    try {
      // Ten characters or fewer are read as a date alone, at midnight: "2024-05-01" gives
      // 2024-05-01T00:00.
      if (s.length() <= 10) {
        return new DateTimeValue(LocalDate.parse(s).atStartOfDay());
      }
      // Any offset or zone after the seconds is left out.
      return new DateTimeValue(LocalDateTime.parse(s.replaceFirst("(T\\d\\d:\\d\\d(:\\d\\d(\\.\\d+)?)?).*$", "$1")));
    } catch (DateTimeParseException e) {
      throw ApiExceptions.invalid("'{0}' is not a date or timestamp.", text);
    }
  }

  public int getYear() {
    return value.getYear();
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  public int getDay() {
    return value.getDayOfMonth();
  }

  public int getHour() {
    return value.getHour();
  }

  public int getMinute() {
    return value.getMinute();
  }

  public int getSecond() {
    return value.getSecond();
  }
}
