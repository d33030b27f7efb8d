package com.evrovan.map.android.maps.pad.titlebar;

/**
 * 标题栏监听事件, "搜索/公交/自驾"任一个都不选中的情况, 记做: "无选中态".
 */
public interface TitlebarListener {

    /**
     * 无选中态
     */
    public void onNoneSelected();

    /**
     * 搜索对应处理
     */
    public void onSearchSelected(boolean isMapMode);

    /**
     * 公交对应处理
     */
    public void onBusSelected(boolean isMapMode,boolean isNeedView);

    /**
     * 自驾对应处理
     */
    public void onDriveSelected(boolean isMapMode);

    /**
     * 点击城市
     */
    public void onCityClick();

    /**
     * 点击"清除"
     */
    public void onClearClick();

    /**
     * 点击"收藏"
     */
    public void onFavorClick();

    /**
     * 点击"更多"
     */
    public void onMoreClick();

}
