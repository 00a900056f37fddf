/*
 * Keeps a process-wide table from upper-case function names to their definitions. The static block
 * fills it with built-ins, and register adds user functions, replacing a built-in of the same
 * name. get upper-cases the name it is given, so lookups ignore case. DATEADD and INSTR are
 * implemented inline here.
 */
package TelraRia;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL functions by name (case-insensitive): the driver's own and those registered by users.
 * DATE_ADD, ADDDATE, DATE_SUB and SUBDATE are rewritten to DATEADD, INDEXOF to INSTR - 1.
 */
public final class FunctionRegistry {
  /**
   * ConcurrentHashMap lets registration and lookup run from several threads at once; it accepts no
   * null keys or values.
   */
  private static final Map<String, FunctionDefinition> functions = new ConcurrentHashMap<String, FunctionDefinition>();

  static {
    add("ATAN", new AtanFunction());
    add("POSITION", new PositionFunction());
    add("SUM", new SumAggregate());
    add("DECIMALADD", new DecimalAddFunction());
    add("TEXT", new TextFunction());
    add("BOOLEAN", new BooleanFunction());
    add("PASSTHROUGH", new PassThroughResolver());
    add("DATEADD", new ScalarFunctionBase() {
      @Override
      public String evaluate(String[] args) throws ScalarFunctionException {
        return dateAdd(args);
      }
    });
    add("INSTR", new ScalarFunctionBase() {
      @Override
      public String evaluate(String[] args) throws ScalarFunctionException {
        if (args.length != 2) throw FunctionErrors.create("INSTR", "You must set two parameters.");
        // After the count check, a null argument gives SQL NULL.
        if (args[0] == null || args[1] == null) return null;
        // Gives the 1-based position of the first match, or 0 when there is none: INSTR('abc','c')
        // gives 3 and INSTR('abc','x') gives 0.
        return String.valueOf(args[0].indexOf(args[1]) + 1);
      }
    });
  }

  private FunctionRegistry() {
  }

  /**
   * Stores the name exactly as given, so built-in names must already be upper case for get to find
   * them.
   */
  private static void add(String name, ScalarFunction function) {
    functions.put(name, new FunctionDefinition(name, function));
  }

  /** Registers a function; one with the same name is replaced. */
  public static void register(FunctionDefinition function) throws ApiException {
    if (function == null || StringUtil.isEmpty(function.getName()) || function.getFunction() == null) {
      throw ApiExceptions.invalid("A function needs a name and an implementation.");
    }
    // Upper-casing with Locale.ROOT makes the key the same whatever the default locale, so get
    // finds it in any case.
    functions.put(function.getName().toUpperCase(Locale.ROOT), function);
  }

  /** The function of that name in any case, or null. */
  public static FunctionDefinition get(String name) {
    return name == null ? null : functions.get(name.toUpperCase(Locale.ROOT));
  }

  /** DATEADD(unit, amount, date): the date moved by amount units (YEAR ... SECOND). */
  private static String dateAdd(String[] args) throws ScalarFunctionException {
    if (args.length != 3) throw FunctionErrors.create("DATEADD", "You must set three parameters: unit, amount and date.");
    // A null amount or date yields NULL before the unit is checked, so a bad unit paired with a
    // null date does not fail.
    if (args[1] == null || args[2] == null) return null;
    double[] amount = new double[1];
    if (!NumberParser.tryParse(args[1], amount)) throw NumberParser.reportInvalid("DATEADD", args[1]);
    // A date-only text such as yyyy-MM-dd is ten characters; longer input keeps its time part in
    // the result.
    boolean hasTime = args[2].trim().length() > 10;
    Timestamp at = Values.toTimestamp(args[2]);
    if (at == null) throw FunctionErrors.create("DATEADD", "The argument '" + args[2] + "' is not a date.");
    LocalDateTime d = at.toLocalDateTime();
    // The cast truncates toward zero: 2.9 adds 2 and -1.5 adds -1.
    long n = (long)amount[0];
    switch (args[0] == null ? "" : args[0].toUpperCase(Locale.ROOT)) {
      case "YEAR": d = d.plusYears(n); break;
      // plusMonths clamps to the end of the month, so the 31st plus one month lands on the last
      // day of a shorter month.
      case "MONTH": d = d.plusMonths(n); break;
      case "DAY": d = d.plusDays(n); break;
      // Time units force a timestamp result, even for a date-only input.
      case "HOUR": d = d.plusHours(n); hasTime = true; break;
      case "MINUTE": d = d.plusMinutes(n); hasTime = true; break;
      case "SECOND": d = d.plusSeconds(n); hasTime = true; break;
      default: throw FunctionErrors.create("DATEADD", "The unit '" + args[0] + "' is not YEAR, MONTH, DAY, HOUR, MINUTE or SECOND.");
    }
    // Timestamp text ends in ".0" when there are no fractional seconds; that suffix is dropped,
    // leaving yyyy-MM-dd HH:mm:ss.
    return hasTime ? Timestamp.valueOf(d).toString().replaceAll("\\.0$", "") : d.toLocalDate().toString();
  }
}
