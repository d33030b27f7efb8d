/*
 * Builds the map screen's title bar as a FrameLayout holding a background strip and left, middle
 * and right rows, and turns its buttons into a search/bus/drive selector plus clear, favourite,
 * more and city actions. It is used in three stages: the constructor shows only a logo and a
 * spinner, initView builds the real content hidden and wires its handlers, and showMain reveals
 * that content and swaps the left row. selectType and selectBusCity keep currentShowType (the
 * highlighted button) and MapLayout.currentType (the map's mode) in step, save the previous mode
 * in lastType, and report each change to every TitlebarListener in the listeners set.
 */
package com.evrovan.map.android.maps.pad.titlebar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MainActivity;
import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.ResultType;
import com.evrovan.map.android.maps.pad.SkinCtrl;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.utils.ParseTools;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.mapsdk.domain.Place;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MainTitleBar extends FrameLayout {
    
    /**
     * Owning activity; it supplies the title height, the MapLayout whose currentType the selection
     * logic reads and writes, and the Context for every child view.
     */
    private MainActivity activity;
    
    /**
     * Holds the tappable city name that setPlace rebuilds; it stays INVISIBLE until showMain.
     */
    private FrameLayout cityLayout;
    /**
     * Refers to the flush spinner until createContentViews replaces it with the content spinner,
     * so showProcess only drives whichever spinner was created last.
     */
    private ProgressBar progressBar;
    
    /**
     * Host row on the left: it holds flushLeftLayout first and contentLeftLayout after showMain.
     */
    public LinearLayout leftLayout;
    private LinearLayout contentLeftLayout;
    private LinearLayout flushLeftLayout;
    
    public LinearLayout middleLayout;
    
    public LinearLayout rightLayout;
    
    private ImageView logoImage;
    private Button clearBtn;
    private Button favorBtn;
    private Button otherBtn;
    
    private TitleMButton searchBtn;
    private TitleMButton busBtn;
    private TitleMButton driveBtn;

    /**
     * Map mode in effect before the last selection changed it; showLastType writes it back into
     * MapLayout.currentType.
     */
    public ResultType lastType = ResultType.noResult;
    /**
     * Which of search, bus or drive is drawn as selected, with noResult meaning none; within this
     * class only showType assigns it.
     */
    public ResultType currentShowType = ResultType.noResult;

    /**
     * Pressed highlight behind the city name; it is null until setPlace first runs, which is why
     * the touch handler checks it.
     */
    private View cityBg = null;
    
    /**
     * Being a HashSet, adding the same listener twice has no effect, and callbacks reach listeners
     * in no fixed order.
     */
    public Set<TitlebarListener> listeners = new HashSet<TitlebarListener>();
    
    public MainTitleBar(final MainActivity mainMap) {
        super(mainMap);
        this.activity = mainMap;
        ImageView bdBg = new ImageView(mainMap);
        bdBg.setBackgroundResource(SkinCtrl.titleBg);
        // The background spans the full width at the activity's fixed title height.
        FrameLayout.LayoutParams bgParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, activity.titleH);
        addView(bdBg, bgParam);
        
        leftLayout = new LinearLayout(mainMap);
        leftLayout.setPadding(ViewUtils.getPixel(mainMap, 8), 0, 0, 0);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(leftLayout, lparam);
        
        middleLayout = new LinearLayout(mainMap);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams mparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
        addView(middleLayout, mparam);
        
        rightLayout = new LinearLayout(mainMap);
        rightLayout.setPadding(0, 0, ViewUtils.getPixel(mainMap, 8), 0);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams rparam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(rightLayout, rparam);
        
        // After construction only the loading state exists; the full content waits for initView.
        createFlushViews();
    }
    
    public void initView(){
        // Order matters here: captureEvents attaches handlers to views made by createContentViews,
        // so running it first would dereference null fields. showType then brings the three
        // buttons in line with currentShowType.
        createContentViews();
        captureEvents();
        
        showType(this.currentShowType);
    }
    
    /**
     * Builds the loading-time left content, a logo plus a visible spinner, directly inside
     * leftLayout; showMain later removes this whole row.
     */
    public void createFlushViews(){
        flushLeftLayout = new LinearLayout(activity);
        flushLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.addView(flushLeftLayout);
        
        logoImage = new ImageView(activity);
        logoImage.setImageResource(R.drawable.title_logo);
        flushLeftLayout.addView(logoImage);
        
        progressBar = new ProgressBar(activity);
        progressBar.setPadding(ViewUtils.getPixel(activity, 10), 0, 0, 0);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 55), ViewUtils.getPixel(activity, 45));
        flushLeftLayout.addView(progressBar, lparams);
    }
    
    /**
     * Creates every content view hidden and attaches only the right-hand buttons to rightLayout;
     * the left row stays detached until showMain. It reassigns logoImage and progressBar, so
     * afterwards those fields refer to the content copies rather than the flush ones.
     */
    private void createContentViews() {
        ButtonStyle bs = new ButtonStyle(activity);
        
        //左侧
        contentLeftLayout = new LinearLayout(activity);
        contentLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        logoImage = new ImageView(activity);
        logoImage.setImageResource(R.drawable.title_logo);
        contentLeftLayout.addView(logoImage);
        cityLayout = new FrameLayout(activity);
        cityLayout.setVisibility(View.INVISIBLE);
        cityLayout.setPadding(ViewUtils.getPixel(activity, 10), 0, 0, 0);
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        contentLeftLayout.addView(cityLayout, fparams);
        progressBar = new ProgressBar(activity);
        progressBar.setPadding(ViewUtils.getPixel(activity, 10), 0, 0, 0);
        progressBar.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 55), ViewUtils.getPixel(activity, 45));
        contentLeftLayout.addView(progressBar, lparams);
        
        //右侧
        
        //清除
        Integer[] clearbgs = new Integer[] {
            R.drawable.clear,
            SkinCtrl.clearOver,
            SkinCtrl.clearOver };
        clearBtn = new Button(activity);
        clearBtn.setBackgroundDrawable(bs.setbg(clearbgs));
        clearBtn.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 37), ViewUtils.getPixel(activity, 60));
        rightLayout.addView(clearBtn, lparams1);
        
        //收藏
        Integer[] favorbgs = new Integer[] {
            R.drawable.favor,
            SkinCtrl.favorOver,
            SkinCtrl.favorOver };
        favorBtn = new Button(activity);
        favorBtn.setBackgroundDrawable(bs.setbg(favorbgs));
        favorBtn.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 37), ViewUtils.getPixel(activity, 60));
        rightLayout.addView(favorBtn, lparams2);
        
        //更多
        Integer[] otherbgs = new Integer[] {
                R.drawable.title_other,
                R.drawable.title_other_pressed,
                R.drawable.title_other_pressed };
        otherBtn = new Button(activity);
        otherBtn.setBackgroundDrawable(bs.setbg(otherbgs));
        otherBtn.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 37), ViewUtils.getPixel(activity, 60));
        rightLayout.addView(otherBtn, lparams3);
        
        // A 15-by-1 spacer, both sizes scaled through getPixel, separates the three icon buttons
        // from the search, bus and drive group.
        View spaceView = new View(activity);
        LinearLayout.LayoutParams lparams4 = new LinearLayout.LayoutParams(ViewUtils.getPixel(activity, 15), ViewUtils.getPixel(activity, 1));
        rightLayout.addView(spaceView, lparams4);
        
        // Left, middle and right segment shapes are added side by side in this order so they read
        // as one segmented control.
        searchBtn = new TitleMButton(activity, TitleMButton.TYPE_LEFT,"搜索");
        searchBtn.setVisibility(View.INVISIBLE);
        rightLayout.addView(searchBtn);

        busBtn = new TitleMButton(activity, TitleMButton.TYPE_MIDDLE,"公交");
        busBtn.setVisibility(View.INVISIBLE);
        rightLayout.addView(busBtn);

        driveBtn = new TitleMButton(activity, TitleMButton.TYPE_RIGHT,"自驾");
        driveBtn.setVisibility(View.INVISIBLE);
        rightLayout.addView(driveBtn);
    }

    /**
     * Requires initView to have run, because it touches views created there. It must run only
     * once: a second call would add contentLeftLayout to leftLayout while it already has a parent,
     * which Android rejects with an exception.
     */
    public void showMain() {
        cityLayout.setVisibility(View.VISIBLE);
        clearBtn.setVisibility(View.VISIBLE);
        favorBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        searchBtn.setVisibility(View.VISIBLE);
        busBtn.setVisibility(View.VISIBLE);
        driveBtn.setVisibility(View.VISIBLE);
        
        // Removing the flush row also removes its spinner; from here showProcess drives the
        // content spinner, which starts hidden.
        leftLayout.removeView(flushLeftLayout);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        leftLayout.addView(contentLeftLayout, lparams);
    }

    private void captureEvents() {
        cityLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logging, appClicked(null) and onCityClick all sit inside the loop, so each runs
                // once per registered listener, and a tap does nothing when no listener is
                // registered.
                for (TitlebarListener listener : listeners) {
                    HashMap<String,String> parames = new HashMap<String,String>();
                    parames.put("event", "clickTitleCity");
                    BeanStore.sendLog(parames);
                    activity.mapLayout.appClicked(null);
                    listener.onCityClick();
                }
            }
        });
        // Shows cityBg while the finger is down and hides it on release or cancel; returning false
        // leaves the event unconsumed, so the click handler above still fires.
        cityLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(cityBg != null){
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        cityBg.setVisibility(View.VISIBLE);
                    }else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                        cityBg.setVisibility(View.INVISIBLE);
                    }
                    
                }
                return false;
            }
        });
        // The three mode buttons log a named event and then go through selectType, which toggles
        // the chosen mode on or off.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HashMap<String,String> parames = new HashMap<String,String>();
                parames.put("event", "clickTitleSearch");
                BeanStore.sendLog(parames);
                selectType(ResultType.keywordResult);
            }
        });
        
        busBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HashMap<String,String> parames = new HashMap<String,String>();
                parames.put("event", "clickTitleBus");
                BeanStore.sendLog(parames);
                selectType(ResultType.busResult);
            }
        });
        
        driveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HashMap<String,String> parames = new HashMap<String,String>();
                parames.put("event", "clickTitleDrive");
                BeanStore.sendLog(parames);
                selectType(ResultType.driveResult);
            }
        });

        
        clearBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HashMap<String,String> parames = new HashMap<String,String>();
                parames.put("event", "clickTitleClear");
                BeanStore.sendLog(parames);
                for (TitlebarListener listener : listeners) {
                    listener.onClearClick();
                }
            }
        });

        favorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HashMap<String,String> parames = new HashMap<String,String>();
                parames.put("event", "clickTitleFavor");
                BeanStore.sendLog(parames);
                for (TitlebarListener listener : listeners) {
                    listener.onFavorClick();
                }
            }
        });

        // Unlike the other buttons, "more" sends no log event before notifying listeners.
        otherBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (TitlebarListener listener : listeners) {
                    listener.onMoreClick();
                }
            }
        });
        // Taps on the bar itself, outside any child that takes the click, are passed to the map
        // layout with a null argument, as the city click also does.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.mapLayout.appClicked(null);
            }
        });
    }

    public void addListener(TitlebarListener listener) {
        this.listeners.add(listener);
    }

    public void showProcess(boolean show) {
        // Before initView this shows or hides the flush spinner, and afterwards the content
        // spinner.
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Works like the bus case of selectType with two differences: the highlight is updated before
     * listeners run, and onBusSelected gets false as its second argument instead of true. When bus
     * is already highlighted it clears the selection and leaves MapLayout.currentType unchanged.
     */
    public void selectBusCity(){
        boolean refresh = true;
        MapLayout mapLayout = activity.getMapLayout();
        if (currentShowType != ResultType.busResult) {
            if (mapLayout.currentType == ResultType.busResult) {
                refresh = false;
            }
            this.lastType = mapLayout.currentType;
            mapLayout.currentType = ResultType.busResult;
            showType(mapLayout.currentType);
            for (TitlebarListener listener : listeners) {
                listener.onBusSelected(refresh,false);
            }
        } else {
            for (TitlebarListener listener : listeners) {
                listener.onNoneSelected();
            }
            showType(ResultType.noResult);
        }
    }
    
    /**
     * Toggles one of the three modes. If its button is not highlighted, the current map mode is
     * saved in lastType, the map switches mode, listeners are told, and the button is highlighted;
     * refresh is false only when the map was already in that mode. If it is highlighted, listeners
     * get onNoneSelected and the highlight clears while the map mode stays. Example: the map is in
     * busResult with nothing highlighted; tapping bus gives refresh false, lastType busResult and
     * onBusSelected(false, true), and tapping bus again gives onNoneSelected and noResult.
     */
    public void selectType(ResultType resultType) {
        boolean refresh = true;
        MapLayout mapLayout = activity.getMapLayout();
        switch (resultType) {
        case keywordResult:
            if (currentShowType != ResultType.keywordResult) {
                if (mapLayout.currentType == ResultType.keywordResult) {
                    refresh = false;
                }
                this.lastType = mapLayout.currentType;
                mapLayout.currentType = ResultType.keywordResult;
                // Listeners run before showType, so during the callback currentShowType still
                // holds the previous value.
                for (TitlebarListener listener : listeners) {
                    listener.onSearchSelected(refresh);
                }
                showType(mapLayout.currentType);
            } else {
                for (TitlebarListener listener : listeners) {
                    listener.onNoneSelected();
                }
                showType(ResultType.noResult);
            }
            break;
        case busResult:
            if (currentShowType != ResultType.busResult) {
                if (mapLayout.currentType == ResultType.busResult) {
                    refresh = false;
                }
                this.lastType = mapLayout.currentType;
                mapLayout.currentType = ResultType.busResult;
                for (TitlebarListener listener : listeners) {
                    listener.onBusSelected(refresh,true);
                }
                showType(mapLayout.currentType);
            } else {
                for (TitlebarListener listener : listeners) {
                    listener.onNoneSelected();
                }
                showType(ResultType.noResult);
            }
            break;
        case driveResult:
            if (currentShowType != ResultType.driveResult) {
                if (mapLayout.currentType == ResultType.driveResult) {
                    refresh = false;
                }
                this.lastType = mapLayout.currentType;
                mapLayout.currentType = ResultType.driveResult;
                for (TitlebarListener listener : listeners) {
                    listener.onDriveSelected(refresh);
                }
                showType(mapLayout.currentType);
            } else {
                for (TitlebarListener listener : listeners) {
                    listener.onNoneSelected();
                }
                showType(ResultType.noResult);
            }
            break;
        // noResult and any other value change nothing.
        default:
            break;
        }
    }

    /**
     * Only updates the highlight and currentShowType: it calls no listener and leaves MapLayout
     * alone. All three buttons are cleared first, so at most one ends up selected; it needs the
     * buttons from createContentViews to exist.
     */
    public void showType(ResultType resultType) {
        this.searchBtn.setSelected(false);
        this.busBtn.setSelected(false);
        this.driveBtn.setSelected(false);
        
        this.currentShowType  = resultType;
        switch (resultType) {
            case keywordResult:
                this.searchBtn.setSelected(true);
                break;
            case busResult:
                this.busBtn.setSelected(true);
                break;
            case driveResult:
                this.driveBtn.setSelected(true);
                break;
            case noResult:
                break;
            default:
                break;
        }
    }


    /**
     * Clears the highlight and restores the map mode saved by the most recent selection, without
     * notifying listeners; if no selection has happened yet, lastType is still noResult.
     */
    public void showLastType(){
        showType(ResultType.noResult);
        activity.getMapLayout().currentType = this.lastType;
    }
    
    /**
     * Rebuilds the city area from scratch so repeated calls don't stack views; place must be
     * non-null, and initView must already have created cityLayout.
     */
    public void setPlace(Place place) {
        // The highlight width is 36 scaled pixels plus the length ParseTools.getTextLen reports
        // for the name at an 18-pixel scaled size; the text and arrow are then centred over it.
        int bgW = ViewUtils.getPixel(activity, 36) + ParseTools.getTextLen(place.getName(), ViewUtils.getPixel(activity, 18));
        cityLayout.removeAllViews();
        // cityBg is replaced on each call, and the touch handler always reads the current field,
        // so it highlights the newest background.
        cityBg = new View(activity);
        cityBg.setBackgroundResource(SkinCtrl.titleBg);
        cityBg.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(bgW, LayoutParams.FILL_PARENT);
        cityLayout.addView(cityBg,fparams);
        
        LinearLayout cityContentLayout = new LinearLayout(activity);
        cityContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams fparams1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cityLayout.addView(cityContentLayout, fparams1);
        TextView cityTxt = new TextView(activity);
        cityTxt.setText(place.getName());
        cityTxt.setTextColor(Color.WHITE);
        cityTxt.setTextSize(18);
        cityTxt.setPadding(ViewUtils.getPixel(activity, 5), 0, ViewUtils.getPixel(activity, 5), 0);
        cityContentLayout.addView(cityTxt);
        ImageView citySelImg = new ImageView(activity);
        citySelImg.setImageResource(R.drawable.bus_notsupport_arrow);
        citySelImg.setPadding(0, ViewUtils.getPixel(activity, 5), 0, 0);
        cityContentLayout.addView(citySelImg);
    }
    
}
