/*
 * Settings passed with an LBSListener to PepLocationManager.requestLocationUpdates: a sensitivity
 * level from the SENSITIVITY constants and the maximum and minimum notification intervals.
 */
package pep.com.location;

public class LBSCriteria {
	/**
	 * Stored as a plain int; setAccuracy accepts any value, not only the three constants.
	 */
	private int accuracy = 1;
	private int maxNotifyInterval = 600;
	private int minNotifyInterval = 180;
	
	public static final int SENSITIVITY_HIGH = 0;
	public static final int SENSITIVITY_MIDDLE = 1;
	public static final int SENSITIVITY_LOW = 2;
	
	/** 
	 * Default SENSITIVITY_MIDDLE
	 */
	public int getAccuracy(){
		return accuracy;
	}

	/**
	 * Default is 600
	 */
	public int getMaxNotifyInterval(){
		return maxNotifyInterval;
	}

	/**
	 * Default is 180
	 */
	public int getMinNotifyInterval(){
		return minNotifyInterval;
	}

	/** 
	 * Default SENSITIVITY_MIDDLE
	 */
	public void setAccuracy(int accuracy){
		this.accuracy = accuracy;
	}

	/**
	 * Default is 600
	 */
	public void setMaxNotifyInterval(int interval){
		this.maxNotifyInterval = interval;
	}

	/**
	 * Default is 180; values below 10 are ignored.
	 */
	public void setMinNotifyInterval(int interval){
		if (interval>=10){
			this.minNotifyInterval = interval;
		}
	}
}
