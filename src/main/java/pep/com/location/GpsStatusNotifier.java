/*
 * On its own thread, reports to LbsManager's GPS listener whether GpsProvider currently holds a
 * last fix.
 */
package pep.com.location;

final class GpsStatusNotifier extends Thread
{
	GpsStatusNotifier(LbsManager paramLbsManager)
	{
	}

	@Override
	public final void run()
	{
		if (GpsProvider.getLastFix() != null)
			LbsManager.gpsListener.onGPSReady(true);
		else
			LbsManager.gpsListener.onGPSReady(false);
	}
}
