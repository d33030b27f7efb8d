/*
 * Renders the bus-query panel inside an InputView, with a transfer mode (start and end fields and
 * an exchange button) and a line mode (one field for a line or station name). It draws three
 * stacked layers: a loading message, the inputs, and a row of tab and search buttons. The loading
 * message is shown first, and showContent reveals the other two layers. Field edits write straight
 * into the start and end TipsPoi objects that InputView owns, and they ask the map's hint layout
 * for suggestions. Search, confirm and mode changes are passed back to InputView, to MapLayout or
 * to its busManager.
 */
package com.evrovan.map.android.maps.pad.input;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.SkinCtrl;
import com.evrovan.map.android.maps.pad.TipStrings;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.android.ui.StateButton;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;

/**
 * 公交输入框
 */
public class BusInputView extends FrameLayout {
    /**
     * Mode values accepted by selectType and returned by getType: 0 shows the start/end pair, 1
     * shows the single line field.
     */
    public static final int TYPE_TRANSFER = 0;
    public static final int TYPE_LINE = 1;
    private FrameLayout inputLayout;
    private LinearLayout busTransferLayout;
    private EditText busStartTxt;
    private Button busExchangeBtn;
    private EditText busEndTxt;
    private EditText busLineTxt;
    private InputView inputView;
    private FrameLayout btnLayout;
    private LinearLayout tabBtnLayout;
    private StateButton transferBtn;
    private StateButton lineBtn;
    private Button searchBtn;
    private FrameLayout loadingLayout;
    private TextView loadingTxt;

    /**
     * Current mode, read by the search button to decide between a transfer search and a line
     * search; it starts in transfer mode.
     */
    private int currentType = TYPE_TRANSFER;
    private MapLayout mapLayout;

    /**
     * inputView and mapLayout must be assigned before createViews, because createViews reads
     * inputView.viewW. captureEvents must run after createViews, because it attaches listeners to
     * the views that createViews builds.
     */
    public BusInputView(InputView inputView) {
        super(inputView.getContext());
        this.inputView = inputView;
        this.mapLayout = inputView.getMapLayout();
        createViews(inputView.getContext());
        captureEvents();
    }

    /**
     * Adds loadingLayout, inputLayout and btnLayout as direct children; onLayout positions each
     * one by hand. Only loadingLayout starts visible, and the other two stay hidden until
     * showContent.
     */
    private void createViews(Context context) {
        this.setBackgroundResource(R.drawable.input_bg);
        loadingLayout = new FrameLayout(context);
        loadingLayout.setVisibility(View.VISIBLE);
        addView(loadingLayout);
        loadingTxt = new TextView(context);
        loadingTxt.setText("正在判断当前城市是否支持公交查询，请稍后...");
        loadingTxt.setTextColor(Color.WHITE);
        loadingTxt.setTextSize(18);
        loadingTxt.setLineSpacing(1, 1.3f);
        loadingTxt.setPadding(ViewUtils.getPixel(getContext(), 20),
                ViewUtils.getPixel(getContext(), 20), 0, 0);
        // The loading text is 30 dp narrower than inputView.viewW and is centred horizontally,
        // which leaves 15 dp on each side.
        LayoutParams params = new LayoutParams(inputView.viewW
                - ViewUtils.getPixel(getContext(), 30), LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL);
        loadingLayout.addView(loadingTxt, params);
        inputLayout = new FrameLayout(context);
        inputLayout.setVisibility(View.INVISIBLE);
        addView(inputLayout);
        busTransferLayout = new LinearLayout(context);
        busTransferLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        inputLayout.addView(busTransferLayout, params1);
        busStartTxt = new EditText(context);
        busStartTxt.setBackgroundResource(R.drawable.input_text_left_background);
        busStartTxt.setHint("请输入起点");
        busStartTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        busStartTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewUtils.getPixel(getContext(), 140), ViewUtils.getPixel(getContext(), 38));
        busTransferLayout.addView(busStartTxt, lparams);
        busExchangeBtn = new Button(context);
        ButtonStyle style = new ButtonStyle(context);
        // Passes three drawable ids to ButtonStyle.setbg; the second and third entries are the
        // same SkinCtrl resource.
        Integer[] busExchangebgs = {R.drawable.exchange, SkinCtrl.exchangeOver, SkinCtrl.exchangeOver};
        busExchangeBtn.setBackgroundDrawable(style.setbg(busExchangebgs));
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(
                ViewUtils.getPixel(getContext(), 40), ViewUtils.getPixel(getContext(), 38));
        busTransferLayout.addView(busExchangeBtn, lparams1);
        busEndTxt = new EditText(context);
        busEndTxt.setBackgroundResource(R.drawable.input_text_right_background);
        busEndTxt.setHint("请输入终点");
        busEndTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        busEndTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(
                ViewUtils.getPixel(getContext(), 140), ViewUtils.getPixel(getContext(), 38));
        busTransferLayout.addView(busEndTxt, lparams2);
        busLineTxt = new EditText(context);
        busLineTxt.setBackgroundResource(R.drawable.input_text_background);
        busLineTxt.setHint("请输入线路名或站名");
        busLineTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        busLineTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // busLineTxt sits in the same centred slot of inputLayout as busTransferLayout, so the two
        // overlap, and selectType keeps exactly one of them visible.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewUtils.getPixel(
                getContext(), 320), ViewUtils.getPixel(getContext(), 38), Gravity.CENTER);
        inputLayout.addView(busLineTxt, params2);
        btnLayout = new FrameLayout(context);
        btnLayout.setPadding(ViewUtils.getPixel(getContext(), 15), 0,
                ViewUtils.getPixel(getContext(), 15), 0);
        btnLayout.setVisibility(View.INVISIBLE);
        addView(btnLayout);
        tabBtnLayout = new LinearLayout(context);
        LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        btnLayout.addView(tabBtnLayout, params3);
        Integer[] transferbgs = {R.drawable.input_busexchange,
                R.drawable.input_busexchange_pressed};
        transferBtn = new StateButton(context, transferbgs,
                ViewUtils.getPixel(getContext(), 69), ViewUtils.getPixel(getContext(), 43));
        tabBtnLayout.addView(transferBtn);
        Integer[] linebgs = {R.drawable.input_busline, R.drawable.input_busline_pressed};
        lineBtn = new StateButton(context, linebgs, ViewUtils.getPixel(getContext(), 69),
                ViewUtils.getPixel(getContext(), 43));
        tabBtnLayout.addView(lineBtn);
        searchBtn = new Button(context);
        Integer[] searchbgs = {R.drawable.input_search, SkinCtrl.inputSearchPressed,
                SkinCtrl.inputSearchPressed};
        searchBtn.setBackgroundDrawable(style.setbg(searchbgs));
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ViewUtils.getPixel(
                getContext(), 123), ViewUtils.getPixel(getContext(), 43), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        btnLayout.addView(searchBtn, params4);
        // Applies the initial mode so that field visibility and tab selection match currentType
        // from the start.
        selectType(currentType);
    }

    /**
     * Stores the mode, then swaps which input group is visible and which tab button is selected. A
     * value other than TYPE_TRANSFER or TYPE_LINE is still stored, but it changes no visibility or
     * selection.
     */
    public void selectType(int type) {
        currentType = type;
        switch (currentType) {
            case TYPE_TRANSFER:
                busTransferLayout.setVisibility(View.VISIBLE);
                busLineTxt.setVisibility(View.INVISIBLE);
                transferBtn.setSelected(true);
                lineBtn.setSelected(false);
                break;
            case TYPE_LINE:
                busTransferLayout.setVisibility(View.INVISIBLE);
                busLineTxt.setVisibility(View.VISIBLE);
                transferBtn.setSelected(false);
                lineBtn.setSelected(true);
                break;
        }
    }

    private void captureEvents() {
        // A clickable view consumes the touches that land on its own background, so taps on empty
        // panel space do not fall through to views beneath it.
        this.setClickable(true);
        transferBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tab that is already active do nothing: no log event is sent and
                // InputView is not notified.
                if (currentType != TYPE_TRANSFER) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("event", "clickBusShowTransfer");
                    BeanStore.sendLog(map);
                    selectType(TYPE_TRANSFER);
                    inputView.busTypeChanged();
                }
            }
        });
        lineBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentType != TYPE_LINE) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("event", "clickBusShowStationLine");
                    BeanStore.sendLog(map);
                    selectType(TYPE_LINE);
                    inputView.busTypeChanged();
                }
            }
        });
        // The focus listener below handles the tap that first gives the field focus; this click
        // handler covers later taps while the field already has focus, so suggestions reappear on
        // each tap.
        busStartTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busStartTxt.hasFocus()) {
                    // A start point taken from GPS is cleared rather than edited. Calling
                    // setText("") also runs afterTextChanged, which, unless busStartSysFocus is
                    // set, sets the name to "", runs a hint search and nulls uid and geo before
                    // the search on the next line.
                    if (inputView.busStartPoi.isGps()) {
                        inputView.busStartPoi.clear();
                        busStartTxt.setText("");
                    }
                    // The second argument identifies the field: the start field passes 1 and the
                    // end field passes 2.
                    mapLayout.getInputHintLayout().searchHintAsyn(
                            busStartTxt.getText().toString(), 1);
                }
            }
        });
        busStartTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputView.busStartPoi.isGps()) {
                        inputView.busStartPoi.clear();
                        busStartTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(
                            busStartTxt.getText().toString(), 1);
                }
            }
        });
        busStartTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // busStartSysFocus marks a text change made by code rather than by the user. That
                // one change is skipped, so the POI keeps its uid and geo. The flag is then reset,
                // so the next edit is treated as typing again.
                if (!inputView.busStartSysFocus) {
                    inputView.busStartPoi.name = s.toString();
                    mapLayout.getInputHintLayout().searchHintAsyn(
                            busStartTxt.getText().toString(), 1);
                    // After a user edit the POI keeps only the typed name. The uid and geo of an
                    // earlier chosen suggestion are dropped, so they no longer pair with text that
                    // has changed.
                    inputView.busStartPoi.uid = null;
                    inputView.busStartPoi.geo = null;
                } else {
                    inputView.busStartSysFocus = false;
                }
            }
        });
        busStartTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener receives an IME action with a null event, or a hardware Enter key
                // as both a down event and an up event. Only the null case and the down event get
                // through, so one key press confirms only once; every path returns true to mark
                // the action handled.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Hands the start entry to InputView, then closes the soft keyboard for this
                // field.
                inputView.busStartOk(true);
                InputMethodManager imm = (InputMethodManager) busStartTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(busStartTxt.getWindowToken(), 0);
                return true;
            }
        });
        busEndTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busEndTxt.hasFocus()) {
                    if (inputView.busEndPoi.isGps()) {
                        inputView.busEndPoi.clear();
                        busEndTxt.setText("");
                    }
                    // Unlike the start field, this handler searches with busEndPoi.name instead of
                    // the field text. afterTextChanged below keeps that name equal to the text for
                    // user edits.
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.busEndPoi.name,
                            2);
                }
            }
        });
        busEndTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputView.busEndPoi.isGps()) {
                        inputView.busEndPoi.clear();
                        busEndTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.busEndPoi.name,
                            2);
                }
            }
        });
        busEndTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the start watcher: busEndSysFocus skips one code-driven change and is
                // then reset, while user edits replace the name, run a hint search, and null uid
                // and geo.
                if (!inputView.busEndSysFocus) {
                    inputView.busEndPoi.name = s.toString();
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.busEndPoi.name,
                            2);
                    inputView.busEndPoi.uid = null;
                    inputView.busEndPoi.geo = null;
                } else {
                    inputView.busEndSysFocus = false;
                }
            }
        });
        busEndTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The same key filter as the start field, so a hardware Enter confirms the end
                // entry once.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                inputView.busEndOk(true);
                InputMethodManager imm = (InputMethodManager) busEndTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(busEndTxt.getWindowToken(), 0);
                return true;
            }
        });
        // Delegates the exchange action entirely to busManager.searhBackBus; this view does not
        // itself swap the two field texts.
        busExchangeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapLayout.busManager.searhBackBus();
            }
        });
        busLineTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The same key filter as the other fields, so busLineOk runs once for each key
                // press.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                inputView.busLineOk();
                InputMethodManager imm = (InputMethodManager) busEndTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(busEndTxt.getWindowToken(), 0);
                return true;
            }
        });
        // Transfer mode runs InputView.busSearch. Line mode first logs the text of the line field
        // and then reuses busLineOk, the same call the line field's editor action makes.
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentType) {
                    case TYPE_TRANSFER:
                        inputView.busSearch();
                        break;
                    case TYPE_LINE:
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("event", "clickBusStationLineSearch");
                        map.put("name", busLineTxt.getText().toString());
                        BeanStore.sendLog(map);
                        inputView.busLineOk();
                        break;
                }
                // The keyboard is hidden for all three fields in turn, since any of them may have
                // focus, including a hidden one.
                InputMethodManager immStart = (InputMethodManager) busStartTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                immStart.hideSoftInputFromWindow(busStartTxt.getWindowToken(), 0);

                InputMethodManager immEnd = (InputMethodManager) busEndTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                immEnd.hideSoftInputFromWindow(busEndTxt.getWindowToken(), 0);

                InputMethodManager immLine = (InputMethodManager) busLineTxt.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                immLine.hideSoftInputFromWindow(busLineTxt.getWindowToken(), 0);

                // Finally notifies MapLayout through appClicked with a null argument.
                mapLayout.appClicked(null);
            }
        });
    }

    /**
     * Splits the panel's own height: inputs in the top half, starting 5 dp down, and buttons in
     * the bottom half, ending 5 dp short of the bottom. For h = 200 px, inputLayout spans from 5
     * dp down to 100 and btnLayout from 100 to 200 minus 5 dp. The loading layer covers the whole
     * area on top of both.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        inputLayout.layout(0, ViewUtils.getPixel(getContext(), 5), w, h / 2);
        btnLayout.layout(0, h / 2, w, h - ViewUtils.getPixel(getContext(), 5));
        loadingLayout.layout(0, 0, w, h);
    }

    /**
     * The three getters return the live EditText widgets themselves, so callers can set text or
     * focus directly.
     */
    public EditText getBusStartTxt() {
        return busStartTxt;
    }

    public EditText getBusEndTxt() {
        return busEndTxt;
    }

    public EditText getBusLineTxt() {
        return busLineTxt;
    }

    /**
     * Returns the stored mode, which may be any value last passed to selectType.
     */
    public int getType() {
        return currentType;
    }

    /**
     * Hides the inputs and buttons behind the loading message; showContent reverses this.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.INVISIBLE);
        btnLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals the inputs and buttons, then fills empty fields with defaults. A keyword from
     * InputView becomes the end point, and the last GPS fix becomes the start point.
     */
    public void showContent() {
        loadingLayout.setVisibility(View.INVISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        btnLayout.setVisibility(View.VISIBLE);
        String keyword = inputView.getKeywordTxt();
        TipsPoi start = inputView.getBusStart();
        TipsPoi end = inputView.getBusEnd();
        // The keyword is copied only when both bus points are empty and the keyword is non-null
        // and non-empty. The new end point carries just the name, with no uid or geo.
        if (start.isNull() && end.isNull() && null != keyword && keyword.length() > 0) {
            TipsPoi poi = new TipsPoi();
            poi.name = keyword;
            inputView.setBusEnd(poi);
        }

        // lastLocation is null when no fix is available; in that case the start field is left as
        // it is.
        LocationInfo lastLocation = LocationGain.getInstance(
                mapLayout.activity.getApplicationContext()).lastLocation;
        if (lastLocation != null) {
            // start and end are the objects read before any setBusEnd call above. The start is
            // filled with the GPS point only when it is empty and the end is not already a GPS
            // point, so both ends are never set to the current position.
            if (start.isNull() && !end.isGps()) {
                TipsPoi poi = new TipsPoi();
                poi.name = TipStrings.gpsDes;
                // The coordinate is copied from the fix's X and Y into a new Coordinate, and
                // TipStrings.gpsDes is used as its display name.
                poi.geo = new Coordinate(lastLocation.getLocation().getX(), lastLocation
                        .getLocation().getY());
                inputView.setBusStart(poi);
            }
        }
    }

}
