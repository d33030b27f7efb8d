/*
 * Reports GPS as not ready to LbsManager's GPS listener on a new thread.
 */
package pep.com.location;

final class NoGpsReadyNotifier extends Thread
{
	NoGpsReadyNotifier(LbsManager paramLbsManager)
	{
	}

	@Override
	public final void run()
	{
		LbsManager.gpsListener.onGPSReady(false);
	}
}
