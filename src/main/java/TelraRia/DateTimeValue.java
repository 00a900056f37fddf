package TelraRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

/**
 * A date and time of day read from SQL text such as "2024-05-01", "2024-05-01 13:04:09" or
 * "2024-05-01T13:04:09[.fff][zone]"; the parts are those written, no zone is applied.
 */
public class DateTimeValue {
  private final LocalDateTime value;

  private DateTimeValue(LocalDateTime value) {
    this.value = value;
  }

  public static DateTimeValue parse(String text) throws ApiException {
    String s = text == null ? "" : text.trim().replace(' ', 'T');
    try {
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
