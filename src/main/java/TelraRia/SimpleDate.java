package TelraRia;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A calendar date (no time of day) in the local time zone; months and days count from 1.
 */
public class SimpleDate {
  private LocalDate date;

  /** Today. */
  public SimpleDate() {
    this(LocalDate.now());
  }

  private SimpleDate(LocalDate date) {
    this.date = date;
  }

  /** A date written yyyy-MM-dd (month and day may have one digit); a time after it is ignored. */
  public static SimpleDate parse(String text) throws ApiException {
    String t = text == null ? "" : text.trim();
    // A 'T' counts only after the first character; otherwise the first space ends the date, so
    // date-time text of either form keeps its date part.
    int cut = t.indexOf('T') > 0 ? t.indexOf('T') : t.indexOf(' ');
    if (cut > 0) t = t.substring(0, cut);
    try {
      // Month and day may have one or two digits; null or non-matching text fails and is reported
      // with the text as given.
      return new SimpleDate(LocalDate.parse(t, DateTimeFormatter.ofPattern("y-M-d")));
    } catch (DateTimeParseException e) {
      throw ApiExceptions.invalid("'{0}' is not a date (yyyy-MM-dd).", text);
    }
  }

  public String format(String pattern) {
    // The pattern follows DateTimeFormatter; an invalid pattern throws IllegalArgumentException
    // rather than ApiException.
    return date.format(DateTimeFormatter.ofPattern(pattern));
  }

  public void addDays(int days) {
    // Negative days go back; month and year boundaries are handled by LocalDate.
    date = date.plusDays(days);
  }

  public int getYear() {
    return date.getYear();
  }

  public int getMonth() {
    return date.getMonthValue();
  }

  public int getDay() {
    return date.getDayOfMonth();
  }
}
