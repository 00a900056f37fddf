package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SqlEngineTest {
  @Test
  void selectWithFunctionFilterOrderAndLimitThroughTheDriver() throws Exception {
    QueryResult r = SqlEngine.execute(new Connection2("jdbc:googleadsmanager:", new Properties()),
        "SELECT TableName, ATAN(1) FROM sys_tables WHERE TableName LIKE 'C%' ORDER BY TableName DESC LIMIT 2", new Object[0]);
    List<String> got = new ArrayList<String>();
    for (Object[] row : r.getRows()) got.add(row[0] + "=" + row[1]);
    assertEquals(Arrays.asList("CustomTargetingValues=0.7853981633974483", "CustomTargetingKeys=0.7853981633974483"), got);
  }
}
