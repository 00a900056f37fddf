/*
 * Declares no members of its own; it only extends ProgressListener.
 */
package TelraRia;

public interface DataSourceCommand extends ProgressListener
{
}
