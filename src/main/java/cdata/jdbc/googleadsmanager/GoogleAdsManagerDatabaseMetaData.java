/*
 * Database metadata that returns fixed driver and product names and versions, leaving other
 * metadata to AbstractDatabaseMetaData.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.AbstractDatabaseMetaData;
import TelraRia.ConnectionImpl;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class GoogleAdsManagerDatabaseMetaData extends AbstractDatabaseMetaData implements DatabaseMetaData {
  public GoogleAdsManagerDatabaseMetaData(ConnectionImpl conn) {
    super(conn);
  } 

  @Override
  public String getDriverName() throws SQLException{
    return "Acme JDBC Driver for Google Ad Manager 2026";
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    return "Google Ad Manager";
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return "26.0.9770";
  }

  @Override
  public int getDriverMajorVersion() {
    // The major and minor numbers repeat the first two parts of the version string 26.0.9770.0
    // returned by getDriverVersion.
    return 26;
  }

  @Override
  public int getDriverMinorVersion() {
    return 0;
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return "26.0.9770.0";
  }
}
