/*
 * Defines a read-only SQL dialect for one driver. It recognises that driver by either of two
 * names, reports a fixed list of six column types, and uses an empty catalog separator. When a
 * table lookup finds nothing, it creates the table by name.
 */
package TelraRia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class CouchbaseSyncDialect extends SqlDialect {

	public CouchbaseSyncDialect(ConnectionSettings cs) {
		super(cs);
	}

	@Override
	public String getDialectName() {
		return "SyncCouchbase";
	}

	/**
	 * A null or empty driver gives false before any name is compared.
	 */
	public static boolean isCouchbaseSyncDriver(String driver) {
		return !StringUtil.isEmpty(driver) && (StringUtil.equals(driver, "SyncCouchbase") || StringUtil.equals(driver, "cdata.jdbc.couchbasesync.CouchbaseSyncDriver"));
	}

	@Override
	public TypeSettings getSettings() {
		// Builds on the base settings and only turns on the read-only flag.
		TypeSettings ts = super.getSettings();
		ts.readOnly = true;
		return ts;
	}

	@Override
	public String getCatalogSeparator(boolean isDeleteRequest) throws Exception {
		// The result is empty for both delete and non-delete requests.
		return "";
	}

	@Override
	protected Vector getTypeInfo() throws SQLException {
		// Types are added in this order: VARCHAR, BIT, INTEGER, DATE, TIME, TIMESTAMP. Each one is
		// nullable and has no literal prefix or suffix.
		Vector<ColumnTypeInfo> dbti = new Vector<>();
		//varchar
		ColumnTypeInfo ti = new ColumnTypeInfo();
		ti.typeName = "VARCHAR";
		ti.dataType = Types.VARCHAR;
		// VARCHAR is the only variable-length entry, with an unbounded size. createParams names
		// its one parameter, length, for the {0} placeholder in createFormat.
		ti.columnSize = Integer.MAX_VALUE ;
		ti.createFormat = "VARCHAR({0})";
		ti.createParams = "length";
		ti.nativeTypeName = "VARCHAR";
		ti.fixedLength = false;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		//bit
		ti = new ColumnTypeInfo();
		ti.typeName = "BIT";
		// BIT reports the JDBC BOOLEAN type, with a size of 1.
		ti.dataType = Types.BOOLEAN;
		ti.columnSize = 1;
		ti.createFormat = "BIT";
		ti.createParams = null;
		ti.nativeTypeName = "BIT";
		ti.fixedLength = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		//int
		ti = new ColumnTypeInfo();
		ti.typeName = "INTEGER";
		ti.dataType = Types.INTEGER;
		ti.columnSize = 10;
		ti.createFormat = "INTEGER";
		ti.createParams = null;
		ti.nativeTypeName = "INTEGER";
		ti.fixedLength = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		//date
		ti = new ColumnTypeInfo();
		ti.typeName = "DATE";
		ti.dataType = Types.DATE;
		ti.columnSize = 3;
		ti.createFormat = "DATE";
		ti.createParams = null;
		ti.nativeTypeName = "DATE";
		ti.fixedLength = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		//time
		ti = new ColumnTypeInfo();
		ti.typeName = "TIME";
		ti.dataType = Types.TIME;
		ti.columnSize = 5;
		ti.createFormat = "TIME";
		ti.createParams = null;
		ti.nativeTypeName = "TIME";
		ti.fixedLength = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		//timestamp
		ti = new ColumnTypeInfo();
		ti.typeName = "TIMESTAMP";
		// Only this entry sets baseDataType, giving Types.TIMESTAMP alongside its own dataType
		// value, and only here does the native name differ from the type name.
		ti.dataType = 132184;
		ti.baseDataType = Types.TIMESTAMP;
		ti.columnSize = 8;
		ti.createFormat = "TIMESTAMP";
		ti.createParams = null;
		ti.nativeTypeName = "TIMESTAMP_TZ";
		ti.fixedLength = true;
		ti.nullable = true;
		ti.literalPrefix = null;
		ti.literalSuffix = null;
		dbti.add(ti);
		return dbti;
	}

	@Override
	public void syncTable(TableName name, boolean qualify) throws Exception {
		// A lookup failure is passed on to the caller, so no statement is issued in that case.
		TableMetadata[] cols = getTables(name.getCatalog(), name.getSchema(), name.getName(), null);
		// A null result and an empty array both count as a missing table.
		boolean exists = (cols != null && cols.length > 0);
		if (!exists) {
			// A create-table request carrying only the table name is sent only when the lookup
			// returned no table.
			CreateTableRequest req = new CreateTableRequest(null);
			req.setTableName(name);
			RequestBuilder rb = RequestBuilder.create();
			rb.setCreateTable(req);
			// The statement is built from the create-table request, so no SQL text is written
			// here.
			StatementRequest stmt = new StatementRequest(SqlQuery.fromRequest(rb.build()), 1);
			execute(stmt, null, 0);
		}
	}

}
