package TelraRia;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * How date and time values are read and written: formats, time zones and what to do with
 * values that are empty or invalid.
 */
public class DateSettings {
  /** Client: values as the user gives them; Server: values as the service returns them. */
  public enum Mode { Client, Server }

  /** Creates settings with the defaults. */
  public static class Defaults {
    public static DateSettings create() {
      return new DateSettings();
    }
  }

  /**
   * All flags start false until set.
   */
  private boolean useGmt, sourceGmt, convertToGmt, booleanAsBit, replaceInvalidDatesWithNull, replaceInvalidValuesWithNull;
  private TimeZone timeZone = TimeZone.getDefault();
  private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss", dateFormat = "yyyy-MM-dd", timeFormat = "HH:mm:ss", emptyDateValue;
  /**
   * Starts with no preferred formats rather than null.
   */
  private String[] preferredFormats = new String[0];
  private Mode mode = Mode.Client;
  private int timestampScale = 3;

  /** "Current" is the JVM's zone; other names must be time-zone ids. */
  public static TimeZone resolveTimeZone(String name) {
    // "Current" is matched case-insensitively. Other names go through ZoneId.of, so an unknown id
    // throws instead of falling back to GMT as TimeZone.getTimeZone(String) would.
    return "Current".equalsIgnoreCase(name) ? TimeZone.getDefault() : TimeZone.getTimeZone(ZoneId.of(name));
  }

  public void setUseGmt(boolean v) { useGmt = v; }
  public void setSourceGmt(boolean v) { sourceGmt = v; }
  public void setConvertToGmt(boolean v) { convertToGmt = v; }
  public void setTimeZone(TimeZone v) { timeZone = v; }
  public void setDateTimeFormat(String v) { dateTimeFormat = v; }
  public void setDateFormat(String v) { dateFormat = v; }
  public void setTimeFormat(String v) { timeFormat = v; }
  public void setPreferredFormats(String[] v) { preferredFormats = v; }
  public void setMode(Mode v) { mode = v; }
  /**
   * A null Boolean counts as false.
   */
  public void setBooleanAsBit(Boolean v) { booleanAsBit = v != null && v; }
  public void setReplaceInvalidDatesWithNull(boolean v) { replaceInvalidDatesWithNull = v; }
  public void setReplaceInvalidValuesWithNull(boolean v) { replaceInvalidValuesWithNull = v; }
  public void setTimestampScale(int v) { timestampScale = v; }
  public void setEmptyDateValue(String v) { emptyDateValue = v; }
}
