/*
 * Latitude, longitude and millisecond time of one GPS reading; GpsProvider keeps the latest in
 * lastFix.
 */
package pep.com.location;

final class GpsFix{
	private double latitude;
	private double longitude;
	private long time = 0;

	public GpsFix(GpsProvider provider){
	}

	public final double getLatitude(){
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final double getLongitude(){
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final long getTime() {
		return time;
	}
}
