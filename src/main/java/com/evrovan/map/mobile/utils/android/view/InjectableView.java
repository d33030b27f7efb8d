package com.evrovan.map.mobile.utils.android.view;

import android.util.AttributeSet;
import android.view.View;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.util.HashMap;

/**
 * Injects layout attributes into a view's properties.
 */
public class InjectableView {

    /**
     * Inject the layout attributes of the view as bean properties.
     */
    public static void injectProperties(View view, AttributeSet attrs){
        // Without attributes the view is left unchanged.
        if (attrs != null) {
            HashMap<String, String> properties = new HashMap<String, String>();
            int count = attrs.getAttributeCount();
            for (int i = 0; i < count; i++) {
                // A repeated attribute name keeps its last value.
                properties.put(attrs.getAttributeName(i), attrs.getAttributeValue(i));
            }
            BeanUtils.inject(view, properties);
        }
    }
    
}
