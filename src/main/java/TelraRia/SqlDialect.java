package TelraRia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The SQL dialect of a database reached through its JDBC driver: the driver, how identifiers are
 * quoted, which name parts the database takes, its column types, and the statements sent to it over
 * the connection its owner opened. The defaults come from the connection's metadata.
 */
public class SqlDialect {
  protected final ConnectionSettings connectionSettings;
  /** The database connection the statements run on. */
  protected Connection connection;
  private final TypeSettings settings = new TypeSettings();

  public SqlDialect() {
    this(null);
  }

  public SqlDialect(ConnectionSettings connectionSettings) {
    this.connectionSettings = connectionSettings;
  }

  public String getDialectName() throws SQLException {
    // The metadata methods all need connection set by the owner first.
    return connection.getMetaData().getDatabaseProductName();
  }

  public String getDriverClassName() throws SQLException {
    // DriverManager is asked which registered driver accepts the connection's URL.
    return DriverManager.getDriver(connection.getMetaData().getURL()).getClass().getName();
  }

  /** The format of a quoted identifier (%s is the name). */
  public String getQuoteFormat() throws SQLException {
    String q = connection.getMetaData().getIdentifierQuoteString().trim();
    // Example: a double quote gives "%s" wrapped in double quotes; JDBC reports a space when
    // quoting is not supported, which trims to empty and gives plain %s.
    return q.isEmpty() ? "%s" : q + "%s" + q;
  }

  public TypeSettings getSettings() {
    return settings;
  }

  public String getCatalogSeparator(boolean isDeleteRequest) throws Exception {
    return connection.getMetaData().getCatalogSeparator();
  }

  public boolean isSchemaSupported() throws SQLException {
    return connection.getMetaData().supportsSchemasInTableDefinitions();
  }

  public boolean isCatalogSupported() throws SQLException {
    return connection.getMetaData().supportsCatalogsInTableDefinitions();
  }

  /** The database has tables of type TABLE. */
  public boolean isTableSupported() throws SQLException {
    try (ResultSet rs = connection.getMetaData().getTableTypes()) {
      while (rs.next()) {
        // Names are trimmed and compared ignoring case, since drivers may pad or vary them.
        if ("TABLE".equalsIgnoreCase(rs.getString(1).trim())) return true;
      }
    }
    return false;
  }

  /** Values out of the database's range become null instead of an error. */
  public boolean isOutOfRangeAsNull() {
    return getSettings().outOfRangeAsNull;
  }

  /** The value as the database takes it for a column of the type (java.sql.Types). */
  public Object convertValue(Object value, int vtType) throws SQLException {
    return value;
  }

  /** The same dialect on the same connection. */
  public SqlDialect copy() {
    // Shares the connection instead of opening one; the type settings start afresh.
    SqlDialect d = new SqlDialect(connectionSettings);
    d.connection = connection;
    return d;
  }

  /** The column types the database offers. */
  protected Vector getTypeInfo() throws SQLException {
    Vector<ColumnTypeInfo> types = new Vector<>();
    try (ResultSet rs = connection.getMetaData().getTypeInfo()) {
      while (rs.next()) {
        ColumnTypeInfo ti = new ColumnTypeInfo();
        ti.typeName = rs.getString("TYPE_NAME");
        ti.nativeTypeName = ti.typeName;
        ti.dataType = rs.getInt("DATA_TYPE");
        // PRECISION is the largest size the type takes.
        ti.columnSize = rs.getInt("PRECISION");
        ti.createParams = rs.getString("CREATE_PARAMS");
        // A type with create parameters gets a {0} placeholder for them, e.g. VARCHAR({0}).
        ti.createFormat = ti.createParams == null ? ti.typeName : ti.typeName + "({0})";
        // Unknown nullability counts as nullable; only typeNoNulls rules nulls out.
        ti.nullable = rs.getInt("NULLABLE") != DatabaseMetaData.typeNoNulls;
        ti.literalPrefix = rs.getString("LITERAL_PREFIX");
        ti.literalSuffix = rs.getString("LITERAL_SUFFIX");
        types.add(ti);
      }
    }
    return types;
  }

  /** The columns of the tables matching the names (patterns; null matches any), and of the columns matching columnName. */
  public TableMetadata[] getTables(String catalog, String schema, String table, String columnName) throws SQLException {
    List<TableMetadata> cols = new ArrayList<TableMetadata>();
    try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, columnName)) {
      while (rs.next()) {
        int nullable = rs.getInt("NULLABLE");
        // Only "YES" marks an auto-increment column; an empty answer counts as no.
        cols.add(new TableMetadata(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
            rs.getString("TABLE_NAME"), null, rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"),
            rs.getInt("COLUMN_SIZE"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), false, false,
            nullable == DatabaseMetaData.columnNoNulls, nullable != DatabaseMetaData.columnNoNulls,
            "YES".equals(rs.getString("IS_AUTOINCREMENT")), false, false, rs.getString("REMARKS"), null, null));
      }
    }
    return cols.toArray(new TableMetadata[0]);
  }

  /** Creates the table in the database when it has none of the name (looked up with its catalog and schema when qualify is set). */
  public void syncTable(TableName name, boolean qualify) throws Exception {
    // Without qualify, a table of that name in any catalog or schema counts as present, and the
    // name is a JDBC pattern, so _ and % match other names too.
    if (getTables(qualify ? name.getCatalog() : null, qualify ? name.getSchema() : null, name.getName(), null).length > 0) return;
    CreateTableRequest req = new CreateTableRequest(null);
    req.setTableName(name);
    RequestBuilder rb = RequestBuilder.create();
    rb.setCreateTable(req);
    execute(new StatementRequest(SqlQuery.fromRequest(rb.build()), 1), null, 0);
  }

  /** The SQL text of the query for this database. */
  public String buildQuery(SqlQuery query) throws Exception {
    return QueryWriter.build(query, getQuoteFormat(), getSettings());
  }

  /**
   * Runs the request on the connection with the values (the request's own when null) and the timeout
   * in seconds (0: none); true when it gave a result set.
   */
  public boolean execute(StatementRequest request, Object[] values, int timeout) throws Exception {
    // An empty array binds nothing instead of the request's parameters; only null falls back to
    // them.
    Object[] params = values != null ? values : request.getParameters();
    // Closing the statement closes any result set it produced, so only the boolean leaves this
    // method.
    try (PreparedStatement ps = connection.prepareStatement(buildQuery(request.getQuery()))) {
      // JDBC takes 0 as no limit and throws SQLException on a negative value.
      ps.setQueryTimeout(timeout);
      // JDBC takes 0 as no row limit.
      ps.setMaxRows(request.getMaxRows());
      // JDBC parameter positions count from 1.
      for (int i = 0; params != null && i < params.length; i++) ps.setObject(i + 1, params[i]);
      return ps.execute();
    }
  }
}
