package com.evrovan.map.mobile.utils.polyline;

/**
 * Result of PolylineEncoder.encode: the point string, the precision it was encoded with, and one
 * level character per encoded point, in the same order. Setters store values without any checks.
 */
public class EncodedPolyline {

	private String points = null;
	private int precision = 0;
	private String levels = null;
	
	/**
	 * 构造函数
	 * @param points 压缩的坐标串
	 * @param precision 坐标压缩精度
	 * @param levels 点的层次串
	 */
	EncodedPolyline(String points,int precision,String levels){
		this.points = points;
		this.precision = precision;
		this.levels = levels;
	}
	
	/**
	 * 设置坐标串
	 * @param points 压缩的坐标串
	 */
	public void setPoints(String points){
		this.points = points;
	}
	
	/**
	 * 得到坐标串
	 * @return 压缩的坐标串
	 */
	public String getPoints(){
		return this.points;
	}

	/**
	 * 设置坐标串压缩精度
	 * @param precision 压缩精度
	 */
	public void setPrecision(int precision){
		this.precision = precision;
	}
	
	/**
	 * 得到坐标串压缩精度
	 * @return 压缩精度
	 */
	public int getPrecision(int precision){
		return this.precision;
	}

	/**
	 * 设置点的层次串
	 * @param levels 点的层次串
	 */
	public void setLevels(String levels){
		this.levels = levels;
	}
	
	/**
	 * 得到点的层次串
	 * @return 点的层次串
	 */
	public String getLevels(){
		return this.levels;
	}
	
    public static void main(String[] args) {
    }

}
