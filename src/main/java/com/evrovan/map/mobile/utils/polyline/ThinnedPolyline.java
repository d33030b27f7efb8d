package com.evrovan.map.mobile.utils.polyline;

/**
 * Output of PolylineThinner.thin: interleaved x,y values and one zoom level per point, so thin
 * builds points twice as long as levels. Setters don't enforce that.
 */
public class ThinnedPolyline {

	private double[] points = null;
	private int[] levels = null;
	
	/**
	 * 构造函数
	 * @param points 坐标点序列
	 * @param levels 点的层次序列
	 */
	ThinnedPolyline(double[] points,int[] levels){
		this.points = points;
		this.levels = levels;
	}

	/**
	 * 设置坐标点序列
	 * @param points 坐标点序列
	 */
	public void setPoints(double[] points){
		this.points = points;
	}
	
	/**
	 * 得到坐标点序列
	 * @return 坐标点序列
	 */
	public double[] getPoints(){
		return this.points;
	}

	/**
	 * 设置点的层次序列
	 * @param levels 点的层次序列
	 */
	public void setLevels(int[] levels){
		this.levels = levels;
	}
	
	/**
	 * 得到设置点的层次序列
	 * @return 点的层次序列
	 */
	public int[] getLevels(){
		return this.levels;
	}
	
    public static void main(String[] args) {
    }

}
