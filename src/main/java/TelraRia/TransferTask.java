/*
 * Specializes TaskBase for transfers: it supplies vectors for pending, active and done work,
 * creates ServiceResult results, rejects a fixed set of property names, and forwards status and
 * transfer reports to the source object when that object is a TransferListener, dropping them
 * otherwise.
 */
package TelraRia;

import java.util.Vector;

public class TransferTask extends TaskBase<ServiceRequest, Object, ServiceResult>
{
	private Vector pendingQueue = new Vector();
	private Vector activeQueue = new Vector();
	private Vector doneQueue = new Vector();
	private TransferListener listener = null;

	public TransferTask(Object source, Object target)
	{
		super(source, target, 9);
		if (source instanceof TransferListener)
		{
			listener = (TransferListener)source;
		}
	}
	
	@Override
	protected ServiceResult createResult() 
	{
		return new ServiceResult();
	}

	@Override
	protected Vector getPendingQueue()
	{
		// Each queue getter recreates its vector if the field was set to null, so callers always
		// get a non-null Vector.
		if (pendingQueue == null)
		{
			pendingQueue = new Vector();
		}
		return pendingQueue;
	}

	@Override
	protected Vector getActiveQueue()
	{
		if (activeQueue == null)
		{
			activeQueue = new Vector();
		}
		return activeQueue;
	}

	@Override
	protected Vector getDoneQueue()
	{
		if (doneQueue == null)
		{
			doneQueue = new Vector();
		}
		return doneQueue;
	}

	@Override
	protected String getPropertyValue(ConfigProperty prop) throws ConfigException
	{
		// These five names are refused with config error 202 instead of reaching the base class
		// lookup.
		if (prop.isNamed("EnableTransferAcceleration") 
				|| prop.isNamed("UseTransferAcceleration")
				|| prop.isNamed("ProductToken")
				|| prop.isNamed("UserToken") 
				|| prop.isNamed("UseServerSideEncryption"))
		{
			throw new ConfigException(202, "Unknown config property name \"" + prop.getName() + "\".");
		}
		else
		{
			return super.getPropertyValue(prop);
		}
	}

	@Override
	public void updateStatus(int index, int count, boolean[] flags) 
	{
		if (listener != null)
		{
			listener.updateStatus(index, count, flags);
		}
	}

	@Override
	public void reportTransfer(int index, String name, String source, long size, String target, String status, String message) 
	{
		if (listener != null)
		{
			listener.reportTransfer(index, name, source, size, target, status, message);
		}
	}
}
