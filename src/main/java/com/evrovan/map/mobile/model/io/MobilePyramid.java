/*
 * Loads a tile pyramid from the mobilepyramid.properties resource in this package and keeps one
 * shared Pyramid. getInstance builds it on the first call through createWebPyramid, which reads
 * one layer per comma-separated line, scales each tile's pixel size by the given rates and builds
 * layouts, bounds and layers through PyramidFactory. Later calls return the cached pyramid, so the
 * rates only matter on the first call.
 */
package com.evrovan.map.mobile.model.io;

import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.model.Layer;
import com.evrovan.map.mobile.model.Layout;
import com.evrovan.map.mobile.model.Pyramid;
import com.evrovan.map.mobile.model.PyramidFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MobilePyramid {
	/**
	 * Null until the first getInstance call builds the pyramid; reused afterwards.
	 */
	private static Pyramid instance = null;
	
	private MobilePyramid(){
		
	}
	public static Pyramid getInstance(float xScaleRate,float yScaleRate){
		if(instance == null){
			instance = createWebPyramid(xScaleRate,yScaleRate);
		}
		
		return instance;
	}
	
	private static Pyramid createWebPyramid(float xScaleRate,float yScaleRate){
		InputStream is = MobilePyramid.class.getResourceAsStream("mobilepyramid.properties");
		List<Layer> layers = new ArrayList<Layer>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = reader.readLine();
			// Reading stops at end of input or at the first empty line, and lines starting with #
			// are skipped. Each data line needs nine fields in this order: id, tile width, tile
			// height, tile geo width, tile geo height, minX, minY, maxX, maxY.
			while(line != null && !line.equals("")){
				if(line.charAt(0) != '#'){
					String[] lyrProp = line.split(",");
					
					// 解析图层ID
					int id = Integer.parseInt(lyrProp[0]);
					
					// 解析切片像素
					int tileWidth = Integer.parseInt(lyrProp[1]);
					int tileHeight = Integer.parseInt(lyrProp[2]);
					
					// 解析切片的切片地理大小
					float tileGeoWidth = Float.parseFloat(lyrProp[3]);
					float tileGeoHeight = Float.parseFloat(lyrProp[4]);
					
					// Only the pixel size is scaled; the geographic tile size stays as read. The
					// cast truncates, so 256 * 1.3 = 332.8 becomes 332.
					tileWidth = (int)(tileWidth*xScaleRate);
					tileHeight = (int)(tileHeight*yScaleRate);
					
					Layout layout = PyramidFactory.createLayout(tileWidth, tileHeight, tileGeoWidth, tileGeoHeight);
					
					// 解析图层边界
					float minX = Float.parseFloat(lyrProp[5]);
					float minY = Float.parseFloat(lyrProp[6]);
					float maxX = Float.parseFloat(lyrProp[7]);
					float maxY = Float.parseFloat(lyrProp[8]);
					Bound bound = new Bound(minX, minY, maxX, maxY);
					
					Layer layer = PyramidFactory.createLayer(id, layout, bound);
					
					layers.add(layer);
				}
				
				line = reader.readLine();
			}
			
			reader.close();
			is.close();
		} catch (IOException e) {
			
		}
		
		
		return PyramidFactory.createPyramid(layers);
	}
}
