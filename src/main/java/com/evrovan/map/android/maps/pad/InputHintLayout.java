/*
 * Shows a suggestion panel over the map for the keyword search box and for the bus and drive start
 * and end boxes. searchHintAsyn runs the tips query on BeanStore.executor and wraps the outcome in
 * a Result. A main-looper handler receives it, keeps it in m_res and passes it to searchHint.
 * searchHint drops a result whose input type or edit text no longer matches, then rebuilds the
 * rows from special entries, history keywords and tips. A row click stores the keyword, hands the
 * choice to MapLayout according to m_type, logs it and hides the panel. onLayout places every
 * child at fixed sizes chosen by type, orientation and keyboard state.
 */
package com.evrovan.map.android.maps.pad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.MyFavNode;
import com.evrovan.map.android.maps.pad.domain.Tips;
import com.evrovan.map.mobile.utils.android.utils.StringUtils;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InputHintLayout extends FrameLayout {

    /**
     * These five values choose which edit box getCurEditText reads, which ResultType searchHint
     * must match, the name written to logs, and the panel's left offset in onLayout.
     */
    public static final int Type_search = 0;
    public static final int Type_busStart = 1;
    public static final int Type_busEnd = 2;
    public static final int Type_driveStart = 3;
    public static final int Type_driveEnd = 4;

    /**
     * Set through setType, and overwritten again by searchHint with the type carried in each
     * Result.
     */
    private int m_type = Type_search;
    /**
     * Rebuilt on each searchHint call and on each favorites expansion; it stays null until the
     * first result arrives.
     */
    private LinearLayout m_listView = null;
    private Activity m_activity = null;
    /**
     * Inner frame holding the title, both header buttons, the scroll list and the cover. onLayout
     * sizes it and its children directly.
     */
    private FrameLayout hint;
    private MapLayout m_mapLayout = null;
    private TextView title;
    private Button m_cleanUpButton = null;
    private Button m_favReturnButton = null;
    private ScrollView m_scrollView = null;
    private LinearLayout m_scrollViewCover = null;
    private Button m_cleanUpAlertOK;
    private Button m_cleanUpAlertCancel;
    private LinearLayout m_scrollViewAlertBkg;

    /**
     * Visibility of the clean-up button saved when the favorites list opens. The return button
     * restores it.
     */
    private int m_savedCleanupBtnState;

    public void setType(int type) {
        Log.d("debug", "input hint set type: " + type);
        m_type = type;
    }

    /**
     * Start and end boxes of one mode map to the same ResultType, so searchHint's type check tells
     * bus from drive but not start from end. An unknown m_type gives noResult.
     */
    private ResultType type2MapLayoutType() {
        switch (m_type) {
            case Type_search:
                return ResultType.keywordResult;
            case Type_busStart:
            case Type_busEnd:
                return ResultType.busResult;
            case Type_driveStart:
            case Type_driveEnd:
                return ResultType.driveResult;
        }
        return ResultType.noResult;
    }

    /**
     * Reads the live text of the box matching m_type. An unknown type returns null, and searchHint
     * then skips its stale-text check.
     */
    private String getCurEditText() {
        switch (m_type) {
            case Type_search:
                return m_mapLayout.getInputView().getKeywordEditText().getText().toString();
            case Type_busStart:
                return m_mapLayout.getInputView().getBusStartEditText().getText().toString();
            case Type_busEnd:
                return m_mapLayout.getInputView().getBusEndEditText().getText().toString();
            case Type_driveStart:
                return m_mapLayout.getInputView().getDriveStartEditText().getText().toString();
            case Type_driveEnd:
                return m_mapLayout.getInputView().getDriveEndEditText().getText().toString();
        }
        return null;
    }

    /**
     * Used as the "type" value in logged events; an unknown m_type logs "error".
     */
    private String type2String() {
        switch (m_type) {
            case Type_search:
                return "keyword";
            case Type_busStart:
                return "busStart";
            case Type_busEnd:
                return "busEnd";
            case Type_driveStart:
                return "driveStart";
            case Type_driveEnd:
                return "driveEnd";
        }
        return "error";
    }

    public int getType() {
        return m_type;
    }

    /**
     * Children are added in this order, and in a FrameLayout the later ones draw on top. The order
     * is return button, title, clean-up button, scroll view, then the cover. The panel ends up
     * invisible and holds no list until searchHint runs.
     */
    public InputHintLayout(Activity activity, MapLayout maptt) {
        super(activity);
        m_activity = activity;
        m_mapLayout = maptt;

        hint = new FrameLayout(activity);

        hint.setBackgroundResource(R.drawable.tips_bkg);
        // An empty click handler still consumes taps on the panel, so they do not fall through to
        // the map below.
        hint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        m_favReturnButton = new Button(activity);
        m_favReturnButton.setGravity(Gravity.CENTER);
        m_favReturnButton.setTextColor(Color.WHITE);
        m_favReturnButton.setText("返回");
        m_favReturnButton.setBackgroundResource(R.drawable.tips_clean_up_button_xml);
        m_favReturnButton.setVisibility(INVISIBLE);
        hint.addView(m_favReturnButton, ViewUtils.getPixel(getContext(), 75),
                ViewUtils.getPixel(getContext(), 38));
        m_favReturnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The return button only becomes visible from a favorites row, which exists only
                // after the handler has set m_res. Replaying m_res therefore rebuilds the list
                // from the last delivered result.
                m_favReturnButton.setVisibility(INVISIBLE);
                m_cleanUpButton.setVisibility(m_savedCleanupBtnState);
                searchHint(m_res.tips, m_res.city, m_res.keywords, m_res.type);
            }
        });

        title = new TextView(activity);
        title.setText("最近搜索");
        title.setTextSize(25.0f);
        title.setTextColor(Color.WHITE);
        hint.addView(title);

        // hint is attached before its remaining children. Later views added to hint still stack
        // above the title.
        addView(hint);

        m_cleanUpButton = new Button(activity);
        m_cleanUpButton.setGravity(Gravity.CENTER);
        m_cleanUpButton.setTextColor(Color.WHITE);
        m_cleanUpButton.setText("清除");
        m_cleanUpButton.setBackgroundResource(R.drawable.tips_clean_up_button_xml);
        hint.addView(m_cleanUpButton, ViewUtils.getPixel(getContext(), 75),
                ViewUtils.getPixel(getContext(), 38));
        Log.d("debug", "clean btn text is " + m_cleanUpButton.getText());
        m_cleanUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This shows the confirmation cover over the list and hides the clean-up button.
                // The OK and Cancel handlers below make the button visible again.
                m_scrollViewCover.setVisibility(m_scrollViewCover.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                m_cleanUpButton.setVisibility(INVISIBLE);
            }
        });

        m_scrollView = new ScrollView(activity);
        m_scrollView.setFadingEdgeLength(0);
        m_scrollView.setVerticalScrollBarEnabled(false);
        // Touching the list hides the soft keyboard. Returning false lets the ScrollView and the
        // rows still handle the same touch, so scrolling and taps keep working.
        m_scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) m_mapLayout.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_mapLayout.activity
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        m_listView = null;
        hint.addView(m_scrollView);

        m_scrollViewCover = new LinearLayout(activity);
        m_scrollViewCover.setOrientation(LinearLayout.VERTICAL);
        m_scrollViewCover.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A translucent white layer over the whole list area. With bottom gravity, the darker
        // 125-high strip holding the two buttons sits at its foot.
        m_scrollViewCover.setBackgroundColor(Color.argb(164, 255, 255, 255));
        m_scrollViewAlertBkg = new LinearLayout(activity);
        m_scrollViewAlertBkg.setOrientation(LinearLayout.VERTICAL);
        m_scrollViewAlertBkg.setGravity(Gravity.CENTER);
        m_scrollViewAlertBkg.setBackgroundColor(Color.argb(164, 0, 0, 0));
        int buttonWidth = ViewUtils.getPixel(getContext(), 250);
        int buttonHeight = ViewUtils.getPixel(getContext(), 54);
        m_cleanUpAlertOK = new Button(activity);
        m_cleanUpAlertOK.setText("清空最近搜索");
        m_cleanUpAlertOK.setTextColor(Color.WHITE);
        m_cleanUpAlertOK.setBackgroundResource(R.drawable.tips_clean_up_alert_ok_xml);
        m_scrollViewAlertBkg.addView(m_cleanUpAlertOK, buttonWidth, buttonHeight);
        m_cleanUpAlertCancel = new Button(activity);
        m_cleanUpAlertCancel.setText("取消");
        m_cleanUpAlertCancel.setTextColor(Color.WHITE);
        m_cleanUpAlertCancel.setBackgroundResource(R.drawable.tips_clean_up_alert_cancel_xml);
        m_scrollViewAlertBkg.addView(m_cleanUpAlertCancel, buttonWidth, buttonHeight);
        m_scrollViewCover.addView(m_scrollViewAlertBkg, LayoutParams.FILL_PARENT, ViewUtils.getPixel(getContext(), 125));

        // Clears stored history, then requests an empty-keyword refresh for the current type. For
        // Type_search with no rows left, searchHint hides the panel. Other types still get the
        // favorites row and stay visible.
        m_cleanUpAlertOK.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                m_scrollViewCover.setVisibility(INVISIBLE);
                BeanStore.mapQuery.clearHistoryKeywords();
                m_cleanUpButton.setVisibility(VISIBLE);
                searchHintAsyn("", m_type);

            }
        });

        m_cleanUpAlertCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                m_scrollViewCover.setVisibility(INVISIBLE);
                m_cleanUpButton.setVisibility(VISIBLE);
            }
        });

        m_scrollViewCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing,to avoid click the map behind the cover.
            }
        });

        // The panel starts hidden. This goes through the override below, but no log is sent
        // because only a change to VISIBLE is logged.
        m_scrollViewCover.setVisibility(INVISIBLE);
        hint.addView(m_scrollViewCover);
        setVisibility(INVISIBLE);
    }

    /**
     * Sends a "showTips" event only on a real change to VISIBLE. searchHint calls this twice in a
     * row, and only the first call logs. Every show also hides the favorites return button, so a
     * rebuilt list never keeps it.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                String eventValue = "showTips";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("event", eventValue);
                map.put("type", this.type2String());
                BeanStore.sendLog(map);
            }
        }
        if (visibility == VISIBLE) {
            m_favReturnButton.setVisibility(INVISIBLE);
        }


        super.setVisibility(visibility);
    }

    /**
     * Last result delivered to the UI thread. The favorites return button replays it.
     */
    private Result m_res;

    /**
     * The worker in searchHintAsyn posts here, so searchHint and all view changes run on the main
     * thread. A message with a null obj is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            m_res = (Result) msg.obj;
            if (m_res != null) {
                searchHint(m_res.tips, m_res.city, m_res.keywords, m_res.type);
            }
        }
    };

    /**
     * Carries one query outcome from the worker to the handler. keywords holds the text exactly as
     * typed, not the apostrophe-stripped query, so it can be compared with the edit box.
     */
    private class Result {
        public int type;
        public Tips tips = null;
        public String city = null;
        public String keywords = null;
    }

    /**
     * A result counts as stale, and is dropped, when the input view shows another ResultType or
     * the box text differs from keywords. For example, if a result for "ab" arrives while the box
     * shows "abc", the list is not rebuilt.
     */
    private void searchHint(Tips tip, String city, String keywords, int type) {

        Log.d("debug", "input hint type is: " + m_type);
        Log.d("debug", "input hint type is: " + type2MapLayoutType() + " inputview type is :" + m_mapLayout.getInputView().currentType);

        if (type2MapLayoutType() != m_mapLayout.getInputView().currentType) {
            return;
        }

        // A null keyword is treated as empty, so the comparisons and length checks below work.
        if (keywords == null) {
            keywords = new String();
        }
        if (getCurEditText() != null && !getCurEditText().equals(keywords)) {
            Log.d("debug", "getCurEditText is " + getCurEditText() + "keywords is" + keywords);
            return;
        }
        // Shown before the rows are built. The empty check further down may hide the panel again.
        setVisibility(VISIBLE);

        int itemHeight = ViewUtils
                .getPixel(getContext(), 54.0f);

        setType(type);

        m_listView = new LinearLayout(m_mapLayout.getContext());
        m_listView.setOrientation(LinearLayout.VERTICAL);

        List<String> hintList = new ArrayList<String>();
        List<String> historyKeywords;
        // An empty box asks for up to 20 history entries, while typed text asks for up to 10
        // matching that text.
        if (keywords.length() == 0) {
            historyKeywords = BeanStore.mapQuery
                    .getHistoryKeywords(keywords, 20);
        } else {
            historyKeywords = BeanStore.mapQuery
                    .getHistoryKeywords(keywords, 10);
        }
        LocationInfo lastLocation = LocationGain.getInstance(m_activity.getApplicationContext()).lastLocation;
        // "当前位置" is added only here, as the first row, so the click handler below treats index 0
        // as the current location when the box was empty and a location is known.
        if (keywords.equals("") && lastLocation != null && (m_type == Type_busStart ||
                m_type == Type_driveStart || m_type == Type_driveEnd || m_type == Type_busEnd)) {
            hintList.add("当前位置");
        }
        // The favorites row is offered for all four route boxes when empty, after the
        // current-location row when that row is present.
        if (keywords.equals("") &&
                m_type != Type_search) {
            hintList.add("收藏的位置");
        }
        for (int i = 0; i < historyKeywords.size(); i++) {
            hintList.add(historyKeywords.get(i));
        }
        // historyStrLen counts every row that has no tip fields. Example: bus start, empty box, a
        // known location and 3 history entries give 1 + 1 + 3 = 5. Rows from this index on are tip
        // rows.
        int historyStrLen = hintList.size();

        // Only an empty box with no rows hides the panel. Typed text continues, since tip rows may
        // still follow.
        if (keywords.length() == 0 && historyStrLen == 0) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);

        // This names the same list object, not a copy, so it also gets the tip rows appended next.
        // Click handlers read it by row position.
        List<String> hintListCopy = hintList;
        // The clean-up button is hidden while tip rows are listed, and shown for history-only
        // lists or a tips query with no results.
        if (keywords.length() != 0) {
            if (tip != null) {
                String[] multips = tip.getKeyword();
                for (int i = 0; i < multips.length; i++) {
                    hintList.add(multips[i]);
                }
                if (multips.length != 0){
                    m_cleanUpButton.setVisibility(INVISIBLE);
                }else {
                    m_cleanUpButton.setVisibility(VISIBLE);
                }
            } else {
                m_cleanUpButton.setVisibility(VISIBLE);
            }
        }else {
            m_cleanUpButton.setVisibility(VISIBLE);
        }
        // fewer rows fit in landscape while the soft keyboard is shown
        int itemNum;
        // itemNum only feeds the separator rule below. It is 3 in landscape with the keyboard up
        // and 8 otherwise.
        if (m_mapLayout.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && m_mapLayout.keyboardShow) {
            itemNum = 3;
        } else {
            itemNum = 8;
        }

        for (int i = 0; i < hintList.size(); i++) {

            LinearLayout cell = (LinearLayout) View.inflate(m_mapLayout
                    .getContext(), R.layout.list_items, null);

            final int index = i;
            // keywords is reassigned above, so the anonymous listener cannot capture it. Its
            // emptiness is copied into a final local instead.
            final boolean keywordsEmpty = keywords.length() == 0;
            LinearLayout content = (LinearLayout)cell.findViewById(R.id.hintListContentItem);
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView cellTV = (TextView) v.findViewById(R.id.ItemTitle);
                    // The favorites row swaps the list for saved favorites instead of selecting
                    // anything. It stores the clean-up button state and shows the return button.
                    if (cellTV.getText().equals("收藏的位置")) {
                        m_savedCleanupBtnState = m_cleanUpButton.getVisibility();
                        m_cleanUpButton.setVisibility(INVISIBLE);
                        m_favReturnButton.setVisibility(VISIBLE);
                        final ArrayList<MyFavNode> nodes = MyFavorite.getFavoritePois();
                        m_listView = new LinearLayout(m_mapLayout
                                .getContext());
                        m_listView.setOrientation(LinearLayout.VERTICAL);
                        for (int i = 0; i < nodes.size(); i++) {
                            final MyFavNode node = nodes.get(i);
                            LinearLayout cell = (LinearLayout) View.inflate(m_mapLayout
                                    .getContext(), R.layout.list_items, null);
                            LinearLayout content = (LinearLayout)cell.findViewById(R.id.hintListContentItem);
                            TextView titleView = (TextView) cell.findViewById(R.id.ItemTitle);
                            titleView.setText(node.getName());
                            if (node.getAddress() != null) {
                                TextView titleView2 = (TextView) cell.findViewById(R.id.itemDetail);
                                titleView2.setText(node.getAddress());
                            }
                    
                            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                    itemHeight);
                            m_listView.addView(cell, params);
                            // A separator follows every row except the last one, and even the last
                            // gets one when its index is below itemNum. With itemNum 8, 3
                            // favorites get 3 separators, while 10 favorites get 9.
                            if (i != nodes.size()-1 || i < itemNum){
                                View cell2 = View.inflate(m_activity, R.layout.tips_list_item_spliter, null);
                                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                        ViewUtils.getPixel(getContext(), 3.0F));
                                m_listView.addView(cell2, params2);
                            }
                    
                            // Choosing a favorite passes its data ID, name and geo to MapLayout
                            // and hides the panel. Nothing is stored in history.
                            content.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
    
                                    m_mapLayout.tipsSelect(m_type, node.getDataID(), node.getName(), node.getGeo());
                                    setVisibility(INVISIBLE);
                                }
                            });
                        }
                        // Removing and re-adding the scroll view moves it to the end of hint's
                        // children, so it draws above the title and header buttons.
                        m_scrollView.removeAllViews();
                        m_scrollView.addView(m_listView);
                        hint.removeView(m_scrollView);
                        hint.addView(m_scrollView);
                    
                        return;
                    }
        
                    // The selected title goes to keyword history unless it is the current-location
                    // row. The favorites row has already returned above.
                    if (!cellTV.getText().equals("当前位置")){
                        BeanStore.mapQuery.storeKeyword(""+cellTV.getText());
                    }
        
                    TextView detailView = (TextView) v.findViewById(R.id.itemDetail);
                    String id, name;
                    // A row with empty detail text is treated as a plain keyword. Otherwise it is
                    // a tip row: comma field 0 is the name and field 3 the ID. For example,
                    // "A,B,C,D" gives name A and ID D.
                    if (m_type == Type_search) {
                        m_mapLayout.getInputView().searchSysFocus = true;
                        m_mapLayout.appClicked(new int[]{3, 4});
                        if (detailView.getText().length() == 0) {
                            m_mapLayout.setTitleBarText(hintListCopy.get(index));
                            m_mapLayout.keywordManager.searchKeyword(cellTV.getText().toString(), true);
                            id = "";
                            name = hintListCopy.get(index);
                        } else {
                            id = hintListCopy.get(index).split(",")[3];
                            name = hintListCopy.get(index).split(",")[0];
                            m_mapLayout.keywordManager.searchByID(hintListCopy.get(index).split(",")[3]);
                            m_mapLayout.setTitleBarText(hintListCopy.get(index).split(",")[0]);
                        }
                    } else {
                        // For route boxes, a plain row selects either the live location or the row
                        // text. A tip row passes its name and ID.
                        if (detailView.getText().length() == 0) {
                            LocationInfo lastLocation = LocationGain.getInstance(m_activity.getApplicationContext()).lastLocation;
                            // Index 0 is the "当前位置" row only when the box was empty, a location is
                            // known and the type is not search. That matches the condition under which the row was
                            // added. The location is read again here, so it can differ from when
                            // the list was built.
                            if (keywordsEmpty && lastLocation != null && (m_type == Type_busStart || m_type == Type_driveStart
                                    || m_type == Type_driveEnd || m_type == Type_busEnd) && index == 0) {
                                m_mapLayout.tipsSelect(m_type, lastLocation.getLocation());
                            } else {
                                m_mapLayout.tipsSelect(m_type, hintListCopy.get(index));
                            }
                            id = "";
                            name = hintListCopy.get(index);
                        } else {
                            id = hintListCopy.get(index).split(",")[3];
                            name = hintListCopy.get(index).split(",")[0];
                            m_mapLayout.tipsSelect(m_type, hintListCopy.get(index).split(",")[0], hintListCopy.get(index).split(",")[3]);
                        }
                    }
        
                    // Each selection is logged with the type, ID and name. The ID is empty for
                    // plain keyword and location rows.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("event", "selectTips");
                    map.put("type", type2String());
                    map.put("selectId", id);
                    map.put("selectName", name);
                    BeanStore.sendLog(map);
        
                    setVisibility(INVISIBLE);
                }
            });
            TextView titleView = (TextView) cell.findViewById(R.id.ItemTitle);
            // The title is the text before the first comma. History entries without a comma show
            // in full.
            titleView.setText(hintList.get(i).split(",")[0]);
            TextView titleView2 = (TextView) cell.findViewById(R.id.itemDetail);
            if (hintList.get(i).split(",")[0].equals("收藏的位置")){
                LinearLayout tempP = (LinearLayout)cell.findViewById(R.id.hintListContentItem);
                View unfoldIcon = new View(m_activity);
                unfoldIcon.setBackgroundResource(R.drawable.tips_favorite_unfold_icon);
                tempP.addView(unfoldIcon, ViewUtils.getPixel(getContext(), 25),ViewUtils.getPixel(getContext(), 25));
            }

            // Rows before historyStrLen lose their detail line. Tip rows need at least three comma
            // fields here. The detail shows field 1 alone when field 2 is the text "null", and
            // otherwise fields 1 and 2 joined.
            if (i < historyStrLen) {
                cell.removeView(titleView2);
            } else {
                if (hintList.get(i).split(",")[2] == null || hintList.get(i).split(",")[2].equals("null")) {
                    if (hintList.get(i).split(",")[1] != null) {
                        titleView2.setText(hintList.get(i).split(",")[1]);
                    } else {
                        cell.removeView(titleView2);
                    }
                } else {
                    titleView2.setText(hintList.get(i).split(",")[1] + hintList.get(i).split(",")[2]);
                }
            }

            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    itemHeight);
            m_listView.addView(cell, params);
            // Same separator rule as the favorites list, using this list's size.
            if (i != hintList.size()-1 || i < itemNum){
                View cell2 = View.inflate(m_activity, R.layout.tips_list_item_spliter, null);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        ViewUtils.getPixel(getContext(), 3.0f));
                m_listView.addView(cell2, params2);
            }
        }
        // After installing the new list and raising the scroll view, the cover is raised again so
        // it stays above the list when shown.
        m_scrollView.removeAllViews();
        m_scrollView.addView(m_listView);
        hint.removeView(m_scrollView);
        hint.addView(m_scrollView);

        hint.removeView(m_scrollViewCover);
        hint.addView(m_scrollViewCover);
    }

    /**
     * setType runs at once on the caller's thread, so layout and type follow the request before
     * the query finishes. A Result is always posted, even with no query, so an empty box still
     * gets its history list.
     */
    public void searchHintAsyn(final String keywords, int type) {
        setType(type);
        BeanStore.executor.execute(new Runnable() {
            public void run() {
                Tips tip = null;
                String city = null;
                String keywords1 = null;
                // An empty or null keyword skips the tips query entirely. The result then carries
                // null tips, and searchHint shows history only.
                if (keywords != null
                        && keywords.length() != 0) {
                    city = BeanStore.mapQuery
                            .getCity(m_mapLayout.getMapView()
                                    .getBound());

                    // A blank city from the map bounds falls back to "全国" as the query city.
                    if (StringUtils.isEmpty(city)) {
                        city = "全国";
                    }
                    // Both kinds of apostrophe are stripped before querying. The original text is
                    // what searchHint later compares with the edit box.
                    keywords1 = keywords.replace("'", "").replace("‘", "");
                    tip = BeanStore.mapQuery.queryTips(city,
                            keywords1, 1);
                }

                Result res = new Result();
                res.city = city;
                res.keywords = keywords;
                res.tips = tip;
                res.type = type;

                Message msg = handler.obtainMessage();
                msg.obj = res;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Child measurement is ignored: hint sits 55 from the top, with its left edge offset from r by
     * type. For Type_search, left = r − px(350) − px(80), that is r − px(430). An unknown type
     * leaves left at 0.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int top = ViewUtils.getPixel(getContext(), 55);
        int left = 0;

        if (m_type == Type_busStart) {
            left = r - ViewUtils.getPixel(getContext(), 500);
        }else if (m_type == Type_busEnd) {
            left = r - ViewUtils.getPixel(getContext(), 350) - ViewUtils.getPixel(getContext(), 50);
        }else if (m_type == Type_search) {
            left = r - ViewUtils.getPixel(getContext(), 350) - ViewUtils.getPixel(getContext(), 80);
        } else if (m_type == Type_driveStart){
            left = r - ViewUtils.getPixel(getContext(), 500);
        }else if (m_type == Type_driveEnd){
            left = r - ViewUtils.getPixel(getContext(), 350) - ViewUtils.getPixel(getContext(), 50);
        }

        // Children of hint are placed in hint's own coordinates. The cover starts at (12, 77), is
        // 274 wide, and is 183 or 454 high.
        Configuration config = m_mapLayout.getContext().getResources().getConfiguration();
        int coverL = ViewUtils.getPixel(getContext(), 12);
        int coverT = ViewUtils.getPixel(getContext(), 77);

        int hintLayoutWidth = ViewUtils.getPixel(getContext(), 300);
        int hintLayoutHeight = ViewUtils.getPixel(getContext(), 548);
        int hintLayoutHeight2 = ViewUtils.getPixel(getContext(), 274);
        int scrollViewBKHeight = ViewUtils.getPixel(getContext(), 526);
        int scrollViewBKHeight2 = ViewUtils.getPixel(getContext(), 255);

        int hintLayoutRight, hintLayoutBottom;

        int scrollViewRight, scrollViewBottom;

        int coverRight;
        int coverBottom;

        // landscape with the soft keyboard shown uses the half-height panel
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && m_mapLayout.keyboardShow) {
            hintLayoutRight = left + hintLayoutWidth;
            hintLayoutBottom = top + hintLayoutHeight2;

            scrollViewRight = hintLayoutWidth;
            scrollViewBottom = scrollViewBKHeight2;

            coverRight = coverL + ViewUtils.getPixel(getContext(), 274);
            coverBottom = coverT + ViewUtils.getPixel(getContext(), 183);

            hint.layout(left, top, hintLayoutRight, hintLayoutBottom);
            m_scrollView.layout(0, ViewUtils.getPixel(getContext(), 82), scrollViewRight, scrollViewBottom);
            m_scrollViewCover.layout(coverL, coverT, coverRight, coverBottom);

            // The background is set on every layout pass, so it follows orientation and keyboard
            // changes.
            hint.setBackgroundResource(R.drawable.tips_bkg_half);
        } else {

            hintLayoutRight = left + hintLayoutWidth;
            hintLayoutBottom = top + hintLayoutHeight;

            scrollViewRight = hintLayoutWidth;
            scrollViewBottom = scrollViewBKHeight;

            coverRight = coverL + ViewUtils.getPixel(getContext(), 274);
            coverBottom = coverT + ViewUtils.getPixel(getContext(), 454);

            hint.layout(left, top, hintLayoutRight, hintLayoutBottom);
            m_scrollView.layout(0, ViewUtils.getPixel(getContext(), 82), scrollViewRight, scrollViewBottom);
            m_scrollViewCover.layout(coverL, coverT, coverRight, coverBottom);

            hint.setBackgroundResource(R.drawable.tips_bkg);
        }

        // The header row is fixed: return button on the left, title in the middle and clean-up
        // button on the right. Both buttons are 75 by 38, matching the sizes given when they were
        // added.
        m_favReturnButton.layout(ViewUtils.getPixel(getContext(), 15),ViewUtils.getPixel(getContext(), 34),
                ViewUtils.getPixel(getContext(), 90),ViewUtils.getPixel(getContext(), 72));
        title.layout(ViewUtils.getPixel(getContext(), 98), ViewUtils.getPixel(getContext(), 33),
                ViewUtils.getPixel(getContext(), 218), ViewUtils.getPixel(getContext(), 73));
        m_cleanUpButton.layout(ViewUtils.getPixel(getContext(), 210),ViewUtils.getPixel(getContext(), 34),
                ViewUtils.getPixel(getContext(), 285),ViewUtils.getPixel(getContext(), 72));

    }

}
