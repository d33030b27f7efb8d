/*
 * Android location callback that keeps GpsProvider's shared lastFix current. Each non-null
 * location becomes a new GpsFix holding its time, latitude and longitude. Disabling the provider
 * clears the fix, so readers see null when no usable fix exists.
 */
package pep.com.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener
	implements LocationListener
{
	private GpsProvider provider;

	GpsLocationListener(GpsProvider paramGpsProvider)
	{
		this.provider = paramGpsProvider;
	}

	@Override
	public final void onLocationChanged(Location paramLocation)
	{
		if (paramLocation != null)
		{
			double d1 = paramLocation.getLatitude();
			double d2 = paramLocation.getLongitude();
			GpsFix localGpsFix = new GpsFix(this.provider);
			localGpsFix.setTime(paramLocation.getTime());
			localGpsFix.setLatitude(d1);
			localGpsFix.setLongitude(d2);
			GpsProvider.lastFix = localGpsFix;
		}
	}

	@Override
	public final void onProviderDisabled(String paramString)
	{
		GpsProvider.lastFix = null;
	}

	@Override
	public final void onProviderEnabled(String paramString)
	{
	}

	@Override
	public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
	{
		// Statuses 0 and 1 are the Android out-of-service and temporarily-unavailable codes.
		// Either one drops the stale fix, while a status of available keeps it.
		if ((paramInt == 0) || (paramInt == 1))
			GpsProvider.lastFix = null;
	}
}
