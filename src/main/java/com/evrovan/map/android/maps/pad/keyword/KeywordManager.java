/*
 * Runs point-of-interest searches for the map screen and shows their results in the info panels
 * and on the map. A search method fills the shared params field and posts it to DownHandler, which
 * queries on a worker thread and posts the result or an error text to DrawHandler on the main
 * thread. DrawHandler stores the result in poiResult and rebuilds the left list, the bottom bar
 * and the numbered map markers. Choosing an entry from the list, a marker or the previous and next
 * buttons goes through selectNode, which draws that entry's shape, loads bus line details or opens
 * a popup. Paging reuses params, so a search must have run first.
 */
package com.evrovan.map.android.maps.pad.keyword;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.PopNode;
import com.evrovan.map.android.maps.pad.infoframe.BottomFrame;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.android.maps.pad.infoframe.LeftFrame;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusStationOnLine;
import com.evrovan.map.mobile.domain.error.EngineException;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.PolygonFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.poisearch.PoiQueryParams;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.poisearch.domain.PoiResult;
import com.evrovan.map.mobile.poisearch.domain.PoiResultType;
import com.evrovan.map.mobile.poisearch.domain.PoiType;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.json.JSONException;

public class KeywordManager
{
	/**
	 * Two spaces followed by the object replacement character. setupCaptionView appends it to a
	 * caption and lays an ImageSpan over these three characters, so the type icon is drawn in
	 * their place.
	 */
	private static final String IMAGE_PALCE_HOLDER = "  \uFFFC";
	
	/**
	 * Message codes shared by DownHandler and DrawHandler. SEARCH_KEYWORD_THROUGH is produced by
	 * DownHandler itself, and RESULT_ERROR carries a message text instead of a result.
	 */
	public static final int SEARCH_BYID = 0;
	public static final int SEARCH_KEYWORD = 1;
	public static final int SEARCH_KEYWORD_THROUGH = 8;
	public static final int SEARCH_AROUND = 5;
	public static final int SEARCH_KEYWORD_FAVORITE_UPDATE = 10;
	public static final int RESULT_ERROR = 9;
	
	/**
	 * DownHandler lowers any larger pageCount of a query's first result to this value, which
	 * limits how far nextPageClicked can page.
	 */
	public static final int MAX_PAGE_COUNT = 11;
	
	private static final int COLOR_FOREGROUND = 0xff3676fc;
	private static final int COLOR_HIGHLIGHT = 0xffe1570e;
	
	private static final int ITEM_BGCOLOR = Color.rgb(0xed, 0xed, 0xed);
	private static final int ITEM_SELECTED_BGCOLOR = Color.rgb(0xf8, 0xf3, 0xe5);
	private static final int ITEM_DETAIL_TEXT_COLOR = Color.rgb(0x58, 0x58, 0x58);
	
	private MapView mapView;
	private InfoFrame infoFrame;
	private InputView inputView;
	private PointFeature centerFeature = null;
	/**
	 * Numbered result markers added by drawMap; clearMapFeatures takes them off the map and
	 * empties the list.
	 */
	private ArrayList<PointFeature> mapPoints;
	public DownHandler downHandler;
	public DrawHandler drawHandler;
	
	private  MainActivity activity;
	private  MapLayout mapLayout;
	
	private  TextView m_noResult;
	private  TextView m_poiName;
	private  TextView m_poiAddress;
	private  LinearLayout m_resultItem;
	private  LinearLayout m_iconNumber;
	private  FrameLayout m_poiContent;

	private  PopNode centerNode;
	
	private  PoiQueryParams  params;
	/**
	 * One-based page number of the current search; getResultSummary combines it with pageSize to
	 * number the shown entries.
	 */
	private  int currrentPage = 1;
	private  int pageSize = 10;
	
	/**
	 * Index of the selected entry on the current page, or -1 while the summary is shown. It also
	 * picks the marker drawable, poi_marker_1 plus this index.
	 */
	public  int currentIdx = -1;
	public  PoiResult poiResult = null;
	
	/**
	 * Line kinds returned by getLineType; they pick the icon, colour and width of a line entry.
	 */
	private  static final int LINE_ROUTE = 1;
	private  static final int LINE_ROAD = 2;
	
	/**
	 * Shapes drawn for the selected line or region entry; clearDrawPoi removes them before the
	 * next selection.
	 */
	private  ArrayList<LineFeature> lineNodeFeas = new ArrayList<LineFeature>();
	private  ArrayList<PolygonFeature> polyNodeFeas = new ArrayList<PolygonFeature>();
	/**
	 * Bus line details already loaded, keyed by entry index on the current page.
	 */
	private  HashMap<Integer, BusLine> busLines = new HashMap<Integer, BusLine>();	
	/**
	 * Stop row last highlighted by LineDetailClick; it is reset to the normal colour when another
	 * stop is picked.
	 */
	private  View curSelectedNodeView;
	/**
	 * Route line and stop points of the bus line drawn by drawBusLineMap.
	 */
	private  LineFeature busLineFeature;
	private  ArrayList<PointFeature> busPointFeatures;
	

	/**
	 * The two handlers sit on different loopers. drawHandler uses the main looper so it may touch
	 * views. downHandler uses the DownWorker's looper, so the blocking queries in DownHandler stay
	 * off the main thread. The MapLayout must already hold its map view, info frame and input
	 * view, because they are read once here.
	 */
	public KeywordManager(MapLayout mapLayout)
	{
		this.mapLayout = mapLayout;
		this.activity = mapLayout.activity;
		this.mapView = mapLayout.getMapView();
		this.infoFrame = mapLayout.getInfoFrame();
		this.inputView = mapLayout.getInputView();
		this.mapPoints = new ArrayList<PointFeature>();
		drawHandler = new DrawHandler(Looper.getMainLooper());
		DownWorker worker = DownWorker.getInstance("PoiSearch");
		downHandler = new DownHandler(worker.getLooper(),drawHandler);
	}

	public void searchKeyword(String keyword, boolean initPage)
	{
		// The guard reads the text in the input view, not the keyword argument. An empty input box
		// therefore skips the search whatever keyword is passed.
		if(!inputView.getKeywordTxt().equals("")){
			if(initPage){
				// With initPage false the stored page number is kept, so the search asks again for
				// the page last shown.
				currrentPage = 1;
			}
			params = new  PoiQueryParams();
			// Name,,2000 marks a keyword search. prePageClicked and nextPageClicked compare
			// against this exact string to choose SEARCH_KEYWORD over SEARCH_AROUND.
			params.featrueDescType = "Name,,2000";
			params.featrueDesc = "bounds:ALL";
			params.pageNum = currrentPage;
			params.keyword = keyword;
			
			// The map's current visible bound goes with the request.
			Bound bound = mapView.getBound();
			params.bound = bound;
			
			
			Message msg = Message.obtain();
			msg.what = SEARCH_KEYWORD;
			msg.obj  = params;
			downHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Unlike the other searches, this sets no page number and leaves currrentPage as it was. If
	 * the user pages after an ID search, its UID type is not Name,,2000, so the page request is
	 * sent as SEARCH_AROUND.
	 */
	public void searchByID(String id)
	{
		params = new  PoiQueryParams();
		params.featrueDescType = "UID,,2000";
		params.featrueDesc = id;
		
		Message msg = Message.obtain();
		msg.what = SEARCH_BYID;
		msg.obj  = params;
		downHandler.sendMessage(msg);
	}
	
	/**
	 * Only remembers the node and shows the around-type chooser; the search starts when
	 * aroundTypeSelected receives the chosen keyword.
	 */
	public void searchAround(PopNode node)
	{
		this.centerNode = node;
		mapLayout.showAroundTypes(true);
	}

	/**
	 * Needs searchAround to have run first, since centerNode is read here.
	 */
	public void aroundTypeSelected(String keyword){
		mapLayout.getTitleBar().showProcess(true);
		mapLayout.showAroundTypes(false);
		searchGeoAround(centerNode.geo,keyword);
	}
	
	/**
	 * The result arrives as SEARCH_AROUND, whose handling calls drawAroundCenter. That call draws
	 * the centerNode stored earlier by searchAround, not a point for this id.
	 */
	public void searchIdAround(String id, String keyword)
	{
		currrentPage = 1;
		params = new  PoiQueryParams();
		params.featrueDescType = "UID,,2000";
		params.featrueDesc = id;
		params.keyword = keyword;
		params.pageNum = currrentPage;
		Log.i("debug", "searchIdAround:" + params.makeUrl("http://map-engine.example/EngineV5/Engine"));
		Message msg = Message.obtain();
		msg.what = SEARCH_AROUND;
		msg.obj  = params;
		downHandler.sendMessage(msg);
	}
	
	public void searchGeoAround(Coordinate geo, String keyword)
	{
		currrentPage = 1;
		params = new  PoiQueryParams();
		params.featrueDescType = "Coord,,2000";	
		params.featrueDesc = geo.getX() + " " + geo.getY() + ":MC";
		params.keyword = keyword;
		params.pageNum = currrentPage;
		Log.i("debug", "searchGeoAround:" + params.makeUrl("http://map-engine.example/EngineV5/Engine"));
		Message msg = Message.obtain();
		msg.what = SEARCH_AROUND;
		msg.obj  = params;
		downHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * Zooming reads poiResult before the null check, so zoomTo requires a result. The check comes
	 * after setInfoFrame because that call sets poiResult to null when the page has no entries,
	 * and then no markers are drawn.
	 */
	public void showPoiResult(boolean zoomTo){
		if(zoomTo){
			Bound bound = poiResult.getBound();
			mapView.zoomToBound(ParseTools.parseBound(bound));
		}
		setInfoFrame(mapLayout.getContext());
		if(poiResult == null){
			return;
		}
		drawMap();
	}
	
	/**
	 * Rebuilds both panels from poiResult: the bottom bar for the summary or for currentIdx, and
	 * the left scroll list with one row per entry. It caches the bottom bar views in the m_
	 * fields, which setBottomFrameContent needs later.
	 */
	private void setInfoFrame(final Context context){	
		infoFrame.currentType = 1;
		// An empty page shows a not-found toast, clears the map, drops the result and hides the
		// frame, leaving the cached m_ views as they were.
		if(poiResult.curResult == 0){   //no result page
			Toast.makeText(mapLayout.activity.getApplicationContext(), "抱歉，在" + poiResult.city + "没有找到与“" + poiResult.what + "”相关的结果。", Toast.LENGTH_SHORT).show();
			clearMapFeatures();
			poiResult = null;
			infoFrame.setVisibility(View.INVISIBLE);
			return;
		}
		BottomFrame bottomFrame = infoFrame.bottomFrame;
		LeftFrame leftFrame = infoFrame.leftFrame;
		
		// Type 4, set here for ID results, stays when currentIdx is -1, because the summary branch
		// below sets type 1 only for other results.
		if(poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_ID){
			bottomFrame.setType(4);
			leftFrame.showMenu(2);
		}
		
		// A fresh content view is inflated on each call. Its child views are looked up through
		// mapLayout only after setContent has placed the new content.
		m_poiContent = (FrameLayout) View.inflate(infoFrame.getContext(),
				R.layout.bottom_frame_content, null);
		
		bottomFrame.setContent(m_poiContent);
		
		m_iconNumber = (LinearLayout) mapLayout.findViewById(R.id.bottomFrameNumberIcon);
		m_noResult = (TextView) mapLayout.findViewById(R.id.bottomFrameNoResult);
		m_poiName = (TextView) mapLayout.findViewById(R.id.bottomFramePOIName);
		m_poiAddress = (TextView) mapLayout.findViewById(R.id.bottomFramePOIAddress);
		m_resultItem = (LinearLayout) mapLayout.findViewById(R.id.bottomFrameResultItem);

		if(currentIdx==-1){
			m_resultItem.setVisibility(View.INVISIBLE);
			m_noResult.setVisibility(View.VISIBLE);
			m_noResult.setText(getResultSummary());
			if(poiResult.type!=com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_ID)
				bottomFrame.setType(1);
		}else{
			if(poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_ID){
				bottomFrame.setType(5);
			}else{
				bottomFrame.setType(2);
			}
			m_resultItem.setVisibility(View.VISIBLE);
			m_noResult.setVisibility(View.INVISIBLE);
			PoiNode poi = poiResult.getNode(currentIdx);
			// Marker drawables are looked up as poi_marker_1 plus the index, so the ten poi_marker
			// resource ids must be consecutive.
			m_iconNumber.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.poi_marker_1+currentIdx));
			m_poiName.setText(poi.caption);
			m_poiAddress.setText(poi.detail.getAddress());
		}
		
		// Each row is added with a fixed width of 254 converted by ViewUtils.getPixel, and a
		// wrap-content height.
		LinearLayout layout = (LinearLayout) View.inflate(context,R.layout.left_frame_scroll_content, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewUtils.getPixel(context, 254), LinearLayout.LayoutParams.WRAP_CONTENT);
		
		if(mapLayout.keywordManager.poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_ID){
			leftFrame.showMenu(2);
		}else{
			leftFrame.showMenu(1);
		}
		
		boolean firstItem = true;
		for(int i=0;i<poiResult.poiList.size();i++){
			final PoiNode node = poiResult.getNode(i);
			final int idx = i;
			
			LinearLayout item = (LinearLayout) View.inflate(context,
					R.layout.left_frame_scroll_item, null);

			// Tapping a row selects its entry without scrolling the list, since the row is already
			// in view, and logs the entry's id and caption.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mapLayout.appClicked(null);
					selectNode(idx, true, false);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("event", "keywordResultShowOne");
					map.put("showid", node.dataId);
					map.put("showname", node.caption);
					BeanStore.sendLog(map);
				}

			});
			TextView caption = (TextView) item.findViewById(R.id.leftFrameScrollItemCaption);
			
			setupCaptionView(caption, node);
			
			TextView address = (TextView) item.findViewById(R.id.leftFrameScrollItemAddress);
			// An empty address collapses the view to zero height, and a bus line entry hides it
			// entirely. Otherwise the address is highlighted with the search terms and cut to two
			// lines.
			String addr = node.detail.getAddress();
			if (addr.length() == 0){
				address.setHeight(0);
				
			}
			else{
				if (needShowAddress(node)) {
					Spanned span = highlight("地址：" + addr,poiResult.terms, Color.BLACK, COLOR_HIGHLIGHT);
					address.setText(span);
					address.setMaxLines(2);
					address.setEllipsize(TextUtils.TruncateAt.END);
				}else{
					address.setVisibility(View.GONE);
				}
			}
			
			TextView phone = (TextView) item.findViewById(R.id.leftFrameScrollItemTel);
			String phn = node.detail.getPhone();
			if (phn.length() == 0)
			{
				phone.setHeight(0);
			}
			else
			{
				phone.setText("电话：" + phn);
				phone.setMaxLines(1);
				phone.setEllipsize(TextUtils.TruncateAt.END);
			}
			
			TextView bus = (TextView) item.findViewById(R.id.leftFrameScrollItemBus);
			
			if (node.busStops == null || node.busStops.length == 0)
			{
				bus.setHeight(0);
			}
			else
			{
				bus.setText("途经公交车：" + ParseTools.parseBusLines(node.busStops));
			}
			
			ImageView leftIcon=(ImageView) item.findViewById(R.id.leftFrameNumberIcon);
	    	leftIcon.setImageResource(R.drawable.poi_marker_1+i);
	    	
			// Only the first row hides its splitter.
			if (firstItem)
			{
				firstItem = false;
				
				TextView spliter = (TextView) item.findViewById(R.id.leftFrameScrollSpliter);
				spliter.setVisibility(View.INVISIBLE);
			}
			
			layout.addView(item,params);
		}
		leftFrame.setContent(layout);
		// Page info reads as current page over page count, for example "2/11".
		leftFrame.setPageInfo(mapLayout.keywordManager.poiResult.curPage+"/"+mapLayout.keywordManager.poiResult.pageCount);
		leftFrame.setTitle("搜索结果");
		// Focus follows currentIdx, which is -1 when a new result arrives.
		leftFrame.setFocusedScrollItem(currentIdx, true);
		
		
	
		infoFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Entries of the bus line subcategory show no address row.
	 */
	private boolean needShowAddress(PoiNode node) {
		return !"公交线路".equals(node.detail.getSubCategory());
	}

	/**
	 * The caption text is the name, followed for road clusters by "(section) - distance". Example:
	 * name "Abc" with a type icon gives "Abc" plus the three placeholder characters, six in all.
	 * Highlighting covers all six, then the ImageSpan covers positions 3 to 6.
	 */
	private void setupCaptionView(TextView captionView, PoiNode node) {
		Drawable typeImage = getNodeTypeDrawable(node);
		StringBuilder buff = new StringBuilder(node.caption);
		if (node.roadCluster != null)
		{
			buff.append("(").append(node.roadCluster.getSection()).append(") - ")
				.append(node.roadCluster.getDistance());
		}
		
		Spannable span;
		if (typeImage != null)
		{
			// ImageSpan draws with the drawable's bounds, so they are set to the intrinsic size
			// first.
			typeImage.setBounds(0, 0, typeImage.getIntrinsicWidth(), typeImage.getIntrinsicHeight());
			int len = buff.length();
			buff.append(IMAGE_PALCE_HOLDER);
			String text = buff.toString();
			
			span = highlight(text, poiResult.terms, COLOR_FOREGROUND, COLOR_HIGHLIGHT);
			span.setSpan(new ImageSpan(typeImage), len, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			span = highlight(buff.toString(), poiResult.terms, COLOR_FOREGROUND, COLOR_HIGHLIGHT);
		}
		
		captionView.setText(span);
	}

	/**
	 * Lines get a route or road icon from getLineType and regions get a region icon. Every other
	 * type returns null, and the caption is then plain highlighted text.
	 */
	private Drawable getNodeTypeDrawable(PoiNode node) {
		int imgId = 0;
		if (node.type == com.evrovan.map.mobile.poisearch.domain.PoiType.Line)
		{
			switch (getLineType(node))
			{
			case LINE_ROUTE:
				imgId = R.drawable.leftframe_item_type_line;
				break;
				
			case LINE_ROAD:
				imgId = R.drawable.leftframe_item_type_road;
				break;
			}
		}
		else if (node.type == com.evrovan.map.mobile.poisearch.domain.PoiType.Region)
		{
			imgId = R.drawable.leftframe_item_type_region;
		}
		return imgId == 0 ? null : activity.getResources().getDrawable(imgId);
	}
	
	/**
	 * Clustering 1, 2 and 3 count as a route; any other value, including 0, counts as a road. Only
	 * line nodes are accepted; any other node throws IllegalArgumentException.
	 */
	private int getLineType(PoiNode node) {
		if (node.type != com.evrovan.map.mobile.poisearch.domain.PoiType.Line)
			throw new IllegalArgumentException();
		
		int type;
		switch (node.clustering)
		{
		case 1:
		case 2:
		case 3:
			type = LINE_ROUTE;
			break;
			
		default:
			type = LINE_ROAD;
			break;
		}
		return type;
	}
	
	/**
	 * Returns null for a null string and an uncoloured span when terms is null. Otherwise the
	 * whole text takes foreColor, and each non-overlapping match of each term is overlaid with
	 * hlColor. Example: "abcab" with term "ab": the match at 0 gives span 0 to 2, the search goes
	 * on in "cab" with cut 2, the match at 1 gives span 3 to 5, and the empty remainder ends the
	 * loop.
	 */
	private Spannable highlight(String string, String[] terms,int foreColor, int hlColor){
		SpannableString ss = null;
		if(string == null)
			return null;
		ss = new SpannableString(string);
		
		if(terms==null)
			return ss;
		ss.setSpan(new ForegroundColorSpan(foreColor), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		for(String term : terms)
		{
			String tmp = string;
			int cut = 0;
			while(true)
			{
				int index = tmp.indexOf(term);
				if(index<0)
					break;
				int len = term.length();
				ss.setSpan(new ForegroundColorSpan(hlColor), cut + index, cut + index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// tmp holds the text after the last match and cut holds that text's offset in
				// string, so cut plus index maps back to positions in the full text.
				tmp = tmp.substring(index + len);
				cut += index + len;
			}
			
		}
		
		return ss;
	}
	
	public String getResultSummary(){
		// Numbering assumes every earlier page held pageSize entries. Example: page 3 with 7
		// entries gives start 10*(3-1)+1 = 21, and the text shows 21-27 followed by resultCount.
		long resultStart = pageSize*(currrentPage-1)+1;
			
		return  "\""+ poiResult.what+"\" " + "搜索结果第"+resultStart+"-"+(resultStart+poiResult.curResult-1)+"/"+ poiResult.resultCount + "条";
	}
	
	
	/**
	 * Selects the entry and scrolls the left list to it.
	 */
	public void selectNode(int idx, boolean zoom)
	{
		selectNode(idx, zoom, true);
	}
	
	/**
	 * Any earlier shape or bus drawing is removed first, then the bottom bar and list focus follow
	 * currentIdx. An index of -1 stops there and leaves the summary. setBottomFrameContent uses
	 * the views cached by setInfoFrame, so a result must have been shown before.
	 */
	public void selectNode(int idx, boolean zoom, boolean scroll)
	{
		currentIdx = idx;
		
		clearDrawPoi();
		setBottomFrameContent();
		
		infoFrame.leftFrame.setFocusedScrollItem(currentIdx,scroll);
		if(currentIdx >= 0){
			PoiNode node = poiResult.getNode(idx);
			if(node == null){
				return;
			}
			switch (node.type)
			{
			case Line:
			case Region:
				if(zoom)
					mapView.zoomToBound(node.bound);
				
				// Bus line entries are expanded inside their list row instead of being drawn from
				// the node's points. The row is found by index in the scroll content, which
				// setInfoFrame builds in result order.
				if ("公交线路".equals(node.detail.getSubCategory()))
				{
					LinearLayout layout = (LinearLayout) infoFrame.leftFrame.contentScroll.getChildAt(0);
					ViewGroup item = (ViewGroup) layout.getChildAt(idx);
					View loadingLine = item.findViewById(R.id.leftFrameLoadingBusLine);
					loadingLine.setBackgroundColor(Color.WHITE);
					
					View detail = item.findViewById(R.id.leftFrameScrollItemBusLineDetail);
					// A detail loaded earlier for this index is reused; otherwise the task loads
					// the line and caches it.
					BusLine busLine = busLines.get(currentIdx);
					if (busLine != null)
					{
						detail.setVisibility(View.VISIBLE);
						drawBusLineDetail(item, busLine);
					}
					else
					{
						new QueryAndDrawBusLineTask(currentIdx, item).execute(node);
					}
					
				}
				else
				{
					drawPoiNode(node);
				}
				break;

			// Points zoom to level 15 at the bound's min corner when the map is zoomed out
			// further, and only pan at level 15 or above. The popup opens in both cases.
			case Spot:
				if(zoom){
					if(mapView.getLevel() < 15){
						mapView.zoomTo((int)node.bound.getMinX(), (int)node.bound.getMinY(), (byte)15);
					}else{
						mapView.moveTo((int)node.bound.getMinX(), (int)node.bound.getMinY());
					}
				}
				mapLayout.popCtrl.showPoiNodePop(node);
				break;
				
			default:
				break;
			}
		}
		
		
		
	
	}
	
	/**
	 * The label has three lines: the length; the fare kind and fare, with the card discount note
	 * when the city contains the checked name and the caption lacks both excluded words; then the
	 * start and end times. The row's detail area is emptied and refilled with a new stop list.
	 */
	private void drawBusLineDetail(ViewGroup item, BusLine result) {
		TextView label = (TextView) item.findViewById(R.id.leftFrameScrollItemLoadingBusLineLabel);
		StringBuilder buff = new StringBuilder(result.m_len)
			.append("\n")
			.append(result.m_isunitarycarfare);
		
		buff.append("，")
			.append(result.m_carfare);
		if (result.m_city != null 
				&& result.m_city.indexOf("北京") >= 0 
				&& result.m_caption.indexOf("地铁") < 0
				&& result.m_caption.indexOf("机场") < 0)
			buff.append("，刷卡优惠");
		buff.append("\n")
			.append(result.m_startTime)
			.append("，").append(result.m_endTime);
		label.setText(buff);
		label.setVisibility(View.VISIBLE);
		
		ViewGroup view = (ViewGroup) item.findViewById(R.id.leftFrameScrollItemBusLineDetail);
		view.removeAllViews();
		View stops = drawBusLineMap(result);
		view.addView(stops);
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * levelList is read at the same index as pointsList, so both need the same length. Each line
	 * segment gets its own feature named by its index, while all region polygons share one name.
	 * Other node types draw nothing.
	 */
	private void drawPoiNode(PoiNode node)
	{
		String[] pointsList = node.points.getPointsList();
		String[] levelList = node.points.getLevelList();
		
		switch (node.type)
		{
		case Line:
			int color = 0;
			int width = 0;
			switch (getLineType(node))
			{
			case LINE_ROUTE:
				color = 0x4572fb;
				width = 3;
				break;
			case LINE_ROAD:
				color = 0x889fe4;
				width = 5;
				break;
			}
			
			for (int i = 0; i < pointsList.length; i++)
			{
				LineFeature lineFeature = mapLayout.addLine("poi_node_line_" + i, pointsList[i], levelList[i], color, width, false);
				lineNodeFeas.add(lineFeature);
			}
			break;
			
		case Region:
			for (int i = 0; i < pointsList.length; i++)
			{
				PolygonFeature polygonFeature = mapLayout.addPolygon("poi_node_poly", pointsList[i], levelList[i]);
				polyNodeFeas.add(polygonFeature);
			}
			break;
		}
	}
	
	/**
	 * Removes only the drawing for the current selection: node lines and polygons, bus stop points
	 * and the bus route. The numbered markers and the around-centre marker stay.
	 */
	private void clearDrawPoi()
	{
		if (lineNodeFeas.size() > 0)
		{
			for (int i = 0; i < lineNodeFeas.size(); i++)
			{
				mapView.removeLine(lineNodeFeas.get(i));
			}
			lineNodeFeas.clear();
		}
		
		if (polyNodeFeas.size() > 0)
		{
			for (int i = 0; i < polyNodeFeas.size(); i++)
			{
				mapView.removePolygon(polyNodeFeas.get(i));
			}
			polyNodeFeas.clear();
		}
		
		if (busPointFeatures != null)
		{
			for (PointFeature pf : busPointFeatures)
				mapView.removePoint(pf);
			busPointFeatures.clear();
		}
		if (busLineFeature != null)
		{
			mapView.removeLine(busLineFeature);
			busLineFeature = null;
		}
	}
	
	/**
	 * 设置底部框显示
	 */
	public void setBottomFrameContent()
	{
		// Follows the same bottom bar rules as setInfoFrame, except that the last entry of a
		// non-ID page uses type 3 and the summary always uses type 1. Example: with curResult 10,
		// currentIdx 9 gives type 3 and currentIdx 4 gives type 2.
		BottomFrame bottomFrame = infoFrame.bottomFrame;
		if(currentIdx==-1){
			m_resultItem.setVisibility(View.INVISIBLE);
			m_noResult.setVisibility(View.VISIBLE);
			m_noResult.setText(getResultSummary());
			bottomFrame.setType(1);
		}else {
			if(poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_ID){
				bottomFrame.setType(5);
			}else{
				if(currentIdx==poiResult.curResult-1){
					bottomFrame.setType(3);
				}else{
					bottomFrame.setType(2);
				}
			}
			m_resultItem.setVisibility(View.VISIBLE);
			m_noResult.setVisibility(View.INVISIBLE);
			PoiNode poi = poiResult.getNode(currentIdx);
			m_iconNumber.setBackgroundDrawable(infoFrame.getContext().getResources().getDrawable(R.drawable.poi_marker_1+currentIdx));
			m_poiName.setText(poi.caption);
			m_poiAddress.setText(poi.detail.getAddress());
		}
	}
	
	private void drawMap(){
		// removeDrawFeatures runs before any marker is added. Each marker is placed at the entry
		// bound's min corner, offset left by a quarter of the icon width and up by its full
		// height.
		mapLayout.removeDrawFeatures();
		for(int i=0;i<poiResult.poiList.size();i++){
			final PoiNode node = poiResult.poiList.get(i);
			Point p = new Point(node.bound.getMinX(),node.bound.getMinY(), 0, null);
			Drawable normal  = activity.getResources().getDrawable(R.drawable.poi_marker_1+i);
			Drawable selected = activity.getResources().getDrawable(R.drawable.poi_marker_1+i);
			Drawable pressed  = activity.getResources().getDrawable(R.drawable.poi_marker_1+i);
			StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);
			PointFeature poiFeature = mapLayout.addPoint("searchedPoi"+i, p, styles, -normal.getIntrinsicWidth()/4, -normal.getIntrinsicHeight());
			// The feature's id holds the entry index, which the click handler reads back through
			// v.getId().
			poiFeature.setId(i);
			poiFeature.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mapLayout.appClicked(null);
					selectNode(v.getId(),false);
					mapLayout.logClickPointFeature("searchFtClick", node.dataId, node.caption, String.valueOf(node.id));
				}
			});
			// Each marker is kept so clearMapFeatures can remove it.
			mapPoints.add(poiFeature);
		}
		//将收藏点画到地图
		mapLayout.m_myFavorite.resetAllFeature();
	}	
	
	/**
	 * Replaces any earlier bus drawing: the old stop points and route are removed, the route is
	 * drawn in blue, and each stop gets a list row and a map point centred on its coordinate. A
	 * splitter goes between rows, but none after the last stop.
	 */
	private View drawBusLineMap(final BusLine line){
		if(busPointFeatures!=null){
			for(PointFeature pf : busPointFeatures){
				mapView.removePoint(pf);
			}
		}
		busPointFeatures = new ArrayList<PointFeature>();
		if(busLineFeature!=null){
			mapView.removeLine(busLineFeature);
		}
		busLineFeature = mapLayout.addLine(line.m_id,line.m_coords,line.m_levels,Color.rgb(0x47, 0xa7, 0xf0),Color.rgb(0x47, 0xa7, 0xf0));		

		Context context = mapLayout.getContext();
		LinearLayout stops = new LinearLayout(context);
		stops.setOrientation(LinearLayout.VERTICAL);
	
		for(int i=0;i<line.m_stops.size();i++){
			LinearLayout stopItem = new LinearLayout(context);	
			final TextView stop = new TextView(context);
			
			final BusStationOnLine stopUnit = line.m_stops.get(i);		
			stop.setTextColor(ITEM_DETAIL_TEXT_COLOR);
			stop.setText(stopUnit.m_stopOrder+" "+stopUnit.m_caption);
			
			// A tap on the row opens the popup and moves the map to the stop.
			stop.setOnClickListener(new  View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mapLayout.appClicked(null);
					LineDetailClick(stopUnit,v,true);
				}
			});
			
			stopItem.addView(stop,LinearLayout.LayoutParams.FILL_PARENT,ViewUtils.getPixel(context, 34));
			stopItem.setBackgroundColor(ITEM_BGCOLOR);	
			stop.setPadding(ViewUtils.getPixel(context, 5), 0, 0, 0);
			stop.setGravity(Gravity.CENTER_VERTICAL);
			stops.addView(stopItem);
			
			if(i!=line.m_stops.size()-1){
				View temp = new View(context);
				temp.setBackgroundResource(R.drawable.bus_stop_line_stop_splitter);
				stops.addView(temp,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			//map stop point
			Point p = new Point(stopUnit.m_coord.getX(), stopUnit.m_coord.getY(), 0, null);			
			Drawable nodeIcon = context.getResources().getDrawable(R.drawable.bus_stop_line_node);			
			StateListDrawable styles = Style.createPointStyle(nodeIcon,nodeIcon,nodeIcon);
			PointFeature startFeature = mapLayout.addPoint(stopUnit.m_dataid,p, styles, -nodeIcon.getIntrinsicWidth() /2, -nodeIcon.getIntrinsicHeight()/2);
			busPointFeatures.add(startFeature);
			
			// A tap on the map point opens the popup without moving the map, but still highlights
			// the stop's list row.
			startFeature.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mapLayout.appClicked(null);
					LineDetailClick(stopUnit,stop,false);
					mapLayout.logClickPointFeature("busNodeFtClick", stopUnit.m_dataid, stopUnit.m_caption, null);
				}
			});
			
		}

		return stops;
	}
	
	/**
	 * Opens the stop popup, then moves the highlight from the previously chosen stop row to v.
	 */
	private void LineDetailClick(BusStationOnLine stopUnit,View v,boolean moveToCenter){
		mapLayout.popCtrl.showBusStopLineMinPop(stopUnit.m_coord,stopUnit.m_caption,moveToCenter);
		if(curSelectedNodeView!=null){
			curSelectedNodeView.setBackgroundColor(ITEM_BGCOLOR);
		}
		curSelectedNodeView = v;
		curSelectedNodeView.setBackgroundColor(ITEM_SELECTED_BGCOLOR);
	}
	
	/**
	 * Reads centerNode, which searchAround sets. The marker sits with its bottom centre on the
	 * point, and an earlier centre marker is removed first.
	 */
	public void drawAroundCenter(){
		if(centerFeature!=null){
			mapView.removePoint(centerFeature);
		}
		Point pnt = new Point(centerNode.geo.getX(),centerNode.geo.getY(), 0, null);
		
		Drawable normal  = activity.getResources().getDrawable(R.drawable.around_center);
		Drawable selected = activity.getResources().getDrawable(R.drawable.around_center_pressed);
		Drawable pressed  = activity.getResources().getDrawable(R.drawable.around_center_pressed);
		StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);
		centerFeature = mapLayout.addPoint("AroundCenter", pnt, styles, -normal.getIntrinsicWidth()/2, -normal.getIntrinsicHeight());
		
		centerFeature.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mapLayout.appClicked(null);
				mapLayout.popCtrl.showPoiNodePop(centerNode);
				mapLayout.logClickPointFeature("aroundCenterFtClick", centerNode.dataId, centerNode.caption, null);
			}
		});
	}
	
	/**
	 * Removes every feature this class draws: the markers, the selection shapes, the bus drawing
	 * and the around centre.
	 */
	public void clearMapFeatures(){
		for(int i=0;i<mapPoints.size();i++){
			mapView.removePoint(mapPoints.get(i));
		}
		mapPoints.clear();
		clearDrawPoi();
		if(centerFeature!=null){
			mapView.removePoint(centerFeature);
			centerFeature = null;
		}
	}
	
	
	/**
	 * currentIdx is set to 0 here, but DrawHandler sets it back to -1 when the page arrives. Any
	 * params type other than Name,,2000 is sent as SEARCH_AROUND.
	 */
	public void prePageClicked(){
		if(currrentPage>1){
			currentIdx = 0;
			currrentPage--;
			params.pageNum = currrentPage;
			Message msg = Message.obtain();
			if(params.featrueDescType.equals("Name,,2000")){
				msg.what = SEARCH_KEYWORD;
			}else{
				msg.what = SEARCH_AROUND;
			}
			msg.obj  = params;
			downHandler.sendMessage(msg);
		}
	}
	
	public void nextPageClicked(){
		// Bounded by the result's pageCount, which DownHandler caps at MAX_PAGE_COUNT.
		if(currrentPage+1 <= poiResult.pageCount){
			currentIdx = 0;
			currrentPage++;
			params.pageNum = currrentPage;
			Message msg = Message.obtain();
			if(params.featrueDescType.equals("Name,,2000")){
				msg.what = SEARCH_KEYWORD;
			}else{
				msg.what = SEARCH_AROUND;
			}
			msg.obj  = params;
			downHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Jumps to the first entry and zooms to it.
	 */
	public void lookClicked(){
		selectNode(0,true);
	}
	
	/**
	 * Steps back one entry. From the first entry, or from the summary, it returns to the summary
	 * with bottom bar type 1.
	 */
	public void preClicked(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "keywordResultPreClick");
		BeanStore.sendLog(map);
		if(currentIdx > 0){
			selectNode(currentIdx - 1,true);
		}else{
			selectNode(-1,true);
			infoFrame.bottomFrame.setType(1);
		}
	}
	
	/**
	 * Advances unless already on the last entry, and sets type 3 whenever the selection ends on
	 * the last one. Example: with curResult 10, index 8 moves to 9, then type 3 is set.
	 */
	public void nextClicked(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("event", "keywordResultNextClick");
		BeanStore.sendLog(map);
		if(currentIdx < poiResult.curResult - 1){
			selectNode(currentIdx + 1,true);
		}
		if(currentIdx==poiResult.curResult-1){
			infoFrame.bottomFrame.setType(3);
		}
	}
	
	
	
	//获取结果
	public class DownHandler extends Handler{
		/**
		 * Target on the main thread for every result and error message.
		 */
		private  DrawHandler drawHandler;
		public DownHandler(Looper looper,DrawHandler drawHandler){
			super(looper);
			this.drawHandler=drawHandler;
		}
		/**
		 * Runs on the worker looper. It blocks on the query, caps the page count, then posts one
		 * message to drawHandler. HttpException reports a network error, JSONException and
		 * NullPointerException report a parse error, and EngineException reports its own message;
		 * other exceptions are not caught here.
		 */
		@Override
		public void handleMessage(Message msg){
			try {			
				PoiQueryParams params = (PoiQueryParams)msg.obj;
				Log.i("debug", "search:" + params.makeUrl("http://map-engine.example/EngineV5/Engine"));
				PoiResult poiResult = BeanStore.poiQuery.queryPois(params);
				if(poiResult.pageCount>MAX_PAGE_COUNT){
					poiResult.pageCount = MAX_PAGE_COUNT;
				}
				switch(msg.what){	
					case SEARCH_BYID:
					{
						Message dmsg = Message.obtain();
						dmsg.what = msg.what;
						dmsg.obj = poiResult;
						drawHandler.sendMessage(dmsg);
					} break;
					case SEARCH_KEYWORD:
					{
						Message dmsg = Message.obtain();
						// A through result triggers a second, blocking query for page 1, built
						// from the returned query info with ":ALL" appended. Its result is sent in
						// place of the first as a plain keyword result, without the page cap.
						if(poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_THROUGH) {
							PoiQueryParams params2 = new  PoiQueryParams();
							params2.featrueDescType = poiResult.queryInfo.getFeatureDescType();
							params2.featrueDesc = poiResult.queryInfo.getFeatureDesc()+":ALL";
							params2.pageNum = 1;
							params2.keyword = poiResult.queryInfo.getWhat();
							PoiResult poiResult2 = BeanStore.poiQuery.queryPois(params2);
							dmsg.what = SEARCH_KEYWORD;
							dmsg.obj = poiResult2;
							drawHandler.sendMessage(dmsg);
						} else if(poiResult.type==com.evrovan.map.mobile.poisearch.domain.PoiResultType.TYPE_THROUGH_GO) {
							dmsg.what = SEARCH_KEYWORD_THROUGH;
							dmsg.obj = poiResult;
							drawHandler.sendMessage(dmsg);
						} else {
							dmsg.what = SEARCH_KEYWORD;
							dmsg.obj = poiResult;
							drawHandler.sendMessage(dmsg);
						}
					}break;
					case SEARCH_AROUND:
					{
						Message dmsg = Message.obtain();
						dmsg.what = SEARCH_AROUND;
						dmsg.obj = poiResult;
						drawHandler.sendMessage(dmsg);
					}break;					
				}
			} catch (HttpException e) {
				Message dmsg = Message.obtain();
				dmsg.what = RESULT_ERROR;
				dmsg.obj  = TipStrings.netError;
				drawHandler.sendMessage(dmsg);
			} catch (JSONException e) {
				Message dmsg = Message.obtain();
				dmsg.what = RESULT_ERROR;
				dmsg.obj  = TipStrings.parseError;
				drawHandler.sendMessage(dmsg);
			} catch (NullPointerException e) {
				Message dmsg = Message.obtain();
				dmsg.what = RESULT_ERROR;
				dmsg.obj  = TipStrings.parseError;
				drawHandler.sendMessage(dmsg);
			} catch (EngineException e) {
				Message dmsg = Message.obtain();
				dmsg.what = RESULT_ERROR;
				// Error id "100" carries the city and the keyword separated by a comma. For
				// example, "A,B" gives A and B in the not-found text.
				if(e.getError().getId().equals("100")){
					String[] values = e.getError().getMsg().split(",");
					dmsg.obj  = "抱歉，在"+values[0]+"没有找到与“"+values[1]+"”相关的结果。";
				}else{
					dmsg.obj  = e.getError().getMsg();
				}
				drawHandler.sendMessage(dmsg);
			}
			super.handleMessage(msg);
		}
	}

	
	//绘制地图
	 class DrawHandler extends Handler{
		 /**
		  * Runs on the main looper, so it may update views and show toasts.
		  */
		 public DrawHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg){
			// An error only shows its text and stops the progress indicator.
			if(msg.what==RESULT_ERROR){
				Toast.makeText(activity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				mapLayout.getTitleBar().showProcess(false);
			}else{
				// poiResult is replaced only on the main thread and only for non-error messages,
				// so a failed search leaves the previous result in place. A new result drops the
				// bus lines cached for the old one's indexes.
				poiResult = (PoiResult)msg.obj;
				busLines.clear();
				switch(msg.what){	
					case SEARCH_BYID:
					case SEARCH_KEYWORD:
						// Keyword and ID results open on the summary with currentIdx -1 and zoom
						// to the result bound.
						currentIdx = -1;
						showPoiResult(true);
						mapLayout.getTitleBar().showProcess(false);
						infoFrame.show(0, false);
						break;
					case SEARCH_AROUND:
						// Around results also draw the centre marker after the result is shown.
						currentIdx = -1;
						showPoiResult(true);
						drawAroundCenter();
						infoFrame.show(0, false);
						mapLayout.getTitleBar().showProcess(false);
						break;
					// Through-go results zoom to the given centre and level, hide the panels and
					// remove drawn features. poiResult is still replaced above, though nothing is
					// listed.
					case SEARCH_KEYWORD_THROUGH:
						Coordinate centerCoord = poiResult.through.getCenter();
						mapView.zoomTo((int)centerCoord.getX(), (int)centerCoord.getY(),(byte)poiResult.through.getLevel());
						infoFrame.setVisibility(View.INVISIBLE);
						mapLayout.getTitleBar().showProcess(false);
						mapLayout.removeDrawFeatures();
						break;			
					
				}
			}
		}
	}
	
	/**
	 * Loads one bus line in the background. The result is cached under the index that was selected
	 * when the task started, then drawn into that row on the main thread, unless poiResult was
	 * replaced meanwhile. A failed query shows the network error and caches nothing.
	 */
	public class QueryAndDrawBusLineTask extends AsyncTask<PoiNode, Void, BusLine>
	{
		/**
		 * Index whose busLines slot receives the loaded line.
		 */
		private int idx;
		private ViewGroup item;
		/**
		 * Read from the outer poiResult when the task is constructed, so onPostExecute can tell
		 * whether a newer result has arrived.
		 */
		private PoiResult owner = poiResult;
		
		public QueryAndDrawBusLineTask(int idx, ViewGroup item)
		{
			this.idx = idx;
			this.item = item;
			
		}
		
		@Override
		protected void onPreExecute()
		{
			// Shows the row's loading label before the query starts.
			item.findViewById(R.id.leftFrameScrollItemLoadingBusLineLabel).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected BusLine doInBackground(PoiNode... params)
		{
			// Queries by the node's id on the background thread.
			return BeanStore.busStopLine.queryLine(params[0].id);
		}
		
		@Override
		protected void onPostExecute(BusLine result)
		{
			// Compared by reference, so any newer result object, even an equal one, makes this
			// task discard its line.
			if (owner != poiResult)
				return;
			if (result == null) {
				item.findViewById(R.id.leftFrameScrollItemLoadingBusLineLabel).setVisibility(View.GONE);
				Toast.makeText(activity.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
				return;
			}
			busLines.put(idx, result);
			drawBusLineDetail(item, result);
		}
	}
}
