package TelraRia;

/**
 * Makes the object that gives a database driver.
 */
public interface DriverFactory {
  /**
   * The result is itself a DriverFactory, as the declared return type says.
   */
  DriverFactory createDriver();
}
