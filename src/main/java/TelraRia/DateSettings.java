package TelraRia;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * How date and time values are read and written: formats, time zones and what to do with
 * values that are empty or invalid. Format patterns may use .NET-style fractions (fff) and
 * offsets (zzz); getJavaPattern gives the java.time pattern.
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

  private boolean useGmt, sourceGmt, convertToGmt, booleanAsBit, replaceInvalidDatesWithNull, replaceInvalidValuesWithNull;
  private TimeZone timeZone = TimeZone.getDefault();
  private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss", dateFormat = "yyyy-MM-dd", timeFormat = "HH:mm:ss", emptyDateValue;
  private String[] preferredFormats = new String[0];
  private Mode mode = Mode.Client;
  private int timestampScale = 3;

  /** "Current" is the JVM's zone; other names must be time-zone ids. */
  public static TimeZone resolveTimeZone(String name) {
    return "Current".equalsIgnoreCase(name) ? TimeZone.getDefault() : TimeZone.getTimeZone(ZoneId.of(name));
  }

  /** The pattern with fff as SSS and zzz as XXX. */
  public static String getJavaPattern(String pattern) {
    return pattern == null ? null : pattern.replace("fff", "SSS").replace("zzz", "XXX");
  }

  public void setUseGmt(boolean v) { useGmt = v; }
  public boolean getUseGmt() { return useGmt; }
  public void setSourceGmt(boolean v) { sourceGmt = v; }
  public boolean getSourceGmt() { return sourceGmt; }
  public void setConvertToGmt(boolean v) { convertToGmt = v; }
  public boolean getConvertToGmt() { return convertToGmt; }
  public void setTimeZone(TimeZone v) { timeZone = v; }
  public TimeZone getTimeZone() { return timeZone; }
  public void setDateTimeFormat(String v) { dateTimeFormat = v; }
  public String getDateTimeFormat() { return dateTimeFormat; }
  public void setDateFormat(String v) { dateFormat = v; }
  public String getDateFormat() { return dateFormat; }
  public void setTimeFormat(String v) { timeFormat = v; }
  public String getTimeFormat() { return timeFormat; }
  public void setPreferredFormats(String[] v) { preferredFormats = v; }
  public String[] getPreferredFormats() { return preferredFormats; }
  public void setMode(Mode v) { mode = v; }
  public Mode getMode() { return mode; }
  public void setBooleanAsBit(Boolean v) { booleanAsBit = v != null && v; }
  public boolean getBooleanAsBit() { return booleanAsBit; }
  public void setReplaceInvalidDatesWithNull(boolean v) { replaceInvalidDatesWithNull = v; }
  public boolean getReplaceInvalidDatesWithNull() { return replaceInvalidDatesWithNull; }
  public void setReplaceInvalidValuesWithNull(boolean v) { replaceInvalidValuesWithNull = v; }
  public boolean getReplaceInvalidValuesWithNull() { return replaceInvalidValuesWithNull; }
  public void setTimestampScale(int v) { timestampScale = v; }
  public int getTimestampScale() { return timestampScale; }
  public void setEmptyDateValue(String v) { emptyDateValue = v; }
  public String getEmptyDateValue() { return emptyDateValue; }
}
