/*
 * Builds the drive-route input panel: a centred row holding a start field, a swap button and an
 * end field, with a search button below. Field events write into the start and end points held by
 * the owning InputView and ask the map layout's hint layout for suggestions, using kind 3 for the
 * start and 4 for the end. The InputView flags driveStartSysFocus and driveEndSysFocus are shared
 * one-shot switches: when set, the next text change only clears the flag and leaves the point
 * untouched. onLayout gives the field row the top half of the panel and the search button the
 * bottom half.
 */
package com.evrovan.map.android.maps.pad.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.map.android.maps.pad.MapLayout;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.maps.pad.SkinCtrl;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class DriveInputView extends FrameLayout {
    
    /**
     * The start and end fields mirror inputView.driveStartPoi and inputView.driveEndPoi through
     * the listeners set up in captureEvents.
     */
    private EditText driveStartTxt;
    private EditText driveEndTxt;
    /**
     * Holds the field row and is placed in the top half by onLayout; btnLayout fills the bottom
     * half.
     */
    private FrameLayout inputLayout;
    private FrameLayout btnLayout;
    private LinearLayout driveLayout;
    private Button driveExchangeBtn;
    private Button searchBtn;
    
    private InputView inputView;
    private MapLayout mapLayout;
    
    /**
     * inputView must not be null. The views are created before captureEvents runs, because the
     * listeners attach to the fields that createViews builds.
     */
    public DriveInputView(InputView inputView){
        super(inputView.getContext());
        
        this.inputView = inputView;
        this.mapLayout = inputView.getMapLayout();
        
        createViews(inputView.getContext());
        captureEvents();
    }
    
    private void createViews(Context context){
        this.setBackgroundResource(R.drawable.input_bg);

        inputLayout = new FrameLayout(context);
        this.addView(inputLayout);
        
        driveLayout = new LinearLayout(context);
        driveLayout.setGravity(Gravity.CENTER_VERTICAL);
        // WRAP_CONTENT with CENTER gravity centres the row inside the top half rather than
        // stretching it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        inputLayout.addView(driveLayout, params);
        
        driveStartTxt = new EditText(context);
        driveStartTxt.setBackgroundResource(R.drawable.input_text_left_background);
        driveStartTxt.setHint("请输入起点");
        driveStartTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        driveStartTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Each field is 140 by 38 and the swap button 40 by 38, all passed through
        // ViewUtils.getPixel, so the whole row is 320 of those units wide.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(),140), ViewUtils.getPixel(getContext(),38));
        driveLayout.addView(driveStartTxt, lparams);
        
        driveExchangeBtn = new Button(context);
        ButtonStyle style = new ButtonStyle(context);
        Integer[] busExchangebgs = {R.drawable.exchange,SkinCtrl.exchangeOver,SkinCtrl.exchangeOver};
        driveExchangeBtn.setBackgroundDrawable(style.setbg(busExchangebgs));
        LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(),40), ViewUtils.getPixel(getContext(),38));
        driveLayout.addView(driveExchangeBtn, lparams1);
        
        driveEndTxt = new EditText(context);
        driveEndTxt.setBackgroundResource(R.drawable.input_text_right_background);
        driveEndTxt.setHint("请输入终点");
        driveEndTxt.setInputType(InputType.TYPE_CLASS_TEXT);
        driveEndTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(),140), ViewUtils.getPixel(getContext(),38));
        driveLayout.addView(driveEndTxt, lparams2);
        
        btnLayout = new FrameLayout(context);
        // The right padding keeps the right-aligned search button from touching the panel edge.
        btnLayout.setPadding(0,0, ViewUtils.getPixel(getContext(),15), 0);
        this.addView(btnLayout);
        
        searchBtn = new Button(context);
        Integer[] bgs = {R.drawable.input_search,SkinCtrl.inputSearchPressed,SkinCtrl.inputSearchPressed};
        searchBtn.setBackgroundDrawable(style.setbg(bgs));
        
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewUtils.getPixel(getContext(), 123), ViewUtils.getPixel(getContext(), 43),Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        btnLayout.addView(searchBtn, params1);
         
    }
    
    private void captureEvents(){
        // A clickable panel consumes touches on its own background, so they do not reach views
        // underneath it.
        this.setClickable(true);
        
        // This acts only when the field already has focus. A tap that first gives it focus is
        // handled by the focus listener below instead.
        driveStartTxt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if (driveStartTxt.hasFocus()){
                    // A GPS start point is dropped before the hint search. setText("") also fires
                    // afterTextChanged, which, unless the sys-focus flag is set, stores "" as the
                    // name and runs a second hint search.
                    if (inputView.driveStartPoi.isGps()){
                        inputView.driveStartPoi.clear();
                        driveStartTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveStartPoi.name,3);
                }
            };
        });
        driveStartTxt.setOnFocusChangeListener(new OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (inputView.driveStartPoi.isGps()){
                        inputView.driveStartPoi.clear();
                        driveStartTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveStartPoi.name,3);
                }            
            };
        });
        driveStartTxt.addTextChangedListener(new TextWatcher(){

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            // When the flag is set, one text change passes without touching the point and the flag
            // is reset. Otherwise the typed text becomes the name, and uid and geo are cleared so
            // the edited name no longer carries a location resolved for earlier text.
            public void afterTextChanged(Editable s) {
                if (inputView.driveStartSysFocus){
                    inputView.driveStartSysFocus = false;
                } else {
                    inputView.driveStartPoi.name = s.toString();
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveStartPoi.name,3);
                    inputView.driveStartPoi.uid = null;
                    inputView.driveStartPoi.geo = null;
                }            
            }
            
        });
        
        driveStartTxt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event or ACTION_DOWN goes on to confirm the point. Any other key action,
                // such as the matching ACTION_UP of an Enter key, is consumed with no effect, so
                // one press confirms only once.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // Confirms the start point through InputView and then hides the soft keyboard for
                // this field's window.
                inputView.driveStartOk(true);
                InputMethodManager imm = (InputMethodManager) driveStartTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(driveStartTxt.getWindowToken(), 0);
                
                // Returning true in every branch consumes the action, so the IME applies no
                // default handling.
                return true;
            }
            
        });
        
        // Mirrors the start-field click handling, using the end point and hint kind 4.
        driveEndTxt.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if (driveEndTxt.hasFocus()){
                    if (inputView.driveEndPoi.isGps()){
                        inputView.driveEndPoi.clear();
                        driveEndTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveEndPoi.name,4);
                }
            };
        });
        driveEndTxt.setOnFocusChangeListener(new OnFocusChangeListener(){
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (inputView.driveEndPoi.isGps()){
                        inputView.driveEndPoi.clear();
                        driveEndTxt.setText("");
                    }
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveEndPoi.name,4);
                }            
            };
        });
        driveEndTxt.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count) { 
                }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            // Same one-shot flag handling as the start field, applied to driveEndPoi.
            public void afterTextChanged(Editable s) {
                if (inputView.driveEndSysFocus){
                    inputView.driveEndSysFocus = false;
                } else {
                    inputView.driveEndPoi.name = s.toString();
                    mapLayout.getInputHintLayout().searchHintAsyn(inputView.driveEndPoi.name,4);
                    inputView.driveEndPoi.uid = null;
                    inputView.driveEndPoi.geo = null;
                }            
            }    
        });
        driveEndTxt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // Confirms the end point, then hides the keyboard using the window tokens of both
                // fields.
                inputView.driveEndOk(true);
                InputMethodManager imm = (InputMethodManager) driveStartTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(driveStartTxt.getWindowToken(), 0);
                imm = (InputMethodManager) driveEndTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(driveEndTxt.getWindowToken(), 0);
                
               
                return true;
            }
            
        });
        driveExchangeBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // The swap button hands off directly to the map layout's drive manager and does
                // not touch the field text here.
                mapLayout.driveManager.searhBackDrive();
            }
            
        });
        searchBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Runs the drive search first, then hides the keyboard, then calls
                // mapLayout.appClicked with null.
                inputView.driveSearch();
                
                InputMethodManager imm = (InputMethodManager) driveEndTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(driveEndTxt.getWindowToken(), 0);
                mapLayout.appClicked(null);
            }
            
        });
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are placed by hand instead of by FrameLayout's gravity layout. For example,
        // with h = 200 and ViewUtils.getPixel(5) returning 10, inputLayout spans y 10 to 100 and
        // btnLayout spans y 100 to 190, both across the full width.
        int w = r - l;
        int h = b - t;
        inputLayout.layout(0, ViewUtils.getPixel(getContext(), 5), w, h / 2);
        
        btnLayout.layout(0, h / 2, w, h - ViewUtils.getPixel(getContext(), 5));
    }
    
    /**
     * Returns the live start field, so text set through it goes through the same watchers and
     * sys-focus flag check.
     */
    public EditText getDriveStartTxt() {
        return driveStartTxt;
    }
    public EditText getDriveEndTxt() {
        return driveEndTxt;
    }

}
