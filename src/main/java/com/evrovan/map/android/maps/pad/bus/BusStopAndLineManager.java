/*
 * Runs a keyword search for bus lines and stops, lists the results as foldable rows in the info
 * frame, and draws whichever row is unfolded on the map. Network queries run in DownHandler on the
 * "MapSearch" worker's looper. DownHandler passes the results to DrawHandler on the main looper,
 * which builds all views and map features. A search message sent to downHandler leads to
 * setInfoFrame, which calls reset and then setContent. setContent builds the rows and unfolds one
 * through BusStopLine0Click. That call fetches the row's details once, then draws them with
 * StopDetailUnfold or LineDetailUnfold. The unfolded node and row, the isStop mode, the drawn
 * features and the selected stop index are shared by all of these steps and by the paging methods.
 */
package com.evrovan.map.android.maps.pad.bus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.infoframe.InfoFrame;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.mobile.bus.domain.BusLine;
import com.evrovan.map.mobile.bus.domain.BusLineStation;
import com.evrovan.map.mobile.bus.domain.BusLineStationResult;
import com.evrovan.map.mobile.bus.domain.BusStation;
import com.evrovan.map.mobile.bus.domain.BusStationOnLine;
import com.evrovan.map.mobile.geometry.Bound;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.net.DownWorker;
import com.evrovan.map.mobile.mapsdk.ui.android.LineFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BusStopAndLineManager {
	
	/**
	 * Message codes used by both handlers. DownHandler sends its draw messages with the literal
	 * values 0, 1 and 2, which match STOP, LINE and STOP_GETLINE. RESULT_ERROR only ever travels
	 * from DownHandler to DrawHandler.
	 */
	public final static int SEARCH_BUSSTOPANDLINE_STOP = 0;
	public final static int SEARCH_BUSSTOPANDLINE_LINE = 1;
	public final static int SEARCH_BUSSTOPANDLINE_STOP_GETLINE = 2;
	public final static int SEARCH_BUSSTOPANDLINE = 3;
	public final static int RESULT_ERROR = 4;
	
	/**
	 * One result row. setContent fills detail and icon after construction. detail is a separate
	 * FrameLayout placed directly below the row, and the expanded stop or line view goes into it.
	 * fold records whether that frame is currently empty.
	 */
	public class StopLineItem extends LinearLayout{
		public boolean fold = true;
		public FrameLayout detail = null;
		public View icon = null;
		public StopLineItem(Context context) {
			super(context);
		}
	}
	/**
	 * Row background, selected-entry highlight and detail text colours shared by the stop and line
	 * lists.
	 */
	static private int itemBkgColor = Color.rgb(237, 237, 237);
	static private int itemBkgSelected = Color.rgb(248, 243, 229);
	static private int itemDetailTextColor = Color.rgb(88, 88, 88);
	
	private MapLayout m_mapLayout;
	private InfoFrame m_infoFrame;
	public MainTitleBar m_titleBar;
	/**
	 * Result of the last search. null means there is no result (see haveResult), and its error
	 * flag marks a search that matched nothing.
	 */
	public BusLineStationResult m_busStopAndLine = null;
	/**
	 * Map features owned by this manager, kept so they can be removed when another row opens or
	 * the map is cleared: the single stop marker, the line polyline, and one marker per stop on
	 * that line.
	 */
	private PointFeature m_lastStopPtFeature = null;
	private LineFeature  m_lastLineFeatures; 
	private ArrayList<PointFeature> m_lastLinePointFeatures;//公交路线站点特征
	/**
	 * Node and row that were unfolded most recently. DrawHandler draws into this row. clearMap
	 * folds it but keeps the reference, so recoverMap can reopen the same node.
	 */
	public BusLineStation m_lastUnfoldStopLine = null;//当前打开的公交线站
	public StopLineItem m_lastUnfoldStopLineItem = null;//当前打开的公交线站
	
	private String m_curSelectedNodeCaption = null;
	private String m_curSelectedNodeDesc = null;
	private View m_curSelectedNodeView = null;
	private String m_curCity = null;
	private String m_curKeywords = null;
	
	private MapView mapView;
	
	/**
	 * Views of the stops in an unfolded stop cluster, in the same order as m_stopNameNodes, plus
	 * the index of the selected one. StopsPageup and StopsPagedown step through them.
	 */
	private ArrayList<View> m_stopLine_stop_lineViews;
	private int m_stopLine_stop_lineViewNumber;
	public DrawHandler drawHandler;	
	public DownHandler downHandler;
	/**
	 * True when the current node is a stop cluster (m_clustering equals "1") and false when it is
	 * a line. clearMap uses it to decide which features to remove.
	 */
	private boolean isStop;
	


	/**
	 * True from reset until the first unfold, so setContent knows to open item 0 automatically.
	 */
	private boolean m_firstSearch = true;
	
	/**
	 * Runs blocking queries on the worker looper. It stores each fetched result on the node object
	 * carried by the message, so a later unfold of the same node draws from the cached data
	 * without another query.
	 */
	public class DownHandler extends Handler{
		private DrawHandler drawHandler;
		
		
		public DownHandler(Looper looper, DrawHandler drawHandler){
			super(looper);
			this.drawHandler = drawHandler;
		}
		
		@SuppressWarnings("static-access")
		@Override 
		public void handleMessage(Message msg){
			switch(msg.what){
				// Fetches the stop list for a stop-cluster node. If the query returns null, a
				// toast is shown and nothing is posted, so the row keeps its loading placeholder.
				case SEARCH_BUSSTOPANDLINE_STOP:{
					Message dmsg = Message.obtain();
					dmsg.what = 0;
					BusLineStation node = (BusLineStation)msg.obj;
					node.m_stopNameNodes = BeanStore.busStopLine.queryStation(node.m_id);
					
					if(node.m_stopNameNodes == null)
					{
						String netErrorTip = m_mapLayout.getResources().getString(R.string.net_error);
						Toast.makeText(m_mapLayout.getContext().getApplicationContext(), netErrorTip, Toast.LENGTH_SHORT).show();
						break;
					}					
					
					dmsg.obj = node;
					this.drawHandler.sendMessage(dmsg);
					break;
					}	
				// Same as above for a line node: fetches its BusLine and forwards the node to the
				// line drawing.
				case SEARCH_BUSSTOPANDLINE_LINE:{
					Message dmsg = Message.obtain();
					dmsg.what = 1;
					BusLineStation node = (BusLineStation)msg.obj;
					node.m_line = BeanStore.busStopLine.queryLine(node.m_id);			
					if(node.m_line == null)
					{
						String netErrorTip = m_mapLayout.getResources().getString(R.string.net_error);
						Toast.makeText(m_mapLayout.getContext().getApplicationContext(), netErrorTip , Toast.LENGTH_SHORT).show();
						break;
					}
					dmsg.obj = node;
					this.drawHandler.sendMessage(dmsg);
					break;
				}	
				// Fetches the line for a single BusStation and passes it to StopDetailNodeUnfold
				// on the main looper.
				case SEARCH_BUSSTOPANDLINE_STOP_GETLINE:{
					BusStation stopName = (BusStation)msg.obj;
					stopName.m_line = BeanStore.busStopLine.queryLine(stopName.m_id);
					if(stopName.m_line == null)
					{
						String netErrorTip = m_mapLayout.getResources().getString(R.string.net_error);
						Toast.makeText(m_mapLayout.getContext().getApplicationContext(), netErrorTip , Toast.LENGTH_SHORT).show();
						break;
					}
					Message dmsg = Message.obtain();
					dmsg.what = 2;
					dmsg.obj = stopName;
					this.drawHandler.sendMessage(dmsg);
					break;
				}	
				
				// The city comes from the current map bounds. A null city or null keywords is
				// reported through RESULT_ERROR with the network error tip instead of running a
				// query.
				case SEARCH_BUSSTOPANDLINE:{
					Message dmsg = Message.obtain();
					String keywords = (String) msg.obj;
					String city = BeanStore.mapQuery.getCity(m_mapLayout.getMapView().getBound());
						
					if(city == null || keywords == null)
					{
						dmsg.obj = TipStrings.netError;
						dmsg.what = BusStopAndLineManager.RESULT_ERROR;
					}
					else
					{
						BusLineStationResult result = BeanStore.busStopLine.queryLineStation((String) msg.obj, city);
						// DrawHandler unpacks this array by position: keywords, then city, then
						// result. When the result is null, obj is replaced by the tip string.
						dmsg.obj = new Object[]{keywords, city, result};
						//从关键字和城市，返回公交查询结果
						if(result == null){
							dmsg.obj = TipStrings.netError;
							dmsg.what = BusStopAndLineManager.RESULT_ERROR;			
						}else
							dmsg.what = BusStopAndLineManager.SEARCH_BUSSTOPANDLINE;	
					}
					this.drawHandler.sendMessage(dmsg);
					break;
				}
			
					
			default:;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Runs on the main looper, and every view and map change happens here. The row being filled is
	 * m_lastUnfoldStopLineItem as BusStopLine0Click set it before sending the request.
	 */
	class DrawHandler extends Handler{
		public DrawHandler(Looper looper){
			super(looper);
		}
		@Override 
		public void handleMessage(Message msg){
			switch(msg.what){
				case SEARCH_BUSSTOPANDLINE_STOP:{
						BusLineStation node = (BusLineStation)msg.obj;
						StopDetailUnfold(node, m_lastUnfoldStopLineItem);
						break;
					}	
				case SEARCH_BUSSTOPANDLINE_LINE:{
						BusLineStation node = (BusLineStation)msg.obj;
						LineDetailUnfold(node, m_lastUnfoldStopLineItem);				
						break;
					}
				case SEARCH_BUSSTOPANDLINE_STOP_GETLINE:{
						BusStation stop0 = (BusStation)msg.obj;
						StopDetailNodeUnfold(stop0);
						break;
					}
				// Keywords and city are stored before setInfoFrame runs, because setContent's
				// no-match toast reads them and setContent reads m_busStopAndLine.
				case BusStopAndLineManager.SEARCH_BUSSTOPANDLINE:{
						Object[] res = (Object[]) msg.obj;
						m_curKeywords = (String) res[0];
						m_curCity = (String) res[1];
						m_busStopAndLine = (BusLineStationResult) res[2];
						//从关键字和城市，返回公交查询结果
						setInfoFrame();
						m_titleBar.showProcess(false);
						m_infoFrame.show(0, false);
						break;
					}
				// obj holds the tip string. The progress indicator is hidden here just as it is on
				// success.
				case RESULT_ERROR:{
						Toast.makeText(m_mapLayout.getContext().getApplicationContext() , msg.obj.toString(), Toast.LENGTH_SHORT).show();
						m_titleBar.showProcess(false);	
						break;
					}
				default:;
			}		
		}
	}
	
	
	/**
	 * drawHandler is created first because DownHandler keeps a reference to it for posting
	 * results.
	 */
	public BusStopAndLineManager(MapLayout mapLayout) {
		m_mapLayout = mapLayout;
		m_infoFrame = mapLayout.getInfoFrame();
		m_titleBar = mapLayout.getTitleBar();

		this.drawHandler = new DrawHandler(Looper.getMainLooper());
		DownWorker worker = DownWorker.getInstance("MapSearch");
		this.downHandler = new DownHandler(worker.getLooper(), drawHandler);
		
		mapView = mapLayout.getMapView();
		
		m_lastLinePointFeatures = new ArrayList<PointFeature>();
		m_stopLine_stop_lineViews = new ArrayList<View>();
	}
	
	public boolean haveResult(){
		return m_busStopAndLine != null;
	}
	
	
	/**
	 * Empties the row's detail frame and restores the folded icon. Map features are left to the
	 * caller.
	 */
	private void FoldDetail(BusLineStation node, StopLineItem np){
		np.detail.removeAllViews();
		np.icon.setBackgroundDrawable(m_mapLayout.getResources().getDrawable(R.drawable.bus_stop_line_fold));
		np.fold = true;
	}
	
	/**
	 * clearMap runs first because it needs the result to decide what to remove. Afterwards
	 * haveResult returns false.
	 */
	public void clearUp(){		
		clearMap();
		m_busStopAndLine = null;
	}
	
	/**
	 * Folds the open row. For an error result it only drops the result. Otherwise it removes
	 * either the stop marker or the line together with its stop markers, depending on isStop.
	 * m_lastUnfoldStopLine is left set so recoverMap can reopen that node.
	 */
	public void clearMap(){
		if(m_lastUnfoldStopLine != null){
			FoldDetail(m_lastUnfoldStopLine, m_lastUnfoldStopLineItem);
		}
		
		if(m_busStopAndLine != null){ 
			if(m_busStopAndLine.error){
				m_busStopAndLine = null;
			}else{
				if(isStop){
					if(m_lastStopPtFeature != null){
						mapView.removePoint(m_lastStopPtFeature);
						m_lastStopPtFeature = null;
					}
				}
				else{
					if(m_lastLineFeatures != null){
						mapView.removeLine(m_lastLineFeatures);
					}
					removeLinePtFeature();
					m_lastLineFeatures = null;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the list from the kept result and reopens the remembered node. With moveMap false,
	 * that next unfold skips the popup or zoom once.
	 */
	public void recoverMap(boolean moveMap){
		recoverMoveMap = moveMap;
		setContent(true);
	}

	/**
	 * Prepares for a new result: forgets the open row and selection, removes every feature, and
	 * re-arms the automatic opening of item 0 and map movement.
	 */
	private void reset(){
		m_lastUnfoldStopLine = null;
		m_lastUnfoldStopLineItem = null;
		m_curSelectedNodeView = null;
		this.removeLinePtFeature();
		
		if(m_lastLineFeatures != null){
			mapView.removeLine(m_lastLineFeatures);
		}
		if(m_lastStopPtFeature != null)
			mapView.removePoint(m_lastStopPtFeature);
		m_firstSearch = true;  
		recoverMoveMap = true;
	}
	
	/**
	 * One-shot flag. When it is false, the next StopDetailNodeUnfold or LineDetailUnfold leaves
	 * the map and popup alone and sets it back to true.
	 */
	private boolean recoverMoveMap = true;
	/**
	 * Toggles a row. Folding only empties the detail frame. Unfolding first clears the previous
	 * row, records this node and row, shows a loading placeholder, then either asks downHandler
	 * for missing details or draws cached ones. For example, a cluster node with m_stopNameNodes
	 * null sends SEARCH_BUSSTOPANDLINE_STOP, and the result comes back to StopDetailUnfold.
	 */
	void BusStopLine0Click(final BusLineStation node, StopLineItem np){
		if(np.fold){
			
			// clearMap has to run before the fields below are overwritten, so it folds and clears
			// the old row using the old isStop.
			if(m_lastUnfoldStopLine != null){
				clearMap();
			}
			
			m_lastUnfoldStopLine = node;
			m_lastUnfoldStopLineItem = np;
			isStop = node.m_clustering.equals("1");
			
			LinearLayout loading = new LinearLayout(m_mapLayout.getContext());
			loading.setOrientation(LinearLayout.VERTICAL);
			TextView loadingText = new TextView(m_mapLayout.getContext());
			loadingText.setText("Loading...");
			loadingText.setPadding(ViewUtils.getPixel(m_mapLayout.getContext(), 40.0F), 0, 0, 0);
			loading.addView(loadingText);
			View temp = new View(m_mapLayout.getContext());
			loading.addView(temp, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
			// The unfold methods call removeAllViews on detail, which replaces this placeholder.
			np.detail.addView(loading);
			if( (isStop && node.m_stopNameNodes == null)
					|| (!isStop && node.m_line == null)){
				//获取详细公交站信息
				Message msg = Message.obtain();
				if(isStop){
					msg.what = SEARCH_BUSSTOPANDLINE_STOP;
					
				}
				else{
					msg.what = SEARCH_BUSSTOPANDLINE_LINE;
				}
				
				msg.obj = node;
				this.downHandler.sendMessage(msg);
			}else if(isStop && node.m_stopNameNodes != null){
				StopDetailUnfold(node, np);
			}else if(!isStop && node.m_line != null){
				LineDetailUnfold(node, np);				
				
			}
			
			// Set here so a later setContent does not auto-open item 0 again.
			if(m_firstSearch){
				m_firstSearch = false;
			}
			
		}else{
			FoldDetail(node, np);
		}
		
		
	}
	
	
	/**
	 * Selects the next stop of the unfolded cluster and draws it. Returns false when no cluster is
	 * loaded or the last stop is already selected. With 3 stops and index 1, the index becomes 2
	 * and the method returns true; with index 2 it returns false.
	 */
	public boolean StopsPagedown(){
		if(m_lastUnfoldStopLine == null)
			return false;
		if(m_lastUnfoldStopLine.m_stopNameNodes == null)
			return false;
		if(m_stopLine_stop_lineViewNumber < m_lastUnfoldStopLine.m_stopNameNodes.size()-1)
		{
			m_stopLine_stop_lineViewNumber++;
			BusStation cur = m_lastUnfoldStopLine.m_stopNameNodes.get(m_stopLine_stop_lineViewNumber);
			View curView = m_stopLine_stop_lineViews.get(m_stopLine_stop_lineViewNumber);
			StopDetailItemClick(cur, curView, m_stopLine_stop_lineViewNumber);
			return true;
		}
		return false;
	}
	
	public boolean StopsIsFirstPage(){
		return m_stopLine_stop_lineViewNumber == 0;
	}
	/**
	 * Requires an unfolded cluster whose stop list is loaded, because both are dereferenced here.
	 */
	public boolean StopsIsLastPage()
	{
		return m_stopLine_stop_lineViewNumber == m_lastUnfoldStopLine.m_stopNameNodes.size()-1;
	}
	
	/**
	 * Mirror of StopsPagedown: it steps back one stop and returns false at index 0 or when nothing
	 * is loaded.
	 */
	public boolean StopsPageup(){
		if(m_lastUnfoldStopLine == null)
			return false;
		if(m_lastUnfoldStopLine.m_stopNameNodes == null)
			return false;
		if(m_stopLine_stop_lineViewNumber > 0)
		{
			m_stopLine_stop_lineViewNumber--;
			BusStation cur = m_lastUnfoldStopLine.m_stopNameNodes.get(m_stopLine_stop_lineViewNumber);
			View curView = m_stopLine_stop_lineViews.get(m_stopLine_stop_lineViewNumber);
			StopDetailItemClick(cur, curView, m_stopLine_stop_lineViewNumber);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds one StopLineItem per node, each followed by its detail frame, with gray separators
	 * between rows. It then fills the left frame and opens a row. recover chooses reopening the
	 * remembered node over opening item 0. An error result shows a toast and clears everything
	 * instead.
	 */
	private void setContent(boolean recover){
		Context context = m_mapLayout.getContext();
		if(m_busStopAndLine != null){
			InfoFrame infoFrame = m_infoFrame;
			infoFrame.setCurrentType(6);
			infoFrame.leftFrame.showMenu(2);
			LinearLayout leftLayout = new LinearLayout(context);
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			if(!m_busStopAndLine.error){
				for(int i=0; i<m_busStopAndLine.m_nodes.size(); i++){
					
					final BusLineStation node = m_busStopAndLine.m_nodes.get(i);
					StopLineItem item = new StopLineItem(context);
					// On a first search the first item is remembered here so it can be unfolded
					// automatically once the list is built; on a restore, the item of the node
					// unfolded before.
					if((m_firstSearch && i == 0) || (!m_firstSearch && recover && node == m_lastUnfoldStopLine)){
						m_lastUnfoldStopLineItem = item;
					}
					
					item.setOrientation(LinearLayout.VERTICAL);
					View temp = new View(context);
					item.addView(temp, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
					
					LinearLayout realItem = new LinearLayout(context); 
					View temp1 = new View(context);
					realItem.addView(temp1, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
					View icon = new View(context);
					icon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bus_stop_line_fold));
					realItem.addView(icon, context.getResources().getDrawable(R.drawable.bus_stop_line_fold).getIntrinsicWidth(), context.getResources().getDrawable(R.drawable.bus_stop_line_fold).getIntrinsicHeight());
					TextView caption = new TextView(context);
					caption.setTextSize(18.0f);
					caption.setTextColor(Color.BLACK);
					caption.setText(node.m_caption);
					// Caption width is the content width minus the icon width minus 17dp. For
					// example, 400px content with a 30px icon and 17dp equal to 17px gives 353px.
					realItem.addView(caption, infoFrame.leftFrame.contentW - context.getResources().getDrawable(R.drawable.bus_stop_line_fold).getIntrinsicWidth() -
									ViewUtils.getPixel(m_mapLayout.getContext(), 17.0F), LayoutParams.WRAP_CONTENT);
					item.addView(realItem, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					
					View temp2 = new View(context);
					item.addView(temp2, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
					leftLayout.addView(item, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					
					// The detail frame is a sibling added right after the row, which is why
					// expanded content appears beneath it.
					FrameLayout lineDetail = new FrameLayout(context);
					leftLayout.addView(lineDetail);
					
					item.detail = lineDetail;
					item.icon = icon;
					item.setOnClickListener(new OnClickListener(){
						public void onClick(View v) {
							m_mapLayout.appClicked(null);
							BusStopLine0Click(node, (StopLineItem)v);
						}
					});

					// After the loop isStop holds the last node's mode for the bottom frame; each
					// unfold (BusStopLine0Click) sets it again from its own node.
					if(node.m_clustering.equals("1"))
						//头部公交站信息
						isStop = true;
					else
						isStop = false;

					// Separators go only between rows, so n nodes get n-1 lines.
					if(i != m_busStopAndLine.m_nodes.size()-1){
						View lineImg = new View(context);
						lineImg.setBackgroundColor(Color.GRAY) ;
						leftLayout.addView(lineImg, infoFrame.leftFrame.contentW, ViewUtils.getPixel(m_mapLayout.getContext(), 1.0F));
					}
				}
				infoFrame.leftFrame.setContent(leftLayout);
				infoFrame.leftFrame.setTitle("线站结果");
				// isStop holds the last node's mode at this point, set by the loop.
				if(!isStop)
					infoFrame.bottomFrame.setType(5);
				infoFrame.setVisibility(LinearLayout.VISIBLE);
				
				
				// An unfold here starts with m_lastUnfoldStopLine null after reset, so
				// BusStopLine0Click skips clearMap. On recover the old node is still set, so
				// clearMap runs first.
				if(m_firstSearch)
				{
					BusLineStation node = m_busStopAndLine.m_nodes.get(0);
					BusStopLine0Click(node, m_lastUnfoldStopLineItem);					
				}
				else if(recover){
					Log.d("debug", "recover ---");
					BusStopLine0Click(m_lastUnfoldStopLine, m_lastUnfoldStopLineItem);
				}
				
			}else
			{
				 

				// The toast reads "Sorry, no bus line or stop information related to the keywords
				// was found in the city".
				StringBuffer  text = new StringBuffer();
				text.append("抱歉，在").append(m_curCity).append("没有找到与“").append(m_curKeywords).append("”相关的公交线站信息。");
				

				Toast.makeText(m_mapLayout.activity.getApplicationContext(),
						text.toString(),
						Toast.LENGTH_SHORT).show();
				
				clearUp();
				
			}
		}
	}

	/**
	 * Entry point for a new result: clears the previous state, then builds the list without
	 * recovery.
	 */
	public void setInfoFrame() {
		reset();
		setContent(false);
	}
	
	private void addPointFearture(PointFeature pf){
		m_lastLinePointFeatures.add(pf);
	}
	
	/**
	 * Removes every per-stop marker of the drawn line and empties the list so none is removed
	 * twice.
	 */
	private void removeLinePtFeature(){
		for(int i=0; i<m_lastLinePointFeatures.size(); i++){
			mapView.removePoint(m_lastLinePointFeatures.get(i));

		}
		m_lastLinePointFeatures.clear();
	}
	
	/**
	 * Draws one stop of the unfolded cluster. The marker's offsets are minus half the drawable
	 * size, for example -12 and -12 for a 24x24 icon. The new marker is added before the previous
	 * one is removed. The bottom caption combines the cluster caption and the stop caption, so
	 * m_lastUnfoldStopLine must be set.
	 */
	public void StopDetailNodeUnfold(final BusStation stop0){
		
		final PoiNode node = new PoiNode();
		node.caption = stop0.m_caption;
		node.geo = stop0.m_coord;
		node.dataId = stop0.m_dataid;
		
		Point p = new Point(node.geo.getX(), node.geo.getY(),  0f, null);
		Drawable normal = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
		Drawable selected = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
		Drawable pressed = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
		StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);
		PointFeature startFeature = m_mapLayout.addPoint(node.dataId, p, styles,
				-normal.getIntrinsicWidth()/2, -normal.getIntrinsicHeight()/2);
		// Shows the station popup unless a restore asked not to move the map, in which case the
		// one-shot flag is re-armed instead.
		if(recoverMoveMap){			
			m_mapLayout.popCtrl.showBusStationPop(stop0);
		}else{
			recoverMoveMap = true;
		}

		if(m_lastStopPtFeature != null)
			mapView.removePoint(m_lastStopPtFeature);
		m_lastStopPtFeature = startFeature;
		startFeature.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				m_mapLayout.appClicked(null);
				m_mapLayout.popCtrl.showBusStationPop(stop0);
				m_mapLayout.logClickPointFeature("busNodeFtClick", node.dataId, node.caption, null);
			}
		});
		
		m_curSelectedNodeCaption = m_lastUnfoldStopLine.m_caption + "  " + stop0.m_caption;
		TextView bottomCaption = new TextView(m_mapLayout.getContext());
		bottomCaption.setTextColor(Color.BLACK);
		bottomCaption.setTextSize(18.0f);
		bottomCaption.setText(m_curSelectedNodeCaption);
		m_infoFrame.bottomFrame.setContent(bottomCaption);		
		
	}

	
	/**
	 * Highlights the clicked stop view, records its index for paging, and draws that stop.
	 */
	private void StopDetailItemClick(BusStation stopName, View v, int number){
		if(m_curSelectedNodeView != null){
			m_curSelectedNodeView.setBackgroundColor(Color.WHITE);			
		}
		m_curSelectedNodeView = v;
		m_curSelectedNodeView.setBackgroundColor(itemBkgSelected);
		m_stopLine_stop_lineViewNumber = number;
		StopDetailNodeUnfold(stopName); 
	}
	
	/**
	 * Builds the stop list of a cluster. Only stop views go into m_stopLine_stop_lineViews, not
	 * the splitters, so their indexes match m_stopNameNodes. The bottom frame type depends on
	 * whether there is exactly one stop.
	 */
	private void StopDetailUnfold(BusLineStation node, StopLineItem np){
		
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("event", "busStationLineResultShowOne");
		BeanStore.sendLog(map);
		np.detail.removeAllViews();
		np.fold = false;
		np.icon.setBackgroundDrawable(m_mapLayout.getResources().getDrawable(R.drawable.bus_stop_line_unfold));

		LinearLayout stopList = new LinearLayout(m_mapLayout.getContext());
		stopList.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout stops = new LinearLayout(m_mapLayout.getContext());
		stops.setOrientation(LinearLayout.VERTICAL);
		
		m_stopLine_stop_lineViews.clear();
		if(node.m_stopNameNodes.size() == 1)
			m_infoFrame.bottomFrame.setType(15);
		else
			m_infoFrame.bottomFrame.setType(12);
		
		for(int i=0; i<node.m_stopNameNodes.size(); i++){
			final LinearLayout stop = new LinearLayout(m_mapLayout.getContext());
			stop.setOrientation(LinearLayout.VERTICAL);
			
			View temp = new View(m_mapLayout.getContext());
			temp.setBackgroundResource(R.drawable.bus_stop_line_stop_splitter);
			stops.addView(temp, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			View temp1 = new View(m_mapLayout.getContext());
			stop.addView(temp1, ViewUtils.getPixel(m_mapLayout.getContext(), 12.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 4.0F));
			TextView stopText = new TextView(m_mapLayout.getContext());
			final BusStation stopName = node.m_stopNameNodes.get(i);
			stopText.setTextColor(itemDetailTextColor);
			stopText.setText(stopName.m_caption);
			stop.addView(stopText);
			
			
			final int j = i;
			
			stop.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					m_mapLayout.appClicked(null);
					StopDetailItemClick(stopName,v,j);
				}
			});
			
			View temp2 = new View(m_mapLayout.getContext());
			stop.addView(temp2, ViewUtils.getPixel(m_mapLayout.getContext(), 12.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 4.0F));
			
			stop.setPadding(ViewUtils.getPixel(m_mapLayout.getContext(), 40.0F), 0, 0, 0);
			stops.addView(stop, -1, -2);
			
			m_stopLine_stop_lineViews.add(stop);
			
			// Selecting the first stop while building the list draws its marker and sets the
			// paging index to 0.
			if(i == 0){
				StopDetailItemClick(stopName, stop,i);
			}
		}
		
		stopList.addView(stops);
		// bottom
		View tempxx = new View(m_mapLayout.getContext());
		stopList.addView(tempxx, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));

		np.detail.addView(stopList, m_infoFrame.leftFrame.contentW, -2);
		
	}
	
	/**
	 * Shows the stop popup and moves the highlight. moveToCenter is true for list clicks and false
	 * for marker clicks.
	 */
	private void LineDetailClick(BusStationOnLine stopUnit, View v,boolean moveToCenter){
		m_mapLayout.popCtrl.showBusStopLineMinPop(stopUnit.m_coord,stopUnit.m_caption,moveToCenter);	
		if(m_curSelectedNodeView != null){
			m_curSelectedNodeView.setBackgroundColor(itemBkgColor);			
		}
		m_curSelectedNodeView = v;
		m_curSelectedNodeView.setBackgroundColor(itemBkgSelected);
	}
	
	/**
	 * Returns a card-discount suffix only when the city is Beijing and the caption contains
	 * neither "subway" nor "airport". For example, "1路" gives the suffix and "地铁1号线" gives "".
	 * Requires m_curCity to be set.
	 */
	public String addPriceOff(String caption){
		Log.d("debug", m_curCity + caption);
		if(m_curCity.equals("北京")
				&& caption.indexOf("地铁") < 0
				&& caption.indexOf("机场") < 0)
			return "，刷卡优惠";
		return "";		
	}
	
	/**
	 * Builds the line header (length, fare, service hours) and the bottom summary, draws the
	 * polyline and one marker per stop, then zooms to the stops' extent unless the one-shot flag
	 * says otherwise.
	 */
	private void LineDetailUnfold(BusLineStation node, StopLineItem np){
		m_mapLayout.removeDrawFeatures();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("event", "busStationLineResultShowOne");
		BeanStore.sendLog(map);
		np.detail.removeAllViews();
		np.fold = false;
		np.icon.setBackgroundDrawable(m_mapLayout.getResources().getDrawable(R.drawable.bus_stop_line_unfold));

		final BusLine line = node.m_line;
		LinearLayout stopList = new LinearLayout(m_mapLayout.getContext());
		stopList.setOrientation(LinearLayout.VERTICAL);
		
		//header
		LinearLayout header = new LinearLayout(m_mapLayout.getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		TextView lenView = new TextView(m_mapLayout.getContext());
		lenView.setTextColor(itemDetailTextColor);
		lenView.setText(line.m_len);
		header.addView(lenView);
		
		TextView carfareView = new TextView(m_mapLayout.getContext());
		carfareView.setTextColor(itemDetailTextColor);
		// The same fare text, including any discount suffix, is reused in the bottom description
		// below.
		String text = line.m_isunitarycarfare + "，" + line.m_carfare;
		text += addPriceOff(node.m_caption);
		carfareView.setText(text);
		header.addView(carfareView);
		
		TextView timeView = new TextView(m_mapLayout.getContext());
		timeView.setTextColor(itemDetailTextColor);
		timeView.setText(line.m_startTime + "，" + line.m_endTime);
		header.addView(timeView);
		
		m_curSelectedNodeCaption = node.m_caption;
		
		m_curSelectedNodeDesc = line.m_len + "；" + text + "；" + line.m_startTime + "，" + line.m_endTime;
		
		
		LinearLayout bottomFrame = new LinearLayout(m_mapLayout.getContext());
		bottomFrame.setOrientation(LinearLayout.VERTICAL);
		
		TextView bottomCaption = new TextView(m_mapLayout.getContext());
		bottomCaption.setTextColor(Color.BLACK);
		bottomCaption.setTextSize(18.0f);
		bottomCaption.setText(m_curSelectedNodeCaption);
		bottomFrame.addView(bottomCaption);
		
		TextView bottomCaption1 = new TextView(m_mapLayout.getContext());
		bottomCaption1.setTextColor(Color.BLACK);
		bottomCaption1.setTextSize(13.0f);
		bottomCaption1.setText(m_curSelectedNodeDesc);
		bottomFrame.addView(bottomCaption1);
		m_infoFrame.bottomFrame.setContent(bottomFrame);

		header.setPadding(ViewUtils.getPixel(m_mapLayout.getContext(), 40.0F), 0, 0, 0);
		stopList.addView(header);
		
		// bottom
		View tempxx = new View(m_mapLayout.getContext());
		stopList.addView(tempxx, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
		
		//net line
		LinearLayout stops = new LinearLayout(m_mapLayout.getContext());
		stops.setOrientation(LinearLayout.VERTICAL);
		// Only one line is kept on the map, so the previous polyline and its stop markers are
		// removed before the new ones are added.
		if(m_lastLineFeatures != null)
			mapView.removeLine(m_lastLineFeatures);
		m_lastLineFeatures = m_mapLayout.addLine(line.m_id, line.m_coords, line.m_levels,  Color.rgb(71, 167, 240), Color.rgb(71, 167, 240));
		Log.i("debug", "m_lastLineFeatures setcolor");
		this.removeLinePtFeature();
		// Collects the extent of the stop coordinates. For stops at (1,5) and (3,2), this gives
		// left 1, right 3, top 5 and bottom 2.
		float left=Float.MAX_VALUE, right=Float.MIN_VALUE, top = Float.MIN_VALUE, bottom = Float.MAX_VALUE;
		for(int i=0; i<line.m_stops.size(); i++){
			LinearLayout stopItem = new LinearLayout(m_mapLayout.getContext()); 
			TextView stop = new TextView(m_mapLayout.getContext());
			final BusStationOnLine stopUnit = line.m_stops.get(i);
			stop.setTextColor(itemDetailTextColor);
			stop.setText(stopUnit.m_stopOrder + " " + stopUnit.m_caption);
			
			
			// Captured so a click on the map marker can highlight the matching list row.
			final View stopItemView = stop;
			stop.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					m_mapLayout.appClicked(null);
					LineDetailClick(stopUnit, v,true);
				}
			});
			stopItem.addView(stop,  LayoutParams.FILL_PARENT, ViewUtils.getPixel(m_mapLayout.getContext(), 34.0F));
			
			stopItem.setBackgroundColor(itemBkgColor);
			
			stop.setPadding(ViewUtils.getPixel(m_mapLayout.getContext(), 5.0F), 0, 0, 0);
			stop.setGravity(Gravity.CENTER_VERTICAL);
			stops.addView(stopItem);
			// Splitters go only between stops, never after the last one.
			if(i != line.m_stops.size()-1){
				View temp = new View(m_mapLayout.getContext());
				temp.setBackgroundResource(R.drawable.bus_stop_line_stop_splitter);
				stops.addView(temp, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			
			if(stopUnit.m_coord.getX() < left)
				left = stopUnit.m_coord.getX();
			if(stopUnit.m_coord.getX() > right)
				right = stopUnit.m_coord.getX();
			if(stopUnit.m_coord.getY() > top)
				top = stopUnit.m_coord.getY();
			if(stopUnit.m_coord.getY() < bottom)
				bottom = stopUnit.m_coord.getY();
			
			Point p = new Point(stopUnit.m_coord.getX(), stopUnit.m_coord.getY(), 0f, null);
			Drawable normal = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
			Drawable selected = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
			Drawable pressed = m_mapLayout.activity.getResources().getDrawable(R.drawable.bus_stop_line_node);
			StateListDrawable styles = Style.createPointStyle(normal, selected, pressed);
			PointFeature startFeature = m_mapLayout.addPoint(stopUnit.m_dataid, p, styles,
					-normal.getIntrinsicWidth()/2, -normal.getIntrinsicHeight()/2);
			addPointFearture(startFeature);
			startFeature.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					m_mapLayout.appClicked(null);
					LineDetailClick(stopUnit, stopItemView, false);
					m_mapLayout.logClickPointFeature("busNodeFtClick", stopUnit.m_dataid, stopUnit.m_caption, null);
				}
			});
		}
		stops.setPadding(ViewUtils.getPixel(m_mapLayout.getContext(), 35.0F), 0, 0, 0);
		stopList.addView(stops); 
		
		np.detail.addView(stopList, m_infoFrame.leftFrame.contentW - ViewUtils.getPixel(m_mapLayout.getContext(), 20.0F), -2);
		// bottom
		View tempxx1 = new View(m_mapLayout.getContext());
		stopList.addView(tempxx1, ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F), ViewUtils.getPixel(m_mapLayout.getContext(), 10.0F));
		
		Log.d("debug", "before recoverMoveMap");
		// Zooms to the stop extent, or skips zooming once and re-arms the flag after a restore
		// that asked not to move the map.
		if(recoverMoveMap){
			Log.d("debug", "before in MoveMap");
			mapView.zoomToBound(new Bound(left, bottom, right, top));
		}	else{
			recoverMoveMap = true;
		}
		
		
	}
	
}
