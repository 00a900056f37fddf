/*
 * Runs statements through a live driver connection and checks parameter binding and result
 * reading. The SELECT has no FROM, so its single row echoes the bound values. Callable statements
 * read their registered outputs from that row.
 */
package cdata.jdbc.googleadsmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class StatementTest {
  private static Connection open() throws SQLException {
    return DriverManager.getConnection("jdbc:googleadsmanager:NetworkCode=123;Version=v202411");
  }

  /** ? markers bind by position; the result set converts values, finds columns in any case and tracks nulls. */
  @Test
  void preparedParametersAndTypedValues() throws Exception {
    // Each ? sits in its own aliased column, so column n holds the value bound to parameter n.
    try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT ? AS n, ? AS s, ? AS t, ? AS b, ? AS z")) {
      ps.setLong(1, 42L);
      ps.setString(2, "7");
      ps.setTimestamp(3, Timestamp.valueOf("2024-01-02 03:04:05"));
      ps.setBytes(4, new byte[] {1, 2, 3});
      ps.setNull(5, Types.VARCHAR);
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      // The long 42 reads back as the text "42", and "N" finds the column aliased n.
      assertEquals("42", rs.getString("N"));
      // The string "7" bound to s converts to the int 7 on reading.
      assertEquals(7, rs.getInt("s"));
      assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(3));
      // The timestamp column also reads as a Date holding only its day part.
      assertEquals("2024-01-02", rs.getDate(3).toString());
      // Blob positions start at 1: from {1, 2, 3}, position 2 with length 2 gives {2, 3}.
      assertArrayEquals(new byte[] {2, 3}, rs.getBlob("b").getBytes(2, 2));
      assertNull(rs.getString(5));
      assertTrue(rs.wasNull());
      assertFalse(rs.next());
      assertThrows(SQLException.class, () -> rs.findColumn("missing"));
      // executeUpdate on a query that returns rows throws, as does binding index 6 when the
      // statement has only five markers.
      assertThrows(SQLException.class, ps::executeUpdate);
      assertThrows(SQLException.class, () -> ps.setInt(6, 1));
    }
  }

  /** Output parameters read the first returned row: the n-th registered one reads column n. */
  @Test
  void callableOutputsReadTheFirstRow() throws Exception {
    try (Connection c = open(); CallableStatement cs = c.prepareCall("SELECT ? AS token, 'x' AS other")) {
      cs.setString(1, "abc");
      // Parameter 1 is both set and registered for output, which is why its mode reads as InOut
      // below.
      cs.registerOutParameter(1, Types.VARCHAR);
      assertTrue(cs.execute());
      assertEquals("abc", cs.getString(1));
      // Columns can also be read by name through the callable statement, in any case, even when
      // they are not registered outputs.
      assertEquals("x", cs.getString("OTHER"));
      ParameterMetaData md = cs.getParameterMetaData();
      assertEquals(ParameterMetaData.parameterModeInOut, md.getParameterMode(1));
    }
  }
}
