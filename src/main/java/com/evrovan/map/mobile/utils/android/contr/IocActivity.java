/*
 * Activity base that registers with its IocApplication on creation. Once the application's bean
 * factory exists, it fills its own setter properties with matching beans and then calls
 * onBeanFactoryReady.
 */
package com.evrovan.map.mobile.utils.android.contr;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evrovan.map.mobile.ioc.utils.BeanUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class IocActivity extends Activity {
	private IocApplication app;
	/**
	 * onCreate reads this when notifying the application, so a subclass must change it before
	 * calling super.onCreate. False defers the first factory build to a background thread.
	 */
	protected boolean createBeanFactoryNow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException unless the app's Application class extends IocApplication.
		app = (IocApplication)getApplication();
		app.notifyActivityCreated(this, createBeanFactoryNow);
	}

	public boolean isBeanFactoryReady() {
		IocApplication app = (IocApplication) getApplication();
		return app.isBeanFactoryCreated();
	}

	public void onBeanFactoryReady() {

	}

	/**
	 * Uses the field set in onCreate, so calling this earlier throws NullPointerException. Returns
	 * null while no factory exists.
	 */
	public Object getBean(String id) {
		return app.getBean(id);
	}

	protected boolean isAutoWireEnable() {
		return true;
	}

	/**
	 * Treats each map key as a bean id and the setter's first parameter type as the required type.
	 * A failing setter is logged and the rest still run.
	 */
	void autoWireBeans() {
		if (!isAutoWireEnable()) {
			return;
		}
		IocApplication app = (IocApplication) getApplication();
		if (!app.isBeanFactoryCreated()) {
			return;
		}
		Map<String, Method> setters = BeanUtils.listSetters(this);
		for (Map.Entry<String, Method> setterEntry : setters.entrySet()) {
			Method setter = setterEntry.getValue();
			String property = setterEntry.getKey();
			Class<?> pType = setter.getParameterTypes()[0];
			Object bean = app.getBean(property, pType);
			if (bean != null && pType.isAssignableFrom(bean.getClass())) {
				try {
					setter.invoke(this, bean);
				} catch (Throwable e) {
					Log.w("IocActivity",
							"autoWire failed for property " + property
									+ " of activity " + this.getClass());
				}
			}
		}
	}
}
