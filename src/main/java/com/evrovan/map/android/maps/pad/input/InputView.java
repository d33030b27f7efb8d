/*
 * Hosts three input panels (keyword, bus route, drive route) stacked in one rectangle at the right
 * edge, and shows at most one of them at a time according to a ResultType. It holds the start and
 * end TipsPoi for the bus and drive routes and copies each poi's name into the matching panel's
 * EditText whenever a poi is set by a tips selection, a map popup, a swap or a setter. Once one
 * endpoint is confirmed, the *Ok methods either run the route query through MapLayout's busManager
 * or driveManager, or move focus and the soft keyboard to the empty endpoint field. setInputType
 * depends on currentType still holding the previous call's value, which it uses to pick the show
 * or hide animation.
 */
package com.evrovan.map.android.maps.pad.input;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.ResultType;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.PopNode;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.geometry.Point;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class InputView extends FrameLayout{
	/**
	 * Declared in dp-style units; the constructor replaces both with ViewUtils.getPixel of these
	 * values, and onLayout then treats them as the panels' pixel width and height.
	 */
	public int viewW = 350;
	public int viewH = 122;
	private MainActivity activity;
	private MapLayout mapLayout = null;
	public MainTitleBar titleBar = null;
	private KeywordInputView keywordInputView;
	private BusInputView busInputView;
	private DriveInputView driveInputView;
	
	/**
	 * Each starts as an empty TipsPoi, so hasName, isGps and isNull can be called on it before the
	 * user picks anything.
	 */
	public TipsPoi busStartPoi = new TipsPoi();
	public TipsPoi busEndPoi = new TipsPoi();
	public TipsPoi driveStartPoi = new TipsPoi();
	public TipsPoi driveEndPoi = new TipsPoi();
	
	/**
	 * This class sets the four route flags to true whenever it writes into the matching EditText,
	 * and never sets any of them back to false; searchSysFocus is not touched here.
	 */
	public boolean searchSysFocus = false;	
	public boolean busStartSysFocus = false;
	public boolean busEndSysFocus = false;
	public boolean driveStartSysFocus = false;
	public boolean driveEndSysFocus = false;
	
	/**
	 * Panel shown now; setInputType reads it as the previous state before overwriting it.
	 */
	public ResultType currentType = ResultType.noResult;
	
	/**
	 * mapLayout, activity and titleBar must be set before createViews, because the panels receive
	 * this view. The final setInputType(noResult) runs while currentType is already noResult: all
	 * panels become invisible, and the inner switch finds no matching case, so no animation plays.
	 */
	public InputView(MapLayout mapLayout)
	{
		super(mapLayout.getContext());
		
		this.mapLayout = mapLayout;
		this.activity = mapLayout.activity;
		this.titleBar = mapLayout.getTitleBar();
		
		viewW = ViewUtils.getPixel(getContext(), viewW);
		viewH = ViewUtils.getPixel(getContext(), viewH);
		
		createViews(mapLayout.getContext());
		setInputType(currentType);
	}
	
	/**
	 * Panels added later are drawn above earlier ones, so the drive panel sits on top. onLayout
	 * gives all three the same bounds, and only visibility decides which one the user sees.
	 */
	private void createViews(Context context)
	{
		//keyword
		keywordInputView = new KeywordInputView(this);
		addView(keywordInputView);
		
		//bus
		busInputView = new BusInputView(this);
		addView(busInputView);
		
		//drive
		driveInputView = new DriveInputView(this);
		addView(driveInputView);
	}

	/*
	 * tips select
	 */
	public void tipsSelect(int type,String name)
	{
		TipsPoi tipsPoi = new TipsPoi();
		tipsPoi.name = name;
		tipsSelect(type,tipsPoi);
	}
	public void tipsSelect(int type,String name,String uid)
	{
		TipsPoi tipsPoi = new TipsPoi();
		tipsPoi.name = name;
		tipsPoi.uid = uid;
		tipsSelect(type,tipsPoi);
	}
	public void tipsSelect(int type,String uid,String name,Coordinate geo)
	{
		TipsPoi tipsPoi = new TipsPoi();
		tipsPoi.uid = uid;
		tipsPoi.name = name;
		tipsPoi.geo = geo;
		tipsSelect(type,tipsPoi);
	}
	//当在搜索框中选择到"我的位置"
	public void tipsSelect(int type,Point gps)
	{
		TipsPoi tipsPoi = new TipsPoi();
		tipsPoi.name = TipStrings.gpsDes;
		tipsPoi.geo = new Coordinate(gps.getX(),gps.getY(),0);
		tipsSelect(type,tipsPoi);
	}
	// type: 1 bus start, 2 bus end, 3 drive start, 4 drive end
	private void tipsSelect(int type,TipsPoi tipsPoi)
	{
		switch (type) {
		case 1:
			Log.i("debug", "tipsSelect:Type_busStart");
			// The flag is set before setText, so it is already true while the text change is
			// applied.
			busStartSysFocus = true;
			
			busInputView.getBusStartTxt().setText(tipsPoi.name);
			busStartPoi = tipsPoi;
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) busInputView.getBusStartTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(busInputView.getBusStartTxt().getWindowToken(), 0);
			busStartOk(false);
			break;			
		case 2:
			Log.i("debug", "tipsSelect:Type_busEnd");
			busEndSysFocus = true;
			
			busInputView.getBusEndTxt().setText(tipsPoi.name);
			busEndPoi = tipsPoi;
			//隐藏键盘
			InputMethodManager imm2 = (InputMethodManager) busInputView.getBusEndTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(busInputView.getBusEndTxt().getWindowToken(), 0);
			busEndOk(false);
			break;
		case 3:
			
			driveStartSysFocus = true;
			
			driveInputView.getDriveStartTxt().setText(tipsPoi.name);
			driveStartPoi = tipsPoi;
			//隐藏键盘
			InputMethodManager imm3 = (InputMethodManager) driveInputView.getDriveStartTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.hideSoftInputFromWindow(driveInputView.getDriveStartTxt().getWindowToken(), 0);
			Log.i("debug", "tipsSelect:Type_driveStart hide keyboard");
			
			driveStartOk(false);
			break;			
		case 4:
			Log.i("debug", "tipsSelect:Type_driveEnd");
			driveEndSysFocus = true;
			
			driveInputView.getDriveEndTxt().setText(tipsPoi.name);
			driveEndPoi = tipsPoi;
			//隐藏键盘
			InputMethodManager imm4 = (InputMethodManager) driveInputView.getDriveEndTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm4.hideSoftInputFromWindow(driveInputView.getDriveEndTxt().getWindowToken(), 0);
			driveEndOk(false); 
			break;					
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		
		keywordInputView.layout(w-viewW, ViewUtils.getPixel(getContext(), 2.0F), w, viewH+ViewUtils.getPixel(getContext(), 2.0F));
		busInputView.layout(w-viewW, ViewUtils.getPixel(getContext(), 2.0F), w, viewH+ViewUtils.getPixel(getContext(), 2.0F));
		driveInputView.layout(w-viewW, ViewUtils.getPixel(getContext(), 2.0F), w, viewH+ViewUtils.getPixel(getContext(), 2.0F));
	}
	
	/**
	 * Swaps the two poi references rather than copying them, then refreshes both fields. No query
	 * is started here.
	 */
	public void busExchange(){
		TipsPoi tmp = busStartPoi;
		busStartPoi = busEndPoi;
		busEndPoi = tmp;
		busStartSysFocus = true;
		busEndSysFocus = true;
		
		busInputView.getBusStartTxt().setText(busStartPoi.name);
		busInputView.getBusEndTxt().setText(busEndPoi.name);
	}
	
	public void driveExchange(){
		TipsPoi tmp = driveStartPoi;
		driveStartPoi = driveEndPoi;
		driveEndPoi = tmp;
		driveStartSysFocus = true;
		driveEndSysFocus = true;
		
		driveInputView.getDriveStartTxt().setText(driveStartPoi.name);
		driveInputView.getDriveEndTxt().setText(driveEndPoi.name);
	}
	
	public void setKeywordTxt(String txt)
	{
		keywordInputView.getKeywordTxt().setText(txt);
	}
	/**
	 * Unlike tipsSelect, these setters store and display a poi without hiding the keyboard or
	 * starting a query.
	 */
	public void setBusStart(TipsPoi tPoi)
	{
		busStartSysFocus = true;
		busInputView.getBusStartTxt().setText(tPoi.name);
		busStartPoi = tPoi;
	}
	public void setBusEnd(TipsPoi tPoi)
	{
		busEndSysFocus = true;
		busInputView.getBusEndTxt().setText(tPoi.name);
		busEndPoi = tPoi;
	}
	public void setDriveStart(TipsPoi tPoi)
	{
		driveStartSysFocus = true;
		driveInputView.getDriveStartTxt().setText(tPoi.name);
		driveStartPoi = tPoi;
	}
	public void setDriveEnd(TipsPoi tPoi)
	{
		driveEndSysFocus = true;
		driveInputView.getDriveEndTxt().setText(tPoi.name);
		driveEndPoi = tPoi;
	}
	
    /*
	 * getters
	 */
	public String getKeywordTxt()
	{
		// Reads the live field text, whereas the route getters below return the stored TipsPoi,
		// which can differ from what is typed into the field.
		return keywordInputView.getKeywordTxt().getText().toString();
	}
	public TipsPoi getBusStart()
	{
		return busStartPoi;
	}
	public TipsPoi getBusEnd()
	{
		return busEndPoi;
	}
	public TipsPoi getDriveStart()
	{
		return driveStartPoi;
	}
	public TipsPoi getDriveEnd()
	{
		return driveEndPoi;
	}
	public EditText getKeywordEditText()
	{
		return keywordInputView.getKeywordTxt();
	}
	public EditText getBusStartEditText()
	{
		return busInputView.getBusStartTxt();
	}
	public EditText getBusEndEditText()
	{
		return busInputView.getBusEndTxt();
	}
	public EditText getDriveStartEditText()
	{
		return driveInputView.getDriveStartTxt();
	}
	public EditText getDriveEndEditText()
	{
		return driveInputView.getDriveEndTxt();
	}
	
	/*
	 * gps update
	 */
	public void updateGpsLocation(Point pnt)
	{
		if (busStartPoi.isGps()) {
			busStartPoi.geo = new Coordinate(pnt.getX(),pnt.getY());
		}
		if (busEndPoi.isGps()) {
			busEndPoi.geo = new Coordinate(pnt.getX(),pnt.getY());
		}
		if (driveStartPoi.isGps()) {
			driveStartPoi.geo = new Coordinate(pnt.getX(),pnt.getY());
		}
		if (driveEndPoi.isGps()) {
			driveEndPoi.geo = new Coordinate(pnt.getX(),pnt.getY());
		}
	}
	/*
	 * pop add to start
	 */
	public void popSetStart(PopNode popNode) 
	{
		TipsPoi tipsPoi = new TipsPoi();
		tipsPoi.uid = popNode.id;
		tipsPoi.name = popNode.caption;
		tipsPoi.geo = popNode.geo;
		
		driveStartSysFocus = true;
		driveInputView.getDriveStartTxt().setText(popNode.caption);
		driveStartPoi = tipsPoi;
		
		LocationInfo gps = LocationGain.getInstance(activity.getApplicationContext()).lastLocation;
		if (!driveEndPoi.isNull())
		{
			driveStartOk(false);
		}
		else
		{
			if (gps != null)
			{
				driveEndSysFocus = true;
				driveInputView.getDriveEndTxt().setText(TipStrings.gpsDes);
				// Changes the existing driveEndPoi object in place instead of replacing it with a
				// new TipsPoi.
				driveEndPoi.name = TipStrings.gpsDes;
				driveEndPoi.geo = new Coordinate(gps.getLocation().getX(),gps.getLocation().getY());
				driveStartOk(false);
			}
			else
			{
				titleBar.selectType(ResultType.driveResult);
				setInputType(ResultType.driveResult);
			}
		}
	}
	/**
	 * Mirror of popSetStart with start and end swapped: it sets the end and, when needed, fills
	 * the start from GPS.
	 */
	public void popSetEnd(PopNode popNode) 
	{
		TipsPoi tipsPoi = new TipsPoi();		
		tipsPoi.uid = popNode.id;
		tipsPoi.name = popNode.caption;
		tipsPoi.geo = popNode.geo;
		
		driveEndSysFocus = true;
		driveInputView.getDriveEndTxt().setText(popNode.caption);
		driveEndPoi = tipsPoi;
		
		LocationInfo gps = LocationGain.getInstance(activity.getApplicationContext()).lastLocation;
		if (!driveStartPoi.isNull())
		{
			driveEndOk(false);
		}
		else
		{
			if (gps != null)
			{
				driveStartSysFocus = true;
				driveInputView.getDriveStartTxt().setText(TipStrings.gpsDes);
				driveStartPoi.name = TipStrings.gpsDes;
				driveStartPoi.geo = new Coordinate(gps.getLocation().getX(),gps.getLocation().getY());
				driveEndOk(false);
			}
			else
			{
				titleBar.selectType(ResultType.driveResult);
				setInputType(ResultType.driveResult);
			}
		}
	}
	
	/*
	 * bus start ok
	 */
	public void busStartOk(boolean hint)
	{
		if (busEndPoi.hasName())
		{				
			// GPS and mark endpoints are not stored as keywords. Here the start keyword comes from
			// the EditText text, while the end keyword comes from the poi name.
			if (!busStartPoi.isGps() && !busStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(busInputView.getBusStartTxt().getText().toString());
			}
			if (!busEndPoi.isGps() && !busEndPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(busEndPoi.name);
			}
			
			mapLayout.appClicked(null);
			mapLayout.busManager.queryBus();
		}
		else
		{
			busInputView.getBusEndTxt().requestFocus();
			InputMethodManager imm = (InputMethodManager)busInputView.getBusEndTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(busInputView.getBusEndTxt(),0);
			if (hint) {				
				Toast.makeText(activity.getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT).show();
			}
			
			mapLayout.appClicked(new int[]{1,0,2});
		}
	}
	/*
	 * bus end ok
	 */
	public void busEndOk(boolean hint)
	{
		if (busStartPoi.hasName())
		{				
			if (!busStartPoi.isGps() && !busStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(busInputView.getBusStartTxt().getText().toString());
			}
			if (!busEndPoi.isGps() && !busEndPoi.isMark()) {	
				BeanStore.mapQuery.storeKeyword(busEndPoi.name);
			}
			
			mapLayout.appClicked(null);				
			mapLayout.busManager.queryBus();
		}
		else
		{
			busInputView.getBusStartTxt().requestFocus();
			InputMethodManager imm = (InputMethodManager)busInputView.getBusStartTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(busInputView.getBusStartTxt(),0);
			
			if (hint) {
				Toast.makeText(activity.getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT).show();
			}
			
			mapLayout.appClicked(new int[]{1,0,2});
		}
	}
	/*
	 * bus search button click
	 */
	public void busSearch(){
		if (!busStartPoi.hasName()) {
			Toast.makeText(activity.getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT).show();
		}
		else if (!busEndPoi.hasName()) {
			Toast.makeText(activity.getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT).show();
		}
		else {			
			if (!busStartPoi.isGps() && !busStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(busInputView.getBusStartTxt().getText().toString());
			}
			if (!busEndPoi.isGps() && !busEndPoi.isMark()) {	
				BeanStore.mapQuery.storeKeyword(busEndPoi.name);
			}
			mapLayout.busManager.queryBus();
		}
	}
	/*
	 * bus line ok
	 */
	public void busLineOk(){
		String lineName = busInputView.getBusLineTxt().getText().toString();
		titleBar.showProcess(true);
		mapLayout.appClicked(null);
		
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = lineName;
		mapLayout.busManager.m_busStopAndLineManager.downHandler.sendMessage(msg);
	}
	
	/*
	 * Drive start ok
	 */
	public void driveStartOk(boolean hint)
	{
		if (driveEndPoi.hasName())
		{				
			if (!driveStartPoi.isGps() && !driveStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(driveStartPoi.name);
			}
			if (!driveEndPoi.isGps() && !driveEndPoi.isMark()) {	
				BeanStore.mapQuery.storeKeyword(driveEndPoi.name);
			}
			
			mapLayout.appClicked(null);				
			mapLayout.driveManager.queryDrive();
		}
		else
		{
			driveInputView.getDriveEndTxt().requestFocus();
			InputMethodManager imm = (InputMethodManager)driveInputView.getDriveEndTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(driveInputView.getDriveEndTxt(),0);
			
			if (hint) {
				Toast.makeText(activity.getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT).show();
			}
			
			mapLayout.appClicked(new int[]{1,0,2});
		}
	}
	/*
	 * Drive end ok
	 */
	public void driveEndOk(boolean hint)
	{
		if (driveStartPoi.hasName())
		{				
			if (!driveStartPoi.isGps() && !driveStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(driveStartPoi.name);
			}
			if (!driveEndPoi.isGps() && !driveEndPoi.isMark()) {	
				BeanStore.mapQuery.storeKeyword(driveEndPoi.name);
			}
			
			mapLayout.appClicked(null);				
			mapLayout.driveManager.queryDrive();
		}
		else
		{
			driveInputView.getDriveStartTxt().requestFocus();
			InputMethodManager imm = (InputMethodManager)driveInputView.getDriveStartTxt().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(driveInputView.getDriveStartTxt(),0);
			
			if (hint) {
				Toast.makeText(activity.getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT).show();
			}
			
			mapLayout.appClicked(new int[]{1,0,2});
		}
	}
	/*
	 * drive search button click
	 */
	public void driveSearch(){
		if (!driveStartPoi.hasName()) {
			Toast.makeText(activity.getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT).show();
		}
		else if (!driveEndPoi.hasName()) {
			Toast.makeText(activity.getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT).show();
		}
		else {			
			if (!driveStartPoi.isGps() && !driveStartPoi.isMark()) {
				BeanStore.mapQuery.storeKeyword(driveStartPoi.name);
			}
			if (!driveEndPoi.isGps() && !driveEndPoi.isMark()) {	
				BeanStore.mapQuery.storeKeyword(driveEndPoi.name);
			}
			mapLayout.driveManager.queryDrive();
		}
	}
	
	/*
	 * getMapLayout
	 */
	public MapLayout getMapLayout()
	{
		return mapLayout;
	}
	
	/*
	 * setInputType
	 */
	public void setInputType(ResultType type)
	{
		Animation showAnim =
			AnimationUtils.loadAnimation(getContext(),R.anim.input_view_show);
		Animation hideAnim =
			AnimationUtils.loadAnimation(getContext(),R.anim.input_view_hide);
		
		switch (type) {
		case noResult:
			keywordInputView.setVisibility(View.INVISIBLE);
			busInputView.setVisibility(View.INVISIBLE);
			driveInputView.setVisibility(View.INVISIBLE);
			
			// hide the view that was shown before
			switch (currentType) {
			case keywordResult:
				keywordInputView.startAnimation(hideAnim);
				break;
			case busResult:
				busInputView.startAnimation(hideAnim);
				break;
			case driveResult:
				driveInputView.startAnimation(hideAnim);
				break;
			}
			break;
		case keywordResult: 
			keywordInputView.setVisibility(View.VISIBLE);
			busInputView.setVisibility(View.INVISIBLE);
			driveInputView.setVisibility(View.INVISIBLE);
			
			if (currentType == ResultType.noResult)
				keywordInputView.startAnimation(showAnim);
			break;
		case busResult:
			keywordInputView.setVisibility(View.INVISIBLE);
			busInputView.setVisibility(View.VISIBLE);
			driveInputView.setVisibility(View.INVISIBLE);
			
			if (currentType == ResultType.noResult)
				busInputView.startAnimation(showAnim);
			break;
		case driveResult:
			keywordInputView.setVisibility(View.INVISIBLE);
			busInputView.setVisibility(View.INVISIBLE);
			driveInputView.setVisibility(View.VISIBLE);
			
			if (currentType == ResultType.noResult)
				driveInputView.startAnimation(showAnim);
			break;
		}
		
		// Updated last so that both switches above compare against the previous type.
		currentType = type;
	}
	
	/*
	 * busType changed
	 */
	public void busTypeChanged()
	{
		mapLayout.checkShowInfoFrame(true);
	}
	
	/**
	 * Bus type is kept by the bus panel itself; these two methods only pass it through.
	 */
	public int getBusType(){
		return busInputView.getType();
	}
	public void setBusType(int type){
		busInputView.selectType(type);
	}
	/**
	 * true shows the bus panel's loading state, and false restores its content.
	 */
	public void showBusLoading(boolean show)
	{
		if (show) {
			busInputView.showLoading();
		}
		else {
			busInputView.showContent();
		}
	}
}
