/*
 * Callback pair for reporting progress counts and per-row failures.
 */
package TelraRia;

public interface ProgressListener 
{
	public void onProgress(long count, int totalRows);

	public void onRowError(int row, String exception);
}
