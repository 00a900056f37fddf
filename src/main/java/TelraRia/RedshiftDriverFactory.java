package TelraRia;

/**
 * Provides the driver for accessing Redshift.
 */
class RedshiftDriverFactory extends JdbcDriverFactory {
    /**
     * Returns the class name of the Redshift JDBC driver.
     *
     * @return The driver class name as a string
     */
    @Override
    public String getDriverClassName() {
        // Only the class name is returned. Loading it requires the Redshift JDBC driver on the
        // classpath.
        return "com.amazon.redshift.jdbc.Driver";
    }

    /**
     * Creates a new factory of this type.
     *
     * @return new factory
     */
    @Override
    public DriverFactory createDriver() {
        // Each call returns a new instance; no instance is shared.
        return new RedshiftDriverFactory();
    }
}
