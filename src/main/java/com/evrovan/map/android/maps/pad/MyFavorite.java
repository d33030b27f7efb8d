/*
 * Shows the stored favourites in a fixed-size panel over the map, with an edit mode for marking
 * rows to delete, and puts a star marker on the map for a chosen favourite. Storage goes through
 * BeanStore.myFavorite via the static helpers. displayFavList rebuilds one row per favourite, then
 * adds blank filler rows up to eight, keeping m_favPois and m_dleteBtnArray in the same order.
 * setListViewContent must run first, because it creates the lists and views that displayFavList
 * clears and fills. Markers placed on the map are tracked in two parallel lists.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.MyFavNode;
import com.evrovan.map.android.maps.pad.domain.QueryParams;
import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.mapsdk.ui.android.MapView;
import com.evrovan.map.mobile.mapsdk.ui.android.PointFeature;
import com.evrovan.map.mobile.mapsdk.ui.android.Style;
import com.evrovan.map.mobile.poisearch.domain.Detail;
import com.evrovan.map.mobile.poisearch.domain.PoiNode;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MyFavorite extends FrameLayout
{
	public LinearLayout m_layout;
	public MapLayout m_mapLayout=null;
	public LinearLayout m_scrollLinearLayout;
	/**
	 * Filled in displayFavList, which adds one entry per favourite in list order.
	 */
	public ArrayList<LinearLayout> m_cellArray;
	/**
	 * Holds one delete button per row, in the same order as m_favPois, so index i in either list
	 * refers to the same favourite.
	 */
	public ArrayList<Button> m_dleteBtnArray;
	public Button m_editBtn;
	
	public boolean m_editMode;
	public ArrayList<MyFavNode> m_favPois;
	/**
	 * Holds the markers this panel has put on the map. Index i matches index i of
	 * mapPoints_dataid.
	 */
	private ArrayList<com.evrovan.map.mobile.mapsdk.ui.android.PointFeature> mapPoints=null;
	private ArrayList<String> mapPoints_dataid=null;

	public Activity m_activity;
	
    /**
     * Row delete buttons record their own state in their view ID. 1000 means the row is kept, and
     * 999 means it is marked for deletion when editing finishes.
     */
    static final int itemDelteBtnStateNormal=1000;
    static final int itemDelteBtnStateDelete=999;
    
	public MyFavorite(Activity act,MapLayout mapLayout)
	{
		super(act);
		
		m_mapLayout=mapLayout;
		m_activity=act;
		
		m_layout=(LinearLayout) View.inflate(act,R.layout.my_favorite, null);
		addView(m_layout);
		
		mapPoints=new ArrayList<PointFeature>();
		mapPoints_dataid=new ArrayList<String>();  
	}
	
	private static void deleteOne(String dataid)
	{
		BeanStore.myFavorite.delete(dataid);
	}
	public static boolean isInFavorite(String dataid){
		return BeanStore.myFavorite.isInFavorite(dataid);
	}
	/**
	 * Looks up the list container and edit button and creates the row lists. It must be called
	 * before displayFavList, which would otherwise clear null lists.
	 */
	public void setListViewContent()
	{
		m_scrollLinearLayout=(LinearLayout)m_layout.findViewById(R.id.myFavTintList);
		m_cellArray=new ArrayList<LinearLayout>();
		m_dleteBtnArray=new ArrayList<Button>();
		
		m_editBtn=(Button)m_layout.findViewById(R.id.myFavEdit);
		m_editMode=false;
		
		m_editBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The listener works on a local copy of the mode and applies it through
				// setEditMode at the end, so the button background and the flag change together.
				boolean editing=m_editMode;
				
				if(editing==false)
				{
					int i=0;
				    int count=m_dleteBtnArray.size();
				    // Entering edit mode only shows the per-row delete buttons. Nothing is removed
				    // until the second press.
				    for(i=0;i<count;++i)
				    {
				    	Button thisDeleteBtn=m_dleteBtnArray.get(i);
				    	thisDeleteBtn.setVisibility(View.VISIBLE);
				    }
				    
					editing=true;
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("event","favorEditStart");
					BeanStore.sendLog(map);
				}
				else
				{
					Log.d("debug", "delete btn array size: "+m_dleteBtnArray.size());
					int i=0;
				    int count=m_dleteBtnArray.size();
				    // On the second press, every row whose button ID is 999 is deleted from
				    // storage and its map marker is removed. Index i of the button list selects
				    // m_favPois.get(i) because both were built in the same loop.
				    for(i=0;i<count;++i)
				    {
				    	Button thisDeleteBtn=m_dleteBtnArray.get(i);
				    	thisDeleteBtn.setVisibility(View.INVISIBLE);
				    	
				    	if(thisDeleteBtn.getId()==itemDelteBtnStateDelete)//delete
				    	{
				    		MyFavNode myfav=m_favPois.get(i);
				    		MyFavorite.deleteOne(myfav.getDataID());
				    		removePointFeature(myfav.getDataID());
				    	}
				    }
				    
				    // The list is rebuilt from storage so the deleted rows disappear and the
				    // button lists are re-created.
				    displayFavList();
				    
					editing=false;
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("event","favorEditOk");
					BeanStore.sendLog(map);
				}
				setEditMode(editing);
			}
			
		});
	}
	
	public void setEditMode(boolean editing)
	{
		m_editMode=editing;
		if(m_editMode)
			m_editBtn.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.my_fav_edit_done));
		else
			m_editBtn.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.my_fav_edit));
	}
	/**
	 * Hides the panel and leaves edit mode, which also restores the normal edit-button background.
	 */
	public void hide()
	{
    	setVisibility(View.INVISIBLE);
    	setEditMode(false);
	}
	public void deleteAll()
	{
		BeanStore.myFavorite.deleteAll();
	}
	/**
	 * Copies a search result into a new Poi before storing it. Address and phone stay null when
	 * the node has no detail.
	 */
	public static void addFavoritePois(PoiNode pnode)
	{
		Poi poi=new Poi();
		poi.setDataID(pnode.dataId);
		poi.setName(pnode.caption);
		poi.setAddress(pnode.detail==null?null:pnode.detail.getAddress());
		poi.setPhone(pnode.detail==null?null:pnode.detail.getPhone());
		poi.setGeo(pnode.geo);
		
		BeanStore.myFavorite.add(poi);
	}
	
	public static void addFavoritePois(Poi poi)
	{
		BeanStore.myFavorite.add(poi);
	}
	
	public static void updateFavoritePois(Poi poi){
		BeanStore.myFavorite.update(poi);
	}
	/**
	 * Wraps each stored Poi in a MyFavNode, keeping the order returned by the store. Rows, and the
	 * delete-button indexes, follow that order.
	 */
	public static ArrayList<MyFavNode> getFavoritePois()
	{
		ArrayList<MyFavNode> nodeArray=new ArrayList<MyFavNode>();
		ArrayList<Poi> list=BeanStore.myFavorite.getAll();
		Iterator<Poi> iterator=list.iterator();
		
		while(iterator.hasNext())
		{
			Poi poi=iterator.next();
			nodeArray.add(new MyFavNode(poi));
		}
		
		return nodeArray;
	}
	/**
	 * Sends a detail-info request for one data ID to the map layout's download handler as message
	 * 10. The request URL goes in startDesc and the bare ID in endDesc.
	 */
	public void searchByID(String dataid)
	{
		QueryParams param=new QueryParams();
		param.startDesc="http://engine.example/EngineV5/detailinfo?id="+dataid;
		param.endDesc=dataid;
		Message reqMsg = Message.obtain();
		reqMsg.what = 10;
		reqMsg.obj = param;
		m_mapLayout.downHandler.sendMessage(reqMsg);
	}
	public void displayFavList()
	{
		final int itemHeight=ViewUtils.getPixel(getContext(),54);
		
		// Removes all old rows and resets both tracking lists before rebuilding, so indexes start
		// again from zero.
		m_scrollLinearLayout.removeAllViews();
		m_dleteBtnArray.clear();
		m_cellArray.clear();
		
		m_favPois=getFavoritePois();
		int i=0;int count=m_favPois.size();
		for(i=0;i < count;++i)
		{
			// j is a final copy of the loop index so the click listener can look up its own
			// favourite after the loop has moved on.
			final int j=i;
			LinearLayout cell=(LinearLayout) View.inflate(m_activity, R.layout.my_favorite_item, null);
		    LinearLayout content = (LinearLayout) cell.findViewById(R.id.myFavListContentItem);
		    content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final MyFavNode node=m_favPois.get(j);
					
					// Clicks on a row do nothing in edit mode, so tapping a row while marking
					// deletions does not move the map.
					if(!m_editMode)
					{
					    MapView mapView=m_mapLayout.getMapView();
					    int level=mapView.getLevel();
					    // Below level 15 the map zooms in to level 15 on the favourite. At level
					    // 15 or above it only pans, keeping the current zoom.
					    if(level<15)
					    	mapView.zoomTo((int)node.getGeo().getX(), (int)node.getGeo().getY(), (byte)15);
					    else
					    	mapView.moveTo((int)node.getGeo().getX(), (int)node.getGeo().getY());
					    
					    searchByID(node.getDataID());
					    // node.set stops one node from building its popup and marker again.
					    // alreadHave also checks the tracked IDs, because a rebuilt list creates
					    // new node objects for favourites whose markers are already on the map.
					    if(node.set==false)
					    {
					    	Point p=new Point(node.getGeo().getX(),node.getGeo().getY(),0f,null);
					    	
							  Drawable iconNoFocus=m_mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
							  Drawable iconHasFocus=m_mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
			                  Drawable iconClick=m_mapLayout.activity.getResources().getDrawable(R.drawable.my_fav_display_on_map_star);
			                  StateListDrawable styles = Style.createPointStyle(iconNoFocus, iconHasFocus,iconClick);
			                  final PoiNode poiNode=new PoiNode();
			                  poiNode.caption=node.getName();
			                  Detail detail=new Detail();
			                  detail.setAddress(node.getAddress());
			                  detail.setPhone(node.getPhone());
			                  poiNode.detail=detail;
			                  poiNode.geo=node.getGeo();
			                  poiNode.dataId=node.getDataID();
			                  m_mapLayout.popCtrl.showPoiNodePop(poiNode);
			                  
			                  if(!alreadHave(node.getDataID()))
			                  {
			                     // The marker is registered under "myfav" plus the data ID. It
			                     // gets offsets of minus half the icon width and minus the full
			                     // icon height.
			                     PointFeature startFeature=m_mapLayout.addPoint("myfav"+node.getDataID(), p,
										 styles, -iconNoFocus.getIntrinsicWidth() / 2, -iconNoFocus.getIntrinsicHeight());
			                     // Tracking the feature lets alreadHave, removePointFeature and
			                     // removeAllFeature find it later by data ID.
			                     addPointFearture(startFeature,node.getDataID());
			                    
			                     startFeature.setOnClickListener(new View.OnClickListener() {
			 						
			 						@Override
			 						public void onClick(View v) {
			 							m_mapLayout.popCtrl.showPoiNodePop(poiNode);
			 							m_mapLayout.logClickPointFeature("favorFtClick",node.getDataID(),node.getName(),null);
			 						}
			 					});
			                  }
			                  node.set=true;
					    }
					    hide();
					}
				}
			});
		    
		    TextView titleView = (TextView) cell.findViewById(R.id.myFavItemTitle);
		    titleView.setText(m_favPois.get(i).getName());
		    
		    final Button itemDeleteBtn=(Button) cell.findViewById(R.id.myFavDeleteBtnItem);
		    // Each new row starts in the kept state, whatever state its button had before the
		    // rebuild.
		    itemDeleteBtn.setId(itemDelteBtnStateNormal);
		    
		    itemDeleteBtn.setOnClickListener(new View.OnClickListener()
		    {

				@Override
				public void onClick(View v) {
					// Each tap toggles the row between kept and marked for deletion, storing the
					// state in the button ID and swapping its background.
					if(itemDeleteBtn.getId()==itemDelteBtnStateNormal)
					{
						itemDeleteBtn.setId(itemDelteBtnStateDelete);
						itemDeleteBtn.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.my_fav_item_state_cancel));
					}
					else
					{
						itemDeleteBtn.setId(itemDelteBtnStateNormal);
						itemDeleteBtn.setBackgroundDrawable(m_activity.getResources().getDrawable(R.drawable.my_fav_item_state_ok));
					}
				}
		    	
		    });
		    m_dleteBtnArray.add(itemDeleteBtn);
		    
		    TextView titleView2 = (TextView) cell.findViewById(R.id.myFavItemDetail);
		    
		    // The detail line is set only for a non-empty address. Otherwise the inflated layout's
		    // own text is left as it is.
		    if(m_favPois.get(i).getAddress()!=null&&!m_favPois.get(i).getAddress().equals(""))
		    {
			    titleView2.setText(m_favPois.get(i).getAddress());
		    }
		    
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, itemHeight);
			m_scrollLinearLayout.addView(cell, p);
			
			m_cellArray.add(cell);
			// A splitter is added after a row unless it is the last real row and there are more
			// than eight rows. With three favourites, rows 0 to 2 get splitters because filler
			// rows follow them.
			if(i != m_favPois.size() - 1 || i < 8) {
				//加入Spliter
				View spliter = View.inflate(m_activity, R.layout.tips_list_item_spliter,
						null);
				FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, ViewUtils
								.getPixel(getContext(), 3));
				m_scrollLinearLayout.addView(spliter, p2);
			}
		
		}
		// Pads the list to eight rows with non-clickable blank rows. Each filler except the eighth
		// (i == 7) gets a splitter below it, so the last line of the panel has none.
		if(i<8){
			for(;i<8;i++){
				LinearLayout cell = (LinearLayout) View.inflate(m_mapLayout.getContext(),
						R.layout.list_items, null);
		
				FrameLayout.LayoutParams p = new FrameLayout.LayoutParams( 
																 FrameLayout.LayoutParams.FILL_PARENT,itemHeight);
				m_scrollLinearLayout.addView(cell, p);
				View view = cell.findViewById(R.id.hintListContentItem);
				
			
				
				view.setClickable(false);
				if(i!=7) {
					//加入Spliter
					View spliter = View.inflate(m_activity, R.layout.tips_list_item_spliter,
							null);
					FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, ViewUtils
									.getPixel(getContext(), 3));
					m_scrollLinearLayout.addView(spliter, p2);
				}
			}
		}
		m_mapLayout.appClicked(null);
		setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Removes and re-adds every tracked marker in order, leaving the tracked lists unchanged.
	 */
	public void resetAllFeature()
	{
		for(int i=0;i<mapPoints.size();++i)
		{
			m_mapLayout.getMapView().removePoint(mapPoints.get(i));
			m_mapLayout.getMapView().addPoint(mapPoints.get(i));
		}
	}
	/**
	 * Searches the tracked data IDs one by one and stops at the first match. It returns false when
	 * no markers are tracked.
	 */
	public boolean alreadHave(String dataid)
	{
		boolean ret=false;
		for(int i=0;i<mapPoints.size();++i)
		{
			if(mapPoints_dataid.get(i).equals(dataid))
			{
				ret=true;
				
				break;
			}	
		}
		
		return ret;
	}
	public void addPointFearture(PointFeature fea,String dataid)
	{
		mapPoints.add(fea);
		mapPoints_dataid.add(dataid);
	}
	/**
	 * Compares each tracked ID with dataid, removes the matching marker from the map, and removes
	 * the same index from both lists so they stay aligned.
	 */
	public void removePointFeature(String dataid)
	{
		for(int i=0;i<mapPoints.size();++i)
		{
			if(dataid.equals(mapPoints_dataid.get(i)))
			{
				m_mapLayout.getMapView().removePoint(mapPoints.get(i));
				mapPoints.remove(i);
				mapPoints_dataid.remove(i);
			}
		}
	}
	/**
	 * Takes every tracked marker off the map, then empties both lists together.
	 */
	public void removeAllFeature()
	{
		for(int i=0;i<mapPoints.size();++i)
		{
			m_mapLayout.getMapView().removePoint(mapPoints.get(i));
		}
		mapPoints_dataid.clear();
		mapPoints.clear();
	}
	@Override//changed 改变  l-r 左,上,右,下
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// The inner layout is fixed at 300 by 548 dp. The left padding places it 570 dp in from
		// the right edge: with r = 1280 px at density 1, the padding is 710.
		FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(ViewUtils.getPixel(getContext(), 300),
				ViewUtils.getPixel(getContext(), 548));
		m_layout.setLayoutParams(p);
		
		int left = (r - ViewUtils.getPixel(getContext(), 570));
		setPadding(left, 0, 0, 0);
		super.onLayout(changed, l, t, r, b);
	}
}
