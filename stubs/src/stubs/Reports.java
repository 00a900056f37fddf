/*
 * STAND-IN for the Google Ad Manager ReportService (not the real service). runReportJob computes the
 * report at once from the stand-in's orders and ad units; the download is a gzip CSV_DUMP file.
 * Every order delivers on every leaf ad unit every day: impressions = 100 + (order*31 + adUnit*17 +
 * epochDay*7) % 400, clicks = impressions * (1 + (order + epochDay) % 5) / 100, revenue = impressions * 2500
 * micros, Ad Exchange impressions/clicks = a tenth of those. A query naming a dimension, column or
 * custom dimension the stand-in does not compute gives a job whose status is FAILED.
 */
package stubs;

import static stubs.AdManagerStub.*;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;
import org.w3c.dom.Element;

/**
 * Unlike the real ReportService, the jobs, their ids and their download secrets live only in this
 * process's memory, and a job is looked up by its id string alone.
 */
final class Reports {
  record Fact(Element order, Element unit, LocalDate day) {}

  /** Job id -> {status, csv, secret of its download URL}. */
  static final Map<String, String[]> jobs = new HashMap<>();
  static final Map<String, Function<Fact, String>> DIMENSIONS = new HashMap<>(), ATTRIBUTES = new HashMap<>();
  static final Map<String, Function<long[], Object>> COLUMNS = new HashMap<>();
  static long nextJob = 70001;

  static {
    DIMENSIONS.put("DATE", f -> f.day().toString());
    DIMENSIONS.put("ORDER_ID", f -> text(child(f.order(), "id")));
    DIMENSIONS.put("ORDER_NAME", f -> text(child(f.order(), "name")));
    DIMENSIONS.put("SALESPERSON_ID", f -> text(child(f.order(), "salespersonId")));
    DIMENSIONS.put("SALESPERSON_NAME", f -> name("Users", text(child(f.order(), "salespersonId"))));
    DIMENSIONS.put("AD_UNIT_ID", f -> text(child(f.unit(), "id")));
    DIMENSIONS.put("AD_UNIT_NAME", f -> text(child(f.unit(), "name")));
    ATTRIBUTES.put("ORDER_TRAFFICKER", f -> name("Users", text(child(f.order(), "traffickerId"))));
    ATTRIBUTES.put("ORDER_START_DATE_TIME", f -> iso(child(f.order(), "startDateTime")));
    ATTRIBUTES.put("ORDER_END_DATE_TIME", f -> text(child(f.order(), "unlimitedEndDateTime")).equals("true") ? "UNLIMITED"
        : iso(child(f.order(), "endDateTime")));
    COLUMNS.put("AD_SERVER_IMPRESSIONS", s -> s[0]);
    COLUMNS.put("AD_SERVER_CLICKS", s -> s[1]);
    COLUMNS.put("AD_SERVER_CTR", s -> s[0] == 0 ? "0.0000" : String.format(Locale.ROOT, "%.4f", s[1] / (double) s[0]));
    COLUMNS.put("AD_SERVER_CPM_AND_CPC_REVENUE", s -> s[2]);
    COLUMNS.put("AD_SERVER_WITHOUT_CPD_AVERAGE_ECPM", s -> s[0] == 0 ? 0 : s[2] * 1000 / s[0]);
    COLUMNS.put("AD_EXCHANGE_LINE_ITEM_LEVEL_IMPRESSIONS", s -> s[3]);
    COLUMNS.put("AD_EXCHANGE_LINE_ITEM_LEVEL_CLICKS", s -> s[4]);
    COLUMNS.put("TOTAL_LINE_ITEM_LEVEL_IMPRESSIONS", s -> s[0] + s[3]);
    COLUMNS.put("TOTAL_LINE_ITEM_LEVEL_CPM_AND_CPC_REVENUE", s -> s[2] + s[3] * 1000);
  }

  static String call(String method, Element m) {
    if (method.equals("runReportJob")) {
      Element q = child(child(m, "reportJob"), "reportQuery");
      if (q == null) throw new Fault("RequiredError.REQUIRED", "reportJob.reportQuery");
      String id = String.valueOf(nextJob++), csv = run(q);
      // The status is COMPLETED or FAILED from the start. The real service reports IN_PROGRESS
      // while a job is still running, so a caller's polling loop is never tested here.
      jobs.put(id, new String[] {csv == null ? "FAILED" : "COMPLETED", csv, UUID.randomUUID().toString()});
      StringBuilder b = new StringBuilder("<rval><id>" + id + "</id>");
      xml(b, copy(q, "reportQuery", false), "reportQuery");
      return b.append("</rval>").toString();
    }
    String id = text(child(m, "reportJobId"));
    String[] job = jobs.get(id);
    if (job == null) throw new Fault("ReportError.REPORT_NOT_FOUND", id);
    if (method.equals("getReportJobStatus")) return "<rval>" + job[0] + "</rval>";
    if (job[1] == null) throw new Fault("ReportError.REPORT_FAILED", id);
    // Only CSV_DUMP is accepted. The real getReportDownloadURL also exports formats such as TSV,
    // CSV_EXCEL, XML and XLSX.
    if (!text(child(m, "exportFormat")).equals("CSV_DUMP"))
      throw new Fault("ReportError.UNSUPPORTED_EXPORT_FORMAT", text(child(m, "exportFormat")));
    return "<rval>https://ads.google.com/reports/" + id + "/" + job[2] + "/report.csv.gz</rval>";
  }

  /** GET /reports/{job}/{secret}/report.csv.gz: the CSV, gzip-compressed (no Content-Encoding, as a .gz file). */
  static void download(HttpExchange x, String path) throws IOException {
    String[] p = path.split("/"), job;
    synchronized (AdManagerStub.class) { job = p.length > 3 ? jobs.get(p[2]) : null; }
    if (job == null || job[1] == null || !job[2].equals(p[3])) throw new Fault("ReportError.REPORT_NOT_FOUND", path);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (GZIPOutputStream z = new GZIPOutputStream(bytes)) { z.write(job[1].getBytes(java.nio.charset.StandardCharsets.UTF_8)); }
    reply(x, 200, "application/x-gzip", bytes.toByteArray());
  }

  /** The CSV_DUMP text of a report query, or null when it names something the stand-in cannot compute. */
  static String run(Element q) {
    List<String> dims = texts(q, "dimensions"), attrs = texts(q, "dimensionAttributes"), cols = texts(q, "columns"),
        fields = texts(q, "customFieldIds");
    LocalDate[] range = range(q);
    if (!DIMENSIONS.keySet().containsAll(dims) || !ATTRIBUTES.keySet().containsAll(attrs) || !COLUMNS.keySet().containsAll(cols)
        || !texts(q, "customDimensionKeyIds").isEmpty()) return null;
    List<String> head = new ArrayList<>();
    dims.forEach(d -> head.add("Dimension." + d));
    attrs.forEach(a -> head.add("DimensionAttribute." + a));
    for (String f : fields) {
      head.add("CF[" + f + "]_Value");
      if (dropDown(f)) head.add("CF[" + f + "]_OptionId");
    }
    cols.forEach(c -> head.add("Column." + c));
    TreeMap<List<String>, long[]> groups = new TreeMap<>((a, b) -> {
      for (int i = 0; i < a.size(); i++) if (a.get(i).compareTo(b.get(i)) != 0) return a.get(i).compareTo(b.get(i));
      return 0;
    });
    for (Element o : data.get("Orders"))
      for (Element u : data.get("AdUnits")) {
        if (text(child(u, "hasChildren")).equals("true")) continue;
        for (LocalDate d = range[0]; !d.isAfter(range[1]); d = d.plusDays(1)) {
          Fact f = new Fact(o, u, d);
          List<String> key = new ArrayList<>();
          dims.forEach(x -> key.add(DIMENSIONS.get(x).apply(f)));
          attrs.forEach(x -> key.add(ATTRIBUTES.get(x).apply(f)));
          for (String id : fields) key.addAll(customValue(o, id));
          long order = Long.parseLong(text(child(o, "id"))), unit = Long.parseLong(text(child(u, "id"))), day = d.toEpochDay();
          long imps = 100 + (order * 31 + unit * 17 + day * 7) % 400, clicks = imps * (1 + (order + day) % 5) / 100;
          long[] s = groups.computeIfAbsent(key, k -> new long[5]), add = {imps, clicks, imps * 2500, imps / 10, clicks / 10};
          for (int i = 0; i < 5; i++) s[i] += add[i];
        }
      }
    StringBuilder csv = new StringBuilder(String.join(",", head)).append('\n');
    for (Map.Entry<List<String>, long[]> g : groups.entrySet()) {
      List<String> row = new ArrayList<>(g.getKey());
      cols.forEach(c -> row.add(String.valueOf(COLUMNS.get(c).apply(g.getValue()))));
      row.replaceAll(v -> v.matches(".*[,\"\\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
      csv.append(String.join(",", row)).append('\n');
    }
    return csv.toString();
  }

  /** The first and last day of the query's date range, in the network's time zone. */
  static LocalDate[] range(Element q) {
    LocalDate now = LocalDate.now(ZoneId.of("America/New_York")), month = now.withDayOfMonth(1);
    String type = text(child(q, "dateRangeType"));
    // Only these six date range types are handled. The real service also accepts others, such as
    // NEXT_WEEK and REACH_LIFETIME, which fail here with DATE_RANGE_TYPE_NOT_SUPPORTED.
    LocalDate[] r = switch (type) {
      case "CUSTOM_DATE" -> new LocalDate[] {date(child(q, "startDate")), date(child(q, "endDate"))};
      case "TODAY" -> new LocalDate[] {now, now};
      case "YESTERDAY" -> new LocalDate[] {now.minusDays(1), now.minusDays(1)};
      case "LAST_WEEK" -> new LocalDate[] {now.minusDays(7), now.minusDays(1)};
      case "LAST_MONTH" -> new LocalDate[] {month.minusMonths(1), month.minusDays(1)};
      case "LAST_3_MONTHS" -> new LocalDate[] {month.minusMonths(3), month.minusDays(1)};
      default -> throw new Fault("ReportError.DATE_RANGE_TYPE_NOT_SUPPORTED", type);
    };
    if (r[1].isBefore(r[0]) || ChronoUnit.DAYS.between(r[0], r[1]) > 1100) throw new Fault("ReportError.INVALID_DATE_RANGE", type);
    return r;
  }

  static LocalDate date(Element d) {
    try {
      return LocalDate.of(Integer.parseInt(text(child(d, "year"))), Integer.parseInt(text(child(d, "month"))),
          Integer.parseInt(text(child(d, "day"))));
    } catch (RuntimeException e) {
      throw new Fault("ReportError.INVALID_DATE", "reportQuery.startDate/endDate");
    }
  }

  static List<String> texts(Element e, String name) {
    List<String> r = new ArrayList<>();
    for (Element c : children(e, name)) r.add(text(c));
    return r;
  }

  static String name(String kind, String id) {
    for (Element e : data.get(kind)) if (text(child(e, "id")).equals(id)) return text(child(e, "name"));
    return "";
  }

  static String iso(Element dateTime) {
    return dateTime == null ? "" : Pql.when(Pql.value(dateTime), null).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
  }

  static boolean dropDown(String fieldId) {
    return data.get("CustomFields").stream().anyMatch(f -> text(child(f, "id")).equals(fieldId) && child(f, "options") != null);
  }

  /** An order's value of a custom field: its text, or for a drop-down the option's name and id. */
  static List<String> customValue(Element order, String fieldId) {
    String value = "", option = "";
    for (Element v : children(order, "customFieldValues"))
      if (text(child(v, "customFieldId")).equals(fieldId)) {
        value = text(child(v, "value"));
        option = text(child(v, "customFieldOptionId"));
      }
    for (Element f : data.get("CustomFields")) for (Element o : children(f, "options"))
      if (text(child(o, "id")).equals(option)) value = text(child(o, "displayName"));
    return dropDown(fieldId) ? List.of(value, option) : List.of(value);
  }
}
