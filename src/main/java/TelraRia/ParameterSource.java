package TelraRia;

/**
 * The parameters of a prepared or callable statement, as parameter metadata describes them.
 */
public interface ParameterSource {
  int getParameterCount();

  /** The value bound to a parameter (1-based), or null. */
  Object getParameterValue(int index);

  /** One of ParameterMetaData.parameterModeIn, parameterModeOut or parameterModeInOut. */
  int getParameterMode(int index);

  /** The java.sql.Types code of a parameter. */
  int getParameterType(int index);
}
