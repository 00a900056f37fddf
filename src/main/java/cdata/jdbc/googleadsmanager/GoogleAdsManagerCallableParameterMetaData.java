/*
 * JDBC parameter metadata for callable statements; the constructor hands the parameter source
 * straight to AbstractParameterMetaData and adds nothing else.
 */
package cdata.jdbc.googleadsmanager;

import TelraRia.AbstractParameterMetaData;
import TelraRia.ParameterSource;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class GoogleAdsManagerCallableParameterMetaData extends AbstractParameterMetaData implements ParameterMetaData {
  public GoogleAdsManagerCallableParameterMetaData(ParameterSource parameterSource) throws SQLException {
    super(parameterSource);
  }

}
