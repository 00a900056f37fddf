package TelraRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date or date-time given in a statement, in this machine's time zone unless it names a zone or offset.
 * It keeps the precision it was written with (day, minute or second): add moves it by that unit,
 * so "2024-03-05" + 1 is the next day and "2024-03-05 13:04:09" + 1 the next second.
 */
public class DateValue {
  private static final Pattern TEXT = Pattern.compile(
      "(\\d{4}-\\d{1,2}-\\d{1,2})(?:[T ](\\d{1,2}:\\d{2})(:\\d{2}(?:\\.\\d+)?)?)?\\s*(\\S+)?");
  private ZonedDateTime value;
  private final ChronoUnit unit;

  private DateValue(ZonedDateTime value, ChronoUnit unit) {
    this.value = value;
    this.unit = unit;
  }

  /** Reads yyyy-MM-dd, optionally followed by HH:mm[:ss[.f]] (after T or a blank) and an offset. */
  public static DateValue parse(String text) throws ApiException {
    Matcher m = text == null ? null : TEXT.matcher(text.trim());
    if (m == null || !m.matches()) {
      throw ApiExceptions.invalid("'{0}' is not a date or date-time.", text);
    }
    // y-M-d accepts the one- or two-digit month and day that the pattern allows.
    LocalDate day = LocalDate.parse(m.group(1), DateTimeFormatter.ofPattern("y-M-d"));
    ChronoUnit unit = m.group(2) == null ? ChronoUnit.DAYS : m.group(3) == null ? ChronoUnit.MINUTES : ChronoUnit.SECONDS;
    LocalDateTime at = day.atStartOfDay();
    if (m.group(2) != null) {
      String[] hm = m.group(2).split(":");
      at = at.withHour(Integer.parseInt(hm[0])).withMinute(Integer.parseInt(hm[1]));
    }
    if (m.group(3) != null) {
      // Fractional seconds are dropped: ":09.75" sets second 9.
      at = at.withSecond((int)Double.parseDouble(m.group(3).substring(1)));
    }
    ZoneId zone = ZoneId.systemDefault();
    if (m.group(4) != null) {
      try {
        // "+0530" is rewritten as "+05:30" for ZoneId.of. Short ids such as EST are allowed
        // through SHORT_IDS.
        zone = ZoneId.of(m.group(4).replaceAll("^([+-]\\d{2})(\\d{2})$", "$1:$2"), ZoneId.SHORT_IDS);
      } catch (java.time.DateTimeException e) {
        throw ApiExceptions.invalid("'{0}' is not a date or date-time.", text);
      }
    }
    // The instant is kept but moved to this machine's zone: 10:00+02:00 becomes 08:00 on a UTC
    // machine.
    return new DateValue(at.atZone(zone).withZoneSameInstant(ZoneId.systemDefault()), unit);
  }

  /** Moves the value by the given number of its units. */
  public void add(int amount) {
    value = value.plus(amount, unit);
  }

  /** The value in a java.time pattern (zzz gives the zone's short name). */
  public String format(String pattern) {
    return value.format(DateTimeFormatter.ofPattern(pattern));
  }
}
