/*
 * Turns JSON responses into domain objects, and measures or shortens text for display. The parse
 * methods read nested values with the opt accessors, so a missing key gives a default or a null
 * result; a JSONException comes from a malformed JSON string. parseMidPoints and parseMidLevels
 * decode a whole string through PolylineEncoder and then copy an inclusive index range. The text
 * helpers set up an Android Paint at a given size and add up per-character widths from
 * getTextWidths, which gives text widths, wrapped heights and shortened strings that end in "...".
 * Both shortening methods use sumWidths to test whether the remaining text fits.
 */
package com.evrovan.map.mobile.utils.tools;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evrovan.map.mobile.mapsdk.domain.City;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.mapsdk.domain.Province;
import com.evrovan.map.mobile.domain.error.EngineError;
import com.evrovan.map.mobile.domain.error.ErrorType;
import com.evrovan.map.mobile.domain.error.MyError;
import com.evrovan.map.mobile.domain.interim.InterimFeature;
import com.evrovan.map.mobile.domain.interim.InterimItem;
import com.evrovan.map.mobile.domain.interim.InterimResult;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;
import com.evrovan.map.mobile.utils.polyline.PolylineEncoder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommenParseTools {

	/**
	 * 将json格式的字符串解析成InterimResult
	 * @param jsonStr json格式的字符串
	 * @return 返回解析结果
	 * @throws JSONException 解析出错
	 */
	public static InterimResult parseInterimResult(String jsonStr) throws JSONException{
		InterimResult interimResult = new InterimResult();
		JSONObject responseJSONObject = new JSONObject(jsonStr);
		// Needs response.recommends.resultset with objects at index 0 and index 1, and any missing
		// link returns null. The first object becomes the start item and the second the end item.
		JSONObject jsonObject = responseJSONObject.optJSONObject("response");
		if(jsonObject==null){
			return null;
		}
		jsonObject = jsonObject.optJSONObject("recommends");
		if(jsonObject==null){
			return null;
		}
		JSONArray jsonArray = jsonObject.optJSONArray("resultset");
		if(jsonArray==null){
			return null;
		}
		JSONObject jsonItem = jsonArray.optJSONObject(0);
		JSONObject jsonItem1 = jsonArray.optJSONObject(1);
		if(jsonItem==null||jsonItem1==null){
			return null;
		}
		interimResult.start = parseInterimItem(jsonItem);
		interimResult.end = parseInterimItem(jsonItem1);
		return interimResult;
	}
	
	/**
	 * 将json格式的字符串解析成InterimItem
	 * @param jsonObject json格式的对象
	 * @return 返回解析结果
	 * @throws JSONException 解析出错
	 */
	public static InterimItem parseInterimItem(JSONObject jsonObject) throws JSONException{
		InterimItem item = new InterimItem();
		item.id = jsonObject.optString("id");
		item.term = jsonObject.optString("term");
		item.keyword = jsonObject.optString("keyword");
		item.cityName = jsonObject.optString("cityname");
		// optString gives an empty string for a missing key, so a missing city name falls back to
		// the fixed label.
		if(item.cityName.equals("")){
			item.cityName = "当前城市";
		}
		item.curResult = jsonObject.optInt("curresult");
		item.resultCount = jsonObject.optInt("resultcount");
		item.curPage = jsonObject.optInt("curpage");
		item.pageCount = jsonObject.optInt("pagecount");
		JSONArray jsonResultArray = jsonObject.optJSONArray("result");
		// features is set only when the result array has entries, and is left alone otherwise.
		if(jsonResultArray!=null&&jsonResultArray.length()>0){
			item.features = new ArrayList<InterimFeature>();
			for (int i = 0; i < jsonResultArray.length(); i++) {
				JSONObject jsonResultItem = jsonResultArray.optJSONObject(i);
				InterimFeature feature = parseInterimFeature(jsonResultItem);
				if(feature!=null){
					item.features.add(feature);
				}
			}
		}
		return item;
	}
	
	/**
	 * 将json格式的字符串解析成InterimFeature
	 * @param jsonObject json格式的对象
	 * @return 返回解析结果
	 * @throws JSONException 解析出错
	 */
	private static InterimFeature parseInterimFeature(JSONObject jsonObject) throws JSONException {
		InterimFeature feature = new InterimFeature();
		feature.uid = jsonObject.optString("uid");
		feature.dataId = jsonObject.optString("dataid");
		feature.name = jsonObject.optString("name");
		feature.phone = jsonObject.optString("phone");
		feature.address = jsonObject.optString("address");
		feature.city = jsonObject.optString("city");
		feature.subCategoryTxt = jsonObject.optString("subcategorytxt");
		feature.category = jsonObject.optString("category");
		feature.layerId = jsonObject.optString("layerid");
		feature.county = jsonObject.optString("county");
		feature.province = jsonObject.optString("province");
		feature.poiDesc = jsonObject.optString("poidesc");
		// optDouble returns NaN for a missing or non-numeric x or y, and the NaN is carried into
		// the Coordinate.
		feature.geo = new Coordinate((float)jsonObject.optDouble("x") , (float)jsonObject.optDouble("y"));
		return feature;
    }
	
	/**
	 * 按比例生成略大的Bound
	 * @param bound 原来的bound
	 * @param scale 比例（0.1表示每边向外扩展10%）
	 * @return 增大比例后的bound
	 */
	public static Bound parseBound(Bound bound,float scale){
		// Each side moves out by scale times the full width or height: width 10 with scale 0.1
		// moves minX down 1 and maxX up 1, for a total width of 12.
		float w = bound.getMaxX() - bound.getMinX();
		float h = bound.getMaxY() - bound.getMinY();
		Bound newBound = new Bound();
		newBound.setMinX(bound.getMinX() - w*scale/1);
		newBound.setMinY(bound.getMinY() - h*scale/1);
		newBound.setMaxX(bound.getMaxX() + w*scale/1);
		newBound.setMaxY(bound.getMaxY() + h*scale/1);
		return newBound;
	}
	
	/**
	 * json格式的字符串解析成Bound
	 * @param jsonObject json格式的对象
	 * @return 返回解析结果
	 */
	public static Bound parseBound(JSONObject jsonObject) {
		// Missing corner keys become NaN instead of throwing.
		float minx = (float)jsonObject.optDouble("minx");
		float miny = (float)jsonObject.optDouble("miny");
		float maxx = (float)jsonObject.optDouble("maxx");
		float maxy = (float)jsonObject.optDouble("maxy");
		return new Bound(minx, miny, maxx, maxy);
	}
	
	/**
	 * 编码的路点串解析成中间的路点
	 * @param strPoints 编码的路点串
	 * @param start 开始点下标
	 * @param end 结束点下标（包含）
	 * @return 中间的路点
	 */
	public static ArrayList<Coordinate> parseMidPoints(String strPoints,int start,int end){
		// Decodes the whole string at precision 0 and copies start to end inclusive, so start 2
		// and end 4 give three points; end must be below the decoded count, or get throws
		// IndexOutOfBoundsException.
		ArrayList<Coordinate> pointList = PolylineEncoder.decodePoints(strPoints, 0);
        ArrayList<Coordinate> resList = new ArrayList<Coordinate>();
        for (int i = start; i <= end; i++) {
			resList.add(pointList.get(i));
		}
        return resList;
	}
	
	/**
	 * 编码的层次串解析成中间层次
	 * @param strLevels 编码的层次串
	 * @param start 开始点下标
	 * @param end 结束点下标（包含）
	 * @return 中间的层次
	 */
	public static ArrayList<Integer> parseMidLevels(String strLevels,int start,int end){
        // A null or empty string decodes to no levels, so any range then throws on get.
        ArrayList<Integer> levelList = PolylineEncoder.decodeNumbers(strLevels);
        ArrayList<Integer> resList = new ArrayList<Integer>();
        for (int i = start; i <= end; i++) {
			resList.add(levelList.get(i));
		}
        return resList;
	}
	
	/**
	 * json格式的字符串解析成MyError
	 * @param jsonStr json格式的字符串
	 * @return 返回解析结果
	 * @throws JSONException 解析出错
	 */
	public static MyError parseError(String jsonStr)throws JSONException{
		MyError error = null;
		JSONObject responseJSONObject = new JSONObject(jsonStr);
		// Returns a MyError, with id read as an int, only when response.Error exists; a missing
		// response and a missing Error both give null.
		JSONObject jsonObject = responseJSONObject.optJSONObject("response");
		if(jsonObject==null){
			return null;
		}
		jsonObject = jsonObject.optJSONObject("Error");
		if(jsonObject!=null){
			error = new MyError();
			error.setType(ErrorType.enginError);
			error.setId(jsonObject.optInt("id"));
			error.setMsg(jsonObject.optString("msg"));
		}
		return error;
	}
	
	/**
	 * json格式的字符串解析成EngineError
	 * @param jsonStr json格式的字符串
	 * @return 返回解析结果
	 * @throws JSONException 解析出错
	 */
	public static EngineError parseEngineError(String jsonStr)throws JSONException{
		JSONObject responseJSONObject = new JSONObject(jsonStr);
		return parseEngineError(responseJSONObject);
	}
	
	/**
	 * json格式的字符串解析成EngineError
	 * @param jsonObj json格式的对象
	 * @return 返回解析结果
	 */
	public static EngineError parseEngineError(JSONObject jsonObj){
		EngineError error = null;
		// A non-empty top-level ErrorMessage wins and gives an error with only a message;
		// otherwise response.Error is read, and here id is read as a string.
		String msg = jsonObj.optString("ErrorMessage");
		if(msg==null||msg.equals("")){
			JSONObject jsonObject = jsonObj.optJSONObject("response");
			if(jsonObject==null){
				return null;
			}
			jsonObject = jsonObject.optJSONObject("Error");
			if(jsonObject!=null){
				error = new EngineError();
				error.setId(jsonObject.optString("id"));
				error.setMsg(jsonObject.optString("msg"));
			}
		}else{
			error = new EngineError();
			error.setMsg(msg);
		}
		return error;
	}
		
	/**
	 * 计算显示字符串长度
	 * @param text 字符串
	 * @param size 显示字体大小
	 * @return 字符串显示宽度，单位为象素
	 */
	public static int getTextLen(String text,int size){
		return getTextLen(text, size,null);
	}
	
	/**
	 * 计算显示字符串长度
	 * @param text 字符串
	 * @param size 显示字体大小
	 * @param tf 显示字体
	 * @return 字符串显示宽度，单位为象素
	 */
	public static int getTextLen(String text,int size,Typeface tf){
		// Builds a fresh Paint on each call, keeping the default typeface when tf is null.
		Paint ptTest = new Paint();
		ptTest.setTextSize(size);
		if(tf!=null){
			ptTest.setTypeface(tf);
		}
		return getTextLen(text, ptTest);
	}
	
	/**
	 * 计算显示字符串长度
	 * @param text 字符串
	 * @return 字符串显长度
	 */
	public static int getTextLen(TextView text){
		return getTextLen(text.getText().toString(), text.getPaint());
	}
	
	/**
	 * 计算显示字符串长度
	 * @param str 字符串
	 * @param paint TextView的Paint
	 * @return 字符串显长度
	 */
	public static int getTextLen(String str,Paint paint){
		float length = 0;
		// getTextWidths fills in one width per char, and the total is truncated to whole pixels.
		float[] rect = new float[str.length()];
		paint.getTextWidths(str, rect);
		for (int i = 0; i < rect.length; i++) {
			length += rect[i];
		}
		return (int)length;
	}
	
	/**
	 * 计算显示字符串在制定宽度下的高度
	 * @param text 字符串
	 * @param size 显示字体大小
	 * @param lineHeight 行高，单位为象素
	 * @param width 显示宽度
	 * @return 字符串显示高度，单位为象素
	 */
	public static int getTextHeight(String text,int size,int lineHeight,int width){
		Paint ptTest = new Paint();
		ptTest.setTextSize(size);
		// Starts with one line. Whenever the running width passes width, a line is added and the
		// count starts again from the current character, so with 10-pixel characters and width 25
		// the third character starts line two. Newlines are measured like any other character, and
		// 2 pixels are added to the result.
		float height = lineHeight;
		float length = 0;
		float[] rect = new float[text.length()];
		ptTest.getTextWidths(text, rect);
		for (int i = 0; i < rect.length; i++) {
			length += rect[i];
			if(length>width){
				height+=lineHeight;
				length = rect[i];
				continue;
			}
		}
		return (int)height + 2;
	}
	
	/**
	 * 截取指定字体和大小下的字符串，使其整体不宽于len,默认字符省略为...
	 * @param text 字符串
	 * @param size 字体
	 * @param len 长度
	 * @return 截取后的字符串
	 */
	public static String parseTextByLen(String text,int size,int len){
		String end = "...";
		boolean longWord = false;
		Paint ptTest = new Paint();
		ptTest.setTextSize(size);

		// Measures the width of "..." with the same Paint, so that space can be set aside while
		// cutting.
		float endlen = 0;
		float[] rect = new float[end.length()];
		ptTest.getTextWidths(end, rect);
		for (int j = 0; j < rect.length; j++) {
			endlen += rect[j];
		}

		rect = new float[text.length()];
		ptTest.getTextWidths(text, rect);
		StringBuffer buffer = new StringBuffer();
		float length = 0;
		// Text that fits is returned unchanged, with no ellipsis.
		if(sumWidths(rect, 0)<=len){
			return text;
		}
		// Keeps characters while their running width plus the ellipsis stays within len. With len
		// 50, an ellipsis of 12 and 10-pixel characters, three fit (42) and a fourth would reach
		// 52, so the result is three characters plus "...".
		for (int j = 0; j < rect.length; j++) {
			length += rect[j];
			if(length+endlen>len){
				longWord = true;
				break;
			}
			buffer.append(text.charAt(j));
		}
		
		return (longWord?buffer.toString() + end:buffer.toString());
	}
	
	/**
	 * 截取指定字体和大小下的字符串，使其整体不宽于wight,默认字符省略为...
	 * 其中数字与小数点是个整体单元（也就是说这些数字不会分散排列），
	 * (标点)和数字小数点作为一个单元与前一个单元捆绑，这种算法意味可能出现某一行超出宽度一个单元
	 * @param text 字符串
	 * @param size 字体
	 * @param wight 宽度
	 * @param lineNum 行数
	 * @return 截取后的字符串，包括换行
	 */
	public static String parseTextByWidthAndLineNum(String text,int size,int wight,int lineNum){
		String end = "...";
		String numStr = "0123456789.";
		String numStrW = "，/";
		Paint ptTest = new Paint();
		ptTest.setTextSize(size);

		float endlen = 0;
		float[] rect = new float[end.length()];
		ptTest.getTextWidths(end, rect);
		for (int j = 0; j < rect.length; j++) {
			endlen += rect[j];
		}

		rect = new float[text.length()];
		ptTest.getTextWidths(text, rect);
		StringBuffer buffer = new StringBuffer();
		float length = 0;
		int line = 1;
		// length is the width already used on the current line, and line counts from 1; on line
		// lineNum the ellipsis rules below apply.
		for (int i = 0; i < rect.length; i++) {
			if( text.charAt(i) == '\n'){//换行
				// A newline on the last allowed line means more text follows, so "..." is added
				// and output stops.
				if(line==lineNum){
					buffer.append(end);
					break;
				}
				buffer.append("\n");
				length = 0;
				line++;
				continue;
			}
			StringBuffer uniVal = new StringBuffer();
			float uniLen = 0;
			// Takes a whole run of digits and periods as one unit; the i-- leaves i on the run's
			// last character, so the for loop's increment moves on to the next character.
			if(numStr.contains(""+text.charAt(i))){//数字与小数点是个整体单元
				while(i<rect.length && numStr.contains(""+text.charAt(i))){
					uniLen +=rect[i];
					uniVal.append(text.charAt(i));
					i++;
				}
				i--;
			}else{
				uniVal.append(text.charAt(i));
				uniLen = rect[i];
			}
			// A following '，' or '/' is joined to the unit, so wrapping never separates it from
			// the text before it.
			if(i<text.length()-1 && numStrW.contains(""+text.charAt(i+1))){//标点和数字小数点作为一个单元与前一个单元捆绑，这种算法意味可能出现某一行超出宽度一个单元
				i++;
				uniLen += rect[i];
				uniVal.append(text.charAt(i));
			}
			if(line==lineNum){
				// On the last line the width of "..." is reserved unless the rest of the text fits;
				// the first unit that doesn't fit is replaced by "..." and output stops.
				if(length+uniLen+endlen>wight && (text.indexOf('\n', i+1)>=0 || length+uniLen+sumWidths(rect, i+1)>wight)){//最后一行不能够容纳所有字符，找到省略位置
					buffer.append(end);
					break;
				}
				length += uniLen;
			}else{
				// On earlier lines, a unit that would overflow starts a new line, and its width
				// becomes that line's starting length.
				if(length+uniLen>wight){//本行不能够容纳最后一个单位，放入下行;
					buffer.append("\n");
					length = uniLen;
					line++;
				}else{
					length += uniLen;
				}
			}
			// Reached only when the unit is placed, either on the current line or on a new one.
			buffer.append(uniVal);
		}
		
		return buffer.toString();
	}
	
	/**
	 * Adds up the widths from index from to the end; a from at or past the end gives 0.
	 */
	private static float sumWidths(float[] rect, int from){
		float sum = 0;
		for (int k = from; k < rect.length; k++) {
			sum += rect[k];
		}
		return sum;
	}
	
	/**
	 * 去掉javascript返回字符串外层的括号
	 * @param str javascript返回的字符串
	 * @return 第一个'('与最后一个')'之间的内容，找不到时返回原字符串
	 */
	public static String escapeJavascript(String str){
		int start = str.indexOf('(');
		int end = str.lastIndexOf(')');
		// Text without a '(' before a later ')' is returned as it is; f(x) gives x.
		if(start<0||start>=end||end>=str.length()){
			return str;
		}
		return str.substring(start+1,end);
	}
	
	/**
	 * 检查字符串是否含有中文字符
	 * @param str 检验字符串
	 * @return 字符串是否含有中文字符
	 */
	public static boolean hasChinese(String str){
		boolean flag = false;
		// Stops at the first character that isChinese accepts.
		char[] ch= str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if(isChinese(c)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
    private static boolean isChinese(char c){
    	// Besides CJK ideographs this also accepts general punctuation, CJK symbols and half-width
    	// and full-width forms, so a string holding only '，' or full-width letters also counts.
    	Character.UnicodeBlock ud = Character.UnicodeBlock.of(c); 
    	return ud==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
    	|| ud==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
    	|| ud==Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
    	|| ud==Character.UnicodeBlock.GENERAL_PUNCTUATION
    	|| ud==Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
    	|| ud==Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}
	
	public static Place parsePlace(String json) throws JSONException {
		
		JSONObject jsonObj = new JSONObject(json);
		// A city object wins. The province is read only when there is no city object at all, so a
		// city object with an empty name returns null even when a province is present.
		JSONObject provinceObj = jsonObj.optJSONObject("prov");
		JSONObject cityObj = jsonObj.optJSONObject("city");
		
		
		if (cityObj != null) {
			String cityName = cityObj.optString("name");
			if (!StringUtils.isEmpty(cityName)) {
				City city = new City();
				city.setName(cityName);
				return city;
			}
		} else if (provinceObj != null) {
			String provName = provinceObj.optString("name");
			if (!StringUtils.isEmpty(provName)) {
				Province province = new Province();
				province.setName(provName);
				return province;
			}
		}
		// Null when neither object gives a non-empty name.
		return null;
	}
}
