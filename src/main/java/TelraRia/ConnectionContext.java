/*
 * Declares what a connection offers the code that runs its statements: properties, key and column
 * metadata, options, caches, query planning, date and format settings, and logging. It is an
 * interface with no state of its own, so implementations decide the order of calls and any shared
 * state.
 */
package TelraRia;

import java.util.Hashtable;
import java.util.List;

/**
 * What a connection offers the parts that run its statements: properties, metadata, options,
 * date and format settings and logging.
 */
public interface ConnectionContext {
  String getDefaultCatalog();
  String getDefaultSchema();
  List<String> getPropertyNames();
  ConnectionHandle getConnection();
  ConnectionHandle getSecondaryConnection();
  CacheManager getCache();
  ProviderSession openSession(boolean input) throws Exception;
  String getProperty(String key);
  void putPropertyIfAbsent(String key, String value) throws Exception;
  /**
   * Primary keys, foreign keys and columns are each looked up by schema, table and column name,
   * and each lookup may throw any Exception.
   */
  KeyInfo[] getPrimaryKeys(String schemaName, String tableName, String columnName) throws Exception;
  KeyInfo[] getForeignKeys(String schemaName, String tableName, String columnName) throws Exception;
  TableMetadata[] getColumns(String schemaName, String tableName, String columnName) throws Exception;
  Object getOption(ConnectionOption key);
  String getQueryIdHeader();
  void registerFunction(FunctionDefinition def);
  QueryPlan getPlan(SqlStatement query);
  MetadataProvider getMetadataProvider() throws Exception;
  EventLog getEventLog();
  ConnectionInfo getConnectionInfo();
  QueryCache getQueryCache();
  Object unwrap(Class output);
  void log(int level, LogCategory category, String format, Object... args);
  /**
   * The column metadata of a query comes back as a Hashtable keyed by String.
   */
  Hashtable<String, ColumnMetadata> getColumnMetadata(SqlStatement query) throws Exception;
  SchemaProvider getSchemaProvider();
  int getTimeout();
  ConnectionProperties getConnectionProperties();
  TypeConverter getTypeConverter();
  FormatProvider getFormatProvider();
  DateSettings getDateSettings();
  DateSettings getReportDateSettings();
  DateSettings getPlainDateSettings();
  /**
   * Every typed getter from here down takes the caller's default as its last argument. The first
   * two are keyed by a String, the rest by a ConnectionOption.
   */
  boolean getBoolean(String key, boolean defaultValue);
  int getInt(String key, int defaultValue);
  Object getOptionValue(ConnectionOption key);
  String getOptionString(ConnectionOption key, String defaultValue);
  String[] getOptionStrings(ConnectionOption key, String[] defaultValue);
  boolean getOptionBoolean(ConnectionOption key, boolean defaultValue);
  int getOptionInt(ConnectionOption key, int defaultValue);
  String getProviderName();
  QueryPlanner getPlanner();
}
