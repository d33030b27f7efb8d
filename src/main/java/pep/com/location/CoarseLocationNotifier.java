/*
 * Hands one location report string to LbsManager's shared listener on its own thread, when the
 * criteria ask for accuracy 1.
 */
package pep.com.location;

final class CoarseLocationNotifier extends Thread
{
	private final String locationInfo;

	CoarseLocationNotifier(LbsManager paramLbsManager, String paramString)
	{
		this.locationInfo = paramString;
	}

	@Override
	public final void run()
	{
		LbsManager.listener.onLocationChanged(locationInfo);
	}
}
