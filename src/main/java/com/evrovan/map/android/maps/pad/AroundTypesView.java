/*
 * Builds a popup over the map for nearby searches: a title bar with a cancel button, a keyword
 * field with a search icon laid over it, and a three-by-three grid of category buttons. The
 * constructor scales the size fields, then builds the views, then attaches listeners. That order
 * matters because the listeners need the views. Every search path, whether a typed keyword or a
 * category tap, ends in typeSelect, which hands a string to the owning MapLayout's keywordManager,
 * while cancel asks the MapLayout to hide this view. onLayout places the five top-level children
 * by hand inside a viewW by viewH box centered in whatever space the view gets.
 */
package com.evrovan.map.android.maps.pad;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.android.ui.PopBgView;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

/**
 * Category ids used by createTypeButton, where each value from 0 to 8 has its own case choosing an
 * icon and a label.
 */
public class AroundTypesView extends FrameLayout {
	public static final int AROUND_TYPE_BUSSTATION = 0;
	public static final int AROUND_TYPE_BANK = 1;
	public static final int AROUND_TYPE_SHOP = 2;
	public static final int AROUND_TYPE_RESTAURANT = 3;
	public static final int AROUND_TYPE_HOSTEL = 4;
	public static final int AROUND_TYPE_TAPROOM = 5;
	public static final int AROUND_TYPE_GASSTATION = 6;
	public static final int AROUND_TYPE_SIGHT = 7;
	public static final int AROUND_TYPE_HOSPITAL = 8;
	
	/**
	 * These start as unscaled units. The constructor replaces each with ViewUtils.getPixel of
	 * itself, so after construction they hold the scaled values that onLayout and createViews use.
	 */
	private int viewW = 510;
	private int viewH = 450;
	private int titleH = 40;
	private int inputH = 80;
	private int padding = 10;
	private FrameLayout titleLayout;
	private TextView titleTxt;
	private PopBgView bgView;
	private ImageView blackBg;
	private FrameLayout inputLayout;
	private EditText keywordInput;
	private Button searchBtn;
	private LinearLayout btnLayout;
	private FrameLayout busstationBtn;
	private FrameLayout bankBtn;
	private FrameLayout shopBtn;
	private FrameLayout restaurantBtn;
	private FrameLayout hostelBtn;
	private FrameLayout taproomBtn;
	private FrameLayout gasstationBtn;
	private FrameLayout sightBtn;
	private FrameLayout hospitalBtn;
	private Button canelBtn;
	/**
	 * Owner of this view; it supplies the context and receives the cancel and search requests.
	 */
	private MapLayout mapLayout;
	private int buttonW = 160;
	private int buttonH = 57;

	public AroundTypesView(MapLayout l) {
		super(l.getContext());
		this.mapLayout = l;
		// Scaling must come before createViews, which reads buttonW and buttonH when sizing the
		// category tiles.
		viewW = ViewUtils.getPixel(getContext(), viewW);
		viewH = ViewUtils.getPixel(getContext(), viewH);
		titleH = ViewUtils.getPixel(getContext(), titleH);
		inputH = ViewUtils.getPixel(getContext(), inputH);
		padding = ViewUtils.getPixel(getContext(), padding);
		buttonW = ViewUtils.getPixel(getContext(), buttonW);
		buttonH = ViewUtils.getPixel(getContext(), buttonH);
		createViews(l.getContext());
		// Runs after createViews because it registers listeners on fields that createViews
		// assigns; called earlier, it would dereference null fields.
		captureEvents();
	}
	
	private void createViews(Context context) {
		// Added first so it is drawn beneath every later child. onLayout gives it the full box,
		// while the other children are inset by padding.
		bgView = new PopBgView(context, 0, 0);
		addView(bgView);
		
		titleLayout = new FrameLayout(context);
		addView(titleLayout);
		
		titleTxt = new TextView(context);
		titleTxt.setText("周边查询");
		titleTxt.setTextSize(20);
		titleTxt.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleLayout.addView(titleTxt, lparams);
		
		canelBtn = new Button(context);
		canelBtn.setText("取消");
		canelBtn.setTextColor(Color.WHITE);
		canelBtn.setBackgroundResource(R.drawable.btn_background);
		canelBtn.setPadding(0, 0, 0, ViewUtils.getPixel(getContext(), 3));
		lparams = new FrameLayout.LayoutParams(ViewUtils.getPixel(getContext(), 70), LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		titleLayout.addView(canelBtn, lparams);
		
		// Added before inputLayout and btnLayout so both draw over it. onLayout stretches it
		// across the area those two fill together.
		blackBg = new ImageView(context);
		blackBg.setBackgroundResource(R.drawable.blackbg);
		addView(blackBg);
		
		inputLayout = new FrameLayout(context);
		addView(inputLayout);
		
		keywordInput = new EditText(context);
		keywordInput.setBackgroundResource(R.drawable.input_text_background);
		keywordInput.setHint("输入分类地名等");
		//To Show icon
		keywordInput.setPadding(ViewUtils.getPixel(getContext(), 34), 0, 0, 0);
		keywordInput.setInputType(InputType.TYPE_CLASS_TEXT);
		keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		lparams = new FrameLayout.LayoutParams(ViewUtils.getPixel(getContext(), 440), ViewUtils.getPixel(getContext(), 40), Gravity.CENTER);
		inputLayout.addView(keywordInput, lparams);
		
		// Holds the search icon button at the left edge of the input frame, so the tap target lies
		// over the left padding that the field leaves free.
		FrameLayout buttonLayout = new FrameLayout(context);
		lparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		//To avoid show input icon
		buttonLayout.setPadding(ViewUtils.getPixel(getContext(), 33), 0, 0, 0);
		inputLayout.addView(buttonLayout, lparams);
		
		ButtonStyle bstyle = new ButtonStyle(context);
		searchBtn = new Button(context);
		searchBtn.setBackgroundDrawable(bstyle.setbg(R.drawable.around_search, R.drawable.around_search, R.drawable.around_search));
		lparams = new FrameLayout.LayoutParams(ViewUtils.getPixel(getContext(), 25), ViewUtils.getPixel(getContext(), 24));
		buttonLayout.addView(searchBtn, lparams);
		
		// A column of spacers and three rows, 15 + 60 + 45 + 60 + 45 + 60 = 285 units tall, with
		// each row 470 units wide.
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(btnLayout);
		
		View space = new View(context);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), ViewUtils.getPixel(getContext(), 15));
		btnLayout.addView(space, llparams);
		
		FrameLayout layout1 = new FrameLayout(context);
		llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 470), ViewUtils.getPixel(getContext(), 60));
		btnLayout.addView(layout1, llparams);
		
		space = new View(context);
		llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), ViewUtils.getPixel(getContext(), 45));
		btnLayout.addView(space, llparams);
		
		FrameLayout layout2 = new FrameLayout(context);
		llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 470), ViewUtils.getPixel(getContext(), 60));
		btnLayout.addView(layout2, llparams);
		
		space = new View(context);
		llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 1), ViewUtils.getPixel(getContext(), 45));
		btnLayout.addView(space, llparams);
		
		FrameLayout layout3 = new FrameLayout(context);
		llparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 470), ViewUtils.getPixel(getContext(), 60));
		btnLayout.addView(layout3, llparams);
		
		// Row one holds types 0 to 2 placed left, center and right. Rows two and three repeat the
		// pattern with types 3 to 5 and 6 to 8, so the grid reads in the same order as the
		// constants.
		busstationBtn = createTypeButton(context, AROUND_TYPE_BUSSTATION);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		layout1.addView(busstationBtn, lparams);
		
		bankBtn = createTypeButton(context, AROUND_TYPE_BANK);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout1.addView(bankBtn, lparams);
		
		shopBtn = createTypeButton(context, AROUND_TYPE_SHOP);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layout1.addView(shopBtn, lparams);
		
		restaurantBtn = createTypeButton(context, AROUND_TYPE_RESTAURANT);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		layout2.addView(restaurantBtn, lparams);
		
		hostelBtn = createTypeButton(context, AROUND_TYPE_HOSTEL);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout2.addView(hostelBtn, lparams);
		
		taproomBtn = createTypeButton(context, AROUND_TYPE_TAPROOM);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layout2.addView(taproomBtn, lparams);
		
		gasstationBtn = createTypeButton(context, AROUND_TYPE_GASSTATION);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		layout3.addView(gasstationBtn, lparams);
		
		sightBtn = createTypeButton(context, AROUND_TYPE_SIGHT);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout3.addView(sightBtn, lparams);
		
		hospitalBtn = createTypeButton(context, AROUND_TYPE_HOSPITAL);
		lparams = new FrameLayout.LayoutParams(buttonW, buttonH, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layout3.addView(hospitalBtn, lparams);
	}
	
	/**
	 * Builds one category tile: a hidden pressed-state background, an icon centered in a 60-unit
	 * left column, and a label pushed 70 units right so it starts past that column. An int outside
	 * 0 to 8 matches no case and leaves both the icon and the label empty.
	 */
	private FrameLayout createTypeButton(Context context, int type) {
		FrameLayout layout = new FrameLayout(context);
		
		// This local shadows the bgView field, so the touch listener below toggles this tile's own
		// highlight rather than the popup background.
		final ImageView bgView = new ImageView(context);
		bgView.setBackgroundResource(SkinCtrl.aroundTypePressed);
		bgView.setVisibility(INVISIBLE);
		layout.addView(bgView);
		
		FrameLayout imgLayout = new FrameLayout(context);
		imgLayout.setPadding(ViewUtils.getPixel(getContext(), 20), 0, 0, 0);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewUtils.getPixel(getContext(), 60),
				LayoutParams.FILL_PARENT, Gravity.LEFT);
		layout.addView(imgLayout, lparams);
		
		ImageView imgView = new ImageView(context);
		TextView txtView = new TextView(context);
		txtView.setTextColor(Color.WHITE);
		txtView.setTextSize(18);
		switch (type) {
		case AROUND_TYPE_BUSSTATION:
			imgView.setImageResource(R.drawable.around_type_busstation);
			txtView.setText("公交车站");
			break;
		case AROUND_TYPE_BANK:
			imgView.setImageResource(R.drawable.around_type_bank);
			txtView.setText("银行");
			break;
		case AROUND_TYPE_SHOP:
			imgView.setImageResource(R.drawable.around_type_shop);
			txtView.setText("超市");
			break;
		case AROUND_TYPE_RESTAURANT:
			imgView.setImageResource(R.drawable.around_type_restaurant);
			txtView.setText("餐饮");
			break;
		case AROUND_TYPE_HOSTEL:
			imgView.setImageResource(R.drawable.around_type_hostel);
			txtView.setText("酒店");
			break;
		case AROUND_TYPE_TAPROOM:
			imgView.setImageResource(R.drawable.around_type_taproom);
			txtView.setText("酒吧");
			break;
		case AROUND_TYPE_GASSTATION:
			imgView.setImageResource(R.drawable.around_type_gasstation);
			txtView.setText("加油站");
			break;
		case AROUND_TYPE_SIGHT:
			imgView.setImageResource(R.drawable.around_type_sight);
			txtView.setText("景点");
			break;
		case AROUND_TYPE_HOSPITAL:
			imgView.setImageResource(R.drawable.around_type_hospital);
			txtView.setText("医院");
			break;
		}
		FrameLayout.LayoutParams llparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		imgLayout.addView(imgView, llparams);
		
		lparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		txtView.setPadding(ViewUtils.getPixel(getContext(), 70), 0, 0, 0);
		layout.addView(txtView, lparams);
		
		// Shows the highlight on press and hides it on release or cancel. Returning false lets the
		// tile's normal touch handling run as well, so the click listener set in captureEvents
		// still fires.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					bgView.setVisibility(VISIBLE);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					bgView.setVisibility(INVISIBLE);
				}
				return false;
			}
		});
		
		return layout;
	}
	
	private void captureEvents() {
		canelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mapLayout.showAroundTypes(false);
			}
		});
		
		// The search button and the editor action follow the same rule: non-empty text goes to
		// typeSelect, and empty text only shows a toast, so no search runs.
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = keywordInput.getText().toString();
				if(keyword != null && !keyword.equals("")) {
					typeSelect(keyword);
				} else {
					Toast.makeText(getContext().getApplicationContext(),"请输入查询词！",0).show();
				}
			}
		});
		
		keywordInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends both a down and an up event, and consuming everything
				// but the down keeps the search from running twice. A null event, as the soft
				// keyboard's action button sends, passes through.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				String keyword = keywordInput.getText().toString();
				if(keyword != null && !keyword.equals("")){
					typeSelect(keyword);
				}else{
					Toast.makeText(getContext().getApplicationContext(),"请输入查询词！",0).show();
				}
				
				// The keyboard is hidden whether or not a search ran.
				InputMethodManager imm = (InputMethodManager) keywordInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
				return true;
			}
		});
		
		// Each tile sends the same label text that createTypeButton shows on it, so editing one
		// string without the other changes what is searched.
		busstationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("公交车站");
			}
		});
		
		bankBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("银行");
			}
		});
		
		shopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("超市");
			}
		});
		
		restaurantBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("餐饮");
			}
		});
		
		hostelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("酒店");
			}
		});
		
		taproomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("酒吧");
			}
		});
		
		gasstationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("加油站");
			}
		});
		
		sightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("景点");
			}
		});
		
		hospitalBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				typeSelect("医院");
			}
		});
		
	}
	
	/**
	 * Single exit for every search from this view; the category word or typed keyword goes to
	 * keywordManager unchanged.
	 */
	private void typeSelect(String type) {
		mapLayout.keywordManager.aroundTypeSelected(type);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Example with a 1000 by 800 space and scaled sizes 510 by 450, padding 10, title 40 and
		// input 80. The box spans x 245 to 755 and y 175 to 625. The title sits at y 185 to 225,
		// the input at 225 to 305 and the grid at 305 to 615, all three at x 255 to 745.
		int w = r - l;
		int h = b - t;
		titleLayout.layout((w - viewW) / 2 + padding, (h - viewH) / 2 + padding,
				(viewW + w) / 2 - padding, (h - viewH) / 2 + titleH + padding);
		bgView.layout((w - viewW) / 2, (h - viewH) / 2,
				(viewW + w) / 2, (viewH + h) / 2);
		blackBg.layout((w - viewW) / 2 + padding, (h - viewH) / 2 + titleH + padding,
				(viewW + w) / 2 - padding, (viewH + h) / 2 - padding);
		inputLayout.layout((w - viewW) / 2 + padding, (h - viewH) / 2 + titleH + padding,
				(viewW + w) / 2 - padding, (h - viewH) / 2 + titleH + padding + inputH);
		btnLayout.layout((w - viewW) / 2 + padding, (h - viewH) / 2 + titleH + padding + inputH,
				(viewW + w) / 2 - padding, (viewH + h) / 2 - padding);
	}
	
}
