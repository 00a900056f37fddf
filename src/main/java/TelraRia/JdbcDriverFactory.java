package TelraRia;

/**
 * A driver factory for a database reached through a JDBC driver, named by its class.
 */
public abstract class JdbcDriverFactory implements DriverFactory {
  /**
   * The class name of the JDBC driver behind this factory.
   */
  public abstract String getDriverClassName();
}
