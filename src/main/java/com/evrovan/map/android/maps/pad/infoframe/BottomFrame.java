/*
 * Builds an info frame's bottom control bar in code: a background image, a hide button, a content
 * slot and a set of stacked navigation buttons. createView adds the children, and captrueEvent
 * sends each click to InfoFrame after calling appClicked. onLayout places every child by hand.
 * When the screen is wide, it centres the bar inside maxWidth and records contentWidth for the
 * slot. setType takes one of the mode constants and picks which navigation buttons show. The
 * constructor starts with all of them hidden; only the hide button stays visible.
 */
package com.evrovan.map.android.maps.pad.infoframe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.map.android.maps.pad.MapsState;
import com.evrovan.map.android.maps.pad.R;
import com.evrovan.map.android.ui.ButtonStyle;
import com.evrovan.map.mobile.utils.android.view.ViewUtils;

public class BottomFrame extends FrameLayout{
    private ImageView bottomBg;
    private Button hideBottomBtn;
    private Button startBtn;
    private Button lookBtn;
    private Button preBtn;
    private Button preDisableBtn;
    private Button nextBtn;
    private Button nextDisableBtn;
    private Button endBtn;
    /**
     * Starts as MapsState.getSize(50) and is then passed through ViewUtils.getPixel in the
     * constructor, so both conversions apply to it.
     */
    public int leftbgW = MapsState.getSize(50);//图片左右两边透明区域的宽度
    /**
     * Converted to pixels in the constructor; the bar is limited to this width once the screen
     * exceeds it plus both transparent edges.
     */
    public int maxWidth = 770;
    /**
     * Written on each onLayout and 0 before the first layout.
     */
    public int contentWidth = 0;
    /**
     * Laid out by onLayout between the hide button and the previous button; holds contentView.
     */
    private FrameLayout contentLayout;
    /**
     * Child of contentLayout with wrap-content size, pinned left and vertically centred;
     * setContent fills it.
     */
    private FrameLayout contentView;
    private InfoFrame infoFrame;
    
    /**
     * Values 1 to 15 accepted by setType; any other value leaves the buttons as they are.
     */
    public static final int SEARCH_START = 1;//搜索对话框出现
    public static final int SEARCH_PLAY = 2;//搜索播放模式
    public static final int SEARCH_END = 3;//搜索播放结束
    public static final int SEARCH_ONE_RESULT = 4;//搜索只有一页结果
    public static final int SEARCH_NONE_RESULT =  5;//搜索无结果
    public static final int BUS_START = 6; //公交对话框出现
    public static final int BUS_PLAY = 7; //公交播放界面
    public static final int BUS_END = 8;//公交对话框结束
    public static final int DRIVE_START = 9;//驾车对话框出现
    public static final int DRIVE_PLAY = 10; //驾车对话框播放
    public static final int DRIVE_END = 11;//驾车播放结束
    public static final int STOPLINE_START = 12;  //途经站对话框出现
    public static final int STOPLINE_NORMAL = 13; //途经站中间状态
    public static final int STOPLINE_END = 14; //途经站结束状态
    public static final int STOPLINE_ONE_RESULT = 15; //途经站查询结果只有一条
    
    public BottomFrame(InfoFrame infoFrame) {
        super(infoFrame.getContext());
        this.infoFrame = infoFrame;
        
        // Both conversions must run before createView and layout, which use these fields as pixel
        // values.
        leftbgW = ViewUtils.getPixel(getContext(), leftbgW);
        maxWidth = ViewUtils.getPixel(getContext(), maxWidth);

        createView(infoFrame.getContext());
        captrueEvent();
        
        // hideBottomBtn is left visible; the navigation buttons wait for setType.
        startBtn.setVisibility(View.INVISIBLE);
        lookBtn.setVisibility(View.INVISIBLE);
        preBtn.setVisibility(View.INVISIBLE);
        preDisableBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
        nextDisableBtn.setVisibility(View.INVISIBLE);
        endBtn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Children draw in the order they are added, so bottomBg sits under everything. The later
     * buttons share positions: start, look, next, nextDisable and end share one left edge, and pre
     * shares its spot with preDisable.
     */
    private void createView(Context context) {
        bottomBg = new ImageView(context);
        bottomBg.setBackgroundResource(R.drawable.frame_bottom_bg);
        addView(bottomBg);
        
        ButtonStyle buttonStyle = new ButtonStyle(context);

        Integer[] hideBottomBackground = new Integer[]{R.drawable.hide_bottomframe, R.drawable.hide_bottomframe_over,R.drawable.hide_bottomframe_over};
        hideBottomBtn = new Button(context);
        hideBottomBtn.setBackgroundDrawable(buttonStyle.setbg(hideBottomBackground));
        addView(hideBottomBtn);

        contentLayout = new FrameLayout(context);
        addView(contentLayout);
        
        contentView = new FrameLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL
        );
        // The left and centre-vertical gravity keeps smaller content against the hide button's
        // side of the slot.
        contentLayout.addView(contentView,contentParams);
        
        Integer[] startBackground = new Integer[]{R.drawable.start, R.drawable.start_over,R.drawable.start_over};
        startBtn = new Button(context);
        startBtn.setBackgroundDrawable(buttonStyle.setbg(startBackground));
        addView(startBtn);

        Integer[] lookBackground = new Integer[]{R.drawable.look, R.drawable.look_over,R.drawable.look_over};
        lookBtn = new Button(context);
        lookBtn.setBackgroundDrawable(buttonStyle.setbg(lookBackground));
        addView(lookBtn);
        
        Integer[] preBackground = new Integer[]{R.drawable.pre, R.drawable.pre_over,R.drawable.pre_over};
        preBtn = new Button(context);
        preBtn.setBackgroundDrawable(buttonStyle.setbg(preBackground));
        addView(preBtn);

        Integer[] preDisableBackground = new Integer[]{R.drawable.pre_disable, R.drawable.pre_disable_over,R.drawable.pre_disable_over};
        preDisableBtn = new Button(context);
        preDisableBtn.setBackgroundDrawable(buttonStyle.setbg(preDisableBackground));
        addView(preDisableBtn);
        
        Integer[] nextBackground = new Integer[]{R.drawable.next, R.drawable.next_over,R.drawable.next_over};
        nextBtn = new Button(context);
        nextBtn.setBackgroundDrawable(buttonStyle.setbg(nextBackground));
        addView(nextBtn);
        
        Integer[] nextDisableBackground = new Integer[]{R.drawable.next_disable, R.drawable.next_disable_over,R.drawable.next_disable_over};
        nextDisableBtn = new Button(context);
        nextDisableBtn.setBackgroundDrawable(buttonStyle.setbg(nextDisableBackground));
        addView(nextDisableBtn);
        
        Integer[] endBackground = new Integer[]{R.drawable.end, R.drawable.end_over,R.drawable.end_over};
        endBtn = new Button(context);
        endBtn.setBackgroundDrawable(buttonStyle.setbg(endBackground));
        addView(endBtn);
    }
    
    /**
     * Every listener calls appClicked before its own action. preDisableBtn and nextDisableBtn get
     * no listener here, so tapping them runs no code from this class.
     */
    private void captrueEvent(){
        hideBottomBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.show(0);
            }
        });
        lookBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.lookClicked();
            }
        });
        startBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.startClicked();
            }
        });
        preBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.preClicked();
            }
        });
        nextBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.nextClicked();
            }
        });
        endBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                infoFrame.appClicked();
                infoFrame.endClicked();
            }
        });
    }
    
    /**
     * Ignores top and bottom and uses a fixed 81 height. Taking getPixel as returning its
     * argument: width 1000, leftbgW 50, maxWidth 770 gives confirmWidth 115 and a background from
     * 115 to 885. The hide button spans 155..196, content 216..720 (contentWidth 504), pre
     * 740..790 and next 790..840.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = ViewUtils.getPixel(getContext(), 81);
        
        int contentTop =  ViewUtils.getPixel(getContext(), 14);
        int contentBottom =  ViewUtils.getPixel(getContext(), 67);
        
        int startBtnW = ViewUtils.getPixel(getContext(), 56);
        int preNextBtnW = ViewUtils.getPixel(getContext(), 50);
        int preNextBtnH = ViewUtils.getPixel(getContext(), 28);
        
        int hideBottomBtnW = ViewUtils.getPixel(getContext(), 41);
        int hideBottomBtnH = ViewUtils.getPixel(getContext(), 35);
        int hidebottomBtnLeft = ViewUtils.getPixel(getContext(), 40);
        
        int space = ViewUtils.getPixel(getContext(), 20);
        int confirmWidth = 0;
        
        // The test subtracts both transparent edges, but the centring below uses the raw width.
        // For example, width 900 gives 800 > 770 and confirmWidth 65; otherwise confirmWidth stays
        // 0 and the bar spans the full width.
        if(width - leftbgW * 2 > maxWidth){//屏幕宽度超过最大宽度的情况下
            confirmWidth = (width - maxWidth) / 2;
        }
        
        bottomBg.layout(confirmWidth, 0, width - confirmWidth, height);
        
        // Centred vertically in the 81 height, e.g. (81 - 35) / 2 = 23 for the top.
        hideBottomBtn.layout(confirmWidth + hidebottomBtnLeft, (height - hideBottomBtnH)/2, confirmWidth + hidebottomBtnLeft + hideBottomBtnW , (height + hideBottomBtnH)/2);
        
        int contentLeft = confirmWidth + hidebottomBtnLeft + hideBottomBtnW + space;
        // Leaves room on the right for two 50-wide buttons, a 45 margin, one space gap and the
        // centring margin.
        int right_ = width - preNextBtnW * 2 -  ViewUtils.getPixel(getContext(), 45) - space - confirmWidth;
        contentWidth = right_ - contentLeft;
        contentLayout.layout(contentLeft, contentTop , right_ , contentBottom);
        
        // The same sum as right_ without the space, so exactly one space separates the content
        // slot from the previous button.
        int preLeft = width - preNextBtnW * 2 -  ViewUtils.getPixel(getContext(), 45) - confirmWidth;
        int preTop = (height - preNextBtnH) / 2;
        
        preBtn.layout(preLeft, preTop, preLeft + preNextBtnW, preTop + preNextBtnH);
        preDisableBtn.layout(preLeft, preTop, preLeft + preNextBtnW, preTop + preNextBtnH);
        
        int nextLeft = width - preNextBtnW -  ViewUtils.getPixel(getContext(), 45) -confirmWidth;
        int nextTop = (height - preNextBtnH) / 2;
        
        nextBtn.layout(nextLeft, nextTop, nextLeft + preNextBtnW, nextTop + preNextBtnH);
        nextDisableBtn.layout(nextLeft, nextTop, nextLeft + preNextBtnW, nextTop + preNextBtnH);
        
        // These three share next's left edge but are 56 wide instead of 50, reaching 6 further
        // right; setType never shows more than one of this group at once.
        startBtn.layout(nextLeft, nextTop, nextLeft + startBtnW, nextTop + preNextBtnH);
        lookBtn.layout(nextLeft, nextTop, nextLeft + startBtnW, nextTop + preNextBtnH);
        endBtn.layout(nextLeft, nextTop, nextLeft + startBtnW, nextTop + preNextBtnH);
    }

    /**
     * Removes any earlier content, so the slot holds at most one view passed here.
     */
    public void setContent(View view){
        contentView.removeAllViews();
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        );
        contentView.addView(view,contentParams);
    }
    
    /**
     * Equals contentWidth after a layout; both read 0 before the first one.
     */
    public int getContentWidth(){
        return contentLayout.getRight() - contentLayout.getLeft();
    }
    
    /**
     * contentBottom minus contentTop, e.g. 67 - 14 = 53 when getPixel returns its argument.
     */
    public int getContentHeight(){
        return contentLayout.getBottom() - contentLayout.getTop();
    }
    
    /**
     * Every listed case sets all seven navigation buttons. Within each stacked group at most one
     * is made visible, so buttons never draw over each other.
     */
    public void setType(int type){
        switch (type) {
            // Only lookBtn shows, in the shared slot at next's position.
            case SEARCH_START:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.VISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case SEARCH_PLAY:
            case BUS_PLAY:
            case DRIVE_PLAY:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.VISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            // nextDisableBtn replaces nextBtn here, so tapping forward does nothing, while pre
            // stays active.
            case SEARCH_END:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.VISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.VISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            // SEARCH_ONE_RESULT and SEARCH_NONE_RESULT hide all seven navigation buttons, as
            // STOPLINE_ONE_RESULT does.
            case SEARCH_ONE_RESULT:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case SEARCH_NONE_RESULT:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case BUS_START:
            case DRIVE_START:
                startBtn.setVisibility(View.VISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            // End takes the slot at next's position and pre stays active.
            case BUS_END:
            case DRIVE_END:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.VISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.VISIBLE);
                break;
            // The mirror of SEARCH_END: backward is disabled and forward is active.
            case STOPLINE_START:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case STOPLINE_NORMAL:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.VISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case STOPLINE_END:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.VISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.VISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
            case STOPLINE_ONE_RESULT:
                startBtn.setVisibility(View.INVISIBLE);
                lookBtn.setVisibility(View.INVISIBLE);
                preBtn.setVisibility(View.INVISIBLE);
                preDisableBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.INVISIBLE);
                nextDisableBtn.setVisibility(View.INVISIBLE);
                endBtn.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
