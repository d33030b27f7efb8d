/*
 * Pairs a view with the setup and teardown hooks it inherits; StackFrameLayout keys adaptors by
 * getView's result.
 */
package com.evrovan.map.mobile.utils.android.view;

import android.view.View;

import com.evrovan.map.mobile.ioc.DisposableBean;
import com.evrovan.map.mobile.ioc.InitializingBean;

public interface ViewSourceAdaptor extends InitializingBean, DisposableBean {
    public View getView();
}
