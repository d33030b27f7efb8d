/*
 * Holds one scanned wifi access point: its MAC string, SSID, quality and signal strength flag. The
 * packet builder reads these to encode the wifi entries.
 */
package pep.com.location;

final class AccessPoint
{
	private String mac;

	private String ssid;

	/**
	 * Starts at -1. The packet builder sets bit 7 of the quality byte only when this equals 1.
	 */
	private int signalStrength = -1;

	private int quality = 0;

	public AccessPoint(WifiMonitor paramWifiMonitor)
	{
	}

	public final String getMac()
	{
		return this.mac;
	}

	public final void setSignalStrength(int paramInt)
	{
		this.signalStrength = paramInt;
	}

	public final void setMac(String paramString)
	{
		this.mac = paramString;
	}

	public final String getSsid()
	{
		return this.ssid;
	}

	public final void setQuality(int paramInt)
	{
		this.quality = paramInt;
	}

	public final void setSsid(String paramString)
	{
		this.ssid = paramString;
	}

	public final int getSignalStrength()
	{
		return this.signalStrength;
	}

	public final int getQuality()
	{
		return this.quality;
	}
}
