/*
 * Builds the keyword search panel: an EditText in the top half and a search button in the bottom
 * half. Listeners on the text box ask the map layout's hint list for suggestions whenever the box
 * gains focus, is tapped while focused, or its text changes. Pressing the keyboard's search action
 * or the button logs the keyword, stores it in BeanStore.mapQuery, starts
 * mapLayout.keywordManager's search, shows the title bar's progress animation and hides the soft
 * keyboard. The InputView passed in supplies the map layout and a shared searchSysFocus flag that
 * the text watcher reads and resets.
 */
package com.evrovan.map.android.maps.pad.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.SkinCtrl;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

/**
 * @Description:关键词搜索输入层
 */

public class KeywordInputView extends FrameLayout{
	
	private EditText keywordTxt;
	private FrameLayout inputLayout;
	private FrameLayout btnLayout;
	private Button searchBtn;
	
	private MapLayout mapLayout;
	private InputView inputView;
	
	public KeywordInputView(InputView inputView) {
		super(inputView.getContext());
		this.inputView = inputView;
		// mapLayout must be set before captureEvents, because every listener registered there
		// reads it.
		mapLayout = inputView.getMapLayout();
		createViews(inputView.getContext());
		captureEvents();
	}
	
	private void createViews(Context context){
		
		setBackgroundResource(R.drawable.input_bg);

		inputLayout = new FrameLayout(context);
		addView(inputLayout);
		
		keywordTxt = new EditText(context);
		keywordTxt.setBackgroundResource(R.drawable.input_text_background);
		keywordTxt.setHint("请输入查询内容");
		keywordTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		keywordTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		// The box is 320 x 38 dp, centred in the top half of the panel that onLayout gives
		// inputLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewUtils.getPixel(getContext(), 320),
				ViewUtils.getPixel(getContext(), 38),
				Gravity.CENTER);
		inputLayout.addView(keywordTxt, params);
		
		btnLayout = new FrameLayout(context);
		btnLayout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 15), 0);
		addView(btnLayout);
		
		searchBtn = new Button(context);

		ButtonStyle style = new ButtonStyle(context);
		// The first entry is the normal drawable, and the other two both come from
		// SkinCtrl.inputSearchPressed.
		Integer[] searchbgs={R.drawable.input_search,SkinCtrl.inputSearchPressed,SkinCtrl.inputSearchPressed};
		searchBtn.setBackgroundDrawable(style.setbg(searchbgs));

		// The button is 123 x 43 dp, aligned right and centred vertically, and sits 15 dp in from
		// the right edge because of btnLayout's padding.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				ViewUtils.getPixel(getContext(), 123),
				ViewUtils.getPixel(getContext(), 43),
				Gravity.RIGHT|Gravity.CENTER);
		btnLayout.addView(searchBtn, params1);
	}
	
	private void captureEvents(){
		
		setClickable(true); // 拦掉事件，避免拿到地图上

		//点击搜索框后显示联想输入词列表
		keywordTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This only handles taps on a box that already has focus, so it does not repeat
				// the query the focus listener below sends when focus is gained.
				if(keywordTxt.hasFocus()){
					mapLayout.getInputHintLayout().searchHintAsyn(keywordTxt.getText().toString(),0);
				}
			}
		});
		
		keywordTxt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mapLayout.getInputHintLayout().searchHintAsyn(keywordTxt.getText().toString(),0);
				}
			}
		});
		
		keywordTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The flag works as a one-shot skip: when InputView has set it, the next text
				// change clears it without querying hints, and later changes query again.
				if(inputView.searchSysFocus==true){
					inputView.searchSysFocus=false;
				}
				else{
					mapLayout.getInputHintLayout().searchHintAsyn(keywordTxt.getText().toString(),0);
				}
			}
		});
		
		keywordTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends both down and up events, and this handles only
				// ACTION_DOWN, so the search runs once per press. A null event comes from the
				// keyboard's action button. Returning true consumes both cases.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event", "clickKeywordSearch");
				map.put("keyword", keywordTxt.getText().toString());
				BeanStore.sendLog(map);
				BeanStore.mapQuery.storeKeyword(keywordTxt.getText().toString());
				mapLayout.keywordManager.searchKeyword(keywordTxt.getText().toString(),true);
				mapLayout.appClicked(null);
				// 标题栏显示搜索进度动画
				mapLayout.getTitleBar().showProcess(true);
				InputMethodManager imm = (InputMethodManager) keywordTxt.getContext().getSystemService(
						  Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordTxt.getWindowToken(), 0);
				return true;
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("event", "clickKeywordSearch");
				map.put("keyword", keywordTxt.getText().toString());
				BeanStore.sendLog(map);
				if(keywordTxt.getText().toString()==null || keywordTxt.getText().toString().length() <= 0){
					Toast.makeText(getContext().getApplicationContext(), "请输入搜索词", Toast.LENGTH_SHORT).show();
				}
				else{
					BeanStore.mapQuery.storeKeyword(keywordTxt.getText().toString());
					mapLayout.keywordManager.searchKeyword(keywordTxt.getText().toString(),true);
					// The suggestion list is hidden so it does not cover the search results.
					mapLayout.getInputHintLayout().setVisibility(View.INVISIBLE);
					// 标题栏显示搜索进度动画
					mapLayout.getTitleBar().showProcess(true);
				}
				InputMethodManager imm = (InputMethodManager) keywordTxt.getContext().getSystemService(
						  Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordTxt.getWindowToken(), 0);
				mapLayout.appClicked(null);
			}
		});

	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The height is split in half: for example, with h = 100 px at density 1, the input
		// occupies 5 to 50 px and the button 50 to 95 px, with a 5 dp margin at the top and
		// bottom.
		int w = r - l;
		int h = b - t;
		
		inputLayout.layout(0, ViewUtils.getPixel(getContext(), 5),
				w, h / 2);
		btnLayout.layout(0, h / 2,
				w, h - ViewUtils.getPixel(getContext(), 5));
	}
	
	public EditText getKeywordTxt() {
		return keywordTxt;
	}
}
