/*
 * A result-set handler that is called with each record's key, data, time and metadata.
 */
package TelraRia;

interface RecordListener extends ResultSetHandler {

	public void onRecord(int i, String row_key, String row_data, long record_time, String meta_data, String time, String driver);

}
