/*
 * Answers JDBC DatabaseMetaData calls for one connection. Queries for tables, columns, primary
 * keys, procedures, procedure columns and indexes go to CatalogMetadata with the connection's
 * settings, and any ApiException is rethrown as an SQLException through JdbcExceptions. Catalogs,
 * schemas, table types and type info are built here from settings and fixed data, and the other
 * catalog methods return empty result sets. Every result set passes through result(), which parses
 * a layout string of column names with type markers. The remaining methods report fixed
 * capabilities and limits; the URL, user, read-only flag and versions come from the connection or
 * the driver version methods.
 */
package TelraRia;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database metadata of a connection. The catalog result sets have the JDBC column layouts.
 */
public abstract class AbstractDatabaseMetaData implements DatabaseMetaData {
  /**
   * Each layout is a comma-separated column list parsed by result(). The rows that CatalogMetadata
   * returns are passed on unchanged with their layout. TABLES carries no markers, so all ten of
   * its columns are VARCHAR.
   */
  protected static final String TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION";
  /**
   * Twenty-four getColumns columns: the size, position and type-code fields are INTEGER,
   * SOURCE_DATA_TYPE is SMALLINT, and the rest are text.
   */
  protected static final String COLUMNS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,NUM_PREC_RADIX#,NULLABLE#,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE%,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN";
  /**
   * KEY_SEQ is SMALLINT; the other five columns are text.
   */
  protected static final String PRIMARY_KEYS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ%,PK_NAME";
  /**
   * PROCEDURE_TYPE is the only typed column; the three reserved columns are plain VARCHAR.
   */
  protected static final String PROCEDURES = "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE%,SPECIFIC_NAME";
  /**
   * COLUMN_TYPE, SCALE, RADIX and NULLABLE are SMALLINT here, while precision, length and position
   * fields are INTEGER.
   */
  protected static final String PROCEDURE_COLUMNS = "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE%,DATA_TYPE#,TYPE_NAME,PRECISION#,LENGTH#,SCALE%,RADIX%,NULLABLE%,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SPECIFIC_NAME";
  /**
   * Shared by getImportedKeys, getExportedKeys and getCrossReference, which only ever return it
   * with no rows.
   */
  private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ%,UPDATE_RULE%,DELETE_RULE%,FK_NAME,PK_NAME,DEFERRABILITY%";
  /**
   * Types listed by getTypeInfo, one row each in this order; names, precision and numeric status
   * come from ResultSetMetaDataImpl.
   */
  private static final int[] TYPES = {Types.VARCHAR, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY};
  /**
   * Source of the settings for every catalog query and of the JDBC Connection used by
   * getConnection and isReadOnly.
   */
  private final ConnectionImpl connection;

  protected AbstractDatabaseMetaData(ConnectionImpl connection) {
    this.connection = connection;
  }

  /**
   * A result set with the columns of a layout (comma-separated names; '#' marks INTEGER and '%'
   * SMALLINT columns, others are VARCHAR) over the given rows.
   */
  protected static ResultSet result(String layout, List<Object[]> rows) {
    // A layout with no comma, such as TABLE_CAT, gives a single column.
    String[] names = layout.split(",");
    int[] types = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      String n = names[i];
      // Only the last character is checked: KEY_SEQ% becomes column KEY_SEQ of type SMALLINT,
      // DATA_TYPE# becomes DATA_TYPE of type INTEGER, and TABLE_NAME stays VARCHAR.
      types[i] = n.endsWith("#") ? Types.INTEGER : n.endsWith("%") ? Types.SMALLINT : Types.VARCHAR;
      // The marker is stripped only from typed columns, so an unmarked name keeps every character.
      if (types[i] != Types.VARCHAR) names[i] = n.substring(0, n.length() - 1);
    }
    // Every catalog method here reaches its result set through this line, so a typo in a layout
    // string changes the column names or types that callers see.
    return new ResultSetImpl(null, new QueryResult(names, types, rows), 0);
  }

  /**
   * Makes a fresh empty list on each call, so the result has the layout's columns and no rows.
   */
  private static ResultSet empty(String layout) {
    return result(layout, new ArrayList<Object[]>());
  }

  /**
   * Arrays.asList alone gives a fixed-size list backed by the argument array; copying it into an
   * ArrayList gives an ordinary growable list.
   */
  private static List<Object[]> rows(Object[]... rows) {
    return new ArrayList<Object[]>(Arrays.asList(rows));
  }

  /**
   * Only the table name pattern and the types array reach CatalogMetadata; the catalog and schema
   * arguments are ignored. An ApiException from the lookup is converted by JdbcExceptions.create
   * and thrown as an SQLException, as in the lookups below.
   */
  @Override public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    try { return result(TABLES, CatalogMetadata.tables(connection.getSettings(), tableNamePattern, types)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * Catalog and schema patterns are ignored; only the table and column patterns are passed on.
   */
  @Override public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    try { return result(COLUMNS, CatalogMetadata.columns(connection.getSettings(), tableNamePattern, columnNamePattern)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * Only the table name is passed on; catalog and schema are ignored.
   */
  @Override public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    try { return result(PRIMARY_KEYS, CatalogMetadata.primaryKeys(connection.getSettings(), table)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * Procedures are filtered by name pattern only.
   */
  @Override public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    try { return result(PROCEDURES, CatalogMetadata.procedures(connection.getSettings(), procedureNamePattern)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * The procedure and column name patterns are passed on; catalog and schema are not.
   */
  @Override public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
    try { return result(PROCEDURE_COLUMNS, CatalogMetadata.procedureColumns(connection.getSettings(), procedureNamePattern, columnNamePattern)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * One row holding the catalog name from the connection settings.
   */
  @Override public ResultSet getCatalogs() throws SQLException { return result("TABLE_CAT", rows(new Object[] {connection.getSettings().getCatalogName()})); }
  /**
   * Delegates with null filters; the filtered version ignores its arguments, so both forms return
   * the same single row.
   */
  @Override public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }
  @Override public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    // The row puts schema before catalog to match the TABLE_SCHEM, TABLE_CATALOG column order.
    ConnectionConfig s = connection.getSettings();
    return result("TABLE_SCHEM,TABLE_CATALOG", rows(new Object[] {s.getSchemaName(), s.getCatalogName()}));
  }
  /**
   * Two fixed rows, TABLE then VIEW, whatever the connection.
   */
  @Override public ResultSet getTableTypes() throws SQLException { return result("TABLE_TYPE", rows(new Object[] {"TABLE"}, new Object[] {"VIEW"})); }
  /**
   * Builds one row per entry of TYPES, with values in the same order as the 18 columns of the
   * layout below. For VARCHAR, text is true, so the literal prefix and suffix are a single quote
   * and CASE_SENSITIVE is true. DECIMAL alone gets MAXIMUM_SCALE 38, while every other type gets
   * 0. NUM_PREC_RADIX is 10 for types ResultSetMetaDataImpl treats as numeric and null for the
   * rest.
   */
  @Override public ResultSet getTypeInfo() throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (int t : TYPES) {
      boolean num = ResultSetMetaDataImpl.isNumeric(t), text = t == Types.VARCHAR;
      // UNSIGNED_ATTRIBUTE is the negation of isNumeric. typeNullable and typeSearchable are
      // DatabaseMetaData constants, so every type reports nullable and searchable, and no type
      // reports fixed scale or auto-increment.
      rows.add(new Object[] {ResultSetMetaDataImpl.typeName(t), t, ResultSetMetaDataImpl.precision(t), text ? "'" : null, text ? "'" : null, null,
          typeNullable, text, typeSearchable, !num, false, false, null, 0, t == Types.DECIMAL ? 38 : 0, null, null, num ? 10 : null});
    }
    return result("TYPE_NAME,DATA_TYPE#,PRECISION#,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE%,CASE_SENSITIVE,SEARCHABLE%,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE%,MAXIMUM_SCALE%,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,NUM_PREC_RADIX#", rows);
  }
  /**
   * Foreign keys are never reported: all three key methods return the KEYS columns with no rows,
   * whatever the arguments.
   */
  @Override public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return empty(KEYS); }
  @Override public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return empty(KEYS); }
  @Override public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return empty(KEYS); }
  /**
   * Passes the table and the unique flag on; approximate, catalog and schema are ignored. Unmarked
   * names such as NON_UNIQUE become VARCHAR columns.
   */
  @Override public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    try { return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE%,ORDINAL_POSITION%,COLUMN_NAME,ASC_OR_DESC,CARDINALITY#,PAGES#,FILTER_CONDITION", CatalogMetadata.indexInfo(connection.getSettings(), table, unique)); } catch (ApiException e) { throw JdbcExceptions.create(e); }
  }
  /**
   * From here to getPseudoColumns, each catalog method ignores its arguments and returns its JDBC
   * columns with no rows.
   */
  @Override public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return empty("SCOPE%,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS%,PSEUDO_COLUMN%"); }
  @Override public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return empty("SCOPE%,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS%,PSEUDO_COLUMN%"); }
  @Override public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE"); }
  @Override public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE"); }
  @Override public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE#,REMARKS,BASE_TYPE%"); }
  @Override public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME"); }
  @Override public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME"); }
  @Override public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE#,ATTR_TYPE_NAME,ATTR_SIZE#,DECIMAL_DIGITS#,NUM_PREC_RADIX#,NULLABLE#,REMARKS,ATTR_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE%"); }
  @Override public ResultSet getClientInfoProperties() throws SQLException { return empty("NAME,MAX_LEN#,DEFAULT_VALUE,DESCRIPTION"); }
  @Override public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE%,SPECIFIC_NAME"); }
  @Override public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE%,DATA_TYPE#,TYPE_NAME,PRECISION#,LENGTH#,SCALE%,RADIX%,NULLABLE%,REMARKS,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SPECIFIC_NAME"); }
  @Override public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE#,COLUMN_SIZE#,DECIMAL_DIGITS#,NUM_PREC_RADIX#,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH#,IS_NULLABLE"); }

  /**
   * Returns the Connection object that ConnectionImpl supplies, not the ConnectionImpl itself.
   */
  @Override public Connection getConnection() throws SQLException { return connection.getConnection(); }
  /**
   * The URL comes from the connection settings, and the user name from the setting named User.
   */
  @Override public String getURL() throws SQLException { return connection.getSettings().getURL(); }
  @Override public String getUserName() throws SQLException { return connection.getSettings().get("User"); }
  /**
   * The read-only status is asked of the connection on each call rather than stored.
   */
  @Override public boolean isReadOnly() throws SQLException { return connection.getConnection().isReadOnly(); }
  /**
   * The database version is the driver version, whose methods a subclass supplies since they are
   * not implemented here.
   */
  @Override public int getDatabaseMajorVersion() throws SQLException { return getDriverMajorVersion(); }
  @Override public int getDatabaseMinorVersion() throws SQLException { return getDriverMinorVersion(); }
  /**
   * Reports JDBC version 4.2.
   */
  @Override public int getJDBCMajorVersion() { return 4; }
  @Override public int getJDBCMinorVersion() { return 2; }
  /**
   * Identifiers are quoted with double quotes.
   */
  @Override public String getIdentifierQuoteString() { return "\""; }
  @Override public String getCatalogSeparator() { return "."; }
  @Override public String getCatalogTerm() { return "catalog"; }
  @Override public String getSchemaTerm() { return "schema"; }
  @Override public String getProcedureTerm() { return "procedure"; }
  /**
   * Callers put a backslash before _ or % in name patterns to match those characters literally.
   */
  @Override public String getSearchStringEscape() { return "\\"; }
  @Override public String getExtraNameCharacters() { return ""; }
  @Override public String getSQLKeywords() { return ""; }
  /**
   * Fixed comma-separated function lists, returned as they stand.
   */
  @Override public String getNumericFunctions() { return "ATAN,DECIMALADD,SUM"; }
  @Override public String getStringFunctions() { return "INDEXOF,INSTR,TEXT"; }
  @Override public String getSystemFunctions() { return "BOOLEAN,PASSTHROUGH,POSITION"; }
  @Override public String getTimeDateFunctions() { return "ADDDATE,DATEADD,DATE_ADD,DATE_SUB,SUBDATE"; }
  /**
   * TRANSACTION_NONE agrees with supportsTransactions and supportsTransactionIsolationLevel
   * further down.
   */
  @Override public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
  /**
   * Matches supportsResultSetHoldability, which accepts only HOLD_CURSORS_OVER_COMMIT.
   */
  @Override public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  /**
   * SQLSTATE values follow the SQL standard convention.
   */
  @Override public int getSQLStateType() { return sqlStateSQL; }
  @Override public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
  @Override public boolean isCatalogAtStart() { return true; }
  @Override public boolean allProceduresAreCallable() { return true; }
  @Override public boolean allTablesAreSelectable() { return true; }
  @Override public boolean nullsAreSortedHigh() { return false; }
  @Override public boolean nullsAreSortedLow() { return false; }
  /**
   * Nulls are reported as sorted first whatever the sort direction; the high and low answers are
   * both false.
   */
  @Override public boolean nullsAreSortedAtStart() { return true; }
  @Override public boolean nullsAreSortedAtEnd() { return false; }
  @Override public boolean usesLocalFiles() { return false; }
  @Override public boolean usesLocalFilePerTable() { return false; }
  @Override public boolean supportsMixedCaseIdentifiers() { return true; }
  @Override public boolean storesUpperCaseIdentifiers() { return false; }
  @Override public boolean storesLowerCaseIdentifiers() { return false; }
  @Override public boolean storesMixedCaseIdentifiers() { return true; }
  @Override public boolean supportsMixedCaseQuotedIdentifiers() { return true; }
  @Override public boolean storesUpperCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesLowerCaseQuotedIdentifiers() { return false; }
  @Override public boolean storesMixedCaseQuotedIdentifiers() { return true; }
  @Override public boolean supportsAlterTableWithAddColumn() { return false; }
  @Override public boolean supportsAlterTableWithDropColumn() { return false; }
  @Override public boolean supportsColumnAliasing() { return true; }
  @Override public boolean nullPlusNonNullIsNull() { return true; }
  @Override public boolean supportsConvert() { return false; }
  @Override public boolean supportsConvert(int fromType, int toType) { return false; }
  @Override public boolean supportsTableCorrelationNames() { return true; }
  @Override public boolean supportsDifferentTableCorrelationNames() { return false; }
  @Override public boolean supportsExpressionsInOrderBy() { return true; }
  @Override public boolean supportsOrderByUnrelated() { return true; }
  @Override public boolean supportsGroupBy() { return false; }
  @Override public boolean supportsGroupByUnrelated() { return false; }
  @Override public boolean supportsGroupByBeyondSelect() { return false; }
  @Override public boolean supportsLikeEscapeClause() { return false; }
  @Override public boolean supportsMultipleResultSets() { return false; }
  @Override public boolean supportsMultipleTransactions() { return false; }
  @Override public boolean supportsNonNullableColumns() { return true; }
  @Override public boolean supportsMinimumSQLGrammar() { return true; }
  @Override public boolean supportsCoreSQLGrammar() { return false; }
  @Override public boolean supportsExtendedSQLGrammar() { return false; }
  @Override public boolean supportsANSI92EntryLevelSQL() { return false; }
  @Override public boolean supportsANSI92IntermediateSQL() { return false; }
  @Override public boolean supportsANSI92FullSQL() { return false; }
  @Override public boolean supportsIntegrityEnhancementFacility() { return false; }
  @Override public boolean supportsOuterJoins() { return false; }
  @Override public boolean supportsFullOuterJoins() { return false; }
  @Override public boolean supportsLimitedOuterJoins() { return false; }
  @Override public boolean supportsSchemasInDataManipulation() { return true; }
  @Override public boolean supportsSchemasInProcedureCalls() { return true; }
  @Override public boolean supportsSchemasInTableDefinitions() { return false; }
  @Override public boolean supportsSchemasInIndexDefinitions() { return false; }
  @Override public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
  @Override public boolean supportsCatalogsInDataManipulation() { return true; }
  @Override public boolean supportsCatalogsInProcedureCalls() { return true; }
  @Override public boolean supportsCatalogsInTableDefinitions() { return false; }
  @Override public boolean supportsCatalogsInIndexDefinitions() { return false; }
  @Override public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
  @Override public boolean supportsPositionedDelete() { return false; }
  @Override public boolean supportsPositionedUpdate() { return false; }
  @Override public boolean supportsSelectForUpdate() { return false; }
  @Override public boolean supportsStoredProcedures() { return true; }
  @Override public boolean supportsSubqueriesInComparisons() { return false; }
  @Override public boolean supportsSubqueriesInExists() { return false; }
  @Override public boolean supportsSubqueriesInIns() { return false; }
  @Override public boolean supportsSubqueriesInQuantifieds() { return false; }
  @Override public boolean supportsCorrelatedSubqueries() { return false; }
  @Override public boolean supportsUnion() { return false; }
  @Override public boolean supportsUnionAll() { return false; }
  @Override public boolean supportsOpenCursorsAcrossCommit() { return true; }
  @Override public boolean supportsOpenCursorsAcrossRollback() { return true; }
  @Override public boolean supportsOpenStatementsAcrossCommit() { return true; }
  @Override public boolean supportsOpenStatementsAcrossRollback() { return true; }
  /**
   * In JDBC a zero from these limit methods means no limit or an unknown one.
   */
  @Override public int getMaxBinaryLiteralLength() { return 0; }
  @Override public int getMaxCharLiteralLength() { return 0; }
  @Override public int getMaxColumnNameLength() { return 0; }
  @Override public int getMaxColumnsInGroupBy() { return 0; }
  @Override public int getMaxColumnsInIndex() { return 0; }
  @Override public int getMaxColumnsInOrderBy() { return 0; }
  @Override public int getMaxColumnsInSelect() { return 0; }
  @Override public int getMaxColumnsInTable() { return 0; }
  @Override public int getMaxConnections() { return 0; }
  @Override public int getMaxCursorNameLength() { return 0; }
  @Override public int getMaxIndexLength() { return 0; }
  @Override public int getMaxSchemaNameLength() { return 0; }
  @Override public int getMaxProcedureNameLength() { return 0; }
  @Override public int getMaxCatalogNameLength() { return 0; }
  @Override public int getMaxRowSize() { return 0; }
  @Override public boolean doesMaxRowSizeIncludeBlobs() { return false; }
  @Override public int getMaxStatementLength() { return 0; }
  @Override public int getMaxStatements() { return 0; }
  @Override public int getMaxTableNameLength() { return 0; }
  /**
   * The only real limit reported: one table per SELECT, in line with outer joins, unions and
   * subqueries all being reported unsupported.
   */
  @Override public int getMaxTablesInSelect() { return 1; }
  @Override public int getMaxUserNameLength() { return 0; }
  @Override public boolean supportsTransactions() { return false; }
  /**
   * Accepts only TRANSACTION_NONE, so asking about any real isolation level gives false.
   */
  @Override public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
  @Override public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
  @Override public boolean supportsDataManipulationTransactionsOnly() { return false; }
  @Override public boolean dataDefinitionCausesTransactionCommit() { return false; }
  @Override public boolean dataDefinitionIgnoredInTransactions() { return false; }
  /**
   * Every type except TYPE_SCROLL_SENSITIVE passes, TYPE_SCROLL_INSENSITIVE included; any other
   * int also passes, since no other check is made.
   */
  @Override public boolean supportsResultSetType(int type) { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }
  /**
   * Read-only concurrency is required as well: TYPE_FORWARD_ONLY with CONCUR_UPDATABLE gives
   * false, and TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY gives true.
   */
  @Override public boolean supportsResultSetConcurrency(int type, int concurrency) { return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY; }
  /**
   * No change made to a result set, whether by its owner or by others, is reported as visible or
   * detected for any type.
   */
  @Override public boolean ownUpdatesAreVisible(int type) { return false; }
  @Override public boolean ownDeletesAreVisible(int type) { return false; }
  @Override public boolean ownInsertsAreVisible(int type) { return false; }
  @Override public boolean othersUpdatesAreVisible(int type) { return false; }
  @Override public boolean othersDeletesAreVisible(int type) { return false; }
  @Override public boolean othersInsertsAreVisible(int type) { return false; }
  @Override public boolean updatesAreDetected(int type) { return false; }
  @Override public boolean deletesAreDetected(int type) { return false; }
  @Override public boolean insertsAreDetected(int type) { return false; }
  @Override public boolean supportsBatchUpdates() { return true; }
  @Override public boolean supportsSavepoints() { return false; }
  @Override public boolean supportsNamedParameters() { return false; }
  @Override public boolean supportsMultipleOpenResults() { return false; }
  @Override public boolean supportsGetGeneratedKeys() { return true; }
  /**
   * Only HOLD_CURSORS_OVER_COMMIT is accepted, the same value getResultSetHoldability returns.
   */
  @Override public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  @Override public boolean locatorsUpdateCopy() { return false; }
  @Override public boolean supportsStatementPooling() { return false; }
  @Override public boolean supportsStoredFunctionsUsingCallSyntax() { return true; }
  @Override public boolean autoCommitFailureClosesAllResultSets() { return false; }
  @Override public boolean generatedKeyAlwaysReturned() { return false; }
  /**
   * Unwraps only to a type that this object itself is an instance of; nothing is delegated to the
   * connection, so any other type throws.
   */
  @Override public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLException("Cannot unwrap to " + iface.getName()); }
  @Override public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
